// Stand-in for SquiDB's Update: UPDATE table SET column = value, ... WHERE ...
package com.yahoo.squidb.a;

import java.util.ArrayList;
import java.util.List;

public class y extends x {
    private final w table;
    private final List<o> columns = new ArrayList<o>();
    private final List<Object> values = new ArrayList<Object>();
    private final List<f> criteria = new ArrayList<f>();

    private y(w table) {
        this.table = table;
    }

    public static y a(w table) {
        return new y(table);
    }

    public y a(o property, Object value) {
        columns.add(property);
        values.add(value);
        return this;
    }

    public y a(f criterion) {
        if (criterion != null) {
            criteria.add(criterion);
        }
        return this;
    }

    @Override
    void d(s sql, boolean forceParentheses) {
        // No conflict clause is ever written here, whereas SquiDB's Update can write UPDATE OR
        // REPLACE and the other conflict forms.
        sql.a.append("UPDATE ").append(table.e()).append(" SET ");
        for (int index = 0; index < columns.size(); index++) {
            sql.a.append(index > 0 ? ", " : "").append(columns.get(index).e()).append(" = ");
            sql.a(values.get(index), forceParentheses);
        }
        if (!criteria.isEmpty()) {
            sql.a.append(" WHERE ");
            sql.a(criteria, " AND ", forceParentheses);
        }
    }
}

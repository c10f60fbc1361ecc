/*
 * Builds a DELETE statement for one table. a(f) adds each non-null criterion, skips null ones, and
 * returns this for chaining. d writes "DELETE FROM" and the table's e() text, then, only when
 * criteria exist, adds " WHERE " followed by the criteria joined with " AND ".
 */
package com.yahoo.squidb.a;

import java.util.ArrayList;
import java.util.List;

public class h extends x {
    private final List b = new ArrayList();
    private final u a;

    protected h(u table) {
        this.a = table;
    }

    public static h a(w table) {
        return new h(table);
    }

    public h a(f criterion) {
        if (criterion != null) {
            this.b.add(criterion);
            h();
        }
        return this;
    }

    @Override
    void d(s sql, boolean forceParentheses) {
        sql.a.append("DELETE FROM ").append(this.a.e());
        a(sql, forceParentheses);
    }

    private void a(s sql, boolean forceInline) {
        if (!this.b.isEmpty()) {
            sql.a.append(" WHERE ");
            sql.a(this.b, " AND ", forceInline);
        }
    }
}

// Stand-in for SquiDB's SqlBuilder: SQL text plus, when built for execution, the values bound to its '?' marks.
package com.yahoo.squidb.a;

import java.util.ArrayList;
import java.util.List;

public class s {
    public final StringBuilder a = new StringBuilder();
    final List<Object> args;

    /**
     * With bound arguments, values become '?' marks collected in args; without, they are written as
     * SQL literals (toString()).
     */
    public s(com.yahoo.squidb.b.b_2 version, boolean withBoundArguments) {
        this.args = withBoundArguments ? new ArrayList<Object>() : null;
    }

    public String a() {
        return a.toString();
    }

    public void a(Object value, boolean forSqlValidation) {
        if (value == null) {
            a.append("NULL");
        } else if (value instanceof g) {
            ((g) value).a(this, forSqlValidation);
        } else if (args != null) {
            // A Collection value gets one '?' here, or one quoted string without bound arguments,
            // whereas SquiDB's SqlBuilder expands a collection into a list of values.
            a.append("?");
            args.add(value);
        } else if (value instanceof Boolean) {
            a.append((Boolean) value ? 1 : 0);
        } else if (value instanceof Number) {
            a.append(value);
        } else {
            a.append("'").append(String.valueOf(value).replace("'", "''")).append("'");
        }
    }

    public void a(List<?> compilables, String separator, boolean forSqlValidation) {
        for (int index = 0; index < compilables.size(); index++) {
            if (index > 0) {
                a.append(separator);
            }
            ((c_2) compilables.get(index)).d(this, forSqlValidation);
        }
    }
}

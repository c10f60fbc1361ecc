/*
 * Models a join clause on a table: the static a builds a LEFT join from ON conditions. d writes
 * the join type, the table, and then either the ON conditions or the USING columns. For example,
 * a(t, c1, c2) renders as "LEFT JOIN ", then t, then " ON ", c1, " AND " and c2.
 */
package com.yahoo.squidb.a;

public class l extends c_2 {
    final u a;
    private final a_2 b;
    private final f[] c;
    private final o[] d;

    private enum a_2 {
        INNER,
        LEFT,
        CROSS
    }

    private l(u baseTable, a_2 type, f... onConditions) {
        this.a = baseTable;
        this.b = type;
        this.c = onConditions;
        this.d = null;
    }

    public static l a(u baseTable, f... onConditions) {
        return new l(baseTable, a_2.LEFT, onConditions);
    }

    // Appends the join type and table, then either the ON conditions or the USING columns
    @Override
    void d(s sql, boolean forceParentheses) {
        // An enum's default toString is its constant name, so the type LEFT writes "LEFT JOIN ".
        sql.a.append(this.b).append(" JOIN ");
        this.a.d(sql, forceParentheses);
        sql.a.append(" ");
        // ON conditions take priority, and USING is written only when there are none. If neither
        // is present, the clause ends with the table followed by a space.
        if (this.c != null && this.c.length > 0) {
            sql.a.append("ON ");
            for (int i = 0; i < this.c.length; i++) {
                if (i > 0) {
                    sql.a.append(" AND ");
                }
                this.c[i].d(sql, forceParentheses);
            }
        } else if (this.d != null && this.d.length > 0) {
            sql.a.append("USING (");
            for (int index = 0; index < this.d.length; index++) {
                if (index > 0) {
                    sql.a.append(", ");
                }
                sql.a.append(this.d[index].e());
            }
            sql.a.append(")");
        }
    }
}

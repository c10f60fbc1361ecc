/*
 * Holds a SQL string, its argument array and a boolean flag in public final fields.
 */
package com.yahoo.squidb.a;

public class e_2 {
    public final String a;
    public final Object[] b;
    public final boolean c;

    public e_2(String sql, Object[] args, boolean flag) {
        this.a = sql;
        this.b = args;
        this.c = flag;
    }
}

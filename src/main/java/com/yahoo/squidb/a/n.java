/*
 * Ordering term made of an expression and a direction, ascending by default through a and
 * descending through b. d writes the expression through s.a, then a space and the direction's
 * constant name; for example, b(x) writes x's text followed by " DESC". The RAW direction appends
 * the expression as-is with no suffix.
 */
package com.yahoo.squidb.a;

public class n extends c_2 {
    private final Object a;
    private final a_2 b;

    private enum a_2 {
        DESC,
        ASC,
        RAW
    }

    private n(Object expression) {
        this(expression, a_2.ASC);
    }

    private n(Object expression, a_2 direction) {
        this.a = expression;
        this.b = direction;
    }

    public static n a(Object expression) {
        return new n(expression);
    }

    public static n b(Object expression) {
        return new n(expression, a_2.DESC);
    }

    @Override
    void d(s sql, boolean forceParentheses) {
        if (this.b == a_2.RAW) {
            sql.a.append(this.a);
            return;
        }
        sql.a(this.a, forceParentheses);
        sql.a.append(" ").append(this.b.toString());
    }
}

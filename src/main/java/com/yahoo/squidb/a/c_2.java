/*
 * Abstract base that turns a node into SQL text: a creates a fresh s for the given dialect and
 * inline flag and passes it to the subclass's d. a_ returns the built string, and toString renders
 * with the d constant of b_2 from com.yahoo.squidb.b.
 */
package com.yahoo.squidb.a;

abstract class c_2 {
    abstract void d(s sql, boolean forceParentheses);

    c_2() {
    }

    @Override
    public String toString() {
        return a_(com.yahoo.squidb.b.b_2.d);
    }

    public final String a_(com.yahoo.squidb.b.b_2 dialect) {
        return a(dialect, false, false).a();
    }

    protected final s a(com.yahoo.squidb.b.b_2 dialect, boolean forceInline, boolean forceParentheses) {
        s result = new s(dialect, forceInline);
        d(result, forceParentheses);
        return result;
    }
}

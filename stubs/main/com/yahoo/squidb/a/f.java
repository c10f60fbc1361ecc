// Stand-in for SquiDB's Criterion: a WHERE/ON condition, written in parentheses.
package com.yahoo.squidb.a;

public abstract class f extends c_2 {
    protected final m c;

    protected f(m operator) {
        this.c = operator;
    }

    protected abstract void b(s sql, boolean forSqlValidation);

    @Override
    void d(s sql, boolean forceParentheses) {
        sql.a.append("(");
        b(sql, forceParentheses);
        sql.a.append(")");
    }
}

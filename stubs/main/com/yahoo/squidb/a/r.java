// Stand-in for SquiDB's RawFunction: an SQL expression written as given.
package com.yahoo.squidb.a;

class r extends j {
    private final String expression;

    r(String expression) {
        super(expression);
        this.expression = expression;
    }

    @Override
    protected void b(s sql, boolean forSqlValidation) {
        sql.a.append(expression);
    }
}

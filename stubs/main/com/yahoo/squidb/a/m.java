// Stand-in for SquiDB's Operator enum: toString() gives the SQL text written between field and value.
package com.yahoo.squidb.a;

public enum m {
    eq(" = "),
    neq(" <> "),
    is(" IS "),
    isNot(" IS NOT "),
    gt(" > "),
    lt(" < "),
    between(" BETWEEN ");

    private final String sql;

    m(String sql) {
        this.sql = sql;
    }

    @Override
    public String toString() {
        return sql;
    }
}

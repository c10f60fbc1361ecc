/*
 * Renders a two-bound condition: the field and operator are written as in b_2, but the value part
 * becomes lower, then " AND ", then upper. The i class builds it with m.between.
 */
package com.yahoo.squidb.a;

/**
 * Condition of the form "field operator lower AND upper".
 */
class a_2 extends b_2 {
    private final Object d;
    private final Object e;

    a_2(i field, m operator, Object lower, Object upper) {
        super(field, operator, null);
        this.d = lower;
        this.e = upper;
    }

    @Override
    protected void a(s sql, boolean forceInline) {
        sql.a(this.d, forceInline);
        sql.a.append(" AND ");
        sql.a(this.e, forceInline);
    }
}

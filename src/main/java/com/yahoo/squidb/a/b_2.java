/*
 * Writes a condition as three pieces in order into the s buffer: the field through its own
 * rendering, the inherited field c appended as text, then the stored value through s.a. Subclasses
 * such as a_2 replace a single piece and keep the order.
 */
package com.yahoo.squidb.a;

/**
 * Condition of the form "field operator value".
 */
class b_2 extends f {
    protected final i a;
    protected final Object b;

    b_2(i field, m operator, Object value) {
        super(operator);
        this.a = field;
        this.b = value;
    }

    @Override
    protected void b(s sql, boolean forceInline) {
        c(sql, forceInline);
        a(sql.a);
        a(sql, forceInline);
    }

    protected void c(s sql, boolean forceInline) {
        this.a.a(sql, forceInline);
    }

    protected void a(StringBuilder sb) {
        sb.append(this.c);
    }

    protected void a(s sql, boolean forceInline) {
        sql.a(this.b, forceInline);
    }
}

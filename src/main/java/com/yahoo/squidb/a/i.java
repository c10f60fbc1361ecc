/*
 * Field reference whose methods build conditions and ordering terms on itself. The equality
 * helpers send null to the IS forms: a(null) becomes b(null), a b_2 with m.is, and d(null) becomes
 * c(null), with m.isNot. Non-null values use m.eq and m.neq. The two-argument a builds an a_2
 * range, while h and i wrap the field in ascending and descending n terms.
 */
package com.yahoo.squidb.a;

public class i extends g {
    /**
     * Shared instance whose field name is the text NULL.
     */
    public static final i d = new i("NULL");

    protected i(String fieldName) {
        super(fieldName);
    }

    protected i(String fieldName, String alias) {
        super(fieldName, alias);
    }

    public static i a(String fieldName) {
        return new i(fieldName);
    }

    public static i a(String fieldName, String alias) {
        return new i(fieldName, alias);
    }

    public f a(Object val) {
        if (val == null) {
            return f();
        }
        return new b_2(this, m.eq, val);
    }

    public f b(Object val) {
        return new b_2(this, m.is, val);
    }

    public f c(Object val) {
        return new b_2(this, m.isNot, val);
    }

    public f d(Object val) {
        if (val == null) {
            return g();
        }
        return new b_2(this, m.neq, val);
    }

    public f e(Object val) {
        return new b_2(this, m.gt, val);
    }

    public f f(Object val) {
        return new b_2(this, m.lt, val);
    }

    public f f() {
        return b(null);
    }

    public f g() {
        return c(null);
    }

    public f a(Object lower, Object upper) {
        return new a_2(this, m.between, lower, upper);
    }

    public n h() {
        return n.a(this);
    }

    public n i() {
        return n.b(this);
    }
}

/*
 * Field whose text is an expression the subclass writes into an s buffer through b(s, boolean),
 * and rendering calls to a(s, boolean) are routed there. Because e() always throws, callers obtain
 * text through b(dialect), or through c() for the default dialect. The constants e and f are the
 * expressions "1" and "0", built by b(String) through r.
 */
package com.yahoo.squidb.a;

public abstract class j extends i {
    public static final j e = b("1");
    public static final j f = b("0");

    protected abstract void b(s sql, boolean forceInline);

    protected j(String expression) {
        super(expression);
    }

    @Override
    protected void a(s sql, boolean forceInline) {
        b(sql, forceInline);
    }

    @Override
    public String e() {
        throw new UnsupportedOperationException("Function expressions cannot be converted to a String without a VersionCode for context. Instead use getExpression(VersionCode)");
    }

    public String b(com.yahoo.squidb.b.b_2 dialect) {
        s sql = new s(dialect, false);
        a(sql, false);
        return sql.a();
    }

    @Override
    protected String c() {
        return b(com.yahoo.squidb.b.b_2.d);
    }

    public static j b(String expression) {
        return new r(expression);
    }
}

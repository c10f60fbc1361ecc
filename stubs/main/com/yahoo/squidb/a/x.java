// Stand-in for SquiDB's TableStatement: a statement that compiles to SQL with bound arguments.
package com.yahoo.squidb.a;

public abstract class x extends c_2 {
    /** Nothing is cached here, so there is nothing to invalidate. */
    protected void h() {
    }

    public e_2 compile() {
        // This always compiles for the newest version, whereas SquiDB's compile takes the version
        // as an argument.
        s sql = a(com.yahoo.squidb.b.b_2.d, true, false);
        return new e_2(sql.a(), sql.args.toArray(), false);
    }
}

// Stand-in for SquiDB's SQLite version code (com.yahoo.squidb.utility.VersionCode), under the name the code uses.
package com.yahoo.squidb.b;

public class b_2 {
    /** The newest version; the only one the code names. */
    public static final b_2 d = new b_2();

    private b_2() {
    }
}

// Stand-in for SquiDB's SqlTable: a table named in FROM/JOIN.
package com.yahoo.squidb.a;

public abstract class u extends g {
    protected u(String name) {
        super(name);
    }
}

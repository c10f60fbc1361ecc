/*
 * Exposes a string, a w, a boolean and an o array through getters only; the class has no
 * constructor or setters.
 */
package com.yahoo.squidb.a;

public class k {
    private String a;
    private w b;
    private boolean c;
    private o[] d;

    public String a() {
        return a;
    }

    public w b() {
        return b;
    }

    public boolean c() {
        return c;
    }

    public o[] d() {
        return d;
    }
}

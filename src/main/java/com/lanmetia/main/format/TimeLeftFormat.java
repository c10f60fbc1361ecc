package com.lanmetia.main.format;

import org.b.a.e.q;
import org.b.a.r;

public class TimeLeftFormat {
    /**
     * Builds a short remaining-time label. The literals set the "h", "m" and "s" unit suffixes and
     * the closing " left".
     */
    public static CharSequence formatTimeLeft(int timeLeft) {
        r period = org.b.a.g.a(timeLeft).c();
        return new q()
                .h().b("h").e(" ")
                .i().b("m").e(" ")
                .j().b("s").e(" left")
                .a()
                .a(period);
    }
}

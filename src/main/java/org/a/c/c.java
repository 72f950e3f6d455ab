package org.a.c;

import org.a.a_2;

/**
 * Eager singleton: a() always returns the same instance, and b() always returns its single b
 * instance.
 */
public class c {
    // version string
    public static String a = "1.6.99";
    private static final c b = new c();
    private static final String c = b.class.getName();
    private final a_2 d = new b();

    public static c a() {
        return b;
    }

    private c() {
        super();
    }

    public a_2 b() {
        return d;
    }

    public String c() {
        return c;
    }
}

package org.a.c;

import org.slf4j.ILoggerFactory;
import org.slf4j.impl.StaticLoggerBinder;

/**
 * Eager singleton: a() always returns the same instance, and b() always returns its single logger factory
 * instance.
 */
public class c {
    // version string
    public static String a = "1.6.99";
    private static final c b = new c();
    // AndroidLoggerFactory is package-private in slf4j-android: its binder gives the instance and class name.
    private static final String c = StaticLoggerBinder.getSingleton().getLoggerFactoryClassStr();
    private final ILoggerFactory d = StaticLoggerBinder.getSingleton().getLoggerFactory();

    public static c a() {
        return b;
    }

    private c() {
        super();
    }

    public ILoggerFactory b() {
        return d;
    }

    public String c() {
        return c;
    }
}

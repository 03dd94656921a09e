package com.bytedance.dns;

/** Stand-in for an obfuscated vendor helper: joins the three parts of an event name. */
public final class b {
    private b() {
    }

    public static String a(String first, String second, String third) {
        return first + (second == null ? "" : second) + third;
    }
}

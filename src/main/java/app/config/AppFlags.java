package app.config;

import d.i.b.a_2.b;

public class AppFlags extends b {

    public static boolean enabled;
}

package app.config;

// (the first commit extended an unknown minified class d.i.b.a_2.b)
public class AppFlags {

    public static boolean enabled;
}

/*
 * Holds one global static switch, which is false until some code sets it.
 */
package app.config;

// 全局开关
public class AppFlags {

    public static boolean enabled;
}

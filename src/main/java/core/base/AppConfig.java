/*
 * Mutable static settings shared process-wide; unset fields start as null or false.
 */
package core.base;

/**
 * Process-wide configuration fields.
 */
public class AppConfig {
    public static String defaultHomeUrl;
    public static boolean forceDefaultHome;
    public static String version = "1.0";
    // 禁止分享，由启动配置写入
    public static boolean forbidShare;
}

/*
 * Static server settings: the host comes from the server.host system property or a default, and
 * the file, server and API URLs are derived from it once at class load.
 */
package app.crashlog;

public final class ServerConfig {

    public static String appName = "com.bralerex.tools.beta".replace(".debug", "");
    public static String host = System.getProperty("server.host", "203.0.113.10");
    public static String filesUrl = "http://" + host + "/files/";
    public static String serverUrl = "http://" + host + ":8083/";
    public static String apiUrl;

    static {
        String wsTestUrl = serverUrl + "ws_test_war/";
        apiUrl = serverUrl + "api/v2/";
        String aiUrl = serverUrl + "api/ai/";
    }
}

/*
 * Integer status codes: SUCCESS is 1000, and each failure kind has its own negative value from
 * -1000 down to -1005.
 */
package app.core.tools.settings;

/**
 * 状态码常量
 * 成功用1000表示，错误用负值表示
 */
public class StringUtils {
    public static final int SUCCESS = 1000;
    public static final int ERROR = -1000;
    public static final int ERROR_NO_DATA = -1001;
    public static final int ERROR_LOST_PARAM = -1002;
    public static final int ERROR_DATA_SIGN = -1003;
    public static final int ERROR_PARAM = -1004;
    public static final int ERROR_SERVICE_CLOSE = -1005;
}

/*
 * Wraps Android debug and error logging behind one shared static switch.
 */
package ui.banner.support.internal;

import android.util.Log;

/**
 * Banner日志打印管理
 *
 */
public class BannerLog {
  /**
   * 控制日志打印
   */
  public static boolean enabled = true;
  
  public static int debug(String tag, String msg) {
    // When disabled, returns 0 without logging anything, the same as no bytes written.
    if (!enabled) {
      return 0;
    }
    return Log.d(tag, msg);
  }
  
  public static int error(String tag, String msg) {
    if (!enabled) {
      return 0;
    }
    return Log.e(tag, msg);
  }
  
}

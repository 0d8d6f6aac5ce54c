package app.util;

import android.content.Context;
import android.content.Intent;

import app.activity.AppContext;

/**
 * Launches WeChat, e.g. after the contact dialog has copied the official account name.
 */
public class WeChatHelper {
    public static final String PACKAGE_NAME = "com.tencent.mm";

    public static boolean openWeChat() {
        Context context = AppContext.getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(PACKAGE_NAME);
        if (intent == null) {
            ToastUtil.showToast("未安装微信");
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}

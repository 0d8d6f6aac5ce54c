package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.activity.AppContext;

/**
 * Opens the author's pages from the contact dialog: the Weibo page in the Weibo app or the
 * browser, and the QQ group card in QQ.
 */
public class ExtensionFragment {
    /** The author's Weibo page. */
    public static String weiboUrl = "https://weibo.com/sample_account";
    /** The QQ group number. */
    public static String qqGroup = "sample_account";

    public static void openWeibo() {
        // A https link is taken by the Weibo app when it is installed, otherwise by the browser.
        openUri(Uri.parse(weiboUrl), "未找到可打开微博的应用");
    }

    public static void openQqGroup() {
        openUri(Uri.parse("mqqapi://card/show_pslcard?src_type=internal&version=1&card_type=group&source=qrcode&uin=" + qqGroup),
                "未安装QQ");
    }

    public static boolean openUri(Uri uri, String failTip) {
        Context context = AppContext.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Started from the application context, so the intent needs its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(failTip);
            return false;
        }
    }
}

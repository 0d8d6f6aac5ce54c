/*
 * Decodes Base64 text as UTF-8 and builds two user-agent strings: one for the app and one fixed
 * desktop Chrome string for web requests.
 */
package app.settings;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import LordaLia.LordaLia.EmptyStub.EmptyStub.EmptyStub.EmptyStub.EmptyHolder;

import java.nio.charset.StandardCharsets;

public class AppActivityManager {
    /**
     * 使用UTF-8，解码Base64
     */
    public static String decodeBase64(String encodedStr) {
        return new String(Base64.decode(encodedStr, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * @return 构建用户代理字段
     */
    public static String buildUserAgent(Context context) {
        // The app string joins a fixed tool tag with the network name from EmptyHolder, the
        // configuration locale (for example zh_CN) and the first entry of Build.SUPPORTED_ABIS.
        return " PokeTools/2.0.3.7.beta" +
                " NetType/" + EmptyHolder.fromContext(context).getNetName() +
                " Language/" + context.getResources().getConfiguration().locale.toString() +
                " ABI/" + Build.SUPPORTED_ABIS[0];
    }

    public static String webUserAgent() {
        // 模拟Windows电脑
        return "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) " +
                "Chrome/120.0.0.0 Safari/537.36";
    }
}

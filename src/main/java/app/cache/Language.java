/*
 * Languages, each with a short Chinese name, a Chinese display label, a code in googleCode and
 * another in baiduCode, and a sample phrase in that language. toString returns displayName, so any
 * list that shows these constants shows that label.
 */
package app.cache;

import androidx.annotation.NonNull;

public enum Language {

    CHINESE_SIMPLIFIED("中文(简体)", "中文(简体)", "zh-CN", "zh", "你好吗？"),
    /**
     * CHINESE_TRADITIONAL and CHINESE_CLASSICAL share the googleCode zh-TW, so only baiduCode
     * tells them apart.
     */
    CHINESE_TRADITIONAL("中文(繁体)", "中文(繁体)", "zh-TW", "cht", "你好嗎？"),
    CHINESE_CLASSICAL("中文(文言文)", "中文(文言文)", "zh-TW", "wyw", "汝安好？"),
    ENGLISH("英文", "英语", "en", "en", "How are you?"),
    JAPANESE("日文", "日语", "ja", "jp", "お元気ですか？"),
    SPANISH("西班牙文", "西班牙语", "es", "spa", "¿Cómo estás?"),
    FRENCH("法文", "法语", "fr", "fra", "Comment ça va?"),
    ITALIAN("意大利文", "意大利语", "it", "it", "Come stai?"),
    PORTUGUESE("葡萄牙文", "葡萄牙语", "pt", "pt", "Você está bem?");

    public final String name;
    public final String displayName;
    public final String googleCode;
    public final String baiduCode;
    public final String howAreYou;

    Language(String name, String displayName, String googleCode, String baiduCode, String howAreYou) {
        this.name = name;
        this.displayName = displayName;
        this.googleCode = googleCode;
        this.baiduCode = baiduCode;
        this.howAreYou = howAreYou;
    }

    @Override
    @NonNull
    public String toString() {
        return displayName;
    }

}

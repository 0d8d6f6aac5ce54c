/*
 * Lists translation services, each with a display label that toString returns in place of the
 * constant name.
 */
package app.cache;

import androidx.annotation.NonNull;

public enum DiffAdapter {

    GOOGLE("谷歌翻译"),

    BAIDU("百度翻译"),

    BAI_LIAN("阿里云百炼"),

    DEEP_SEEK("DeepSeek"),

    OPEN_AI("OpenAI");

    public final String name;

    DiffAdapter(String name) {
        this.name = name;
    }

    @NonNull
    @Override
    public String toString() {
        return this.name;
    }
}

package app.settings;

import androidx.annotation.StringRes;

import app.util.TextCipher;

public class LocalizedText {
    public static String decode(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        // The trailing 32 characters are split off and passed, parsed, alongside the rest.
        return TextCipher.decrypt(
                text.substring(0, text.length() - 32),
                TextCipher.parseHexLong(text.substring(text.length() - 32)));
    }

    public static String getText(@StringRes int resId) {
        return decode(StringResourceMap.getInstance().get(resId));
    }
}

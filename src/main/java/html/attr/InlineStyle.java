/*
 * Parses and renders CSS-style inline declarations as an ordered map from property to value. parse
 * walks the text one character at a time, gathering a name until the first colon and a value until
 * a semicolon, then stores the trimmed pair through put, which ignores empty keys and treats an
 * empty value as removal. toString writes each pair as "name: value;" in insertion order.
 */
package html.attr;

import java.util.LinkedHashMap;
import java.util.Map;

public class InlineStyle {
    public final Map<String, String> styles;

    public InlineStyle() {
        this.styles = new LinkedHashMap<>();
    }

    public static InlineStyle parse(String styleText) {
        StringBuilder currentAttr = new StringBuilder();
        StringBuilder currentValue = new StringBuilder();
        boolean inValue = false;
        InlineStyle result = new InlineStyle();
        for (int i = 0; i < styleText.length(); i++) {
            char ch = styleText.charAt(i);
            switch (ch) {
                // The first colon switches to value mode; a later colon is part of the value.
                case ':':
                    if (inValue) currentValue.append(ch);
                    inValue = true;
                    break;
                case ';':
                    // A declaration with no colon gives an empty value, which put turns into
                    // removal; e.g. "color: red; color;" ends with no color entry.
                    result.put(
                        currentAttr.toString().trim(),
                        currentValue.toString().trim()
                    );
                    inValue = false;
                    currentAttr = new StringBuilder();
                    currentValue = new StringBuilder();
                    break;
                default:
                    if (!inValue) {
                        // Leading spaces are skipped here; trailing ones are removed by trim when
                        // the pair is stored.
                        if (ch != ' ' || currentAttr.length() != 0) {
                            currentAttr.append(ch);
                        }
                    } else if (ch != ' ' || currentValue.length() != 0) {
                        currentValue.append(ch);
                    }
                    break;
            }
        }
        // Text after the last semicolon is kept only when both parts are non-empty, so "color:
        // red" without a semicolon still yields color -> red while "color:" yields nothing.
        if (currentAttr.length() > 0 && currentValue.length() > 0) {
            result.put(
                currentAttr.toString().trim(),
                currentValue.toString().trim()
            );
        }

        return result;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : styles.entrySet()) {
            // No space is written between pairs, e.g. {color=red, width=1px} renders "color:
            // red;width: 1px;".
            result.append(entry.getKey()).append(": ").append(entry.getValue()).append(";");
        }
        return result.toString();
    }

    public String get(String key) {
        String result = styles.get(key);
        return result == null ? "" : result;
    }

    public boolean has(String key) {
        // A missing key and an empty value both read as absent.
        return get(key).length() != 0;
    }

    public void put(String key, String value) {
        if (key == null || value == null) {
            return;
        }
        if (key.length() == 0) {
            return;
        }
        if (value.length() == 0) {
            this.remove(key);
            return;
        }
        this.styles.put(key, value);
    }

    public void remove(String key) {
        if (key == null || key.length() == 0) {
            return;
        }
        this.styles.remove(key);
    }

    public void merge(InlineStyle styles) {
        // Bypasses put's checks; keys already present keep their position and take the other
        // style's value.
        this.styles.putAll(styles.styles);
    }
}

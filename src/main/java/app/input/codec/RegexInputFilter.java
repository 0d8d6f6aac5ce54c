/*
 * Android input filter that lets text through only where it matches pattern; returning null keeps
 * the input, "" drops it, and any other string replaces it.
 */
package app.input.codec;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 按正则表达式限制输入的过滤器
 */
public class RegexInputFilter implements InputFilter {
    public Pattern pattern = null;

    public RegexInputFilter() {

    }

    public RegexInputFilter(Pattern pattern) {
        this.pattern = pattern;
    }


    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // With no pattern or an empty source, such as a deletion, the change is accepted
        // unchanged.
        if (TextUtils.isEmpty(source) || pattern == null)
            return null;

        // A single character is kept when the pattern is found anywhere in it; longer input, such
        // as a paste, becomes all matches joined, e.g. [0-9] on "a1b2" gives "12". The whole
        // source is matched, not just start..end.
        if (source.length() == 1) {
            Matcher matcher = pattern.matcher(source);

            return matcher.find()
                    ? null : "";

        } else {
            StringBuilder builder = new StringBuilder();

            Matcher matcher = pattern.matcher(source);
            while (matcher.find()) {
                builder.append(matcher.group());
            }

            return builder.toString();
        }
    }

    public void setPattern(String regex) {
        // A regex that fails to compile leaves the previous pattern in place.
        try {
            pattern = Pattern.compile(regex);
        } catch (Exception ignored) {
        }
    }
}

/*
 * Limits typed input to ASCII letters, digits, underscores and hyphens by passing the pattern to
 * RegexInputFilter, after first rejecting a source equal to a single newline.
 */
package app.input.codec;

import android.text.Spanned;

import java.util.regex.Pattern;

public class IdentifierInputFilter extends RegexInputFilter {
    public static final Pattern PATTERN = Pattern.compile("[a-zA-Z0-9_-]+");

    public IdentifierInputFilter() {
        super(PATTERN);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Reject line breaks
        if (source.equals("\n")) {
            // Under Android's InputFilter contract, returning an empty string drops the inserted
            // text.
            return "";
        }
        return super.filter(source, start, end, dest, dstart, dend);
    }

}

package app.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;

/**
 * Builds the text of a tag list: plain separators, and each tag on a colored chip background.
 */
public class TagTextBuilder {
    public final SpannableStringBuilder builder = new SpannableStringBuilder();

    public TagTextBuilder append(String text) {
        builder.append(text);
        return this;
    }

    /**
     * Appends text with the given color behind it.
     */
    public TagTextBuilder appendColored(String text, int color) {
        int start = builder.length();
        builder.append(text);
        builder.setSpan(new BackgroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /**
     * Inserts plain text at the given position; spans after it move along.
     */
    public TagTextBuilder insert(int where, String text) {
        builder.insert(where, text);
        return this;
    }

    public CharSequence build() {
        return builder;
    }
}

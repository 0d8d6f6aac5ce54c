/*
 * Splits a string into the text before its first run of digits and that run as an int; toString
 * joins prefix and number again.
 */
package app.cache.codec.image;

import androidx.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DensityUtils {

    public final String prefix;
    public final int number;

    public DensityUtils(String prefix, int number) {
        this.prefix = prefix;
        this.number = number;
    }

    public static DensityUtils parse(String input) {
        Pattern numberPattern = Pattern.compile("\\d+");
        Matcher matcher = numberPattern.matcher(input);

        // Only the first digit run counts: "ab12cd34" gives prefix "ab" and 12, so toString
        // returns "ab12". A run too large for int makes parseInt throw.
        if (matcher.find()) {
            int number = Integer.parseInt(matcher.group());
            String prefix = input.substring(0, matcher.start());
            return new DensityUtils(prefix, number);
        }

        return new DensityUtils(input, 0); // 没有匹配到数字时，整个输入作为前缀，数字为 0
    }

    @NonNull
    @Override
    public String toString() {
        return prefix + number;
    }
}

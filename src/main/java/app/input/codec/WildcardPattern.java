/*
 * Matches strings against a template and an optional regex, both written with %D for decimal
 * digits and %H for hex digits. toPattern turns either into a java.util.regex pattern; compiled
 * patterns and stripped forms are cached in fields on first use. min, max and step are only stored
 * here.
 */
package app.input.codec;

import java.util.regex.Pattern;

/**
 * 通配符Pattern
 * %D 匹配十进制数字，%H 匹配十六进制数字
 */
public class WildcardPattern {

    public final String template;
    public String regex = null;
    public String strippedTemplate = null;
    public String strippedRegex = null;
    public Pattern templatePattern = null;
    public Pattern regexPattern = null;

    public final int min;
    public final int max;
    public final int step;

    public WildcardPattern(String template, int min, int max) {
        this(template, min, max, 1);
    }

    /**
     * Defaults max to 15 and step to 1.
     */
    public WildcardPattern(String template, int min) {
        this(template, min, 15, 1);
    }

    public WildcardPattern(String template, int min, int max, int step) {
        this.template = template;
        this.min = min;
        this.max = max;
        this.step = step;
    }


    public boolean matchesRegex(String s) {
        if (s == null || s.isEmpty()
                || regex == null || regex.isEmpty())
            return false;

        // Compiled once and reused, so withRegex must come before the first matchesRegex for that
        // regex to take effect.
        if (regexPattern == null)
            regexPattern = toPattern(regex);

        // matches() needs the whole string: "[%D]" accepts "[12]" but not "x[12]".
        return regexPattern.matcher(s).matches();
    }

    public boolean matchesTemplate(String s) {
        if (s == null || s.isEmpty())
            return false;

        if (templatePattern == null)
            templatePattern = toPattern(template);

        return templatePattern.matcher(s).matches();
    }


    /**
     * Looks only at regex, not template; false while no regex is set.
     */
    public boolean hasWildcards() {
        if (regex == null)
            return false;

        return regex.contains("%D") || regex.contains("%H");
    }

    public final Pattern toPattern(String s) {
        // Square brackets are escaped as literals before the wildcards expand, so the brackets
        // added for %D and %H stay character classes; other regex symbols pass through as regex.
        return Pattern.compile(s.replace("[", "\\[")
                .replace("]", "\\]")
                .replace("%D", "[0-9]+")
                .replace("%H", "[0-9a-fA-F]+"));
    }

    public WildcardPattern withRegex(String s) {
        this.regex = s;
        return this;
    }

    public String getStrippedTemplate() {
        if (strippedTemplate == null) {
            // Removes the wildcards and "]" but keeps "[": "[%D]" becomes "[".
            strippedTemplate = template
                    .replace("%D", "")
                    .replace("%H", "")
                    .replace("]", "");
        }

        return strippedTemplate;

    }

    public String getStrippedRegex() {
        if (strippedRegex == null) {
            // Cached like the template form, so regex must be set before the first call.
            strippedRegex = regex
                    .replace("%D", "")
                    .replace("%H", "")
                    .replace("]", "");
        }

        return strippedRegex;

    }

    public boolean templateHasWildcards() {
        return template.contains("%D") || template.contains("%H");
    }
}

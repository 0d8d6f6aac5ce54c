package app.resources.colors.palette.util;

/**
 * Matching of typed text against completion candidates.
 */
public class StringMatcher {

    /**
     * Position of prefix in candidate, ignoring case, or -1 when it does not occur. An empty
     * prefix matches at 0. For "col" in "background-color" it is 11.
     */
    public static int match(String prefix, String candidate) {
        if (prefix == null || candidate == null)
            return -1;
        return candidate.toLowerCase().indexOf(prefix.toLowerCase());
    }
}

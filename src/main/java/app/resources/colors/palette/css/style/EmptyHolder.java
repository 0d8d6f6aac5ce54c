/*
 * Supplies a CSS token scanner for each line and gives token kinds fixed priority numbers: numbers
 * rank highest at 37, and tag, class and id names share 36.
 */
package app.resources.colors.palette.css.style;

import app.resources.colors.palette.css.common.LanguageBase;
import app.resources.colors.palette.css.common.Token;
import app.resources.colors.palette.css.common.TokenScanner;

public class EmptyHolder extends LanguageBase {
    @Override
    public TokenScanner createCategory(StringBuilder line) {
        return new CssTokenScanner(line);
    }

    @Override
    public int getPriority(Token tok) {
        switch (tok.getKind()) {
            case CSS_COMMENT:
                return 22;
            case CSS_TAG_NAME:
            case CSS_CLASS_NAME:
            case CSS_ID_NAME:
                return 36;
            case CSS_ATTR_NAME:
                return 35;
            case CSS_ATTR_VALUE:
                return 34;
            case CSS_NUMBER:
                return 37;
            // Any kind not listed above, plain text included, falls back to the lowest value, 5.
            default:
                return 5;
        }
    }
}

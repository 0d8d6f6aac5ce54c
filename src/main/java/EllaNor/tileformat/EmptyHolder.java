/*
 * Maps each token type to a fixed integer priority and builds spec objects from patterns.
 * getPriority gives related JavaScript, CSS and XML kinds shared values and gives every unlisted
 * type 5. createSpec turns a pattern builder into a MapInfo.
 */
package EllaNor.tileformat;

import EllaNor.syntax.SyntaxSpec;
import EllaNor.syntax.Token;
import EllaNor.syntax.TokenHighlighter;

public class EmptyHolder extends TokenHighlighter
{
    public EmptyHolder()
    {
    }

    @Override
    public int getPriority(Token style)
    {
        // Types in one case group share a value, so JS_STRING, CSS_STRING and CSS_ATTR_VALUE all
        // give 34.
        switch (style.getTokenType())
        {
            case JS_FUNCTION_NAME:
                return 27;
            case JS_OPERATOR:
            case CSS_OPERATOR:
            case EQUALS:
                return 23;
            case XML_TAG_NAME_START:
            case XML_TAG_NAME_END:
                return 31;
            case XML_ATT_NAME:
                return 32;
            case XML_ATT_VALUE:
                return 33;
            case CSS_ATTR_VALUE:
            case CSS_STRING:
            case JS_STRING:
                return 34;
            case XML_COMMENT:
            case CSS_COMMENT:
            case JS_COMMENT:
                return 22;
            case CSS_TAG_NAME:
            case CSS_ID_NAME:
            case CSS_CLASS_NAME:
                return 36;
            case CSS_ATTR_NAME:
                return 35;
            case JS_NUMBER:
            case CSS_NUMBER:
                return 37;
            case JS_KEYWORD:
                return 21;
            case JS_VER:
                return 38;
            // Any type not listed above, such as NEWLINE or UNKNOWN, gets 5, the lowest value
            // here.
            default:
                return 5;
        }
    }

    @Override
    public SyntaxSpec createSpec(StringBuilder pattern)
    {
        // Each call builds a new MapInfo from the pattern it is given.
        return new MapInfo(pattern);
    }
}

/*
 * Finds the enclosing tag in markup and uses it for matching and completion. getNameAt walks back
 * through the holder's token store to the opening tag name before an offset. The inner Matcher
 * uses that name to check that the position lies between "<name" and "</name>". createMatch then
 * builds a two-line pattern from source lines, shifted by the indent that computeOffset returns.
 */
package EllaNor.tileformat;

import EllaNor.syntax.SyntaxStyle;
import EllaNor.syntax.Token;
import app.css.rule.TokenStore;
import app.css.util.CssUtil;
import tileset.CompletionProvider;
import tileset.Fragment2;
import tileset.StyleSpec;

public class TileFormat extends SyntaxStyle
{
    /**
     * getStyleSpec, getCompletionProvider and getNameAt all use this one holder, so tag lookups
     * read the same token store the highlighting uses.
     */
    public final EmptyHolder holder = new EmptyHolder();
    public final Fragment2 [] matchers;

    public TileFormat()
    {
        // The single matcher is an inner instance, so it can call getNameAt and computeOffset on
        // this style.
        this.matchers = new Fragment2[] {
                new Matcher()};
    }


    public static String getTileName(TileFormat tileName, int offset)
    {
        return tileName.getNameAt(offset);
    }

    @Override
    public CompletionProvider getCompletionProvider()
    {
        return new TileSet(holder);
    }

    public final String getNameAt(int offset)
    {
        TokenStore s = holder.getTokenStore();
        // The search runs only when the offset holds a fragment; otherwise the result is null.
        if (s.getFragment(offset) != null)
        {
            Token tag = findFormat(s);
            if (tag != null)
            {
                // Every '<' is removed and the result trimmed, so a token named "<row " gives
                // "row".
                return tag.getName().replace("<", "").trim();
            }
        }
        return null;
    }


    @Override
    public StyleSpec getStyleSpec()
    {
        return holder;
    }

    // walks back to the opening tag name on the current line
    public final Token findFormat(TokenStore s)
    {
        // The search stops with null once previous() returns null. Otherwise it recurses once for
        // each token that is not a tag start, NEWLINE or UNKNOWN.
        Token previous = s.previous();
        if (previous == null)
        {
            return null;
        }
        switch (previous.getTokenType())
        {
            case XML_TAG_NAME_START:
                return previous;
            case NEWLINE:
            case UNKNOWN:
                return null;
            default:
        }
        return findFormat(s);
    }

    @Override
    public boolean isWordChar(char chr)
    {
        // '<' counts as a word character, so a word can begin with a tag opener.
        return Character.isLetter(chr) ||
               Character.isDigit(chr) ||
               '<' == chr;
    }

    @Override
    public Fragment2 [] getMatchers()
    {
        return matchers;
    }

    @Override
    public int computeOffset(int wordStart, int wordEnd, String beforeText)
    {
        int offset = 0;
        String trimmed = beforeText.trim();
        int length = trimmed.length();
        // An empty or all-whitespace beforeText gives length 0, and charAt(-1) throws
        // StringIndexOutOfBoundsException.
        if ((trimmed.charAt(length - 1) == '>'))
        {
            String tileName = getNameAt(wordEnd);
            if (tileName != null && !BaseListAdapter.isReserved(tileName))
            {
                offset = 1;
            }
        }
        // Gives 4 when the text before ends in '>' and the tag name at wordEnd is not reserved,
        // and 0 in every other case.
        return offset * 4;
    }



    public class Matcher implements Fragment2
    {
        @Override
        public boolean matches(String text, int lastPos, int pos)
        {
            // The tag name is looked up at lastPos, not at pos.
            String tileName = getTileName(TileFormat.this, lastPos);
            if (tileName == null)
            {
                return false;
            }
            String openingTag = '<' + tileName;
            String closingTag = "</" + tileName + '>';
            String l = text.substring(0, lastPos);
            String m = text.substring(lastPos);
            // For the name "row", this needs "<row" before lastPos and "</row>" at or after it.
            return l.contains(openingTag) && m.contains(closingTag);
        }

        @Override
        public Match createMatch(String text, int lastPos, int pos, int relativeStart)
        {
            String l = text.substring(0, lastPos);
            StringBuilder pattern = new StringBuilder();
            int vert = CssUtil.lineStart(l, relativeStart);
            int off = computeOffset(lastPos, pos, l);
            // With off 4, lead is min(0, 0) = 0; with off 0, lead is min(0, -4) = -4. Lead is
            // therefore never positive.
            int lead = Math.min(0, off - 4);
            pattern.append('\n');
            pattern.append(CssUtil.sliceLines(vert + off,
                                              relativeStart,
                                              getSource()));
            pattern.append('\n');
            String substring = CssUtil.sliceLines(vert + lead,
                                                  relativeStart,
                                                  getSource());
            pattern.append(substring);
            // The match starts one past the second slice's length, which matches the newline added
            // before that slice.
            int matchStart = substring.length() + 1;
            return new Match(pattern, matchStart);
        }
    }
}

/*
 * Supplies a Language with a single fragment that acts when the caret sits between a '{' and a
 * '}', breaking the pair onto separate lines. That fragment is an inner class that calls the outer
 * getIndent and getIndentUnit. getStub builds its StyleStub from holder once and reuses it.
 */
package app.resources.colors.palette.script.names;

import app.resources.colors.palette.script.base.Language;
import app.resources.colors.palette.syntax.Fragment2;
import app.resources.colors.palette.syntax.StyleSpec;
import app.css.util.CssUtil;

public class TextChangedDefaults extends Language {
    public final Fragment2[] fragments;

    public TextChangedDefaults() {
        fragments = new Fragment2[]{
                new EmptyStub(),
        };
    }

    @Override
    public StyleSpec getStyle() {
        return holder;
    }

    public final EmptyHolder holder = new EmptyHolder();
    @Override
    public boolean isNameChar(char c) {
        return c == '.' || Character.isLetter(c) || Character.isDigit(c);
    }

    @Override
    public app.resources.colors.palette.syntax.Fragment2[] getFragments() {
        return fragments;
    }

    // One indent step after a line ending with an opening brace.
    @Override
    public int getIndent(int start, int count, String prev) {
        String s = prev.trim();
        // Only the last non-whitespace character counts: "if (x) {  " gives 4 and "x;" gives 0. A
        // blank or empty prev makes charAt(-1) throw.
        return 4 * ('{' == s.charAt(s.length() - 1) ? 1 : 0);
    }

    public StyleStub stub;

    @Override
    public StyleStub getStub() {
        if (stub == null) {
            // Created on the first call and returned unchanged on later calls.
            return stub = new StyleStub(holder);
        } else {
            return stub;
        }
    }

    public class EmptyStub implements app.resources.colors.palette.syntax.Fragment2{
        // Applies when the caret sits between "{" and "}".
        @Override
        public boolean matches(String before, int offset, int count) {
            // The whole text comes in as before and offset splits it, so offset must lie within 0
            // to its length.
            String after = before.substring(offset);
            before = before.substring(0, offset);
            return before.endsWith("{") && after.startsWith("}");
        }

        // Splits the braces onto separate lines, indenting the line in between.
        @Override
        public Result format(String before, int offset, int count, int indent) {
            String after = before.substring(offset);
            before = before.substring(0, offset);
            int line1 = CssUtil.indentAt(before, indent);
            int len2 = getIndent(offset, count, before);
            // Checks the trimmed end of all text after the caret, not just the closing brace. For
            // "a {" and "}" this gives 0, while len2 gives 4.
            int len3 = getIndent(offset, count, after);
            String indentStr1 = CssUtil.pad(line1 + len2, indent, getIndentUnit());
            String indentStr2 = CssUtil.pad(line1 + len3, indent, getIndentUnit());
            // The second value is one plus the length of the closing line's indent.
            return new Result(
                    new StringBuilder()
                            .append('\n')
                            .append(indentStr1).append('\n')
                            .append(indentStr2),
                    1 + indentStr2.length()
            );
        }
    }
}

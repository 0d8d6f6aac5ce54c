package editor.app.app.app.editor.lang;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.css.rule.PooledSpan;
import app.css.util.Track;
import app.resources.colors.palette.language.BaseListAdapter;
import app.resources.colors.palette.scheme.DensityUtils;
import app.resources.colors.palette.util.AppPaths;
import app.resources.colors.palette.util.TileFormat;

/**
 * Address formula language for the pointer fields of the colour scheme dialogs. A formula is a
 * small script run by the ROM bridge, e.g. "ptr(0x3A2B40)+4": numbers, function calls such as
 * ptr(...), operators, strings and comments get their own colour ids (the ids the code colour
 * schemes use: keyword 21, comment 22, operator 23, number 37, string 39).
 */
public class TextChangedDefaults implements BaseListAdapter, AppPaths.Spec {
    public static final int KEYWORD = 21;
    public static final int COMMENT = 22;
    public static final int OPERATOR = 23;
    public static final int NUMBER = 37;
    public static final int STRING = 39;

    public static final Set<String> keywords = new HashSet<>(Arrays.asList(
            "var", "let", "const", "return", "if", "else", "function", "new", "true", "false", "null"));

    public static final String operators = "+-*/%&|^~<>=!?:()[]{},;.";

    @Override
    public AppPaths.Spec getSpec() {
        return this;
    }

    @Override
    public void analyze(app.resources.colors.palette.util.TextChangedDefaults text, Track result) {
        List<TileFormat> lines = text.getLines();
        for (int line = 0; line < lines.size(); line++) {
            TileFormat s = lines.get(line);
            int n = s.length();
            // Every line starts with a span at column 0; a span is only added where the id changes.
            int lastType = -1;
            int i = 0;
            if (n == 0) {
                result.addSpan(line, PooledSpan.obtain(0, DensityUtils.TEXT_NORMAL));
                continue;
            }
            while (i < n) {
                char c = s.charAt(i);
                int start = i;
                int type;
                if (c == '/' && i + 1 < n && s.charAt(i + 1) == '/') {
                    // A line comment runs to the end of the line.
                    i = n;
                    type = COMMENT;
                } else if (c == '"' || c == '\'') {
                    i++;
                    while (i < n && s.charAt(i) != c) {
                        if (s.charAt(i) == '\\') i++;
                        i++;
                    }
                    i = Math.min(i + 1, n);
                    type = STRING;
                } else if (Character.isDigit(c)) {
                    // 0x3A2B40 and 1024 both read as one number.
                    i++;
                    while (i < n && Character.isLetterOrDigit(s.charAt(i))) i++;
                    type = NUMBER;
                } else if (Character.isLetter(c) || c == '_' || c == '$') {
                    i++;
                    while (i < n && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_' || s.charAt(i) == '$')) i++;
                    int j = i;
                    while (j < n && Character.isWhitespace(s.charAt(j))) j++;
                    // A name followed by "(" is a call such as ptr(...).
                    boolean call = j < n && s.charAt(j) == '(';
                    type = call || keywords.contains(s.subSequence(start, i).toString())
                            ? KEYWORD : DensityUtils.TEXT_NORMAL;
                } else if (operators.indexOf(c) >= 0) {
                    i++;
                    type = OPERATOR;
                } else {
                    i++;
                    type = DensityUtils.TEXT_NORMAL;
                }
                if (type != lastType) {
                    result.addSpan(line, PooledSpan.obtain(start, type));
                    lastType = type;
                }
            }
        }
    }
}

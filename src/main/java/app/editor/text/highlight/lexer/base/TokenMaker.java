package app.editor.text.highlight.lexer.base;

import java.util.ArrayList;
import java.util.List;

import app.css.rule.TokenKind;
import app.css.util.Track;
import app.resources.colors.palette.util.AppPaths;
import editor.lexer.lexer.lexer.editor.lexer.TextChangedDefaults;
import editor.lexer.lexer.lexer.editor.lexer.TileFormat;

/**
 * Colours a text by its tokens. A subclass gives the scanner for a text and the style id of each
 * token; analyze runs the scanner over the whole text and marks one span per token, at the line
 * and column where the token starts. Each token spans start to start + offset of the scanner
 * when nextToken returns it.
 */
public abstract class TokenMaker implements AppPaths.Spec {

    /**
     * Texts a subclass keeps while styling (e.g. the annotations of a script), in the order met.
     * Cleared at the start of every run.
     */
    public final List<String> tokens = new ArrayList<>();

    public TokenMaker() {
    }

    public void initialize() {
        tokens.clear();
    }

    public void appendToken(String token) {
        tokens.add(token);
    }

    public List<String> getTokens() {
        return tokens;
    }

    public abstract int getStyleId(TileFormat token);

    public abstract TextChangedDefaults createScanner(StringBuilder text);

    @Override
    public void analyze(app.resources.colors.palette.util.TextChangedDefaults text, Track result) {
        initialize();
        StringBuilder source = new StringBuilder(text.text);
        TextChangedDefaults scanner = createScanner(source);
        int line = 0;
        int lineStart = 0;
        int scanned = 0;
        while (true) {
            TileFormat token = scanner.nextToken();
            if (token.getValue() == TokenKind.EOF)
                break;
            int begin = scanner.start;
            // count the line breaks passed since the last token
            for (; scanned < begin; scanned++) {
                if (source.charAt(scanned) == '\n') {
                    line++;
                    lineStart = scanned + 1;
                }
            }
            result.markSpan(line, begin - lineStart, getStyleId(token));
        }
        // Lines after the last token carry its style on.
        result.addLayers(text.getLines().size() - 1);
    }
}

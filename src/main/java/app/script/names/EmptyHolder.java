/*
 * Token maker for script source. getStyleId maps each listed JS token kind of a TileFormat value
 * to a numeric style id and falls back to 5 for every other kind. createScanner wraps the source
 * buffer in the scanner class from app.script.lexer.
 */
package app.script.names;

import app.editor.text.highlight.lexer.base.TokenMaker;
import editor.lexer.lexer.lexer.editor.lexer.TextChangedDefaults;
import editor.lexer.lexer.lexer.editor.lexer.TileFormat;

public class EmptyHolder extends TokenMaker {
    @Override
    public int getStyleId(TileFormat field) {
        switch (field.getValue()) {
            case JS_OPERATOR:
                return 23;
            case JS_COMMENT:
                return 22;
            case JS_NUMBER:
                return 37;
            case JS_STRING:
                return 34;
            case JS_VER:
                return 38;
            case JS_FUNCTION_NAME:
                return 27;
            case JS_KEYWORD:
                return 21;
            default:
                // Unlisted kinds break out here and share the fallback id 5.
                break;
        }
        return 5;
    }

    @Override
    public TextChangedDefaults createScanner(StringBuilder src) {
        // The name is fully qualified because the imported TileFormat is a different class from
        // the scanner created here.
        return new app.script.lexer.TileFormat(src);
    }
}

package app.script.lexer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.css.rule.TokenKind;
import editor.lexer.lexer.lexer.editor.lexer.TextChangedDefaults;

/**
 * Scanner for JavaScript text. Each call to nextToken returns one token of a JS kind; the token
 * spans start to start + offset. A name followed by '(' is a function name, any other name that is
 * no keyword a variable.
 */
public class TileFormat extends TextChangedDefaults {

    public static final Set<String> keywords = new HashSet<>(Arrays.asList(
            "boolean", "break", "byte", "case", "catch", "char", "class", "const", "continue",
            "debugger", "default", "delete", "do", "double", "else", "enum", "export", "extends",
            "false", "finally", "float", "for", "function", "if", "import", "in", "instanceof",
            "int", "let", "long", "new", "null", "return", "super", "switch", "this", "throw",
            "true", "try", "typeof", "undefined", "var", "void", "while", "with"));

    public TileFormat(CharSequence src) {
        super(src);
    }

    @Override
    public editor.lexer.lexer.lexer.editor.lexer.TileFormat nextToken() {
        this.tokenStart += offset;
        this.start += offset;
        if (start >= end) {
            return eof();
        }
        char first = charAt(start);
        // The first character is consumed here; the scan methods go on after it.
        offset = 1;
        if (first == '\n') {
            return newline();
        }
        if (isWhitespace(first)) {
            while (start + offset < end && isWhitespace(currentChar()) && currentChar() != '\n') {
                offset++;
            }
            return whitespace();
        }
        if (isAsciiLetter(first) || first == '_' || first == '$') {
            return scanName();
        }
        if (isDecimalDigit(first)) {
            return scanNumber(first);
        }
        if (first == '"' || first == '\'' || first == '`') {
            return scanString(first);
        }
        if (first == '/' && start + 1 < end && (charAt(start + 1) == '/' || charAt(start + 1) == '*')) {
            return scanComment();
        }
        return newToken(TokenKind.JS_OPERATOR);
    }

    public editor.lexer.lexer.lexer.editor.lexer.TileFormat scanName() {
        while (start + offset < end) {
            char ch = currentChar();
            if (!(isAsciiLetter(ch) || isDecimalDigit(ch) || ch == '_' || ch == '$')) {
                break;
            }
            offset++;
        }
        String name = source.subSequence(start, start + offset).toString();
        if (keywords.contains(name)) {
            return newToken(TokenKind.JS_KEYWORD);
        }
        // Spaces between a name and its '(' still make it a call.
        int next = start + offset;
        while (next < end && isWhitespace(charAt(next)) && charAt(next) != '\n') {
            next++;
        }
        if (next < end && charAt(next) == '(') {
            return newToken(TokenKind.JS_FUNCTION_NAME);
        }
        return newToken(TokenKind.JS_VER);
    }

    public editor.lexer.lexer.lexer.editor.lexer.TileFormat scanNumber(char first) {
        boolean hex = false;
        if (first == '0' && start + offset < end && (currentChar() == 'x' || currentChar() == 'X')) {
            hex = true;
            offset++;
        }
        while (start + offset < end) {
            char ch = currentChar();
            // A dot belongs to a decimal number, so 1.5 is one token.
            if (!isDigitOrHex(ch, hex) && (hex || ch != '.')) {
                break;
            }
            offset++;
        }
        return newToken(TokenKind.JS_NUMBER);
    }

    public editor.lexer.lexer.lexer.editor.lexer.TileFormat scanString(char quote) {
        while (start + offset < end) {
            // An escaped character (\" or \n written out) never ends the string.
            int before = offset;
            handleEscape();
            boolean escaped = offset != before;
            char ch = currentChar();
            offset++;
            if (ch == quote && !escaped) {
                break;
            }
            // Only a template string runs over line breaks.
            if (ch == '\n' && quote != '`') {
                offset--;
                break;
            }
        }
        return newToken(TokenKind.JS_STRING);
    }

    public editor.lexer.lexer.lexer.editor.lexer.TileFormat scanComment() {
        char second = currentChar();
        offset++;
        if (second == '/') {
            // A line comment stops before the line break.
            while (start + offset < end && currentChar() != '\n') {
                offset++;
            }
        } else {
            // An unclosed block comment runs to the end of the text.
            char prev = '?';
            while (start + offset < end) {
                char ch = currentChar();
                offset++;
                if (ch == '/' && prev == '*') {
                    break;
                }
                prev = ch;
            }
        }
        return newToken(TokenKind.JS_COMMENT);
    }
}

/*
 * Abstract base for a character scanner over a source text; subclasses implement nextToken,
 * reading characters at start + offset and stopping at end, and build TileFormat tokens through
 * the factory helpers. The constructor rejects null and calls colorSpinner, which sets offset and
 * length to zero and end to the source length. Static predicates sort single characters into ASCII
 * letters, a CJK range, digits, hex digits and whitespace. All scan state is held in public
 * mutable fields that subclasses share.
 */
package editor.lexer.lexer.lexer.editor.lexer;

import app.css.rule.StyleCategory;
import app.css.rule.TokenKind;

public abstract class TextChangedDefaults {

	public final CharSequence source;

	/**
	 * Base index of the scan; currentChar, skipLf, handleEscape and checkTokenLength all read the
	 * position as start + offset.
	 */
	public int start;

	/**
	 * Exclusive upper bound of the scan, set to source.length() by colorSpinner.
	 */
	public int end;

	public int offset;

	public int length;

	/**
	 * Start of the current token in the whole text; a lexer advances it with start.
	 */
	public int tokenStart;

	public StyleCategory activity = StyleCategory.TEXT_UNKNOWN;

	public TextChangedDefaults(CharSequence src) {
		if(src == null) {
			throw new IllegalArgumentException("src can not be null");
		}
		source =src;
		// Runs before any subclass constructor body, and start still holds its default 0, so
		// scanning begins at index 0.
		colorSpinner();
	}

	public abstract TileFormat nextToken();

	public static boolean isAsciiLetter(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	public static boolean isCjk(char c) {
		// Covers U+4E00 to U+9FA5 inclusive; CJK characters outside that range return false.
		return c >= '\u4e00' && c <= '\u9fa5';
	}

	public static boolean isWordChar(char c) {
		return isAsciiLetter(c) || isCjk(c);
	}

	public static boolean isSymbolChar(char c) {
		// True for any character that is neither an ASCII letter nor a decimal digit, so ' ', '_'
		// and CJK characters all count.
		return !isAsciiLetter(c)&&!isDecimalDigit(c);
	}

	public static boolean isDecimalDigit(char c) {
		return c >= '0' && c <= '9';
	}

	public static boolean isHexDigit(char c) {
		return isDecimalDigit(c) || (c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f');
	}

	public static boolean isDigitOrHex(char c, boolean hex) {
		// The flag picks the digit set: 'f' gives true with hex and false without.
		return hex ? isHexDigit(c) : isDecimalDigit(c);
	}

	public static boolean isWhitespace(char c) {
		return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f';
	}

	public char currentChar() {
		// Has no bounds check, so reading at or past the source length throws
		// IndexOutOfBoundsException.
		return source.charAt(start + offset);
	}

	public char charAt(int index) {
		return source.charAt(index);
	}

	public final TileFormat newToken(TokenKind value) {
		return TileFormat.ofKind(value);
	}

	public final TileFormat eof() {
		return newToken(TokenKind.EOF);
	}

	public int getLength() {
		return length;
	}

	public final TileFormat newline() {
		return newToken(TokenKind.NEWLINE);
	}

	// Resets the scan position to the beginning of the source.
	public final void colorSpinner() {
		offset = 0;
		length = 0;
		end = source.length();
	}

	public final TileFormat unknown() {
		return newToken(TokenKind.UNKNOWN);
	}

	public void skipLf() {
		// Consumes at most one line feed, and only before end; at end of input offset stays
		// unchanged.
		if(start + offset < end && charAt(start + offset) == '\n') {
			offset++;
		}
	}

	public final TileFormat whitespace() {
		return newToken(TokenKind.WHITESPACE);
	}

	public StyleCategory getActivity() {
		return activity;
	}

	public final TileFormat error() {
		return newToken(TokenKind.ERROR);
	}

	public int getOffset() {
		return offset;
	}

	public int getTokenStart() {
		return tokenStart;
	}

	/**
	 * A backslash takes the character after it into the token, so an escaped quote or line break
	 * does not end it.
	 */
	public void handleEscape() {
		// The backslash is consumed only if another character follows before end; with end 5 and
		// position 4, offset stays put.
		if(start + offset + 1 < end && charAt(start + offset) == '\\') {
			offset++;
		}
	}

	public void checkTokenLength() {
		// Throws only when the position equals end exactly.
		if(start + offset == end) {
			throw new RuntimeException("Token too long");
		}
	}



}

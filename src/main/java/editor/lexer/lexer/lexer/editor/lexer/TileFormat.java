/*
 * Token value object: its kind is fixed at construction, while its position, style category and
 * text are public fields set afterwards. Position is held twice, as offset and length and as an
 * inclusive Range that setRange keeps in step. Predicates group kinds into failure or end kinds,
 * whitespace kinds and line breaks.
 */
package editor.lexer.lexer.lexer.editor.lexer;

import android.util.Range;

import androidx.annotation.NonNull;

import app.css.rule.StyleCategory;
import app.css.rule.TokenKind;

public class TileFormat {

	/**
	 * One shared UNKNOWN token; its fields are public and mutable, so a change made through it is
	 * seen by every user.
	 */
	public static final TileFormat colorSpinner=ofKind(TokenKind.UNKNOWN);

	public static TileFormat ofKind(final TokenKind kind) {
		return new TileFormat(kind);
	}

	public final TokenKind value;

	/**
	 * Stays at 0..0 until setRange is called.
	 */
	public Range<Integer> range=new Range<Integer>(0,0);

	public int offset=0;

	public int length=0;

	public StyleCategory codeBlock= StyleCategory.TEXT_UNKNOWN;

	public String text = "";

	public TileFormat() {
		this(TokenKind.UNKNOWN);
	}

	public TileFormat(final TokenKind value) {
		this.value=value;
	}

	@Override
	@NonNull
	public String toString() {
		return "{" + "Value=" + value + ", CodeBlock=" + codeBlock + ", Range=" + range + ", text='" + text + "'}";
	}

	public TileFormat copy() {
		TileFormat copy =new TileFormat(this.value);
		// The copy shares the same Range instance and text string as the source token.
		copy.range =this.range;
		copy.offset =offset;
		copy.length =this.length;
		copy.codeBlock =codeBlock;
		copy.text =text;
		return copy;
	}

	public StyleCategory getCodeBlock() {
		return codeBlock;
	}

	public void setCodeBlock(StyleCategory codeBlock) {
		this.codeBlock=codeBlock;
	}

	public TokenKind getValue() {
		return value;
	}

	public boolean colorSpinner() {
		// True for UNKNOWN, ERROR or EOF.
		return value == TokenKind.UNKNOWN||value == TokenKind.ERROR||value == TokenKind.EOF;
	}

	public boolean isWhitespace() {
		return value == TokenKind.WHITESPACE||value == TokenKind.NEWLINE;
	}

	public String getText() {
		return text;
	}


	public Range<Integer> getRange() {
		return range;
	}

	public boolean activity() {
		// True only for NEWLINE, which isWhitespace also accepts.
		return value == TokenKind.NEWLINE;
	}

	// The range is inclusive: it ends at the token's last character.
	public void setRange(int offset,int length) {
		this.offset = offset;
		this.length = length;
		// Offset 10 with length 3 gives [10, 12]; a length of 0 makes the upper bound smaller than
		// the lower, which android.util.Range rejects with IllegalArgumentException, so length
		// must be at least 1.
		this.range =new Range<Integer>(offset,offset+length-1);
	}

	public void setText(String text) {
		this.text=text;
	}
}

/*
 * Keeps tokens and their ranges in two parallel lists, plus a cursor index where -1 means no
 * current token. add appends to both lists so positions stay aligned. seek moves the cursor,
 * current reads it, and previous steps it back.
 */
package app.css.rule;

import android.util.Range;

import editor.lexer.lexer.lexer.editor.lexer.TileFormat;

import java.util.ArrayList;
import java.util.List;

public class TokenStore {
	public final List<TileFormat> tokens = new ArrayList<>();
	public final List<Range<Integer>> ranges = new ArrayList<>();
	public int index = -1;

	public void clear() {
		ranges.clear();
		tokens.clear();
		index = -1;
	}

	public TokenStore copy() {
		TokenStore copy = new TokenStore();
		// The copy gets new lists that hold the same token and range objects.
		copy.tokens.addAll(tokens);
		copy.ranges.addAll(ranges);
		copy.index = index;
		return copy;
	}

	public List<TileFormat> getTokens() {
		return tokens;
	}

	public void add(TileFormat token) {
		ranges.add(token.getRange());
		tokens.add(token);
	}

	// The last token whose range contains the position wins and becomes current.
	public TileFormat seek(int position) {
		TileFormat t = TileFormat.colorSpinner;
		// Range.contains includes both endpoints, so tokens sharing a boundary both match and the
		// later one wins. For example, with [0,5] and [5,9], position 5 selects the second token.
		for (int i = 0; i < ranges.size(); i++) {
			if (ranges.get(i).contains(position)) {
				t = tokens.get(i);
				index = i;
			}
		}
		// If no range contains the position, colorSpinner is returned and index keeps its earlier
		// value.
		return t;
	}

	public TileFormat current() {
		if (index == -1) {
			return null;
		}
		return tokens.get(index);
	}

	public TileFormat previous() {
		// At index 0 or -1 this returns null and leaves the cursor where it is.
		if (index - 1 < 0) {
			return null;
		}
		index--;
		return tokens.get(index);
	}
}

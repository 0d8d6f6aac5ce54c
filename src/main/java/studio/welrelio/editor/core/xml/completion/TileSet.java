/*
 * Builds completion suggestions for a tag-and-attribute markup editor from the token at the caret,
 * read through the holder's token store. The token's style category picks one of three paths:
 * attribute names chosen by the enclosing tag, attribute values looked up for the attribute name,
 * or whole tag snippets. The two token-walking helpers move the store's position as they search,
 * so getCompletions calls them only after reading the caret token. Each match is scored by
 * StringMatcher, and the results are sorted before they are returned.
 */
package studio.welrelio.editor.core.xml.completion;

import java.util.ArrayList;
import java.util.List;

import studio.welrelio.editor.core.provider.CompletionProvider;
import studio.welrelio.editor.core.search.StringMatcher;
import app.css.rule.CompletionItem;
import studio.welrelio.editor.core.text.GbaColor;
import app.css.rule.StyleCategory;
import app.css.rule.TokenGroup;
import app.css.rule.TokenKind;
import app.css.rule.TokenStore;
import studio.welrelio.editor.core.util.DensityUtils;
import studio.welrelio.editor.core.xml.lexer.Token;
import toolkit.common.editor.support.base.sorting.ListSorter;

public class TileSet implements CompletionProvider {

	/**
	 * Shared static list of the tag names offered as snippets, filled once at class load; each
	 * "EditText:" entry carries an inputType value that newTagItem splits out.
	 */
	public static final List<String> HINTS = new ArrayList<>();

	static {
		HINTS.addAll(BaseListAdapter.TAGS);
		HINTS.add("EditText:hex");
		HINTS.add("EditText:multiline");
		HINTS.add("EditText:number");
	}

	public final CompletionHost holder;

	public TileSet(CompletionHost holder) {
		this.holder = holder;
	}

	@Override
	public TokenGroup getCompletions(String hint, int depth, DensityUtils util) {
		TokenGroup result = new TokenGroup();
		List list = result.holderList;
		TokenStore tokenStore = this.holder.getStore();
		// A missing token or a comment token yields an empty group instead of suggestions.
		final Token token = tokenStore.previous(depth);
		if (token == null) {
			return result;
		}
		if (token.getKind() == TokenKind.XML_COMMENT) {
			return result;
		}
		StyleCategory styleCategory = token.getCategory();
		// Both sides are lowercased before matching, so "BUT" matches "Button"; a match position
		// of -1 means no match.
		String lowerCase = hint.toLowerCase();
		int matchPosition = -1;
		switch (styleCategory) {
			case XML_HEAD_TAG_START:
			case XML_ATT_NAME:
				// Stripping "<" from the tag-name token turns "<Button" into "Button", which
				// selects the extra attributes below.
				Token token1 = previous(tokenStore);
				if (token1 != null) {
					String tagName = token1.getText().replace("<", "").trim();

					// Copies the common attributes, so the per-tag additions do not grow the
					// shared list.
					List<String> list1 = new ArrayList<>(BaseListAdapter.COMMON_ATTRS);
					switch (tagName) {
						case "a":
						case "link":
							list1.add("href");
							break;
						case "iframe":
						case "img":
							list1.add("src");
							break;
						case "Button":
							list1.addAll(BaseListAdapter.BUTTON_ATTRS);
							break;
						case "EditText":
							list1.addAll(BaseListAdapter.EDITTEXT_ATTRS);
							break;
						case "CheckBox":
							list1.addAll(BaseListAdapter.CHECKBOX_ATTRS);
							break;
						case "Container":
							list1.addAll(BaseListAdapter.CONTAINER_ATTRS);
							break;
						case "ImageView":
							list1.addAll(BaseListAdapter.IMAGE_ATTRS);
							break;
						case "Spinner":
							list1.addAll(BaseListAdapter.SPINNER_ATTRS);
							break;
						case "TextView":
							list1.addAll(BaseListAdapter.TEXT_ATTRS);
							break;
					}

					for (String s : list1) {
						matchPosition = StringMatcher.match(lowerCase, s.toLowerCase());
						if (matchPosition != -1) {
							CompletionItem item = newItem(s, BaseListAdapter.getDescription(s), matchPosition);
							list.add(item);
						}
					}
				} else {
					// Used when no tag name is found on the current line.
					for (String tt : TextChangedDefaults.ATTRIBUTES) {
						matchPosition = StringMatcher.match(lowerCase, tt.toLowerCase());
						if (matchPosition != -1) {
							CompletionItem item = newItem(tt, "属性", matchPosition);
							list.add(item);
						}
					}
				}

				break;
			case XML_ATT_VALUE:
				Token token2 = findAttrValueStart(tokenStore);
				if (token2 != null) {
					// Quotes are stripped from the attribute-name text, and the hint narrows the
					// values it yields.
					List<GbaColor> lists = BaseListAdapter.match(token2.getText().replace("\"", "").trim(), lowerCase);
					for (GbaColor gc : lists) {
						CompletionItem item = new CompletionItem(gc.name, gc.description);
						list.add(item);
					}
				}
				break;
			default:
				CompletionItem item;
				for (String tag : HINTS) {
					matchPosition = StringMatcher.match(lowerCase, tag.toLowerCase());
					// A bare "<" hint lists every tag, even those whose match position is -1.
					if ("<".equals(hint) || matchPosition != -1) {
						item = newTagItem(tag, "标签", matchPosition);
						list.add(item);
					}
				}
				break;
		}
		if (!list.isEmpty()) {
			ListSorter.sort(list, CompletionItem.COMPARATOR);
		}
		return result;
	}

	public final CompletionItem newItem(String text, String desc, int kind) {
		// For "src" the content is src="" (length 6), and the cursor at 5 falls between the
		// quotes.
		CompletionItem item = new CompletionItem(text, text.concat("=\"\""), desc);
		item.kind = kind;
		// place the cursor between the quotes of the attribute value
		item.setCursor(item.content.length() - 1);
		return item;
	}

	public final CompletionItem newTagItem(String text, String desc, int kind) {
		CompletionItem item = new CompletionItem(text, desc);
		String txt = "";
		int cursor = txt.length();

		// "EditText:number" becomes <EditText inputType="number">, with the cursor placed just
		// before the closing quote.
		if (text.indexOf("EditText:") == 0) {
			String type = text.split(":")[1];
			txt = "<EditText inputType=\"" + type + "\">";
			cursor = txt.length() - 2;
		} else {
			switch (text) {
				case "TextView":
					txt = "<" + text + " text=\"文本\">";
					// The cursor sits before the final quote and ">", right after the default
					// text.
					cursor = txt.length() - 2;
					break;
				case "Button":
					txt = "<" + text + " text=\"按钮\">";
					cursor = txt.length() - 2;
					break;
				case "CheckBox":
					txt = "<CheckBox text=\"勾选\" checked=\"false\">";
					// 36 is the full snippet length, so the cursor lands after ">".
					cursor = 36;
					break;
				case "Spinner":
					txt = "<Spinner width=\"200px\">";
					// 23 is the full snippet length.
					cursor = 23;
					break;
				case "Container":
					txt = "<Container orientation=\"horizontal\"></Container>";
					// 36 is the length of the opening tag, so the cursor sits between the opening
					// and closing tags.
					cursor = 36;
					break;
				case "ImageView":
					txt = "<ImageView width=\"64px\" height=\"64px\">";
					// 38 is the full snippet length.
					cursor = 38;
					break;
				default:
					String start, end = "";
					// Void tags get no closing tag, so end stays empty and the cursor goes to the
					// end.
					if (BaseListAdapter.isVoidTag(text)) {
						start = "<".concat(text).concat(">");
					} else {
						start = "<".concat(text).concat(">");
						end = "</".concat(text).concat(">");
					}
					txt = start + end;
					// For "p", <p></p> has length 7 minus 4, which puts the cursor at 3, between
					// the tags.
					cursor = txt.length() - end.length();
					break;
			}
		}
		item.content = txt;
		item.kind = kind;
		item.setCursor(cursor);
		return item;
	}

	// Walks back through the tokens until the start of the enclosing tag name; stops at a line break.
	public final Token previous(TokenStore store) {
		Token token = store.getCurrentToken();
		if (token.getKind() == TokenKind.XML_TAG_NAME_START) {
			return token;
		}
		// Each call advances the store by one token and recurses, using one stack frame per token
		// skipped.
		Token t = store.getNextToken();
		if (t == null) {
			return null;
		}
		switch (t.getKind()) {
			case UNKNOWN:
			case NEWLINE:
				return null;
			case XML_TAG_NAME_START:
				return t;
			default:
		}
		return previous(store);
	}

	// Walks back through the tokens until the attribute name; stops at a line break.
	public final Token findAttrValueStart(final TokenStore store) {
		Token token = store.getCurrentToken();
		if (token.getKind() == TokenKind.XML_ATT_NAME) {
			return token;
		}
		Token t = store.getNextToken();
		if (t == null) {
			return null;
		}
		// A line break or unknown token ends the search with null.
		switch (t.getKind()) {
			case XML_ATT_NAME:
				return t;
			case UNKNOWN:
			case NEWLINE:
				return null;
		}
		return findAttrValueStart(store);
	}
}

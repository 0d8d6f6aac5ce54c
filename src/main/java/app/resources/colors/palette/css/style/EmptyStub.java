/*
 * Builds completion lists for a position in CSS text. The token at pos in the holder's token store
 * picks the branch: style tokens get property names that match the lowercased text, and
 * attribute-value tokens get the values of the nearest attribute name before them; the items are
 * then sorted and wrapped in a TokenGroup.
 */
package app.resources.colors.palette.css.style;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import app.resources.colors.palette.util.DensityUtils;
import app.css.rule.CompletionItem;
import app.css.rule.KeywordItem;
import app.css.rule.StyleCategory;
import app.css.rule.TokenGroup;
import app.css.rule.TokenKind;
import app.css.rule.TokenStore;
import app.resources.colors.palette.completion.CompletionProvider;
import app.resources.colors.palette.text.StringMatcher;
import app.resources.colors.palette.css.common.Token;
import lib.support.core.util.list.sorting.TileSet;

public class EmptyStub implements CompletionProvider {

    public EmptyHolder holder;

    public EmptyStub(EmptyHolder h) {
        holder = h;
    }

    @Override
    public TokenGroup getCompletions(String text, int pos, DensityUtils w) {
        List items = new ArrayList<>();
        String prefix = text.toLowerCase();
        TokenStore store = holder.getTokenStore();
        Token tok = store.getToken(pos);

        // With no token at pos, an empty group is returned before any matching.
        if (tok == null) return new TokenGroup(items);
        
        StyleCategory kind = tok.getCategory();
        
        Log.e("CSS","getAutoCompleteItems: ");
        switch (kind) {
            case CSS_STYLE: {
                for (String prop : TextChangedDefaults.cssProperties) {
                    int score =
                            StringMatcher.indexOf(prefix, prop.toLowerCase());
                    // A result of -1 means the prefix does not match this property; any other
                    // index becomes the item's priority for sorting.
                    if (score != -1) {
                        KeywordItem it = createItem(prop, TextChangedDefaults.describe(prop,"属性"), score);
                        items.add(it);
                    }
                }
                break;
            }
            case CSS_ATT_VALUE: {
                // 往回找属性名
                Token attrName = findAttributeToken(store);
                if (attrName != null) {
                    // Quotes and surrounding spaces are stripped so that, say, a quoted color
                    // followed by a space looks up values for color.
                    String attr = attrName.getText().replace("\"","").trim();
                    List<CompletionItem> values = TextChangedDefaults.matchValues(attr, prefix);
                    for (CompletionItem item : values) {
                        items.add(new KeywordItem(item.label, item.description));
                    }
                }
                break;
            }
        }
        if (!items.isEmpty()) {
            TileSet.sort(items, KeywordItem.comparator);
        }
        return new TokenGroup(items);
    }
    	
    public final KeywordItem createItem(String label, String details, int priority) {
           KeywordItem item = new KeywordItem(label, label.concat(": ;"), details);
           item.priority = priority;
        // The cursor lands just before the semicolon: for color the text is "color: ;", length 8,
        // so the cursor goes to 7.
        item.setCursorPosition(item.text.length() - 1);
        return item;
    }

    /**
     * Checks the current token first, then steps back with previous() and recurses until it meets
     * an attribute name; it gives up with null at the start, a newline or an unknown token.
     */
    public final Token findAttributeToken(TokenStore store) {
        Token cur = store.getCurrent();
        if (cur.getKind() == TokenKind.CSS_ATTR_NAME)
            return cur;
        cur = store.previous();
        if (cur == null)
            return null;
        switch (cur.getKind()) {
            case CSS_ATTR_NAME:
                return cur;
            case NEWLINE:
            case UNKNOWN:
                return null;
        }
        return findAttributeToken(store);
    }
}

package app.ui.search.list.keyword;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.css.rule.KeywordItem;
import app.resources.colors.palette.util.StringMatcher;

/**
 * Keyword completion for a search box: holds the known keywords and gives those that contain the
 * typed text, best match first, for a KeywordAdapter to show.
 */
public class AutoCompletionBase {
    public final List<KeywordItem> keywords = new ArrayList<>();
    /**
     * While false, complete() offers nothing.
     */
    public boolean enabled = true;

    public void setKeywords(List<KeywordItem> list) {
        keywords.clear();
        keywords.addAll(list);
    }

    public void addKeyword(KeywordItem item) {
        keywords.add(item);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Every keyword whose label contains prefix, ignoring case, with matchIndex set to where it
     * was found; sorted by KeywordItem.compare, so "col" puts "color" before "background-color".
     * An empty prefix gives every keyword.
     */
    public List<KeywordItem> complete(String prefix) {
        List<KeywordItem> result = new ArrayList<>();
        if (!enabled) return result;
        for (KeywordItem item : keywords) {
            int index = StringMatcher.match(prefix, item.label);
            if (index != -1) {
                item.matchIndex = index;
                result.add(item);
            }
        }
        Collections.sort(result, KeywordItem::compare);
        return result;
    }
}

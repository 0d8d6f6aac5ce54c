/*
 * Supplies completion items and argument hints for a script editor. complete looks up the tile for
 * the given position and gathers the tiles of the current line through collectTokens, taking the
 * first one as the command. A typed space yields an argument hint from ScriptKeywords.helper.
 * Other input is matched against keyword lists by addMatches, addDirectiveItems or a symbol index,
 * and the matches are then sorted. createItem and createHashItem build each item's label, inserted
 * text and key.
 */
package app.highlight.script.core.completion.lexer;

import androidx.annotation.NonNull;

import io.github.rosemoe.editor.widget.CodeEditor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.css.util.Track;
import app.highlight.script.core.rule.TileSet;
import app.css.rule.TokenKind;
import app.css.rule.TokenGroup;
import app.css.rule.KeywordItem;
import app.highlight.script.core.completion.token.TileFormat;
import app.highlight.script.core.completion.symbol.SymbolIndex;
import app.highlight.script.core.provider.CompletionProvider;
import app.highlight.script.core.text.StringMatcher;
import common.util.collection.list.sort.support.ListSorter;

/**
 * 脚本补全
 */
public class EmptyStub implements CompletionProvider {
    /**
     * Read by complete and createItem for boolean editor state that decides whether completion
     * runs and whether a trailing space is appended.
     */
    public CodeEditor editor;
    /**
     * Supplies the tile set that complete and collectTokens read tokens from.
     */
    public ScriptLanguage group;

    public EmptyStub(ScriptLanguage group, CodeEditor editor) {
        this.group = group;
        this.editor = editor;
    }

    /**
     * Returns an empty group when there is no tile, when a non-space token sits in a comment,
     * string or number, or when the editor check fails; otherwise fills either result.editor with
     * a hint or result.tokens with items.
     */
    @Override
    public TokenGroup complete(String lastToken, int maxItems, Track track) {
        TokenGroup result = new TokenGroup();
        List<KeywordItem> items = result.tokens;
        TileSet tileSet = group.getTileSet();
        TileFormat tile = tileSet.getFormat(maxItems);
        if (tile == null) {
            return result;
        }
        // A single space means the user has finished a word and wants the next argument's hint,
        // not keyword matches, so the kind checks below are skipped.
        boolean isSpace = " ".equals(lastToken);
        if (!isSpace) {
            switch (tile.getKind()) {
                case XSE_COMMENT:
                case XSE_STRING:
                case XSE_NUMBER:
                    return result;
                default:
                    if (!editor.ৼༀ༵ౘుఙ()) {
                        return result;
                    }
                    break;
            }
        }
        // Lower-cased so keyword matching ignores case.
        String prefix = lastToken.toLowerCase();
        AtomicInteger count = new AtomicInteger(0);
        // count is filled by collectTokens with the number of layer tiles on the line, used as the
        // index of the argument being typed.
        List<TileFormat> tokens = collectTokens(tileSet, tile, count);
        // On an empty line a blank TileFormat stands in, so getText and getKind below still have a
        // value to read.
        TileFormat leader = tokens.isEmpty() ? new TileFormat() : tokens.get(0);
        String command = leader.getText().toLowerCase();
        if (isSpace) {
            if (leader.getKind() == TokenKind.XSE_KEYWORD
                || leader.getKind() == TokenKind.XSE_INCLUDE) {
                String trainerId = null;
                // For trainerbattle with three or more arguments, the first number token on the
                // line is passed on as the trainer id so the hint can depend on it.
                if ("trainerbattle".equals(command) && count.get() >= 3) {
                    for (TileFormat item : tokens) {
                        if (item.getKind() == TokenKind.XSE_NUMBER) {
                            trainerId = item.getText();
                            break;
                        }
                    }
                }
                String paramHint = getParamHint(command, count.get(), trainerId);
                if (!paramHint.isEmpty()) {
                    // This hint is shown as is; any other hint is numbered from one, so with count
                    // 2 it reads "参数3: " followed by the hint.
                    if ("无参数要求".equals(paramHint)) {
                        result.editor = paramHint;
                    } else {
                        result.editor = "参数" + (count.get() + 1) + ": " + paramHint;
                    }
                }
            }
        } else if (leader.getLimit()) {
            addMatches(items, prefix);
        } else if (prefix.charAt(0) != '@') {
            addDirectiveItems(items, command, prefix, count.get());
        } else if (ScriptKeywords.names.contains(command)) {
            // '@' prefixes complete from the symbol index carried by the track, and only for
            // commands listed in ScriptKeywords.names.
            SymbolIndex index = track.items instanceof SymbolIndex ? (SymbolIndex) track.items : null;
            if (index != null) {
                List<KeywordItem> temp = new ArrayList<>();
                for (String item : index.getItems()) {
                    int i = StringMatcher.match(prefix, item);
                    if (i != -1) {
                        temp.add(new KeywordItem(item, "", i));
                    }
                }
                items.addAll(temp);
            }
        }
        // Sorting uses the KeywordItem.tiles comparator, which can order by the match score each
        // item carries.
        if (!items.isEmpty()) {
            ListSorter.sort(items, KeywordItem.tiles);
        }
        return result;
    }

    /**
     * Builds an item whose label is the keyword and whose inserted text may gain a trailing space;
     * score holds the match position from StringMatcher.
     */
    public final KeywordItem createItem(String keyword, int match) {
        String key = ScriptKeywords.helper.toKey(keyword);
        String target = keyword;
        // When this editor check holds, only raw directives get a space; otherwise every keyword
        // outside rawSet does.
        if (editor.ᢪཿᠭཽౡწᡣং()) {
            if (ScriptKeywords.rawDirectives.contains(keyword)) {
                target = keyword + " ";
            }
        } else if (!ScriptKeywords.rawSet.contains(keyword)) {
            target = keyword + " ";
        }
        KeywordItem item = new KeywordItem(keyword, target, key);
        item.score = match;
        return item;
    }

    /**
     * Offers if keywords only for the first argument of if, and raw directives only before any
     * argument of #raw.
     */
    public final void addDirectiveItems(List<KeywordItem> items, String command, String prefix, int count) {
        switch (command) {
            case "if":
                if (count == 1) {
                    for (String keyword : ScriptKeywords.ifKeywords) {
                        int i = StringMatcher.match(prefix, keyword);
                        if (i != -1) {
                            items.add(createItem(keyword, i));
                        }
                    }
                }
                break;
            case "#raw":
                if (count == 0) {
                    for (String keyword : ScriptKeywords.rawDirectives) {
                        int i = StringMatcher.match(prefix, keyword);
                        if (i != -1) {
                            items.add(createItem(keyword, i));
                        }
                    }
                }
                break;
        }
    }

    /**
     * The key is derived from the hashed form, the label drops the '#', and the inserted text
     * keeps it: "if" gives label "if" and text "#if ".
     */
    public final KeywordItem createHashItem(String keyword, int match) {
        keyword = "#" + keyword;
        String key = ScriptKeywords.helper.toKey(keyword);
        String target = keyword + " ";
        KeywordItem item = new KeywordItem(keyword.substring(1), target, key);
        item.score = match;
        return item;
    }

    public final void addMatches(List<KeywordItem> items, String last) {
        // A lone '#' lists every hash keyword with score 0, a longer '#' prefix is matched without
        // its '#', and any other prefix is matched against the plain keywords.
        char start = last.charAt(0);
        if (start == '#') {
            if (last.length() > 1) {
                last = last.substring(1);
                for (String keyword : ScriptKeywords.hashKeywords) {
                    int i = StringMatcher.match(last, keyword);
                    if (i != -1) {
                        items.add(createHashItem(keyword, i));
                    }
                }
            } else {
                for (String keyword : ScriptKeywords.hashKeywords) {
                    items.add(createHashItem(keyword, 0));
                }
            }
            return;
        }
        for (String keyword : ScriptKeywords.keywords) {
            int i = StringMatcher.match(last, keyword);
            if (i != -1) {
                items.add(createItem(keyword, i));
            }
        }
    }

    /**
     * Returns the line's tiles in order from line start to the given tile, or an empty list for a
     * null or blank tile.
     */
    public final List<TileFormat> collectTokens(TileSet tileSet, TileFormat tile, AtomicInteger count) {
        List<TileFormat> tokens = new ArrayList<>();
        if (tile == null || tile.isBlank()) {
            return tokens;
        }
        tokens.add(tile);
        // walk back through the current line, counting argument tokens
        while (true) {
            // Stops at a newline or at the start of the tile set, so only the current line is
            // gathered; each call to previous moves the tile set backwards.
            tile = tileSet.previous();
            if (tile == null || tile.getKind() == TokenKind.NEWLINE) {
                break;
            }
            if (tile.isLayer()) {
                count.incrementAndGet();
            }
            // Inserting at index 0 keeps source order, so the first element is the command at the
            // start of the line.
            tokens.add(0, tile);
        }
        return tokens;
    }

    /**
     * Never null; complete relies on this when it tests isEmpty on the hint.
     */
    @NonNull
    public final String getParamHint(String command, int count, String trainerId) {
        return ScriptKeywords.helper.findTips(command, count, trainerId);
    }
}

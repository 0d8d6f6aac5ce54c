/*
 * Offers completion words for a cursor position in script text, drawing candidates from an empty
 * entry, default groups, externally set groups and dotted name chains gathered from the document's
 * tokens. complete resets the shared results and seen fields on every call, and addUnique keeps
 * the first word for each text, so the order of sources is the priority order. ParamBundle scans
 * the token list once, lazily, joining names linked by '.' or '()' tokens and grouping the joined
 * strings by how many names they hold.
 */
package app.editor.core.syntax.script.names;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.editor.core.syntax.completion.CompletionProvider;
import app.css.rule.KeywordItem;
import app.css.rule.TokenGroup;
import app.css.rule.TokenKind;
import app.css.rule.TokenStore;
import app.editor.core.syntax.script.lexer.Token;
import app.editor.core.syntax.script.word.Word;
import app.css.util.Track;

public class EmptyStub implements CompletionProvider {
  public final EmptyHolder root;
  /**
   * Both are reused across calls and cleared at the start of complete; seen records texts already
   * placed in results.
   */
  public List<KeywordItem> results = new ArrayList<>();
  public Map<String, Boolean> seen = new HashMap<>();
  public Map<Integer, List<Word>> tokenGroups;

  public EmptyStub(EmptyHolder init) {
    this.root = init;
  }

  @Override
  public TokenGroup complete(String prefixText, int offset, Track props) {
    results.clear();
    seen.clear();
    TokenGroup output = new TokenGroup(results);
    TokenStore store = root.getTokenStore();
    Token token = store.getTokenAt(offset);
    if (token == null) {
      return output;
    }
    TokenKind kind = token.getKind();
    // nothing is offered inside comments and strings
    if (kind != TokenKind.JS_COMMENT && kind != TokenKind.JS_STRING) {
      if (".".equals(prefixText)) {
        return output;
      }
      Word prefix = new Word(prefixText);
      // size picks which list each map supplies; ParamBundle keys its lists by the number of names
      // in a chain, so only chains under this same key are considered.
      int size = prefix.getIndex();

      Map<Integer, List<Word>> extra =
          new ParamBundle(store.getKinds(), token).getGroups();
      // addUnique keeps the first word for a text, so when sources share a text the earlier call
      // here wins.
      addUnique(prefix, Word.NONE);
      addUnique(prefix, Word.DEFAULT_GROUPS.get(size));
      Map<Integer, List<Word>> chains = tokenGroups;
      if (chains != null) {
        addUnique(prefix, chains.get(size));
      }
      // chains collected from the document come last
      addUnique(prefix, extra.get(size));
    }
    return output;
  }

  public final void addUnique(Word prefix,
      List<Word> options) {
    // A null or empty list, such as a size with no group, adds nothing.
    if (options != null && !options.isEmpty()) {
      String key;
      for (Word word : options) {
        if (word.isMatch(prefix)) {
          key = word.getText();
          if (seen.containsKey(key)) {
            continue;
          }
          // never add two entries for the same key
          seen.put(key, true);
          results.add(word);
        }
      }
    }
  }

  public void setTokenGroups(Map<Integer, List<Word>> tokenGroups) {
    // shallow copy
    this.tokenGroups = new HashMap<>(tokenGroups);
  }

  // collects dotted name chains from the token list, grouped by chain length
  public static class ParamBundle {
    public final List<Token> tokens;
    public final Map<String, Boolean> seen = new HashMap<>();
    public Map<Integer, List<Word>> groups;
    public final Token anchor;

    public ParamBundle(List<Token> store, Token token) {
      super();
      this.tokens = store;
      this.anchor = token;
    }

    /**
     * Stores a chain under its name count, creating the list on first use; a text already seen in
     * this build is skipped, so a repeated chain appears once.
     */
    public final void addWord(int wordIndex, Word buf) {
      String text = buf.getText();
      if (!seen.containsKey(text)) {
        seen.put(text, true);
        List<Word> words = groups.get(wordIndex);
        if (words == null) {
          words = new ArrayList<>();
          groups.put(wordIndex, words);
        }
        words.add(buf);
      }
    }

    public final void flush(List<String> suffixes) {
      if (!suffixes.isEmpty()) {
        int offset = 0;
        StringBuilder sb = new StringBuilder();
        for (String s : suffixes) {
          // offset stays 0, so a dot precedes every part but the first; ["a", "b()"] becomes
          // "a.b()" under key 2.
          if (sb.length() != offset) {
            sb.append('.');
          }
          sb.append(s);
        }
        addWord(suffixes.size(), new Word(sb.toString()));
        // Emptying the list lets build reuse the same stack for the next chain.
        suffixes.clear();
      }
    }

    public Map<Integer, List<Word>> getGroups() {
      // Built on first request only; later calls return the same map.
      if (groups == null) {
        build();
      }
      return groups;
    }

    public final void build() {
      seen.clear();
      this.groups = new HashMap<>();
      List<String> stack = new ArrayList<>();
      int index = 0, offset = -1;
      // last name token added to the current chain
      Token tail = Token.EMPTY;
      // first name token of the current chain
      Token prev = null;
      while (index < tokens.size()) {
        Token entry = tokens.get(index);
        TokenKind kind = entry.getKind();
        String text = entry.getText();
        boolean verkind = kind.isJsVer();
        boolean named = kind.isJsFunction();
        if (verkind || named) {
          // For tokens obj, '.', run, the token before run is '.' and tail obj is a name, so run
          // extends the chain; after a function the joining token must read '()'.
          String prevText = index > 0 ? tokens.get(index - 1).getText() : "";
          boolean clear = !stack.isEmpty();
          if (clear) {
            // the chain ends unless the expected separator precedes this token
            clear = !(tail.getKind().isJsVer() ? "." : "()").equals(prevText);
          }
          if (clear) {
            // offset is the index of the chain's last name, so with one name offset - 1 is the
            // token just before it.
            if (stack.size() == 1 && offset - 1 >= 0) {
              // a single name that follows a token ending in '.' is dropped
              String before = tokens.get(offset - 1).getText();
              int last = before.lastIndexOf('.');
              if (last == (before.length() - 1)) {
                stack.clear();
              }
            }
            // the chain holding the token being completed is not offered
            if (prev == anchor) {
              stack.clear();
            }
            flush(stack);
            prev = null;
          }
          if (prev == null) {
            prev = entry;
          }
          // Function names carry '()' so the stored chain reads as a call.
          stack.add(text + (named ? "()" : ""));
          offset = index;
          tail = entry;
        }
        index++;
      }
      // The same end-of-chain checks run once more for the chain still open when the tokens run
      // out.
      if (stack.size() == 1 && offset - 1 >= 0) {
        // a single name that follows a token ending in '.' is dropped
        String before = tokens.get(offset - 1).getText();
        int last = before.lastIndexOf('.');
        if (last == (before.length() - 1)) {
          stack.clear();
        }
      }
      if (prev == anchor) {
        stack.clear();
      }
      flush(stack);
      seen.clear();
    }
  }
}

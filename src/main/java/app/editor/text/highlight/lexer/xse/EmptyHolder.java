/*
 * Maps XSE token kinds to numeric style ids and creates the scanner that produces those tokens.
 * createScanner stores both the text and the new MapInfo, which getStyleId reads for annotation
 * tokens, so createScanner has to run before any annotation is styled.
 */
package app.editor.text.highlight.lexer.xse;

import editor.lexer.lexer.lexer.editor.lexer.TileFormat;
import app.editor.text.highlight.lexer.base.TokenMaker;
import editor.lexer.lexer.lexer.editor.lexer.TextChangedDefaults;

public class EmptyHolder extends TokenMaker
 {
  public MapInfo mapInfo;
  public StringBuilder text;

  public EmptyHolder() {
    super();
    initialize();
  }

  @Override
  public int getStyleId(TileFormat token) {
    // map each token kind to its style id
    switch (token.getValue()) {
      case XSE_ANNOTATION:
      // Appends the annotation's text, the slice that starts at the scanner's token start and is
      // offset characters long.
      appendToken(text.substring(mapInfo.getTokenStart(),(mapInfo.getOffset() + mapInfo.getTokenStart())));
      return 28;
      case XSE_KEYWORD: return 21;
      case XSE_OPERATOR: return 23;
      case XSE_STRING:return 39;
      case XSE_NUMBER:return 37;
      case XSE_COMMENT:return 22;
      case XSE_INCLUDE: return 40;
      case XSE_ENUM: return 41;
      // Any kind not listed above gets style 5.
      default:return 5;
    }
  }

  @Override
  public TextChangedDefaults createScanner(StringBuilder text) {
    this.text = text;
    return mapInfo = new MapInfo(text);
  }
}

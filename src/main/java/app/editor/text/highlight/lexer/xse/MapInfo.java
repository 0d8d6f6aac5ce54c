/*
 * Splits XSE script text into tokens. nextToken moves past the previous token and chooses a
 * scanner from the first character and the current activity mode. Each scanner grows offset from
 * start and returns newToken, whitespace or error. An include named raw or braille changes
 * activity, so later tokens are read as an enum name or as text. Line breaks reset activity to the
 * default. The shared state is start, offset, end, tokenStart and activity.
 */
package app.editor.text.highlight.lexer.xse;

import app.css.rule.StyleCategory;
import app.css.rule.TokenKind;
import editor.lexer.lexer.lexer.editor.lexer.TileFormat;
import editor.lexer.lexer.lexer.editor.lexer.TextChangedDefaults;

public class MapInfo extends TextChangedDefaults {

  public MapInfo(CharSequence text)
  {
    super(text);
  }

  /**
   * The '@' is already counted, because nextToken sets offset to 1. The token runs up to the next
   * whitespace or the end of the text.
   */
  public final TileFormat scanAnnotation()
  {
    StringBuilder buf = new StringBuilder();
    while(start + offset < end)
     {
      char ch = charAt(start + offset);
      if(TextChangedDefaults.isWhitespace(ch))
       {
         break;
       }
      offset++;
      buf.append(ch);
    }
    return newToken(TokenKind.XSE_ANNOTATION);
  }

  public TileFormat scanComment(char col)
  {
    // A comment character that is the last character of the text is reported as an error.
    if((start + 1) == end)
     {
      return error();
    }

    /*This is to check which type of comment this is----*/
    if( '\'' == col || ';' == col)
    {
      // Quote and semicolon comments run up to the line break but don't include it, so nextToken
      // still sees the newline and resets the mode.
      while(start + offset < end)
      {
        char ch = currentChar();
        if(ch == '\n')
        {
          break;
        }
        offset++;
      }
    }
    else{
      char second = currentChar();
      offset++;
      if(second == '*')
        /*comment block--------------------*/
        {
          char prev = '?';
          while(start + offset < end)
            {
              char ch = currentChar();
              if(ch == '/' && prev == '*')
                {
                  // Counts the closing slash as part of the token. A block with no end runs to the
                  // end of the text.
                  offset++;
                  break;
                }
              offset++;
              prev = ch;
            }
        }
      else if(second == '/')
        /*eol--------------------*/
        {
          while((start + offset) < end)
            {
              char ch = currentChar();
              if(ch == '\n')
                {
                  break;
                }
              offset++;
            }
        }
      else{
        // A '/' followed by any character other than '*' or '/' is an error.
        return error();
      }
    }
    return newToken(TokenKind.XSE_COMMENT);
  }

  public final TileFormat scanIdentifier(char col)
  {
    StringBuilder buf = new StringBuilder();
    buf.append(col);
    while(start + offset < end)
      {
        char ch = charAt(start + offset);
        // Underscore doesn't end the word, so names containing '_' are read whole. Any name that
        // isn't in the keywords set is an error.
        if(TextChangedDefaults.isSymbolChar(ch) && ch != '_')
          {
            break;
          }
        offset++;
        buf.append(ch);
      }
    String name = buf.toString();
    if(app.highlight.highlight.highlight.app.lexer.TextChangedDefaults.keywords.contains(name))
      {
        return newToken(TokenKind.XSE_KEYWORD);
      }
    return error();
  }

  public final TileFormat scanNumber()
  {
    // The digit was the last character of the text, so the number is one character long.
    if((start + offset) == end)
    {
      return newToken(TokenKind.XSE_NUMBER);
    }
    char prev = charAt(start);
    // For "0x" or "0X", the prefix is skipped before the digit loop.
    if (prev == '0')
    {
      char col = currentChar();
      if(col == 'x' || col == 'X')
      {
        offset++;
      }
    }
    while((start + offset) < end)
    {
      char digit = currentChar();
      if(!TextChangedDefaults.isHexDigit(digit))
      {
        break;
      }
      offset++;
    }
    return newToken(TokenKind.XSE_NUMBER);
  }

  @Override
  public TileFormat nextToken() {

    // Adds the previous token's length to both positions. Offset is then reset to 1 to cover the
    // current character.
    this.tokenStart += offset;
    this.start += offset;
    if(start == end)
    {
      return eof();
    }
    char col = charAt(start);
    offset = 1;
    // A newline makes no token. It resets the mode, and scanning continues with the next
    // character.
    if(col == '\n')
    {
      activity = StyleCategory.XSE_DEFAULT;
      return nextToken();
    }
    else if (col == '\r')
    {
      activity = StyleCategory.XSE_DEFAULT;
      skipLf();
      return nextToken();
    }
    /*whitespace----------*/
    if(TextChangedDefaults.isWhitespace(col))
     {
      // The whitespace run stops before '\r' or '\n', so those still reset the mode.
      while((start + offset) < end)
       {
        char c = charAt(start + offset);
        if(!TextChangedDefaults.isWhitespace(c) || c == '\r' || c == '\n')
         {
          break;
        }
        offset++;
        }
      return whitespace();
    }
    else {
      // A raw or braille mode set by the last include decides the scanner. Otherwise the first
      // character decides it.
      switch (activity) {
        case XSE_BRAILLE:
            return scanText();
        case XSE_RAW:
            return scanRaw(col);
        default:
        if(TextChangedDefaults.isAsciiLetter(col))
          {
            return scanIdentifier(col);
        }
        else if(TextChangedDefaults.isDecimalDigit(col))
          {
            return scanNumber();
        }
        else if(col == '\'' || col == ';' || col == '/')
          {
            return scanComment(col);
        }
        else if(col == '#')
          {
            return scanInclude();
        }
        /*@xrblmap*/
        else if(col == '@')
          {
            return scanAnnotation();
        }
        /*=cdefrlm*/
        else if(col == '=')
          {
            return scanText();
        }
        /*invalid------------*/
        else{
          return error();
        }
      }
    }
  }
  public final TileFormat scanRaw(char col)
  {
    // Raw mode lasts for one token only.
    activity = StyleCategory.XSE_DEFAULT;
    if(TextChangedDefaults.isDecimalDigit(col))
    {
      return scanNumber();
    }
    StringBuilder buf = new StringBuilder();
    buf.append(col);
    while(start + offset < end) {
           char ch = charAt(start + offset);
           // Unlike scanIdentifier, there is no exception for underscore here.
           if(TextChangedDefaults.isSymbolChar(ch))
            {
              break;
           }
           offset++;
           buf.append(ch);
       }
    String content = buf.toString();
    if(app.highlight.highlight.highlight.app.lexer.TextChangedDefaults.enumNames.contains(content))
    {
         return newToken(TokenKind.XSE_ENUM);
    }
    return error();
  }

   public final TileFormat scanText()
    {
      while((start + offset) < end)
      {
        // handleEscape is called before each character is read.
        handleEscape();
        char ch = charAt(start + offset);
        if(ch == '\n')
        {
          // The newline is left out of the token so that nextToken handles it.
          return newToken(TokenKind.XSE_STRING);
        }
        offset++;
      }

      if((start + offset) != end)
      {
        offset++;
      }
      return newToken(TokenKind.XSE_STRING);
    }

    public final TileFormat scanInclude()
    {
      // The '#' is already counted in offset, so for "#raw" buf holds "raw".
      StringBuilder buf = new StringBuilder();
      while(start + offset < end)
      {
        char col = charAt(start + offset);
        if(TextChangedDefaults.isSymbolChar(col))
        {
            break;
        }
        offset++;
        buf.append(col);
      }
      String content = buf.toString();
      if(app.highlight.highlight.highlight.app.lexer.TextChangedDefaults.file.contains(content))
        {
          // Only raw and braille switch modes. Other names in the file set keep the current mode.
          switch (content) {
            case "raw": {
              activity = StyleCategory.XSE_RAW;
              break;
            }
            case "braille": {
              activity = StyleCategory.XSE_BRAILLE;
              break;
            }
          }
          return newToken(TokenKind.XSE_INCLUDE);
       }
      return error();
    }
}

package app.editor.text.highlight.lexer.xse;

import app.css.rule.StyleCategory;
import app.css.rule.TokenKind;
import app.editor.text.highlight.lexer.base.TileFormat;
import app.editor.text.highlight.lexer.base.Scanner;

public class MapInfo extends Scanner {

  public MapInfo(CharSequence text)
  {
    super(text);
  }

  public final TileFormat scanAnnotation()
  {
    StringBuilder buf = new StringBuilder();
    while(start + offset < end)
     {
      char ch = charAt(start + offset);
      if(Scanner.isWhitespace(ch))
       {
         break;
       }
      offset++;
      buf.append(ch);
    }
    return token(TokenKind.XSE_ANNOTATION);
  }

  public TileFormat scanComment(char col)
  {
    // A lone comment character as the last char of text is an error, whatever its kind.
    if((start + 1) == end)
     {
      return errorToken();
    }

    /*This is to check which type of comment this is----*/
    if( '\'' == col || ';' == col)
    {
      while(start + offset < end)
      {
        char ch = peekChar();
        if(ch == '\n')
        {
          break;
        }
        offset++;
      }
    }
    else{
      char second = peekChar();
      // The character after '/' is consumed even when it starts neither comment form.
      offset++;
      if(second == '*')
        /*comment block--------------------*/
        {
          // prev starts as a non-'*' so the opener's '*' can't close with the next '/'. An
          // unclosed block runs to end of text.
          char prev = '?';
          while(start + offset < end)
            {
              char ch = peekChar();
              if(ch == '/' && prev == '*')
                {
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
          // The line comment stops before '\n', leaving it for getTokenList.
          while((start + offset) < end)
            {
              char ch = peekChar();
              if(ch == '\n')
                {
                  break;
                }
              offset++;
            }
        }
      else{
        return errorToken();
      }
    }
    return token(TokenKind.XSE_COMMENT);
  }

  public final TileFormat scanIdentifier(char col)
  {
    StringBuilder buf = new StringBuilder();
    // col is added by hand because offset already points past it. Underscore keeps the word going
    // even if isSeparator counts it.
    buf.append(col);
    while(start + offset < end)
      {
        char ch = charAt(start + offset);
        if(Scanner.isSeparator(ch) && ch != '_')
          {
            break;
          }
        offset++;
        buf.append(ch);
      }
    String name = buf.toString();
    // A word that is not a keyword becomes an error token.
    if(TileFormat.keywords.contains(name))
      {
        return token(TokenKind.XSE_KEYWORD);
      }
    return errorToken();
  }

  public final TileFormat scanNumber()
  {
    if((start + offset) == end)
    {
      return token(TokenKind.XSE_NUMBER);
    }
    char prev = charAt(start);
    if (prev == '0')
    {
      char col = peekChar();
      // For "0x1F", offset steps from 1 to 2 to skip 'x' before the digit loop.
      if(col == 'x' || col == 'X')
      {
        offset++;
      }
    }
    while((start + offset) < end)
    {
      char digit = peekChar();
      if(!Scanner.isNumberPart(digit))
      {
        break;
      }
      offset++;
    }
    return token(TokenKind.XSE_NUMBER);
  }

  @Override
  public TileFormat getTokenList() {

    this.tokenStart += offset;
    this.start += offset;
    if(start == end)
    {
      return endToken();
    }
    char col = charAt(start);
    // Each token starts with offset 1, so its first character is always consumed and scan methods
    // begin after it.
    offset = 1;
    if(col == '\n')
    {
      activity = StyleCategory.XSE_DEFAULT;
      return nextToken();
    }
    else if (col == '\r')
    {
      skipCarriageReturn();
      return nextToken();
    }
    /*whitespace----------*/
    if(Scanner.isWhitespace(col))
     {
      while((start + offset) < end)
       {
        char c = charAt(start + offset);
        // The whitespace run stops before '\r' or '\n', so line breaks still reach their own
        // branches and newline resets activity.
        if(!Scanner.isWhitespace(c) || c == '\r' || c == '\n')
         {
          break;
        }
        offset++;
        }
      return whitespace();
    }
    else {
      // activity is set by scanInclude: after "#raw" the next word goes to scanRaw, after
      // "#braille" the rest of the line is a string.
      switch (activity) {
        case XSE_BRAILLE:
            return scanText();
        case XSE_RAW:
            return scanRaw(col);
        default:
        if(Scanner.isIdentifierStart(col))
          {
            return scanIdentifier(col);
        }
        else if(Scanner.isDigit(col))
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
          return errorToken();
        }
      }
    }
  }
  public final TileFormat scanRaw(char col)
  {
    // Mode is cleared first, so only the one token right after "#raw" is checked against
    // enumNames.
    activity = StyleCategory.XSE_DEFAULT;
    if(Scanner.isDigit(col))
    {
      return scanNumber();
    }
    StringBuilder buf = new StringBuilder();
    buf.append(col);
    while(start + offset < end) {
           char ch = charAt(start + offset);
           if(Scanner.isSeparator(ch))
            {
              break;
           }
           offset++;
           buf.append(ch);
       }
    String content = buf.toString();
    if(TileFormat.enumNames.contains(content))
    {
         return token(TokenKind.XSE_ENUM);
    }
    return errorToken();
  }

   public final TileFormat scanText()
    {
      while((start + offset) < end)
      {
        handleEscape();
        char ch = charAt(start + offset);
        // A string ends before the newline, which is left as its own token.
        if(ch == '\n')
        {
          return token(TokenKind.XSE_STRING);
        }
        offset++;
      }

      if((start + offset) != end)
      {
        offset++;
      }
      return token(TokenKind.XSE_STRING);
    }

    public final TileFormat scanInclude()
    {
      StringBuilder buf = new StringBuilder();
      // Scanning starts past '#', so "#raw" gives "raw" for the file lookup.
      while(start + offset < end)
      {
        char col = charAt(start + offset);
        if(Scanner.isSeparator(col))
        {
            break;
        }
        offset++;
        buf.append(col);
      }
      String content = buf.toString();
      if(TileFormat.file.contains(content))
        {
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
          return token(TokenKind.XSE_INCLUDE);
       }
      return errorToken();
    }
}

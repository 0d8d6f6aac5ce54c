/*
 * Splits markup text into tokens one at a time. Each nextToken call commits the previous token by
 * moving index past offset characters, then picks a scanner from the first character and the mode
 * fields. scanTag, scanText, scanRawText and skipUntil grow offset from index, so after a call,
 * index and offset bound the returned token's text, which the returned TileFormat does not carry.
 * tagState lets a word inside a tag lex as an attribute name and a quoted string lex as an
 * attribute value. state and lookaheadState switch to raw scanning of style and script bodies
 * until their closing tag.
 */
package app.markup.html.lexer;

public class EmptyHolder
{
    // raw content mode: 0 = none, 1 = inside <style>, 2 = inside <script>
    public int state;
    /**
     * Start of the current token; it moves only in nextToken.
     */
    public int index;
    /**
     * Read once from input here, so input is expected not to change length afterwards.
     */
    public int length;
    public CharSequence input;
    // raw content mode that starts once the current opening tag is closed
    public int lookaheadState;

    // position in markup: 4 = inside a tag, 5 = after '>', 7 = after an attribute value, 8/9 = after <style>/<script>
    public int tagState;
    /**
     * Length of the current token counted from index; scanners set or grow it and nextToken adds
     * it to index.
     */
    public int offset;
    /**
     * Running total of committed offsets; it grows with index in nextToken, so it always equals
     * index.
     */
    public int consumed;

    public EmptyHolder(CharSequence input)
    {
        this.state = 0;
        this.index = 0;
        this.lookaheadState = 0;
        this.tagState = 0;
        this.offset = 0;
        this.consumed = 0;
        this.input = input;
        this.length = input.length();
    }

    /**
     * Character just past the current token's end, the next one a scanner examines.
     */
    public final char currentChar()
    {
        return this.charAt(this.index + this.offset);
    }

    public final char charAt(int i)
    {
        return this.input.charAt(i);
    }

    /**
     * Extends a carriage-return token over a following line feed, so a CR LF pair becomes one
     * newline token.
     */
    public final void skipLf()
    {
        if (this.index + this.offset < this.length && this.charAt(this.index + this.offset) == '\n')
        {
            ++this.offset;
        }

    }

    public int getOffset()
    {
        return this.offset;
    }

    /**
     * Scans a style or script body from index up to, but not including, the matching closing tag,
     * compared case-insensitively, or to the end of input if there is none. A quote character
     * outside quotes opens a quoted run in which '<' is ignored, so a closing tag inside a string
     * does not end the body.
     */
    public final TileFormat scanRawText()
    {
        this.offset = 0;
        char quote = 0;

        while (this.index + this.offset < this.length)
        {
            char ch = this.currentChar();
            if (quote == 0)
            {
                if (ch == '"' || ch == '\'' || ch == '`')
                {
                    quote = ch;
                }
            } else if (ch == quote)
            {
                quote = 0;
            }

            if (quote == 0 && ch == '<')
            {
                String end = this.state == 2 ? "</script>" : "</style>";
                // The length check keeps subSequence inside input when fewer characters remain
                // than the closing tag has.
                if (this.index + this.offset + end.length() <= this.length)
                {
                    int start = this.index + this.offset;
                    if (end.equalsIgnoreCase(this.input.subSequence(start, start + end.length()).toString()))
                    {
                        break;
                    }
                }
            }

            ++this.offset;
        }

        // Raw mode ends either way, so the closing tag itself lexes normally on the next step.
        this.state = 0;
        // An empty body, as in "<style></style>", leaves offset 0, so nextToken commits nothing
        // and lexes the closing tag at once instead of returning an empty text token.
        return this.offset == 0 ? this.nextToken() : TileFormat.listener(2);
    }

    /**
     * Called by nextToken with offset 1 on a '<'. It extends the token through the first '>' or
     * whitespace, or through "-->" for comments. The delimiter is included, so "<div class" gives
     * "<div " as a tag-start token.
     */
    public final TileFormat scanTag()
    {
        // A '<' that is the last character becomes a one-character text token.
        if (this.index + 1 == this.length)
        {
            return TileFormat.listener(2);
        } else
        {
            char first = this.currentChar();
            TileFormat token = null;
            if (first == '!')
            {
                // A comment start needs "<!--"; offset becomes 3, so the loop begins on the
                // opener's second dash.
                if (this.index + 3 < this.length && this.charAt(this.index + 2) == '-' && this.charAt(this.index + 3) == '-')
                {
                    this.offset += 2;
                    token = TileFormat.listener(1);
                } else
                {
                    // other declarations such as <!DOCTYPE> are treated as plain text
                    token = TileFormat.listener(2);
                }
            }

            if (token == null)
            {
                // A name character starts an opening tag and '/' a closing tag; anything else
                // keeps the default type -2.
                if (EmptyStub.isNameChar(first))
                {
                    this.tagState = 4;
                    token = TileFormat.listener(4);
                } else if (first == '/')
                {
                    token = TileFormat.listener(5);
                } else
                {
                    token = TileFormat.listener(-2);
                }
            }

            // pre and prePre hold the two previous characters. Both start as '?', so the opener's
            // own dashes cannot close the comment and "<!-->" stays open.
            char prePre = 63;

            for (char pre = 63; this.index + this.offset < this.length; ++this.offset)
            {
                char ch = this.currentChar();
                boolean close = ch == '>';
                // Updated on every character, so a tag left unclosed at end of input leaves
                // tagState at 4.
                this.tagState = close ? 5 : 4;
                if (token.getType() == 1)
                {
                    if (pre == '-' && prePre == '-' && close)
                    {
                        ++this.offset;
                        return token;
                    }
                } else if (token.getType() == 2)
                {
                    if (close)
                    {
                        ++this.offset;
                        return token;
                    }
                } else if (close || EmptyStub.isWhitespace(ch))
                {
                    // The name part, e.g. "<script" from "<script src=...", decides raw mode.
                    // state takes effect at once when '>' follows the name; otherwise
                    // lookaheadState waits for the '>' token that nextToken handles.
                    String text = this.input.subSequence(this.index, this.index + this.offset).toString();
                    boolean closedNow = this.charAt(this.index + this.offset) == '>';
                    if ("<script".equalsIgnoreCase(text))
                    {
                        if (closedNow)
                        {
                            this.state = 2;
                        } else
                        {
                            this.lookaheadState = 2;
                        }
                    } else if ("<style".equalsIgnoreCase(text))
                    {
                        if (closedNow)
                        {
                            this.state = 1;
                        } else
                        {
                            this.lookaheadState = 1;
                        }
                    }

                    // Consumes the delimiter too; for "<script>" this puts index after '>' so the
                    // next call scans the body.
                    ++this.offset;
                    return token;
                }

                prePre = pre;
                pre = ch;
            }

            // Reached only when input ends before the token closes, so the token runs to the end.
            return token;
        }
    }

    public int getConsumed()
    {
        return this.consumed;
    }

    /**
     * The first call commits the initial offset of 0; index and offset describe a token only after
     * a call.
     */
    public TileFormat nextToken()
    {
        this.consumed += this.offset;
        this.index += this.offset;
        // End of input is reported only when index lands exactly on length.
        if (this.index == this.length)
        {
            return TileFormat.listener(-1);
        } else
        {
            if (this.state != 0)
            {
                return this.scanRawText();
            } else
            {
                char ch = this.input.charAt(this.index);
                // The default token length is one character; the branches below only lengthen it.
                this.offset = 1;
                if (ch == '\n')
                {
                    return TileFormat.listener(-3);
                } else if (ch == '\r')
                {
                    this.skipLf();
                    return TileFormat.listener(-3);
                } else
                {
                    if (EmptyStub.isWhitespace(ch))
                    {
                        while (this.index + this.offset < this.length)
                        {
                            char chNext = this.charAt(this.index + this.offset);
                            // Line breaks end a whitespace run even if isWhitespace accepts them,
                            // so they come back as newline tokens.
                            if (!EmptyStub.isWhitespace(chNext) || chNext == '\r' || chNext == '\n')
                            {
                                break;
                            }

                            ++this.offset;
                        }

                        // Whitespace after an attribute value returns to the inside-tag state, so
                        // the next word lexes as an attribute name.
                        if (this.tagState == 7)
                        {
                            this.tagState = 4;
                        }

                        return TileFormat.listener(-4);
                    } else
                    {
                        switch (ch)
                        {
                            case '"':
                            case '\'':
                            case '`':
                                this.skipUntil(ch);
                                // Quoted text is an attribute value only inside a tag; for <a
                                // href="x"> the value token is the three characters "x" with both
                                // quotes.
                                if (this.tagState == 4)
                                {
                                    this.tagState = 7;
                                    return TileFormat.listener(7);
                                }

                                return TileFormat.listener(2);
                            case '<':
                                return this.scanTag();
                            case '=':
                                return TileFormat.listener(3);
                            case '>':
                                // A '>' that ends an opening style or script tag with attributes
                                // switches on the raw mode that scanTag recorded.
                                if (this.lookaheadState != 0)
                                {
                                    this.state = this.lookaheadState;
                                    if (this.lookaheadState == 1)
                                    {
                                        this.tagState = 8;

                                    } else
                                    {
                                        this.tagState = 9;
                                    }

                                    this.lookaheadState = 0;
                                } else
                                {
                                    this.tagState = 5;
                                }

                                return TileFormat.listener(5);
                        }

                        return this.scanText();
                    }
                }
            }
        }
    }

    /**
     * Used when the first character matched no other case in nextToken. Inside a tag it reads an
     * attribute name made of name characters, '-' and '_'; outside a tag it reads plain text up to
     * the next '<' or the end of input.
     */
    public final TileFormat scanText()
    {
        // A single last character is returned as text, even inside a tag.
        if (this.index + 1 == this.length)
        {
            return TileFormat.listener(2);
        } else
        {
            if (this.tagState == 4)
            {
                while (this.index + this.offset < this.length)
                {
                    char ch = this.currentChar();
                    // The first character is always kept because offset starts at 1, so the '/' in
                    // "<br />" becomes a one-character attribute-name token.
                    if (!EmptyStub.isNameChar(ch) && ch != '-' && ch != '_')
                    {
                        return TileFormat.listener(6);
                    }

                    ++this.offset;
                }

                return TileFormat.listener(6);
            }

            while (this.index + this.offset < this.length && this.currentChar() != '<')
            {
                ++this.offset;
            }

            return TileFormat.listener(2);
        }
    }

    /**
     * Extends the token from the character after the opening quote through the matching quote. An
     * unterminated quote stops before a line feed, leaving it for a newline token, or stops at the
     * end of input.
     */
    public final void skipUntil(char ch)
    {
        while (this.index + this.offset < this.length)
        {
            char ch2 = this.charAt(this.index + this.offset);
            if (ch2 == ch)
            {
                break;
            }

            if (ch2 == '\n')
            {
                return;
            }

            ++this.offset;
        }

        // Counts the closing quote when one was found.
        if (this.index + this.offset != this.length)
        {
            ++this.offset;
        }
    }
}

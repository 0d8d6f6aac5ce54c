package app.html.parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;

import app.markup.html.lexer.EmptyHolder;
import app.markup.html.lexer.EmptyStub;
import app.markup.html.lexer.TileFormat;
import app.layout.tree.Document;
import app.layout.tree.Element;
import app.layout.tree.ElementTags;
import app.layout.tree.LayoutNode;
import app.layout.tree.TextNode;

public class HtmlParser {

    /**
     * This method creates an HTML Element object from a tag token, including the
     * attributes written inside the tag.
     * It then appends the element to the last element on the stack, or to the
     * document if the stack is empty.
     * 
     * Elements that can receive children are pushed onto the stack.
     * 
     * @param token     the tag token
     * @param nextToken the token following the tag, or null
     * @param document  the document that creates the element
     * @param stack     the stack of open elements
     * @param pointer   the current token index, advanced when a following end tag is skipped
     */
    public static void handleToken(
            TileFormat token,
            TileFormat nextToken,
            Document document,
            Stack<LayoutNode> stack,
            AtomicInteger pointer) {

        // A token with empty text produces no element.
        String text = token.getText();
        if (text.length() < 1)
            return;

        StringBuilder sb = new StringBuilder();
        Element element = null;
        String attrKey = null;

        boolean selfClosing = false;
        boolean unclosed = false;
        // Index 0 is the opening '<'. A '/' outside quotes stops the scan, so a '>' after it never
        // sets unclosed.
        for (int i = 1; i < text.length() && !selfClosing; i++) {
            char c = text.charAt(i);
            if (EmptyStub.isWhitespace(c) || c == '>') {
                if (c == '>') {
                    unclosed = true;
                }
                // The first word becomes the tag name. Later words alternate strictly between key
                // and value. Quoted text joins the current word without its quotes.
                if (sb.length() != 0) {
                    if (element == null) {
                        element = document.createElement(sb.toString());
                    } else if (attrKey == null) {
                        attrKey = sb.toString();
                    } else {
                        element.setAttribute(attrKey, sb.toString());
                        attrKey = null;
                    }
                    sb = new StringBuilder();
                }
            } else if (c == '"' || c == '\'') {
                int currentI = 0;
                for (int j = i + 1; j < text.length(); j++) {
                    char c2 = text.charAt(j);
                    currentI++;
                    if (c2 == c) {
                        break;
                    }
                    sb.append(c2);
                }
                // currentI counts the quoted characters plus the closing quote, so i lands on the
                // closing quote and the loop's i++ moves past it. For a quoted x, j reads x and
                // then the quote, giving currentI = 2. An unterminated quote takes the rest of the
                // text.
                i += currentI;
            } else if (c == '/') {
                selfClosing = true;
            } else {
                sb.append(c);
            }
        }
        // This flushes the last word when the text ends without a space or '>' after it.
        if (sb.length() > 0) {
            if (element == null) {
                element = document.createElement(sb.toString());
            } else if (attrKey != null) {
                element.setAttribute(attrKey, sb.toString());
            }
        }
        if (element != null) {
            /**
             *  Self-Closing Syntax: "<script ... />"
             */
            boolean push = false;
            if (selfClosing) {
                element.setFormatAsBlock(false);
            } 
            /**
             *  Opening tag closed by '>': "<script ...>"
             */
            else if (unclosed) { 
                String tagName = element.getTagName();
                if (ElementTags.voidTags.contains(tagName) && nextToken != null) {
                    String compTag = "</" + tagName + ">";
                    // Raw-text element without content: skip its end tag
                    if (nextToken.getText().equals(compTag)) {
                        // This moves the shared index onto the end tag, so parse skips it and the
                        // empty raw-text element is never pushed.
                        pointer.set(pointer.get() + 1);
                    }
                    // Raw-text content follows
                    else {
                        // A raw-text element followed by content is not pushed onto the stack
                        // either.
                        element.setFormatAsBlock(false);
                    }
                } else push = true;
            } else push = true;

            // The element is appended before it is pushed, so it becomes a child of the previous
            // top and never of itself.
            if (!stack.isEmpty()) {
                stack.lastElement().addChild(element);
            } else {
                document.addChild(element);
            }
            if (push) {
                stack.add(element);
            }
        }

    }

    public static Document parse(File file, String baseUri) {
        return parse(readFile(file), baseUri);
    }

    /**
     * This method reads an HTML String letter by letter and uses the Lexor
     * to get all meaningful token from the File.
     * It then iterates through all the tokens and uses all the information of the
     * tokens to create
     * the Document Element and Content Document Nodes with the right order and
     * structure.
     * 
     * @param html        the source code of the file that should be parsed
     * @param baseUri     the base URI passed to the document
     * @param screenWidth the screen width passed to the document
     * @return the root Document node of the file
     */

    public static Document parse(String html, String baseUri, int screenWidth) {

        EmptyHolder tokenizer = new EmptyHolder(html);
        List<TileFormat> tokens = new ArrayList<>();

        while (true) {
            TileFormat token;

            try {
                token = tokenizer.nextToken();
            } catch (Exception e) {
                // Wenn Token syntaktisch nicht korrekt ist
                token = TileFormat.listener(-2);
            }

            int type = token.getType();
            if (type == -1)
                break;

            // Blank tokens and type 3 tokens are not stored.
            if (!token.isSpace() && type != 3) {

                // The end is clamped to the input length. A token that starts at or past the end
                // stops tokenizing.
                int tokenEnd = tokenizer.getConsumed() + tokenizer.getOffset();
                if (tokenEnd >= html.length()) {
                    if (tokenizer.getConsumed() >= html.length())
                        break;
                    tokenEnd = html.length();
                }

                String substr = html.substring(tokenizer.getConsumed(), tokenEnd);
                if (substr.length() < 1)
                    continue;

                token.setText(substr);

                tokens.add(token);
            }
        }

        Document document = new Document(baseUri, screenWidth);
        Stack<LayoutNode> parents = new Stack<LayoutNode>();

        /**
         * Stores the text of the last attribute-key token
         */
        String lastAttrKey = null;

        for (int i = 0; i < tokens.size(); i++) {
            TileFormat token = tokens.get(i);
            String tokenStr = token.getText();
            // parent is read before the switch, so it is the top of the stack as it was before
            // this token.
            LayoutNode parent = !parents.isEmpty() ? parents.lastElement() : null;

            switch (token.getType()) {
                /**
                 * A content token is the text content in an HTML document.
                 * If the stack is empty, then the text is just append to the document,
                 * meaning the text is not inside any element.
                 * Otherwise, the text is determined as children of the last element on
                 * the stack.
                 */
                case 2 -> {
                    TextNode textNode = document.createTextNode(tokenStr);
                    if (parent == null) {
                        document.addChild(textNode);
                    } else {
                        parent.addChild(textNode);
                    }
                }

                /**
                 * Handles a tag token by creating the element together with the
                 * attributes written inside the tag
                 */
                case 4 -> {
                    AtomicInteger pointer = new AtomicInteger(i);
                    // Try to send next token to Handler, that helps in addressing Styled or
                    // JavaScript tags
                    TileFormat nextChild = null;
                    if (i < tokens.size() - 1) {
                        i++;
                        nextChild = tokens.get(i);
                    }
                    handleToken(token, nextChild, document, parents, pointer);
                    // Resetting i from pointer undoes the look-ahead at 229, so the next token is
                    // still processed normally. Only when handleToken skipped an end tag does
                    // pointer hold i + 1, and the loop's own i++ then steps past that end tag.
                    i = pointer.get();
                }

                /**
                 * Extract the attribute key as a string and set lastAttrKey to the attribute
                 * key
                 */
                case 6 -> {
                    lastAttrKey = tokenStr;
                }

                /**
                 * Handles the attribute value by stripping its surrounding quotation
                 * marks.
                 * 
                 * Then append the new added attribute to the last element on the stack.
                 */
                case 7 -> {
                    // A value is used only once, right after a key token, and only while an
                    // element is open. It then goes to the most recently opened element.
                    if (lastAttrKey != null && !parents.isEmpty()) {
                        // The first and last characters are dropped whatever they are. Values
                        // shorter than two characters are kept as they are.
                        if (tokenStr.length() >= 2)
                            tokenStr = tokenStr.substring(1, tokenStr.length() - 1);
                        if (parent != null)
                            parent.setAttribute(lastAttrKey, tokenStr);
                        lastAttrKey = null;
                    }
                }

                /**
                 * Handles end-tags by removing the last element from the stack when
                 * the end-tag matches it.
                 * 
                 * For raw-text elements a mismatching end-tag also removes the element,
                 * and the following token is skipped if it is the element's end-tag.
                 */
                case 5 -> {
                    if (parent != null) {
                        String tag = parent.getTagName();
                        String endTag = "</" + tag + ">";
                        boolean pop = tokenStr.equals(endTag);
                        // When the top of the stack is a raw-text element, any end tag closes it,
                        // and its own end tag directly after is skipped. For other elements, a
                        // mismatching end tag leaves the stack unchanged.
                        if (!pop && ElementTags.voidTags.contains(tag)) {
                            TileFormat nextChild = null;
                            if (i < tokens.size() - 1) {
                                nextChild = tokens.get(i + 1);
                            }
                            if (nextChild != null) {
                                if (nextChild.getText().equals(endTag)) {
                                    i++;
                                }
                                // Handle styled or js differently
                                else if (parent instanceof Element target) {
                                    target.setFormatAsBlock(false);
                                }
                            }
                            pop = true;
                        }
                        if (pop) {
                            parents.pop();
                        }
                    }

                }
            }
        }
        return document;
    }

    public static Document parse(String html, String baseUri) {
        // The screen width defaults to 0.
        return parse(html, baseUri, 0);
    }

    public static Document parse(String html) {
        // The base URI defaults to an empty string and the screen width to 0.
        return parse(html, "", 0);
    }

    /**
     * This method reads a file into a String representing the content of an HTML file
     * 
     * @param file the file to be read as a string
     * @return A String representing the files content
     */
    public static String readFile(File file) {
        StringBuilder sb = new StringBuilder();
        // A directory is rejected before any reading starts.
        if (file.isDirectory()) {
            throw new RuntimeException("The File doesn't not exist.");
        }
        try {
            FileReader fileReader;
            BufferedReader bf;
            fileReader = new FileReader(file);
            bf = new BufferedReader(fileReader);
            String line;
            try {
                while ((line = bf.readLine()) != null) {
                    // Every line gets a trailing "\n", so line endings become "\n" and the result ends
                    // with one even if the file does not.
                    sb.append(line).append("\n");
                }
            } catch (IOException ex) {
                // A failed read closes the file before the error is passed on.
                bf.close();
                throw ex;
            }
            fileReader.close();
            bf.close();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
        return sb.toString();
    }
}

/*
 * Root of a layout tree: an Element named "#root" that keeps its top-level nodes in childNodes, a
 * list separate from the inherited children. Nodes enter through addChildren or appendRootChild,
 * which bind each node to this document and drop nulls and text nodes, and they leave through
 * removeChildren. The lookup methods scan only childNodes, one level deep, so descendants of those
 * nodes are never found. createElement and createTextNode return nodes already bound to this
 * document, which later supplies their base URI.
 */
package app.layout.tree;

import app.html.parser.HtmlParser;
import app.app.core.core.core.util.StringUtils;
import java.util.ArrayList;
import java.util.List;

public class Document extends Element {

    /**
     * Parses a fixed minimal HTML page, with a head, a title and an empty body, into a new
     * document.
     */
    public static Document createShell() {
        return HtmlParser.parse("<!DOCTYPE html> <html lang=\"en\"> <head> <meta charset=\"UTF-8\"> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"> <title>Document</title> </head> <body> </body> </html>");
    }
    public boolean quirksMode = false;
    public final String baseUri;
    public final List<LayoutNode> childNodes = new ArrayList<>();

    /**
     * The false block flag makes outerHtmlTail yield no closing tag, and outerHtmlHead below
     * yields no opening tag, so the root renders only its content. The document points to itself
     * so that baseUri lookups from any bound node end here.
     */
    public Document(String baseUri, int depth) {
        super("#root", false);
        this.document = this;
        this.baseUri = baseUri;
        this.depth = depth;
    }

    public List<Element> getElementsWithId() {
        List<Element> elementsWithId = new ArrayList<>();
        for (LayoutNode childNode : childNodes) {
            if (childNode instanceof Element) {
                Element element = (Element) childNode;
                // Elements with an empty id attribute are left out.
                if (element.id().length() > 0) {
                    elementsWithId.add(element);
                }
            }

        }
        return elementsWithId;
    }

    public Element createElement(String tag) {

        Element element = new Element(tag);
        element.document = this;
        return element;
    }

    public Element getElementById(String id) {
        // A blank id returns null before any scan.
        if (StringUtils.isBlank(id)) return null;
        for (LayoutNode node : childNodes) {
            if (node instanceof Element) {
                Element element = (Element) node;
                if (id.equals(element.idAttribute())) return element;
            }
        }
        return null;
    }

    public void addChildren(List<LayoutNode> children) {


        for (LayoutNode child : children) {
            // text nodes are never kept on the root
            if (child == null || child instanceof TextNode) continue;
            child.document = this;
            childNodes.add(child);
        }
    }

    @Override
    public String baseUri() {
        return baseUri;
    }
    public Element findElementById(String id) {
        if (StringUtils.isBlank(id)) return null;
        for (LayoutNode node : childNodes) {
            if (node instanceof Element) {
                Element element = (Element) node;
                if (id.equals(element.id())) return element;
            }
        }
        return null;
    }

    public void setQuirksMode(boolean quirksMode) {
        this.quirksMode = quirksMode;
    }

    @Override
    public String outerHtmlHead() {
        return "";
    }

    public boolean isQuirksMode() {
        return quirksMode;
    }

    public List<Element> getElementsByTag(String tagName) {
        List<Element> tagList = new ArrayList<>();
        // A blank tag name yields an empty list, not null.
        if (StringUtils.isBlank(tagName)) return tagList;
        for (LayoutNode node : childNodes) {
            if (node instanceof Element) {
                Element element = (Element) node;
                if (tagName.equals(element.tagName()))
                    tagList.add(element);
            }
        }
        return tagList;
    }


    public void appendRootChild(LayoutNode child) {
        if (child == null) return;

        // text nodes are silently ignored on the root
        if (child instanceof TextNode) return;

        child.document = this;
        childNodes.add(child);

    }
    public TextNode createTextNode(String data) {
        TextNode textNode = new TextNode(data);
        textNode.document = this;
        return textNode;
    }

    /**
     * Nodes are matched by equals; nulls and text nodes are skipped, just as the add methods skip
     * them.
     */
    public void removeChildren(List<LayoutNode> children) {
        for (LayoutNode child : children) {
            if (child == null || child instanceof TextNode) continue;
            childNodes.remove(child);
        }
    }

}

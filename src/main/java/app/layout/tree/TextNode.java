/*
 * Leaf node that renders its raw text as its head, renders nothing as its tail, and reports the
 * tag name "#text".
 */
package app.layout.tree;

public  class TextNode extends LayoutNode {

    public TextNode(String text) {
        this.text = text;
    }

    public String text;

    @Override
    public String getTagName() {
        return "#text";
    }


    @Override
    public String outerHtmlTail() {
        return "";
    }

    @Override
    public String outerHtmlHead() {
        return this.text;
    }
}

/*
 * Element node of the layout tree: it holds a tag with a name and a block flag, its attributes,
 * and a class list and inline style that are built lazily. Rendering joins outerHtmlHead (the
 * opening tag with attributes), the children's markup from childrenHtml, and outerHtmlTail (a
 * closing tag only for block tags). The editing methods replace the children with a text node or
 * with parsed markup, or insert siblings through the parent element. The text and markup setters
 * rely on the owning document, which also supplies the base URI.
 */
package app.layout.tree;

import app.html.parser.HtmlParser;
import html.attr.ClassList;
import html.attr.InlineStyle;
import app.app.core.core.core.util.StringUtils;

public class Element extends LayoutNode {

    public InlineStyle styleObj;
    public ElementTags tag;
    public ClassList classList;

    public Element(ElementTags tag) {
        this.tag = tag;

    }

    /**
     * An element built from a bare tag name is block-formatted, so it renders a closing tag.
     */
    public Element(String tagName) {
        this(tagName, true);
    }

    public Element(String tagName, boolean formatAsBlock) {
        this(new ElementTags(tagName, formatAsBlock));
    }

    public void text(String text) {
        // Children are cleared first, so blank text leaves the element empty; otherwise a document
        // must be set, because the text node comes from document.createTextNode.
        removeAllChildren();
        if (StringUtils.isBlank(text)) return;
        children.add(document.createTextNode(text));

    }


    public String childrenHtml() {
        StringBuilder builder = new StringBuilder();
        int len = children.size();
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                LayoutNode child = children.get(i);
                // A newline goes before every Element child except the first; text children get no
                // newline.
                if (i!= 0 && child instanceof Element) builder.append('\n');
                // Each child renders with its depth relative to this element: a parent at depth 2
                // and a child at depth 3 give 0.
                builder.append(child.renderTree(child.depth - (depth + 1)));
            }
        }
        return builder.toString();
    }

    public void setFormatAsBlock(boolean block) {
        tag.formatAsBlock = block;
    }

    public String tagName() {
        return tag.name;
    }

    @Override
    public String getTagName() {
        return tagName();
    }

    @Override
    public String outerHtmlTail() {
        return tag.formatAsBlock ?  "</" + tag.name + ">" : "";
    }

    public ClassList classList() {
        // Parsed from this element on the first call and cached for later calls.
        if (classList == null)
            classList = ClassList.parse(this);
        return classList;
    }

    public String html() {
        return render();
    }

    public String id() {
        return getAttribute("id");
    }

    public String idAttribute() {
        return getAttribute("id");
    }

    public String className() {
        return getAttribute("class");
    }

    public final Element asElement(LayoutNode node){
        if(node != null && node instanceof Element)
            return (Element) node;
        return null;
    }
    public Element firstElementChild() {
        return asElement(this.firstChild());
    }

    public Element parentElement() {
        return asElement(this.getParent());
    }

    public void setId(String id) {
        setAttribute("id", id);
    }

    public void appendElement(Element child) {
        addChild(child);
    }
    public boolean after(Element newElement){
        Element parentEle = parentElement();
        // A Document parent also qualifies, since Document extends Element; with no element parent
        // nothing is inserted and false is returned.
        if(parentEle != null){
            parentEle.insertAfter(newElement, this);
            return true;
        }
        return false;
    }
    public boolean before(Element newElement){
        Element parentEle = parentElement();
        if(parentEle != null){
            parentEle.insertBefore(newElement, this);
            return true;
        }
        return false;
    }
    public void insertAfter( Element newElement, Element relativeTo){
        int idx = children.indexOf(relativeTo);
        if(idx == -1) idx = children.size();
        // With relativeTo at index 2, the new element lands at index 3.
        insertChild(idx+1, newElement);
    }

    public void insertBefore( Element newElement, Element relativeTo){
        int idx = children.indexOf(relativeTo);
        // When relativeTo is not a child, the new element goes to the front.
        if(idx == -1) idx = 0;
        insertChild(idx, newElement);
    }

    @Override
    public String outerHtmlHead() {
        StringBuilder builder = new StringBuilder();
        builder.append('<')
                .append(tag.name);
        // An element without attributes renders as a bare opening tag, such as "<p>".
        if (attributes.isNotEmpty()) {
            builder.append(this.attributes.toString());
        }
        builder.append('>');
        return builder.toString();
    }

    public void html(String value) {
        if (StringUtils.isBlank(value)) {
            removeAllChildren();
        } else {
            // parse the markup inside a wrapper and take the wrapper's children
            this.moveChildrenFrom(HtmlParser.parse(("<div>" + value + "</div>"),baseUri(), depth-1).firstElementChild());
        }
    }

    /**
     * The base URI of the owner document; a node without a document has an empty one.
     */
    public String baseUri() {
        if (document == null)
            return "";
        return document.baseUri();
    }

    public String getInnerHtml() {
        return this.childrenHtml();
    }

    public InlineStyle inlineStyle() {
        if (styleObj == null)
            styleObj = InlineStyle.parse(this.attributes.getValue("style"));
        return styleObj;
    }
    public void setInlineStyle(InlineStyle style){
        // Both the cache and the attribute are updated, so inlineStyle and the rendered markup
        // agree.
        this.styleObj = style;
        this.attributes.put("style", style.toString());
    }

}

/*
 * Builds an HTML element, a div or an img, that stands in for an Android-style layout element.
 * getView picks a create method by the source tag name. Each create method maps layout attributes
 * such as width, textSize, textColor, gravity, padding and margin onto CSS properties in the new
 * element's inline style, and moves values such as text and visibility into data- attributes. The
 * bind helpers write a CSS property only when the inline style lacks it, so a value already in the
 * style wins. The first result is kept in cachedView and returned by every later getView call.
 */
package app.markup.html.lexer;

import android.annotation.SuppressLint;

import LordaLia.LordaLia.EmptyStub.EmptyStub.EmptyStub.EmptyStub.EmptyStub;
import html.attr.AttributeMap;
import html.attr.Attribute;
import html.attr.InlineStyle;
import app.layout.tree.Document;
import app.layout.tree.Element;
import app.ui.flex.FlexGravity;

public class TextChangedDefaults {

    /**
     * Source element; its tag name picks the create method and its attributes feed every mapping.
     */
    public final Element element;
    /**
     * Null until the first getView call, then the element that call built.
     */
    public Element cachedView;
    /**
     * Read once in the constructor and used to create elements and get the base URI; hasDocument
     * reads the element's document again instead.
     */
    public Document document;

    public TextChangedDefaults(Element element) {
        this.element = element;
        this.document = element.getDocument();
    }

    /**
     * Text-style div: text and visibility go to data- attributes, size, colour, gravity, opacity
     * and spacing go to inline CSS.
     */
    public final Element createButton() {
        Document doc = document;
        Element button = doc.createElement("div");
        // Every source attribute, mapped or not, is later added to the new element by
        // addAttributes, so names like textSize appear there too.
        AttributeMap attrs = element.getAttributes().copy();
        InlineStyle inlineStyle = button.inlineStyle();
        copyData(button, attrs, "text");
        bindSameName(attrs, inlineStyle, "width");
        bindSameName(attrs, inlineStyle, "height");
        bindStyle(attrs, inlineStyle, "textSize", "font-size");
        bindColor(attrs, inlineStyle, "textColor", "color");
        // Text views use the non-vertical gravity mapping.
        bindGravity(false, attrs, inlineStyle);
        copyData(button, attrs, "visibility");
        bindColor(attrs, inlineStyle, "background", "background-color");
        bindStyle(attrs, inlineStyle, "alpha", "opacity");
        bindSpacing(attrs, inlineStyle, "padding");
        bindSpacing(attrs, inlineStyle, "margin");
        // Added after all bindings have read them, so the raw attributes sit beside the derived
        // data- attributes and CSS.
        button.addAttributes(attrs);
        button.setInlineStyle(inlineStyle);
        button.classList().add("Button ButtonPress");
        return button;
    }

    /**
     * Like createButton but also carries checked as data-checked and applies no gravity.
     */
    public final Element createCheckBox() {
        Document doc = document;
        Element checkBox = doc.createElement("div");
        AttributeMap attrs = element.getAttributes().copy();
        InlineStyle inlineStyle = checkBox.inlineStyle();
        bindSameName(attrs, inlineStyle, "width");
        bindSameName(attrs, inlineStyle, "height");
        copyData(checkBox, attrs, "text");
        copyData(checkBox, attrs, "checked");
        bindStyle(attrs, inlineStyle, "textSize", "font-size");
        bindColor(attrs, inlineStyle, "textColor", "color");
        copyData(checkBox, attrs, "visibility");
        bindColor(attrs, inlineStyle, "background", "background-color");
        bindStyle(attrs, inlineStyle, "alpha", "opacity");
        bindSpacing(attrs, inlineStyle, "padding");
        bindSpacing(attrs, inlineStyle, "margin");
        checkBox.addAttributes(attrs);
        checkBox.setInlineStyle(inlineStyle);
        checkBox.classList().add("CheckBox");
        return checkBox;
    }

    /**
     * The raw value is copied with no unit conversion: textSize "14sp" becomes font-size 14sp,
     * unless font-size is already in the style. A missing attribute leaves the style unchanged.
     */
    public final void bindStyle(AttributeMap attrs, InlineStyle inlineStyle, String androidName, String cssName) {
        Attribute attr = attrs.get(androidName);
        if (attr != null && !inlineStyle.has(cssName)) {
            inlineStyle.put(cssName, attr.getValue());
        }
    }

    /**
     * True only when the element has a document and that document's isQuirksMode returns true; a
     * null document gives false. getView uses this to add the MyTagSelector class.
     */
    public final boolean hasDocument() {
        Document doc =  element.getDocument();
        if(doc == null) {
            return false;
        }
        return doc.isQuirksMode();
    }

    /**
     * Maps each side on its own: with prefix "padding", paddingTop becomes padding-top,
     * paddingLeft becomes padding-left, and so on. A bare padding or margin attribute is not
     * mapped here.
     */
    public final void bindSpacing(AttributeMap attrs, InlineStyle inlineStyle, String prefix) {
        bindStyle(attrs, inlineStyle, prefix + "Top", prefix + "-top");
        bindStyle(attrs, inlineStyle, prefix + "Bottom", prefix + "-bottom");
        bindStyle(attrs, inlineStyle, prefix + "Left", prefix + "-left");
        bindStyle(attrs, inlineStyle, prefix + "Right", prefix + "-right");
    }

    @SuppressLint("DefaultLocale")
    public final void bindColor(AttributeMap attrs,
                           InlineStyle inlineStyle,
                           String androidName,
                           String cssName) {
        // Unlike bindStyle, the value goes through EmptyStub.parseColor and is written in the form
        // toHexRgba returns.
        Attribute attr = attrs.get(androidName);
        if (attr != null && !inlineStyle.has(cssName)) {
            inlineStyle.put(cssName, EmptyStub.parseColor(attr.getValue()).toHexRgba());
        }
    }

    /**
     * Image view as an img element with no text, font or gravity mapping.
     */
    public final Element createImageView() {
        Document doc =  document;
        Element img = doc.createElement("img");
        AttributeMap attrs = element.getAttributes().copy();
        // When src has no value, a default image under the document base URI is used: base "x"
        // gives "x/image/ic_default_image.svg".
        if (!attrs.hasValue("src")) {
            img.setAttribute("src",  doc.baseUri()+ "/image/ic_default_image.svg");
        }
        InlineStyle inlineStyle = img.inlineStyle();
        bindSameName(attrs, inlineStyle, "width");
        bindSameName(attrs, inlineStyle, "height");
        copyData(img, attrs, "visibility");
        bindColor(attrs, inlineStyle, "background", "background-color");
        bindStyle(attrs, inlineStyle, "alpha", "opacity");
        bindSpacing(attrs, inlineStyle, "padding");
        bindSpacing(attrs, inlineStyle, "margin");
        img.addAttributes(attrs);
        img.setInlineStyle(inlineStyle);
        img.classList().add("ImageView");
        img.setFormatAsBlock(false);
        return img;
    }

    public final Element createTextView() {
        Element textView = document.createElement("div");
        AttributeMap attrs = element.getAttributes().copy();
        InlineStyle inlineStyle = textView.inlineStyle();
        copyData(textView, attrs, "text");
        bindSameName(attrs, inlineStyle, "width");
        bindSameName(attrs, inlineStyle, "height");
        bindStyle(attrs, inlineStyle, "textSize", "font-size");
        bindColor(attrs, inlineStyle, "textColor", "color");
        bindGravity(false, attrs, inlineStyle);
        copyData(textView, attrs, "visibility");
        bindColor(attrs, inlineStyle, "background", "background-color");
        bindStyle(attrs, inlineStyle, "alpha", "opacity");
        bindSpacing(attrs, inlineStyle, "padding");
        bindSpacing(attrs, inlineStyle, "margin");
        textView.addAttributes(attrs);
        textView.setInlineStyle(inlineStyle);
        textView.classList().add("TextView");
        return textView;
    }

    /**
     * The gravity value and orientation go to FlexGravity.forGravity and the result is merged in.
     * There is no has-check here as in bindStyle, so what happens to existing properties depends
     * on merge.
     */
    public final void bindGravity(boolean isVertical, AttributeMap attrs, InlineStyle inlineStyle) {
        Attribute gravity = attrs.get("gravity");
        if (gravity == null) {
            return;
        }
        inlineStyle.merge(FlexGravity.forGravity(gravity.getValue(), isVertical));
    }

    /**
     * Builds the view once and then always returns the cached one. Later changes to the source
     * attributes are not reflected.
     */
    public Element getView() {
        if (cachedView == null) {
            Element override;
            String tagName = element.tagName();
            // Matching is exact and case-sensitive. Any other tag, for example "LinearLayout",
            // gets a bare div with no attributes, styles or classes.
            switch (tagName) {
                case "TextView":
                    override = createTextView();
                    break;

                case "Spinner":
                    override = createSpinner();
                    break;

                case "ImageView":
                    override = createImageView();
                    break;

                case "Container":
                    override = createContainer();
                    break;

                case "CheckBox":
                    override = createCheckBox();
                    break;

                case "EditText":
                    override = createEditText();
                    break;

                case "Button":
                    override = createButton();
                    break;

                default:
                    override = document.createElement("div");
                    break;
            }
            // The source id is set back on the source element, then stored on the view as
            // data-uuid so the two can be linked.
            element.setId(element.id());
            override.setAttribute("data-uuid", element.id());
            if (hasDocument()) {
                // addFirst puts this class ahead of the ones the create method added.
                override.classList().addFirst("MyTagSelector");
            }
            cachedView = override;
        }
        return cachedView;
    }

    /**
     * Input field as a div: hint, lines and text become data- attributes.
     */
    public final Element createEditText() {
        Element editText = document.createElement("div");
        AttributeMap attrs = element.getAttributes().copy();
        Attribute inputType = attrs.get("inputType");
        // inputType is exposed as data-inputtype; the original inputType attribute still reaches
        // the element through addAttributes.
        if (inputType != null) {
            editText.setAttribute("data-inputtype", inputType.getValue());
        }
        InlineStyle inlineStyle = editText.inlineStyle();
        bindSameName(attrs, inlineStyle, "width");
        bindSameName(attrs, inlineStyle, "height");
        copyData(editText, attrs, "text");
        copyData(editText, attrs, "hint");
        copyData(editText, attrs, "lines");
        bindStyle(attrs, inlineStyle, "textSize", "font-size");
        bindColor(attrs, inlineStyle, "textColor", "color");
        copyData(editText, attrs, "visibility");
        bindColor(attrs, inlineStyle, "background", "background-color");
        bindStyle(attrs, inlineStyle, "alpha", "opacity");
        bindSpacing(attrs, inlineStyle, "padding");
        bindSpacing(attrs, inlineStyle, "margin");
        editText.addAttributes(attrs);
        editText.setInlineStyle(inlineStyle);
        editText.classList().add("EditText");
        return editText;
    }

    public final Element createContainer() {
        Document doc = document;
        Element container = doc.createElement("div");
        AttributeMap attrs = element.getAttributes().copy();
        InlineStyle inlineStyle = container.inlineStyle();
        Attribute orientation = attrs.get("orientation");
        // Vertical only when orientation is exactly "vertical"; a missing, "horizontal" or
        // differently cased value gives a row.
        boolean isVertical = orientation != null && "vertical".equals(orientation.getValue());
        bindSameName(attrs, inlineStyle, "width");
        bindSameName(attrs, inlineStyle, "height");
        // The orientation is passed on so gravity maps onto the flex axes that match the row or
        // column.
        bindGravity(isVertical, attrs, inlineStyle);
        copyData(container, attrs, "visibility");
        bindColor(attrs, inlineStyle, "background", "background-color");
        bindStyle(attrs, inlineStyle, "alpha", "opacity");
        bindSpacing(attrs, inlineStyle, "padding");
        bindSpacing(attrs, inlineStyle, "margin");
        container.addAttributes(attrs);
        container.setInlineStyle(inlineStyle);
        // This class is what marks the container as a row or a column layout.
        container.classList().add(isVertical ? "ColumnView" : "RowView");
        return container;
    }

    /**
     * Spinner div: text size and colour are styled, but its text and gravity are not mapped.
     */
    public final Element createSpinner() {
        AttributeMap attrs = element.getAttributes().copy();
        Document doc =  document;
        Element spinner = doc.createElement("div");
        InlineStyle inlineStyle = spinner.inlineStyle();
        bindSameName(attrs, inlineStyle, "width");
        bindSameName(attrs, inlineStyle, "height");
        bindStyle(attrs, inlineStyle, "textSize", "font-size");
        bindColor(attrs, inlineStyle, "textColor", "color");
        copyData(spinner, attrs, "visibility");
        bindColor(attrs, inlineStyle, "background", "background-color");
        bindStyle(attrs, inlineStyle, "alpha", "opacity");
        bindSpacing(attrs, inlineStyle, "padding");
        bindSpacing(attrs, inlineStyle, "margin");
        spinner.addAttributes(attrs);
        spinner.setInlineStyle(inlineStyle);
        spinner.classList().add("Spinner");
        return spinner;
    }

    /**
     * Writes the attribute as data-<name>; a missing attribute writes nothing.
     */
    public final void copyData(Element viewElement, AttributeMap attrs, String attrName) {
        Attribute attr = attrs.get(attrName);
        if (attr == null) {
            return;
        }
        String value = attr.getValue();
        // Escaped "\n" sequences in text become HTML line breaks
        if (attrName.equals("text")) {
            // Matches a literal backslash followed by n, so text "a\nb" as typed in the layout
            // becomes data-text "a<br>b". Other attributes keep their value as is.
            value = value.replace("\\n", "<br>");
        }
        viewElement.setAttribute("data-" + attrName, value);
    }

    /**
     * For attributes whose CSS property has the same name, such as width and height.
     */
    public final void bindSameName(AttributeMap attrs, InlineStyle inlineStyle, String name) {
        bindStyle(attrs, inlineStyle, name, name);
    }
}

package app.html.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.cache.WidgetTemplate;
import app.layout.tree.Document;
import app.layout.tree.Element;

/** The plug-in page editor: parse a page, add a widget, find it again and render the page. */
public class HtmlParserTest {

    @Test
    public void parsesPageAndAddsWidget() {
        Document document = HtmlParser.parse("<html><head><meta charset=\"UTF-8\"><style id=\"css\">.a{color:red}</style></head>"
                + "<body><div id=\"main\">hello<br></div></body></html>", "");
        Element main = document.getElementById("main");
        assertNotNull(main);
        assertEquals("div", main.tagName());
        assertEquals(".a{color:red}", document.getElementById("css").getInnerHtml());

        Element button = WidgetTemplate.createElementFor(document, "Button");
        button.setId("ok");
        main.appendElement(button);
        assertEquals(button, document.findElementById("ok"));
        assertEquals(main, button.parentElement());

        String html = document.html();
        assertTrue(html, html.contains("<meta charset=\"UTF-8\">"));
        assertFalse(html, html.contains("</meta>"));
        assertFalse(html, html.contains("</br>"));
        assertTrue(html, html.contains("data-uuid=\"ok\""));
    }

    @Test
    public void skipsBlankTextAndUnclosedTags() {
        Document document = HtmlParser.parse("<p id=\"x\">  </p><p id=\"y\">text");
        assertEquals(2, document.getElementsByTag("p").size());
        assertEquals("text", document.getElementById("y").getInnerHtml());
    }

    /** A text holding a double quote, written in single quotes, stays inside its attribute. */
    @Test
    public void aQuoteInATextStaysInsideItsAttribute() {
        Document document = HtmlParser.parse("<div id=\"main\" title='say \"hi\"'>x</div>", "");
        String html = document.html();
        assertTrue(html, html.contains("title=\"say &quot;hi&quot;\""));
    }
}

package io.github.rosemoe.editor.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.Looper;
import android.text.Editable;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import app.css.rule.PooledSpan;
import app.css.util.Track;
import app.html.parser.HtmlParser;
import app.layout.tree.Document;
import app.layout.tree.Element;
import app.resources.colors.palette.scheme.DensityUtils;
import app.resources.colors.palette.util.AppPaths;
import app.resources.colors.palette.util.TextChangedDefaults;
import util.base.base.base.util.app.TileFormat;

/** The code editor colours its text from a finished analysis, and the page editor parses pages. */
@RunWith(RobolectricTestRunner.class)
public class CodeEditorColouringAndParsingTest {
    private static final int KEYWORD = 0xFF0000FF, COMMENT = 0xFF00AA00, NORMAL = 0xFF333333;

    /**
     * Each span colours from its column up to the next span's column, the last one to the end of
     * its line; a block comment keeps colouring the next line until it closes; a result for an
     * older text is dropped.
     */
    @Test
    public void spansRunToTheNextSpanAndStaleResultsAreDropped() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        CodeEditText edit = new CodeEditText(screen);
        screen.setContentView(edit);
        DensityUtils scheme = new DensityUtils();
        scheme.setColor(21, KEYWORD);
        scheme.setColor(22, COMMENT);
        edit.setColorScheme(scheme);
        edit.setText("end /* a\nb */ end");

        deliver(edit, new TextChangedDefaults(edit.getText()));
        // "end /* a" = keyword [0,3) blank [3,4) comment [4,8); "b */ end" starts at 9.
        assertEquals("0-3:" + KEYWORD + " 3-4:" + NORMAL + " 4-8:" + COMMENT
                + " 9-13:" + COMMENT + " 13-14:" + NORMAL + " 14-17:" + KEYWORD, spans(edit.getText()));

        TextChangedDefaults old = new TextChangedDefaults(edit.getText());
        edit.setText("end");
        deliver(edit, old);
        assertEquals("", spans(edit.getText()));
    }

    /**
     * Elements nest under the innermost open element; a stray end tag, a comment and a quoted
     * close tag inside a script do not change the nesting; a tag name ends at any whitespace,
     * a line break included; a style attribute splits at the first colon of each declaration.
     */
    @Test
    public void parsesNestedAndMalformedMarkup() {
        Document document = HtmlParser.parse("<div id=\"a\"><p id=\"b\"><b>x</i></b></p><!-- note -->"
                + "<script>var s = \"</script>\";</script><p id=\"c\">y</p></div>"
                + "<div\n id=\"d\">z</div><p id=\"e\">w</p>");
        Element a = document.getElementById("a");
        assertEquals(a, document.getElementById("b").parentElement());
        assertEquals("<b>x</b>", document.getElementById("b").getInnerHtml());
        assertEquals("var s = \"</script>\";", document.getElementsByTag("script").get(0).getInnerHtml());
        assertEquals(a, document.getElementById("c").parentElement());

        Element d = document.getElementById("d");
        assertNotNull(d);
        assertEquals("div", d.tagName());
        assertEquals(document, d.parentElement());
        assertEquals(document, document.getElementById("e").parentElement());

        Element styled = HtmlParser.parse("<p id=\"s\" style=\"color: red; background: url(http://x/a.png)\">t</p>")
                .getElementById("s");
        assertEquals("red", styled.inlineStyle().get("color"));
        assertEquals("url(http://x/a.png)", styled.inlineStyle().get("background"));
    }

    /**
     * After "#raw" only the next word is checked as a data size (a keyword there is an error),
     * after "#braille" the rest of the line is one string, and ';' comments run to the line end.
     */
    @Test
    public void rawAndBrailleModesColourTheFollowingText() {
        Track track = new Track();
        new TileFormat().getSpec().analyze(
                new TextChangedDefaults("#raw byte 0x1F\n#braille a end\nend ; x\n#raw end"), track);
        assertEquals("0:40 4:5 5:41 9:5 10:37", spans(track, 0));
        assertEquals("0:40 8:5 9:39", spans(track, 1));
        assertEquals("0:21 3:5 4:22", spans(track, 2));
        assertEquals("0:40 4:5", spans(track, 3));
    }

    private static String spans(Track track, int line) {
        StringBuilder b = new StringBuilder();
        for (PooledSpan s : track.getLayers().get(line)) {
            b.append(b.length() == 0 ? "" : " ").append(s.offset).append(':').append(s.type);
        }
        return b.toString();
    }

    /** Runs the script language over the snapshot and hands the result to the editor. */
    private static void deliver(CodeEditText edit, TextChangedDefaults snapshot) {
        AppPaths paths = new AppPaths(new TileFormat().getSpec());
        paths.spec.analyze(snapshot, paths.result);
        edit.onHighlightComplete(paths, snapshot);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        paths.release();
    }

    private static String spans(Editable text) {
        List<String> out = new ArrayList<>();
        for (ForegroundColorSpan s : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            out.add(text.getSpanStart(s) + "-" + text.getSpanEnd(s) + ":" + s.getForegroundColor());
        }
        out.sort((x, y) -> Integer.compare(Integer.parseInt(x.split("-")[0]), Integer.parseInt(y.split("-")[0])));
        return String.join(" ", out);
    }
}

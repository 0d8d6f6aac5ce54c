package lib.markdown.render;

import android.content.Context;
import android.text.Spanned;

import androidx.core.text.HtmlCompat;

import org.commonmark.node.Node;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

/**
 * Turns Markdown into styled text for a TextView: commonmark parses it and renders HTML, which
 * HtmlCompat turns into spans. One instance serves the whole app.
 */
public class MapInfo {
    public static volatile MapInfo instance;

    public final Context context;
    public final Parser parser;
    public final HtmlRenderer renderer;

    public MapInfo(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.parser = Parser.builder().build();
        this.renderer = HtmlRenderer.builder().build();
    }

    public static MapInfo getInstance(Context context) {
        if (instance == null) {
            synchronized (MapInfo.class) {
                if (instance == null) {
                    instance = new MapInfo(context);
                }
            }
        }
        return instance;
    }

    public CharSequence render(String markdown) {
        Node document = parser.parse(markdown == null ? "" : markdown);
        String html = renderer.render(document);
        Spanned spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT);
        // The HTML ends its last block with a line break; the text should not.
        int end = spanned.length();
        while (end > 0 && Character.isWhitespace(spanned.charAt(end - 1))) {
            end--;
        }
        return spanned.subSequence(0, end);
    }
}

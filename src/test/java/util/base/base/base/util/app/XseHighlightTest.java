package util.base.base.base.util.app;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import app.css.rule.PooledSpan;
import app.css.util.Track;
import app.resources.colors.palette.util.TextChangedDefaults;

/** The script editor colours XSE code by token and collects the labels it meets. */
public class XseHighlightTest {

    @Test
    public void coloursXseScript() {
        TileFormat language = new TileFormat();
        Track track = new Track();
        String src = "#dynamic 0x800000\n#org @main\nmsgbox @text 0x6 // note\nend\n#org @text\n= Hello\n";
        language.getSpec().analyze(new TextChangedDefaults(src), track);

        assertEquals("0:40 8:5 9:37", spans(track, 0));
        assertEquals("0:40 4:5 5:28", spans(track, 1));
        assertEquals("0:21 6:5 7:28 12:5 13:37 16:5 17:22", spans(track, 2));
        assertEquals("0:39", spans(track, 5));
        assertEquals(Arrays.asList("@main", "@text", "@text"), language.tokenMaker.getTokens());
    }

    static String spans(Track track, int line) {
        StringBuilder b = new StringBuilder();
        for (PooledSpan s : track.getLayers().get(line)) {
            b.append(b.length() == 0 ? "" : " ").append(s.offset).append(':').append(s.type);
        }
        return b.toString();
    }
}

package app.cover.export;

import android.view.View;

import com.bralerex.tools.activity.ActivityCoverTitle;
import com.bralerex.tools.widget.GbaLayerImageView;
import com.bralerex.tools.widget.RomOffsetInfoView;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.editor.callback.ActivityDelegate;
import app.cache.codec.image.LayerMap;
import app.about.ui.ActivityPresenter;
import app.cache.io.RomReader;
import app.codec.lz77.BackgroundResult;
import app.codec.lz77.FrameCursor;
import app.codec.lz77.PaletteColor;

public class BackgroundLoader extends ActivityPresenter<ActivityCoverTitle> {

    public static final String[] LABELS = { "", "\u80CC\u666F\u6A2A\u5E45", "\u6309\u952E\u63D0\u793A&\u7248\u6743\u58F0\u660E", "\u80CC\u666F", "\u6807\u9898", "\u6807\u5FD7" };

    public final Map<Integer, BackgroundResult> resultMap = new HashMap<>();

    /**
     * BackgroundTask receives this loader while fields are still being initialised. resultMap is
     * already set, but anything assigned in a constructor body is not, so BackgroundTask must not
     * read such state when it is built.
     */
    public final ActivityDelegate delegate = new BackgroundTask(this);

    public int remaining;

    public RomOffsetInfoView offsetInfoView;

    public GbaLayerImageView layerImageView;

    public List<PaletteColor> layers;

    public List<PaletteColor> palettes;

    public List<PaletteColor> backgroundEntries;

    /**
     * Starts as null, so readers must handle the case where no layer has been cached yet.
     */
    public PaletteColor cachedLayer = null;

    /**
     * Every field defaults to zero, so a fresh instance describes an empty, disabled background
     * until filled in.
     */
    public static class BackgroundParams {
        public int offsetX = 0;
        public int offsetY = 0;
        public int width = 0;
        public int height = 0;
        public int paletteIndex = 0;
        public int enabled = 0;
        public int brightness = 0;
        public int mode = 0;
        public int flags = 0;

        public BackgroundParams() {
        }
    }

    public static int countOf(BackgroundLoader p0) {
        return p0.countEntries();
    }

    public static int[] sizesOf(BackgroundLoader p0) {
        return p0.getSizes();
    }

    /**
     * Every romReader* accessor below returns the same inherited romReader field; only the names
     * differ.
     */
    public static RomReader romReaderFrom(BackgroundLoader p0) {
        return p0.romReader;
    }

    /**
     * Returns the list it stored so the assignment can be used as an expression.
     */
    public static List setLayers(BackgroundLoader p0, List p1) {
        p0.layers = p1;
        return p1;
    }

    public static RomReader romReaderOf(BackgroundLoader p0) {
        return p0.romReader;
    }

    public static void showMessage(BackgroundLoader p0, String p1) {
        p0.showToast(p1);
    }

    public static void setLayerAt(BackgroundLoader p0, int p1, LayerMap p2) {
        p0.setLayer(p1, p2);
    }

    public static Map resultsOf(BackgroundLoader p0) {
        return p0.resultMap;
    }

    public static RomReader romReaderFor(BackgroundLoader p0) {
        return p0.romReader;
    }

    public static RomOffsetInfoView offsetInfoViewOf(BackgroundLoader p0) {
        return p0.offsetInfoView;
    }

    public static GbaLayerImageView layerImageViewOf(BackgroundLoader p0) {
        return p0.layerImageView;
    }

    public static RomReader romReaderCopy(BackgroundLoader p0) {
        return p0.romReader;
    }

    public static FrameCursor createTile(BackgroundLoader p0, int p1, int p2, int p3, PaletteColor[] p4) {
        return p0.createTileDescriptor(p1, p2, p3, p4);
    }

    public static void resetLoader(BackgroundLoader p0) {
        p0.reset();
    }

    public static List layersOf(BackgroundLoader p0) {
        return p0.backgroundEntries;
    }

    public static RomReader romReaderAt(BackgroundLoader p0) {
        return p0.romReader;
    }

    public static RomReader romReaderAlt(BackgroundLoader p0) {
        return p0.romReader;

    }

    public static int selectedIndexOf(BackgroundLoader p0) {
        return p0.getSelectedIndex();
    }

    public static int offsetValueOf(BackgroundLoader p0) {
        return p0.getOffset();
    }

    // Returns the value held before the decrement.
    public static int decrementRemaining(BackgroundLoader p0) {
        // Example: with remaining at 3, this returns 3 and leaves 2. A caller that detects the
        // last pending item must compare the result with 1, not 0.
        return p0.remaining--;
    }

    public static RomReader romReaderB(BackgroundLoader p0) {
        return p0.romReader;
    }

    public static RomReader romReaderC(BackgroundLoader p0) {
        return p0.romReader;
    }

    public static void refreshOf(BackgroundLoader p0) {
        p0.refresh();
    }

    public static RomReader romReaderD(BackgroundLoader p0) {
        return p0.romReader;
    }

    public static RomReader romReaderE(BackgroundLoader p0) {
        return p0.romReader;
    }

    public static BackgroundResult resultOf(BackgroundLoader p0) {
        return p0.getResult();
    }

    public static RomReader romReaderG(BackgroundLoader p0) {
        return p0.romReader;
    }

    public static int offsetOf(BackgroundLoader p0) {
        return p0.getIndex();
    }

    public static int cursorOf(BackgroundLoader p0) {
        return p0.getCursor();
    }

    public static RomReader romReaderF(BackgroundLoader p0) {
        return p0.romReader;
    }

    public static RomReader romReaderH(BackgroundLoader p0) {
        return p0.romReader;
    }

    /**
     * Returns the stored list, as setLayers does, so callers can use the assignment inline.
     */
    public static List setPalettes(BackgroundLoader p0, List p1) {
        p0.palettes = p1;
        return p1;
    }

    public static RomReader romReaderI(BackgroundLoader p0) {
        return p0.romReader;
    }

    private void onCloseClick(View view) {
        close();
    }

    private void onSaveClick(View view) {
        commit();
    }

    private void onEditClick(View view) {
        // A selected position of -1 means no layer is selected. Show the hint and stop so the
        // editor never opens without a target.
        if (layerImageView.getSelectedLayerPosition() == -1) {
            showToast("\u8BF7\u5148\u9009\u62E9\u8981\u4FEE\u6539\u7684\u56FE\u7247");
            return;
        }
        openEditor();
    }
}

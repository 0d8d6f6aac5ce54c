package app.core.editor.presenter.cover;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bralerex.tools.activity.ActivityCoverTitle;
import com.bralerex.tools.diy_view.BtnTextView;
import com.bralerex.tools.widget.GbaLayerImageView;
import com.bralerex.tools.widget.RomOffsetInfoView;
import java.util.List;

import app.core.editor.callback.FileScanTask;
import app.ui.dialog.ColorReplaceDialog;
import app.codec.lz77.BackgroundResult;
import app.codec.lz77.ByteSlice;
import app.codec.lz77.FrameCursor;
import app.codec.lz77.Lz77Codec;
import app.codec.lz77.PaletteColor;
import app.core.editor.graphics.state.EditorSession;
import app.about.ui.ActivityPresenter;
import app.cache.codec.image.LayerImage;
import app.cache.io.RomReader;

public class BlockPopup extends ActivityPresenter<ActivityCoverTitle> {
    public int counter;
    public PaletteColor[] colors;
    public int paletteIndex;
    public List<PaletteColor> colorList;
    public List<PaletteColor> backgroundEntries;
    public List<PaletteColor> tileList;
    public BtnTextView btnText;
    public RomOffsetInfoView infoView;
    public int layerIndex;
    public ColorReplaceDialog imageSource;
    public GbaLayerImageView layerImageView;
    public BackgroundResult background;
    public LayerImage[] layers;
    public boolean enabled = true;
    public GbaColor palette = new GbaColor(null);

    /**
     * Static accessors give outside code access to the session and the fields without instance
     * calls.
     */
    public static EditorSession getSession(BlockPopup popup) {
        return popup.session;
    }

    public static int baseOffsetOf(BlockPopup popup) {
        return popup.getBaseOffset();
    }

    public static EditorSession sessionOf(BlockPopup popup) {
        return popup.session;
    }

    public static EditorSession readSession(BlockPopup popup) {
        return popup.session;
    }

    /**
     * Post-decrement, so the caller gets the index as it was before the change.
     */
    public static int decrementPaletteIndex(BlockPopup popup) {
        return popup.paletteIndex--;
    }

    public static BackgroundResult buildBackgroundOf(BlockPopup popup) {
        return popup.buildBackground();
    }

    public static List getTileList(BlockPopup popup) {
        return popup.tileList;
    }

    public static EditorSession fetchSession(BlockPopup popup) {
        return popup.session;
    }

    public static BackgroundResult loadBackgroundOf(BlockPopup popup) {
        return popup.loadBackground();
    }

    /**
     * Post-increment: returns the value before the step, like incrementCounter and
     * incrementPaletteIndex.
     */
    public static int incrementLayerIndex(BlockPopup popup) {
        return popup.layerIndex++;
    }

    public static List setColorList(BlockPopup popup, List list) {
        popup.colorList = list;
        return list;
    }

    public static boolean isEnabled(BlockPopup popup) {
        return popup.enabled;
    }

    public static LayerImage[] getLayers(BlockPopup popup) {
        return popup.layers;
    }

    public static EditorSession sessionFor(BlockPopup popup) {
        return popup.session;
    }

    public static int incrementCounter(BlockPopup popup) {
        return popup.counter++;
    }

    public static int startOffsetOf(BlockPopup popup) {
        return popup.getStartOffset();
    }

    /**
     * Setters here return the value they stored so a call can sit inside an expression.
     */
    public static boolean setEnabled(BlockPopup popup, boolean z) {
        popup.enabled = z;
        return z;
    }

    public static int incrementPaletteIndex(BlockPopup popup) {
        return popup.paletteIndex++;
    }

    public static BackgroundResult getBackground(BlockPopup popup) {
        return popup.background;
    }

    public static int setPaletteIndex(BlockPopup popup, int i) {
        popup.paletteIndex = i;
        return i;
    }

    public static EditorSession currentSession(BlockPopup popup) {
        return popup.session;
    }

    public static EditorSession lookupSession(BlockPopup popup) {
        return popup.session;
    }

    public static List setBackgroundEntries(BlockPopup popup,
            List list) {
        popup.backgroundEntries = list;
        return list;
    }

    public static EditorSession obtainSession(BlockPopup popup) {
        return popup.session;
    }

    public static int endOffsetOf(BlockPopup popup) {
        return popup.getEndOffset();
    }

    public final int getSlotCount() {
        return session.getTileSource().getLayerCount();
    }

    // Copies one 16-colour row out of the palette.
    public final PaletteColor[] getPaletteRow(int row) {
        // Copies the 16 entries starting at row * 16, so colors must hold at least row * 16 + 16
        // entries; row 2 copies indices 32 to 47.
        PaletteColor[] result = new PaletteColor[16];
        System.arraycopy(colors, row * 16, result, 0, 16);
        return result;
    }

    @NonNull
    public final BackgroundResult buildBackground() {
        int i = getTotalLayers();
        FrameCursor frameCursor = createCursor(i,
                colors);
        // Brightness is taken from the cursor before anything is rendered, so the palette already
        // carries it when the bitmap is drawn.
        palette.brightness = frameCursor.getBrightness();
        int i2 = getTileCount();
        ByteSlice lz77Compress = Lz77Codec.compress(session.getRomData(),
                i2);
        byte[] src = lz77Compress.getBytes();
        // Keeps the compression result's reader on the palette alongside the bytes passed to
        // rendering.
        palette.reader = lz77Compress.getReaderRef();
        RomOffsetInfoView view = infoView;
        // Records the layer total, the tile count and the slot index so the info view shows where
        // each part was read from.
        view.addInfo("标题图片", i);
        view.addInfo("标题raw", i2);
        view.addInfo("标题调色板", getSlotIndex());
        // 240 by 160 is the Game Boy Advance screen size; 256 palette entries are used.
        Bitmap outputImage = renderBitmap(frameCursor.getPixelData(), src, 240, 160, 256);
        return new BackgroundResult(outputImage, colors, 256);
    }

    public final void bindCallback() {
        // The callback forwards reads to getCounter and each loaded tile to applyBackground on
        // this presenter.
        setTaskCallback(new FileScanTask() {
            @Override
            public RomReader getReader() {
                return BlockPopup.this.getCounter();
            }

            @Override
            public void loadTile(int index,
                    RomReader reader) {
                BlockPopup.applyBackground(BlockPopup.this, index,
                        reader);
            }
        });
    }

    public final int getRowCount() {
        return session.getTileSource().getRowTotal();
    }

    public final int getTotalLayers() {
        return session.getTileSource().getLayerTotal();
    }
}

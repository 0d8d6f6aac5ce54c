package app.cover.export;
import android.graphics.Bitmap;
import androidx.annotation.Nullable;

import com.bralerex.tools.activity.ActivityCoverTitle;
import com.bralerex.tools.widget.RomOffsetInfoView;
import app.codec.lz77.BackgroundResult;
import app.rom.core.codec.lz77.CoverSection;
import app.codec.lz77.FrameCursor;
import app.codec.lz77.Lz77Codec;
import app.codec.lz77.PaletteColor;
import app.about.ui.ActivityPresenter;
import app.editor.callback.FileEntry;

/**
 * Builds the cover background and its mirrored variant, recording offsets found while decoding
 * into params.
 */
public class BackgroundLoader extends ActivityPresenter<ActivityCoverTitle> {

    public static void bindActivity(BackgroundLoader loader, FileEntry context) {
        loader.attachContext(context);
    }

    public static class BackgroundParams {
        public int dataOffset = 0;
        public int dataSize = 0;
        public int tileOffset = 0;
        public int tileCount = 0;
        public int frameOffset = 0;
        public int enabled = 0;
        public int brightness = 0;
        public int count = 0;
        public int extra = 0;
    }

    public RomOffsetInfoView infoView;
    public BackgroundParams params = new BackgroundParams();
    public PaletteColor[] palette;

    @Nullable
    public final BackgroundResult buildBackground() {
        int bgIndex = getBgIndex();
        int rawSize = getBgRawSize();
        RomOffsetInfoView info = infoView;
        // The info view is updated before the index check, so it shows these values even when no
        // bitmap is built.
        info.colorSpinner("背景图片", bgIndex);
        info.colorSpinner("背景raw", rawSize);
        info.colorSpinner("背景调色板", getPaletteIndex());

        // A zero, negative or unknown index yields null, so callers must handle a missing
        // background.
        if (bgIndex <= 0 || !TileTable.has(bgIndex)) {
            return null;
        }
        // Cursor offset 13 serves this background; buildMirroredBackground uses 14.
        FrameCursor cur = openCursor(bgIndex, getCursorOffset(13));
        // This method fills frameOffset and enabled, while the mirrored build fills dataOffset and
        // dataSize, so neither overwrites the other.
        params.frameOffset = cur.start();

        CoverSection result = Lz77Codec.decode(TileTable.data(), rawSize);
        byte[] bytes = result.bytes();
        params.enabled = result.offset();

        // 240x160 screen, 16 colours per palette
        Bitmap bitmap = decodeBitmap(cur.length(), bytes, 240, 160, 16);
        return new BackgroundResult(bitmap, palette, 256);
    }

    @Nullable
    public final BackgroundResult buildMirroredBackground() {
        int mirrorIndex = getMirrorIndex();
        int rawSize = getMirrorRawSize();
        RomOffsetInfoView info = infoView;
        info.colorSpinner("背景横幅图片", mirrorIndex);
        info.colorSpinner("背景横幅raw", rawSize);
        info.colorSpinner("背景横幅调色板", getMirrorPalette()[1]);

        // Same rule as buildBackground: a non-positive or unknown index returns null after the
        // view is updated.
        if (mirrorIndex <= 0 || !TileTable.has(mirrorIndex)) {
            return null;
        }
        FrameCursor cur = openCursor(mirrorIndex, getCursorOffset(14));
        params.dataOffset = cur.start();

        CoverSection result = Lz77Codec.decode(TileTable.data(), rawSize);
        byte[] bytes = result.bytes();
        params.dataSize = result.offset();

        Bitmap bitmap = decodeBitmap(cur.length(), bytes, 240, 160, 16);
        return new BackgroundResult(bitmap, palette, 256);
    }
}

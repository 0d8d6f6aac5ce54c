package app.cover.export;

import android.graphics.Bitmap;
import androidx.annotation.Nullable;

import com.bralerex.tools.activity.ActivityCoverTitle;
import com.bralerex.tools.widget.RomOffsetInfoView;
import app.about.ui.ActivityPresenter;
import app.codec.lz77.BackgroundResult;
import app.codec.lz77.Lz77Codec;
import app.codec.lz77.ByteSlice;
import app.codec.lz77.PaletteColor;
import app.codec.lz77.FrameCursor;

public class BackgroundLoader extends ActivityPresenter<ActivityCoverTitle> {

    public PaletteColor[] paletteColors;
    public BackgroundParams params = new BackgroundParams(null);
    public RomOffsetInfoView infoView;

    // Builds the 240x160 title-screen background from the ROM, or null when the graphics pointer is invalid.
    @Nullable
    public final BackgroundResult buildResult() {
        int titleGfxPointer = getCoverIndex();
        int coverPaletteOffset = getDefaultPaletteSize();
        // These entries are added before the pointer check, so the info view lists the offsets
        // even when the build returns null.
        infoView.addItem("\u6309\u952e\u63d0\u793a&\u7248\u6743\u58f0\u660e\u56fe\u7247", titleGfxPointer);
        infoView.addItem("\u6309\u952e\u63d0\u793a&\u7248\u6743\u58f0\u660eraw", coverPaletteOffset);
        infoView.addItem("\u6309\u952e\u63d0\u793a&\u7248\u6743\u58f0\u660e\u8c03\u8272\u677f", getPaletteIds()[0]);
        // Zero, negative, or out-of-range pointers stop the build here, before any decoding.
        if (titleGfxPointer <= 0 || !romFile.isValidIndex(titleGfxPointer)) {
            return null;
        }
        FrameCursor pokemonData = this.createPokemonData(titleGfxPointer, this.getRawValue(0xf));
        this.params.palette = pokemonData.getPalette();
        ByteSlice byteSlice = Lz77Codec.decode(romFile.getRomPath(), coverPaletteOffset);
        byte[] raw = byteSlice.toBytes();
        // The slice's offset is kept in params, together with the palette set above.
        this.params.offset = byteSlice.getOffset();
        Bitmap bitmap = this.decodeBitmap(pokemonData.getSpriteOffset(), raw, 240, 160, 16);
        // Returns the current paletteColors field, which this method never assigns.
        return new BackgroundResult(bitmap, paletteColors, 256);
    }
}

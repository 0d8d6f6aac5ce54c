package app.gba.tools.cover.export;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Size;

import com.bralerex.tools.activity.ActivityCoverTitle;
import com.bralerex.tools.widget.GbaLayerImageView;
import java.util.HashMap;
import java.util.Map;
import app.cache.codec.image.ImageTile;
import app.about.ui.ActivityPresenter;
import app.codec.lz77.BackgroundResult;
import app.gba.tools.util.palette.TileCodec;
import app.codec.lz77.Lz77Codec;
import app.gba.tools.util.palette.CoverSection;
import app.codec.lz77.FrameCursor;
import app.codec.lz77.PaletteColor;
import app.gba.tools.util.ToastUtil;
import app.gba.tools.util.BitmapUtils;
import app.cache.io.RomReader;
import app.gba.tools.util.encoder.ImageEncoder;
import app.gba.tools.file.FileName;

public class BlockPopup extends ActivityPresenter<ActivityCoverTitle> {

    public final Map<Integer, BackgroundResult> resultCache = new HashMap<>();
    
    
    public GbaLayerImageView coordinateLabel;
    public int blockIndex;
    public PaletteColor[] palette;
    public PaletteColor transparency = null;
    
    
    
    
    public final int getBlockWidth() {
        return game.getInfo().getWidth();
    }

    public final int getBlockHeight() {
        return game.getInfo().getHeight();
    }

    public final int getBlockCount() {
        return game.getInfo().getBlockCount();
    }

    public final void loadPalettes() {
        palette = game.readPalette(getBankOffset(), 0x100);
        // The first color of the bank serves as transparency
        transparency = palette[0];
        
        // Sub-palette 13 is read from its own offset
        PaletteColor[] spritePalette = game.readPalette(getSpritePaletteOffset(), 0x10);
        // Sub-palette 13 fills entries 208-223 of the 256-entry bank.
        for (int i = 0, target = 13 * 16; i < spritePalette.length; i++, target++) {
            palette[target] = spritePalette[i];
        }

        // Sub-palettes 14 and 15 are read from the layer indices
        int[] layerIndices = getLayerIndices();
        // Index 0 goes to row 15 and index 1 to row 14; swapping them swaps the two layers'
        // colors.
        PaletteColor[] bottomPalette = game.readPalette(layerIndices[0], 0x10);
        PaletteColor[] topPalette = game.readPalette(layerIndices[1], 0x10);

        for (int i = 0, target = 14 * 16; i < topPalette.length; i++, target++) {
            palette[target] = topPalette[i];
        }

        for (int i = 0, target = 15 * 16; i < bottomPalette.length; i++, target++) {
            palette[target] = bottomPalette[i];
        }
    }

    
    public final int getBankOffset() {
        return game.getInfo().readBankOffset();
    }

    public final int getRomOffset() {
        RomReader reader = game;
        return reader.toOffset(reader.getInfo().getRomSize()) - 0x10;
    }

    public final Bitmap renderTiles(BackgroundResult result, byte[] data, int width, int height, int bitDepth) {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);

        canvas.drawColor(palette[0].toAndroidARGB());

        // Each entry is two little-endian bytes; an odd trailing byte is ignored.
        for (int i = 0; i < data.length / 2; i++) {
            // Map entry: bits 0-9 tile, bits 10-11 flip, bits 12-15 sub-palette
            int tileMap = (data[i * 2] & 0xFF | (data[i * 2 + 1] & 0xFF) << 8);
            // The top four bits pick one of 16 sub-palettes, e.g. 0xD012 uses row 13 and tile
            // 0x012.
            int index = tileMap >> 0xC;
            int tile = tileMap & 0x3FF;
            // Bits 10-11 become 0, 4, 8 or 0xC, matching the switch cases; 0x0C00 gives 0xC and
            // applies both flips.
            int flip = (tileMap & 0xC00) >> 8;

            // The map is 32 entries wide, so entry 33 is drawn at left 8, top 8.
            int row = i % 32;
            int col = i / 32;

            Bitmap block;
            // At 256 colors a tile carries its own colors and the sub-palette bits are not used.
            if (bitDepth == 0x100) {
                block = result.getTile(tile);
            } else {
                PaletteColor[] colors = getPaletteRow(index);
                // Color 0 of every row is drawn as the bank's first color, the same color the
                // canvas is filled with.
                colors[0] = palette[0];

                block = result.renderTile(tile, colors);
            }

            switch (flip) {
            case 4:
                block = BitmapUtils.flip(block, true, false);
                break;

            case 8:
                block = BitmapUtils.flip(block, false, true);
                break;

            case 0xc:
                block = BitmapUtils.flip(block, true, true);
                break;
            }

            int left = row * 8;
            int top = col * 8;

            // Tiles whose 8x8 cell would cross the right or bottom edge are skipped, never
            // clipped.
            if (block != null && left <= width - 8 && top <= height - 8) {
                canvas.drawBitmap(block, left, top, null);
            }
        }
        return image;
    }
    

    public final void saveCover() {

        int selected = this.coordinateLabel.getSelectedLayerPosition();

        // -1 means no layer is selected.
        if (selected == -1) {
            ToastUtil.showToast(context, "请先选择要导出的图片");
            return;
        }

        BackgroundResult result = resultCache.get(selected);

        if (result == null) {
            showError("保存出错");
            return;
        }


        FileName file = game.createFileName();
        file.append("/封面_");
        file.setExtension("png");

        PaletteColor[] avg = null;

        Bitmap image = null;

        // Layers 0-2 pair with rows 14, 15 and 13 filled by loadPalettes. Any other position
        // leaves image null and exports the tile set.
        switch (selected) {
            case 0:
                file.append("背景横幅");
                image = result.getBitmap();
                avg = result.getColors(14);
                break;

            case 1:
                file.append("按键提示&版权声明");
                image = result.getBitmap();
                avg = result.getColors(15);
                break;
            case 2:
                file.append("背景");
                image = result.getBitmap();
                avg = result.getColors(13);
                break;

            case 3:
                file.append("标题");
                break;

            case 4:
                file.append("标志");
                break;
        }
        
        ImageTile tile;

        if (image != null) {
            // avg is set whenever image is, so it is never null here.
            avg[0] = result.getColor(0);
            tile = ImageTile.fromBitmap(image, avg);
        } else {
            tile = ImageTile.fromTileSet(result);
        }
        
        tile.setPriority(0);
        

        String path = ImageEncoder.encodeToPath(tile, file.toString());
        ToastUtil.showToast(context, "已保存到" + path);
    }
    
    public final int getPaletteOffset() {
        return game.getInfo().readPaletteOffset();
    }

    public final int getColorOffset() {
        return game.getInfo().readColorOffset();
    }

    public final int getPaletteCount() {
        return game.getInfo().getBitDepth();
    }
    
    public final int[] getLayerIndices() {
        return game.getInfo().readLayerIndices();
    }
    
    

    
    public final FrameCursor createFrameCursor(int index, PaletteColor[] avg) {
        CoverSection section = Lz77Codec.decode(game.getRomBytes(), index);
        // Each 8x8 tile takes 64 bytes, so 640 bytes gives 10 tiles.
        Size size = TileCodec.getSize(section.getLength() / 64);
        return new FrameCursor(section, size.getWidth(), size.getHeight(), avg);
    }

}

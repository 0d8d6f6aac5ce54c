package com.bralerex.tools.activity;

import android.view.View;
import app.base.data.editor.EditorController;
import app.base.data.editor.EditorPanel;
import app.codec.lz77.Lz77Codec;
import app.codec.lz77.PaletteColor;
import app.base.data.gba.codec.PixelMode;
import app.base.data.gba.codec.TileCodec;
import app.cache.codec.image.ByteChunk;
import app.base.data.io.TilesetData;
import app.cache.codec.image.ImageTile;
import app.db.callback.Processor;
import com.bralerex.tools.activity.TilesetDataSource;
import com.bralerex.tools.utils.rom.RomMapping;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MapBlockEditorActivity extends RomBaseActivity implements TilesetDataSource {
    public View selectionView;
    public EditorPanel editorPanel;
    public EditorController editorController;

    /**
     * Collects the changed palette, tile picture and metatile data of the primary and
     * secondary tilesets and runs a task that hands them to {@code applyTilesetData}.
     */
    public final void reloadTilesets() {
        if (selectionView.isSelected()) {
            drawMapBlock();
        }
        runTask(new Processor() {
            @Override
            public TilesetData process() {
                // collects the data to write back
                TilesetData tilesetDataSource = new TilesetData();

                RomMapping mapping = MapBlockEditorActivity.this.romAccessor.getRomInfo().getMapping();
                int totalTiles = mapping.NUM_TILES_TOTAL();
                int primaryTiles = mapping.NUM_TILES_IN_PRIMARY();
                int primaryPalettes = mapping.NUM_PALS_IN_PRIMARY();
                int totalPalettes = mapping.NUM_PALS_TOTAL();

                List<PaletteColor> primaryColors = new ArrayList<>(), secondaryColors = new ArrayList<>();
                PaletteColor[][] paletteColors = MapBlockEditorActivity.getPalettes(MapBlockEditorActivity.this);
                for (int paletteNum = 0; paletteNum < paletteColors.length; paletteNum++) {
                    PaletteColor[] colors = paletteColors[paletteNum];
                    // Palettes below the primary count go to the primary list, the rest to the
                    // secondary one, in order, so list index i lines up with index i of the
                    // matching loaded array.
                    if (paletteNum < primaryPalettes)
                        primaryColors.addAll(Arrays.asList(colors));
                    else
                        secondaryColors.addAll(Arrays.asList(colors));
                }

                ImageTile primaryFrame = MapBlockEditorActivity.getTileProvider(MapBlockEditorActivity.this).getPrimaryFrame();
                ImageTile secondaryFrame = MapBlockEditorActivity.getTileProvider(MapBlockEditorActivity.this).getSecondaryFrame();

                int primaryPaletteOffset = primaryFrame.getPaletteOffset();
                // the secondary palettes follow the primary ones, 32 bytes per palette
                int secondaryPaletteOffset = secondaryFrame.getPaletteOffset() + primaryPalettes * 32;

                int primaryPaletteBank = primaryFrame.getBankCount();

                // A non-null holder marks that side's palettes as compressed: the serialized
                // buffer is then LZ77-compressed and the holder's value, not the buffer length,
                // becomes the chunk size.
                AtomicInteger primaryPaletteTileOffset = primaryPaletteBank > 1 ? new AtomicInteger() : null;
                AtomicInteger secondaryPaletteTileOffset = secondaryFrame.getBankCount() > 1 ? new AtomicInteger() : null;

                // Sixteen colours per palette, so 6 primary palettes ask for 96 colours.
                PaletteColor[] loadedPrimaryPalette = MapBlockEditorActivity.this.romAccessor.tilesetPaletteData(primaryPaletteOffset, primaryPalettes * 16, primaryPaletteTileOffset);
                // The secondary side holds whatever palettes the primary one does not, e.g. 13
                // total minus 6 primary gives 7 palettes, 112 colours.
                PaletteColor[] loadedSecondaryPalette = MapBlockEditorActivity.this.romAccessor.tilesetPaletteData(secondaryPaletteOffset, (totalPalettes - primaryPalettes) * 16, secondaryPaletteTileOffset);

                boolean updatePrimaryPalette = false;
                boolean updateSecondaryPalette = false;

                // Stops at the shorter of the two lists: edited colours past the loaded length are
                // dropped, and loaded colours past the edited list keep their ROM values. Every
                // slot is overwritten even when equal, so the flag only decides whether anything
                // is written.
                for (int i = 0; i < primaryColors.size() && i < loadedPrimaryPalette.length; i++) {
                    PaletteColor loadedColor = loadedPrimaryPalette[i];
                    PaletteColor color = primaryColors.get(i);
                    if (!color.equal(loadedColor)) {
                        updatePrimaryPalette = true;
                    }
                    loadedPrimaryPalette[i] = color;
                }
                for (int i = 0; i < secondaryColors.size() && i < loadedSecondaryPalette.length; i++) {
                    PaletteColor loadedColor = loadedSecondaryPalette[i];
                    PaletteColor color = secondaryColors.get(i);
                    if (!color.equal(loadedColor)) {
                        updateSecondaryPalette = true;
                    }
                    loadedSecondaryPalette[i] = color;
                }

                if (updatePrimaryPalette) {
                    byte[] paletteBuffer = TileCodec.serialize(loadedPrimaryPalette);
                    if (primaryPaletteTileOffset != null) {
                        paletteBuffer = Lz77Codec.compress(paletteBuffer);
                    }
                    tilesetDataSource.put("primaryTilesetPaletteData",
                            new ByteChunk(
                                    primaryPaletteOffset,
                                    paletteBuffer,
                                    primaryPaletteTileOffset == null ? paletteBuffer.length : primaryPaletteTileOffset.get(),
                                    true)
                    );
                }

                if (updateSecondaryPalette) {
                    byte[] paletteBuffer = TileCodec.serialize(loadedSecondaryPalette);
                    if (secondaryPaletteTileOffset != null) {
                        paletteBuffer = Lz77Codec.compress(paletteBuffer);
                    }
                    tilesetDataSource.put("secondaryTilesetPaletteData",
                            new ByteChunk(
                                    secondaryPaletteOffset,
                                    paletteBuffer,
                                    secondaryPaletteTileOffset == null ? paletteBuffer.length : secondaryPaletteTileOffset.get(),
                                    true)
                    );
                }

                if (MapBlockEditorActivity.hasPrimaryPicture(MapBlockEditorActivity.this)) {

                    // Compression and chunk size come from the picture mode, not from the length
                    // of the pixel array being written.
                    PixelMode pixelMode = MapBlockEditorActivity.getTileProvider(MapBlockEditorActivity.this).buildPicture(primaryFrame.getPictureOffset(), primaryFrame.getBaseOffset(), primaryTiles);

                    tilesetDataSource.put("primaryTilesetPicData",
                            new ByteChunk(
                                    primaryFrame.getPictureOffset(),
                                    pixelMode.isCompressed() ? Lz77Codec.compress(MapBlockEditorActivity.getPrimaryPixels(MapBlockEditorActivity.this)) : MapBlockEditorActivity.getPrimaryPixels(MapBlockEditorActivity.this),
                                    pixelMode.size(),
                                    true)
                    );
                }
                if (MapBlockEditorActivity.hasSecondaryPicture(MapBlockEditorActivity.this)) {
                    // The secondary picture covers the tiles left after the primary ones.
                    PixelMode pixelMode = MapBlockEditorActivity.getTileProvider(MapBlockEditorActivity.this).buildPicture(secondaryFrame.getPictureOffset(), secondaryFrame.getBaseOffset(), totalTiles - primaryTiles);

                    tilesetDataSource.put("secondaryTilesetPicData",
                            new ByteChunk(
                                    secondaryFrame.getPictureOffset(),
                                    pixelMode.isCompressed() ? Lz77Codec.compress(MapBlockEditorActivity.getSecondaryPixels(MapBlockEditorActivity.this)) : MapBlockEditorActivity.getSecondaryPixels(MapBlockEditorActivity.this),
                                    pixelMode.size(),
                                    true)
                    );
                }

                int metatileCount = MapBlockEditorActivity.getPrimaryMetatiles(MapBlockEditorActivity.this).size();
                // A buffer is queued only when the list holds more metatiles than count; an
                // unchanged or smaller list queues nothing.
                if (MapBlockEditorActivity.getPrimaryMetatiles(MapBlockEditorActivity.this).count < metatileCount) {
                    ByteChunk metatileBuffer = ByteChunk.create();
                    // Capacity is set to the full list size, not to the number of added entries.
                    metatileBuffer.setCapacity(metatileCount, true);
                    tilesetDataSource.put("primaryMetatileBuffer", metatileBuffer);
                }
                int secondaryMetatileCount = MapBlockEditorActivity.getSecondaryMetatiles(MapBlockEditorActivity.this).size();
                if (MapBlockEditorActivity.getSecondaryMetatiles(MapBlockEditorActivity.this).count < secondaryMetatileCount) {
                    ByteChunk metatileBuffer = ByteChunk.create();
                    metatileBuffer.setCapacity(secondaryMetatileCount, true);
                    tilesetDataSource.put("secondaryMetatileBuffer", metatileBuffer);
                }
                // Only parts that changed are keys in the result, so it may be empty when nothing
                // was edited.
                return tilesetDataSource;
            }

            @Override
            public void onResult(int requestCode, TilesetData result) {
                MapBlockEditorActivity.applyTilesetData(MapBlockEditorActivity.this, requestCode, result);
            }
        });
    }

}

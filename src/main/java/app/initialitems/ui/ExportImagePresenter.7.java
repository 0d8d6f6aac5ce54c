package app.initialitems.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import com.bralerex.tools.activity.InitialThingActivity;
import com.bralerex.tools.utils.rom.RomMapping;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.PokeTextSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import app.app.module.module.module.palette.PaletteCompressor;
import app.app.module.module.module.tiles.ImageTileToByteUtil;
import app.editor.callback.FileEntry;
import app.editor.callback.ActivityDelegate;
import app.cache.codec.image.ByteChunk;
import app.cache.codec.image.OpCode;
import app.cache.PairRecord;
import app.about.ui.ActivityPresenter;
import app.core.module.util.BitmapUtils;
import app.codec.lz77.BackgroundResult;
import app.core.module.util.image.BufferMapping;
import app.codec.lz77.ImageData;
import app.cache.codec.image.ImageTile;
import app.codec.lz77.Lz77Codec;
import app.codec.lz77.PaletteColor;
import app.core.module.util.image.TileCodec;
import app.cache.io.ByteUtils;
import app.core.module.util.rom.PokemonData;

/**
 * Turns each edited layer into ByteChunks under fixed keys on the delegate. A null layer leaves
 * its buffers out, and this method replaces the layer fields with re-quantized copies.
 */
public class ExportImagePresenter extends ActivityPresenter<InitialThingActivity> {

    public NumberEditText offsetEdit;
    public PokeTextSpinner spinner;
    /**
     * Holds the stored locations and values: first and second for the background, third for the
     * platform, fourth for statusLabel and fifth for birch. Sixth is for rivalLayer and seventh
     * for femaleLayer. Its offset and count fields are compared against the edited values.
     */
    public PairRecord pairs = new PairRecord();
    public BackgroundResult bgLayer = null;
    public BackgroundResult birchLayer = null;
    public BackgroundResult platformLayer = null;
    /**
     * Written to the male player buffers through pairs.sixth.
     */
    public BackgroundResult rivalLayer = null;
    public BackgroundResult femaleLayer = null;
    /**
     * Written to the rival buffers through pairs.fourth.
     */
    public BackgroundResult statusLabel = null;
    /**
     * Suppresses only the music hook, not the count hook.
     */
    public boolean skipHook = false;

    @NonNull
    @Override
    public ActivityDelegate createDelegate() {
        ActivityDelegate delegate = super.createDelegate();

        final boolean isFireRed = ActivePokemonSpec.getRomInfo().isFireRedProject();

        if (bgLayer != null) {
            List<PaletteColor> flagTile = ImageTileToByteUtil.getTiles(bgLayer.getImageTiles());

            // The background may hold at most 15 colours, because a 16th entry is inserted at
            // index 0 below.
            if (flagTile.size() > 15) {
                // The replacement is built from the old bitmap before release() is called, so this
                // order must stay.
                BackgroundResult tempBgLayer = new BackgroundResult(bgLayer.getBitmap(), 15);
                bgLayer.release();
                bgLayer = tempBgLayer;

                PaletteColor[] bgPal = tempBgLayer.getPalette();
                flagTile = new ArrayList<>();
                for (int i = 0; i < bgPal.length && i < 15; ++i)
                    flagTile.add(bgPal[i]);
            }

            PaletteColor bgRep = ImageTile.wrap(flagTile);
            // The list now holds at most 16 colours, with bgRep first.
            flagTile.add(0, bgRep);

            ImageTile.setTiles(flagTile);

            int mode = isFireRed ? 0 : 1;
            int BackgroundFlagTile = isFireRed ? 2 : 0;

            // 256 × 160 px is exactly 32 × 20 tiles of 8 px, matching the sheet size passed below.
            Bitmap bg = Bitmap.createBitmap(256, 160, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bg);
            canvas.drawBitmap(bgLayer.getBitmap(), 0, 0, null);

            // a 240 px wide image is padded to 256 px by repeating its last 8 px column
            if (bgLayer.getWidth() == 240) {
                // Two 8 px copies fill columns 240 to 255.
                for (int i = 0; i < 2; ++i)
                    canvas.drawBitmap(bgLayer.getBitmap(), new Rect(232, 0, 240, 160),
                            new Rect(i * 8 + 240, 0, (i + 1) * 8 + 240, 160), null);
            }

            ImageData pair = TileCodec.renderTileSheetFromBitmap(32, 20, bg, mode, bgRep, BackgroundFlagTile);
            byte[] imgData = TileCodec.encodeBitmapIndices(pair.data, PaletteCompressor.compress(flagTile), false);
            byte[] tilemapData = Lz77Codec.compress(imgData);
            ByteChunk BackgroundImageDataBuffer = new ByteChunk(this.pairs.first.getOffset(), tilemapData, this.pairs.first.getLength(), true);
            delegate.put("bgImgPicBuffer", BackgroundImageDataBuffer);

            byte[] rawBgPaletteData = pair.second;
            byte[] bgPaletteData = Lz77Codec.compress(rawBgPaletteData);
            ByteChunk BackgroundTileMapDataBuffer = new ByteChunk(this.pairs.second.getOffset(), bgPaletteData, this.pairs.second.getLength(), true);
            BackgroundTileMapDataBuffer.setMapping(new BufferMapping(bgLayer, 0, 0, bgPaletteData.length, 0, rawBgPaletteData.length, 0));
            delegate.put("bgTilemapBuffer", BackgroundTileMapDataBuffer);

            byte[] bgPlt = TileCodec.encodePalette(flagTile);
            // Whatever bgRep encodes to, the first two bytes of the background palette are written
            // as zero.
            bgPlt[0] = 0;
            bgPlt[1] = 0;
            ByteChunk BackgroundPaletteDataBuffer = new ByteChunk(this.pairs.first.getPaletteOffset(), bgPlt, this.pairs.first.getSize(), true);
            delegate.put("bgImgPalBuffer", BackgroundPaletteDataBuffer);

            // This mapping is set only here because it needs bgPlt.length.
            BackgroundImageDataBuffer.setMapping(new BufferMapping(bgLayer, 0, 0, tilemapData.length, bgPlt.length, imgData.length, bgPlt.length));
        }

        if (this.birchLayer != null) {
            PaletteColor[] palette;
            if (isFireRed) {
                // On FireRed the sprite is quantized to 32 colours and placed at index 0x60 of a
                // 256-entry palette. Index 0 keeps the first colour, and every other slot gets
                // ImageTile.getEmpty.
                BackgroundResult temp = new BackgroundResult(this.birchLayer.getBitmap(), 32);
                palette = temp.getPalette();
                PaletteColor[] npal = new PaletteColor[256];
                Arrays.fill(npal, ImageTile.getEmpty(palette));
                npal[0] = palette[0];
                System.arraycopy(palette, 0, npal, 0x60, palette.length);
                BackgroundResult birch = new BackgroundResult(temp.getBitmap(), npal, 256);
                // This runs only after the 256-colour layer has been built from temp's bitmap.
                BitmapUtils.flipBitmap(temp);

                this.birchLayer = birch;
            } else {
                palette = this.birchLayer.getPalette();
                // Other games keep the existing palette unless it exceeds 16 colours.
                if (palette.length > 0x10) {
                    BackgroundResult temp = new BackgroundResult(this.birchLayer.getBitmap(), 0x10);
                    BitmapUtils.flipBitmap(this.birchLayer);
                    this.birchLayer = temp;
                    palette = temp.getPalette();
                }
            }

            byte[] data;

            // Compression here follows pairs.fifth.isFireRedProject(), not the isFireRed flag
            // above, so the two may disagree. The birch palette is never compressed.
            if (pairs.fifth.isFireRedProject()) {
                data = Lz77Codec.compress(this.birchLayer.getTiles());
            } else {
                data = this.birchLayer.getTiles();
            }

            final ByteChunk BirchImageDataBuffer = new ByteChunk(this.pairs.fifth.getOffset(), data, this.pairs.fifth.getLength(), true);
            delegate.put("birchImgPicDataBuffer", BirchImageDataBuffer);

            final byte[] palData = TileCodec.toPalette(palette);
            // The 192-byte shift matches the 0x60 slot the colours were copied to, at two bytes
            // per colour. Only the quantized colours in palette are written, not the 256-entry
            // npal.
            ByteChunk BirchPaletteDataBuffer = new ByteChunk(this.pairs.fifth.getPaletteOffset() + (isFireRed ? 192 : 0), palData, this.pairs.fifth.getSize(), true);
            delegate.put("birchImgPalBuffer", BirchPaletteDataBuffer);

            BirchImageDataBuffer.setMapping(new BufferMapping(birchLayer, 0, 0, data.length, palData.length, this.birchLayer.getTiles().length, palData.length));
        }

        if (this.statusLabel != null) {
            BackgroundResult temp;

            // Unlike the other sprites, this layer is re-quantized to 32 colours and moved to slot
            // 0x60 in every game. Only the palette offset shift depends on isFireRed.
            temp = new BackgroundResult(this.statusLabel.getBitmap(), 32);
            PaletteColor[] palette = temp.getPalette();
            PaletteColor[] npal = new PaletteColor[256];
            Arrays.fill(npal, ImageTile.getEmpty(palette));
            npal[0] = palette[0];
            System.arraycopy(palette, 0, npal, 0x60, palette.length);
            BackgroundResult rival = new BackgroundResult(temp.getBitmap(), npal, 256);
            BitmapUtils.flipBitmap(temp);

            this.statusLabel = rival;

            final byte[] data = this.statusLabel.getTiles();
            byte[] compress = Lz77Codec.compress(data);
            final ByteChunk RivalImageDataBuffer = new ByteChunk(this.pairs.fourth.getOffset(), compress, this.pairs.fourth.getLength(), true);
            delegate.put("rivalPicDataBuffer", RivalImageDataBuffer);

            final byte[] palTemp = TileCodec.toPalette(palette);
            byte[] palData;
            // The palette is compressed only when its record says so. The mapping below keeps both
            // the stored and the raw palette length.
            if (this.pairs.fourth.isCompressed())
                palData = Lz77Codec.compress(palTemp);
            else
                palData = palTemp;
            ByteChunk RivalPaletteDataBuffer = new ByteChunk(this.pairs.fourth.getPaletteOffset() + (isFireRed ? 192 : 0), palData, this.pairs.fourth.getSize(), true);
            delegate.put("rivalPalBuffer", RivalPaletteDataBuffer);

            RivalImageDataBuffer.setMapping(new BufferMapping(statusLabel, 0, 0, compress.length, palData.length, data.length, palTemp.length));
        }

        if (this.rivalLayer != null) {
            PaletteColor[] palette;
            if (isFireRed) {
                BackgroundResult temp = new BackgroundResult(this.rivalLayer.getBitmap(), 32);
                palette = temp.getPalette();
                PaletteColor[] npal = new PaletteColor[256];
                Arrays.fill(npal, ImageTile.getEmpty(palette));
                npal[0] = palette[0];
                System.arraycopy(palette, 0, npal, 0x40, palette.length);
                BackgroundResult rival = new BackgroundResult(temp.getBitmap(), npal, 256);
                BitmapUtils.flipBitmap(temp);

                this.rivalLayer = rival;
            } else {
                palette = this.rivalLayer.getPalette();
                if (palette.length > 0x10) {
                    BackgroundResult temp = new BackgroundResult(this.rivalLayer.getBitmap(), 0x10);
                    BitmapUtils.flipBitmap(this.rivalLayer);
                    this.rivalLayer = temp;

                    palette = temp.getPalette();
                }
            }

            final byte[] data = this.rivalLayer.getTiles();
            byte[] compress = Lz77Codec.compress(data);
            final ByteChunk MalePlayerImageDataBuffer = new ByteChunk(this.pairs.sixth.getOffset(), compress, this.pairs.sixth.getLength(), true);
            delegate.put("malePlayerPicDataBuffer", MalePlayerImageDataBuffer);

            final byte[] palTemp = TileCodec.toPalette(palette);

            byte[] palData;
            if (this.pairs.sixth.isCompressed())
                palData = Lz77Codec.compress(palTemp);
            else
                palData = palTemp;
            // 128 bytes matches the 0x40 slot used for the player palettes, at two bytes per
            // colour. The female player uses the same shift.
            ByteChunk MalePlayerPaletteDataBuffer = new ByteChunk(this.pairs.sixth.getPaletteOffset() + (isFireRed ? 128 : 0), palData, this.pairs.sixth.getSize(), true);
            delegate.put("malePlayerPalBuffer", MalePlayerPaletteDataBuffer);

            MalePlayerImageDataBuffer.setMapping(new BufferMapping(rivalLayer, 0, 0, compress.length, palData.length, data.length, palTemp.length));
        }

        if (this.femaleLayer != null) {
            PaletteColor[] palette;
            if (isFireRed) {
                BackgroundResult temp = new BackgroundResult(this.femaleLayer.getBitmap(), 32);
                palette = temp.getPalette();
                PaletteColor[] npal = new PaletteColor[256];
                Arrays.fill(npal, ImageTile.getEmpty(palette));
                npal[0] = palette[0];
                System.arraycopy(palette, 0, npal, 0x40, palette.length);
                BackgroundResult female = new BackgroundResult(temp.getBitmap(), npal, 256);
                BitmapUtils.flipBitmap(temp);

                this.femaleLayer = female;
            } else {
                palette = this.femaleLayer.getPalette();
                if (palette.length > 0x10) {
                    BackgroundResult temp = new BackgroundResult(this.femaleLayer.getBitmap(), 0x10);
                    BitmapUtils.flipBitmap(this.femaleLayer);
                    this.femaleLayer = temp;

                    palette = temp.getPalette();
                }
            }

            final byte[] data = this.femaleLayer.getTiles();
            byte[] compress = Lz77Codec.compress(data);
            final ByteChunk FemalePlayerImageDataBuffer = new ByteChunk(this.pairs.seventh.getOffset(), compress, this.pairs.seventh.getLength(), true);
            delegate.put("femalePlayerPicDataBuffer", FemalePlayerImageDataBuffer);

            final byte[] palTemp = TileCodec.toPalette(palette);
            byte[] palData;
            if (this.pairs.seventh.isCompressed())
                palData = Lz77Codec.compress(palTemp);
            else
                palData = palTemp;
            ByteChunk FemalePlayerPaletteDataBuffer = new ByteChunk(this.pairs.seventh.getPaletteOffset() + (isFireRed ? 128 : 0), palData, this.pairs.seventh.getSize(), true);
            delegate.put("femalePlayerPalBuffer", FemalePlayerPaletteDataBuffer);

            FemalePlayerImageDataBuffer.setMapping(new BufferMapping(femaleLayer, 0, 0, compress.length, palData.length, data.length, palTemp.length));
        }

        if (this.platformLayer != null) {
            final byte[] data = this.platformLayer.getTiles();
            byte[] compress = Lz77Codec.compress(data);
            final ByteChunk PlatformImageDataBuffer = new ByteChunk(this.pairs.third.getOffset(), compress, this.pairs.third.getLength(), true);
            delegate.put("platformImgPicBuffer", PlatformImageDataBuffer);

            // The platform keeps its own palette without re-quantization. Its palette is stored
            // uncompressed.
            byte[] palData = TileCodec.toPalette(this.platformLayer.getPalette());
            ByteChunk PlatformPaletteDataBuffer = new ByteChunk(this.pairs.third.getPaletteOffset(), palData, this.pairs.third.getSize(), true);
            delegate.put("platformImgPalBuffer", PlatformPaletteDataBuffer);

            PlatformImageDataBuffer.setMapping(new BufferMapping(platformLayer, 0, 0, compress.length, palData.length, data.length, palData.length));
        }


        PokemonData pokemonData = ActivePokemonSpec.getPokemonData();

        RomMapping mapping = pokemonData.getMapping();

        final int offset = offsetEdit.getIntValue();
        final int mapOffset = this.pairs.offset;

        // The music hook is built only when the typed offset differs from the stored one and
        // skipHook is clear. OpCode.find must also return null for it.
        if (mapOffset != offset && !skipHook) {
            if (OpCode.find(offset) == null) {
                // Thumb stub; the call target, song number and return address are patched in below
                final byte[] hookData = {
                        0x05, 0x48, 0x03, 0x49, 0x00, (byte) 0xF0, 0x02, (byte) 0xF8,
                        0x00, 0x20, 0x02, 0x49, 0x08, 0x47, (byte) 0xC0, 0x46,
                        0x79, 0x37, 0x0A, 0x08, 0x7D, 0x08, 0x03, 0x08,
                        0x17, 0x01, 0x00, 0x00
                };
                // The +1 sets the Thumb bit, so the branch stays in Thumb state.
                ByteUtils.writeInt(hookData, 0x10, mapping.PlayBGM() + 0x01);
                ByteUtils.writeShort(hookData, 0x18, offset);
                switch (pokemonData.project.getProjectName()) {
                    case FIRE_RED:
                        // Byte 8 and the return target at 0x14 differ per game. Everything else in
                        // the stub is shared.
                        hookData[8] = 0x01;
                        ByteUtils.writeInt(hookData, 0x14, mapping.Task_OakSpeech_Init() + 0x81);
                        break;
                    case RUBY:
                        hookData[8] = 0x01;
                        hookData[9] = (byte) 0xB0;
                        ByteUtils.writeInt(hookData, 0x14, mapping.Task_NewGameSpeech1() + 0xB5);
                        break;
                    default:
                        ByteUtils.writeInt(hookData, 0x14, mapping.Task_NewGameBirchSpeech_Init() + 0xCD);
                        break;
                }
                // Passes 0 for both the offset and the length.
                delegate.put("bgmNumHookDataBuffer", new ByteChunk(0x0, hookData, 0x0, true));
            }
        }

        // The spinner is zero-based, so the first item gives a count of 1.
        final int count = this.spinner.getSelectedItemPosition() + 1;

        // Both conditions must hold, so a changed count of 255 or less installs no hook. Games
        // other than FireRed and Ruby get none.
        if (count != this.pairs.count && count > 0xFF) {
            switch (pokemonData.project.getProjectName()) {
                case FIRE_RED: {
                    int method = mapping.CreateNidoranFSprite();
                    // The return address below is method + 0x28 + 1, which resumes just past the
                    // four bytes checked here.
                    final int validate = ActivePokemonSpec.readInt(method + 0x24);
                    // only hook when the expected original code is found there
                    if (validate == (int) 0xFC40F70E) {
                        final byte[] hookData = {
                                0x03, 0x48, 0x00, 0x21, 0x03, 0x4B, 0x00, (byte) 0xF0,
                                0x01, (byte) 0xF8, 0x03, 0x4B, 0x18, 0x47, (byte) 0xC0, 0x46,
                                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                                0x00, 0x00, 0x00, 0x00
                        };
                        ByteUtils.writeShort(hookData, 0x10, count);
                        ByteUtils.writeInt(hookData, 0x14, mapping.SetMultiuseSpriteTemplateToPokemon() + 0x1);
                        ByteUtils.writeInt(hookData, 0x18, method + 0x28 + 0x1);
                        delegate.put("CreateNidoranFSpriteHookDataBuffer", new ByteChunk(0x0, hookData, 0x0, true));
                    }
                }
                break;
                case RUBY: {
                    if (OpCode.find(count) == null) {
                        final byte[] hookData = {
                                0x64, 0x68, 0x00, (byte) 0x94, 0x23, 0x68, 0x01, (byte) 0x93,
                                0x01, 0x4C, 0x02, 0x4B, 0x18, 0x47, (byte) 0xC0, 0x46,
                                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                                0x00
                        };
                        ByteUtils.writeShort(hookData, 0x10, count);
                        ByteUtils.writeInt(hookData, 0x14, mapping.CreateAzurillSprite() + 0x2c + 0x1);
                        delegate.put("CreateAzurillSpriteHookDataBuffer", new ByteChunk((int) 0x0, hookData, 0x0, true));
                    }
                }
                break;
            }
        }

        return delegate;
    }

    @Override
    public String getTitle() {
        return "博士介绍";
    }

    public void onFileSelected(FileEntry entry) {
        // All handling is passed on to loadFileEntry.
        loadFileEntry(entry);
    }

}

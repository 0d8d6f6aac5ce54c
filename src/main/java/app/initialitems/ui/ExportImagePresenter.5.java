package app.initialitems.ui;

import com.bralerex.tools.activity.InitialThingActivity;
import com.bralerex.tools.utils.rom.RomMapping;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.PokeTextSpinner;
import app.settings.GameVersion;
import app.cache.codec.image.ByteChunk;
import app.editor.core.project.GameSession;
import app.cache.codec.image.OpCode;
import app.codec.lz77.BackgroundResult;
import app.codec.lz77.FrameCursor;
import app.cache.io.ByteUtils;
import app.editor.core.rom.io.PokemonData;
import app.cache.PairRecord;
import app.about.ui.ActivityPresenter;

/**
 * Writes the intro-screen assets and code hooks for one export. Anything appended after startAddr
 * is counted in the returned total. pairRecord keeps the previous export's cursors and values, so
 * unchanged settings are not rewritten.
 */
public class ExportImagePresenter extends ActivityPresenter<InitialThingActivity> {

    public NumberEditText speciesInput;
    public PokeTextSpinner slotSpinner;
    public PairRecord pairRecord = new PairRecord();
    public BackgroundResult bgResult = null;
    public BackgroundResult spareResult1 = null;
    public BackgroundResult spareResult2 = null;
    public BackgroundResult spareResult3 = null;
    public BackgroundResult spareResult4 = null;
    public BackgroundResult femalePlayerEntry = null;
    public boolean bgmHookApplied = false;

    /**
     * Writes the intro images, palettes and hooks into the ROM starting at startAddr
     * and returns the number of bytes written from there.
     */
    @Override
    public int handleResult(int startAddr, GameSession project) {
        PokemonData dataProject = romSession.getPokemonData();
        RomMapping ar = dataProject.getRomMapping();
        GameVersion version = dataProject.version;
        // Each appended block lands at startAddr + totalBytes, so the order of the blocks below
        // fixes the layout. Reordering them moves every later address.
        int totalBytes = 0;
        int currentOffset = 0;

        // Background Image
        ByteChunk bgImaKey = project.getBuffer("bgImgPicBuffer");
        if (bgImaKey != null) {
            int bgImgOffset = startAddr + totalBytes;
            // encodeDefault returns the number of bytes written. The tilemap therefore starts
            // directly after the encoded image.
            totalBytes += bgImaKey.encodeDefault(romSession, bgImgOffset, true);

            ByteChunk bgImaValListKey = project.getBuffer("bgTilemapBuffer");
            int tilemapOffset = startAddr + totalBytes;
            totalBytes += bgImaValListKey.encodeDefault(romSession, tilemapOffset, true);

            // Write palette
            ByteChunk bgImaPalKey = project.getBuffer("bgImgPalBuffer");
            // The palette's destination is the value returned by getLength(), not space after
            // startAddr. The palette adds nothing to totalBytes.
            currentOffset = bgImaPalKey.getLength();
            romSession.writeBytes(currentOffset, bgImaPalKey.getBytes());
            // On every version except FireRed, the same palette bytes are written a second time,
            // 0x20 further on.
            if (version.isFireRedProject()== false) {
                romSession.writeBytes(currentOffset + 0x20, bgImaPalKey.getBytes());
            }

            // Update pair record
            pairRecord.firstPair = (FrameCursor) bgImaValListKey.getPayload();
            // firstPair holds the tilemap cursor. secondPair holds the image cursor, which also
            // carries the palette location.
            pairRecord.firstPair.setAddress(tilemapOffset);
            pairRecord.secondPair = (FrameCursor) bgImaKey.getPayload();
            pairRecord.secondPair.setAddress(bgImgOffset);
            pairRecord.secondPair.setPaletteOffset(currentOffset);
        }

        // Start Birch    Image
        ByteChunk birchImgDataKey = project.getBuffer("birchImgPicDataBuffer");
        if (birchImgDataKey != null) {
            currentOffset = startAddr + totalBytes;
            totalBytes += birchImgDataKey.encodeDefault(romSession, currentOffset, true);
            // Write palette
            ByteChunk birchImgPalKey = project.getBuffer("birchImgPalBuffer");
            currentOffset = birchImgPalKey.getLength();
            byte[] doodles = birchImgPalKey.getBytes();
            romSession.writeRaw(currentOffset, doodles);
            pairRecord.thirdPair = (FrameCursor) birchImgDataKey.getPayload();
            // The address comes from the chunk's own getOffset() after encoding, rather than from
            // the offset computed above.
            pairRecord.thirdPair.setAddress(birchImgDataKey.getOffset());
        }

        // Start Rival Image
        ByteChunk rivalImgDataKey = project.getBuffer("rivalPicDataBuffer");
        if (rivalImgDataKey != null) {
            // Write image
            currentOffset = startAddr + totalBytes;
            totalBytes += rivalImgDataKey.encodeDefault(romSession, currentOffset, true);
            FrameCursor rivalCursor = (FrameCursor) rivalImgDataKey.getPayload();
            rivalCursor.setAddress(rivalImgDataKey.getOffset());
            ByteChunk rivalImgPalKey = project.getBuffer("rivalPalBuffer");
            // This reads the cursor stored by the previous export, before it is replaced below. If
            // it has advanced, the palette is appended and counted in totalBytes. Otherwise it is
            // written at its own location and not counted.
            if (pairRecord.fourthPair .hasAdvanced()) {
                // Write palette
                currentOffset = startAddr + totalBytes;
                totalBytes += rivalImgPalKey.encodeDefault(romSession, currentOffset, true);
                rivalCursor.setPaletteOffset(rivalImgPalKey.getOffset());
            } else {
                // Write palette
                currentOffset = rivalImgPalKey.getLength();
                byte[] formica = rivalImgPalKey.getBytes();
                romSession.writeRaw(currentOffset, formica);
                rivalCursor.setPaletteOffset(currentOffset);
            }
            pairRecord.fourthPair  = rivalCursor;
        }

        // Start Male Hero
        ByteChunk maleHeroImgDataKey = project.getBuffer("malePlayerPicDataBuffer");
        if (maleHeroImgDataKey != null) {
            // Write image
            currentOffset = startAddr + totalBytes;
            totalBytes += maleHeroImgDataKey.encodeDefault(romSession, currentOffset, true);
            FrameCursor maleHeroCursor = (FrameCursor) maleHeroImgDataKey.getPayload();
            maleHeroCursor.setAddress(maleHeroImgDataKey.getOffset());
            ByteChunk maleHeroImgPalKey = project.getBuffer("malePlayerPalBuffer");
            // Same rule as the rival block: the stored cursor is checked before being replaced.
            if (pairRecord.maleHeroPair  .hasAdvanced()) {
                // Write palette
                currentOffset = startAddr + totalBytes;
                totalBytes += maleHeroImgPalKey.encodeDefault(romSession, currentOffset, true);
                maleHeroCursor.setPaletteOffset(maleHeroImgPalKey.getOffset());
            } else {
                // Write palette
                currentOffset = maleHeroImgPalKey.getLength();
                byte[] maleHeroPal = maleHeroImgPalKey.getBytes();
                romSession.writeRaw(currentOffset, maleHeroPal);
                maleHeroCursor.setPaletteOffset(currentOffset);
            }
            pairRecord.maleHeroPair  = maleHeroCursor;
        }

        // Start Female Hero
        ByteChunk femaleHeroImgDataKey = project.getBuffer("femalePlayerPicDataBuffer");
        if (femaleHeroImgDataKey != null) {
            // Write image
            currentOffset = startAddr + totalBytes;
            totalBytes += femaleHeroImgDataKey.encodeDefault(romSession, currentOffset, true);
            FrameCursor femaleHeroCursor = (FrameCursor) femaleHeroImgDataKey.getPayload();
            femaleHeroCursor.setAddress(femaleHeroImgDataKey.getOffset());
            ByteChunk femaleHeroImgPalKey = project.getBuffer("femalePlayerPalBuffer");
            // Same rule as the rival block: the stored cursor is checked before being replaced.
            if (pairRecord.femaleHeroPair  .hasAdvanced()) {
                // Write palette
                currentOffset = startAddr + totalBytes;
                totalBytes += femaleHeroImgPalKey.encodeDefault(romSession, currentOffset, true);
                femaleHeroCursor.setPaletteOffset(femaleHeroImgPalKey.getOffset());
            } else {
                // Write palette
                currentOffset = femaleHeroImgPalKey.getLength();
                byte[] femaleHairData = femaleHeroImgPalKey.getBytes();
                romSession.writeRaw(currentOffset, femaleHairData);
                femaleHeroCursor.setPaletteOffset(currentOffset);
            }
            pairRecord.femaleHeroPair  = femaleHeroCursor;
        }

        // Platform Image
        ByteChunk platformImgKey = project.getBuffer("platformImgPicBuffer");
        if (platformImgKey != null) {
            int platformImgOffset = startAddr + totalBytes;
            totalBytes += platformImgKey.encodeDefault(romSession, platformImgOffset, true);
            ByteChunk platformImgValListKey = project.getBuffer("platformImgPalBuffer");
            currentOffset = startAddr + totalBytes;
            totalBytes += platformImgValListKey.encodeDefault(romSession, currentOffset, true);
            pairRecord.sixthPair = (FrameCursor) platformImgKey.getPayload();
            pairRecord.sixthPair.setAddress(platformImgOffset);
            pairRecord.sixthPair.setPaletteOffset(currentOffset);
        }

        // Write intro music number
        byte[] stmt;
        // The speciesInput value is what gets written as the intro music number.
        int soulFormat = speciesInput.getIntValue();
        int previousSpecies = pairRecord.lastSpecies;
        // Skipped when the value matches the last export. lastSpecies is updated only after a
        // successful branch below.
        if (soulFormat != previousSpecies) {
            ByteChunk bgmHookKey = project.getBuffer("bgmNumHookDataBuffer");
            if (bgmHookKey != null) {
                // Hook inject music number
                currentOffset = startAddr + totalBytes;
                totalBytes += bgmHookKey.applyHook(romSession, currentOffset, false, false);
                int jumpAddress;
                // This is an 8-byte jump stub whose last four bytes receive the hook address. For
                // example, a hook written at 0x08800000 gives 0x08800001.
                stmt = new byte[]{(byte) 0x00, (byte) 0x48, (byte) 0x00, (byte) 0x47, (byte) 0, (byte) 0, (byte) 0, (byte) 0};
                jumpAddress = currentOffset + 1;
                ByteUtils.writeValueAt(stmt, 4, jumpAddress);
                // The stub overwrites code at a version-specific site. Each site is 2 bytes after
                // the matching direct-write address below: 0x78/0x76, 0xAC/0xAA, 0xC4/0xC2.
                switch (version.getProjectName()) {
                    case FIRE_RED:
                        jumpAddress = ar.Task_OakSpeech_Init() + 0x78;
                        break;
                    case RUBY:
                        jumpAddress = ar.Task_NewGameSpeech1() + 0xAC;
                        break;
                    default:
                        jumpAddress = ar.Task_NewGameBirchSpeech_Init() + 0xC4;
                        break;
                }
                romSession.writeBytes(jumpAddress, stmt);
                bgmHookApplied = true;
            } else {
                // Write music number directly
                OpCode bgmOpCode = OpCode.fromValue(soulFormat);
                int bgmAddress;
                switch (version.getProjectName()) {
                    case FIRE_RED:
                        bgmAddress = ar.Task_OakSpeech_Init() + 0x76;
                        break;
                    case RUBY:
                        bgmAddress = ar.Task_NewGameSpeech1() + 0xAA;
                        break;
                    default:
                        bgmAddress = ar.Task_NewGameBirchSpeech_Init() + 0xC2;
                        break;
                }
                // fromValue can yield null. In that case no bytes are written now, and a deferred
                // patch receives both the old and new values.
                if (bgmOpCode != null) {
                    stmt = bgmOpCode.getBytesAt(0);
                    romSession.writeBytes( bgmAddress, stmt);
                } else {
                    // Apply patch
                    final int speciesSelected = soulFormat;
                    romSession.getPatchBuilder().addPatch(bgmAddress, 0x0032, (cs, patchMeta) -> applySpeciesChange(previousSpecies, speciesSelected, cs, patchMeta));
                }
            }
            pairRecord.lastSpecies = soulFormat;
        }

        // Write Sprite table
        int sprite = this.slotSpinner.getSelectedItemPosition() + 1;
        int previousSlot = pairRecord.lastSlot;
        // Skipped when the slot matches the last export. lastSlot is updated after the switch.
        if (sprite != previousSlot) {
            switch (version.getProjectName()) {
                case FIRE_RED:
                    // Fire red Modify Nidoran F
                    int spriteFunc = ar.CreateNidoranFSprite();
                    // Both tables use 8-byte entries. For example, slot 3 points at base + 0x18 in
                    // each table.
                    int paletteAddress = romSession.getPokemonData().getPaletteBase() + (sprite * 8);
                    int spriteAddress = dataProject.getBaseAddress() + (sprite * 8);
                    romSession.writePointer( spriteFunc + 0x74, paletteAddress);
                    romSession.writePointer( spriteFunc + 0x78, spriteAddress);
                    ByteChunk nidoranFSpriteHookKey = project.getBuffer("CreateNidoranFSpriteHookDataBuffer");
                    if (nidoranFSpriteHookKey != null) {
                        // Hook the sprite creation
                        currentOffset = startAddr + totalBytes;
                        totalBytes += nidoranFSpriteHookKey.applyHook(romSession, currentOffset, false, false);
                        int jumpAddress;
                        stmt = new byte[]{(byte) 0x00, (byte) 0x48, (byte) 0x00, (byte) 0x47, (byte) 0, (byte) 0, (byte) 0, (byte) 0};
                        jumpAddress = currentOffset + 1;
                        ByteUtils.writeValueAt(stmt, 4, jumpAddress);
                        // The FireRed stub replaces code 0x20 into the sprite function. The
                        // pointer writes above happen whether or not a hook exists.
                        romSession.writeBytes(spriteFunc + 0x20, stmt);
                    } else {
                        final int gbaHeader = spriteFunc + 0x20;
                        // With no hook buffer, the slot change is deferred to a patch at the same
                        // site the stub would have used.
                        romSession.getPatchBuilder().addPatch(gbaHeader, 0x0032, (cs, patchMeta) -> applySlotChange(previousSlot, sprite, cs, patchMeta));
                    }
                    break;
                case RUBY:
                    // Azurill
                    spriteFunc = ar.CreateAzurillSprite();
                    paletteAddress = romSession.getPokemonData().getPaletteBase() + (sprite * 8);
                    spriteAddress = dataProject.getBaseAddress() + (sprite * 8);
                    romSession.writePointer( spriteFunc + 0x5c, paletteAddress);
                    romSession.writePointer( spriteFunc + 0x68, spriteAddress);
                    ByteChunk azurillHookKey = project.getBuffer("CreateAzurillSpriteHookDataBuffer");
                    if (azurillHookKey != null) {
                        // Hook the sprite creation
                        currentOffset = startAddr + totalBytes;
                        totalBytes += azurillHookKey.applyHook(romSession, currentOffset, false, false);
                        int jumpAddress;
                        // The Ruby stub is 10 bytes. Its address still occupies bytes 4 to 7, and
                        // two fixed bytes follow it.
                        stmt = new byte[]{(byte) 0x00, (byte) 0x4B, (byte) 0x18, (byte) 0x47, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
                                (byte) 0x01, (byte) 0x9B};
                        jumpAddress = currentOffset + 1;
                        ByteUtils.writeValueAt(stmt, 4, jumpAddress);
                        romSession.writeBytes(spriteFunc + 0x24, stmt);
                    } else {
                        // No hook: write species id for Azurill
                        OpCode speciesOpCode = OpCode.fromValue(sprite);
                        romSession.writeBytes( spriteFunc + 0x2a, speciesOpCode.getBytesAt(4));
                    }
                    break;
                default:
                    // Write species id for Lotad
                    spriteFunc = ar.NewGameBirchSpeech_CreateLotadSprite();
                    // Versions other than FireRed and Ruby never use a hook. The slot value is
                    // written straight into the sprite function.
                    romSession.writeValue( spriteFunc + 0x30, sprite);
                    break;
            }
            pairRecord.lastSlot = sprite;
        }

        // Reset cached results
        this.bgResult = null;
        this.spareResult1 = null;
        this.spareResult2 = null;
        this.spareResult3 = null;
        this.spareResult4 = null;
        this.femalePlayerEntry = null;
        return totalBytes;
    }

}

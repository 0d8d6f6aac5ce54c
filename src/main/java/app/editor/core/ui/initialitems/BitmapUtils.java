package app.editor.core.ui.initialitems;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import app.editor.core.AppConstants;
import app.cache.SceneOffsets;
import app.cache.codec.image.LayerImage;
import app.editor.core.listener.RomAccessor;
import app.editor.core.rom.SpriteBitmaps;
import app.editor.core.rom.TileSet2;
import app.editor.core.rom.asm.CpuState;
import app.editor.core.rom.asm.Disassembler;
import app.editor.core.rom.data.PokemonData;
import app.codec.lz77.BackgroundResult;
import app.codec.lz77.FrameCursor;
import app.editor.core.rom.graphics.RomPaletteColor;
import app.about.ui.ActivityPresenter;
import com.bralerex.tools.activity.InitialThingActivity;
import com.bralerex.tools.utils.rom.RomMapping;
import com.bralerex.tools.widget.GbaLayerImageView;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.PokeTextSpinner;

/**
 * Presenter for InitialThingActivity. It reads the intro scene's background, professor, platform
 * and species sprites, plus the song id, from the ROM, then shows them as layers and previews.
 */
public class BitmapUtils extends ActivityPresenter<InitialThingActivity> {
    public PokeTextSpinner pokeTextSpinner;
    public NumberEditText numberEditText;
    public View intervalLayout;
    public ImageView imageView;
    public View dividerView;
    public GbaLayerImageView layerImageView;
    public View exportDialog;
    public final RomAccessor romAccessor = new PresenterRomAccessor(this);
    public BackgroundResult backgroundResult = null;
    public boolean loadingFlag = false;

    /**
     * Builds an action and hands it to runTask. onDataReady fills the shared state and the layer
     * view. onStart copies that state into the widgets.
     */
    public final void setupLayers() {
        AppConstants.Action action = new AppConstants.Action() {
            // Matches the PlayBGM call, either a direct bl or a bx through a register holding its address
            private void findMusicCallRuby(int address, CpuState cpu, Disassembler.Instruction instruction) {
                String opcode = instruction.getMnemonic();
                int target = instruction.getOperand();
                boolean invert = "bl".equals(opcode);
                // For bl the operand is the branch target itself. For bx it is a register number,
                // so that register's value is compared with the address plus bit 0, the
                // Thumb-state bit a bx target carries. With address 0x08071A44 the register must
                // hold 0x08071A45.
                if ((invert && target == address) || ("bx".equals(opcode) && cpu.getRegister(target) == (address | 0x01))) {
                    // The flag ends up true only when the call was matched through bx, and false
                    // for a direct bl.
                    BitmapUtils.setFlag(BitmapUtils.this, !invert);
                    // Register 0 holds the first argument at the moment of the call, which is the
                    // value passed to PlayBGM.
                    BitmapUtils.getState(BitmapUtils.this).songId = cpu.getRegister(0);
                    // Stopping at the first match keeps a later call inside the scan window from
                    // overwriting songId.
                    cpu.stop();
                }
            }

            // Matches the PlayBGM call, either a direct bl or a bx through a register holding its address
            private void findMusicCallDefault(int address, CpuState cpu, Disassembler.Instruction instruction) {
                String opcode = instruction.getMnemonic();
                int target = instruction.getOperand();
                boolean invert = "bl".equals(opcode);
                // Same test and effects as findMusicCallRuby.
                if ((invert && target == address) || ("bx".equals(opcode) && cpu.getRegister(target) == (address | 0x01))) {
                    BitmapUtils.setFlag(BitmapUtils.this, !invert);
                    BitmapUtils.getState(BitmapUtils.this).songId = cpu.getRegister(0);
                    cpu.stop();
                }
            }

            // Matches the PlayBGM call, either a direct bl or a bx through a register holding its address
            private void findMusicCallFireRed(int address, CpuState cpu, Disassembler.Instruction instruction) {
                String opcode = instruction.getMnemonic();
                int target = instruction.getOperand();
                boolean invert = "bl".equals(opcode);
                // Same test and effects as findMusicCallRuby.
                if ((invert && target == address) || ("bx".equals(opcode) && cpu.getRegister(target) == (address | 0x01))) {
                    BitmapUtils.setFlag(BitmapUtils.this, !invert);
                    BitmapUtils.getState(BitmapUtils.this).songId = cpu.getRegister(0);
                    cpu.stop();
                }
            }

            @Override
            public void onStart() {
                // Pending keyboard, dialog and popup are closed before the widgets are refilled.
                BitmapUtils.hideKeyboard(BitmapUtils.this, null);
                BitmapUtils.hideDialog(BitmapUtils.this, null);
                BitmapUtils.dismissPopup(BitmapUtils.this, null);
                BitmapUtils.getSpinner(BitmapUtils.this).setDataList(((InitialThingActivity) BitmapUtils.getHost(BitmapUtils.this)).getTaskList());
                // The data list is set first so the index exists. speciesId counts from 1 and the
                // spinner from 0, so species 1 selects row 0.
                BitmapUtils.getSpinner(BitmapUtils.this).setSelection(BitmapUtils.getState(BitmapUtils.this).speciesId - 0x01);
                BitmapUtils.getEditText(BitmapUtils.this).setValue(BitmapUtils.getState(BitmapUtils.this).songId);
                BitmapUtils.getImage(BitmapUtils.this).setImageBitmap(BitmapUtils.getState(BitmapUtils.this).firstPreview.toBitmap());
                BitmapUtils.getSecondImage(BitmapUtils.this).setImageBitmap(BitmapUtils.getState(BitmapUtils.this).secondPreview.toBitmap());
                // In the shown branches only FIRE_RED assigns thirdPreview. INVISIBLE keeps the
                // view's space, so the layout does not shift.
                if (BitmapUtils.getState(BitmapUtils.this).thirdPreview != null) {
                    BitmapUtils.getPreview(BitmapUtils.this).setImageBitmap(BitmapUtils.getState(BitmapUtils.this).thirdPreview.toBitmap());
                } else {
                    BitmapUtils.getPreview(BitmapUtils.this).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onDataReady() {
                PokemonData data = BitmapUtils.getRomSource(BitmapUtils.this).getPokemonData();
                RomMapping mapping = data.getMapping();
                SceneOffsets config = ((InitialThingActivity) BitmapUtils.getOwnerActivity(BitmapUtils.this)).getSceneOffsets();
                LayerImage professorLayer;
                LayerImage pokemonLayer;
                LayerImage platformLayer;
                // Every project other than FIRE_RED and RUBY takes the default branch.
                switch (data.romInfo.getProjectName()) {
                    case FIRE_RED: {
                        int startAddress = mapping.Task_OakSpeech_Init();
                        int loadBgTileAddress = mapping.LoadTrainerPic();
                        int loadPokemonSpriteAddress = mapping.CreatePikachuOrPlatformSprites();
                        FrameCursor backgroundTiles = BitmapUtils.romForFireRedBackgroundTiles(BitmapUtils.this).readSprite(config.tilesetAddress, config.paletteAddress,
                                8, 16);
                        FrameCursor backgroundMap = BitmapUtils.romForFireRedBackgroundMap(BitmapUtils.this).readSprite(config.tilemapAddress, config.paletteAddress,
                                8, 16);
                        BitmapUtils.getState(BitmapUtils.this).backgroundTiles = backgroundTiles;
                        BitmapUtils.getState(BitmapUtils.this).backgroundMap = backgroundMap;
                        //向创建图块集方法传递必需参数
                        RomPaletteColor[] colorPalette = backgroundTiles.getPalette().getColors();
                        BitmapUtils.getState(BitmapUtils.this).background = TileSet2.createTiles(backgroundTiles.getPalette(),
                                backgroundMap.getPalette().getTileData(), colorPalette, 256, 160, 16, 16);
                        // ORing in 0x08000000 turns the mapped offset into the ROM bus address
                        // that branch targets use, so 0x00071A44 becomes 0x08071A44. Without it
                        // the bl/bx comparison never matches.
                        int musicAddress = mapping.PlayBGM() | 0x08000000;
                        // The scan starts 118 bytes into Task_OakSpeech_Init with a length of 50.
                        // If the call lies outside that window, nothing matches and songId keeps
                        // its previous value.
                        BitmapUtils.romForFireRedSpeechScan(BitmapUtils.this).getDisassembler().scan(startAddress + 118, 50,
                                (cpu, instruction) -> this.findMusicCallFireRed(musicAddress, cpu, instruction));
                        int professorTiles = BitmapUtils.romForProfessorTiles(BitmapUtils.this).readPointer(loadBgTileAddress + 0x110);
                        // The pointer read from the routine is moved back by 0xC0 before use, so
                        // 0x08E66C40 becomes 0x08E66B80. The preview palettes below subtract 0x80
                        // or 0xC0 the same way.
                        int professorPalette = BitmapUtils.romForProfessorPalette(BitmapUtils.this).readPointer(loadBgTileAddress + 0x10C) - 0xC0;
                        FrameCursor professorSprite = BitmapUtils.romForProfessorSprite(BitmapUtils.this).readSprite(professorTiles, professorPalette, 0x40, 0x100);
                        BackgroundResult professorImage = professorSprite.getPalette();
                        RomPaletteColor[] baseColors = professorImage.getColors();
                        RomPaletteColor[] paletteColors = BitmapUtils.romForFireRedPalette(BitmapUtils.this).readRange(config.paletteAddress, 0x30);
                        // Overwrites the first 0x30 (48) sprite colors with the background
                        // palette. getColors() must return at least 48 entries or arraycopy throws
                        // ArrayIndexOutOfBoundsException. setColors then applies the result.
                        System.arraycopy(paletteColors, 0x00, baseColors, 0, paletteColors.length);
                        professorImage.setColors(baseColors);
                        BitmapUtils.getState(BitmapUtils.this).professorSprite = professorSprite;
                        professorLayer = new LayerImage("博士", professorImage.getBitmap(), 88, 16);
                        int firstTiles = BitmapUtils.romForFirstPreviewTiles(BitmapUtils.this).readPointer(loadBgTileAddress + 0x38);
                        int firstPalette = BitmapUtils.romForFirstPreviewPalette(BitmapUtils.this).readPointer(loadBgTileAddress + 0x34);
                        FrameCursor firstSprite = BitmapUtils.romForFirstPreview(BitmapUtils.this).readSprite(firstTiles, firstPalette - 0x80, 0x40, 0x100);
                        BackgroundResult firstImage = firstSprite.getPalette();
                        RomPaletteColor[] firstColors = firstImage.getColors();
                        // The same 48 background colors go into each preview palette.
                        // paletteColors is only read here, so reusing it for all four copies gives
                        // them identical leading colors.
                        System.arraycopy(paletteColors, 0x00, firstColors, 0, paletteColors.length);
                        firstImage.setColors(firstColors);
                        BitmapUtils.getState(BitmapUtils.this).firstPreview = firstSprite;
                        int secondTiles = BitmapUtils.romForSecondPreviewTiles(BitmapUtils.this).readPointer(loadBgTileAddress + 0x50);
                        int secondPalette = BitmapUtils.romForSecondPreviewPalette(BitmapUtils.this).readPointer(loadBgTileAddress + 0x4C);
                        FrameCursor secondSprite = BitmapUtils.romForSecondPreview(BitmapUtils.this).readSprite(secondTiles, secondPalette - 0x80, 0x40, 0x100);
                        BackgroundResult secondImage = secondSprite.getPalette();
                        RomPaletteColor[] secondColors = secondImage.getColors();
                        System.arraycopy(paletteColors, 0, secondColors, 0, paletteColors.length);
                        secondImage.setColors(secondColors);
                        BitmapUtils.getState(BitmapUtils.this).secondPreview = secondSprite;
                        int thirdTiles = BitmapUtils.romForThirdPreviewTiles(BitmapUtils.this).readPointer(loadBgTileAddress + 0x70);
                        int thirdPalette = BitmapUtils.romForThirdPreviewPalette(BitmapUtils.this).readPointer(loadBgTileAddress + 0x6C);
                        FrameCursor thirdSprite = BitmapUtils.romForThirdPreview(BitmapUtils.this).readSprite(thirdTiles, thirdPalette - 0xC0, 0x40, 0x100);
                        BackgroundResult thirdImage = thirdSprite.getPalette();
                        RomPaletteColor[] thirdColors = thirdImage.getColors();
                        System.arraycopy(paletteColors, 0, thirdColors, 0, paletteColors.length);
                        thirdImage.setColors(thirdColors);
                        BitmapUtils.getState(BitmapUtils.this).thirdPreview = thirdSprite;
                        // Two levels of indirection: the word at routine + 0x180 points to an
                        // entry, and that entry holds the tile pointer. The palette at + 0x184
                        // follows the same pattern.
                        int platformTilesEntry = BitmapUtils.romForPlatformTilesEntry(BitmapUtils.this).readPointer(loadPokemonSpriteAddress + 0x180);
                        int platformTiles = BitmapUtils.romForPlatformTiles(BitmapUtils.this).readPointer(platformTilesEntry);
                        int platformPaletteEntry = BitmapUtils.romForPlatformPaletteEntry(BitmapUtils.this).readPointer(loadPokemonSpriteAddress + 0x184);
                        int platformPalette = BitmapUtils.romForPlatformPalette(BitmapUtils.this).readPointer(platformPaletteEntry);
                        FrameCursor platformSprite = BitmapUtils.romForPlatformSprite(BitmapUtils.this).readSprite(platformTiles, platformPalette, 32, 16);
                        BitmapUtils.getState(BitmapUtils.this).platformSprite = platformSprite;
                        Bitmap frames = platformSprite.getPalette().getBitmap();
                        // 96 x 32 fits exactly three 32-pixel frames in a row.
                        Bitmap strip = Bitmap.createBitmap(96, 32, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(strip);
                        // lay the three stacked 32x32 frames out side by side
                        int frame = 0;
                        do {
                            // Frame n is read from rows n*32 to (n+1)*32 of the stacked bitmap and
                            // drawn at columns n*32 to (n+1)*32. For n = 2 that is source
                            // (0,64)-(32,96) to destination (64,0)-(96,32), so the source must be
                            // at least 96 pixels tall.
                            Rect source = new Rect(0, frame * 32, 32, (frame + 1) * 32);
                            Rect destination = new Rect(frame * 32, 0, (frame + 1) * 32, 32);
                            canvas.drawBitmap(frames, source, destination, null);
                            ++frame;
                        }
                        while (frame < 0x03);
                        platformLayer = new LayerImage("站台", strip, 72, 95);
                        int nidoranCreator = mapping.CreateNidoranFSprite();
                        int picEntry = BitmapUtils.romForNidoranPicEntry(BitmapUtils.this).readPointer(nidoranCreator + 0x74);
                        int paletteEntry = BitmapUtils.romForNidoranPaletteEntry(BitmapUtils.this).readPointer(nidoranCreator + 0x78);
                        // speciesId is stored before the checks below because both fallbacks index
                        // the tables by it.
                        BitmapUtils.getState(BitmapUtils.this).speciesId = BitmapUtils.findSpecies(BitmapUtils.this, picEntry);
                        int picData = BitmapUtils.romForNidoranPic(BitmapUtils.this).readPointer(picEntry);
                        int paletteData = BitmapUtils.romForNidoranPalette(BitmapUtils.this).readPointer(paletteEntry);
                        // invalid pointers fall back to the species' entries in the picture and palette tables
                        int picAddress;
                        // A zero pointer, or one with the top bit set that reads as negative in an
                        // int, is handled like one getValid rejects. Table entries are 8 bytes
                        // apart, so species 29 sits at table + 0xE8.
                        if (picData <= 0 || !BitmapUtils.romForNidoranPicCheck(BitmapUtils.this).getValid(picData)) {
                            picAddress = BitmapUtils.romForNidoranPicFallback(BitmapUtils.this).readPointer(BitmapUtils.romForNidoranPicTable(BitmapUtils.this).getPokemonData().getFrontPicTable()
                                    + BitmapUtils.getState(BitmapUtils.this).speciesId * 0x08);
                        } else {
                            picAddress = picData;
                        }
                        int paletteAddress;
                        // Same rule as the picture pointer, using the palette table with the same
                        // 8-byte stride.
                        if (paletteData <= 0 || !BitmapUtils.romForNidoranPaletteCheck(BitmapUtils.this).getValid(paletteData)) {
                            paletteAddress = BitmapUtils.romForNidoranPaletteFallback(BitmapUtils.this).readPointer(data.getPaletteTable()
                                    + BitmapUtils.getState(BitmapUtils.this).speciesId * 0x08);
                        } else {
                            paletteAddress = paletteData;
                        }
                        FrameCursor pokemonSprite = BitmapUtils.romForNidoranSprite(BitmapUtils.this).readSprite(picAddress, paletteAddress, 0x40, 0x10);
                        pokemonLayer = new LayerImage("宝可梦", pokemonSprite.getPalette().getBitmap(), 66, 64);
                        pokemonLayer.setClickable(false);
                        break;
                    }

                    case RUBY: {
                        int loadBritImageAddress = mapping.Task_NewGameSpeech1();
                        int createStarterAnimAddress = mapping.CreateBirchSprite();
                        FrameCursor pikachuSprite = BitmapUtils.romForRubyBackgroundTiles(BitmapUtils.this).readSprite(config.tilesetAddress, config.paletteAddress, 8, 16);
                        FrameCursor bgTileSet2 = BitmapUtils.romForRubyBackgroundMap(BitmapUtils.this).readSprite(config.tilemapAddress, config.paletteAddress, 8, 16);
                        BitmapUtils.getState(BitmapUtils.this).backgroundTiles = pikachuSprite;
                        BitmapUtils.getState(BitmapUtils.this).backgroundMap = bgTileSet2;
                        // Reads 32 colors, then replaces them: entries 0 to 15 come from the
                        // tileset palette and 16 to 31 from the tilemap palette. Both getColors()
                        // arrays need at least 16 entries and the range at least 32.
                        RomPaletteColor[] buffer = BitmapUtils.romForRubyPalette(BitmapUtils.this).readRange(config.paletteAddress, 32);
                        System.arraycopy(pikachuSprite.getPalette().getColors(), 0, buffer, 0, 16);
                        System.arraycopy(bgTileSet2.getPalette().getColors(), 0, buffer, 16, 16);
                        BitmapUtils.getState(BitmapUtils.this).background = TileSet2.createTiles(
                                pikachuSprite.getPalette(), bgTileSet2.getPalette().getTileData(),
                                buffer, 256, 160, 16, 16);
                        int playBgmAddress = mapping.PlayBGM();
                        int musicAddress = playBgmAddress | 0x08000000;
                        // The scan starts 170 bytes into Task_NewGameSpeech1 with a length of 50.
                        // Without a match songId keeps its previous value.
                        BitmapUtils.romForRubySpeechScan(BitmapUtils.this).getDisassembler().scan(loadBritImageAddress + 170, 50,
                                (cpu, instruction) -> this.findMusicCallRuby(musicAddress, cpu, instruction));
                        int birchTemplate = BitmapUtils.romForRubyBirchTemplate(BitmapUtils.this).readPointer(createStarterAnimAddress + 0x3C);
                        int birchFrames = BitmapUtils.romForRubyBirchFrames(BitmapUtils.this).readPointer(birchTemplate + 0x0C);
                        int birchTiles = BitmapUtils.romForRubyBirchTiles(BitmapUtils.this).readPointer(birchFrames);
                        int birchPaletteEntry = BitmapUtils.romForRubyBirchPaletteEntry(BitmapUtils.this).readPointer(createStarterAnimAddress + 0x38);
                        int birchPalette = BitmapUtils.romForRubyBirchPalette(BitmapUtils.this).readPointer(birchPaletteEntry);
                        BackgroundResult birchImage = BitmapUtils.romForRubyBirchImage(BitmapUtils.this).readImage(birchTiles, birchPalette, 0x40, 0x40, 0x10);
                        BitmapUtils.getState(BitmapUtils.this).professorSprite = new FrameCursor(birchImage,
                                birchTiles, birchPalette, 0x800, 32, 0x800, 32);
                        professorLayer = new LayerImage("博士", birchImage.getBitmap(), 104, 28);
                        BitmapUtils.hideLoading(BitmapUtils.this);
                        int azurillAnimAddress = mapping.CreateAzurillSprite();
                        int picEntry = BitmapUtils.romForAzurillPicEntry(BitmapUtils.this).readPointer(azurillAnimAddress + 0x5C);
                        int paletteEntry = BitmapUtils.romForAzurillPaletteEntry(BitmapUtils.this).readPointer(azurillAnimAddress + 0x68);
                        BitmapUtils.getState(BitmapUtils.this).speciesId = BitmapUtils.findSpecies(BitmapUtils.this, picEntry);
                        int picData = BitmapUtils.romForAzurillPic(BitmapUtils.this).readPointer(picEntry);
                        int paletteData = BitmapUtils.romForAzurillPalette(BitmapUtils.this).readPointer(paletteEntry);
                        // invalid pointers fall back to the species' entries in the picture and palette tables
                        int picAddress;
                        // Same fallback rule as the FIRE_RED branch: zero, negative or invalid
                        // pointers use the species tables.
                        if (picData <= 0 || !BitmapUtils.romForAzurillPicCheck(BitmapUtils.this).getValid(picData)) {
                            picAddress = BitmapUtils.romForAzurillPicFallback(BitmapUtils.this).readPointer(BitmapUtils.romForAzurillPicTable(BitmapUtils.this).getPokemonData().getFrontPicTable()
                                    + BitmapUtils.getState(BitmapUtils.this).speciesId * 0x08);
                        } else {
                            picAddress = picData;
                        }
                        int paletteAddress;
                        if (paletteData <= 0 || !BitmapUtils.romForAzurillPaletteCheck(BitmapUtils.this).getValid(paletteData)) {
                            paletteAddress = BitmapUtils.romForAzurillPaletteFallback(BitmapUtils.this).readPointer(data.getPaletteTable()
                                    + BitmapUtils.getState(BitmapUtils.this).speciesId * 0x08);
                        } else {
                            paletteAddress = paletteData;
                        }
                        FrameCursor sprite = BitmapUtils.romForAzurillSprite(BitmapUtils.this).readSprite(picAddress, paletteAddress, 0x40, 0x10);
                        pokemonLayer = new LayerImage("宝可梦", sprite.getPalette().getBitmap(), 72, 40);
                        pokemonLayer.setClickable(false);
                        pokemonLayer.setClickable(false);
                        platformLayer = null;
                        break;
                    }

                    default: {
                        int taskStartAddress = mapping.Task_NewGameBirchSpeech_Init();
                        int splashAnimAddress = mapping.AddNewGameBirchObject();
                        FrameCursor pikachuSprite = BitmapUtils.romForDefaultBackgroundTiles(BitmapUtils.this).readSprite(config.tilesetAddress, config.paletteAddress, 8, 16);
                        FrameCursor bgTileSet2 = BitmapUtils.romForDefaultBackgroundMap(BitmapUtils.this).readSprite(config.tilemapAddress, config.paletteAddress, 8, 16);
                        BitmapUtils.getState(BitmapUtils.this).backgroundTiles = pikachuSprite;
                        BitmapUtils.getState(BitmapUtils.this).backgroundMap = bgTileSet2;
                        // Same palette assembly as the RUBY branch: 32 colors, tileset palette
                        // first, tilemap palette second.
                        RomPaletteColor[] buffer = BitmapUtils.romForDefaultPalette(BitmapUtils.this).readRange(config.paletteAddress, 32);
                        System.arraycopy(pikachuSprite.getPalette().getColors(), 0, buffer, 0, 16);
                        System.arraycopy(bgTileSet2.getPalette().getColors(), 0, buffer, 16, 16);
                        BitmapUtils.getState(BitmapUtils.this).background = TileSet2.createTiles(
                                pikachuSprite.getPalette(), bgTileSet2.getPalette().getTileData(),
                                buffer, 256, 160, 16, 16);
                        int playBgmAddress = mapping.PlayBGM();
                        int musicAddress = playBgmAddress | 0x08000000;
                        // The scan starts 194 bytes into Task_NewGameBirchSpeech_Init with a
                        // length of 50.
                        BitmapUtils.romForDefaultSpeechScan(BitmapUtils.this).getDisassembler().scan(taskStartAddress + 194, 50,
                                (cpu, instruction) -> this.findMusicCallDefault(musicAddress, cpu, instruction));
                        int birchTemplate = BitmapUtils.romForDefaultBirchTemplate(BitmapUtils.this).readPointer(splashAnimAddress + 0x3C);
                        int birchFrames = BitmapUtils.romForDefaultBirchFrames(BitmapUtils.this).readPointer(birchTemplate + 0x0C);
                        int birchTiles = BitmapUtils.romForDefaultBirchTiles(BitmapUtils.this).readPointer(birchFrames);
                        int birchPalette = BitmapUtils.romForDefaultBirchPalette(BitmapUtils.this).readPointer(
                                BitmapUtils.romForDefaultBirchPaletteEntry(BitmapUtils.this).readPointer(splashAnimAddress + 0x38));
                        BackgroundResult birchImage = BitmapUtils.romForDefaultBirchImage(BitmapUtils.this).readImage(birchTiles, birchPalette, 0x40, 0x40, 0x10);
                        BitmapUtils.getState(BitmapUtils.this).professorSprite = new FrameCursor(birchImage,
                                birchTiles, birchPalette, 0x800, 32, 0x800, 32);
                        professorLayer = new LayerImage("博士", birchImage.getBitmap(), 104, 28);
                        BitmapUtils.hideLoading(BitmapUtils.this);
                        int lotadAnimAddress = mapping.NewGameBirchSpeech_CreateLotadSprite();
                        // Here the species is a 16-bit value read at lotadAnimAddress + 0x30. The
                        // picture and palette come straight from the species tables, with no
                        // validity check or fallback.
                        BitmapUtils.getState(BitmapUtils.this).speciesId = BitmapUtils.romForLotadSpecies(BitmapUtils.this).readShort(lotadAnimAddress + 0x30);
                        int frame1Ptr = BitmapUtils.romForLotadPic(BitmapUtils.this).readPointer(BitmapUtils.romForLotadPicTable(BitmapUtils.this).getPokemonData().getFrontPicTable()
                                + BitmapUtils.getState(BitmapUtils.this).speciesId * 0x08);
                        int targetPtr = BitmapUtils.romForLotadPalette(BitmapUtils.this).readPointer(data.getPaletteTable()
                                + BitmapUtils.getState(BitmapUtils.this).speciesId * 0x08);
                        FrameCursor sprite = BitmapUtils.romForLotadSprite(BitmapUtils.this).readSprite(frame1Ptr, targetPtr, 0x40, 0x10);
                        // Only frame 0 of the sprite bitmap becomes the layer.
                        pokemonLayer = new LayerImage("宝可梦", SpriteBitmaps.getFrame(sprite.getPalette().getBitmap(), 0), 68, 43);
                        pokemonLayer.setClickable(false);
                        platformLayer = null;
                        break;
                    }
                }
                // Layers are passed as background, platform, professor, pokemonLayer.
                // platformLayer is null in every branch except FIRE_RED.
                BitmapUtils.getLayout(BitmapUtils.this).setLayers(new LayerImage("背景",
                        BitmapUtils.getState(BitmapUtils.this).background.toBitmap()), platformLayer, professorLayer,
                        pokemonLayer);
            }
        };
        runTask(action);
    }
}

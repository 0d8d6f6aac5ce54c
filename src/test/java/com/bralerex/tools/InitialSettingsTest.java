package com.bralerex.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import com.bralerex.tools.activity.InitialThingActivity;
import app.editor.core.ui.initialitems.BlockPopup;
import app.editor.core.ui.initialitems.ChineseFontInjector;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Initial settings (初始设置): the PC's starting items (电脑初始道具) saved and moved, the
 * professor's intro music number (博士介绍) written from the table short_u16_beans.bin, and the
 * intro page on Emerald.
 */
@RunWith(RobolectricTestRunner.class)
public class InitialSettingsTest {
    /** FireRed 1.0 reads the PC item list through the pointer 80 bytes past NewGameInitPCItems. */
    private static final int PC_POINTER = 0xEB658 + 80;
    private static final int PC_ITEMS = 0x990000;
    /** Past the species and move tables, which seedMap points both at 0x900000. */
    private static final int ITEMS = 0x901000;

    /**
     * The tool list opens this tool once the map and the species and move tables are there
     * (seedMap); the item table (pointer at 0x1C8) holds items 1 and 2, whose names the PC page
     * shows, and the PC list one entry: item 1, one of it, then 0, 0.
     */
    private static InitialThingActivity open() throws Exception {
        java.io.File rom = TestRom.write(r -> {
            TestRom.seedMap(r);
            TestRom.putPointer(r, 0x1C8, ITEMS);
            for (int i = 1; i <= 2; i++) {
                r[ITEMS + i * 44 + 14] = (byte) i;
                r[ITEMS + i * 44 + 15] = 0;
            }
            TestRom.putPointer(r, PC_POINTER, PC_ITEMS);
            TestRom.putInt(r, PC_ITEMS, 0x00010001);
            TestRom.putInt(r, PC_ITEMS + 4, 0);
        });
        InitialThingActivity screen = TestRom.openTool(TestRom.openInMain(rom), "初始设置",
            InitialThingActivity.class);
        TestRom.await(() -> pcPage(screen) != null && pcPage(screen).adapter.getItems().size() == 1,
            "the PC item list");
        return screen;
    }

    private static BlockPopup pcPage(InitialThingActivity screen) {
        for (Object page : screen.fragments) {
            if (page instanceof BlockPopup && ((BlockPopup) page).adapter != null) {
                return (BlockPopup) page;
            }
        }
        return null;
    }

    @Test
    public void aLongerPcListMovesAndItsPointerFollows() throws Exception {
        InitialThingActivity screen = open();
        screen.viewPager.setCurrentItem(screen.fragments.indexOf(pcPage(screen)));
        TestRom.idle();
        pcPage(screen).getView().findViewById(R.id.delete_item).performClick();
        assertEquals(2, pcPage(screen).adapter.getItems().size());
        TestRom.clearToast();
        TestRom.clickMenu(screen, "保存");
        TestRom.await(() -> "保存成功".equals(TestRom.lastToast()), "the initial settings save");
        byte[] rom = TestRom.saved();
        int at = TestRom.pointerAt(rom, PC_POINTER);
        assertTrue("moved to 0x" + Integer.toHexString(at), at > 0 && at != PC_ITEMS);
        assertArrayEquals(new byte[] {1, 0, 1, 0, 1, 0, 1, 0, 0, 0, 0, 0},
            Arrays.copyOfRange(rom, at, at + 12));
        byte[] freed = new byte[8];
        Arrays.fill(freed, (byte) 0xFF);
        assertArrayEquals(freed, Arrays.copyOfRange(rom, PC_ITEMS, PC_ITEMS + 8));
    }

    /**
     * Another screen's save writes a PC list of item 2 (three of it), then item 1 to the work
     * copy: ⋮ 刷新 reads the ROM again, and the PC page, still on screen, lists both.
     */
    @Test
    public void refreshShowsWhatTheRomNowHolds() throws Exception {
        InitialThingActivity screen = open();
        screen.viewPager.setCurrentItem(screen.fragments.indexOf(pcPage(screen)));
        TestRom.idle();
        app.gba.editor.core.rom.RomAccessor other = app.gba.editor.core.rom.RomAccessor.create();
        other.writeIntLE(PC_ITEMS, 0x00030002);
        other.writeIntLE(PC_ITEMS + 4, 0x00010001);
        other.writeIntLE(PC_ITEMS + 8, 0);
        other.save();
        TestRom.clickMenu(screen, "刷新");
        TestRom.await(() -> pcPage(screen) != null && pcPage(screen).adapter.getItems().size() == 2,
            "the refreshed PC item list");
        assertEquals(pcPage(screen), screen.fragments.get(screen.viewPager.getCurrentItem()));
        assertEquals(Arrays.asList(new app.cache.IntPoint(2, 3), new app.cache.IntPoint(1, 1)),
            pcPage(screen).adapter.getItems());
    }

    /** FireRed 1.0's Task_OakSpeech_Init (RomMapping); the intro music's number is loaded at +0x76. */
    private static final int OAK_SPEECH = 0x12F7C0;
    private static final int IMAGE = 0x9A0000, PALETTE = 0x9B0000, ENTRIES = 0x9C0000, NAMES = 0x9D0000;

    /**
     * The professor's intro (博士介绍) with one blank LZ77 picture (4096 zero bytes) and a black
     * palette behind every pointer it reads: background tiles and map (Task_OakSpeech_Init +176,
     * +184), their palette (Task_NewGameScene +480), the professor and the three previews
     * (LoadTrainerPic), the platform (CreatePikachuOrPlatformSprites, through entries) and the
     * pokémon (CreateNidoranFSprite, through entries); the front picture and palette tables at
     * ENTRIES + 0x100 and + 0x104 (one 8-byte stride), species 1's entries set; species 1 to 300
     * named, and at CreateNidoranFSprite + 0x24 the code its species hook checks for.
     */
    private static InitialThingActivity openIntro() throws Exception {
        return openIntro(fireRedIntro(r -> { }));
    }

    /** The FireRed ROM that openIntro describes, and what more seeds. */
    private static java.io.File fireRedIntro(java.util.function.Consumer<byte[]> more)
            throws Exception {
        return TestRom.write(r -> {
            TestRom.seedMap(r);
            byte[] packed = app.codec.lz77.Lz77Codec.compress(new byte[4096], true);
            System.arraycopy(packed, 0, r, IMAGE, packed.length);
            Arrays.fill(r, PALETTE, PALETTE + 0x200, (byte) 0);
            TestRom.putPointer(r, OAK_SPEECH + 176, IMAGE);
            TestRom.putPointer(r, OAK_SPEECH + 184, IMAGE);
            TestRom.putPointer(r, 0x12EB58 + 480, PALETTE);
            int trainerPic = 0x1311F4;
            for (int[] slot : new int[][] {{0x110, 0x10C, 0xC0}, {0x38, 0x34, 0x80},
                    {0x50, 0x4C, 0x80}, {0x70, 0x6C, 0xC0}}) {
                TestRom.putPointer(r, trainerPic + slot[0], IMAGE);
                TestRom.putPointer(r, trainerPic + slot[1], PALETTE + slot[2]);
            }
            TestRom.putPointer(r, ENTRIES, IMAGE);
            TestRom.putPointer(r, ENTRIES + 8, PALETTE);
            TestRom.putPointer(r, 0x130FD4 + 0x180, ENTRIES);
            TestRom.putPointer(r, 0x130FD4 + 0x184, ENTRIES + 8);
            TestRom.putPointer(r, 0x130F2C + 0x74, ENTRIES);
            TestRom.putPointer(r, 0x130F2C + 0x78, ENTRIES + 8);
            TestRom.putInt(r, 0x130F2C + 0x24, 0xFC40F70E);
            TestRom.putPointer(r, 0x128, ENTRIES + 0x100);
            TestRom.putPointer(r, 0x130, ENTRIES + 0x104);
            TestRom.putPointer(r, ENTRIES + 0x108, IMAGE);
            TestRom.putPointer(r, ENTRIES + 0x10C, PALETTE);
            TestRom.putPointer(r, 0x144, NAMES);
            for (int i = 1; i <= 300; i++) {
                System.arraycopy(TestRom.text("A"), 0, r, NAMES + i * 11, 2);
            }
            more.accept(r);
        });
    }

    /** The intro page (博士介绍), once the screen has settled. */
    private static app.initialitems.ui.ExportImagePresenter intro(InitialThingActivity screen) {
        TestRom.idle();
        return (app.initialitems.ui.ExportImagePresenter) screen.fragments.get(0);
    }

    /** Taps 保存, waits for the intro's save and returns the saved ROM. */
    private static byte[] saveIntro(InitialThingActivity screen) throws Exception {
        TestRom.clearToast();
        TestRom.clickMenu(screen, "保存");
        TestRom.await(() -> "保存成功".equals(TestRom.lastToast()), "the intro save");
        return TestRom.saved();
    }

    /** Opens 初始设置 on rom from the tool list and waits for its intro page. */
    private static InitialThingActivity openIntro(java.io.File rom) throws Exception {
        InitialThingActivity screen = TestRom.openTool(TestRom.openInMain(rom), "初始设置",
            InitialThingActivity.class);
        TestRom.await(() -> screen.fragments.size() == 4
            && ((app.initialitems.ui.ExportImagePresenter) screen.fragments.get(0)).speciesInput
                != null, "the intro page");
        return screen;
    }

    /**
     * A music number that two Thumb instructions can make (512: mov r0, #128; lsl r0, r0, #2, from
     * the table short_u16_beans.bin) is written over the two that load it.
     */
    @Test
    public void theIntroMusicNumberIsWrittenAsTwoInstructions() throws Exception {
        InitialThingActivity screen = openIntro();
        app.initialitems.ui.ExportImagePresenter intro = intro(screen);
        intro.speciesInput.setValue(512);
        byte[] rom = saveIntro(screen);
        assertArrayEquals(new byte[] {(byte) 0x80, 0x20, (byte) 0x80, 0x00},
            Arrays.copyOfRange(rom, OAK_SPEECH + 0x76, OAK_SPEECH + 0x7A));
    }

    /**
     * A music number no two instructions make (511) and a species past 255 (300) are set by hooks
     * in free space, reached from a stub at Task_OakSpeech_Init + 0x78 and CreateNidoranFSprite +
     * 0x20: the words they load are GBA addresses (PlayBGM at 0x722A0, the code they return to,
     * SetMultiuseSpriteTemplateToPokemon at 0x3F7D4).
     */
    @Test
    public void theIntroHooksLoadGbaAddresses() throws Exception {
        InitialThingActivity screen = openIntro();
        app.initialitems.ui.ExportImagePresenter intro = intro(screen);
        intro.speciesInput.setValue(511);
        intro.slotSpinner.setSelection(299);
        byte[] rom = saveIntro(screen);
        int music = TestRom.pointerAt(rom, OAK_SPEECH + 0x7C) - 1;
        assertTrue("music hook at 0x" + Integer.toHexString(music), music > 0);
        assertEquals(0x722A1, TestRom.pointerAt(rom, music + 0x10));
        assertEquals(OAK_SPEECH + 0x81, TestRom.pointerAt(rom, music + 0x14));
        int sprite = TestRom.pointerAt(rom, 0x130F2C + 0x24) - 1;
        assertTrue("sprite hook at 0x" + Integer.toHexString(sprite), sprite > 0);
        assertEquals(0x3F7D4 + 1, TestRom.pointerAt(rom, sprite + 0x14));
        assertEquals(0x130F2C + 0x29, TestRom.pointerAt(rom, sprite + 0x18));
    }

    /**
     * Emerald's Task_NewGameBirchSpeech_Init, AddNewGameBirchObject and
     * NewGameBirchSpeech_CreateLotadSprite (RomMapping).
     */
    private static final int BIRCH_SPEECH = 0x307B0, BIRCH_OBJECT = 0xB5F44, LOTAD = 0x318F4;

    /**
     * Emerald's intro has no player or rival previews. It reads the background
     * (Task_NewGameBirchSpeech_Init +228, +232, palette +240), the professor
     * (AddNewGameBirchObject's template at +0x3C, palette entry at +0x38; its picture
     * uncompressed at IMAGE + 0x1000), the species (the half-word at
     * NewGameBirchSpeech_CreateLotadSprite + 0x30: 2, "B"; its picture and palette from the
     * tables at 0x128 and 0x130) and the music number (mov r0,#100, then bl PlayBGM at 0xA3778):
     * the page shows them, and 保存 writes music 512 and species 1 where they were read.
     */
    @Test
    public void onEmeraldTheIntroShowsAndSavesItsSpeciesAndMusic() throws Exception {
        InitialThingActivity screen = openIntro(emeraldIntro(r -> { }));
        app.initialitems.ui.ExportImagePresenter intro = intro(screen);
        assertEquals("B", intro.spinner.<app.input.codec.RichTextItem>getSelectedItem().getText());
        assertEquals(100, intro.speciesInput.getIntValue());
        intro.speciesInput.setValue(512);
        intro.spinner.setSelection(0);
        byte[] rom = saveIntro(screen);
        assertArrayEquals(new byte[] {(byte) 0x80, 0x20, (byte) 0x80, 0x00, 0x72, (byte) 0xF0},
            Arrays.copyOfRange(rom, BIRCH_SPEECH + 0xC2, BIRCH_SPEECH + 0xC8));
        assertArrayEquals(new byte[] {1, 0}, Arrays.copyOfRange(rom, LOTAD + 0x30, LOTAD + 0x32));
    }

    /**
     * The 宝可梦 field names the ROM's species (2, "B") however its background loads end. Opened
     * with species 1's name not read yet, the field, given the list, loads that name (its list
     * selects row 0 first) in the background: held there until the page has selected species 2
     * and shown it, that load ends last.
     */
    @Test
    public void theIntroSpeciesFieldNamesTheRomsSpeciesWhicheverLoadEndsLast() throws Exception {
        InitialThingActivity screen = openIntro(emeraldIntro(r -> { }));
        app.initialitems.ui.ExportImagePresenter intro = intro(screen);
        app.input.codec.RichTextItem first = screen.getSecondItems().get(0);
        first.text = null;
        first.data = null;
        java.util.concurrent.ThreadPoolExecutor io = (java.util.concurrent.ThreadPoolExecutor)
            LordaLia.LordaLia.util.util.util.LordaLia.TileFormat.getInstance().mDiskIO;
        CountDownLatch hold = new CountDownLatch(1);
        try {
            for (int i = 0; i < io.getMaximumPoolSize(); i++) {
                io.execute(() -> {
                    try {
                        hold.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                });
            }
            TestRom.until(() -> io.getActiveCount() == io.getMaximumPoolSize());
            intro.setupLayers();
            TestRom.await(() -> !intro.taskRunner.isRunning() && first.hasText(), "the intro page");
            assertEquals("002 B", intro.spinner.getText().toString());
        } finally {
            hold.countDown();
        }
        TestRom.until(() -> io.getActiveCount() == 0 && io.getQueue().isEmpty());
        assertEquals("002 B", intro.spinner.getText().toString());
    }

    /**
     * The Emerald ROM that onEmeraldTheIntroShowsAndSavesItsSpeciesAndMusic describes, and what
     * more seeds.
     */
    private static java.io.File emeraldIntro(java.util.function.Consumer<byte[]> more)
            throws Exception {
        return TestRom.write(r -> {
            FlyPointEditorTest.seed(r);
            byte[] packed = app.codec.lz77.Lz77Codec.compress(new byte[4096], true);
            System.arraycopy(packed, 0, r, IMAGE, packed.length);
            Arrays.fill(r, PALETTE, PALETTE + 0x200, (byte) 0);
            TestRom.putPointer(r, BIRCH_SPEECH + 228, IMAGE);
            TestRom.putPointer(r, BIRCH_SPEECH + 232, IMAGE);
            TestRom.putPointer(r, BIRCH_SPEECH + 240, PALETTE);
            TestRom.putInt(r, BIRCH_SPEECH + 0xC2, 0x2064);     // mov r0,#100; lsl r0,r0,#0
            TestRom.putInt(r, BIRCH_SPEECH + 0xC6, 0xFF7FF072); // bl 0x080A3778
            TestRom.putPointer(r, BIRCH_OBJECT + 0x3C, ENTRIES);
            TestRom.putPointer(r, BIRCH_OBJECT + 0x38, ENTRIES + 0x14);
            TestRom.putPointer(r, ENTRIES + 0x0C, ENTRIES + 0x10);
            TestRom.putPointer(r, ENTRIES + 0x10, IMAGE + 0x1000);
            Arrays.fill(r, IMAGE + 0x1000, IMAGE + 0x1800, (byte) 0);
            TestRom.putPointer(r, ENTRIES + 0x14, PALETTE);
            TestRom.putPointer(r, 0x128, ENTRIES + 0x100);
            TestRom.putPointer(r, 0x130, ENTRIES + 0x104);
            TestRom.putPointer(r, 0x144, NAMES);
            for (int i = 1; i <= 2; i++) {
                TestRom.putPointer(r, ENTRIES + 0x100 + i * 8, IMAGE);
                TestRom.putPointer(r, ENTRIES + 0x104 + i * 8, PALETTE);
                System.arraycopy(TestRom.text(i == 1 ? "A" : "B"), 0, r, NAMES + i * 11, 2);
            }
            r[LOTAD + 0x30] = 2;
            r[LOTAD + 0x31] = 0;
            more.accept(r);
        });
    }

    /**
     * CreateNidoranFSprite loads its pokémon's front picture through the table entry at +0x74 and
     * the palette through the one at +0x78: 保存, with nothing changed, writes species 1's entries
     * of the tables at 0x128 and 0x130 there, picture first.
     */
    @Test
    public void theIntroSpeciesKeepsItsPictureAndPaletteEntriesApart() throws Exception {
        InitialThingActivity screen = openIntro();
        intro(screen);
        byte[] rom = saveIntro(screen);
        assertEquals(ENTRIES + 0x100 + 8, TestRom.pointerAt(rom, 0x130F2C + 0x74));
        assertEquals(ENTRIES + 0x104 + 8, TestRom.pointerAt(rom, 0x130F2C + 0x78));
    }

    private static final int RED = 0xFFF80000;

    /**
     * A professor's picture (导入博士图片: 64x96 on FireRed, 64x64 on Emerald) is written by 保存,
     * and the page opened anew on the saved ROM shows it: white with a red square in its middle.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anImportedProfessorIsSavedAndShownAgain() throws Exception {
        assertEquals(RED, importedProfessor(openIntro(), 96).getPixel(32, 40));
        assertEquals(RED,
            importedProfessor(openIntro(emeraldIntro(r -> { })), 64).getPixel(32, 32));
    }

    /** Imports the professor's picture, saves and returns the professor shown on the saved ROM. */
    private static Bitmap importedProfessor(InitialThingActivity screen, int height)
            throws Exception {
        Bitmap picture = Bitmap.createBitmap(64, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFFF8F8F8);
        for (int i = 0; i < 32 * 32; i++) {
            picture.setPixel(16 + i % 32, 16 + i / 32, RED);
        }
        return imported(screen, picture, intro(screen).professorButton, "导入博士图片", 2);
    }

    /**
     * A platform picture given side by side (导入站台图片, 96x32, three 32x32 frames) is saved in
     * the ROM's stacked frame order: the page opened anew shows each frame in its own colour.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSideBySidePlatformIsSavedInFrameOrder() throws Exception {
        InitialThingActivity screen = openIntro();
        int[] frames = {RED, 0xFF00F800, 0xFF0000F8};
        Bitmap picture = Bitmap.createBitmap(96, 32, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFFF8F8F8);
        for (int i = 0; i < 3 * 16 * 16; i++) {
            picture.setPixel(i / 256 * 32 + 8 + i % 16, 8 + i % 256 / 16, frames[i / 256]);
        }
        Bitmap shown = imported(screen, picture, intro(screen).stationButton, "导入站台图片", 1);
        for (int f = 0; f < frames.length; f++) {
            assertEquals("frame " + f, frames[f], shown.getPixel(f * 32 + 16, 16));
        }
    }

    /**
     * A background (导入背景图片, 240x160) in four colour bands is written by 保存, and the page
     * opened anew on the saved ROM shows each band in its own colour, on FireRed and on Emerald.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anImportedBackgroundIsSavedAndShownAgain() throws Exception {
        int[] bands = {RED, 0xFF00F800, 0xFF0000F8, 0xFFF8F8F8};
        for (InitialThingActivity screen : new InitialThingActivity[] {
                openIntro(fireRedIntro(r -> ownBackground(r, OAK_SPEECH + 176, 8))),
                openIntro(emeraldIntro(r -> ownBackground(r, BIRCH_SPEECH + 228, 4)))}) {
            Bitmap picture = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
            for (int i = 0; i < 240 * 160; i++) {
                picture.setPixel(i % 240, i / 240, bands[i % 240 / 60]);
            }
            Bitmap shown =
                imported(screen, picture, intro(screen).intervalLayout, "导入背景图片", 0);
            for (int b = 0; b < bands.length; b++) {
                assertEquals("band " + b, bands[b], shown.getPixel(b * 60 + 30, 80));
            }
        }
    }

    /**
     * Gives the background's tiles and map (read through the pointers at tiles and tiles + step)
     * blank pictures of their own, so that the save moves no other picture with them.
     */
    private static void ownBackground(byte[] r, int tiles, int step) {
        byte[] packed = app.codec.lz77.Lz77Codec.compress(new byte[4096], true);
        for (int i = 0; i < 2; i++) {
            System.arraycopy(packed, 0, r, IMAGE + 0x2000 + i * 0x1000, packed.length);
            TestRom.putPointer(r, tiles + i * step, IMAGE + 0x2000 + i * 0x1000);
        }
    }

    /**
     * Imports the picture through button's menu item, saves and returns the given layer of the
     * page opened anew on the saved ROM.
     */
    private static Bitmap imported(InitialThingActivity screen, Bitmap picture,
            android.view.View button, String item, int layer) throws Exception {
        java.io.File png = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(),
            "picture.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        button.performClick();
        TestRom.idle();
        TestRom.click(intro(screen).startIndexEdit.getWindow().getDecorView(), item);
        TestRom.choose(screen, png);
        byte[] rom = saveIntro(screen);
        InitialThingActivity again =
            openIntro(TestRom.write(r -> System.arraycopy(rom, 0, r, 0, r.length)));
        return intro(again).previewView.getLayer(layer).bitmap;
    }

    // 初始地点 (issue 60): its values read, and read right while the other pages load.

    /**
     * WarpToTruck, SetWarpDestination, the starting money (NewGameInitData + 0x100 or + 0x11C),
     * the money cap (AddMoney + 52) and the egg level (CreateEgg + 0x24) of FireRed 1.0 and
     * Emerald (RomMapping).
     */
    private static final int[] FR_PLACE = {0x549F8, 0x5538C, 0x54B60, 0x9FDD4, 0x46174};
    private static final int[] EM_PLACE = {0x8444C, 0x84BEC, 0x845BC, 0xE5188, 0x70978};

    /**
     * At WarpToTruck the call SetWarpDestination(4, 1, r2, 5, 6) (mov r0,#6; str r0,[sp];
     * mov r0,#4; mov r1,#1; mov r3,#5; bl), money 3000 under the cap 999999, and egg level 5.
     */
    private static void seedPlace(byte[] r, int[] at) {
        int bl = at[1] - (at[0] + 14);
        TestRom.putInt(r, at[0], 0x90002006);
        TestRom.putInt(r, at[0] + 4, 0x21012004);
        TestRom.putInt(r, at[0] + 8, 0xF0002305 | (bl >> 12 & 0x7FF) << 16);
        r[at[0] + 12] = (byte) (bl >> 1);
        r[at[0] + 13] = (byte) (0xF8 | bl >> 9 & 7);
        TestRom.putInt(r, at[2], 3000);
        TestRom.putInt(r, at[3], 999999);
        r[at[4]] = 5;
    }

    /** The 初始地点 page, once its load has ended. */
    private static ChineseFontInjector place(InitialThingActivity screen) throws Exception {
        TestRom.await(() -> screen.fragments.size() > 2 && placePage(screen).taskRunner != null
            && !placePage(screen).taskRunner.isRunning(), "the 初始地点 page");
        return placePage(screen);
    }

    private static ChineseFontInjector placePage(InitialThingActivity screen) {
        return (ChineseFontInjector) screen.fragments.get(screen.fragments.size() - 1);
    }

    /**
     * On FireRed and Emerald the page shows what the ROM holds: the warp, the money, its cap and
     * the egg level; on Emerald also the 跳过卡车开场 row, on (the 0xFFFF at
     * Task_HandleTruckSequence + 0x52, 0xFB3BE).
     */
    @Test
    public void thePlacePageShowsTheMoneyEggLevelAndTruckRow() throws Exception {
        for (int[] game : new int[][] {FR_PLACE, EM_PLACE}) {
            java.io.File rom = TestRom.write(r -> {
                if (game == EM_PLACE) {
                    FlyPointEditorTest.seed(r);
                } else {
                    TestRom.seedMap(r);
                }
                seedPlace(r, game);
            });
            ChineseFontInjector page = place(TestRom.openTool(TestRom.openInMain(rom), "初始设置",
                InitialThingActivity.class));
            assertEquals(Arrays.asList(4, 1, 5, 6, 3000, 999999, 5), Arrays.asList(
                page.layerView.getIntValue(), page.offsetEdit.getIntValue(),
                page.firstEdit.getIntValue(), page.secondEdit.getIntValue(),
                page.valueEdit.getIntValue(), page.startIndexEdit.getIntValue(),
                page.statusLabel.getIntValue()));
            assertEquals(game == EM_PLACE, page.bgView.getVisibility() == android.view.View.VISIBLE
                && page.toggleView.isSelected());
        }
    }

    /**
     * Two pages load side by side on the ROM's one emulated CPU: while the 初始地点 page's run
     * stands at its call of SetWarpDestination (held there up to 1 s by a listener of that CPU,
     * for a race that is otherwise too short to meet), the intro page loads its music number by
     * a run of its own (Emerald: mov r0,#100; bl PlayBGM). Each page shows its own values.
     */
    @Test
    public void pagesLoadingSideBySideEachShowTheirOwnValues() throws Exception {
        InitialThingActivity screen = openIntro(emeraldIntro(r -> seedPlace(r, EM_PLACE)));
        app.initialitems.ui.ExportImagePresenter intro = intro(screen);
        ChineseFontInjector page = place(screen);
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch go = new CountDownLatch(1);
        page.reader.getStub().listeners.add((cpu, instruction) -> {
            if ("bl".equals(instruction.getMnemonic()) && held.getCount() > 0) {
                held.countDown();
                try {
                    go.await(1, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        page.setupHooks();
        assertTrue(held.await(5, TimeUnit.SECONDS));
        intro.setupLayers();
        for (int i = 0; i < 25 && intro.taskRunner.isRunning(); i++) {
            Thread.sleep(20);
            TestRom.idle();
        }
        go.countDown();
        place(screen);
        TestRom.await(() -> !intro.taskRunner.isRunning(), "the intro page");
        assertEquals(Arrays.asList(4, 1, 5, 6, 100), Arrays.asList(page.layerView.getIntValue(),
            page.offsetEdit.getIntValue(), page.firstEdit.getIntValue(),
            page.secondEdit.getIntValue(), intro.speciesInput.getIntValue()));
    }

    /**
     * Emerald's WarpToTruck beginning with push {lr}; sub sp,#4 (then mov r0,#6; str r0,[sp];
     * mov r3,#5; mov r0,#4; mov r1,#1; nop; bl SetWarpDestination): 保存 of a new map (7) moves
     * its start to a hook in free space, whose GBA address (Thumb) the entry loads and bx's to;
     * the page opened anew on the saved ROM runs through the hook and shows the saved warp.
     */
    @Test
    public void onEmeraldTheWarpHookIsReachedThroughItsGbaAddress() throws Exception {
        int warp = EM_PLACE[0], bl = EM_PLACE[1] - (warp + 20);
        java.io.File rom = TestRom.write(r -> {
            FlyPointEditorTest.seed(r);
            seedPlace(r, EM_PLACE);
            TestRom.putInt(r, warp, 0xB081B500);
            TestRom.putInt(r, warp + 4, 0x90002006);
            TestRom.putInt(r, warp + 8, 0x20042305);
            TestRom.putInt(r, warp + 12, 0x46C02101);
            TestRom.putInt(r, warp + 16, 0xF800F000 | (bl >> 12 & 0x7FF) | (bl >> 1 & 0x7FF) << 16);
        });
        InitialThingActivity screen = TestRom.openTool(TestRom.openInMain(rom), "初始设置",
            InitialThingActivity.class);
        place(screen).layerView.setValue(7);
        TestRom.clearToast();
        TestRom.clickMenu(screen, "保存");
        TestRom.await(() -> "保存成功".equals(TestRom.lastToast()), "the 初始地点 save");
        byte[] saved = TestRom.saved();
        int hook = TestRom.pointerAt(saved, warp + 4);
        assertTrue("WarpToTruck + 4 holds no Thumb ROM address", (hook & 1) == 1);
        assertArrayEquals(new byte[] {0x00, (byte) 0xB5, (byte) 0x81, (byte) 0xB0},
            Arrays.copyOfRange(saved, hook - 1, hook + 3));
        ChineseFontInjector again = place(TestRom.openTool(TestRom.openInMain(
            TestRom.write(r -> System.arraycopy(saved, 0, r, 0, r.length))), "初始设置",
            InitialThingActivity.class));
        assertEquals(Arrays.asList(7, 1, 5, 6), Arrays.asList(again.layerView.getIntValue(),
            again.offsetEdit.getIntValue(), again.firstEdit.getIntValue(),
            again.secondEdit.getIntValue()));
    }
}

package com.bralerex.tools;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.bralerex.tools.activity.MainActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import app.app.core.core.core.util.AppActivityManager;
import app.editor.callback.FileEntry;
import app.gba.core.assets.io.Layer;

/**
 * Test fixture: a ROM image with a FireRed (BPRE) header, opened the way the user opens one (the
 * main screen's ROM picker hands the file to ProviderDialogHost), and the tool list's screens
 * started from the intents it sends.
 */
public final class TestRom {
    public static final int SIZE = 0x01000000;

    private TestRom() {
    }

    /** The code word ActionListAdapter.detectVersion takes for an unmodified FireRed 1.0. */
    public static final int BPRE_PROBE = 522248;

    /**
     * A 16 MiB image: 0xFF everywhere but its header and FireRed's version probe word; edit may
     * set bytes before it is written.
     */
    public static File write(Consumer<byte[]> edit) throws IOException {
        byte[] rom = new byte[SIZE];
        Arrays.fill(rom, (byte) 0xFF);
        byte[] header = "POKEMON FIREBPRE01".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(header, 0, rom, 0xA0, header.length);
        putInt(rom, BPRE_PROBE, 134877005);
        if (edit != null) {
            edit.accept(rom);
        }
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "fixture.gba");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(rom);
        }
        return file;
    }

    /**
     * Starts the stand-in server with a word table of its own ("word=translation" lines) and
     * points the app's translation setting (OpenAI-style) at it.
     */
    public static server.StandInServer translator(String words) throws IOException {
        server.StandInServer server = new server.StandInServer();
        server.wordsFile = File.createTempFile("words", ".txt");
        java.nio.file.Files.write(server.wordsFile.toPath(), words.getBytes(StandardCharsets.UTF_8));
        server.start();
        app.core.base.common.translate.GbaColor settings = new app.core.base.common.translate.GbaColor();
        settings.setTransEngine(app.cache.DiffAdapter.OPEN_AI);
        settings.setOpenAiApiUrl(server.chatUrl());
        settings.setOpenAiApiKey("key");
        settings.setOpenAiModelName("model");
        return server;
    }

    /**
     * Starts the main screen with storage access granted and opens rom through the ROM picker's
     * result; returns once the tool list has read the ROM and put its tool locks in place.
     */
    public static MainActivity openInMain(File rom) throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        freshProcess();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.providerHost.onRomSelected(new FileEntry(rom));
        for (int i = 0; i < 300 && !main.providerHost.busy; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        idle();
        if (!main.providerHost.busy) {
            throw new AssertionError("the main screen did not open " + rom);
        }
        return ready(main);
    }

    /** Clicks the tool whose label is label on the main screen and starts the screen it asks for. */
    public static <T extends Activity> T openTool(MainActivity main, String label, Class<T> type) {
        View tool = find(main.getWindow().getDecorView(), label);
        if (tool == null) {
            throw new AssertionError("no tool labelled " + label);
        }
        View target = tool;
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("the tool " + label + " started no screen; it said: "
                + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        return start(type, intent);
    }

    /** Starts type from intent, as Android does with an intent the app sent. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Each test runs in a new Application but in the same JVM: the activity list that the
     * Application registers once per process is started again for this test's Application.
     */
    public static void freshProcess() {
        AppActivityManager.instance = null;
        AppActivityManager.init(RuntimeEnvironment.getApplication());
        MainActivity.appActive = false;
        // The number keyboard is one per process, bound to the screen that first showed it.
        app.mapeditor.tileselect.NumberKeyBoardPopup.instance = null;
        // The files directory is fixed once per JVM (AppPaths), so the record of the ROM a test
        // before opened would be there, and the main screen would reopen that ROM on start
        // (checkExistingRom), racing the one this test opens.
        Layer.getGbaPathFile().delete();
        // So are the update file a test before fetched from the stand-in server and the update
        // state read from it, which would make the main screen offer that update on start.
        new File(app.core.tools.settings.AppPaths.configsDir, "AppUpdate.json").delete();
        app.tools.core.settings.AppContext.getInstance().updateInfo = null;
        forgetRomCounts();
        // What screens hand each other in the process (a ROM, a callback) starts empty too.
        com.bralerex.tools.base.BaseActivity.sessionStore.clear();
        com.bralerex.tools.base.BaseActivity.extras.values.clear();
        // The batch text screen keeps its last list for the process (a later visit shows it).
        com.bralerex.tools.activity.ActivityTextMaster2.scanList = new app.input.codec.EntryList();
        com.bralerex.tools.activity.ActivityTextMaster2.flag = false;
    }

    /** Writes value at offset, little-endian, as the GBA stores words. */
    public static void putInt(byte[] rom, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            rom[offset + i] = (byte) (value >>> (8 * i));
        }
    }

    /** Runs what the main thread has queued, timers of the next seconds included. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** The first view under root whose text is text. */
    public static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Writes a ROM pointer (0x08000000 + target) at offset, as the game's tables hold them. */
    public static void putPointer(byte[] rom, int offset, int target) {
        putInt(rom, offset, 0x08000000 + target);
    }

    /**
     * Lets background tasks (the screens' loaders sleep and post back to the main thread) run,
     * idling the main thread, until done holds; fails after about 10 seconds.
     */
    public static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
        await(done, "the screen's task");
    }

    /**
     * Hands file to the screen that last opened the file browser, as the browser does when the
     * user picks a file there (FileBrowserActivity keeps the caller's options in sessionStore).
     */
    public static void pickFile(File file) {
        com.bralerex.tools.activity.FileBrowserActivity.Options options =
            (com.bralerex.tools.activity.FileBrowserActivity.Options)
                com.bralerex.tools.base.BaseActivity.sessionStore.remove("Options");
        if (options == null || options.delegate == null) {
            throw new AssertionError("no file browser was opened");
        }
        options.delegate.onFileSelected(new FileEntry(file));
        idle();
    }

    /**
     * The text of the last toast: the app's toasts (ToastUtil) show a view of their own, so the
     * text is that view's label rather than the toast's text.
     */
    public static String lastToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        String text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        if (text != null || toast.getView() == null) {
            return text;
        }
        TextView label = firstText(toast.getView());
        return label == null ? null : label.getText().toString();
    }

    private static TextView firstText(View root) {
        if (root instanceof TextView) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = firstText(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The bytes of the ROM file the screens save to. */
    public static byte[] saved() throws IOException {
        return java.nio.file.Files.readAllBytes(Layer.getTestRomFile().toPath());
    }

    /**
     * Picks the item labelled label from a screen's action bar: an item shown in the bar itself,
     * or else one of the menu the bar's more button opens.
     */
    public static void menu(Activity activity, String label) {
        View root = activity.getWindow().getDecorView();
        if (find(root, label) == null) {
            clickMenu((com.bralerex.tools.base.BaseActivity) activity, label);
        } else {
            click(root, label);
        }
    }

    /** Starts type from intent like start, keeping the controller so a test can close it. */
    public static <T extends Activity> org.robolectric.android.controller.ActivityController<T>
            startController(Class<T> type, Intent intent) {
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        org.robolectric.android.controller.ActivityController<T> controller =
            Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /**
     * Shows the main screen's page (0 tools, 1 extensions, 2 about), clicks the row labelled label
     * and returns the intent that click sent (null when it started nothing).
     */
    public static Intent clickOnPage(MainActivity main, int page, String label) {
        main.pager.setCurrentItem(page);
        idle();
        View row = find(main.getWindow().getDecorView(), label);
        if (row == null) {
            throw new AssertionError("no row labelled " + label + " on page " + page);
        }
        while (!row.hasOnClickListeners() && row.getParent() instanceof View) {
            row = (View) row.getParent();
        }
        row.performClick();
        idle();
        return shadowOf(main).getNextStartedActivity();
    }
    /** Clicks the view labelled text under root (or the nearest parent that takes clicks). */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("nothing labelled " + text);
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }
    /** Where seedMap puts map 0.0's header, layout, blocks and tilesets. */
    public static final int MAP_GROUPS = 0x800000, MAP_HEADER = 0x800020, MAP_LAYOUT = 0x800040,
        MAP_EVENTS = 0x800060, MAP_BLOCKS = 0x8000D0, MAP_TILESET = 0x800100;

    /**
     * Seeds the tables the map editor needs (one bank, one 2x2 map) plus the words the tool list
     * checks before it unlocks the map editor: species, move names and item icons (any pointer),
     * the map name table, and a "ldr r0,[pc]" at Overworld_GetMapHeaderByGroupAndId (0x55238)
     * that loads the map group table, as mapGroupsOffset reads it.
     */
    public static void seedMap(byte[] rom) {
        putInt(rom, 0x1BC, 0x08900000);               // gSpeciesInfo
        putInt(rom, 0x148, 0x08900000);               // gMoveNames
        putInt(rom, 0x09899C, 0x08900000);            // gItemIconTable
        rom[0x55238] = 0x00;                          // ldr r0, [pc, #0] -> word at 0x5523C
        rom[0x55239] = 0x48;
        putInt(rom, 0x5523C, 0x08000000 | MAP_GROUPS);
        putInt(rom, MAP_GROUPS, 0x08800010);          // bank 0's header list
        putInt(rom, 0x800010, 0x08000000 | MAP_HEADER);
        putInt(rom, MAP_HEADER, 0x08000000 | MAP_LAYOUT);
        putInt(rom, MAP_HEADER + 4, 0x08000000 | MAP_EVENTS);
        putInt(rom, MAP_HEADER + 8, 0x08800080);      // map scripts: an empty list
        rom[0x800080] = 0;
        putInt(rom, MAP_HEADER + 12, 0);              // no connections
        putInt(rom, MAP_HEADER + 16, 1 << 16);        // music 0, layout id 1
        putInt(rom, MAP_HEADER + 20, 88);             // name id 88, cave/weather/type 0
        putInt(rom, MAP_HEADER + 24, 0);
        putInt(rom, 0x0C0C94, 0x08800090);            // sMapNames: id 88 -> "A"
        putInt(rom, 0x800090, 0x088000A0);
        rom[0x8000A0] = (byte) 0xBB;
        putInt(rom, MAP_LAYOUT, 2);                   // 2x2 blocks
        putInt(rom, MAP_LAYOUT + 4, 2);
        putInt(rom, MAP_LAYOUT + 8, 0x088000C0);      // border
        putInt(rom, MAP_LAYOUT + 12, 0x08000000 | MAP_BLOCKS);
        putInt(rom, MAP_LAYOUT + 16, 0x08000000 | MAP_TILESET);
        putInt(rom, MAP_LAYOUT + 20, 0x08000000 | (MAP_TILESET + 0x20));
        rom[MAP_LAYOUT + 24] = 2;                     // border 2x2
        rom[MAP_LAYOUT + 25] = 2;
        for (int i = 0; i < 20; i++) {                // no events
            rom[MAP_EVENTS + i] = 0;
        }
        for (int i = 0; i < 8; i++) {                 // border and blocks: block 0, passable
            rom[0x8000C0 + i] = 0;
            rom[MAP_BLOCKS + i] = 0;
        }
        for (int t = 0; t < 2; t++) {                 // uncompressed tilesets, data from 0x810000
            int at = MAP_TILESET + t * 0x20;
            rom[at] = 0;
            rom[at + 1] = (byte) t;
            rom[at + 2] = 0;
            rom[at + 3] = 0;
            putInt(rom, at + 4, 0x08810000);
            putInt(rom, at + 8, 0x08818000);
            putInt(rom, at + 12, 0x08820000 + t * 0x8000);          // blocks
            putInt(rom, at + 16, 0);
            putInt(rom, at + 20, 0x08820800 + t * 0x8000);          // attributes: 128 blocks
        }
    }

    /**
     * Runs the main thread until done holds (a screen's loader works on a background thread and
     * reports back through the main thread); fails after about 10 s.
     */
    public static void await(String what, java.util.function.BooleanSupplier done)
        throws InterruptedException {
        await(done, what);
    }

    /**
     * Taps the more button of the action bar shown on screen and clicks the item labelled label
     * in the menu it opens; fails when the screen's menu bar is not on screen.
     */
    public static void clickMenu(com.bralerex.tools.base.BaseActivity screen, String label) {
        com.bralerex.tools.widget.MyActionBar bar = screen.getOrCreateActionBar();
        if (bar != screen.findViewById(com.bralerex.tools.R.id.my_action_bar) || !bar.moreButton.isShown()) {
            throw new AssertionError("the screen's menu button is not on screen");
        }
        bar.moreButton.performClick();
        idle();
        click(bar.popup.getContentView(), label);
    }

    /** Where seedDoors puts the door animation table and its first door's graphics. */
    public static final int DOOR_TABLE = 0x800200, DOOR_GRAPHICS = 0x830000, DOOR_PALETTES = 0x830400;

    /**
     * One door animation, read through sDoorAnimGraphicsTable: the pointer 0x18 past
     * GetDoorSoundEffect (0x5B364) leads to 12-byte entries (metatile, palette mode, mode,
     * graphics pointer, pointer to 8 palette numbers); the 0xFF word after it ends the table.
     */
    public static void seedDoors(byte[] rom) {
        putInt(rom, 0x5B364 + 0x18, 0x08000000 | DOOR_TABLE);
        putInt(rom, DOOR_TABLE, 1);                   // metatile 1, palette mode 0, mode 0
        putInt(rom, DOOR_TABLE + 4, 0x08000000 | DOOR_GRAPHICS);
        putInt(rom, DOOR_TABLE + 8, 0x08000000 | DOOR_PALETTES);
        for (int i = 0; i < 8; i++) {
            rom[DOOR_PALETTES + i] = (byte) (i % 2);  // palettes 0, 1, 0, 1...
        }
        for (int i = 0; i < 384; i++) {               // three 16x16 frames at 4bpp, colour 1
            rom[DOOR_GRAPHICS + i] = 0x11;
        }
    }

    /** Where seedRegionMap puts FireRed's region map: palette, graphics, tilemaps, section grids. */
    public static final int REGION_MAP = 0xA20000, REGION_MAP_TILEMAPS = 0xA21000, REGION_MAP_GRIDS = 0xA25000;

    /**
     * FireRed's region map as the world map editor draws it, reached through LoadRegionMapGfx
     * (0xC0238: palette at +0xB4, graphics at +0xF8, the tilemaps of Kanto and islands 1-3, 4-5
     * and 6-7 at +0x124, +0x138, +0x150, +0x16C) and GetSelectedMapSection (0xC4164: their
     * section grids at +0x30, +0x38, +0x40, +0x68). 80 colours, colour 2 of palette 1 red; four
     * 4bpp tiles (LZ77), tile 1 all colour 2; 30x20-entry tilemaps (LZ77) of tile 0 but the first
     * entry of map 1 (tile 1, palette 1); 22x15 grids of map ids and dungeon map ids, all
     * MAPSEC_NONE (0xC5) but map 1's first map id, mapsec 89.
     */
    public static void seedRegionMap(byte[] rom) {
        Arrays.fill(rom, REGION_MAP, REGION_MAP + 160, (byte) 0);
        rom[REGION_MAP + (16 + 2) * 2] = 0x1F;
        putPointer(rom, 0xC0238 + 0xB4, REGION_MAP);
        byte[] tiles = new byte[4 * 32];
        Arrays.fill(tiles, 32, 64, (byte) 0x22);
        byte[] gfx = app.codec.lz77.Lz77Codec.compress(tiles);
        System.arraycopy(gfx, 0, rom, REGION_MAP + 0x100, gfx.length);
        putPointer(rom, 0xC0238 + 0xF8, REGION_MAP + 0x100);
        int[] tilemapSlots = {0x124, 0x138, 0x150, 0x16C}, gridSlots = {0x30, 0x38, 0x40, 0x68};
        for (int i = 0; i < 4; i++) {
            byte[] tilemap = new byte[30 * 20 * 2];
            if (i == 1) {
                tilemap[0] = 1;
                tilemap[1] = 0x10;
            }
            byte[] packed = app.codec.lz77.Lz77Codec.compress(tilemap);
            System.arraycopy(packed, 0, rom, REGION_MAP_TILEMAPS + i * 0x1000, packed.length);
            putPointer(rom, 0xC0238 + tilemapSlots[i], REGION_MAP_TILEMAPS + i * 0x1000);
            int grid = REGION_MAP_GRIDS + i * 0x400;
            Arrays.fill(rom, grid, grid + 2 * 22 * 15, (byte) 0xC5);
            putPointer(rom, 0xC4164 + gridSlots[i], grid);
        }
        rom[REGION_MAP_GRIDS + 0x400] = 89;
    }

    /** Whether the latest toast shows text, as its own text or in its custom view. */
    public static boolean toastSays(String text) {
        if (text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())) {
            return true;
        }
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return toast != null && toast.getView() != null && find(toast.getView(), text) != null;
    }

    /**
     * Runs the main thread and waits (up to 10 s) for the screen's background work
     * until done holds.
     */
    public static void await(java.util.function.BooleanSupplier done, String what)
            throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        // What a screen's task fills on its worker thread is met before the task hands its end
        // (which shows the result) to the main thread: let that hand-over happen, then run it.
        java.util.concurrent.ThreadPoolExecutor tasks =
            (java.util.concurrent.ThreadPoolExecutor) app.loader.delay.TaskRunner.EXECUTOR;
        for (int i = 0; i < 250 && tasks.getActiveCount() > 0; i++) {
            Thread.sleep(20);
        }
        idle();
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out waiting: " + what + "; it said: " + lastToast());
        }
    }

    /**
     * Asserts that screen opened the file browser, then hands it file as the browser
     * does when the user picks or names one (its delegate gets the file).
     */
    public static void choose(Activity screen, File file) {
        idle();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(
                com.bralerex.tools.activity.FileBrowserActivity.class.getName())) {
            throw new AssertionError("no file browser opened; it said: " + lastToast());
        }
        com.bralerex.tools.activity.FileBrowserActivity.Options options =
            (com.bralerex.tools.activity.FileBrowserActivity.Options)
                com.bralerex.tools.base.BaseActivity.sessionStore.get("Options");
        options.delegate.onFileSelected(new FileEntry(file));
        idle();
    }

    /** where seedTables puts the tables (FireRed 1.0 pointer slots in brackets). */
    public static final int SPECIES_INFO = 0x900000; // [0x1BC] gSpeciesInfo, 28 bytes a species
    public static final int MOVE_NAMES = 0x910000; // [0x148] gMoveNames, 13 bytes a move
    public static final int TRAINERS = 0x800000; // [0xFC00] gTrainers, 40 bytes a trainer
    public static final int ITEMS = 0x820000; // [0x1C8] gItems, 44 bytes an item
    public static final int ITEM_ICONS = 0x840000; // [0x9899C] gItemIconTable
    public static final int BATTLE_MOVES = 0x920000; // [0x1CC] gBattleMoves, 12 bytes a move
    public static final int MOVE_DESCRIPTIONS = 0x930000; // [0xE5440] gMoveDescriptionPointers

    /**
     * Points the ROM's pointer slots at the tables above (their contents stay 0xFF),
     * which is what the tool list checks before it unlocks the data editors: species, dex,
     * moves, items and special items. Trainers and the map tables need entries too.
     */
    public static void seedTables(byte[] rom) {
        putPointer(rom, 0x1BC, SPECIES_INFO);
        putPointer(rom, 0x148, MOVE_NAMES);
        putPointer(rom, 0xFC00, TRAINERS);
        putPointer(rom, 0x1C8, ITEMS);
        putPointer(rom, 0x9899C, ITEM_ICONS);
        putPointer(rom, 0x1CC, BATTLE_MOVES);
        putPointer(rom, 0xE5440, MOVE_DESCRIPTIONS);
    }
    /** The text bytes the app writes for s, with the 0xFF end mark. */
    public static byte[] text(String s) {
        byte[] b = new app.input.codec.RichTextItem(s).getBytes();
        byte[] t = Arrays.copyOf(b, b.length + 1);
        t[b.length] = (byte) 0xFF;
        return t;
    }

    /** The GBA pointer at offset of rom, as a file offset (0 if it is none). */
    public static int pointerAt(byte[] rom, int offset) {
        int v = (rom[offset] & 0xFF) | (rom[offset + 1] & 0xFF) << 8
            | (rom[offset + 2] & 0xFF) << 16 | (rom[offset + 3] & 0xFF) << 24;
        return (v >>> 25) == 4 ? v - 0x08000000 : 0;
    }
    /**
     * Writes names into MOVE_NAMES in 13-byte slots from move 0, as the game keeps
     * them; the move lists end at the first empty slot. Give six or more: the app measures the slot
     * size as the largest gap between the first six texts from the table on (RomAccessor.maxStep).
     */
    public static void seedMoveNames(byte[] rom, String... names) {
        for (int i = 0; i < names.length; i++) {
            byte[] t = text(names[i]);
            System.arraycopy(t, 0, rom, MOVE_NAMES + i * 13, t.length);
        }
    }
    /**
     * The tool list is marked busy before its background load has read the tables and put the
     * tool locks in place, and a click in that window opens no tool: this waits until the loader
     * is gone and the app's background tasks (TaskRunner) are through.
     */
    public static MainActivity ready(MainActivity main) throws InterruptedException {
        java.util.concurrent.ThreadPoolExecutor tasks =
            (java.util.concurrent.ThreadPoolExecutor) app.loader.delay.TaskRunner.EXECUTOR;
        await(() -> !main.providerHost.loader.isShowing() && tasks.getActiveCount() == 0,
            "the main screen's ROM load");
        return main;
    }
    /**
     * The app's toasts share one view whose text stays from the last toast of any
     * earlier test; call before an action whose toast a test waits for. The helper is held
     * softly and may be rebuilt under memory pressure, leaving the old view on the latest toast,
     * so the shown toasts are forgotten too.
     */
    public static void clearToast() {
        app.util.ToastUtil.getHelper().messageView.setText("");
        org.robolectric.shadows.ShadowToast.reset();
    }

    /**
     * Clears what the app keeps per ROM file name for the life of the process: the species and
     * move counts of the last load (PokemonLoader.sizes, TextChangedDefaults.sizeByKey). Every
     * test's ROM is named fixture.gba, so a count left by another test's ROM would set where this
     * one's lists are cut.
     */
    public static void forgetRomCounts() {
        app.base.fetch.model.cache.PokemonLoader.sizes.clear();
        app.base.fetch.model.cache.TextChangedDefaults.sizeByKey.clear();
    }

    /** Where seedSpecies puts the species tables (FireRed 1.0 pointer slots in brackets). */
    public static final int SPECIES_NAMES = 0x980000; // [0x144] gSpeciesNames, 11 bytes a name
    public static final int TYPE_NAMES = 0x981000; // [0x309C8] gTypeNames, 7 bytes a name
    public static final int ABILITY_NAMES = 0x982000; // [0x1C0] gAbilityNames, 13 bytes a name
    public static final int EVOLUTIONS = 0x983000; // [0x42F6C] gEvolutionTable, 40 bytes a species
    public static final int DEX_NUMBERS = 0x984000; // [0x432B0] dex numbers from species 1
    public static final int LEARNSETS = 0x985000; // [0x3EA7C] gLevelUpLearnsets, pointers

    /**
     * Species 1's 28-byte base stats as seedSpecies writes them: stats 45/49/49/45/65/65, types
     * 0 and 1, catch rate 45, exp 64, one EV, no items, gender 31, egg cycles 20, friendship 70,
     * growth 3, egg groups 1 and 7, abilities 1 and 2, colour 3.
     */
    public static final byte[] SPECIES_1_STATS = {45, 49, 49, 45, 65, 65, 0, 1, 45, 64, 0, 1, 0,
        0, 0, 0, 31, 20, 70, 3, 1, 7, 1, 2, 0, 3, 0, 0};

    /**
     * What the species screen reads, on top of seedTables: six move names, items 1 and 2, species
     * 1 to 3 named BULBA, IVY and VENU, type names NORMAL and FIGHT (a run of zeros ends the list),
     * six ability names, species 1's stats (SPECIES_1_STATS), dex number 1 and level-up moves
     * (POUND at 1, KICK at 7). Evolutions: species 0 to 3 have empty branches but species 1, whose
     * first branch is method 4 (level 16) to species 2. Two code words keep the screen from
     * tracing game code that the image lacks: GetEggSpecies (0x45970) starts with "push
     * {r4-r7,lr}", so the branch count is its byte +50 plus one (5), and GetAbilityBySpecies
     * (0x40D38) keeps its stock first word, so no extra ability table is searched.
     */
    public static void seedSpecies(byte[] rom) {
        seedTables(rom);
        seedMoveNames(rom, "NONE", "POUND", "KICK", "SLAP", "CHOP", "BITE");
        for (int i = 1; i <= 2; i++) {
            rom[ITEMS + i * 44 + 14] = (byte) i;
            rom[ITEMS + i * 44 + 15] = 0;
        }
        putPointer(rom, 0x144, SPECIES_NAMES);
        String[] names = {"BULBA", "IVY", "VENU"};
        for (int i = 0; i < names.length; i++) {
            byte[] t = text(names[i]);
            System.arraycopy(t, 0, rom, SPECIES_NAMES + (i + 1) * 11, t.length);
        }
        putPointer(rom, 0x309C8, TYPE_NAMES);
        byte[] normal = text("NORMAL");
        byte[] fight = text("FIGHT");
        System.arraycopy(normal, 0, rom, TYPE_NAMES, normal.length);
        System.arraycopy(fight, 0, rom, TYPE_NAMES + 7, fight.length);
        Arrays.fill(rom, TYPE_NAMES + 14, TYPE_NAMES + 21, (byte) 0);
        putPointer(rom, 0x1C0, ABILITY_NAMES);
        String[] abilities = {"-------", "STENCH", "DRIZZLE", "SPEED", "ARMOR", "STURDY"};
        for (int i = 0; i < abilities.length; i++) {
            byte[] t = text(abilities[i]);
            System.arraycopy(t, 0, rom, ABILITY_NAMES + i * 13, t.length);
        }
        putPointer(rom, 0x42EC4 + 168, EVOLUTIONS);
        Arrays.fill(rom, EVOLUTIONS, EVOLUTIONS + 4 * 40, (byte) 0);
        rom[EVOLUTIONS + 40] = 4;
        rom[EVOLUTIONS + 42] = 16;
        rom[EVOLUTIONS + 44] = 2;
        putInt(rom, 0x45970, 0xB5F0);
        rom[0x45970 + 50] = 4;
        putInt(rom, 0x40D38, 67155200);
        putPointer(rom, 0x43298 + 24, DEX_NUMBERS);
        rom[DEX_NUMBERS] = 1;
        rom[DEX_NUMBERS + 1] = 0;
        putPointer(rom, 0x3EA7C, LEARNSETS);
        putPointer(rom, LEARNSETS + 4, LEARNSETS + 0x100);
        byte[] moves = {1, 2, 2, 14};                 // (level << 9 | move): POUND at 1, KICK at 7
        System.arraycopy(moves, 0, rom, LEARNSETS + 0x100, moves.length);
        System.arraycopy(SPECIES_1_STATS, 0, rom, SPECIES_INFO + 28, 28);
    }
}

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
     * Starts the main screen with storage access granted and opens rom through the ROM picker's
     * result; returns once the tool list has read the ROM's header.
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
        return main;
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
}

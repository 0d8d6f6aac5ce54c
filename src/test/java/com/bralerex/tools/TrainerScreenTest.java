package com.bralerex.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bralerex.tools.activity.TrainerActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Trainer data (训练师数据): a trainer exported, one imported over it, and the import checks. */
@RunWith(RobolectricTestRunner.class)
public class TrainerScreenTest {
    /** FireRed 1.0 keeps its pointer to the trainer table at 0xFC00 (RomMapping.gTrainers). */
    private static final int TABLE = 0x800000;
    private static final int TRAINER_1 = TABLE + 40;
    private static final int PARTY = 0x810000;

    /**
     * Trainer 1: flags 0 (8-byte members), named "BEN", two members at PARTY; the list needs one
     * such entry.
     */
    private TrainerActivity open() throws Exception {
        File rom = TestRom.write(r -> {
            TestRom.putPointer(r, 0xFC00, TABLE);
            r[TRAINER_1] = 0;
            r[TRAINER_1 + 4] = (byte) 0xBC;
            r[TRAINER_1 + 5] = (byte) 0xBF;
            r[TRAINER_1 + 6] = (byte) 0xC8;
            r[TRAINER_1 + 32] = 2;
            TestRom.putPointer(r, TRAINER_1 + 36, PARTY);
            for (int i = 0; i < 16; i++) {
                r[PARTY + i] = (byte) (i + 1);
            }
        });
        TrainerActivity screen = TestRom.openTool(TestRom.openInMain(rom), "训练师数据",
            TrainerActivity.class);
        TestRom.await(() -> !screen.names.isEmpty(), "the trainer list");
        screen.listView.performItemClick(null, 0, 0);
        return screen;
    }

    private static File file(String name, byte[] data) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        if (data != null) {
            Files.write(file.toPath(), data);
        }
        return file;
    }

    @Test
    public void exportWritesTheEntryAndItsParty() throws Exception {
        TrainerActivity screen = open();
        assertTrue(screen.names.get(0), screen.names.get(0).startsWith("#1 BEN "));
        screen.findViewById(R.id.trainer_export).performClick();
        File out = file("exported.bin", null);
        TestRom.choose(screen, out);
        byte[] data = Files.readAllBytes(out.toPath());
        byte[] rom = TestRom.saved();
        assertEquals(40 + 16, data.length);
        assertArrayEquals(Arrays.copyOfRange(rom, TRAINER_1, TRAINER_1 + 40),
            Arrays.copyOf(data, 40));
        assertArrayEquals(Arrays.copyOfRange(rom, PARTY, PARTY + 16),
            Arrays.copyOfRange(data, 40, 56));
    }

    @Test
    public void importedLargerPartyMovesToFreeSpace() throws Exception {
        TrainerActivity screen = open();
        byte[] data = new byte[40 + 24];
        data[32] = 3;
        for (int i = 0; i < 24; i++) {
            data[40 + i] = (byte) (0x40 + i);
        }
        TestRom.clearToast();
        screen.findViewById(R.id.trainer_import).performClick();
        TestRom.choose(screen, file("three.bin", data));
        assertEquals("导入成功", TestRom.lastToast());
        byte[] rom = TestRom.saved();
        assertEquals(3, rom[TRAINER_1 + 32]);
        int party = (rom[TRAINER_1 + 36] & 0xFF) | (rom[TRAINER_1 + 37] & 0xFF) << 8
            | (rom[TRAINER_1 + 38] & 0xFF) << 16 | (rom[TRAINER_1 + 39] & 0xFF) << 24;
        int at = party - 0x08000000;
        assertTrue("moved: 0x" + Integer.toHexString(party), at != PARTY && at > 0);
        assertArrayEquals(Arrays.copyOfRange(data, 40, 64), Arrays.copyOfRange(rom, at, at + 24));
        assertEquals(1, rom[PARTY]);
    }

    @Test
    public void importRefusesAFileShorterThanItsParty() throws Exception {
        TrainerActivity screen = open();
        byte[] data = new byte[40 + 8];
        data[32] = 2;
        TestRom.clearToast();
        screen.findViewById(R.id.trainer_import).performClick();
        TestRom.choose(screen, file("short.bin", data));
        assertEquals("文件不是训练师数据", TestRom.lastToast());
        assertEquals(2, TestRom.saved()[TRAINER_1 + 32]);
    }
}

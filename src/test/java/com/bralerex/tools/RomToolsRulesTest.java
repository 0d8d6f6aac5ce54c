package com.bralerex.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.assets.io.FileDeleter;
import app.assets.io.FileUtils2;
import app.cache.PageCache;
import app.cache.io.ByteUtils;
import app.cache.io.CoverSection;
import app.core.tools.settings.AppPaths;
import app.gba.core.assets.io.Layer;
import app.shared.core.rom.data.util.RomTimestamp;
import app.tools.core.settings.AppContext;
import app.util.CheaterManager;
import app.util.PrefsHelper;
import app.util.RomLogStore;
import com.bralerex.tools.activity.ActivityGMaxLv;
import com.bralerex.tools.activity.ActivityRomLog;
import com.bralerex.tools.activity.BattleAnimActivity;
import com.bralerex.tools.activity.CheaterMakeActivity;
import com.bralerex.tools.activity.MainActivity;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.zip.CRC32;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Rules under the ROM tools that the screens' own tests leave out. */
@RunWith(RobolectricTestRunner.class)
public class RomToolsRulesTest {

    /**
     * 内置修改器's data: the info file lists a cheat as "name=hexLength" (or a bare name, length 0)
     * and then one "0x.." line of the bin's offsets holding its pointers; a repeated name adds its
     * offsets to the first entry (which keeps its length), an offset line with no name before it
     * is ignored, and reserved names are not relocated. Building relocates each listed word as
     * stored - length + the address of the mapping method named like the cheat (FireRed 1.0:
     * SetMainCallback2 0x544, NewGameInitPCItems 0xEB658), on a copy, so building twice gives
     * the same bytes.
     */
    @Test
    public void cheatDataIsParsedAndRelocatedByName() throws Exception {
        MainActivity main = TestRom.openInMain(CheaterScreenTest.rom());
        File dir = new File(AppPaths.filesDir, "CheaterBin");
        dir.mkdirs();
        byte[] bin = new byte[0x18];
        int[] stored = {0x100, 0x20, 0x140, 0x40, 0x77, 0x55};
        for (int i = 0; i < stored.length; i++) {
            ByteUtils.writeInt(bin, i * 4, stored[i]);
        }
        Files.write(new File(dir, "cheater_FIRE_RED.bin").toPath(), bin);
        String info = "SetMainCallback2=40\n0x0,0x8\n0x10\n\nNewGameInitPCItems\n0x4\n"
            + "SetMainCallback2=99\n0xC\nRomSpace=10\n0x14\n";
        Files.write(new File(dir, "info_cheater_FIRE_RED.txt").toPath(), info.getBytes(StandardCharsets.UTF_8));
        PrefsHelper.getInstance().putInt("CheaterBinVersion", 26);

        CheaterMakeActivity screen = TestRom.openTool(main, "修改器", CheaterMakeActivity.class);
        TestRom.await(() -> screen.levelEdit.getIntValue() == 5, "the screen's data");
        CheaterManager cheats = screen.cheatDataSource;
        assertEquals(0x18, cheats.getDataLength());
        CheaterManager.Cheat callback = cheats.getCheat("SetMainCallback2");
        assertEquals(0x40, callback.length);
        assertEquals(Arrays.asList(0x0, 0x8, 0xC), callback.addresses);

        int[] expected = {0x100 - 0x40 + 0x544, 0x20 + 0xEB658, 0x140 - 0x40 + 0x544, 0x544, 0x77, 0x55};
        for (int pass = 0; pass < 2; pass++) {
            byte[] built = cheats.applyCheats();
            for (int i = 0; i < expected.length; i++) {
                assertEquals("word " + i + ", build " + pass, expected[i], ByteUtils.readIntAt(built, i * 4));
            }
        }
        // The files folder outlives the test in this JVM: leave no data for other tests.
        FileDeleter.delete(dir);
        PrefsHelper.getInstance().putInt("CheaterBinVersion", 0);
    }

    /**
     * 技能动画: createsprite is opcode, tag word, a byte whose high bit picks ANIM_TARGET (then
     * cleared), a count and that many halfwords; createvisualtask the same with a priority byte;
     * createsoundtask has no such byte (count at +5); jumpret with a value other than 0/1 is
     * jumpreteq value, label. call (like jumpret) queues its target, decoded after the block ends
     * at end/return, in the order queued.
     */
    @Test
    public void animCommandsAreSplitByTheirLayoutsAndCalledBlocksFollow() throws Exception {
        File rom = TestRom.write(r -> {
            TestRom.putPointer(r, 0x725D0, 0x320000);
            TestRom.putPointer(r, 0x320000 + 4, 0x321000);
            byte[] main = {
                0x02, (byte) 0xEF, (byte) 0xCD, (byte) 0xAB, 0x08, (byte) 0x82, 2, 0x10, 0, 0x20, 0,
                0x03, 0x45, 0x23, 0x01, 0x08, 5, 1, 3, 0,
                0x1F, 0x21, 0x43, 0x05, 0x08, 1, 7, 0,
                0x0E, 0, 0x12, 0x32, 0x08,
                0x08};
            System.arraycopy(main, 0, r, 0x321000, main.length);
            byte[] sub = {0x21, 7, 2, 0, 0, 0x13, 0x32, 0x08, 0x0F};
            System.arraycopy(sub, 0, r, 0x321200, sub.length);
            r[0x321300] = 0x08;
            TestRom.putPointer(r, 0x148, TestRom.MOVE_NAMES);
            TestRom.seedMoveNames(r, "A", "B", "C", "D");
        });
        MainActivity main = TestRom.openInMain(rom);
        main.providerHost.onRomPicked(CoverSection.BATTLE_ANIM);
        TestRom.idle();
        BattleAnimActivity screen = TestRom.start(BattleAnimActivity.class,
            Shadows.shadowOf(main).getNextStartedActivity());
        TestRom.until(() -> screen.scriptOffset != 0);
        assertEquals("#org 0x321000\n"
            + "createsprite 0x8ABCDEF ANIM_TARGET 0x2 0x10 0x20\n"
            + "createvisualtask 0x8012345 0x5 0x3\n"
            + "createsoundtask 0x8054321 0x7\n"
            + "call 0x8321200\n"
            + "end\n\n"
            + "#org 0x321200\n"
            + "jumpreteq 0x2 0x8321300\n"
            + "return\n\n"
            + "#org 0x321300\n"
            + "end\n", screen.coordinateLabel.getText().toString());
    }

    /**
     * 日志: the category spinner keeps only that tool's logs and keeps the date bounds; a picked day
     * keeps the logs stamped from its first to its last second, both inclusive (the month given
     * 1-based); clearing the date keeps the category, and "不限" drops it. Two logs are saved the
     * way tools save, a third is stored as the log store writes one, stamped at yesterday 00:00:00.
     */
    @Test
    public void logListFiltersByCategoryAndDayIndependently() throws Exception {
        RomLogStore.clear();
        MainActivity main = TestRom.openInMain(TestRom.write(null));
        AppContext.getInstance().setRomLogEnable(true);
        ActivityGMaxLv tool = TestRom.openTool(main, "等级上限", ActivityGMaxLv.class);
        CoverSection[] sections = {CoverSection.LV_MAX, CoverSection.ITEM};
        for (int i = 0; i < sections.length; i++) {
            tool.rom.resetPending();
            tool.rom.writeBlock(0x200000 + i * 0x100, 0x12345678);
            tool.rom.commit();
            tool.rom.logEdit(sections[i], "保存" + i, "");
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        yesterday.set(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        yesterday.set(Calendar.MILLISECOND, 0);
        HashMap<Integer, Byte> old = new HashMap<>(), now = new HashMap<>();
        old.put(0x300000, (byte) 1);
        now.put(0x300000, (byte) 2);
        new PageCache(CoverSection.ITEM, "昨天", "", Layer.getGbaPathDefault(),
            RomTimestamp.of((int) (yesterday.getTimeInMillis() / 1000)), old, now)
            .save(new File(AppPaths.romModifyLogDir, "1.log"));

        ActivityRomLog log = TestRom.start(ActivityRomLog.class, TestRom.clickOnPage(main, 2, "日志"));
        TestRom.until(() -> log.adapter.getItemCount() == 3);
        log.startIndexEdit.setSelection((Object) CoverSection.ITEM.name);
        TestRom.until(() -> log.adapter.getItemCount() == 2);

        Calendar today = Calendar.getInstance();
        log.dateDialog.listener.onDateSelected(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        TestRom.until(() -> log.adapter.getItemCount() == 1);
        assertEquals("保存1", log.adapter.getItem(0).getFuncName());
        log.dateDialog.listener.onDateSelected(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH) + 1, yesterday.get(Calendar.DAY_OF_MONTH));
        TestRom.await(() -> log.adapter.getItemCount() == 1 && "昨天".equals(log.adapter.getItem(0).getFuncName()),
            "the log stamped at the day's first second");

        log.dateDialog.cancelCallback.run();
        TestRom.until(() -> log.adapter.getItemCount() == 2);
        log.startIndexEdit.setSelection((Object) "不限");
        TestRom.until(() -> log.adapter.getItemCount() == 3);
        RomLogStore.clear();
    }

    /**
     * The patches 内置修改器 saves: IPS is "PATCH", records of a 3-byte big-endian offset, a 2-byte
     * length and the new bytes, then "EOF" (bytes past the original's end count as 0; a change at
     * 0x1000000 or beyond can't be addressed, so no file is made); UPS is "UPS1", both sizes as
     * VLVs, hunks of a VLV skip and XOR bytes ended by 0 (which stands for one unchanged byte),
     * then the CRC-32s of source, target and all the patch before, little-endian.
     */
    @Test
    public void patchFilesFollowTheIpsAndUpsFormats() throws Exception {
        byte[] original = {0, 1, 2, 3, 4, 5, 6, 7};
        byte[] modified = {0, 9, 9, 3, 4, 5, 6, 7, (byte) 0xAA, (byte) 0xBB};
        assertTrue(FileUtils2.writePatchInDir1(original, modified, "rules.ips"));
        byte[] ips = Files.readAllBytes(new File(FileUtils2.getSavedDirectory(1), "rules.ips").toPath());
        assertArrayEquals(new byte[] {'P', 'A', 'T', 'C', 'H', 0, 0, 1, 0, 2, 9, 9,
            0, 0, 8, 0, 2, (byte) 0xAA, (byte) 0xBB, 'E', 'O', 'F'}, ips);
        byte[] far = new byte[0x1000001];
        far[0x1000000] = 1;
        assertFalse(FileUtils2.writePatchInDir1(new byte[0x1000001], far, "far.ips"));
        assertFalse(new File(FileUtils2.getSavedDirectory(1), "far.ips").exists());

        FileUtils2.writePatchInDir2(original, modified, "rules.ups");
        byte[] ups = Files.readAllBytes(new File(FileUtils2.getSavedDirectory(2), "rules.ups").toPath());
        ByteArrayOutputStream want = new ByteArrayOutputStream();
        want.write(new byte[] {'U', 'P', 'S', '1', (byte) 0x88, (byte) 0x8A,
            (byte) 0x81, 1 ^ 9, 2 ^ 9, 0, (byte) 0x84, (byte) 0xAA, (byte) 0xBB, 0});
        for (byte[] part : new byte[][] {original, modified, null}) {
            CRC32 crc = new CRC32();
            crc.update(part != null ? part : want.toByteArray());
            long v = crc.getValue();
            want.write(new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)});
        }
        assertArrayEquals(want.toByteArray(), ups);
    }
}

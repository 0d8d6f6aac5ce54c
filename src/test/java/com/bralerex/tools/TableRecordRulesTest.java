package com.bralerex.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.bralerex.tools.activity.PokeAttackActivity;
import com.bralerex.tools.activity.TrainerActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Field rules of the move (技能数据) and trainer (训练师数据) records: the move's target and flag
 * bits, and a party of 16-byte members imported over one of the same size.
 */
@RunWith(RobolectricTestRunner.class)
public class TableRecordRulesTest {
    /**
     * Move 1's 12-byte record targets the user (0x10) and has flags 0x33. Target values past 1
     * are single bits (position n of the list is 1 << n); flag box n is bit n of byte 8. The
     * target loads as "自身" (position 4); 敌二体 (both foes, 0x08) and 魔法外衣有效 (bit 2) are
     * picked.
     */
    @Test
    public void aMoveStoresItsTargetAsABitAndEachFlagBoxAsItsBit() throws Exception {
        int move1 = TestRom.BATTLE_MOVES + 12;
        byte[] record = {0, 40, 0, 100, 35, 0, 0x10, 0, 0x33, 0, 0, 0};
        File rom = TestRom.write(r -> {
            TestRom.seedTables(r);
            TestRom.seedMoveNames(r, "NONE", "POUND", "KICK", "SLAP", "CHOP", "BITE");
            System.arraycopy(record, 0, r, move1, record.length);
            TestRom.putPointer(r, TestRom.MOVE_DESCRIPTIONS, 0x940000);
            byte[] text = TestRom.text("HIT");
            System.arraycopy(text, 0, r, 0x940000, text.length);
        });
        PokeAttackActivity screen = TestRom.openTool(TestRom.openInMain(rom), "技能数据",
            PokeAttackActivity.class);
        TestRom.await(() -> !screen.itemList.isEmpty() && screen.nameEdit.length() > 0,
            "the move list and move 0");
        assertEquals(4, screen.typeSpinner.getSelectedItemPosition());
        screen.typeSpinner.setSelection(3);
        screen.flagBoxes[2].performClick();
        TestRom.clearToast();
        TestRom.clickMenu(screen, "保存");
        TestRom.await(() -> "保存成功".equals(TestRom.lastToast()), "the move save");
        byte[] expected = record.clone();
        expected[6] = 0x08;
        expected[8] = 0x37;
        assertArrayEquals(expected, Arrays.copyOfRange(TestRom.saved(), move1, move1 + 12));
    }

    /**
     * Trainer 1 has two 8-byte members (flags 0) at 0x810000. The file's trainer has flags 1
     * (custom moves), so its one member is 16 bytes: the same room, so the party is written where
     * the old one was and the pointer at +36 keeps pointing there.
     */
    @Test
    public void anImportedPartyOfCustomMoveMembersThatFitsStaysInPlace() throws Exception {
        int trainer1 = TestRom.TRAINERS + 40;
        int party = 0x810000;
        File rom = TestRom.write(r -> {
            TestRom.putPointer(r, 0xFC00, TestRom.TRAINERS);
            r[trainer1] = 0;
            r[trainer1 + 32] = 2;
            TestRom.putPointer(r, trainer1 + 36, party);
            for (int i = 0; i < 16; i++) {
                r[party + i] = (byte) (i + 1);
            }
        });
        TrainerActivity screen = TestRom.openTool(TestRom.openInMain(rom), "训练师数据",
            TrainerActivity.class);
        TestRom.await(() -> !screen.names.isEmpty(), "the trainer list");
        screen.listView.performItemClick(null, 0, 0);
        byte[] data = new byte[40 + 16];
        data[0] = 1;
        data[32] = 1;
        for (int i = 0; i < 16; i++) {
            data[40 + i] = (byte) (0x60 + i);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "moves.bin");
        Files.write(file.toPath(), data);
        TestRom.clearToast();
        screen.findViewById(R.id.trainer_import).performClick();
        TestRom.choose(screen, file);
        assertEquals("导入成功", TestRom.lastToast());
        byte[] saved = TestRom.saved();
        assertEquals(1, saved[trainer1]);
        assertEquals(1, saved[trainer1 + 32]);
        assertEquals(party, TestRom.pointerAt(saved, trainer1 + 36));
        assertArrayEquals(Arrays.copyOfRange(data, 40, 56),
            Arrays.copyOfRange(saved, party, party + 16));
    }
}

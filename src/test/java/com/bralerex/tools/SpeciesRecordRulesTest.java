package com.bralerex.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bralerex.tools.activity.ActivitySpeciesData;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import app.species.skill.ui.SpeciesDataEditor;
import app.species.skill.ui.SpeciesSkillFragment;

/**
 * Species data (种族数据): how the 28-byte base-stats record packs its EV yields and its colour
 * byte, the TM/HM compatibility bits, and the egg move table rewritten when it grows.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeciesRecordRulesTest {
    private static final int SPECIES_1 = TestRom.SPECIES_INFO + 28;

    @After
    public void dropCustomTypes() {
        SpeciesScreenTest.customTypes().delete();
    }

    private static void save(ActivitySpeciesData screen, String what) throws Exception {
        TestRom.clearToast();
        TestRom.clickMenu(screen, "保存");
        TestRom.await(() -> "保存成功".equals(TestRom.lastToast()), what);
    }

    /**
     * EV yields take 2 bits each in the halfword at +10, in record order from bit 0 (HP, attack,
     * defense, speed, sp. attack, sp. defense); +25 holds the colour in its low 7 bits and the
     * no-flip flag in bit 7. Species 1 yields one sp. attack EV (0x0100); attack 2 and
     * sp. defense 3 are added, colour 5 is picked and flipping is turned off.
     */
    @Test
    public void evYieldsAndTheColourBytePackIntoTheRecord() throws Exception {
        ActivitySpeciesData screen = SpeciesScreenTest.open(null);
        SpeciesDataEditor basic = (SpeciesDataEditor) screen.layers.get(0);
        basic.evInputs[1].setText("2");
        basic.evInputs[5].setText("3");
        basic.colorSpinner.setSelection(5);
        basic.fixedGenderCheck.setChecked(false);
        save(screen, "the species save");
        byte[] expected = TestRom.SPECIES_1_STATS.clone();
        int evs = 1 << 8 | 2 << 2 | 3 << 10;
        expected[10] = (byte) evs;
        expected[11] = (byte) (evs >> 8);
        expected[25] = (byte) (5 | 0x80);
        assertArrayEquals(expected, Arrays.copyOfRange(TestRom.saved(), SPECIES_1, SPECIES_1 + 28));
    }

    /**
     * TM/HM compatibility is one bit per TM/HM entry, 8 to a byte, entry n at bit n % 8 of byte
     * n / 8 of the species' record. TMs POUND and KICK and HM SLAP (three entries, so one byte a
     * species) are read through the FireRed 1.0 pointers at 0x125A8C, 0x441DC and 0x43C68.
     * Species 1 can use only SLAP (0x04), so the screen lists it first; POUND is ticked too.
     */
    @Test
    public void tmCompatibilityBitsFollowEachEntrysOwnIndex() throws Exception {
        int tms = 0x986000;
        int hms = 0x986100;
        int learn = 0x986200;
        ActivitySpeciesData screen = SpeciesScreenTest.open(r -> {
            TestRom.putPointer(r, 0x125A8C, tms);
            System.arraycopy(new byte[] {1, 0, 2, 0, 3, 0, 0, 0}, 0, r, tms, 8);
            TestRom.putPointer(r, 0x441DC, hms);
            System.arraycopy(new byte[] {3, 0, 0, 0}, 0, r, hms, 4);
            TestRom.putPointer(r, 0x43C68, learn);
            r[learn + 1] = 0x04;
        });
        SpeciesScreenTest.showPage(screen, 1);
        SpeciesSkillFragment page = (SpeciesSkillFragment) screen.layers.get(1);
        TestRom.await(() -> page.romItemAdapter != null
            && page.romItemAdapter.getItems().size() == 3, "the TM/HM list");
        java.util.List<app.cache.io.ChoiceItem> entries =
            page.romItemAdapter.getItems();
        assertEquals(2, entries.get(0).getIndex());
        assertEquals(true, entries.get(0).isChecked());
        assertEquals(0, entries.get(1).getIndex());
        entries.get(1).setChecked(true);
        save(screen, "the TM/HM save");
        byte[] rom = TestRom.saved();
        assertArrayEquals(new byte[] {-1, 0x05, -1}, Arrays.copyOfRange(rom, learn, learn + 3));
    }

    /**
     * The egg move table is a run of halfwords: 20000 + species marks a species, its moves
     * follow, 0xFFFF ends it, and the word at GetEggMoves + 156 (0x45CC4) holds the number of
     * halfwords before the end mark less one. Species 2 has egg move 4 (count 1); an egg move
     * KICK for species 1 makes the table longer, so it is written anew in free space, species 1
     * after species 2, the pointer at 0x45C50 follows and the old table is freed.
     */
    @Test
    public void aLongerEggMoveTableMovesAndItsCountAndPointerFollow() throws Exception {
        int eggs = 0x987000;
        ActivitySpeciesData screen = SpeciesScreenTest.open(r -> {
            TestRom.putPointer(r, 0x45C50, eggs);
            System.arraycopy(new byte[] {0x22, 0x4E, 4, 0}, 0, r, eggs, 4);
            TestRom.putInt(r, 0x45CC4, 1);
        });
        SpeciesScreenTest.showPage(screen, 1);
        SpeciesSkillFragment page = (SpeciesSkillFragment) screen.layers.get(1);
        TestRom.await(() -> page.legacyAdapter != null && page.tmAdapter.getDataSize() == 2,
            "the learnset page");
        assertEquals(0, page.legacyAdapter.size());
        page.getView().findViewById(R.id.speciesskillview_inherited_add).performClick();
        TestRom.idle();
        page.spinnerDialog.spinner.setSelection(2);
        page.spinnerDialog.findViewById(R.id.button_confirm).performClick();
        TestRom.idle();
        assertEquals(1, page.legacyAdapter.size());
        save(screen, "the egg move save");
        byte[] rom = TestRom.saved();
        int at = TestRom.pointerAt(rom, 0x45C50);
        assertTrue("moved to 0x" + Integer.toHexString(at), at > 0 && at != eggs);
        assertArrayEquals(new byte[] {0x22, 0x4E, 4, 0, 0x21, 0x4E, 2, 0, -1, -1},
            Arrays.copyOfRange(rom, at, at + 10));
        assertArrayEquals(new byte[] {3, 0, 0, 0}, Arrays.copyOfRange(rom, 0x45CC4, 0x45CC8));
        assertArrayEquals(new byte[] {-1, -1, -1, -1}, Arrays.copyOfRange(rom, eggs, eggs + 4));
    }
}

package com.bralerex.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.bralerex.tools.activity.ActivitySpeciesData;
import com.bralerex.tools.bean.EvolutionType;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import app.core.tools.settings.AppPaths;
import app.rom.editor.ui.species.CoverSection;
import app.species.skill.ui.SpeciesDataEditor;
import app.species.skill.ui.SpeciesSkillFragment;
import app.ui.dialog.InputDialog;
import app.ui.dialog.NumberInputDialog;

/**
 * Species data (种族数据): base stats, level-up moves and an evolution branch saved into the ROM, a
 * species renamed and the name length rule, and which evolution methods of the ROM become extra
 * evolution types.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeciesScreenTest {
    private static final int SPECIES_1 = TestRom.SPECIES_INFO + 28;

    /**
     * The custom evolution types live in one file of the app's files folder, which stays from
     * test to test in this JVM: each test starts and ends without it.
     */
    static File customTypes() {
        return new File(AppPaths.configsDir, "customEvolutionType.dat");
    }

    @After
    public void dropCustomTypes() {
        customTypes().delete();
    }

    /** Opens the species screen on TestRom.seedSpecies plus edit; returns once species 1 shows. */
    static ActivitySpeciesData open(Consumer<byte[]> edit) throws Exception {
        customTypes().delete();
        File rom = TestRom.write(r -> {
            TestRom.seedSpecies(r);
            if (edit != null) {
                edit.accept(r);
            }
        });
        ActivitySpeciesData screen = TestRom.openTool(TestRom.openInMain(rom), "种族数据",
            ActivitySpeciesData.class);
        SpeciesDataEditor basic = (SpeciesDataEditor) screen.layers.get(0);
        TestRom.await(() -> basic.ivInputs != null
            && "45".contentEquals(basic.ivInputs[0].getText()), "species 1's base stats");
        return screen;
    }

    @Test
    public void savedSpeciesKeepsItsRecordWithTheEditedHp() throws Exception {
        ActivitySpeciesData screen = open(null);
        assertEquals("001 BULBA", screen.spinner.getText().toString());
        ((SpeciesDataEditor) screen.layers.get(0)).ivInputs[0].setText("100");
        TestRom.clearToast();
        TestRom.clickMenu(screen, "保存");
        TestRom.await(() -> "保存成功".equals(TestRom.lastToast()), "the species save");
        byte[] rom = TestRom.saved();
        byte[] expected = TestRom.SPECIES_1_STATS.clone();
        expected[0] = 100;
        assertArrayEquals(expected, Arrays.copyOfRange(rom, SPECIES_1, SPECIES_1 + 28));
        assertEquals(1, rom[TestRom.DEX_NUMBERS]);
    }

    /** Each ratio row's dialog is titled with the sex whose share it shows and takes. */
    @Test
    public void eachRatioDialogNamesTheSexOfItsRow() throws Exception {
        ActivitySpeciesData screen = open(null);
        SpeciesDataEditor basic = (SpeciesDataEditor) screen.layers.get(0);
        basic.getView().findViewById(R.id.species_basic_male_row).performClick();
        assertEquals("雄性性别比例", basic.numberDialog.getTitle());
        basic.numberDialog.dismiss();
        basic.getView().findViewById(R.id.species_basic_female_row).performClick();
        assertEquals("雌性性别比例", basic.numberDialog.getTitle());
    }

    /**
     * Moves the pager to page as a tab click does: a smooth scroll, whose frames (computeScroll)
     * are run here. The screen loads a page when the scroll settles on it.
     */
    static void showPage(ActivitySpeciesData screen, int page) {
        screen.viewPager.setCurrentItem(page);
        for (int i = 0; i < 100; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper())
                .idleFor(java.time.Duration.ofMillis(16));
            screen.viewPager.computeScroll();
        }
        TestRom.idle();
    }

    /** Species 1 learns POUND at 1 and KICK at 7; SLAP at 12 makes the list one longer. */
    @Test
    public void aLongerLevelUpListMovesToFreeSpace() throws Exception {
        ActivitySpeciesData screen = open(null);
        showPage(screen, 1);
        SpeciesSkillFragment page = (SpeciesSkillFragment) screen.layers.get(1);
        TestRom.await(() -> page.tmAdapter != null && page.tmAdapter.getDataSize() == 2,
            "the level-up moves");
        page.getView().findViewById(R.id.speciesskillview_tm_add).performClick();
        TestRom.idle();
        page.filterDialog.typeSpinner.setSelection(3);
        page.filterDialog.groupEdit.setText("12");
        page.filterDialog.findViewById(R.id.filter_commit).performClick();
        TestRom.clearToast();
        TestRom.clickMenu(screen, "保存");
        TestRom.await(() -> "保存成功".equals(TestRom.lastToast()), "the level-up save");
        byte[] rom = TestRom.saved();
        int at = TestRom.pointerAt(rom, TestRom.LEARNSETS + 4);
        assertTrue("moved to 0x" + Integer.toHexString(at),
            at > 0 && at != TestRom.LEARNSETS + 0x100);
        assertArrayEquals(new byte[] {1, 2, 2, 14, 3, 24, -1, -1},
            Arrays.copyOfRange(rom, at, at + 8));
        assertArrayEquals(new byte[] {-1, -1, -1, -1},
            Arrays.copyOfRange(rom, TestRom.LEARNSETS + 0x100, TestRom.LEARNSETS + 0x104));
    }

    /**
     * Species 1's egg moves [20001, POUND] ([0x45C50] gEggMoves, count word at 0x45CC4): KICK is
     * added and saved, which moves the table, then KICK is changed to SLAP and saved again, which
     * writes the moves in place just past the species marker.
     */
    @Test
    public void anEggMoveChangedAfterAnAddedOneIsWrittenPastTheMarker() throws Exception {
        int eggMoves = 0x986000;
        ActivitySpeciesData screen = open(r -> {
            TestRom.putPointer(r, 0x45C50, eggMoves);
            TestRom.putInt(r, 0x45C28 + 156, 1);
            System.arraycopy(new byte[] {0x21, 0x4E, 1, 0, -1, -1}, 0, r, eggMoves, 6);
        });
        showPage(screen, 1);
        SpeciesSkillFragment page = (SpeciesSkillFragment) screen.layers.get(1);
        TestRom.await(() -> page.legacyAdapter != null && page.legacyAdapter.size() == 1,
            "the egg moves");
        page.getView().findViewById(R.id.speciesskillview_inherited_add).performClick();
        TestRom.idle();
        page.spinnerDialog.spinner.setSelection(2);
        page.spinnerDialog.findViewById(R.id.button_confirm).performClick();
        TestRom.clearToast();
        TestRom.clickMenu(screen, "保存");
        TestRom.await(() -> "保存成功".equals(TestRom.lastToast()), "the egg move save");
        TestRom.idle();
        ((com.bralerex.tools.widget.PokeTextSpinner) page.legacyRecyclerView.getChildAt(1)
            .findViewById(R.id.option)).setSelection(3);
        TestRom.clearToast();
        TestRom.clickMenu(screen, "保存");
        TestRom.await(() -> "保存成功".equals(TestRom.lastToast()), "the second egg move save");
        byte[] rom = TestRom.saved();
        int at = TestRom.pointerAt(rom, 0x45C50);
        assertArrayEquals(new byte[] {0x21, 0x4E, 1, 0, 3, 0, -1, -1},
            Arrays.copyOfRange(rom, at, at + 8));
        assertEquals(2, rom[0x45C28 + 156]);
    }

    @Test
    public void anEditedEvolutionLevelIsSavedIntoItsBranch() throws Exception {
        ActivitySpeciesData screen = open(null);
        showPage(screen, 2);
        CoverSection page = (CoverSection) screen.layers.get(2);
        TestRom.await(() -> page.recyclerView != null && page.recyclerView.getChildCount() > 0,
            "the evolution branches");
        TextView level = page.recyclerView.getChildAt(0).findViewById(R.id.textValue);
        assertEquals("16", level.getText().toString());
        level.performClick();
        NumberInputDialog dialog = page.adapter.numberDialog;
        dialog.numberControl.numberEditText.setText("20");
        dialog.findViewById(R.id.dialog_button_yes).performClick();
        TestRom.clearToast();
        TestRom.clickMenu(screen, "保存");
        TestRom.await(() -> "保存成功".equals(TestRom.lastToast()), "the evolution save");
        int at = TestRom.EVOLUTIONS + 40;
        assertArrayEquals(new byte[] {4, 0, 20, 0, 2, 0, 0, 0},
            Arrays.copyOfRange(TestRom.saved(), at, at + 8));
    }

    private static InputDialog rename(ActivitySpeciesData screen, String name) {
        screen.spinner.performLongClick();
        TestRom.idle();
        InputDialog dialog = screen.nameEditDialog;
        dialog.editText.setText(name);
        dialog.findViewById(R.id.input_confirm).performClick();
        TestRom.idle();
        return dialog;
    }

    @Test
    public void aRenamedSpeciesIsWrittenIntoItsElevenByteSlot() throws Exception {
        ActivitySpeciesData screen = open(null);
        rename(screen, "SEED");
        TestRom.clearToast();
        TestRom.clickMenu(screen, "保存");
        TestRom.await(() -> "保存成功".equals(TestRom.lastToast()), "the name save");
        byte[] slot = Arrays.copyOf(TestRom.text("SEED"), 11);
        int at = TestRom.SPECIES_NAMES + 11;
        assertArrayEquals(slot, Arrays.copyOfRange(TestRom.saved(), at, at + 11));
    }

    @Test
    public void aNameOfElevenBytesIsRefused() throws Exception {
        ActivitySpeciesData screen = open(null);
        TestRom.clearToast();
        InputDialog dialog = rename(screen, "ABCDEFGHIJK");
        assertEquals("精灵名字不能大于10字节", TestRom.lastToast());
        assertEquals(true, dialog.isShowing());
        assertEquals("BULBA", screen.speciesNames.get(0).getText());
    }

    /**
     * Methods 0 to 15 are the built-in types; species 2's method 0x20 is the only unknown one,
     * so it alone is added after them (the empty branches' 0 and species 1's 4 are not).
     */
    @Test
    public void onlyMethodsPastTheBuiltInOnesBecomeExtraTypes() throws Exception {
        ActivitySpeciesData screen = open(r -> {
            r[TestRom.EVOLUTIONS + 80] = 0x20;
            r[TestRom.EVOLUTIONS + 82] = 32;
            r[TestRom.EVOLUTIONS + 84] = 3;
        });
        List<String> types = new ArrayList<>();
        for (EvolutionType type : screen.evolutionTypes) {
            types.add(type.toString());
        }
        assertEquals(17, types.size());
        assertEquals("04 升级", types.get(4));
        assertEquals("20 未知", types.get(16));
    }
}

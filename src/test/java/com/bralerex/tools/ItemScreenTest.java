package com.bralerex.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.input.codec.RichTextItem;
import com.bralerex.tools.activity.ActivityPokeItems;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Item editing (道具修改): an item's fields and its description saved into the item table. */
@RunWith(RobolectricTestRunner.class)
public class ItemScreenTest {
    private static final int ITEMS = 0x820000;
    private static final int ITEM_1 = ITEMS + 44;

    /**
     * FireRed 1.0 reads its item table through the pointer at 0x1C8 (RomMapping.gItemsPtr) and
     * the tool list locks this tool without the icon table pointer at 0x9899C. Items 1 and 2 carry
     * their index at +14, which is where the list of items ends otherwise.
     */
    private ActivityPokeItems open() throws Exception {
        java.io.File rom = TestRom.write(r -> {
            TestRom.putPointer(r, 0x1C8, ITEMS);
            TestRom.putPointer(r, 0x9899C, 0x840000);
            for (int i = 1; i <= 2; i++) {
                r[ITEMS + i * 44 + 14] = (byte) i;
                r[ITEMS + i * 44 + 15] = 0;
            }
        });
        ActivityPokeItems screen = TestRom.openTool(TestRom.openInMain(rom), "道具修改",
            ActivityPokeItems.class);
        TestRom.await(() -> screen.itemList.size() == 2, "the item list");
        return screen;
    }

    private static byte[] text(String s) {
        byte[] b = new RichTextItem(s).getBytes();
        byte[] t = Arrays.copyOf(b, b.length + 1);
        t[b.length] = (byte) 0xFF;
        return t;
    }

    @Test
    public void savedItemWritesItsFieldsAndMovesANewDescription() throws Exception {
        ActivityPokeItems screen = open();
        screen.nameEdit.setText("POTION");
        screen.priceEdit.setText("1234");
        screen.pocketEdit.setText("3");
        screen.descriptionEdit.setText("HEALS");
        screen.findViewById(R.id.btn_item_save).performClick();
        TestRom.await(() -> screen.saved, "the item save");
        byte[] rom = TestRom.saved();
        byte[] name = text("POTION");
        assertEquals(7, name.length);
        assertArrayEquals(name, Arrays.copyOfRange(rom, ITEM_1, ITEM_1 + name.length));
        assertEquals(1234, (rom[ITEM_1 + 16] & 0xFF) | (rom[ITEM_1 + 17] & 0xFF) << 8);
        assertEquals(3, rom[ITEM_1 + 26]);
        assertEquals(8, rom[ITEM_1 + 23]);
        int at = (rom[ITEM_1 + 20] & 0xFF) | (rom[ITEM_1 + 21] & 0xFF) << 8
            | (rom[ITEM_1 + 22] & 0xFF) << 16;
        byte[] description = text("HEALS");
        assertArrayEquals(description, Arrays.copyOfRange(rom, at, at + description.length));
    }

    @Test
    public void aNameThatFillsTheFieldLosesItsLastCharacterToTheEndMark() throws Exception {
        ActivityPokeItems screen = open();
        screen.nameEdit.setText("ABCDEFGHIJKLMNOP");
        screen.findViewById(R.id.btn_item_save).performClick();
        TestRom.await(() -> screen.saved, "the item save");
        byte[] rom = TestRom.saved();
        byte[] name = Arrays.copyOf(new RichTextItem("ABCDEFGHIJKLM").getBytes(), 14);
        name[13] = (byte) 0xFF;
        assertArrayEquals(name, Arrays.copyOfRange(rom, ITEM_1, ITEM_1 + 14));
        assertTrue((rom[ITEM_1 + 14] & 0xFF) == 1);
    }

    /** 保存 reaches the user's file: with 覆盖模式 off, the "(patched)" copy beside the ROM. */
    @Test
    public void aSavedItemReachesThePatchedCopyOfTheRom() throws Exception {
        ActivityPokeItems screen = open();
        screen.nameEdit.setText("POTION");
        screen.findViewById(R.id.btn_item_save).performClick();
        TestRom.await(() -> screen.saved, "the item save");
        java.io.File patched = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication()
            .getCacheDir(), "fixture(patched).gba");
        byte[] rom = java.nio.file.Files.readAllBytes(patched.toPath());
        byte[] name = text("POTION");
        assertArrayEquals(name, Arrays.copyOfRange(rom, ITEM_1, ITEM_1 + name.length));
    }
}

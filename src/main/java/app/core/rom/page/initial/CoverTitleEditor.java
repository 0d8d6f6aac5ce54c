package app.core.rom.page.initial;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bralerex.tools.R;
import com.bralerex.tools.activity.InitialThingActivity;
import com.bralerex.tools.widget.PokeTextSpinner;

import java.util.List;

import app.about.ui.ActivityPresenter;
import app.cache.codec.image.LayerMap;
import app.db.callback.Action;
import app.input.codec.RichTextItem;

/**
 * Starter page of InitialThingActivity (初始精灵): the three species the player picks from. They
 * stand as three halfwords in the table that GetStarterPokemon loads through its literal pool, so
 * they are written back in place and the page takes no new space.
 */
public class CoverTitleEditor extends ActivityPresenter<InitialThingActivity> {

    public static final int STARTER_COUNT = 3;

    public final PokeTextSpinner[] spinners = new PokeTextSpinner[STARTER_COUNT];
    public TextView tipText;
    /** ROM offset of the starter table; 0 when this version has none to edit. */
    public int tableOffset;
    /** Species as read from the ROM (or last written), to tell whether anything changed. */
    public final int[] species = new int[STARTER_COUNT];

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        inflateView(R.layout.fragment_initial_starter);
        tipText = findView(R.id.starter_tip);
        spinners[0] = findView(R.id.starter_spinner_1);
        spinners[1] = findView(R.id.starter_spinner_2);
        spinners[2] = findView(R.id.starter_spinner_3);
        loadStarters();
    }

    @Override
    public String getTitle() {
        return "初始精灵";
    }

    /**
     * Finds the table from the first pc-relative ldr (0x48xx) of GetStarterPokemon: its literal
     * word holds the table's pointer. Returns 0 when the version maps no such routine.
     */
    public final int findTableOffset() {
        int function = reader.getActionList().getMapping().GetStarterPokemon();
        if (function <= 0) {
            return 0;
        }
        for (int pc = function; pc < function + 0x40; pc += 2) {
            int instruction = reader.readShortValue(pc);
            if ((instruction & 0xF800) == 0x4800) {
                int literal = ((pc + 4) & ~3) + ((instruction & 0xFF) << 2);
                return reader.readIntPointer(literal);
            }
        }
        return 0;
    }

    public final void loadStarters() {
        runTask(new Action() {
            @Override
            public void perform() {
                tableOffset = findTableOffset();
                for (int i = 0; i < STARTER_COUNT; i++) {
                    species[i] = tableOffset > 0 ? reader.readShortValue(tableOffset + i * 2) : 0;
                }
            }

            @Override
            public void undo() {
                List<RichTextItem> list = activity.getSecondItems();
                boolean editable = tableOffset > 0;
                if (!editable) {
                    tipText.setText("当前版本的初始精灵不在可编辑的表中");
                }
                for (int i = 0; i < STARTER_COUNT; i++) {
                    spinners[i].setDataList(list);
                    spinners[i].setSelection(indexOfSpecies(list, species[i]));
                    spinners[i].setEnabled(editable);
                }
            }
        });
    }

    /** Position of the species in the pokemon list, or 0 when it is not listed. */
    public static int indexOfSpecies(List<RichTextItem> list, int speciesId) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getIndex() == speciesId) {
                return i;
            }
        }
        return 0;
    }

    /** Species chosen in the spinner, or the one read when nothing is selected. */
    public final int selectedSpecies(int slot) {
        RichTextItem item = spinners[slot] == null ? null : spinners[slot].getSelectedItem();
        return item == null ? species[slot] : item.getIndex();
    }

    @Override
    public int handleResult(int startOffset, LayerMap layerMap) {
        if (tableOffset <= 0) {
            return 0;
        }
        for (int i = 0; i < STARTER_COUNT; i++) {
            int chosen = selectedSpecies(i);
            if (chosen > 0 && chosen != species[i]) {
                reader.writeShortLE(tableOffset + i * 2, chosen);
                species[i] = chosen;
            }
        }
        // Written in place: no space taken after startOffset.
        return 0;
    }
}

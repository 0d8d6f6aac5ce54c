/*
 * Lets the user pick tile-related attribute indices for the current ROM project through up to four
 * spinners. The constructor takes the game version from the RomAccessor; onCreate fills spinners A
 * and C for every project and B and D only for FireRed projects. setValues loads a saved index
 * array into the spinners and getValues rebuilds an array of the same layout from the selections.
 * setValues must follow show, since the spinners are assigned in onCreate, and getValues needs
 * setValues first because it reads the stored array's length.
 */
package app.ui.dialog;

import com.bralerex.tools.R;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import LordaLia.LordaLia.EmptyStub.EmptyStub.EmptyStub.ui.EmptyHolder;
import app.ui.base.BaseDialog2;
import app.cache.codec.image.pairs.tile.TileFormat;
import app.gba.editor.core.rom.RomAccessor;
import app.settings.Constants;

public class ProjectSettingsDialog extends BaseDialog2 {
    /**
     * Either two slots (A, C) or at least eight, where slots 0, 1, 4 and 6 feed spinners A, B, D
     * and C and the rest are carried through unchanged.
     */
    public int[] values;
    public Constants project;
    public Spinner spinnerA, spinnerB, spinnerC, spinnerD;
    public ViewGroup viewGroupRowA, viewGroupRowB, viewGroupRowC, viewGroupRowD;
    public ConfirmListener listener;

    public ProjectSettingsDialog(Context context, RomAccessor session) {
        super(context);
        project = session.getGameVersion();
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onSaveClick(View view) {
        // The dialog closes before the callback runs; the spinner selections can still be read
        // through getValues afterwards.
        dismiss();
        if (listener != null)
            listener.onConfirm(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_project_settings);

        setCanceledOnTouchOutside(false);

        spinnerA = findViewById(R.id.textureA);
        spinnerC = findViewById(R.id.textureC);
        spinnerB = findViewById(R.id.textureB);
        spinnerD = findViewById(R.id.textureD);
        viewGroupRowD = findViewById(R.id.rowD);
        viewGroupRowA = findViewById(R.id.rowA);
        viewGroupRowB = findViewById(R.id.rowB);
        viewGroupRowC = findViewById(R.id.rowC);

        ArrayAdapter<String> adapterA = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, TileFormat.tileNamesFor(project));
        spinnerA.setAdapter(adapterA);
        ArrayAdapter<String> adapterC = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, TileFormat.activityNames());
        spinnerC.setAdapter(adapterC);

        int textSize;

        // For FireRed projects rows B and C are shown and spinners B and D get adapters; for
        // others rows B and D are hidden and spinners B and D get no adapter.
        if (project.isFireRedProject()) {
            viewGroupRowB.setVisibility(View.VISIBLE);
            viewGroupRowC.setVisibility(View.VISIBLE);
            textSize = context.getResources().getDimensionPixelSize(R.dimen.settings_row_text_size_alt);

            ArrayAdapter<String> adapterB = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, TileFormat.colorSpinnerNames());
            spinnerB.setAdapter(adapterB);
            ArrayAdapter<String> adapterD = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, TileFormat.subtypeNames());
            spinnerD.setAdapter(adapterD);
        } else {
            viewGroupRowB.setVisibility(View.GONE);
            viewGroupRowD.setVisibility(View.GONE);
            textSize = context.getResources().getDimensionPixelSize(R.dimen.section_title_text_size);
        }
        // The dimension picked above becomes the top margin of rows D and A, so row spacing
        // follows the project type.
        EmptyHolder.setTopMargin(viewGroupRowD, textSize);
        EmptyHolder.setTopMargin(viewGroupRowA, textSize);

        findViewById(R.id.btn_nav_close).setOnClickListener(this::onCancelClick);
        findViewById(R.id.btn_nav_save).setOnClickListener(this::onSaveClick);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public void setValues(int[] values) {
        this.values = values;
        // An index at or beyond the spinner's item count falls back to 0: a saved 5 with only
        // three entries in spinner A selects entry 0.
        int selection = values[0];

        spinnerA.setSelection(selection >= spinnerA.getCount() ? 0 : selection);
        // Length 2 means only A and C are in use; any other length is read as the eight-slot
        // layout, taking B from slot 1, D from slot 4 and C from slot 6.
        if (values.length == 2) {
            selection = values[1];
            spinnerC.setSelection(selection < spinnerC.getCount() ? selection : 0);
        } else {
            int extra0 = values[1];
            int extra1 = values[4];
            int extra2 = values[6];
            spinnerB.setSelection(extra0 >= spinnerB.getCount() ? 0 : extra0);
            spinnerD.setSelection(extra1 >= spinnerD.getCount() ? 0 : extra1);
            spinnerC.setSelection(extra2 < spinnerC.getCount() ? extra2 : 0);
        }
    }

    /** The attribute values chosen in the dialog (getValues). */
    public int[] getSelectedIndices() {
        return getValues();
    }

    public int[] getValues() {
        // Spinner positions replace slots 0, 1, 4 and 6 while slots 2, 3, 5 and 7 are copied from
        // the stored array, so {1,2,9,9,3,9,4,9} with every spinner at 0 returns
        // {0,0,9,9,0,9,0,9}.
        if (values.length == 2) {
            return new int[] {
                spinnerA.getSelectedItemPosition(),
                spinnerC.getSelectedItemPosition()
            };
        } else {
            return new int[] {
                spinnerA.getSelectedItemPosition(),
                spinnerB.getSelectedItemPosition(),
                values[2],
                values[3],
                spinnerD.getSelectedItemPosition(),
                values[5],
                spinnerC.getSelectedItemPosition(),
                values[7],
            };
        }
    }
}

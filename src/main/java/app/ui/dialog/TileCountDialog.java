package app.ui.dialog;

import com.bralerex.tools.R;
import android.os.Bundle;
import android.view.View;

import com.bralerex.tools.activity.RomBaseActivity;
import com.bralerex.tools.utils.rom.RomMapping;
import com.bralerex.tools.widget.NumberEditTextControl;

/**
 * Simple dialog for choosing counts of primary and secondary tiles.
 */
public class TileCountDialog extends KeyboardAwareDialog {

    /**
     * Callback invoked after the user confirms counts.
     */
    public interface TileCountListener {
        void onCountsChosen(int primaryCount, int secondaryCount);
    }

    public TileCountListener listener;

    public NumberEditTextControl mainInput;
    public NumberEditTextControl secondaryInput;

    public int maxPrimary;
    public int totalCount;
    public int minPrimary = 0;
    public int minSecondary = 0;

    public TileCountDialog(RomBaseActivity activity) {
        super(activity);

        RomMapping mapping = activity
                .getDataSource()
                .getActionList()
                .getMapping();

        // Both counts are tile totals divided by 8 with integer division, so a total of 1024 gives
        // 128 and any remainder below 8 is dropped.
        this.totalCount = mapping.NUM_TILES_TOTAL() / 8;
        this.maxPrimary = mapping.NUM_TILES_IN_PRIMARY() / 8;
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_tile_counts);

        mainInput = findViewById(R.id.edit_primary);
        secondaryInput = findViewById(R.id.edit_secondary);

        mainInput.setHexNumberType(false);
        mainInput.setRange(0, maxPrimary);

        secondaryInput.setHexNumberType(false);
        // The secondary limit is whatever the primary limit leaves of the total. With a total of
        // 128 and a primary limit of 64, it is 64.
        secondaryInput.setRange(0, totalCount - maxPrimary);

        findViewById(R.id.btn_cancel)
                .setOnClickListener(this::onCancelClick);
        findViewById(R.id.btn_confirm)
                .setOnClickListener(this::onConfirmClick);
    }

    @SuppressWarnings("unused")
    private void onConfirmClick(View view) {
        int principal = mainInput.getIntValue();
        int secondary = secondaryInput.getIntValue();

        // The minimum checks run before the maximum checks, so if a minimum exceeds its maximum,
        // the minimum message is the one shown.
        if (principal < minPrimary) {
            showToast("不能减少主图块数量");
            return;
        } else if (secondary < minSecondary) {
            showToast("不能减少副图块数量");
            return;
        }

        if (principal > maxPrimary) {
            showToast("主图块数量不能超过" + maxPrimary);
            return;
        } else if (secondary > totalCount - maxPrimary) {
            showToast("副图块数量不能超过" + (totalCount - maxPrimary));
            return;
        }

        // The dialog closes before the listener runs. With no listener set, confirming only closes
        // it.
        dismiss();
        if (listener != null) {
            listener.onCountsChosen(principal, secondary);
        }
    }

    @SuppressWarnings("unused")
    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * Sets the listener that will receive the selected counts.
     *
     * @param listener callback to invoke on confirmation
     */
    public void setListener(TileCountListener listener) {
        this.listener = listener;
    }

    /** Sets the listener of the chosen counts (setListener), as the map block editor names it. */
    public void setRangeListener(TileCountListener listener) {
        setListener(listener);
    }

    /**
     * Initializes the dialog with minimum counts for each slot.
     *
     * @param minPrimary   minimum value for the primary field
     * @param minSecondary minimum value for the secondary field
     */
    public void setCounts(int minPrimary, int minSecondary) {
        this.minPrimary = minPrimary;
        this.minSecondary = minSecondary;

        mainInput.setValue(this.minPrimary);
        secondaryInput.setValue(this.minSecondary);
    }
}

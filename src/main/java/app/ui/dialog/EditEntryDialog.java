/*
 * Edits one HexFormat table entry through a dialog. showEntry opens it and fills the name, value,
 * comment and mode fields from an optional earlier GbaColor, and the save button validates the
 * fields and hands four edited strings to a RenameListener. Which fields are shown and required
 * depends on HexFormat.isLargeVersion for the entry's format type. A help button builds a
 * TooltipDialog explaining the three overwrite modes and places it above the button. showEntry
 * calls show first because the views are only looked up in onCreate, which the first show
 * triggers.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import app.app.core.core.core.activity.DensityUtils;
import app.ui.base.BaseDialog2;
import app.mapeditor.tileselect.TooltipDialog;
import app.cache.HexFormat;
import com.bralerex.tools.R;
import com.bralerex.tools.widget.BetterEditText;

import java.util.ArrayList;
import java.util.List;

public class EditEntryDialog extends BaseDialog2 {
    /**
     * On save, the spinner's selected position indexes this list, and showEntry finds a stored
     * mode by its text, so order and spelling must match the mode strings kept in entries.
     */
    public static final List<String> TYPE_OPTIONS = new ArrayList<String>() {{
        add("自动");
        add("关");
        add("开");
    }};

    public HexFormat entry;
    public RenameListener renameListener;
    public BetterEditText nameEdit, valueEdit, commentEdit;
    public View valueRow, hintRow;
    public Spinner typeSpinner;

    public TooltipDialog tooltip;

    public EditEntryDialog(Context context, HexFormat entry) {
        super(context);
        setCanceledOnTouchOutside(false);
        this.entry = entry;
    }

    public final void onHelpClick(View view) {
        // The tooltip is built on the first tap and reused on later taps.
        if (tooltip == null){
            tooltip = new TooltipDialog(
                    context,
                    R.layout.tooltip_textview,
                    "当译文字节长度大于原文字节长度时生效\n" +
                            "自动：检查文本数据表和文本指针，然后进行覆盖、重定向或者忽略\n" +
                            "关：检查文本指针，然后进行重定向或者忽略\n" +
                            "开：强制覆盖原文内容"
            );
            tooltip.performCreate();
        }
        int[] anchor = new int[2];
        view.getLocationOnScreen(anchor);
        int triangleMargin = DensityUtils.dpToPxApp(7.5F);
        int anchorWidth = view.getMeasuredWidth();
        // Horizontal offset is the button's centre minus a fixed margin: a button at x=100 that is
        // 40 px wide, with 7.5 dp giving 15 px at 2x density, yields 100 + 20 - 15 = 105.
        int position = anchor[0] + anchorWidth/2 - triangleMargin;
        int dialogHeight = tooltip.measureContentHeight();
        tooltip.setOffsetX(position);
        // The y offset subtracts both the tooltip's height and the button's height, lifting it
        // from below the button to above it.
        tooltip.showAsDropDown(view, 0, -dialogHeight-view.getMeasuredHeight());
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onSaveClick(View view) {
        if (!isInputValid()) {
            showToast("输入内容不能为空");
            return;
        }
        // Reached only when every required field is filled; the dialog closes before the listener
        // runs, and newlines are escaped as a backslash plus n so each field stays on one line.
        dismiss();
        if (renameListener != null)
            renameListener.onRename(new String[] {
                nameEdit.getText().toString().replace("\n", "\\n"),
                valueEdit.getText().toString().replace("\n", "\\n"),
                commentEdit.getText().toString().replace("\n", "\\n"),
                TYPE_OPTIONS.get(typeSpinner.getSelectedItemPosition())
            });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_entray);
        setCanceledOnTouchOutside(false);
        nameEdit = findViewById(R.id.keyEdit);
        valueEdit = findViewById(R.id.valueEdit);
        commentEdit = findViewById(R.id.commentEdit);
        valueRow = findViewById(R.id.row_value);
        hintRow = findViewById(R.id.hintTitle);
        typeSpinner = findViewById(R.id.projectA);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.item_spinner_text, TYPE_OPTIONS);
        typeSpinner.setAdapter(adapter);
        findViewById(R.id.btn_tooltip_help).setOnClickListener(this::onHelpClick);
        findViewById(R.id.btn_save).setOnClickListener(this::onSaveClick);
        findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClick);
    }

    /**
     * A null old entry gives empty text fields and selects the first mode option; otherwise the
     * fields are filled from the entry's address, original, translation and overwrite mode.
     */
    public void showEntry(HexFormat.GbaColor old) {
        super.show();
        if (HexFormat.isLargeVersion(entry.format.type)) {
            nameEdit.setText(old == null ? "" : old.address);
            typeSpinner.setSelection(TYPE_OPTIONS.indexOf(old == null ? "自动" : old.overwriteMode));
            valueRow.setVisibility(View.VISIBLE);
            hintRow.setVisibility(View.VISIBLE);
        } else {
            // For formats that are not large versions, the name and mode are not filled, and the
            // value and hint rows are hidden.
            valueRow.setVisibility(View.GONE);
            hintRow.setVisibility(View.GONE);
        }
        valueEdit.setText(old == null ? "" : old.original);
        commentEdit.setText(old == null ? "" : old.translation);
        valueRow.requestFocus();
    }

    public void setRenameListener(RenameListener listener) {
        this.renameListener = listener;
    }

    /**
     * The name is required only for large-version formats; value and comment are required for
     * every format, and any empty one blocks the save.
     */
    public final boolean isInputValid() {
        if (HexFormat.isLargeVersion(entry.format.type)) {
            if (nameEdit.isEmpty()) {
                return false;
            }
        }
        if (valueEdit.isEmpty()) {
            return false;
        }
        return !commentEdit.isEmpty();
    }
}

/*
 * Gives a dialog for entering a width and a height, with an optional horizontal list of preset
 * sizes above the inputs. Tapping a preset copies it into both inputs. showWithSizes opens the
 * dialog and fills the list and inputs, and the confirm check compares against the original size
 * stored there. On confirm, an unchanged size closes with no callback, a size outside 1..64 on
 * either side shows a toast and keeps the dialog open, and any other size closes the dialog and is
 * passed to the callback.
 */
package app.ui.dialog;

import com.bralerex.tools.R;
import android.content.Context;
import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.ui.base.BaseDialog2;
import app.tree.adapter.BaseListAdapter;
import app.tree.adapter.SparseViewHolder;
import app.util.HexFormat;

public class SizePickerDialog extends BaseDialog2 {
    public EditText widthInput, heightInput;
    public RecyclerView sizeList;
    public View listContainer;
    public Size originalSize;
    public ValueCallback<Size> callback;
    public SizeAdapter adapter = null;

    public SizePickerDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_size_picker);
        widthInput = findViewById(R.id.et_width);
        heightInput = findViewById(R.id.et_height);
        sizeList = findViewById(R.id.rv_sizes);
        listContainer = findViewById(R.id.layout_sizes_scroll);
        // The adapter is created here, so updateSizeList and fillInputs need onCreate to have run.
        adapter = new SizeAdapter(context);
        sizeList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        sizeList.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onItemClick);
        findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClick);
        findViewById(R.id.btn_confirm).setOnClickListener(this::onConfirmClick);

    }

    private void onConfirmClick(View v) {
        Size input = getInputSize();
        int width = input.getWidth();
        int height = input.getHeight();
        // The unchanged check comes before the range checks, so an original size outside 1..64 can
        // still be confirmed unchanged.
        if (width == originalSize.getWidth() && height == originalSize.getHeight()) {
            dismiss();
            return;
        }
        // Example: 0×8 gets the "must be greater than 0" toast, 65×8 the "must not exceed 64"
        // toast, and 32×16 from an original of 16×16 goes to the callback.
        if (width < 1 || height < 1) {
            showToast("尺寸必须大于0");
        } else if (width > 64 || height > 64) {
            showToast("尺寸不能大于64");
        } else {
            dismiss();
            // The dialog is dismissed before the callback gets the new size.
            callback.onReceiveValue(input);
        }
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void onItemClick(Size size, int position) {
        fillInputs(size);
    }


    /**
     * Calls show before touching the list and inputs, because the views are looked up in onCreate;
     * the original size is stored before any confirm can read it.
     */
    public void showWithSizes(List<Size> sizes, Size original) {
        super.show();
        originalSize = original;
        updateSizeList(sizes);
        fillInputs(original);
    }

    /**
     * Each input is parsed with HexFormat.parseInt, and the two results are combined into one
     * Size.
     */
    public Size getInputSize() {
        int width = HexFormat.parseInt(widthInput.getText());
        int height = HexFormat.parseInt(heightInput.getText());
        return new Size(width, height);
    }

    public final void updateSizeList(List<Size> sizes) {
        // An empty list hides the whole scroll container instead of leaving an empty strip.
        listContainer.setVisibility(sizes.isEmpty() ? View.GONE : View.VISIBLE);
        adapter.setItems(sizes);
    }

    public void setCallback(ValueCallback<Size> callback) {
        this.callback = callback;
    }

    /**
     * Writes both values with String.valueOf and puts each cursor at the end of its text.
     */
    public final void fillInputs(Size size) {
        String widthStr = String.valueOf(size.getWidth());
        String heightStr = String.valueOf(size.getHeight());
        widthInput.setText(widthStr);
        widthInput.setSelection(widthStr.length());
        heightInput.setText(heightStr);
        heightInput.setSelection(heightStr.length());
    }

    public static class SizeAdapter extends BaseListAdapter<Size> {
        public SizeAdapter(Context context) {
            super(context, R.layout.item_select_simple);
        }

        @Override
        public void bindItem(SparseViewHolder holder, Size item, int position) {
            TextView displayText = (TextView) holder.findView(android.R.id.text1);
            // Shows each preset as width, a multiplication sign, then height, for example "16×32".
            String text = item.getWidth() + "×" + item.getHeight();
            displayText.setText(text);
        }
    }
}

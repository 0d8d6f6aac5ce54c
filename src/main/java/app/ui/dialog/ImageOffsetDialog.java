/*
 * Gives a dialog for editing two ROM offsets, where the x field holds an image offset and the y
 * field a palette offset. Whenever a field reports a changed value, the word at that offset is
 * read through the activity's RomAccessor and an error icon is shown or hidden. Confirm treats a
 * visible icon as invalid and shows a toast; otherwise it dismisses and passes both values to the
 * listener.
 */
package app.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bralerex.tools.activity.RomBaseActivity;
import com.bralerex.tools.widget.NumberEditText;

import app.gba.editor.core.rom.RomAccessor;
import com.bralerex.tools.R;

public class ImageOffsetDialog extends KeyboardAwareDialog {

    /**
     * Taken from the activity at construction; the validity checks read the ROM words through it.
     */
    public final RomAccessor romAccessor;
    public NumberEditText xInput;
    public NumberEditText yInput;
    public ImageView imageError;
    public ImageView paletteError;
    public OnOffsetsConfirmListener listener;

    public ImageOffsetDialog(RomBaseActivity activity) {
        super(activity);
        this.romAccessor = activity.getDataSource();
    }

    /**
     * Runs only when the field reports a change, so otherwise the icon keeps its previous
     * visibility.
     */
    private void updatePaletteError(int value, boolean changed) {
        if (changed) {
            paletteError.setVisibility(isPaletteValid(value) ? View.GONE : View.VISIBLE);
        }
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void updateImageError(int value, boolean changed) {
        if (changed) {
            imageError.setVisibility(isImageValid(value) ? View.GONE : View.VISIBLE);
        }
    }

    private void onConfirmClick(View v) {
        // Validity comes from the icons' visibility, which is updated only on value changes, so
        // before any change it is whatever the layout sets.
        if (imageError.getVisibility() == View.VISIBLE) {
            toast("图片地址无效");
        } else if (paletteError.getVisibility() == View.VISIBLE) {
            toast("调色板地址无效");
        } else {
            // The dialog is dismissed before the listener runs.
            dismiss();
            if (listener != null) {
                listener.onOffsetsConfirm(xInput.getIntValue(), yInput.getIntValue());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_image_offset);
        xInput = findViewById(R.id.et_x_offset);
        yInput = findViewById(R.id.et_y_offset);
        imageError = findViewById(R.id.iv_image_error);
        paletteError = findViewById(R.id.iv_palette_error);
        // The x field is checked as an image address, the y field as a palette address.
        xInput.setOnIntValueChangedListener(this::updateImageError);
        yInput.setOnIntValueChangedListener(this::updatePaletteError);
        findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClick);
        findViewById(R.id.btn_confirm).setOnClickListener(this::onConfirmClick);
    }

    public void setListener(OnOffsetsConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * The word at addr is an LZ77 header: type 0x10 in the low byte and the unpacked size above it.
     * For example, 0x12010 is LZ77 data of 288 bytes, the only accepted shape.
     */
    public final boolean isImageValid(int addr) {
        int result = romAccessor.readInt(addr);
        // The shift keeps the sign, so a word with its top bit set gives a negative size and
        // fails.
        int color = result & 0xFF, width = result >> 8;
        if (color != 16) return false; // 必须是4bpp
        return (width == 288);
    }

    /**
     * Reads the same LZ77 header as isImageValid; here the unpacked size must be even.
     */
    public boolean isPaletteValid(int paletteAddr) {
        int paletteResult = romAccessor.readInt(paletteAddr);
        int paletteColor = paletteResult & 0xFF, paletteNumber = paletteResult >> 8;
        if (paletteColor != 16) return false; // 必须是4bpp
        // Example: a word of 0x4010 gives a size of 0x40 = 64, which is even and so valid; 0x4110
        // gives 65 and fails.
        return (paletteNumber % 2) == 0; // 是偶数
    }

    /**
     * The parameters come palette first, but the image offset goes into x and the palette offset
     * into y.
     */
    public void setOffsets(int paletteOffset, int imageOffset) {
        xInput.setValue(imageOffset);
        yInput.setValue(paletteOffset);
    }

    /**
     * Gets x as the image offset and y as the palette offset, in the same order as the fields.
     */
    public interface OnOffsetsConfirmListener {
        void onOffsetsConfirm(int imageOffset, int paletteOffset);
    }
}

/*
 * Shows and edits the write options of one LayerAttributes: two write flags, two compression
 * flags, a pointer flag, an image and a palette start value, and a fill byte. bindLayer copies a
 * layer into the fields and views. The checkbox listeners enable each compression box while its
 * write box is checked and refresh the length status labels. The two load buttons pass an offset
 * and a limit to the ColorLoader, whose callback moves both cursors and sets the matching write
 * flag. Saving builds a fresh LayerAttributes from the views and hands it to the OnSaveListener.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.NumberEditText;

import app.cache.IndexHolder;
import app.cache.codec.image.LayerAttributes;
import app.util.HexFormat;
import app.util.NumberUtils;
import app.util.ToastUtil;

/**
 * Edits the write options (addresses, flags, fill byte) of a LayerAttributes. The fields stay public and the views may
 * be null until onCreate, so bindLayer can run before the dialog is shown.
 */
public class ColorTableDialog extends KeyboardAwareDialog {

    /**
     * Spinner entries for the fill byte. saveResult parses the selected text as hex, with -1
     * passed to parseHexOr as the fallback.
     */
    public static final String[] OPTIONS = {"无", "00", "FF"};

    /**
     * Stays null until setOnSaveListener is called; saveResult returns early while it is null.
     */
    public OnSaveListener saveListener = null;

    public CheckBox newColorCheck;
    public CheckBox secondaryCheck;
    public CheckBox sharedCheck;
    public TextView colorStatusLabel;
    public NumberEditText imageCountEdit;
    public NumberEditText colorCountEdit;
    public Spinner colorSpinner;
    public CheckBox newImageCheck;
    public CheckBox secondaryEnabledCheck;
    public TextView imageStatusLabel;
    /**
     * Optional; both load buttons do nothing while it is null.
     */
    public ColorLoader colorLoader = null;

    /**
     * Set by bindLayer. The status, load and apply methods read it without a null check, so a
     * layer must be bound before those run.
     */
    public LayerAttributes layer;
    /**
     * Starts as the end of the image range from bindLayer, then is overwritten by the image edit
     * listener, advanceCursors and setCursors.
     */
    public int imageCursor = 0;
    public int colorCursor = 0;

    public ColorTableDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_color_palette);
        setWidthRatio(0.8);
        // Must come before the listeners and bindLayer, which all use the view fields.
        bindViews();
        setCanceledOnTouchOutside(false);
        newColorCheck.setOnCheckedChangeListener((buttonView, isChecked) -> onNewColorToggled(buttonView, isChecked));
        secondaryCheck.setOnCheckedChangeListener((buttonView, isChecked) -> onSecondaryToggled(buttonView, isChecked));
        newImageCheck.setOnCheckedChangeListener((buttonView, isChecked) -> onNewImageToggled(buttonView, isChecked));
        secondaryEnabledCheck.setOnCheckedChangeListener((buttonView, isChecked) -> onSecondaryEnabledChanged(buttonView, isChecked));
        // Runs again with the stored layer, because a call made before onCreate stopped once it
        // found the views null. The listeners are already attached, so the setChecked calls inside
        // also update enabled states and status labels.
        bindLayer(layer);
        findViewById(R.id.btn_commit_data_pack_update).setOnClickListener(v -> onCloseClicked(v));
        findViewById(R.id.btn_cancel_data_pack_update).setOnClickListener(v -> onOkClicked(v));
        imageCountEdit.setOnIntValueChangedListener((value, text) -> onImageCursorChanged(value, text));
        colorCountEdit.setOnIntValueChangedListener((value, text) -> onColorCursorChanged(value, text));
        findViewById(R.id.btn_jump_to_explorer).setOnClickListener(v -> onImageLoadClicked(v));
        findViewById(R.id.btn_jump_to_settings).setOnClickListener(v -> onColorLoadClicked(v));
        colorSpinner.setAdapter(new ArrayAdapter<>(context, R.layout.list_item_bani_coin, OPTIONS));
    }

    public void setColorLoader(ColorLoader loader) {
        this.colorLoader = loader;
    }

    public void setOnSaveListener(OnSaveListener listener) {
        this.saveListener = listener;
    }

    /**
     * Needs the layout from setContentView. The two number edits are tagged with FOCUS_TAG from
     * KeyboardAwareDialog.
     */
    public final void bindViews() {
        newColorCheck = findViewById(R.id.cb_priority_preference);
        secondaryCheck = findViewById(R.id.cb_kettle_black);
        sharedCheck = findViewById(R.id.cb_notice_guardian);
        imageCountEdit = findViewById(R.id.et_localization_diff);
        colorCountEdit = findViewById(R.id.et_dark_horse);
        imageCountEdit.setTag(FOCUS_TAG);
        colorCountEdit.setTag(FOCUS_TAG);
        colorSpinner = findViewById(R.id.spn_organization);
        newImageCheck = findViewById(R.id.chk_automatic_modification_date);
        secondaryEnabledCheck = findViewById(R.id.cd_end_date);
        imageStatusLabel = findViewById(R.id.tv_associate);
        colorStatusLabel = findViewById(R.id.tv_end_date);
    }

    /**
     * Stores the layer and cursors before checking the views, so it can run before onCreate and
     * finish there. A null argument is ignored and keeps any earlier layer.
     */
    public void bindLayer(LayerAttributes attributes) {
        if (attributes == null) {
            return;
        }
        this.layer = attributes;
        int imgCount = attributes.imageAddress;
        // The cursor is the end of the current range. For example, imageAddress 5 and imageLength 3
        // give an imageCursor of 8.
        this.imageCursor = attributes.imageAddress + attributes.imageLength;
        this.colorCursor = attributes.paletteAddress + attributes.paletteLength;
        if (imageCountEdit == null) {
            return;
        }
        // The edits show the start addresses, not the cursors computed above.
        imageCountEdit.setValue(imgCount);
        colorCountEdit.setValue(attributes.paletteAddress);
        // The upper bound is based on the room left after the start. For example, romSize 100 and
        // imageLength 10 pass 89 to rangeLimit.
        imageCountEdit.setValueRange(0, NumberUtils.rangeLimit(attributes.romSize - attributes.imageLength - 1));
        colorCountEdit.setValueRange(0, NumberUtils.rangeLimit(attributes.romSize - attributes.paletteLength - 1));
        colorSpinner.setSelection(0);

        // newColorCheck holds writeImage, secondaryCheck holds writePalette, newImageCheck holds
        // imageCompressed, secondaryEnabledCheck holds paletteCompressed, and sharedCheck holds
        // replacePointers.
        sharedCheck.setChecked(attributes.replacePointers);
        newColorCheck.setChecked(attributes.writeImage);
        secondaryCheck.setChecked(attributes.writePalette);
        newImageCheck.setChecked(attributes.imageCompressed);
        secondaryEnabledCheck.setChecked(attributes.paletteCompressed);

        // Each compression box follows its write flag, as the toggle listeners do later.
        newImageCheck.setEnabled(attributes.writeImage);
        secondaryEnabledCheck.setEnabled(attributes.writePalette);

        // Both status methods read the checkbox states, so they must run after the setChecked
        // calls.
        updateImageStatus();
        updateColorStatus();
    }

    /**
     * Compares the chosen length with oldImageLength. Equal, shorter and longer each get their own text and
     * colour.
     */
    public final void updateImageStatus() {
        int loadOffset;
        if (this.newImageCheck.isChecked()) {
            loadOffset = this.layer.compressedImageLength;
        } else {
            loadOffset = this.layer.imageLength;
        }
        int max = this.layer.oldImageLength;
        // For example, with compression checked, compressedImageLength 40 and oldImageLength 48
        // give the shorter text.
        if (loadOffset == max) {
            this.imageStatusLabel.setText("新图片数据与旧图片数据一样长");
            this.imageStatusLabel.setTextColor(0xFF20D76D);
        } else if (loadOffset < max) {
            this.imageStatusLabel.setText("新图片数据比旧图片数据短");
            this.imageStatusLabel.setTextColor(0xFF46CEFF);
        } else {
            this.imageStatusLabel.setText("新图片数据比旧图片数据长");
            this.imageStatusLabel.setTextColor(0xFFFF5346);
        }
    }

    /**
     * Same rule as updateImageStatus, but it uses compressedPaletteLength or paletteLength and
     * compares with oldPaletteLength.
     */
    public final void updateColorStatus() {
        int loadOffset;
        if (this.secondaryEnabledCheck.isChecked()) {
            loadOffset = this.layer.compressedPaletteLength;
        } else {
            loadOffset = this.layer.paletteLength;
        }
        int max = this.layer.oldPaletteLength;
        if (loadOffset == max) {
            this.colorStatusLabel.setText("新调色板数据与旧调色板数据一样长");
            this.colorStatusLabel.setTextColor(0xFF20D76D);
        } else if (loadOffset < max) {
            this.colorStatusLabel.setText("新调色板数据比旧调色板数据短");
            this.colorStatusLabel.setTextColor(0xFF46CEFF);
        } else {
            this.colorStatusLabel.setText("新调色板数据比旧调色板数据长");
            this.colorStatusLabel.setTextColor(0xFFFF5346);
        }
    }

    /**
     * Also fires from setChecked in bindLayer and applyImageData when the state changes, not only
     * on taps.
     */
    private void onNewColorToggled(CompoundButton buttonView, boolean isChecked) {
        this.newImageCheck.setEnabled(isChecked);
    }

    private void onSecondaryToggled(CompoundButton buttonView, boolean isChecked) {
        this.secondaryEnabledCheck.setEnabled(isChecked);
    }

    /**
     * Toggling compression changes which length updateImageStatus compares.
     */
    private void onNewImageToggled(CompoundButton buttonView, boolean isChecked) {
        updateImageStatus();
    }

    private void onSecondaryEnabledChanged(CompoundButton buttonView, boolean isChecked) {
        updateColorStatus();
    }

    /**
     * Whatever value the image edit reports replaces the end-of-range cursor that bindLayer
     * computed.
     */
    private void onImageCursorChanged(int value, boolean fromUser) {
        this.imageCursor = value;
    }

    private void onColorCursorChanged(int value, boolean fromUser) {
        this.colorCursor = value;
    }

    /**
     * The offset sent to the loader is the current image length, compressed or plain, not an
     * address.
     */
    private void onImageLoadClicked(View v) {
        int loadOffset;
        if (this.newImageCheck.isChecked()) {
            loadOffset = this.layer.compressedImageLength;
        } else {
            loadOffset = this.layer.imageLength;
        }
        if (this.colorLoader != null) {
            int limit = this.advanceCursors(loadOffset);
            // The callback captures loadOffset and adds the loaded count to that value, not to
            // later cursor values.
            this.colorLoader.load(loadOffset, limit, data -> this.applyImageData(loadOffset, data));
        }
    }

    private void onColorLoadClicked(View v) {
        int loadOffset;
        if (this.secondaryEnabledCheck.isChecked()) {
            loadOffset = this.layer.compressedPaletteLength;
        } else {
            loadOffset = this.layer.paletteLength;
        }
        if (this.colorLoader != null) {
            int limit = this.advanceCursors(loadOffset);
            this.colorLoader.load(loadOffset, limit, data -> this.applyColorData(loadOffset, data));
        }
    }

    // Cursors still at their original counts are moved by the offset; returns the larger one.
    public final int advanceCursors(int loadOffset) {
        LayerAttributes attributes = this.layer;
        // For example, imageAddress 5, imageCursor 5, colorCursor 20 and loadOffset 10 give
        // imageCursor 15 and return 20.
        if (this.imageCursor == attributes.imageAddress) {
            this.imageCursor += loadOffset;
        }
        if (this.colorCursor == attributes.paletteAddress) {
            this.colorCursor += loadOffset;
        }
        return Math.max(this.imageCursor, this.colorCursor);
    }

    private void applyImageData(int loadOffset, IndexHolder result) {
        // result.index is the loaded count. Zero or less shows a no-results toast and leaves the
        // cursors and flags unchanged.
        int count = result.index;
        if (count <= 0) {
            ToastUtil.showToastRes(R.string.query_no_results);
            return;
        }
        // For example, loadOffset 10 and index 6 set both cursors to 16, and the image edit then
        // shows 6.
        this.setCursors(loadOffset + count);
        this.imageCountEdit.setValue(result.index);
        LayerAttributes attributes = this.layer;
        // A successful load turns on writeImage. If its checkbox was unchecked, checking it also
        // enables the compression box through the listener.
        if (!attributes.writeImage) {
            attributes.writeImage = true;
            this.newColorCheck.setChecked(true);
        }
    }

    /**
     * Same steps as applyImageData, applied to the palette edit and writePalette.
     */
    private void applyColorData(int loadOffset, IndexHolder result) {
        int count = result.index;
        if (count <= 0) {
            ToastUtil.showToastRes(R.string.query_no_results);
            return;
        }
        this.setCursors(loadOffset + count);
        this.colorCountEdit.setValue(result.index);
        LayerAttributes attributes = this.layer;
        if (!attributes.writePalette) {
            attributes.writePalette = true;
            this.secondaryCheck.setChecked(true);
        }
    }

    public final void setCursors(int cursor) {
        this.imageCursor = cursor;
        this.colorCursor = cursor;
    }

    private void onOkClicked(View v) {
        this.dismiss();
        this.saveResult();
    }

    /**
     * Does nothing without a listener. A new object is built, so only the flags, the two counts
     * and fillByte are set. Lengths, romSize and the other fields keep their constructor
     * defaults.
     */
    public final void saveResult() {
        if (this.saveListener == null) {
            return;
        }
        LayerAttributes attrs = new LayerAttributes();
        attrs.writeImage = this.newColorCheck.isChecked();
        attrs.writePalette = this.secondaryCheck.isChecked();
        attrs.replacePointers = this.sharedCheck.isChecked();
        attrs.imageCompressed = this.newImageCheck.isChecked();
        attrs.paletteCompressed = this.secondaryEnabledCheck.isChecked();
        // The start values come from the number edits, not from the cursor fields.
        attrs.imageAddress = this.imageCountEdit.getIntValue();
        attrs.paletteAddress = this.colorCountEdit.getIntValue();
        attrs.fillByte = HexFormat.parseHexOr(this.colorSpinner.getSelectedItem().toString(), -1);
        this.saveListener.onSave(attrs);
    }

    private void onCloseClicked(View v) {
        this.dismiss();
    }

    /**
     * load receives the length-based offset and, as the limit, the larger cursor from
     * advanceCursors. It reports a count through IndexHolder.index, and counts of zero or less
     * count as no result.
     */
    public interface ColorLoader {

        void load(int offset, int limit, ValueCallback<IndexHolder> callback);
    }

    /**
     * Receives the fresh object built by saveResult, not the bound layer.
     */
    public interface OnSaveListener {

        void onSave(LayerAttributes attributes);
    }
}

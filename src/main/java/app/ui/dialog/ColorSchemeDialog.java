/*
 * Edits a Page entry through a form dialog. showPage shows the dialog, which binds the views in
 * onCreate the first time it is shown, and then copies the page into the widgets. buildPage reads
 * the widgets back into a new Page that keeps the shown page's id. The two address buttons pass
 * their trimmed expression to the TextCallback. Save runs confirmAction only after every required
 * field is filled, and delete closes the dialog before running cancelAction.
 */
package app.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.bralerex.tools.R;
import com.bralerex.tools.activity.ActivityNLZ;
import com.bralerex.tools.widget.NumberEditText;

import io.github.rosemoe.editor.widget.CodeEditText;

import java.util.Arrays;
import java.util.List;

import app.ui.base.BaseDialog2;
import app.db.callback.TextCallback;
import app.cache.model.page.Page;
import app.util.ToastUtil;

import util.base.base.base.ui.theme.EmptyHolder;
import editor.app.app.app.editor.lang.TextChangedDefaults;

public class ColorSchemeDialog extends BaseDialog2 {

    /**
     * Display names for the spinner. They are index-aligned with colorKeys, so both 13-entry lists
     * must keep the same length and order.
     */
    public static final List<String> colorNames = Arrays.asList("当前文件", "绿宝石", "火红", "火红1.1", "叶绿", "叶绿1.1", "红宝石", "红宝石1.1", "红宝石1.2", "蓝宝石", "蓝宝石1.1", "蓝宝石1.2", "全部");
    /**
     * Stored key for each spinner position. Index 0 holds the empty key, which resolveColorKey
     * never returns; position 0 maps to defaultColor instead.
     */
    public static final List<String> colorKeys = Arrays.asList("", "EMERALD", "FIRE_RED", "FIRE_RED_1", "LEAF_GREEN", "LEAF_GREEN_1", "RUBY", "RUBY_1", "RUBY_2", "SAPPHIRE", "SAPPHIRE_1", "SAPPHIRE_2", "ALL");

    public Spinner colorSpinner;
    public EditText nameEdit;
    public EditText groupEdit;
    public NumberEditText offsetEdit;
    public NumberEditText sizeEdit;
    public CheckBox bit256Check;
    public CodeEditText imageEdit;
    public CodeEditText colorSchemeEdit;
    public View deleteButton;
    public TextCallback callback;
    public Page page;
    public Runnable confirmAction;
    public Runnable cancelAction;
    public String defaultColor;

    public ColorSchemeDialog(ActivityNLZ activity) {
        super(activity);
        // Strips a trailing "(patched)" or "(patched-N)" from the ROM qualifier and appends
        // ".file". For example, qualifier "X(patched-2)" gives "X.file", and "X" also gives
        // "X.file".
        defaultColor = activity.rom.getQualifiedName().getQualifier().replaceFirst("\\(patched(-\\d+)?\\)$", "") + ".file";
    }

    /**
     * Sends the trimmed palette expression to the callback without closing the dialog. Empty input
     * only shows a toast.
     */
    private void onColorSchemeClick(View v) {
        String text = colorSchemeEdit.getText().toString().trim();
        if (text.isEmpty()) {
            ToastUtil.showToast("调色板地址算式不能为空");
            return;
        }
        if (callback != null) {
            callback.onText(text);
        }

    }

    /**
     * Maps a spinner position to its key. Position 0, and anything outside 1..12 (including -1
     * when nothing is selected), returns fallback. For example, 3 gives "FIRE_RED_1".
     */
    public static String resolveColorKey(int position, String fallback) {
        if (position > 0 && position < colorKeys.size()) {
            return colorKeys.get(position);
        }
        return fallback;
    }

    /**
     * Same flow as the palette button, but for the image expression. Both buttons pass only the
     * text to the same callback.
     */
    private void onImageAddressSubmit(View v) {
        String text = imageEdit.getText().toString().trim();
        if (text.isEmpty()) {
            ToastUtil.showToast("图片地址算式不能为空");
            return;
        }
        if (callback != null) {
            callback.onText(text);
        }

    }

    /**
     * Checks the four text fields in order and stops at the first empty one with a toast. On
     * success the dialog stays open, and confirmAction is left to act on it.
     */
    private void onSaveClick(View v) {
        if (nameEdit.getText().toString().trim().isEmpty()) {
            ToastUtil.showToast("名称不能为空");
            return;
        }
        if (groupEdit.getText().toString().trim().isEmpty()) {
            ToastUtil.showToast("分组不能为空");
            return;
        }
        if (imageEdit.getText().toString().trim().isEmpty()) {
            ToastUtil.showToast("图片地址算式不能为空");
            return;
        }
        if (colorSchemeEdit.getText().toString().trim().isEmpty()) {
            ToastUtil.showToast("调色板地址算式不能为空");
            return;
        }
        if (confirmAction != null) {
            confirmAction.run();
        }
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    /**
     * Wired to the delete button. It closes the dialog first and then runs cancelAction.
     */
    private void onDeleteClick(View v) {
        dismiss();
        if (cancelAction != null) {
            cancelAction.run();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_color_scheme);
        setWidthRatio(0.8);
        setCanceledOnTouchOutside(false);

        colorSpinner = findViewById(R.id.spinner_color);
        nameEdit = findViewById(R.id.edittext_color_name);
        groupEdit = findViewById(R.id.edittext_group);
        offsetEdit = findViewById(R.id.edittext_offset);
        sizeEdit = findViewById(R.id.edittext_size);
        bit256Check = findViewById(R.id.checkbox_256bit);
        imageEdit = findViewById(R.id.edittext_image_address);
        colorSchemeEdit = findViewById(R.id.edittext_color_scheme_address);
        deleteButton = findViewById(R.id.button_delete);
        // Both address editors get the same language and an EmptyHolder color scheme.
        imageEdit.setEditorLanguage(new TextChangedDefaults());
        imageEdit.setColorScheme(new EmptyHolder(context));
        colorSchemeEdit.setEditorLanguage(new TextChangedDefaults());
        colorSchemeEdit.setColorScheme(new EmptyHolder(context));
        // Offset and size both accept values from 0 to 80.
        offsetEdit.setValueRange(0, 80);
        sizeEdit.setValueRange(0, 80);
        // Spinner entries come from colorNames, so a selected position indexes colorKeys directly.
        colorSpinner.setAdapter(new ArrayAdapter<>(context, R.layout.item_spinner_text, colorNames));

        deleteButton.setOnClickListener(this::onDeleteClick);
        findViewById(R.id.button_cancel).setOnClickListener(this::onCancelClick);
        findViewById(R.id.button_save).setOnClickListener(this::onSaveClick);
        findViewById(R.id.button_image_address).setOnClickListener(this::onImageAddressSubmit);
        findViewById(R.id.button_color_scheme_address).setOnClickListener(this::onColorSchemeClick);
    }

    public void setCallback(TextCallback callback) {
        this.callback = callback;
    }

    /**
     * super.show() must come first because on the first show it runs onCreate, which binds the
     * views that fillFields writes to. page is stored so that buildPage can reuse its id.
     */
    public void showPage(@NonNull Page page) {
        super.show();
        fillFields(page);
        this.page = page;
    }

    public void setConfirmAction(Runnable confirmAction) {
        this.confirmAction = confirmAction;
    }

    /**
     * Requires showPage to have set page, because the id is copied from it. An unchecked 256-bit
     * box stores 16, and spinner position 0 stores defaultColor rather than the empty key.
     */
    public Page buildPage() {
        Page savedPage = new Page(nameEdit.getText().toString().trim());
        savedPage.id = page.id;
        savedPage.type = resolveColorKey(colorSpinner.getSelectedItemPosition(), defaultColor);
        savedPage.label = groupEdit.getText().toString().trim();
        savedPage.version = offsetEdit.getIntValue();
        savedPage.revision = sizeEdit.getIntValue();
        savedPage.bits = bit256Check.isChecked() ? 256 : 16;
        savedPage.layout = imageEdit.getText().toString().trim();
        savedPage.tag = colorSchemeEdit.getText().toString().trim();
        return savedPage;
    }

    /**
     * An unknown type, such as a defaultColor value like "X.file", makes indexOf return -1. That
     * is clamped to position 0, which buildPage turns back into defaultColor. Any bits value other
     * than 256 leaves the box unchecked. The delete button is hidden when the page text is empty.
     */
    public final void fillFields(Page page) {
        colorSpinner.setSelection(Math.max(0, colorKeys.indexOf(page.type)));
        nameEdit.setText(page.text);
        groupEdit.setText(page.label);
        offsetEdit.setValue(page.version);
        sizeEdit.setValue(page.revision);
        bit256Check.setChecked(page.bits == 256);
        imageEdit.setText(page.layout);
        colorSchemeEdit.setText(page.tag);
        deleteButton.setVisibility(page.text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setCancelAction(Runnable cancelAction) {
        this.cancelAction = cancelAction;
    }

}

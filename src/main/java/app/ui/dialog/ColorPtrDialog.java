/*
 * Edits one Page entry in a dialog: show(page) fills the views from it, and the user changes the
 * name, group and colour choice. Two checkboxes swap the image and palette address fields between
 * a ptr(...) expression, found by searching the ROM, and the raw start address taken from the
 * activity. Confirm checks that all four text fields are filled, then runs the onConfirm callback,
 * which can call collectPage to build a new Page from the views. Pointer search results are cached
 * in imagePtr and colorPtr, and each show call clears them.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bralerex.tools.R;
import com.bralerex.tools.activity.ActivityNLZ;

import io.github.rosemoe.editor.widget.CodeEditText;

import app.ui.base.BaseDialog2;
import app.db.callback.OpenCloseAction;
import app.cache.model.page.Page;
import app.util.ToastUtil;
import app.util.HexFormat;

import util.base.base.base.ui.theme.EmptyHolder;
import app.gba.editor.core.rom.RomAccessor;
import editor.app.app.app.editor.lang.TextChangedDefaults;

public class ColorPtrDialog extends BaseDialog2 {
    public final ActivityNLZ activity;
    /**
     * The ROM qualifier with a trailing "(patched)" or "(patched-N)" removed, plus ".file"; for
     * example "Game(patched-2)" becomes "Game.file". collectPage passes it to resolveColorKey.
     */
    public String fileName;

    public Spinner colorSpinner;
    public EditText nameEdit;
    public EditText groupEdit;
    public TextView sizeText;
    public CodeEditText imagePtrEdit;
    public CodeEditText colorPtrEdit;
    public CheckBox imagePtrCheck;
    public CheckBox colorPtrCheck;

    public Runnable onConfirm;
    public Page page;
    /**
     * null means no search since the last show, -1 means the search failed, and a positive value
     * is the found location; colorPtr follows the same rule.
     */
    public Integer imagePtr = null;
    public Integer colorPtr = null;

    public ColorPtrDialog(@NonNull ActivityNLZ activity) {
        super(activity);
        this.activity = activity;
        fileName = activity.rom.getQualifiedName().getQualifier()
            .replaceFirst("\\(patched(-\\d+)?\\)$", "") + ".file";
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_color_ptr);
        setWidthRatio(0.8);
        setCanceledOnTouchOutside(false);
        // 初始化
        colorSpinner = findViewById(R.id.spinner_color);
        nameEdit = findViewById(R.id.editText_name);
        groupEdit = findViewById(R.id.editText_group);
        sizeText = findViewById(R.id.textView_size);
        imagePtrEdit = findViewById(R.id.editText_image_ptr);
        colorPtrEdit = findViewById(R.id.editText_color_ptr);
        imagePtrCheck = findViewById(R.id.checkbox_image_ptr);
        colorPtrCheck = findViewById(R.id.checkbox_color_ptr);

        // 图片地址代码框
        {
            imagePtrEdit.setEditorLanguage(new TextChangedDefaults());
            imagePtrEdit.setColorScheme(new EmptyHolder(context));
            // Both address editors are disabled, so their text is set only by bindPage and the
            // checkbox handlers.
            imagePtrEdit.setEnabled(false);
        }
        // 配色表地址代码框
        {
            colorPtrEdit.setEnabled(false);
            colorPtrEdit.setEditorLanguage(new TextChangedDefaults());
            colorPtrEdit.setColorScheme(new EmptyHolder(context));
        }
        // 配色表下拉框
        colorSpinner.setAdapter(new ArrayAdapter<>(context, R.layout.layout_spinner_item, ColorSchemeDialog.colorNames));
        {
            imagePtrCheck.setOnCheckedChangeListener(this::onImagePtrCheckChanged);
            colorPtrCheck.setOnCheckedChangeListener(this::onColorPtrCheckChanged);
            findViewById(R.id.button_cancel).setOnClickListener(this::onCancelClick);
            findViewById(R.id.button_confirm).setOnClickListener(this::onConfirmClick);
        }
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void onConfirmClick(View v) {
        // The checks run in order and only the first empty field gets a toast. onConfirm runs only
        // when all four fields are non-blank and a callback is set, and the dialog is not
        // dismissed here.
        if (nameEdit.getText().toString().trim().isEmpty())
            ToastUtil.showToast("名称不能为空");
        else if (groupEdit.getText().toString().trim().isEmpty())
            ToastUtil.showToast("分组不能为空");
        else if (imagePtrEdit.getText().toString().trim().isEmpty())
            ToastUtil.showToast("图片地址算式不能为空");
        else if (colorPtrEdit.getText().toString().trim().isEmpty())
            ToastUtil.showToast("调色板地址算式不能为空");
        else if (onConfirm != null)
            onConfirm.run();
    }

    private void onColorPtrCheckChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // The search runs only the first time the box is checked after show; later checks
            // reuse the cached result or the -1 marker.
            if (colorPtr == null)
                activity.runWithProgress("查找调色板指针", false, new OpenCloseAction() {
                    @Override
                    public void open() {
                        // A search is made only when the palette start is nonzero and a multiple
                        // of 4; any other start is marked -1 without searching. The value searched
                        // for is setFlag applied to that start.
                        int index = activity.getPaletteStart();
                        if (index != 0 && index % 4 == 0)
                            colorPtr = activity.rom.findLabel(RomAccessor.setFlag(activity.getPaletteStart()));
                        else
                            colorPtr = -1;
                    }

                    @Override
                    public void close() {
                        // Any non-positive result counts as not found and is stored as -1, so
                        // later checks skip the search. Unchecking the box here fires this
                        // listener again with false, which writes the raw palette start into the
                        // field.
                        if (colorPtr <= 0) {
                            colorPtr = -1;
                            showToast("未找到调色板指针地址");
                            colorPtrCheck.setChecked(false);
                        } else {
                            colorPtrEdit.setText("ptr(" + HexFormat.toHexPrefixed(colorPtr) + ")");
                        }
                    }
                });
            else if (colorPtr == -1) {
                showToast("未找到调色板指针地址");
                colorPtrCheck.setChecked(false);
            } else {
                // The cached location is written as ptr(...) around its prefixed hex form, the
                // same text the search writes when it succeeds.
                colorPtrEdit.setText("ptr(" + HexFormat.toHexPrefixed(colorPtr) + ")");
            }
        } else {
            // When unchecked, the field holds the raw palette start as prefixed hex and no longer
            // holds any ptr expression.
            colorPtrEdit.setText(HexFormat.toHexPrefixed(activity.getPaletteStart()));
        }
    }

    /**
     * Works like the palette handler, but uses the image start, imagePtr and the image field and
     * checkbox.
     */
    private void onImagePtrCheckChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (imagePtr == null)
                activity.runWithProgress("查找图片指针", false, new OpenCloseAction() {
                    @Override
                    public void open() {
                        int index = activity.getImageStart();
                        if (index != 0 && index % 4 == 0)
                            imagePtr = activity.rom.findLabel(RomAccessor.setFlag(activity.getImageStart()));
                        else
                            imagePtr = -1;
                    }

                    @Override
                    public void close() {
                        if (imagePtr <= 0) {
                            imagePtr = -1;
                            showToast("未找到图片指针地址");
                            imagePtrCheck.setChecked(false);
                        } else {
                            imagePtrEdit.setText("ptr(" + HexFormat.toHexPrefixed(imagePtr) + ")");
                        }
                    }
                });
            else if (imagePtr == -1) {
                showToast("未找到图片指针地址");
                imagePtrCheck.setChecked(false);
            } else {
                imagePtrEdit.setText("ptr(" + HexFormat.toHexPrefixed(imagePtr) + ")");
            }
        } else {
            imagePtrEdit.setText(HexFormat.toHexPrefixed(activity.getImageStart()));
        }
    }

    public void setOnConfirm(Runnable onConfirm) {
        this.onConfirm = onConfirm;
    }

    /**
     * Needs show(page) to have run first, because id and the three size fields are copied from
     * this.page. The text fields are trimmed, the image expression is stored in layout and the
     * palette expression in tag.
     */
    public Page collectPage() {
        var page = new Page(nameEdit.getText().toString().trim());
        page.id = this.page.id;
        // The stored type comes from the spinner position together with fileName, not from the
        // page that was bound.
        page.type = ColorSchemeDialog.resolveColorKey(colorSpinner.getSelectedItemPosition(), fileName);
        page.label = groupEdit.getText().toString().trim();
        page.version = this.page.version;
        page.revision = this.page.revision;
        page.bits = this.page.bits;
        page.layout = imagePtrEdit.getText().toString().trim();
        page.tag = colorPtrEdit.getText().toString().trim();
        return page;
    }

    /**
     * bindPage unchecks both boxes, and any box that was checked fires its listener, which writes
     * a raw start address. bindPage then sets the page's own layout and tag text, so that text is
     * what stays. The caches are cleared afterwards so that the next check searches again.
     */
    public void show(@NonNull Page page) {
        super.show();
        bindPage(page);
        this.page = page;
        this.imagePtr = null;
        this.colorPtr = null;
    }

    @SuppressLint("SetTextI18n")
    public final void bindPage(Page page) {
        // indexOf gives -1 for an unknown type, and the max turns that into the first entry.
        colorSpinner.setSelection(Math.max(0, ColorSchemeDialog.colorKeys.indexOf(page.type)));
        nameEdit.setText(page.text);
        groupEdit.setText(page.label);
        // The label shows version and revision as the two dimensions and bits as the colour count.
        sizeText.setText("宽高：" + page.version + "x" + page.revision + "          " + page.bits + "色");
        imagePtrCheck.setChecked(false);
        colorPtrCheck.setChecked(false);
        imagePtrEdit.setText(page.layout);
        colorPtrEdit.setText(page.tag);
    }
}

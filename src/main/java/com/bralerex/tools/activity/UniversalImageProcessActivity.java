package com.bralerex.tools.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bralerex.tools.R;
import com.bralerex.tools.base.BaseActivity;

import java.io.File;

import app.activity.callbacks.ImageSeekListener;
import app.activity.callbacks.UniversalImageEventListener;
import app.activity.callbacks.UniversalImageTaskCallback;
import app.activity.callbacks.UniversalImageTaskListener;
import app.activity.callbacks.UniversalSeekListener;
import app.activity.callbacks.UniversalTextWatcher;
import app.activity.common.callbacks.UniversalImageSeekListener;
import app.activity.common.callbacks.UniversalImageTextWatcher2;
import app.assets.io.FileUtils2;
import app.codec.lz77.PaletteQuantizer;
import app.color.picker.WhereClause;
import app.editor.callback.FileEntry;
import app.editor.ui.callbacks.UniversalImageAction;
import app.editor.ui.callbacks.UniversalImageIndexAction;
import app.editor.ui.callbacks.UniversalImageTextWatcher;
import app.tools.core.callbacks.UniversalImageCallback;
import app.util.BitmapUtils;
import app.util.ColorUtils;

/**
 * Stand-alone image tool: any picture is adjusted in hue, saturation and brightness, reduced to
 * GBA colours (5 bits a channel) and to 16 or 256 colours, and saved as PNG. Transparent pixels
 * take the backdrop colour, since GBA images have none. The source bitmap is never changed; every
 * refresh builds the result again from it.
 */
public class UniversalImageProcessActivity extends BaseActivity {
    /**
     * Colour counts offered by the tag views, in the same order.
     */
    public static final int[] COLOR_COUNTS = {16, 256};

    public ImageView previewImage;
    public View emptyHint;
    public SeekBar hueSeekBar, saturationSeekBar, brightnessSeekBar;
    public EditText hueEdit, saturationEdit, brightnessEdit;
    public TextView[] colorTags;
    public View backdropSwatch;
    public WhereClause colorPicker;

    public Bitmap sourceBitmap;
    public Bitmap resultBitmap;
    public String sourceName = "image";
    /**
     * Offsets chosen by the user: hue -180..180 degrees, saturation and brightness -100..100
     * percent. 0 leaves the channel as it is.
     */
    public int hueOffset = 0, saturationOffset = 0, brightnessOffset = 0;
    public int colorTagIndex = 0;
    public int backdropColor = 0xFF000000;
    /**
     * Set while code writes into the seek bars or fields, so their listeners do not echo back.
     */
    public boolean updating = false;
    public final Runnable displayTask = this::runRefresh;

    @Override
    public String getTitleText() {
        return "图片处理";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_universal_image_process);
        previewImage = findViewById(R.id.image_preview);
        emptyHint = findViewById(R.id.text_empty_hint);
        hueSeekBar = findViewById(R.id.seek_hue);
        saturationSeekBar = findViewById(R.id.seek_saturation);
        brightnessSeekBar = findViewById(R.id.seek_brightness);
        hueEdit = findViewById(R.id.edit_hue);
        saturationEdit = findViewById(R.id.edit_saturation);
        brightnessEdit = findViewById(R.id.edit_brightness);
        backdropSwatch = findViewById(R.id.view_backdrop_color);
        colorTags = new TextView[]{findViewById(R.id.tag_color_16), findViewById(R.id.tag_color_256)};

        // Hue runs 0..360 around 180, the other two 0..200 around 100.
        hueSeekBar.setMax(360);
        saturationSeekBar.setMax(200);
        brightnessSeekBar.setMax(200);
        resetAdjustments();

        hueSeekBar.setOnSeekBarChangeListener(new ImageSeekListener(this));
        saturationSeekBar.setOnSeekBarChangeListener(new UniversalSeekListener(this));
        brightnessSeekBar.setOnSeekBarChangeListener(new UniversalImageSeekListener(this));
        hueEdit.addTextChangedListener(new UniversalTextWatcher(this));
        saturationEdit.addTextChangedListener(new UniversalImageTextWatcher(this));
        brightnessEdit.addTextChangedListener(new UniversalImageTextWatcher2(this));
        for (int i = 0; i < colorTags.length; i++) {
            final int index = i;
            colorTags[i].setOnClickListener(v -> run(new UniversalImageIndexAction(this, index)));
        }
        findViewById(R.id.button_open_image).setOnClickListener(v -> chooseImage());
        findViewById(R.id.button_save_image).setOnClickListener(v -> chooseSaveFile());
        findViewById(R.id.button_reset).setOnClickListener(v -> onResetClicked());
        backdropSwatch.setOnClickListener(v -> showColorPicker());
        backdropSwatch.setBackgroundColor(backdropColor);
        selectColorTag(0);
        showResult();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        previewImage.removeCallbacks(displayTask);
        BitmapUtils.recycleBitmaps(sourceBitmap, resultBitmap);
    }

    public final void chooseImage() {
        FileBrowserActivity.startWithType(this, "选择图片", 1, new UniversalImageCallback(this));
    }

    public final void chooseSaveFile() {
        if (resultBitmap == null) {
            showToast("请先选择图片");
            return;
        }
        File target = new File(FileUtils2.getSavedDirectory(4), sourceName + "_gba.png");
        FileBrowserActivity.startSaveFile(this, "保存图片", target, "png", new UniversalImageTaskCallback(this));
    }

    /**
     * The picker starts on the current backdrop in GBA mode, so the colour it returns is already
     * one the GBA can show.
     */
    public final void showColorPicker() {
        if (colorPicker == null) {
            WhereClause.ValueBinder binder = new WhereClause.ValueBinder(this);
            binder.setGbaMode(true);
            binder.setShowHexInput(true);
            binder.setListener(new UniversalImageEventListener(this));
            binder.color = backdropColor;
            colorPicker = binder.build();
            colorPicker.setTitle("透明部分的底色");
        }
        colorPicker.setPreviewColor(backdropColor);
        colorPicker.setColor(backdropColor);
        colorPicker.show();
    }

    /**
     * A picked file replaces the source; the adjustments are kept, so the same settings can be
     * applied to several pictures in turn.
     */
    public void onImageSelected(FileEntry entry) {
        if (entry == null) {
            return;
        }
        Bitmap bitmap = BitmapUtils.decodeEntryBitmap(entry, false);
        if (bitmap == null) {
            showToast("图片读取失败");
            return;
        }
        BitmapUtils.recycleBitmaps(sourceBitmap);
        sourceBitmap = bitmap;
        String name = entry.getName();
        int dot = name.lastIndexOf('.');
        sourceName = dot > 0 ? name.substring(0, dot) : name;
        runSaveWithProgress("读取图片", new UniversalImageTaskListener(this, false));
    }

    public void onSaveRequested(FileEntry entry) {
        if (entry == null || resultBitmap == null) {
            return;
        }
        String path = FileUtils2.saveBitmap(resultBitmap, entry);
        if (TextUtils.isEmpty(path)) {
            showToast("保存失败");
        } else {
            showToast("已保存到" + path);
        }
    }

    public void onColorAccepted(WhereClause picker, int color) {
        // Opaque always: the backdrop replaces transparency.
        backdropColor = color | 0xFF000000;
        backdropSwatch.setBackgroundColor(backdropColor);
        scheduleDisplay(false);
    }

    public void onColorTagChanged(int index) {
        selectColorTag(index);
        refreshImage();
    }

    public final void selectColorTag(int index) {
        colorTagIndex = index;
        for (int i = 0; i < colorTags.length; i++) {
            colorTags[i].setSelected(i == index);
        }
    }

    public void onHueSeek(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser || updating) {
            return;
        }
        hueOffset = progress - 180;
        setFieldText(hueEdit, hueOffset);
        scheduleDisplay(true);
    }

    public void onSaturationSeek(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser || updating) {
            return;
        }
        saturationOffset = progress - 100;
        setFieldText(saturationEdit, saturationOffset);
        scheduleDisplay(true);
    }

    /**
     * The brightness bar; the other two bars have their own handlers.
     */
    public void onSeekChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser || updating) {
            return;
        }
        brightnessOffset = progress - 100;
        setFieldText(brightnessEdit, brightnessOffset);
        scheduleDisplay(true);
    }

    /**
     * All three fields report here; the Editable tells which one changed. Values are clamped to
     * the bar's range, an empty or lone "-" field is left alone until a number follows.
     */
    public void onTextEdited(Editable editable) {
        if (updating) {
            return;
        }
        String text = editable.toString().trim();
        if (text.isEmpty() || "-".equals(text)) {
            return;
        }
        int value;
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return;
        }
        if (editable == hueEdit.getText()) {
            hueOffset = clamp(value, 180, hueEdit);
            setBarProgress(hueSeekBar, hueOffset + 180);
        } else if (editable == saturationEdit.getText()) {
            saturationOffset = clamp(value, 100, saturationEdit);
            setBarProgress(saturationSeekBar, saturationOffset + 100);
        } else if (editable == brightnessEdit.getText()) {
            brightnessOffset = clamp(value, 100, brightnessEdit);
            setBarProgress(brightnessSeekBar, brightnessOffset + 100);
        } else {
            return;
        }
        scheduleDisplay(true);
    }

    /**
     * Delayed requests come from bars and fields that change many times a second; only the last
     * one in 200 ms is processed. A request that is not delayed runs at once.
     */
    public void scheduleDisplay(boolean delayed) {
        previewImage.removeCallbacks(displayTask);
        if (delayed) {
            previewImage.postDelayed(displayTask, 200L);
        } else {
            previewImage.post(displayTask);
        }
    }

    private void runRefresh() {
        run(new UniversalImageAction(this));
    }

    /**
     * Builds the result from the source with the current settings and shows it.
     */
    public void refreshImage() {
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            showResult();
            return;
        }
        Bitmap adjusted = adjustBitmap(sourceBitmap, hueOffset, saturationOffset, brightnessOffset, backdropColor);
        ColorUtils.quantizeBitmap(adjusted);
        // quantize may recycle its input, so the adjusted copy is handed over and not used again.
        Bitmap reduced = PaletteQuantizer.quantize(COLOR_COUNTS[colorTagIndex], adjusted);
        Bitmap old = resultBitmap;
        resultBitmap = reduced;
        showResult();
        if (old != null && old != reduced) {
            old.recycle();
        }
    }

    public final void showResult() {
        if (resultBitmap == null) {
            previewImage.setImageDrawable(null);
            emptyHint.setVisibility(View.VISIBLE);
        } else {
            previewImage.setImageBitmap(resultBitmap);
            emptyHint.setVisibility(View.GONE);
        }
    }

    private void onResetClicked() {
        resetAdjustments();
        scheduleDisplay(false);
    }

    public final void resetAdjustments() {
        hueOffset = 0;
        saturationOffset = 0;
        brightnessOffset = 0;
        setBarProgress(hueSeekBar, 180);
        setBarProgress(saturationSeekBar, 100);
        setBarProgress(brightnessSeekBar, 100);
        setFieldText(hueEdit, 0);
        setFieldText(saturationEdit, 0);
        setFieldText(brightnessEdit, 0);
    }

    private void setFieldText(EditText edit, int value) {
        updating = true;
        edit.setText(String.valueOf(value));
        edit.setSelection(edit.length());
        updating = false;
    }

    private void setBarProgress(SeekBar bar, int progress) {
        updating = true;
        bar.setProgress(progress);
        updating = false;
    }

    /**
     * Returns value limited to -limit..limit; a value outside is written back into the field.
     */
    private int clamp(int value, int limit, EditText edit) {
        int clamped = Math.max(-limit, Math.min(limit, value));
        if (clamped != value) {
            setFieldText(edit, clamped);
        }
        return clamped;
    }

    /**
     * Returns a new mutable bitmap. Hue is turned by hue degrees; saturation and value are scaled
     * by 1 + percent / 100, so -100 gives grey or black and 100 doubles them. Pixels that are not
     * fully opaque become the opaque backdrop colour.
     */
    public static Bitmap adjustBitmap(Bitmap source, int hue, int saturation, int brightness, int backdrop) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        float satScale = 1f + saturation / 100f;
        float valScale = 1f + brightness / 100f;
        float[] hsv = new float[3];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            if (Color.alpha(c) != 255) {
                pixels[i] = backdrop | 0xFF000000;
                continue;
            }
            if (hue == 0 && saturation == 0 && brightness == 0) {
                continue;
            }
            Color.colorToHSV(c, hsv);
            hsv[0] = (hsv[0] + hue + 360f) % 360f;
            hsv[1] = Math.max(0f, Math.min(1f, hsv[1] * satScale));
            hsv[2] = Math.max(0f, Math.min(1f, hsv[2] * valScale));
            pixels[i] = Color.HSVToColor(hsv);
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }
}

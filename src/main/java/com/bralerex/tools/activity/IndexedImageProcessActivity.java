/*
 * Hosts a full-screen editor for an indexed-color tile image. A caller passes a TileSet and a
 * result callback through start, and the activity loads them into an IndexedImageView. It wires up
 * the tool buttons, the palette list, a hue, contrast and brightness adjust panel, and an append
 * panel for placing an imported picture. Tool taps switch the view's ShapeType mode and mark one
 * button selected, palette taps and the color picker change the paint index, and the seek bars and
 * number fields stay in step and post an adjustment to the view. Saving and exporting both go
 * through buildResult, which first closes any open panel and only then turns the view's pixels and
 * palette back into a TileSet of the original size; both panels hide actionPanel while they are
 * visible.
 */
package com.bralerex.tools.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.R;
import com.bralerex.tools.base.BaseActivity;
import com.bralerex.tools.widget.IndexedImageView;
import com.bralerex.tools.widget.VerticalNumberControlView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.activity.callbacks.IndexedImageResultListener;
import app.activity.callbacks.IndexedImageProgressListener;
import app.activity.callbacks.IndexedImageSeekListener;
import app.activity.callbacks.IndexedImageTextWatcher;
import app.activity.common.callbacks.ImageProcessTask;
import app.activity.common.callbacks.IndexedImageTextWatcher2;
import app.editor.ui.callbacks.IndexedImageAction;
import app.tools.core.callbacks.IndexedImageCallback;
import app.color.picker.WhereClause;
import app.cache.codec.gba.color.GbaColor;
import app.cache.codec.image.ImageTile;
import app.codec.lz77.BitmapGrid;
import app.core.util.codec.lz77.TileSet;
import app.editor.callback.ActivityDelegate;
import app.editor.shape.tool.mode.AbsorbsResultListener;
import app.editor.shape.tool.mode.ShapeType;
import app.tools.core.context.AppContext;
import app.ui.dialog.BrushSizeDialog;
import app.ui.dialog.ShapePickerDialog;
import app.editor.callback.FileEntry;
import app.drag.sort.SectionAdapter;
import app.tools.core.palette.model.TextChangedDefaults;
import app.db.callback.OpenCloseAction;
import app.util.BitmapUtils;
import app.editor.shape.util.FloodFillTool;
import app.util.HexFormat;
import app.assets.io.FileUtils2;

public class IndexedImageProcessActivity extends BaseActivity {
    /**
     * When false, the adjust button gets no click listener and tapping the palette's current entry
     * does not open the color dialog.
     */
    public boolean adjusterEnabled = true;
    /**
     * Receives the edited TileSet when the save button is used; it is read from the shared extras
     * in readIntentExtras.
     */
    public ValueCallback<TileSet> callback;
    /**
     * A value of -1 means no limit. colorLimit pads or trims the starting palette only when it is
     * above zero, and exportImage crops unless both width and height limits are -1.
     */
    public int colorLimit = -1, widthLimit = -1, heightLimit = -1;

    public IndexedImageView imageView;

    /**
     * Color picker built once in setupImageView with alpha off and hex input on; onColorPicked
     * shows it.
     */
    public WhereClause resultHolder;

    public RecyclerView paletteList;
    public TextChangedDefaults paletteModel = new TextChangedDefaults();
    /**
     * Palette index being edited or painted with; it starts at 1, and applyPalette resets it to 1.
     */
    public int selectedColorIndex = 1;

    public ImageView previewImage, colorPreview;

    /**
     * coordinateLabel is the view that setPanelVisible(true) shows, and closeOpenPanels treats it
     * being shown as the adjust panel being open.
     */
    public View coordinateLabel, actionPanel;
    public View appendPanel, confirmButton, closeButton;
    public View[] toolButtons;
    /**
     * Index into toolButtons of the button shown as selected; selectToolButton skips clearing when
     * it is -1.
     */
    public int selectedTool = 1;
    public Spinner presetSpinner;

    public SeekBar hueSeekBar, contrastSeekBar, brightnessSeekBar;
    public EditText hueEdit, contrastEdit, brightnessEdit;
    public VerticalNumberControlView xControl, yControl, widthControl, heightControl;

    /**
     * Shape of the input, recorded in onCreate. buildResult uses width and height to rebuild a
     * grid of this size and passes paletteSize into the new TileSet.
     */
    public int paletteSize = 16, imageHeight = 8, imageWidth = 8;
    public ShapePickerDialog shapeDialog;
    public BrushSizeDialog brushDialog;
    /**
     * savedMode is the shape mode the shape button switches back to; previousMode is restored when
     * the append panel closes.
     */
    public ShapeType savedMode = ShapeType.LINE,
            previousMode = ShapeType.MOVE;
    /**
     * Last adjustment posted to coordinateLabel, kept so that cancelPreviewUpdate can remove it
     * before it runs.
     */
    public Runnable pendingPreview;
    public final ActivityDelegate exportDialog = new IndexedImageResultListener(this);

    /**
     * Hands the arguments over through the static BaseActivity.extras map rather than putting them
     * in the Intent; readIntentExtras reads the same keys back in onCreate. Pass -1 for any limit
     * that should not apply.
     */
    public static void start(Context ctx,
                             TileSet bitmap,
                             boolean adjusterEnable,
                             int colorLimit, int widthLimit, int heightLimit,
                             ValueCallback<TileSet> callback) {
        BaseActivity.extras.put("bitmap", bitmap);
        BaseActivity.extras.put("callback", callback);
        BaseActivity.extras.put("adjusterEnable", adjusterEnable);
        BaseActivity.extras.put("colorLimit", colorLimit);
        BaseActivity.extras.put("widthLimit", widthLimit);
        BaseActivity.extras.put("heightLimit", heightLimit);
        ctx.startActivity(new Intent(ctx, IndexedImageProcessActivity.class));
    }

    /**
     * Starts the editor with the adjust panel enabled and every limit set to -1.
     */
    public static void startWithCallback(Context ctx,
                                         TileSet bitmap,
                                         ValueCallback<TileSet> callback) {
        IndexedImageProcessActivity.start(ctx, bitmap, true, -1, -1, -1, callback);
    }

    @Override
    public String getTitleText() {
        return "图片编辑器";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_process);
        requestExit("再按一次退出编辑");
        TileSet bitmap = readIntentExtras();
        if (bitmap == null) {
            finish();
            return;
        }
        paletteSize = bitmap.getPaletteSize();
        imageHeight = bitmap.getHeight();
        imageWidth = bitmap.getWidth();
        setupImageView(bitmap);
        setupModeUi();
    }

    /**
     * Reads back the keys written by start: the callback, flag and limits land in fields, and the
     * TileSet is returned to onCreate.
     */
    public final TileSet readIntentExtras() {
        callback = (ValueCallback<TileSet>) BaseActivity.extras.get("callback");
        adjusterEnabled = BaseActivity.extras.getBoolean("adjusterEnable");

        colorLimit = BaseActivity.extras.getInt("colorLimit");
        widthLimit = BaseActivity.extras.getInt("widthLimit");
        heightLimit = BaseActivity.extras.getInt("heightLimit");
        return (TileSet) BaseActivity.extras.get("bitmap");
    }

    public final void setupImageView(TileSet bitmap) {
        imageView = findViewById(R.id.image_edit_view);
        imageView.loadTileSet(bitmap, widthLimit, heightLimit, colorLimit);
        // Posted to the view's queue, so the corner pixel is read only after the current setup has
        // finished.
        imageView.post(this::highlightGreyBackground);
        // The order here fixes the indices used everywhere else: 0 brush size, 1 move, 2 pencil, 3
        // color picker, 4 shape, 5 fill, 6 add image, 7 undo and 8 redo.
        toolButtons = new View[]{
                findViewById(R.id.button_aim),
                findViewById(R.id.button_corp),
                findViewById(R.id.button_pencil),
                findViewById(R.id.button_color_picker),
                findViewById(R.id.button_draw),
                findViewById(R.id.button_fill),
                findViewById(R.id.button_type),
                findViewById(R.id.button_more),
                findViewById(R.id.button_reset)
        };
        paletteList = findViewById(R.id.list_palette);
        previewImage = findViewById(R.id.image_shape);

        colorPreview = findViewById(R.id.image_color);
        coordinateLabel = findViewById(R.id.layout_append);
        actionPanel = findViewById(R.id.layout_action);

        presetSpinner = findViewById(R.id.spinner_adjust_method);

        hueSeekBar = findViewById(R.id.seek_hue);
        contrastSeekBar = findViewById(R.id.seek_contrast);
        brightnessSeekBar = findViewById(R.id.seek_brightness);

        hueEdit = findViewById(R.id.edit_hue);
        contrastEdit = findViewById(R.id.edit_contrast);
        brightnessEdit = findViewById(R.id.edit_brightness);

        confirmButton = findViewById(R.id.button_append_done);
        appendPanel = findViewById(R.id.layout_image_append_panel);
        closeButton = findViewById(R.id.button_close);
        xControl = findViewById(R.id.view_progress);
        yControl = findViewById(R.id.view_progress_y);
        widthControl = findViewById(R.id.view_progress_width);
        heightControl = findViewById(R.id.view_progress_height);
        imageView.setMode(ShapeType.MOVE);
        // Must come after toolButtons is assigned, since it indexes that array; it matches the
        // MOVE mode set just above.
        selectToolButton(1);
        shapeDialog = new ShapePickerDialog(context);
        brushDialog = new BrushSizeDialog(context);
        brushDialog.setMaxSize(8);
        WhereClause.ValueBinder builder = new WhereClause.ValueBinder(context);
        builder.setHasAlpha(false);
        builder.setShowHexInput(true);
        builder.setShowSwatch(false);
        builder.setGbaMode(true);
        builder.setListener(new IndexedImageCallback(this));
        resultHolder = builder.build();
        // The seek bars hold offsets. Hue runs 0..360 centered at 180, and contrast and brightness
        // run 0..200 centered at 100, which matches resetAdjustments and the signed ranges of the
        // text fields.
        hueSeekBar.setMax(360);
        contrastSeekBar.setMax(200);
        brightnessSeekBar.setMax(200);
        // The position controls accept negative values, while the size controls stay between 8 and
        // 4096.
        xControl.setRange(-4096, 4096);
        yControl.setRange(-4096, 4096);
        widthControl.setRange(8, 4096);
        heightControl.setRange(8, 4096);
        ArrayAdapter<?> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, FloodFillTool.INSTANCE.getNames());
        presetSpinner.setAdapter(adapter);
        paletteList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // With no item animator, palette entries update without change animations.
        paletteList.setItemAnimator(null);
        paletteList.setAdapter(new SectionAdapter(paletteModel));
        // With a color limit the palette gets exactly colorLimit entries. With colorLimit 16 and a
        // 4-color input, entries 4..15 become black; input colors beyond the limit are dropped.
        if (colorLimit > 0) {
            GbaColor[] colors = bitmap.getColors();
            GbaColor[] limitedColors = new GbaColor[colorLimit];
            for (int i = 0; i < limitedColors.length; i++) {
                if (i < colors.length) {
                    limitedColors[i] = colors[i];
                } else {
                    limitedColors[i] = GbaColor.BLACK;
                }
            }
            applyPalette(limitedColors);
        } else {
            applyPalette(bitmap.getColors());
        }
    }

    /**
     * Clears the previous button before marking the new one, so only one tool button looks
     * selected. index must be within toolButtons.
     */
    public final void selectToolButton(int index) {
        if (selectedTool != -1) {
            toolButtons[selectedTool].setSelected(false);
        }
        toolButtons[index].setSelected(true);
        selectedTool = index;
    }

    /**
     * Gives the background test button a light grey when the top-left pixel is a near-white grey.
     * 255,255,255 qualifies. 250,250,250 does not, because each channel must exceed 250, and
     * 240,255,255 fails the equal-channel test.
     */
    private void highlightGreyBackground() {
        int c = imageView.getColorAt(0, 0);
        int r = Color.red(c);
        int g = Color.green(c);
        int b = Color.blue(c);
        if (r == g && g == b && r > 250) {
            View btn = findViewById(R.id.button_background_test);
            btn.setBackgroundColor(0xFFFAFAFA);
        }
    }

    /**
     * Needs at least two colors, since entry 1 is read. Resets the selection to index 1 in the
     * list, the swatch and the view's paint color, then refreshes the undo and redo buttons.
     */
    public final void applyPalette(GbaColor[] colors) {
        paletteModel.setColors(colors);
        paletteList.scrollToPosition(0);
        paletteModel.setColorIndex(1);
        selectedColorIndex = 1;
        setColorAt(1, colors[1].toAndroidARGB());
        imageView.setPaintColorAt(1);
        // This post leads to a second post in postRefreshTools, so the undo and redo states are
        // read only after two passes of the view's queue.
        imageView.post(this::refreshAfterPick);
    }

    private void refreshAfterPick() {
        postRefreshTools();
    }

    public final void postRefreshTools() {
        imageView.post(this::refreshToolStates);
    }

    /**
     * Buttons 7 and 8 do not switch tools: their selected state shows whether undo and redo are
     * available.
     */
    private void refreshToolStates() {
        toolButtons[7].setSelected(imageView.canUndo());
        toolButtons[8].setSelected(imageView.canRedo());
    }

    /**
     * The tag holds the palette index that onAbsorbsFinished reads back, so every swatch change
     * must go through here. Alpha is forced to 0xFF, so 0x00112233 is shown as 0xFF112233.
     */
    public final void setColorAt(int index, int color) {
        colorPreview.setTag(index);
        colorPreview.setImageTintList(ColorStateList.valueOf(color | 0xFF000000));
    }

    private void refreshImageView() {
        imageView.mergeAppend();
    }

    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    public final void setupModeUi() {
        findViewById(R.id.button_back).setOnClickListener(this::onCloseClicked);
        findViewById(R.id.button_save).setOnClickListener(this::onUndoClicked);
        findViewById(R.id.button_import).setOnClickListener(this::onExportClicked);
        findViewById(R.id.button_preview).setOnTouchListener(this::onPreviewTouch);
        toolButtons[0].setOnClickListener(this::onBrushSizeClicked);
        toolButtons[1].setOnClickListener(this::onMoveClicked);
        toolButtons[2].setOnClickListener(this::onPencilClicked);
        toolButtons[4].setOnClickListener(this::onPenClicked);
        toolButtons[3].setOnClickListener(this::onAbsorbsClicked);
        toolButtons[5].setOnClickListener(this::onBucketClicked);
        toolButtons[6].setOnClickListener(this::onPresetClicked);
        toolButtons[7].setOnClickListener(this::onAutoPaletteClicked);
        toolButtons[8].setOnClickListener(this::onResetClicked);
        imageView.setOnDrawFinishListener(this::onDrawFinished);
        imageView.setOnAbsorbsResultListener(new AbsorbsResultListener() {
            // Clicks the pencil button, so after a pick the editor goes back to pencil mode with
            // the picked color.
            private void onTapAgain() {
                toolButtons[2].performClick();
            }

            @Override
            public void onAbsorbsFinished() {
                // Reads the index that onAbsorbsChanged stored in the swatch tag and makes it the
                // paint color and list selection; pencil mode follows 200 ms later.
                int index = (Integer) colorPreview.getTag();
                imageView.setPaintColorAt(index);
                imageView.postDelayed(this::onTapAgain, 200);
                paletteModel.setColorIndex(index);
                paletteList.scrollToPosition(index);
            }

            @Override
            public void onAbsorbsChanged(int color, int index) {
                // Updates the swatch and its index tag while the picker moves over pixels.
                setSelectedColor(IndexedImageProcessActivity.this, index, color);
            }
        });
        imageView.setOnPaletteChangedListener(this::onSelectPalette);
        imageView.setOnCropRectChangedListener(this::onCropRectChanged);
        shapeDialog.setConfirmListener(this::onModeSwitchClicked);
        hueSeekBar.setOnSeekBarChangeListener(new IndexedImageSeekListener(this));
        contrastSeekBar.setOnSeekBarChangeListener(new IndexedImageProgressListener(this));
        brightnessSeekBar.setOnSeekBarChangeListener(new app.editor.ui.callbacks.IndexedImageSeekListener(this));
        hueEdit.addTextChangedListener(new IndexedImageTextWatcher(this));
        contrastEdit.addTextChangedListener(new IndexedImageTextWatcher2(this));
        brightnessEdit.addTextChangedListener(new app.editor.ui.callbacks.IndexedImageTextWatcher(this));
        xControl.setOnValueChangedListener(this::onCropLeftChanged);
        yControl.setOnValueChangedListener(this::onCropTopChanged);
        widthControl.setOnValueChangedListener(this::onCropWidthChanged);
        heightControl.setOnValueChangedListener(this::onCropHeightChanged);
        confirmButton.setOnClickListener(this::onCancelEdit);
        closeButton.setOnClickListener(this::onAppendCancelClicked);
        findViewById(R.id.button_adjust_cancel).setOnClickListener(this::onCancelClicked);
        findViewById(R.id.button_adjust_done).setOnClickListener(this::onOpenPaletteClicked);
        paletteModel.setOnColorChangedListener(this::onColorPicked);
        // Without the adjuster, this code gives button_adjust no listener.
        if (adjusterEnabled) {
            findViewById(R.id.button_adjust).setOnClickListener(this::onAdjustClicked);
        }
    }

    private void onBrushSizeClicked(View view) {
        brushDialog.onClickOpenPanel(imageView);
    }

    private void onAdjustClicked(View view) {
        setPanelVisible(true);
    }

    /**
     * Drops any posted adjustment first. Opening switches to move mode through a button click,
     * selects the spinner's first method and puts every slider and field back to neutral. Closing
     * only swaps which panel is visible.
     */
    public final void setPanelVisible(boolean visible) {
        cancelPreviewUpdate();
        if (visible) {
            coordinateLabel.setVisibility(View.VISIBLE);
            actionPanel.setVisibility(View.GONE);
            toolButtons[1].performClick();
            presetSpinner.setSelection(0);
            resetAdjustments();
        } else {
            coordinateLabel.setVisibility(View.GONE);
            actionPanel.setVisibility(View.VISIBLE);
        }
    }

    private void onAutoPaletteClicked(View view) {
        // Undoes the last edit, then refreshes the undo and redo indicators.
        imageView.undo();
        postRefreshTools();
    }

    private void onModeSwitchClicked(View view) {
        // Stores the view's current mode as the one the shape button restores, and shows the
        // dialog's chosen icon on the shape image.
        savedMode = imageView.getMode();
        previewImage.setImageResource(shapeDialog.getSelectedIconRes());
    }

    private void onBucketClicked(View view) {
        imageView.setMode(ShapeType.PAINT_BUCKET);
        selectToolButton(5);
    }

    private void onPresetClicked(View view) {
        // Saves the current mode so that closing the append panel can restore it, then opens the
        // file browser to pick a picture.
        previousMode = imageView.getMode();
        addImage();
    }

    private void onPencilClicked(View view) {
        imageView.setMode(ShapeType.PENCIL);
        selectToolButton(2);
    }

    private void onPenClicked(View view) {
        // A tap on the already-selected shape button opens the shape picker, while a first tap
        // switches to the last chosen shape mode.
        if (view.isSelected()) {
            shapeDialog.showFor(imageView);
        } else {
            imageView.setMode(savedMode);
            selectToolButton(4);
        }
    }

    private void onResetClicked(View view) {
        imageView.redo();
        postRefreshTools();
    }

    private void onMoveClicked(View view) {
        imageView.setMode(ShapeType.MOVE);
        selectToolButton(1);
    }

    private boolean onPreviewTouch(View view, MotionEvent event) {
        // Holding the button turns the view's preview off, and releasing or cancelling turns it
        // back on. Returning true consumes the down event, so the later up or cancel events reach
        // this listener.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setSelected(true);
                imageView.setPreviewEnable(false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.setSelected(false);
                imageView.setPreviewEnable(true);
                break;
        }
        return true;
    }

    private void onAbsorbsClicked(View view) {
        imageView.setMode(ShapeType.ABSORBS);
        selectToolButton(3);
    }

    private void onUndoClicked(View view) {
        buildResult(null);
    }

    /**
     * With a null argument the result goes to callback and the activity finishes; otherwise it is
     * stored in result for the caller. If a panel was open, it is closed instead and nothing is
     * produced, leaving result empty. The view's pixel array is indexed [x][y], so its length is
     * the width.
     */
    public final void buildResult(AtomicReference<TileSet> result) {
        if (closeOpenPanels()) {
            return;
        }
        int[][] pixels = imageView.getImagePixels();
        Integer[] colors = imageView.getPalette();
        int width = pixels.length;
        int height = pixels[0].length;
        TileSet backgroundResult;
        if (width != imageWidth || height != imageHeight) {
            // Copy the pixels into a grid of the original size, aligned to its end
            int[][] newPixels = new int[imageWidth][imageHeight];
            // Example: an input 8 wide by 16 high that was edited to 8 by 8 puts rows 0..7 into
            // rows 8..15, and rows 0..7 of newPixels stay 0.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    newPixels[x][imageHeight - height + y] = pixels[x][y];
                }
            }
            backgroundResult = new TileSet(newPixels, colors, paletteSize);
        } else {
            backgroundResult = new TileSet(pixels, colors, paletteSize);
        }
        if (result == null) {
            callback.onReceiveValue(backgroundResult);
            finish();
        } else {
            result.set(backgroundResult);
        }
    }

    private void onCancelClicked(View view) {
        // Hides the adjust panel and posts an adjustment with commit false for the current slider
        // values.
        setPanelVisible(false);
        schedulePreviewUpdate(false);
    }

    /**
     * Tapping the entry the model already owns opens the color dialog when the adjuster is on,
     * while tapping any other entry makes it the paint color. selectedColorIndex is updated in
     * both cases, and updatePaletteColor writes to that index.
     */
    private void onColorPicked(AppContext ctx, int index, int color) {
        selectedColorIndex = index;
        if (paletteModel.getOwner() == ctx) {
            if (adjusterEnabled) {
                resultHolder.show();
                resultHolder.setHexOnly(false);
                resultHolder.setColor(ctx.color);
            }
        } else {
            setColorAt(index, ctx.color);
            paletteModel.setColorIndex(index);
            imageView.setPaintColorAt(index);
        }
    }

    private void onOpenPaletteClicked(View view) {
        // The adjust panel's done button hands the work to ImageProcessTask through run.
        run(new ImageProcessTask(this));
    }

    private void onSelectPalette(List<Integer> colors) {
        // Applies the palette the view reports, then selects the pencil tool through a click.
        setPaletteColors(colors);
        toolButtons[2].performClick();
    }

    private void onCropRectChanged(Rect rect) {
        // Mirrors the view's crop rectangle into the four number controls.
        xControl.setValue(rect.left);
        yControl.setValue(rect.top);
        widthControl.setValue(rect.width());
        heightControl.setValue(rect.height());
    }

    private void onDrawFinished(ShapeType shapeType) {
        // After a stroke, closes any open panel and refreshes the undo and redo indicators.
        closeOpenPanels();
        postRefreshTools();
    }

    public final void exportImage() {
        // Builds the result into a reference instead of finishing; an empty reference means a
        // panel was closed, and nothing is exported. Without limits the whole image is saved.
        // Otherwise the image is cropped from the top-left corner to the limits, and a set
        // colorLimit trims the palette to its first colorLimit entries, so 256 colors become 16
        // with a limit of 16.
        AtomicReference<TileSet> resultRef = new AtomicReference<>();
        buildResult(resultRef);
        TileSet result = resultRef.get();
        if (result == null) {
            return;
        }
        ImageTile entry;
        if (widthLimit == -1 && heightLimit == -1) {
            entry = ImageTile.fromBackground(result);
        } else {
            Bitmap old = result.activity();
            GbaColor[] colors = result.getColors();
            Bitmap bitmap = BitmapUtils.cropRegion(old, 0, 0, widthLimit, heightLimit);
            // The full bitmap is recycled once cropRegion has returned, so old must not be used
            // after this line.
            old.recycle();
            entry = ImageTile.fromColors(bitmap,
                    colorLimit == -1 ? colors : Arrays.copyOfRange(colors, 0, colorLimit));
        }
        // Proposes a unique PNG name in the directory that FileUtils2.getSavedDirectory returns;
        // the browser then hands the chosen file, along with the tile, to IndexedImageAction.
        File target = FileUtils2.uniqueFileIn(FileUtils2.getSavedDirectory(4), FileUtils2.timestampName() + ".png");
        FileBrowserActivity.startSaveFile(context, "导出图片",
                target, "png", new IndexedImageAction(this, entry));
    }

    private void onExportClicked(View view) {
        exportImage();
    }

    private void onExported(ImageTile entry, FileEntry file) {
        // Writes the tile to the chosen file, then reports the path in a toast.
        FileUtils2.writeTile(entry, file);
        showToast("已导出" + file.getPath());
    }

    public final void resetAdjustments() {
        // Sliders go to their neutral midpoints and fields to 0. The pending adjustment is dropped
        // after the slider calls, and each field gets a true tag before its text is set.
        hueSeekBar.setProgress(180);
        contrastSeekBar.setProgress(100);
        brightnessSeekBar.setProgress(100);
        cancelPreviewUpdate();
        hueEdit.setTag(true);
        contrastEdit.setTag(true);
        brightnessEdit.setTag(true);
        hueEdit.setText("0");
        contrastEdit.setText("0");
        brightnessEdit.setText("0");
    }

    private void onCloseClicked(View view) {
        // Closes an open panel first; only when none is open does it finish, and then callback is
        // not called.
        if (closeOpenPanels()) {
            return;
        }
        finish();
    }

    /**
     * Checks the adjust panel before the append panel and closes at most one of them, by clicking
     * its button so that the same handlers run as for a tap. Returns true when a panel was closed,
     * which callers use to skip their own action.
     */
    public final boolean closeOpenPanels() {
        if (coordinateLabel.isShown()) {
            confirmButton.performClick();
            return true;
        }
        if (appendPanel.isShown()) {
            closeButton.performClick();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (closeOpenPanels()) {
            return;
        }
        super.onBackPressed();
    }

    public final void schedulePreviewUpdate(boolean commit) {
        // Runs later on coordinateLabel's queue, reading the slider values at that time; commit is
        // passed on to applyFloodFill.
        pendingPreview = () -> applyHueAdjustment(commit);
        coordinateLabel.post(pendingPreview);
    }

    /**
     * Drops an adjustment that was posted and has not run yet.
     */
    public final void cancelPreviewUpdate() {
        if (pendingPreview != null) {
            coordinateLabel.removeCallbacks(pendingPreview);
            pendingPreview = null;
        }
    }

    private void onHueSeek(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags count. The field shows the signed offset (progress 200 shows 20), and
        // the earlier posted adjustment is replaced by a new one.
        if (fromUser) {
            cancelPreviewUpdate();
            hueEdit.setTag(true);
            hueEdit.setText(String.valueOf(progress - 180));
            schedulePreviewUpdate(true);
        }
    }

    private void onContrastSeek(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            cancelPreviewUpdate();
            contrastEdit.setTag(true);
            contrastEdit.setText(String.valueOf(progress - 100));
            schedulePreviewUpdate(true);
        }
    }

    private void onBrightnessSeek(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            cancelPreviewUpdate();
            brightnessEdit.setTag(true);
            brightnessEdit.setText(String.valueOf(progress - 100));
            schedulePreviewUpdate(true);
        }
    }

    private void onHueInputChanged(Editable s) {
        // Empty text sets the tag to false and leaves the slider alone. Values from
        // HexFormat.parseInt are clamped to -180..180: "-250" becomes "-180" with the cursor at 4,
        // the end of the text. The slider is then set to value + 180 and an adjustment is posted.
        if (TextUtils.isEmpty(hueEdit.getText())) {
            hueEdit.setTag(false);
            return;
        }
        int value = HexFormat.parseInt(s);
        if (value < -180) {
            hueEdit.setTag(true);
            hueEdit.setText("-180");
            hueEdit.setSelection(4);
            value = -180;
        }
        if (value > 180) {
            hueEdit.setTag(true);
            hueEdit.setText("180");
            hueEdit.setSelection(3);
            value = 180;
        }
        hueSeekBar.setProgress(value + 180);
        schedulePreviewUpdate(true);
    }

    private void onSaturationInputChanged(Editable s) {
        // Same flow as the hue field, but with -100..100 and the slider at value + 100: "150"
        // becomes "100", the cursor goes to 3 and the slider to 200.
        if (TextUtils.isEmpty(contrastEdit.getText())) {
            contrastEdit.setTag(false);
            return;
        }
        int value = HexFormat.parseInt(s);
        if (value < -100) {
            contrastEdit.setTag(true);
            contrastEdit.setText("-100");
            contrastEdit.setSelection(4);
            value = -100;
        }
        if (value > 100) {
            contrastEdit.setTag(true);
            contrastEdit.setText("100");
            contrastEdit.setSelection(3);
            value = 100;
        }
        contrastSeekBar.setProgress(value + 100);
        schedulePreviewUpdate(true);
    }

    private void onBrightnessInputChanged(Editable s) {
        // Same clamping as the contrast field: "-120" becomes "-100" and the slider goes to 0.
        if (TextUtils.isEmpty(brightnessEdit.getText())) {
            brightnessEdit.setTag(false);
            return;
        }
        int value = HexFormat.parseInt(s);
        if (value < -100) {
            brightnessEdit.setTag(true);
            brightnessEdit.setText("-100");
            brightnessEdit.setSelection(4);
            value = -100;
        }
        if (value > 100) {
            brightnessEdit.setTag(true);
            brightnessEdit.setText("100");
            brightnessEdit.setSelection(3);
            value = 100;
        }
        brightnessSeekBar.setProgress(value + 100);
        schedulePreviewUpdate(true);
    }

    private void applyHueAdjustment(boolean commit) {
        // Converts slider positions into the view's adjustment arguments. Hue progress 90 gives
        // -90, which wraps to 270. Contrast and brightness map 0..200 onto -1..1, so 150 gives
        // 0.5. The mode is looked up from the spinner's selected name through FloodFillTool.
        float hue = hueSeekBar.getProgress() - 180;
        if (hue < 0) {
            hue += 360;
        }
        FloodFillTool.ShapeType mode = FloodFillTool.INSTANCE.getMode(
                presetSpinner.getSelectedItem().toString());
        float contrast = contrastSeekBar.getProgress() / 100F - 1;
        float brightness = brightnessSeekBar.getProgress() / 100F - 1;
        imageView.applyFloodFill(mode, hue, contrast, brightness, commit);
    }

    private void onCropLeftChanged(int value, boolean fromUser) {
        if (fromUser) {
            // Moves only the left edge and keeps the right one, so the width changes: with left 0
            // and right 16, a new left of 4 gives width 12.
            Rect rect = imageView.getAppendRect();
            rect.left = value;
            imageView.setAppendRect(rect);
        }
    }

    private void onCropTopChanged(int value, boolean fromUser) {
        if (fromUser) {
            Rect rect = imageView.getAppendRect();
            rect.top = value;
            imageView.setAppendRect(rect);
        }
    }

    private void onCropWidthChanged(int value, boolean fromUser) {
        if (fromUser) {
            // Keeps left and sets right from it, so left 4 and width 10 give right 14; the height
            // handler below does the same for bottom from top.
            Rect rect = imageView.getAppendRect();
            rect.right = rect.left + value;
            imageView.setAppendRect(rect);
        }
    }

    private void onCropHeightChanged(int value, boolean fromUser) {
        if (fromUser) {
            Rect rect = imageView.getAppendRect();
            rect.bottom = rect.top + value;
            imageView.setAppendRect(rect);
        }
    }

    private void onCancelEdit(View view) {
        // Closes the adjust panel and clears the view's preview; closeOpenPanels reaches this
        // through confirmButton.
        setPanelVisible(false);
        imageView.clearPreview();
    }

    private void onAppendCancelClicked(View view) {
        // Hides the append panel and restores the mode saved in onPresetClicked.
        setAppendModeUi(false);
        imageView.setMode(previousMode);
    }

    private void updatePaletteColor(WhereClause gbaColor, int color) {
        // Writes the color into the entry at selectedColorIndex, the entry last tapped in the
        // palette list.
        imageView.setPaletteEntry(selectedColorIndex, color);
    }

    public final void setPaletteColors(List<Integer> colors) {
        // Keeps the current index, so colors must have an entry at selectedColorIndex or get
        // throws.
        paletteModel.setPalette(colors);
        paletteModel.setColorIndex(selectedColorIndex);
        setColorAt(selectedColorIndex, colors.get(selectedColorIndex));
        imageView.setPaintColorAt(selectedColorIndex);
        postRefreshTools();
    }

    public final void addImage() {
        // Opens the file browser with 1 and exportDialog, an IndexedImageResultListener, as the
        // receiver.
        FileBrowserActivity.startWithType(context, "添加图片", 1, exportDialog);
    }

    public final void setAppendModeUi(boolean append) {
        // Opening fills the four controls from the view's append rectangle, so they start in step
        // with it.
        if (append) {
            appendPanel.setVisibility(View.VISIBLE);
            actionPanel.setVisibility(View.GONE);
            Rect rect = imageView.getAppendRect();
            xControl.setValue(rect.left);
            yControl.setValue(rect.top);
            widthControl.setValue(rect.width());
            heightControl.setValue(rect.height());
        } else {
            appendPanel.setVisibility(View.GONE);
            actionPanel.setVisibility(View.VISIBLE);
        }
    }

    public final void importFile(FileEntry file) {
        // Runs as an open/close pair through run. open decodes the file, maps each pixel to the
        // current palette and gives the picture to the view; close shows a message and opens the
        // append panel.
        run(new OpenCloseAction() {
            @Override
            public void open() {
                InputStream in = file.openStream();
                Bitmap bitmap;
                try {
                    // The stream is closed whether or not decoding succeeds, and a failure to
                    // close is ignored.
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Points in this set are skipped below, so those pixels stay transparent in the
                // new ARGB_8888 bitmap, which starts fully transparent. out is indexed [x][y],
                // like the view's pixels.
                LinkedHashSet<Point> opaquePixels = BitmapUtils.getNonOpaquePoints(bitmap);
                int[][] out = BitmapUtils.encodeColorArray(bitmap,
                        imageView.getPalette(), false, true);
                Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                BitmapGrid.Writer grid = BitmapGrid.writer(result);
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        if (opaquePixels.contains(new Point(x, y))) {
                            continue;
                        }
                        grid.setPixel(x, y, out[x][y]);
                    }
                }
                // Flushes the written pixels into result before it goes to the view; the decoded
                // source is recycled after that.
                grid.flush();
                BitmapUtils.recycleBitmaps(bitmap);
                imageView.setAppendBitmap(result);
            }

            @Override
            public void close() {
                showToast("导入图片已自动适配到当前调色板");
                setAppendModeUi(true);
            }
        });
    }

    /**
     * These static accessors and forwarders give code that holds the activity reach to its fields
     * and methods.
     */
    public static IndexedImageView getImageView(IndexedImageProcessActivity activity) {
        return activity.imageView;
    }

    public static void setSelectedColor(IndexedImageProcessActivity activity, int index, int color) {
        activity.setColorAt(index, color);
    }

    public static ImageView getColorPreview(IndexedImageProcessActivity activity) {
        return activity.colorPreview;
    }

    public static View[] getToolButtons(IndexedImageProcessActivity activity) {
        return activity.toolButtons;
    }

    public static RecyclerView getPresetList(IndexedImageProcessActivity activity) {
        return activity.paletteList;
    }

    public static TextChangedDefaults getPaletteModel(IndexedImageProcessActivity activity) {
        return activity.paletteModel;
    }

    public static void showToastMessage(IndexedImageProcessActivity activity, String text) {
        activity.showToast(text);
    }

    public static void setAppendMode(IndexedImageProcessActivity activity, boolean append) {
        activity.setAppendModeUi(append);
    }

    public static void startImport(IndexedImageProcessActivity activity, FileEntry file) {
        activity.importFile(file);
    }

    /**
     * The public entry points below route to the private handlers: onSaturationSeekBarChanged goes
     * to the contrast slider handler, and onContrastInputChanged goes to the contrast field
     * handler.
     */
    public void onHueSeekChanged(SeekBar seekBar, int i, boolean b) {
        this.onHueSeek(seekBar, i, b);
    }

    public void onHueEditChanged(Editable editable) {
        this.onHueInputChanged(editable);
    }

    public void onContrastInputChanged(Editable editable) {
        this.onSaturationInputChanged(editable);
    }

    public void onSaturationSeekBarChanged(SeekBar seekBar, int i, boolean b) {
        this.onContrastSeek(seekBar, i, b);
    }

    public void onBrightnessEditChanged(Editable editable) {
        this.onBrightnessInputChanged(editable);
    }

    public void onBrightnessSeekChanged(SeekBar seekBar, int i, boolean b) {
        this.onBrightnessSeek(seekBar, i, b);
    }

    public void onRefresh() {
        // Merges the appended picture through the view's mergeAppend.
        this.refreshImageView();
    }

    public void onExportTargetChosen(ImageTile entry, FileEntry file) {
        onExported(entry, file);
    }

    public void onColorSet(WhereClause gbaColor, int i) {
        // Passes the picked color to updatePaletteColor, which writes it at selectedColorIndex.
        updatePaletteColor(gbaColor, i);
    }

    /**
     * Opens the editor on the image with its palette tools; the edited image goes to callback
     * (startWithCallback).
     */
    public static void applyPalette(Context ctx, TileSet bitmap, ValueCallback<TileSet> callback) {
        startWithCallback(ctx, bitmap, callback);
    }
}

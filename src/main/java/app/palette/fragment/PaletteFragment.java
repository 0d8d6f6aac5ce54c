/*
 * Edits the palettes of an image: one entry is the imported palette taken from the image, and the
 * others are original palettes taken from the rows of colorArray. Each entry is shown in a
 * PaletteView and rendered into a TileSet, both stored under the same name. initViews builds the
 * views and dialogs, then setupTabs calls reloadColors to fill the imported entry and pushes
 * colours into each view. Checking an entry makes it selectedKey; for an original palette,
 * restoreLastPath re-renders the image with that palette. Menu actions sort, count, reduce or
 * export colours through runTask, and the import button hands the selected rendering and its
 * colours to args.
 */
package app.palette.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bralerex.tools.R;
import com.bralerex.tools.activity.FileBrowserActivity;
import com.bralerex.tools.widget.AntiAliasImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.app.core.core.core.util.FileUtils;
import app.codec.lz77.PaletteQuantizer;
import app.color.picker.WhereClause;
import app.garnelio.editor.menu.MenuItemFactory;
import app.settings.MenuAction;
import app.ui.dialog.ChoiceDialog;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.SortDialog;
import app.editor.callback.FileEntry;
import app.palette.core.image.DensityUtils;
import app.cache.codec.image.ImageTile;
import app.cache.OptionBuilder;
import app.cache.PaletteFormat;
import app.util.ToastUtil;
import app.db.callback.Action;
import app.core.util.codec.lz77.TileSet;
import app.tiles.editor.util.image.ElementConsumer;
import app.cache.codec.gba.color.GbaColor;
import app.codec.lz77.PackableSource;
import app.palette.core.support.color.SizeComparator;
import app.assets.io.FileUtils2;
import app.db.callback.OpenCloseAction;
import app.palette.core.view.PaletteView;
import app.palette.editor.image.fragment.BaseListAdapter;
import app.palette.editor.image.fragment.StringUtils;
import app.palette.editor.image.fragment.TileFormat;

public class PaletteFragment extends StringUtils<SizeComparator> {
    /**
     * Maps each entry name ("导入的调色板" or "原来的调色板" plus a row index) to its view; entries are added
     * by addPaletteItem, and later lookups by name depend on them being there.
     */
    public final Map<String, PaletteView> imagePtrCheck = new HashMap<>();
    /**
     * Name of the checked entry; it decides what the preview shows, what is saved and which import
     * button label is used.
     */
    public String selectedKey;
    /**
     * True while the import tab is active; in that state the preview shows the image as loaded, so
     * colour edits do not redraw it.
     */
    public boolean showImported = false;
    /**
     * Colours of the imported palette; its contents are replaced by sorting, counting and
     * reducing.
     */
    public List<GbaColor> colorList;
    public LinearLayout container;
    public ImageView previewImage;
    public View[] tabViews;
    /**
     * Rendered image per entry name; the imported entry is filled by reloadColors, and an original
     * entry is filled only after it is checked.
     */
    public Map<String, TileSet> paletteDataMap = new HashMap<>();
    public TextView importButton;
    public ConfirmDialog confirmDialog;
    public ChoiceDialog choiceDialog;
    public SortDialog sortDialog;
    public WhereClause whereClause;
    public final PaletteView.TextChangedDefaults paletteListener = (title, index, color) -> onPaletteChanged(title,
            index, color);
    /**
     * Entry last tapped or edited; export and the menu act on it, which can differ from
     * selectedKey.
     */
    public String currentPaletteName;
    public final PaletteView.ItemClickListener itemClickListener = title -> onItemClick(title);
    public final PaletteView.ValueBinder dataListener = (key, selected) -> onDataChanged(key, selected);
    /**
     * Field initializers run after super(manager) returns, so args, imageTile and colorArray read
     * the superclass's source as it is at that point.
     */
    public final SizeComparator args = source;
    /**
     * Replaced in reloadColors when the loaded image has no palette, so later reads see the
     * quantized version.
     */
    public ImageTile imageTile = args.getImageTile();
    public final GbaColor[][] colorArray = args.getColorArray();

    public PaletteFragment(SizeComparator manager) {
        super(manager);
    }

    /**
     * Stops a palette task that is still running when the screen closes.
     */
    @Override
    public void onRelease() {
        cancelTask();
    }

    /**
     * Routes a menu choice to its handler by action; the three export actions differ only in the
     * format passed, and other actions are ignored.
     */
    private void onMenuItem(int which, OptionBuilder optionBuilder) {
        switch (optionBuilder.action) {
            case EXPORT_MICROSOFT__PAL:
                exportPalette(PaletteFormat.MICROSOFT_PAL);
                break;
            case EXPORT_ACT:
                exportPalette(PaletteFormat.ACT);
                break;
            case SORT:
                showSortDialog();
                break;
            case EXPORT_JASC_PAL:
                exportPalette(PaletteFormat.JASC_PAL);
                break;
            case COUNT_COLORS:
                countColors();
                break;
            case REDUCE_COLOR:
                reduceColor();
                break;
            default:
                break;
        }
    }

    /**
     * Import is allowed only when the checked entry has at most 16 colours. The imported palette
     * first asks for confirmation, while an original palette is saved and the activity closed at
     * once.
     */
    private void onImportButtonClick(View v) {
        if (isImportedSelectable()) {
            DensityUtils palette = DensityUtils.findPalette(selectedKey);
            if ("导入的调色板".equals(palette.name)) {
                confirmDialog.show();
            } else {
                saveAndFinish();
                getActivity().finish();
            }
        } else {
            ToastUtil.showToast("调色板颜色大于16色，无法导入");
        }
    }

    /**
     * Opens the colour picker preset to the tapped colour; original palettes get hex-only input,
     * and the picked value comes back through onColorPicked into setSwatch.
     */
    private void onPaletteChanged(String title, int index, GbaColor color) {
        currentPaletteName = title;
        DensityUtils palette = DensityUtils.findPalette(title);
        int imageColor = color.toAndroidARGB();
        whereClause.setColor(imageColor);
        whereClause.setPreviewColor(imageColor);
        whereClause.setHexOnly("原来的调色板".equals(palette.name));
        whereClause.show();
    }

    private void onSwatchPicked(WhereClause swatchDialog, int index) {
        setSwatch(index);
    }

    /**
     * Already-selected tabs are ignored, so repeated taps do not redraw; the other tab is cleared
     * so only one stays selected.
     */
    private void onImportTabClick(View v) {
        if (v.isSelected()) return;
        v.setSelected(true);
        tabViews[1].setSelected(false);
        showImported = true;
        updatePreview(true);
    }

    private void onLeftTabClick(View v) {
        if (v.isSelected()) return;
        v.setSelected(true);
        tabViews[0].setSelected(false);
        showImported = false;
        updatePreview(false);
    }

    /**
     * The sort, count and reduce items are enabled only for the imported palette, and reduce only
     * when it has more than 16 colours; for example, 40 colours enable it and 16 do not.
     */
    private void onItemClick(String title) {
        currentPaletteName = title;
        choiceDialog.setTitle(title);
        if ("导入的调色板".equals(title)) {
            choiceDialog.updateItem(MenuAction.REDUCE_COLOR, colorList.size() > 16);
            choiceDialog.updateItem(MenuAction.COUNT_COLORS, true);
            choiceDialog.updateItem(MenuAction.SORT, true);
        } else {
            choiceDialog.updateItem(MenuAction.REDUCE_COLOR, false);
            choiceDialog.updateItem(MenuAction.COUNT_COLORS, false);
            choiceDialog.updateItem(MenuAction.SORT, false);
        }
        choiceDialog.show();
    }

    /**
     * The sort dialog returns Android colour ints in the chosen order. They become the new
     * colorList, and the imported TileSet is rebuilt from its current bitmap with that order, with
     * room for 256 colours.
     */
    private void onSortClick(View v) {
        List<Integer> sortedIndexes = sortDialog.getSelectedValues();
        List<GbaColor> sortedColors = new ArrayList<>();
        for (Integer index : sortedIndexes) {
            sortedColors.add(GbaColor.valueOfAndroid(index.intValue()));
        }
        colorList.clear();
        colorList.addAll(sortedColors);
        Bitmap bitmap = paletteDataMap.get("导入的调色板").getBitmap(false);
        paletteDataMap.put("导入的调色板", new TileSet(bitmap, sortedColors, 256));
        imagePtrCheck.get("导入的调色板").refresh();
    }

    public void onFileChosen(FileEntry file) {
        saveBinaryEntry(file);
    }

    public void onColorPicked(WhereClause swatchDialog, int index) {
        onSwatchPicked(swatchDialog, index);
    }

    public void onExportFileChosen(DensityUtils palette, PaletteFormat formatter, FileEntry file) {
        runBackgroundSave(palette, formatter, file);
    }

    /**
     * Checking an entry unchecks the previous one, so only one stays checked. Unchecking just
     * records the name.
     */
    private void onDataChanged(String key, boolean selected) {
        currentPaletteName = key;
        if (selected) {
            if (selectedKey != null) {
                imagePtrCheck.get(selectedKey).setChecked(false);
            }
            selectedKey = key;
            restoreLastPath();
        }
    }

    private void onDoneClick(View view) {
        saveAndFinish();
        getActivity().finish();
    }

    /**
     * The AtomicBoolean carries the save result from perform to undo, because a captured local
     * must be effectively final. The imported entry saves colorList; an original entry saves its
     * row of colorArray. A format matched by no case leaves the result false and shows the failure
     * message.
     */
    private void runBackgroundSave(DensityUtils palette, PaletteFormat formatter, FileEntry file) {
        AtomicBoolean answer = new AtomicBoolean(false);
        runTask(new Action() {
            @Override
            public void perform() {
                List<GbaColor> colors;
                if ("导入的调色板".equals(currentPaletteName)) {
                    colors = colorList;
                } else {
                    colors = Arrays.asList(colorArray[palette.index]);
                }
                File realFile = file.toFile();
                boolean result = false;
                switch (formatter) {
                    case JASC_PAL: {
                        // The JASC writer takes the colours wrapped by FileUtils.ofList, while the
                        // other two writers take the list directly.
                        result = GbaColor.saveColorsToJascPalFile(FileUtils.ofList(colors), realFile);
                        break;
                    }
                    case ACT: {
                        result = GbaColor.saveToActFile(colors, realFile);
                        break;
                    }
                    case MICROSOFT_PAL: {
                        result = GbaColor.saveToMicrosoftPalFile(colors, realFile);
                        break;
                    }
                    default:
                        break;
                }
                answer.set(result);
            }

            @Override
            public void undo() {
                if (answer.get()) {
                    ToastUtil.showToast("保存成功");
                } else {
                    ToastUtil.showToast("保存失败");
                }
            }
        });
    }

    /**
     * Writes the checked entry's rendering, wrapped as an ImageTile, to the chosen file.
     */
    private void saveBinaryEntry(FileEntry file) {
        FileUtils2.writeTile(ImageTile.fromBackground(paletteDataMap.get(selectedKey)), file);
        ToastUtil.showToast("保存成功");
    }

    /**
     * perform builds the imported palette and undo fills the views. It relies on addPaletteItems
     * having created a view for every name looked up here, which initViews does first.
     */
    public final void setupTabs() {
        runTask(new Action() {
            @Override
            public void undo() {
                updatePreview(false);
                PaletteView view = imagePtrCheck.get("导入的调色板");
                view.setColorList(colorList);
                for (int i = 0; i < colorArray.length; i++) {
                    String name = "原来的调色板" + i;
                    view = imagePtrCheck.get(name);
                    view.setColors(colorArray[i]);
                }
            }

            @Override
            public void perform() {
                reloadColors();
            }
        });
    }

    /**
     * Order matters: container must exist before the preview view is added to it, importButton
     * must be found before its label is set, and the views and dialogs must exist before setupTabs
     * fills them. The main tab starts selected, matching showImported being false.
     */
    public final void initViews() {
        container = findView(R.id.layout_palette_editor);
        importButton = findView(R.id.importButton);
        tabViews = new View[]{
                findView(R.id.tab_import),
                findView(R.id.tab_main)
        };
        tabViews[1].setSelected(true);
        tabViews[0].setOnClickListener(this::onImportTabClick);
        tabViews[1].setOnClickListener(this::onLeftTabClick);
        addPreviewView();
        addPaletteItems();
        setupChoiceDialog();
        setupSortDialogAndRefresh(null);
        importButton.setOnClickListener(this::onImportButtonClick);
        setupTabs();
    }

    /**
     * Sets the import button label for the new selection first, then renders the image for an
     * original palette and refreshes the preview unless the import tab is showing.
     */
    public final void restoreLastPath() {
        DensityUtils palette = DensityUtils.findPalette(selectedKey);
        setupSortDialogAndRefresh(palette);

        runTask(new Action() {
            @Override
            public void undo() {
                updateIfNotImported();
            }

            @Override
            public void perform() {
                if ("原来的调色板".equals(palette.name)) {
                    // Render the imported image with the original palette, then restore its first color
                    TileSet backgroundModel = paletteDataMap.get("导入的调色板");
                    // colorArray[palette.index] assumes the index from findPalette is a valid row;
                    // for an imported entry this branch is skipped.
                    backgroundModel.setColor(0, colorArray[palette.index][0]);
                    TileSet background = new TileSet(backgroundModel.getBitmap(false),
                            colorArray[palette.index], 256);
                    backgroundModel.setColor(0, colorList.get(0));
                    // The returned bitmap is discarded; only the call's effect on backgroundModel
                    // after colour 0 is restored matters here.
                    backgroundModel.getBitmap(false);
                    paletteDataMap.put(selectedKey, background);
                }
            }
        });
    }

    /**
     * The preview is the bitmap scaled by 1.5 and converted from dp to px, capped at a third of
     * the display along its longer side. For example, a 240x160 bitmap takes the width branch,
     * with width dp2px(360); on a 1080-wide display the cap is 360, so if the width exceeds it,
     * height becomes 160*360/240 = 240 and width becomes 360. Equal sides take the width branch.
     */
    public final void showPreview(Bitmap bitmap) {
        if (bitmap == null) return;
        ImageView iv = previewImage;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
        layoutParams.setMargins(1, 1, 1, 1);
        float scale = 1.5f;
        int width = app.app.core.core.core.activity.DensityUtils.dp2px(bitmap.getWidth() * scale);
        int height = app.app.core.core.core.activity.DensityUtils.dp2px(bitmap.getHeight() * scale);

        int vWidth = app.app.core.core.core.activity.DensityUtils.getAppDisplayWidth();
        int vHeight = app.app.core.core.core.activity.DensityUtils.getAppDisplayHeight();

        if (height > width) {
            int h = vHeight / 3;
            if (height > h) {
                width = (int) ((float) (bitmap.getWidth() * h) / bitmap.getHeight());
                height = h;
            }
        } else {
            int w = vWidth / 3;
            if (width > w) {
                height = (int) ((float) (bitmap.getHeight() * w) / bitmap.getWidth());
                width = w;
            }
        }
        layoutParams.width = width;
        layoutParams.height = height;
        iv.setImageBitmap(bitmap);
    }

    @SuppressLint("SetTextI18n")
    public final void setupSortDialogAndRefresh(DensityUtils palette) {
        if (palette != null && "原来的调色板".equals(palette.name)) {
            importButton.setText("导入并适配调色板" + palette.index);
            importButton.setBackgroundColor(0xFF1675FE);
        } else {
            int selectedIndex = args.getSelectedIndex();
            if (selectedIndex == -1) {
                importButton.setText("导入");
            } else {
                importButton.setText("导入并替换调色板" + selectedIndex);
            }
            importButton.setBackgroundColor(0xFFE99123);
        }
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        inflateView(R.layout.fragment_palette_fine_editor);
        initViews();
    }

    public final void updateIfNotImported() {
        if (!showImported) updatePreview(false);
    }

    public final void addPreviewView() {
        previewImage = new AntiAliasImageView(context);
        container.addView(previewImage);
    }

    /**
     * One view is added per row of colorArray, then the imported entry, which is added checked and
     * so becomes the initial selectedKey.
     */
    public final void addPaletteItems() {
        ViewGroup parent = (LinearLayout) findView(R.id.layout_palettes);

        for (int i = 0; i < colorArray.length; i++) {
            String name = "原来的调色板" + i;
            addPaletteItem(name, parent, false);
        }

        parent = (LinearLayout) findView(R.id.layout_imported_palette);
        addPaletteItem("导入的调色板", parent, true);
    }

    /**
     * The dialog is created once and reused; each call reloads it with the current colorList.
     */
    public final void showSortDialog() {
        if (sortDialog == null) {
            sortDialog = new SortDialog(context);
            sortDialog.setTitleText("调整颜色顺序");
            sortDialog.setListener(this::onSortClick);
        }
        sortDialog.setValues(colorList);
    }

    /**
     * Builds three dialogs: a GBA-mode colour picker with hex input and no swatches, the colour
     * action menu, and a confirmation whose warning depends on args.getPrefix(). Prefixes other
     * than "mapBlock" and "ow" get the default message, and confirming saves and finishes.
     */
    public final void setupChoiceDialog() {
        final WhereClause.ValueBinder pickerBuilder = new WhereClause.ValueBinder(context);
        pickerBuilder.setShowHexInput(true);
        pickerBuilder.setShowSwatch(false);
        pickerBuilder.setGbaMode(true);
        pickerBuilder.setListener(new BaseListAdapter(this));
        whereClause = pickerBuilder.build();

        choiceDialog = new ChoiceDialog(context, MenuItemFactory.getColorMenuItems());
        choiceDialog.setFooterVisible(false);
        choiceDialog.setSelectionListener((which, item) -> onMenuItem(which, item));

        String message;
        switch (args.getPrefix()) {
            case "mapBlock":
                message = "使用导入的调色板将会导致其它地图块的调色板也发生改变，建议使用原来的调色板。";
                break;
            case "ow":
                message = "使用导入的调色板将会导致其它人物行走图的调色板也发生改变，建议使用原来的调色板。";
                break;
            default:
                message = "使用导入的调色板将会导致其它精灵小图标的调色板也发生改变，建议使用原来的调色板。";
                break;
        }
        ConfirmDialog.EmptyHolder builder = new ConfirmDialog.EmptyHolder(context);
        builder.setTitle("是否使用导入的调色板");
        builder.setMessage(message);
        builder.setConfirmListener(this::onDoneClick);
        confirmDialog = builder.build();
    }

    /**
     * The export name is the entry's name plus the format suffix, and the file goes next to the
     * loaded image by default. TileFormat holds the palette and format for the chosen file.
     */
    public final void exportPalette(PaletteFormat action) {
        DensityUtils palette = DensityUtils.findPalette(currentPaletteName);
        String rootDir = FileUtils2.parentPath(args.getImagePath());
        String defaultFile = currentPaletteName + action.suffix;

        FileBrowserActivity.startSaveMode(context, "保存调色板", rootDir, defaultFile,
                action.suffix, new TileFormat(this, palette, action));
    }

    /**
     * PaletteView.Builder is always given true for setSelected, while the select argument only
     * sets the check state and, when true, selectedKey. The same three listeners are shared by
     * every entry.
     */
    public final void addPaletteItem(String name, ViewGroup parent, boolean select) {
        PaletteView.Builder viewToPtrBuilder = new PaletteView.Builder(context, name);
        viewToPtrBuilder.setSelected(true);
        PaletteView paletteView = viewToPtrBuilder.build();
        paletteView.setChecked(select);
        if (select) {
            selectedKey = name;
        }
        paletteView.setListener(paletteListener);
        paletteView.setItemClickListener(itemClickListener);
        paletteView.setDataListener(dataListener);
        parent.addView(paletteView.getView());
        imagePtrCheck.put(name, paletteView);
    }

    /**
     * substring(rootDir.length() + 1) removes the directory and its separator from the image path;
     * "-副本.png" is appended to the baseName of the rest to form the default save name.
     */
    public void getImageName() {
        String file = args.getImagePath();
        String rootDir = FileUtils2.parentPath(file);
        String fileName = FileUtils2.baseName(file.substring(rootDir.length() + 1)) + "-副本.png";
        FileBrowserActivity.startSaveMode(context, "图片另存为", rootDir, fileName,
                ".png", new app.palette.editor.image.fragment.ElementConsumer(this));
    }

    /**
     * The parameter shadows the field: true shows the loaded image as is, and false shows the
     * checked entry's rendering, which must already be in paletteDataMap.
     */
    public final void updatePreview(boolean showImported) {
        if (showImported) {
            showPreview(imageTile.getBitmap());
        } else {
            showPreview(paletteDataMap.get(selectedKey).getBitmap(false));
        }
    }

    /**
     * Quantizes the imported rendering to 16 colours, then takes the colours actually present in
     * the result as the new palette, so the list may end up with fewer than 16.
     */
    public final void reduceColor() {
        runTask(new Action() {
            @Override
            public void undo() {
                imagePtrCheck.get("导入的调色板").refresh();
                updateIfNotImported();
            }

            @Override
            public void perform() {
                Bitmap bitmap = PaletteQuantizer.quantize(16, paletteDataMap.get("导入的调色板").getBitmap(false), false);
                List<GbaColor> reader = ElementConsumer.getColors(bitmap, false);
                colorList.clear();
                colorList.addAll(reader);
                paletteDataMap.put("导入的调色板", new TileSet(bitmap, reader, 256));
            }
        });
    }

    /**
     * An image with no colours is quantized to at most 256 and replaces imageTile. Otherwise its
     * colours are copied into an ArrayList, because Arrays.asList is fixed-size and the later
     * clear and addAll calls on colorList would throw. An existing background is reused as is.
     */
    public final void reloadColors() {
        GbaColor[] colors = imageTile.getColors();
        if (colors.length == 0) {
            // The image has no palette yet: quantize it and build one
            Bitmap bitmap = PaletteQuantizer.quantize(256, imageTile.getBitmap());
            List<GbaColor> list = colorList = ElementConsumer.getColors(bitmap, false);
            TileSet background = new TileSet(bitmap, list, 256);
            imageTile = ImageTile.fromBackground(background);
            paletteDataMap.put("导入的调色板", background);
        } else {
            TileSet background = imageTile.getBackground();
            colorList = new ArrayList<>(Arrays.asList(colors));
            TileSet result = background == null
                    ? new TileSet(imageTile.getBitmap(), colorList, 256)
                    : background;
            paletteDataMap.put("导入的调色板", result);
        }
    }

    /**
     * Counts the colours in the checked entry's view, not in colorList, so an original palette is
     * judged by its own colours.
     */
    public final boolean isImportedSelectable() {
        return imagePtrCheck.get(selectedKey).getColorCount() <= 16;
    }

    /**
     * The int is read as an Android colour value and written into the imported TileSet at the
     * view's selected slot. The preview is redrawn only when the main tab is showing.
     */
    public final void setSwatch(int index) {
        GbaColor color = GbaColor.valueOfAndroid(index);
        PaletteView paletteView = imagePtrCheck.get("导入的调色板");
        int selectedIndex = paletteView.getSelectedIndex();
        paletteDataMap.get("导入的调色板").setColor(selectedIndex, color);
        paletteView.setSelectedColor(color.toAndroidARGB());
        updateIfNotImported();
    }

    /**
     * Re-reads the colours actually used by the current imported rendering and rebuilds the
     * palette from them, dropping colours no pixel uses.
     */
    public final void countColors() {
        runTask(new Action() {
            @Override
            public void undo() {
                PaletteView paletteView = imagePtrCheck.get("导入的调色板");
                paletteView.refresh();
            }

            @Override
            public void perform() {
                TileSet background = paletteDataMap.get("导入的调色板");
                Bitmap bitmap = background.getBitmap(false);
                List<GbaColor> reader = ElementConsumer.getColors(bitmap, false);
                colorList.clear();
                colorList.addAll(reader);
                paletteDataMap.put("导入的调色板", new TileSet(bitmap, reader, 256));
            }
        });
    }

    /**
     * An original palette passes its row index, while the imported palette passes -1. The colours
     * come from the checked entry's view, and the bitmap from its rendering.
     */
    public final void saveAndFinish() {
        DensityUtils palette = DensityUtils.findPalette(selectedKey);
        int index = -1;
        if (palette.name.equals("原来的调色板")) {
            index = palette.index;
        }
        Bitmap backgroundData = paletteDataMap.get(selectedKey).getBitmap(false);
        PaletteView paletteView = imagePtrCheck.get(selectedKey);
        args.saveToIndexOrList(backgroundData, paletteView.getColors().toArray(new GbaColor[0]), index);
    }
}

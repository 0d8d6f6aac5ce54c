/*
 * Builds tile sheets from imported images and exports them as a PNG or as raw tile-index data.
 * Picked images are decoded and checked, then added to a shared TileLibrary. After every add,
 * removal or colour-mode switch, the library's distinct tiles are collected again into `tiles` and
 * drawn into `previewBitmap`. Each of those steps goes through showLoading: `open` does the work
 * and leaves its result or error text in local holders, and `close` updates the views from them.
 * `currentIndex` picks the library entry shown on the right, and the prev/next buttons page
 * through entries.
 */
package app.tools.core.feature.tileset;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bralerex.tools.R;
import com.bralerex.tools.activity.FileBrowserActivity;
import com.bralerex.tools.activity.TilesetMakerActivity;
import com.bralerex.tools.widget.NumberControlView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.app.core.core.core.activity.DensityUtils;
import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;
import app.ui.base.BaseFragment;
import app.db.callback.OpenCloseAction;
import app.util.BitmapUtils;
import app.util.NumberUtils;
import app.util.TileLibrary;
import app.util.TileLibrary.EmptyHolder;
import app.util.TileLibrary.EmptyStub;
import app.assets.io.FileUtils2;
import app.mapeditor.tileselect.TooltipDialog;
import app.tileset.maker.ui.listeners.ItemSelectedForwarder2;
import app.util.HexFormat;
import app.worldmap.editor.ui.tileset.Downloader;

public class ItemSelectedListener
        extends BaseFragment<TilesetMakerActivity> {

    public Spinner bppSpinner;
    public Spinner paletteSpinner;
    public View importButton;
    public ImageView sourceImage;
    public ImageView previewImage;
    public TextView fileNameText;
    public NumberControlView imagePtrCheck;
    public NumberControlView heightControl;
    public TextView pageLabel;
    public View prevButton;
    public View nextButton;
    public View fourBppPanel;
    public View exportPngButton;
    public View rawExportButton;
    public View statusText;
    public View infoButton;

    public final TileLibrary library = new TileLibrary();
    public List<EmptyHolder> tiles = new ArrayList<>();
    public Bitmap previewBitmap = null;
    public Bitmap placeholderBitmap = null;
    public int currentIndex = -1;
    public TooltipDialog tipDialog;

    /**
     * Handed to the file browser in startFileBrowser; it is built with this fragment so the picked
     * file can reach onFilePicked.
     */
    public final ActivityDelegate pickerDelegate = new app.tileset.maker.ui.listeners.BitmapUtils(this);

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        inflateView(R.layout.fragment_tile_generator);
        initViews();
        bindEvents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        library.recycleAll();
        BitmapUtils.recycleBitmaps(previewBitmap, placeholderBitmap);
    }

    /**
     * Public bridges to the private handlers, so helper objects built with this fragment, such as
     * the spinner forwarder, can call them.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        onBppSelected(parent, view, position, id);
    }

    public void onFilePicked(FileEntry file) {
        loadFile(file);
    }

    public void onDataReady(Object data, FileEntry file) {
        saveData(data, file);
    }

    @SuppressLint("SetTextI18n")
    public final void bindEvents() {
        importButton.setOnClickListener(this::onImportClick);
        // Both counters start disabled and stay so until an image is imported. The height counter
        // is only ever set by code.
        imagePtrCheck.setDialogEnable(false);
        heightControl.setDialogEnable(false);
        imagePtrCheck.setEnabled(false);
        heightControl.setEnabled(false);
        // The column count is limited to 1..64. At 8 pixels per tile that is at most 512 pixels
        // wide, which matches the import size limit.
        imagePtrCheck.setRange(1, 64);
        prevButton.setOnClickListener(this::onPrevClick);
        nextButton.setOnClickListener(this::onNextClick);
        statusText.setOnClickListener(this::onStartIndexClick);
        infoButton.setOnClickListener(this::onInfoClick);
        imagePtrCheck.setOnValueChangedListener(this::onWidthChanged);
        bppSpinner.setOnItemSelectedListener(new ItemSelectedForwarder2(this));
        exportPngButton.setOnClickListener(this::onExportPngClick);
        rawExportButton.setOnClickListener(this::onExportRawClick);
    }

    /** 初始化控件引用 */
    public final void initViews() {
        // Spinner position 0 means 16 colours and position 1 means 256; getBitsPerPixel and
        // onBppSelected both depend on this order.
        String[] bppItems = new String[] {"16", "256"};
        bppSpinner = (Spinner) findViewById(R.id.spinner_subtype);
        bppSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.fragment_gallery, bppItems));
        paletteSpinner = (Spinner) findViewById(R.id.swatch_list);

        List<String> paletteItems = new ArrayList<>();
        // Fills the palette spinner with two-digit hex labels for indices 0 to 15; the selected
        // position becomes the palette index in raw export.
        for (int i = 0; i < 16; i++) {
            paletteItems.add(HexFormat.toPaddedHex(i, 2));
        }
        paletteSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.fragment_gallery, paletteItems));
        // Blank 64x64 image shown in both image views once the library becomes empty.
        placeholderBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        importButton = findViewById(R.id.github_btn);
        sourceImage = (ImageView) findViewById(R.id.shape_overlay);
        imagePtrCheck = (NumberControlView) findViewById(R.id.tiles_per_tileset);
        heightControl = (NumberControlView) findViewById(R.id.total_tile_sets);
        previewImage = (ImageView) findViewById(R.id.source_image);
        fileNameText = (TextView) findViewById(R.id.txt_eeprom_write);
        pageLabel = (TextView) findViewById(R.id.transparent_enable);
        prevButton = findViewById(R.id.btn_reset);
        nextButton = findViewById(R.id.btn_start_index);
        fourBppPanel = findViewById(R.id.spinner_pale);
        exportPngButton = findViewById(R.id.btn_save);
        rawExportButton = findViewById(R.id.btn_export_single);
        statusText = findViewById(R.id.btn_clear_all);
        infoButton = findViewById(R.id.btn_export_tiles);
    }

    public final View findViewById(int id) {
        return findView(id);
    }

    public final int getBitsPerPixel() {
        // Gives 16 for spinner position 0 and 256 for any other position. This value picks the
        // tile limit and the export mode.
        return bppSpinner.getSelectedItemPosition() == 0 ? 16 : 256;
    }

    /** 处理图片文件 */
    @SuppressLint("SetTextI18n")
    public final void importImage(Bitmap bitmap, String name) {
        AtomicReference<Bitmap> bitmapRef = new AtomicReference<>();
        StringBuilder errors = new StringBuilder();

        // Results move from open to close through bitmapRef and errors. A null bitmapRef in close
        // means the image was rejected, and the collected message is shown.
        showLoading(new OpenCloseAction() {
            @Override
            public void open() {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Only sizes divisible by 8 are accepted, because tiles are 8x8 pixels. For
                // example, 100x64 fails because 100 % 8 = 4.
                if (width % 8 != 0 || height % 8 != 0) {
                    errors.append("图片宽高必须是8的倍数");
                    return;
                }
                if (width > 512 || height > 512) {
                    errors.append("图片宽高不能超过512");
                    return;
                }
                // The stub is added before counting so collectHolders counts its tiles together
                // with the ones already in the library.
                library.addStub(bitmap, name);

                int bpp = getBitsPerPixel();
                List<EmptyHolder> tiles = library.collectHolders(bpp);
                // 16-colour mode allows up to 1024 distinct tiles and 256-colour mode up to 256.
                // If importing 300 tiles in 256 mode, 300 > 256, so the import is rejected.
                int maxTiles = bpp == 16 ? 1024 : 256;
                if (tiles.size() > maxTiles) {
                    // The stub just added is the last one, so removing index size-1 puts the
                    // library back as it was before this import.
                    library.removeStub(library.size() - 1);
                    errors.append("图块数量超过").append(maxTiles).append("个，无法导入");
                } else {
                    Bitmap preview = TileLibrary.buildSheet(tiles);
                    ItemSelectedListener.this.tiles = tiles;
                    bitmapRef.set(preview);
                }
            }

            @Override
            public void close() {
                Bitmap preview = bitmapRef.get();
                if (preview == null) {
                    showToast(errors.toString());
                    return;
                }
                // The previous sheet is recycled before the reference is replaced so it does not
                // stay in memory.
                BitmapUtils.recycleBitmaps(previewBitmap);
                fitImage(sourceImage, preview);
                previewBitmap = preview;
                // The counters show the sheet size in tiles. For example, a 256x128 sheet gives 32
                // columns and 16 rows.
                imagePtrCheck.setValue(preview.getWidth() / 8);
                heightControl.setValue(preview.getHeight() / 8);

                // After an import the newest entry is shown, so the page label reads "count/count"
                // and currentIndex points at the last entry.
                EmptyStub file = library.getLastTileset();
                fitImage(previewImage, file.getBitmap());
                fileNameText.setText(file.getName());
                imagePtrCheck.setEnabled(true);
                int count = library.size();
                pageLabel.setText(count + "/" + count);
                currentIndex = count - 1;
                statusText.setVisibility(View.VISIBLE);
                // With more than one entry, prev is shown and next hidden because the view is on
                // the last page. With a single entry, button visibility is left as it was.
                if (count > 1) {
                    prevButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /** 重新加载图块（在BPP切换时） */
    @SuppressLint("SetTextI18n")
    public final void reloadTiles(int bpp) {
        // Nothing to rebuild before the first import.
        if (tiles.isEmpty()) return;
        AtomicReference<Bitmap> bitmapRef = new AtomicReference<>();
        StringBuilder errors = new StringBuilder();
        showLoading(new OpenCloseAction() {
            @Override
            public void open() {
                List<EmptyHolder> tiles = library.collectHolders(bpp);
                int maxTiles = bpp == 16 ? 1024 : 256;
                // If the new mode's limit is exceeded, the library, `tiles` and preview are all
                // kept unchanged. Unlike import, no stub is removed.
                if (tiles.size() > maxTiles) {
                    errors.append("图块数量超过").append(maxTiles).append("个，无法转换");
                } else {
                    Bitmap preview = TileLibrary.buildSheet(tiles);
                    ItemSelectedListener.this.tiles = tiles;
                    bitmapRef.set(preview);
                }
            }

            @Override
            public void close() {
                Bitmap preview = bitmapRef.get();
                if (preview == null) {
                    showToast(errors.toString());
                    return;
                }
                BitmapUtils.recycleBitmaps(previewBitmap);
                fitImage(sourceImage, preview);
                previewBitmap = preview;
                imagePtrCheck.setValue(preview.getWidth() / 8);
                heightControl.setValue(preview.getHeight() / 8);

                EmptyStub file = library.getLastTileset();
                fitImage(previewImage, file.getBitmap());
                fileNameText.setText(file.getName());
                imagePtrCheck.setEnabled(true);
                int count = library.size();
                pageLabel.setText(count + "/" + count);
                currentIndex = count - 1;
                if (count > 1) {
                    prevButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /** 按照指定列数重新排列图块 */
    private void onWidthChanged(int columns, boolean dialog) {
        // Rebuilds the sheet with the chosen column count only when the second argument is true.
        // The row count then comes from the new height, e.g. 40 tiles in 8 columns give 5 rows.
        if (dialog) {
            Bitmap bitmap = TileLibrary.buildSheet(tiles, columns);
            heightControl.setValue(bitmap.getHeight() / 8);
            BitmapUtils.recycleBitmaps(previewBitmap);
            fitImage(sourceImage, bitmap);
            previewBitmap = bitmap;
        }
    }

    private void onBppSelected(AdapterView<?> parent, View view, int position, long id) {
        // The palette panel is shown only in 16-colour mode.
        fourBppPanel.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        reloadTiles(position == 0 ? 16 : 256);
    }

    /** 导航到指定索引 */
    public final void navigateTo(int index) {
        AtomicInteger indexRef = new AtomicInteger(index);
        AtomicReference<Bitmap> bitmapRef = new AtomicReference<>();

        showLoading(new OpenCloseAction() {
            @Override
            public void open() {
                library.removeStub(index);
                int count = library.size();
                if (count > 0) {
                    // If the removed entry was last, the one before it is shown; otherwise the
                    // next entry has moved into the same index. For example, removing index 3 of 4
                    // leaves count 3 and shows index 2, while removing index 1 shows the new index
                    // 1.
                    int newIndex = count <= index ? index - 1 : index;
                    indexRef.set(newIndex);
                    int bpp = getBitsPerPixel();
                    List<EmptyHolder> tiles = library.collectHolders(bpp);
                    Bitmap preview = TileLibrary.buildSheet(tiles);
                    ItemSelectedListener.this.tiles = tiles;
                    bitmapRef.set(preview);
                }
            }

            @Override
            public void close() {
                int count = library.size();
                // With the library empty, every view is reset to its state before any import, and
                // currentIndex goes back to -1.
                if (count == 0) {
                    // 清空所有显示
                    currentIndex = -1;
                    tiles = new ArrayList<>();
                    fileNameText.setText("");
                    fitImage(previewImage, placeholderBitmap);
                    fitImage(sourceImage, placeholderBitmap);
                    statusText.setVisibility(View.GONE);
                    imagePtrCheck.setValue(0);
                    heightControl.setValue(0);
                    imagePtrCheck.setEnabled(false);
                    pageLabel.setText("0/0");
                    prevButton.setVisibility(View.INVISIBLE);
                    nextButton.setVisibility(View.INVISIBLE);
                } else {
                    int index = indexRef.get();
                    currentIndex = index;
                    EmptyStub file = library.getStub(index);
                    fileNameText.setText(file.getName());
                    fitImage(previewImage, file.getBitmap());
                    BitmapUtils.recycleBitmaps(previewBitmap);
                    fitImage(sourceImage, bitmapRef.get());
                    previewBitmap = bitmapRef.get();
                    pageLabel.setText((index + 1) + "/" + count);

                    prevButton.setVisibility(index == 0 ? View.INVISIBLE : View.VISIBLE);
                    // The pre-decrement turns count into the last valid index, so next is hidden
                    // only on the final entry. The page label above has already used the full
                    // count.
                    nextButton.setVisibility(index == --count ? View.INVISIBLE : View.VISIBLE);
                }
            }
        });
    }

    private void onStartIndexClick(View view) {
        if (library.size() == 0) return;
        // Removes the entry currently shown.
        navigateTo(currentIndex);
    }

    private void onPrevClick(View view) {
        // The index is moved first and then checked. This depends on prev being hidden at index 0,
        // since a click there would move to -1.
        if (--currentIndex == 0) {
            prevButton.setVisibility(View.INVISIBLE);
        }
        nextButton.setVisibility(View.VISIBLE);
        EmptyStub file = library.getStub(currentIndex);
        fitImage(previewImage, file.getBitmap());
        fileNameText.setText(file.getName());
        pageLabel.setText((currentIndex + 1) + "/" + library.size());
    }

    private void onNextClick(View view) {
        // Next is hidden when the new index is the last one; this depends on next being hidden
        // there already.
        if (++currentIndex == library.size() - 1) {
            nextButton.setVisibility(View.INVISIBLE);
        }
        prevButton.setVisibility(View.VISIBLE);
        EmptyStub file = library.getStub(currentIndex);
        fitImage(previewImage, file.getBitmap());
        fileNameText.setText(file.getName());
        pageLabel.setText((currentIndex + 1) + "/" + library.size());
    }

    private void onImportClick(View view) {
        startFileBrowser();
    }

    private void onInfoClick(View view) {
        String msg = getBitsPerPixel() == 16
                ? "16色，4BPP模式，每个图块数据占2字节，支持图块翻转，最多1024个图块"
                : "256色，8BPP模式，每个图块数据占1字节，最多256个图块";
        showTip(msg);
    }

    public final void showTip(String text) {
        if (tipDialog == null) {
            tipDialog = new TooltipDialog(activity);
            tipDialog.performCreate();
        }
        // Finds the button's left edge on screen and adds half its width to get its horizontal
        // centre. For example, left 100 and width 40 give 120, minus 7.5dp as the offset for the
        // arrow.
        int w = infoButton.getMeasuredWidth();
        int[] loc = new int[2];
        infoButton.getLocationOnScreen(loc);
        // 箭头对准信息按钮的水平中心
        int x = loc[0] + w / 2 - DensityUtils.dpToPxApp(7.5f);
        tipDialog.setText(text);
        tipDialog.setOffsetX(x);
        tipDialog.showAsDropDown(infoButton);
    }

    public final void startFileBrowser() {
        FileBrowserActivity.startWithType(activity, "导入原图片", 1, pickerDelegate);
    }

    private void loadFile(FileEntry file) {
        Bitmap bitmap = null;
        // try-with-resources closes the stream whether decoding succeeds or not. decodeStream
        // gives null for data it cannot decode, which the check below handles.
        try (InputStream in = file.openStream()) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException ignored) {
            // Closing the stream failed; a decoded bitmap is still usable.
        }
        if (bitmap == null) {
            showToast("无法读取图片");
            return;
        }
        importImage(bitmap, file.getName());
    }

    private void saveData(Object data, FileEntry file) {
        // Bitmaps are written as image files and then recycled, because the bitmap given in is an
        // export copy. Any other data is cast to byte[], so it must be a byte array.
        if (data instanceof Bitmap) {
            FileUtils2.saveBitmap((Bitmap) data, file);
            BitmapUtils.recycleBitmaps((Bitmap) data);
        } else {
            FileUtils2.writeBytes((byte[]) data, file);
        }
        showToast("已导出" + file.getName());
    }

    public final void fitImage(ImageView view, Bitmap bitmap) {
        view.setImageBitmap(bitmap);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The view is sized in dp equal to the bitmap's pixel size, so a 64-pixel bitmap takes
        // 64dp and scales with screen density. The bitmap must not be null.
        params.width = DensityUtils.dpToPxApp(bitmap.getWidth());
        params.height = DensityUtils.dpToPxApp(bitmap.getHeight());
        view.setLayoutParams(params);
    }

    public final void exportData(String title, String name, String ext, Object data) {
        // The data is kept by the Downloader until the user picks a save location. A unique file
        // name is made from the suggested name.
        FileBrowserActivity.startSaveFile(activity, title, FileUtils2.uniqueSavedFile(name), ext, new Downloader(this, data));
    }

    private void onExportPngClick(View view) {
        if (library.size() == 0) {
            showToast("请先导入原图片");
            return;
        }
        // There is nothing to export if the sheet is missing or already recycled.
        if (BitmapUtils.isNullOrRecycled(previewBitmap)) {
            return;
        }
        // Exports a copy rather than previewBitmap itself, so recycling after saving does not
        // touch the bitmap still shown on screen.
        Bitmap bitmap = Bitmap.createBitmap(previewBitmap.getWidth(), previewBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // 以左上角像素的颜色作为背景色
        canvas.drawColor(previewBitmap.getPixel(0, 0));
        canvas.drawBitmap(previewBitmap, 0, 0, null);
        exportData("导出图块素材", FileUtils2.timestampName() + ".png", "png", bitmap);
    }

    private void onExportRawClick(View view) {
        if (library.size() == 0) {
            showToast("请先导入原图片");
            return;
        }
        // Encodes the entry shown now against the shared tile list, so the indices in the raw data
        // point into the exported sheet.
        EmptyStub file = library.getStub(currentIndex);
        // Only 16-colour mode uses a palette index; 256-colour mode passes -1.
        int paletteIndex = getBitsPerPixel() == 16 ? paletteSpinner.getSelectedItemPosition() : -1;
        byte[] data = TileLibrary.encodeTileIndices(file, tiles, paletteIndex);
        exportData("生成映射表", FileUtils2.timestampName() + ".raw", "raw", data);
    }
}

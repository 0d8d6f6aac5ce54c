package app.core.common.ui.tileset;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bralerex.tools.R;
import com.bralerex.tools.activity.FileBrowserActivity;
import com.bralerex.tools.activity.TilesetMakerActivity;
import com.bralerex.tools.sys.interfaces.SimpleOnItemSelectedListener;
import com.bralerex.tools.widget.NumberControlView;
import com.bralerex.tools.widget.TilemapImageView;
import com.bralerex.tools.widget.TilesetMakeImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.assets.io.FileUtils2;
import app.editor.callback.FileEntry;
import app.tileset.maker.ui.listeners.SizeComparator;
import app.ui.base.BaseFragment;
import app.util.BitmapUtils;
import app.util.HexFormat;
import app.util.TileLibrary;
import app.util.TileLibrary.TileCell;

/**
 * The tile map page of the tileset maker. A tile sheet is imported first; a map is then read from
 * raw data or started blank, painted with samples picked on the sheet, and exported as raw map
 * data or as a PNG. Map entries are 2 bytes at 16 colours (tile, flips, palette) and 1 byte at 256.
 */
public class ImportCallback extends BaseFragment<TilesetMakerActivity> {

    public TilemapImageView mapView;
    public TilesetMakeImageView tilesetView;
    public Spinner bppSpinner;
    public Spinner paletteSpinner;
    public NumberControlView widthControl;
    public NumberControlView heightControl;
    public NumberControlView sampleWidthControl;
    public NumberControlView sampleHeightControl;
    public CheckBox flipXCheck;
    public CheckBox flipYCheck;
    public CheckBox gridCheck;
    public CheckBox maskCheck;
    public RadioGroup modeGroup;
    public TextView sizeText;
    public View importTilesetButton;
    public View importMapButton;
    public View newMapButton;
    public View undoButton;
    public View redoButton;
    public View exportRawButton;
    public View exportPngButton;

    public Bitmap tilesetBitmap;
    // Map size in tiles. 30 x 20 is one GBA screen (240 x 160).
    public int mapWidth = 30;
    public int mapHeight = 20;

    /**
     * Orders map sizes by width, then by height.
     */
    public static int compare(Size a, Size b) {
        if (a.getWidth() != b.getWidth()) {
            return Integer.compare(a.getWidth(), b.getWidth());
        }
        return Integer.compare(a.getHeight(), b.getHeight());
    }

    /**
     * Every width up to 64 tiles that divides the entry count exactly, as width x height, in
     * SizeComparator order. For 600 entries: 1x600, 2x300, ... 30x20, 40x15, 50x12, 60x10.
     */
    @SuppressWarnings("unchecked")
    public static List<Size> candidateSizes(int count) {
        List<Size> sizes = new ArrayList<>();
        for (int w = 1; w <= 64 && w <= count; w++) {
            if (count % w == 0) {
                sizes.add(new Size(w, count / w));
            }
        }
        Collections.sort(sizes, SizeComparator.INSTANCE);
        return sizes;
    }

    /**
     * Prefers the screen width of 30 tiles, then the BG width of 32; otherwise the size closest
     * to square.
     */
    public static Size pickSize(int count) {
        List<Size> sizes = candidateSizes(count);
        if (sizes.isEmpty()) {
            return new Size(1, 1);
        }
        Size best = sizes.get(0);
        for (Size size : sizes) {
            if (size.getWidth() == 30 || size.getWidth() == 32) {
                return size;
            }
            if (Math.abs(size.getWidth() - size.getHeight()) < Math.abs(best.getWidth() - best.getHeight())) {
                best = size;
            }
        }
        return best;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        inflateView(R.layout.fragment_tilemap_maker);
        findViews();
        bindEvents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BitmapUtils.recycleBitmaps(tilesetBitmap);
    }

    public final void findViews() {
        mapView = findView(R.id.tilemap_view);
        tilesetView = findView(R.id.tileset_view);
        bppSpinner = findView(R.id.tilemap_bpp_spinner);
        paletteSpinner = findView(R.id.tilemap_palette_spinner);
        widthControl = findView(R.id.tilemap_width);
        heightControl = findView(R.id.tilemap_height);
        sampleWidthControl = findView(R.id.tilemap_sample_width);
        sampleHeightControl = findView(R.id.tilemap_sample_height);
        flipXCheck = findView(R.id.tilemap_flip_x);
        flipYCheck = findView(R.id.tilemap_flip_y);
        gridCheck = findView(R.id.tilemap_grid);
        maskCheck = findView(R.id.tilemap_palette_mask);
        modeGroup = findView(R.id.tilemap_mode_group);
        sizeText = findView(R.id.tilemap_size_text);
        importTilesetButton = findView(R.id.tilemap_import_tileset);
        importMapButton = findView(R.id.tilemap_import_map);
        newMapButton = findView(R.id.tilemap_new_map);
        undoButton = findView(R.id.tilemap_undo);
        redoButton = findView(R.id.tilemap_redo);
        exportRawButton = findView(R.id.tilemap_export_raw);
        exportPngButton = findView(R.id.tilemap_export_png);
    }

    public final void bindEvents() {
        bppSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.fragment_gallery, new String[]{"16", "256"}));
        List<String> paletteItems = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            paletteItems.add(HexFormat.toPaddedHex(i, 2));
        }
        paletteSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.fragment_gallery, paletteItems));
        bppSpinner.setOnItemSelectedListener((SimpleOnItemSelectedListener) this::onBppSelected);
        paletteSpinner.setOnItemSelectedListener((SimpleOnItemSelectedListener) this::onPaletteSelected);

        widthControl.setRange(1, 64);
        heightControl.setRange(1, 64);
        widthControl.setValue(mapWidth);
        heightControl.setValue(mapHeight);
        widthControl.setOnValueChangedListener((value, dialog) -> onMapSizeChanged());
        heightControl.setOnValueChangedListener((value, dialog) -> onMapSizeChanged());
        sampleWidthControl.setRange(1, 8);
        sampleHeightControl.setRange(1, 8);
        sampleWidthControl.setValue(1);
        sampleHeightControl.setValue(1);
        sampleWidthControl.setOnValueChangedListener((value, dialog) -> tilesetView.setSampleWidth(value));
        sampleHeightControl.setOnValueChangedListener((value, dialog) -> tilesetView.setSampleHeight(value));

        flipXCheck.setOnCheckedChangeListener((button, checked) -> tilesetView.setSampleFlipX(checked));
        flipYCheck.setOnCheckedChangeListener((button, checked) -> tilesetView.setSampleFlipY(checked));
        gridCheck.setChecked(mapView.isGridEnabled());
        gridCheck.setOnCheckedChangeListener((button, checked) -> {
            mapView.setGridEnable(checked);
            tilesetView.setGridEnable(checked);
        });
        maskCheck.setOnCheckedChangeListener((button, checked) -> mapView.setPaletteMaskEnable(checked));
        modeGroup.setOnCheckedChangeListener(this::onModeChanged);
        modeGroup.check(R.id.tilemap_mode_move);

        // The map paints with the sample chosen on the sheet; absorbing a map cell picks it on the
        // sheet again.
        mapView.setSampleBean(tilesetView.sampleBean);
        mapView.setOnTileAbsorbsListener(this::onTileAbsorbs);
        mapView.setOnTileDrawFinishListener(this::updateHistoryButtons);
        tilesetView.setOnClickListener(v -> tilesetView.setSamplePreviewEnable(true));

        importTilesetButton.setOnClickListener(v -> FileBrowserActivity.startWithType(activity, "导入图块素材", 1, this::onTilesetPicked));
        importMapButton.setOnClickListener(this::onImportMapClick);
        newMapButton.setOnClickListener(v -> newMap());
        undoButton.setOnClickListener(v -> {
            mapView.undo();
            updateHistoryButtons();
        });
        redoButton.setOnClickListener(v -> {
            mapView.redo();
            updateHistoryButtons();
        });
        exportRawButton.setOnClickListener(this::onExportRawClick);
        exportPngButton.setOnClickListener(this::onExportPngClick);
        updateHistoryButtons();
    }

    public final int getBitsPerPixel() {
        return bppSpinner.getSelectedItemPosition() == 0 ? 16 : 256;
    }

    private void onBppSelected(AdapterView<?> parent, View view, int position, long id) {
        // Palettes and flips exist only in 2-byte entries.
        paletteSpinner.setEnabled(position == 0);
        flipXCheck.setEnabled(position == 0);
        flipYCheck.setEnabled(position == 0);
    }

    private void onPaletteSelected(AdapterView<?> parent, View view, int position, long id) {
        // The sample's source row carries the palette the stamped cells get.
        tilesetView.sampleBean.sourceY = position;
    }

    private void onModeChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.tilemap_mode_edit) {
            mapView.setMode(TilemapImageView.EditMode.EDIT);
        } else if (checkedId == R.id.tilemap_mode_absorbs) {
            mapView.setMode(TilemapImageView.EditMode.ABSORBS);
        } else {
            mapView.setMode(TilemapImageView.EditMode.MOVE);
        }
    }

    private void onTileAbsorbs(TileCell cell) {
        if (tilesetBitmap == null) return;
        tilesetView.setSampleFromTileset(cell, tilesetBitmap.getWidth() / 8);
        sampleWidthControl.setValue(1);
        sampleHeightControl.setValue(1);
        flipXCheck.setChecked(cell.flip.isFlipX());
        flipYCheck.setChecked(cell.flip.isFlipY());
        if (cell.palette >= 0 && cell.palette < 16) {
            paletteSpinner.setSelection(cell.palette);
        }
    }

    public final void updateHistoryButtons() {
        undoButton.setEnabled(mapView.canUndo());
        redoButton.setEnabled(mapView.canRedo());
    }

    private void onTilesetPicked(FileEntry file) {
        if (file == null) return;
        Bitmap bitmap = BitmapFactory.decodeStream(file.openStream());
        if (bitmap == null) {
            showToast("无法读取图片");
            return;
        }
        if (bitmap.getWidth() % 8 != 0 || bitmap.getHeight() % 8 != 0) {
            BitmapUtils.recycleBitmaps(bitmap);
            showToast("图片宽高必须是8的倍数");
            return;
        }
        Bitmap old = tilesetBitmap;
        tilesetBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        BitmapUtils.recycleBitmaps(bitmap);
        tilesetView.setImageBitmap(tilesetBitmap);
        mapView.setTilesetSource(tilesetBitmap);
        // A sheet of another size resets the sample; it takes the chosen palette and size again.
        tilesetView.sampleBean.sourceY = paletteSpinner.getSelectedItemPosition();
        tilesetView.setSampleWidth(sampleWidthControl.getValue());
        tilesetView.setSampleHeight(sampleHeightControl.getValue());
        tilesetView.setSampleFlipX(flipXCheck.isChecked());
        tilesetView.setSampleFlipY(flipYCheck.isChecked());
        // The map keeps its cells and is drawn again from the new sheet.
        List<TileCell> cells = mapView.getTileRuleList();
        if (cells.isEmpty()) {
            newMap();
        } else {
            renderMap(cells);
        }
        BitmapUtils.recycleBitmaps(old);
    }

    private void onImportMapClick(View view) {
        if (tilesetBitmap == null) {
            showToast("请先导入图块素材");
            return;
        }
        FileBrowserActivity.startWithFilter(activity, "导入映射表", -1, new String[]{"raw", "bin"}, this::onMapPicked);
    }

    private void onMapPicked(FileEntry file) {
        if (file == null) return;
        List<TileCell> cells = TileLibrary.readTiles(file.openStream(), getBitsPerPixel());
        if (cells.isEmpty()) {
            showToast("映射表为空");
            return;
        }
        Size size = pickSize(cells.size());
        mapWidth = size.getWidth();
        mapHeight = size.getHeight();
        widthControl.setValue(mapWidth);
        heightControl.setValue(mapHeight);
        renderMap(new ArrayList<>(cells));
    }

    /**
     * Starts a map of tile 0 at the size the controls show.
     */
    public final void newMap() {
        if (tilesetBitmap == null) {
            showToast("请先导入图块素材");
            return;
        }
        mapWidth = widthControl.getValue();
        mapHeight = heightControl.getValue();
        List<TileCell> cells = new ArrayList<>();
        for (int i = 0; i < mapWidth * mapHeight; i++) {
            cells.add(new TileCell());
        }
        renderMap(cells);
    }

    /**
     * Cells beyond a smaller size are dropped and a larger size is filled with tile 0.
     */
    private void onMapSizeChanged() {
        if (tilesetBitmap == null) return;
        int width = widthControl.getValue();
        int height = heightControl.getValue();
        if (width == mapWidth && height == mapHeight) return;
        List<TileCell> old = mapView.getTileRuleList();
        List<TileCell> cells = new ArrayList<>();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = y * mapWidth + x;
                cells.add(x < mapWidth && index < old.size() ? old.get(index).copy() : new TileCell());
            }
        }
        mapWidth = width;
        mapHeight = height;
        renderMap(cells);
    }

    public final void renderMap(List<TileCell> cells) {
        List<TileCell> used = new ArrayList<>();
        Bitmap bitmap = TileLibrary.renderTiles(tilesetBitmap, cells, used, mapWidth, mapHeight);
        // Cells past the drawn area are kept as tile 0, so the list always covers the map.
        while (used.size() < mapWidth * mapHeight) {
            used.add(new TileCell());
        }
        mapView.setTileRuleList(used);
        Bitmap old = mapView.getBitmap();
        mapView.setImageBitmap(bitmap);
        BitmapUtils.recycleBitmaps(old);
        mapView.clearHistory();
        sizeText.setText(mapWidth + "x" + mapHeight);
        updateHistoryButtons();
    }

    private void onExportRawClick(View view) {
        List<TileCell> cells = mapView.getTileRuleList();
        if (cells.isEmpty()) {
            showToast("请先导入或新建映射表");
            return;
        }
        byte[] data = TileLibrary.encodeTiles(cells, getBitsPerPixel());
        File target = FileUtils2.uniqueSavedFile(FileUtils2.timestampName() + ".raw");
        FileBrowserActivity.startSaveFile(activity, "导出映射表", target, "raw", file -> {
            if (file == null) return;
            FileUtils2.writeBytes(data, file);
            showToast("已导出" + file.getName());
        });
    }

    private void onExportPngClick(View view) {
        Bitmap bitmap = mapView.getBitmap();
        if (BitmapUtils.isNullOrRecycled(bitmap)) {
            showToast("请先导入或新建映射表");
            return;
        }
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        File target = FileUtils2.uniqueSavedFile(FileUtils2.timestampName() + ".png");
        FileBrowserActivity.startSaveFile(activity, "导出映射图", target, "png", file -> {
            if (file == null) return;
            FileUtils2.saveBitmap(copy, file);
            showToast("已导出" + file.getName());
        });
    }
}

package app.worldmap.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Editable;
import android.util.Size;
import android.view.View;
import android.widget.TextView;

import com.bralerex.tools.utils.rom.RomMapping;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.PokeTextSpinner;
import com.bralerex.tools.widget.WorldMapImageView;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import app.ui.dialog.SearchPickerDialog;
import app.cache.bitmap.Triple;
import app.core.editor.data.map.AppActivityManager;
import app.cache.bitmap.LayerIndex;
import app.core.editor.data.map.LayerEntry;
import app.core.editor.data.map.point.MapPoint;
import app.codec.lz77.BackgroundResult;
import app.input.codec.RichTextItem;

public class FlyPointEditor extends BaseMapActivity {
    public List<Triple> tripleList;
    public NumberEditText type1YEdit;
    public TextView type1Label;
    public WorldMapImageView mapView;
    public NumberEditText type2YEdit;
    public SearchPickerDialog searchDialog;
    public View type2Row;
    public TextView type2Label;
    public View type1Row;
    public NumberEditText type1XEdit;
    public View type0Button;
    public List<RichTextItem> richItems;
    public TextView statusText;
    public View type1Button;
    public NumberEditText type2XEdit;
    public PokeTextSpinner spinner;
    public View type2Button;
    public Map<Integer, AppActivityManager> managerMap;
    public View extraView;
    public TextView type0Label;
    public final int[][] gridValues;
    public LayerIndex layerIndex;
    public Map<Integer, SectionRecord> sectionMap;
    public List<Integer> indices;
    public List<Integer> flyIndices;
    public Map<Integer, Integer> groupMap;
    public int editType;
    public RichTextItem lastSelected;
    public MapInfo currentMap;
    public int pendingEntries;

    private boolean onNameEdited(View view, Editable text) {
        // An empty name is rejected with false, and the spinner is left unchanged.
        if (text.length() == 0) {
            showToast("\u5730\u56fe\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
            return false;
        }
        int position = spinner.getSelectedItemPosition();
        RichTextItem item = new RichTextItem(text);
        RichTextItem oldItem = richItems.get(position);
        // Value and extra are copied from the old item so that only the text changes.
        item.setValue(oldItem.getValue());
        item.setExtra(oldItem.getExtra());
        item.setMarked(false);
        if (oldItem.getType() != 0) {
            lastSelected = oldItem;
        }
        spinner.setItem(position, item);
        searchDialog.addItem(item);
        // The triple and both points are rebound after the spinner item is replaced.
        bindTriple(currentMap.triple);
        loadSection(currentMap.type1Point);
        MapInfo map = currentMap;
        focusSection(map.type2Point,
                map.index);
        currentMap.needsRefresh = true;
        return true;
    }

    public final void loadAsync() {
        AtomicReference reference = new AtomicReference<>();
        runBackground(new MapLoadTask(this, reference));
    }

    // Draws the 64x64 tilemap of the region map background, 8 pixels per tile.
    public final Bitmap renderBackground(int width, int height) {
        RomMapping romMapping = romAccessor.getRomData().getRomMapping();
        BackgroundResult brf = romAccessor.loadBackground(romMapping.sRegionMapBg_GfxLZ(), romMapping.sRegionMapBg_Pal()
                - 224, 8, 256).getBackgroundResult();
        byte[] abyte = romAccessor.decompress(romMapping.sRegionMapBg_TilemapLZ()).readAll();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int index = 0;
        for (int i = 0; i < 64; ++i) {
            for (int j = 0; j < 64; ++j) {
                // Masking with 0xFF turns the signed byte into a tile number from 0 to 255. The
                // index advances even for tiles that are skipped, so every row starts at its own
                // 64-byte offset. The tilemap must hold at least 4096 bytes.
                Bitmap tile = brf.getTile(abyte[index++] & 0xFF);
                int px = j * 8, py = i * 8;
                // Tiles past the bitmap edge are not drawn. With a width of 240, columns 0 to 29
                // are drawn (px 232) and column 30 (px 240) is skipped.
                if (px < bitmap.getWidth() && py < bitmap.getHeight()) {
                    canvas.drawBitmap(tile, px, py, null);
                }
            }
        }
        return bitmap;
    }

    /**
     * A click that hits no layer entry returns early and leaves needsRefresh unchanged. An
     * editType other than 0, 1 or 2 changes nothing except needsRefresh.
     */
    public final void onMapClick(int x, int y) {
        LayerEntry entry = layerIndex.getEntry(x,
                y);
        if (entry == null) {
            return;
        }
        int type = editType;
        if (type != 0) {
            if (type != 1) {
                if (type == 2) {
                    type2Label.setText(entry.getName());
                    type2Button.setEnabled(true);
                    Size size = entry.getSize();
                    // Integer halving rounds down, so a width of 15 gives an offset of 7.
                    int halfWidth = size.getWidth() / 2;
                    int halfHeight = size.getHeight() / 2;
                    currentMap.type2Point = new MapPoint(x,
                            y, halfWidth, halfHeight);
                    // 0 is View.VISIBLE.
                    type2Row.setVisibility(0);
                    type2XEdit.setValue(halfWidth);
                    type2YEdit.setValue(halfHeight);
                }
            } else {
                type1Label.setText(entry.getName());
                type1Button.setEnabled(true);
                Size size = entry.getSize();
                int halfWidth = size.getWidth() / 2;
                int halfHeight = size.getHeight() / 2;
                currentMap.type1Point = new MapPoint(x,
                        y, halfWidth, halfHeight);
                type1Row.setVisibility(0);
                type1XEdit.setValue(halfWidth);
                type1YEdit.setValue(halfHeight);
            }
        } else {
            type0Label.setText(entry.getName());
            type0Button.setEnabled(true);
            MapInfo map = currentMap;
            Triple triple = map.triple;
            // A new Triple keeps the previous index, or -1 if there was no Triple before.
            int index = triple == null ? -1 : triple.index;
            map.triple = new Triple(x, y, index);
        }
        currentMap.needsRefresh = true;
    }

    public final void postRefresh() {
        // View.post queues refreshMap on the UI thread, so callers on any thread can use this.
        mapView.post(() -> refreshMap());
    }
}

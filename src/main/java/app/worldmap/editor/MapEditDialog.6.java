package app.worldmap.editor;

import android.annotation.SuppressLint;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.cache.codec.image.TileGroup;
import app.cache.codec.image.TileGroup.LayerIndex;
import app.cache.codec.image.TileGroup.MapBlock;
import app.cache.codec.image.TileGroup.SectionRecord;
import app.cache.codec.image.TileGroup.Triple;
import app.util.FileUtils.RichTextItem;
import com.bralerex.tools.R;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.WorldMapImageView;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapEditDialog extends BaseMapActivity {

    private static final int MODE_EDIT       = 0;
    private static final int MODE_SELECT_AREA = 1;

    public LayerIndex layers = new LayerIndex();

    public EditState model = new EditState(null);

    public LinearLayout listContainer;
    public TextView     emptyLabel;
    public View         previewPanel;
    public TextView     leftLabel;
    public TextView     statusLabel;
    public WorldMapImageView mapView;
    public View         leftButton;
    public View         confirmDialogButton;
    public NumberEditText widthEdit;
    public NumberEditText heightEdit;

    public List<RichTextItem> richItems;

    public int editMode = MODE_EDIT;

    /**
     * Fills both grids row by row from consecutive indices starting at {@code startIndex};
     * the second grid continues where the first one ends.
     */
    public final void fillGrids(int[][] planeA, int[][] planeB, int startIndex) {
        for (int plane = 0; plane < 2; plane++) {
            for (int row = 0; row < WorldMapImageView.GRID_ROWS; row++) {
                for (int col = 0; col < WorldMapImageView.GRID_COLUMNS; col++) {
                    int fontCode = GridCodes.fromId(startIndex);
                    if (plane == 0) {
                        planeA[row][col] = fontCode;
                    } else {
                        planeB[row][col] = fontCode;
                    }
                    // The index is not reset between planes, so with 32 cells per grid a start of
                    // 10 fills planeA with 10..41 and planeB with 42..73.
                    startIndex++;
                }
            }
        }
    }

    public final void onTileSelected(int x, int y) {
        MapBlock block = layers.findBlock(x, y);
        // A tap outside every block changes nothing and leaves dirty unset.
        if (block == null) return;

        switch (editMode) {
            case MODE_EDIT:
                leftLabel.setText(block.getName());
                leftButton.setEnabled(true);
                // Keeps the previous tile's mapX as the third value, or -1 when no tile was
                // selected yet.
                model.lastTile =new Triple(x, y, model.lastTile == null ? -1 : model.lastTile.mapX);
                break;

            case MODE_SELECT_AREA:
                statusLabel.setText(block.getName());
                confirmDialogButton.setEnabled(true);
                Size size = block.getSize();
                // The area is half the block size, rounded down: a 7x5 block gives 3x2.
                int areaW = size.getWidth() / 2;
                int areaH = size.getHeight() / 2;
                model.bounds = new TileGroup.Grid.Rect2(x, y, areaW, areaH);
                previewPanel.setVisibility(View.VISIBLE);
                widthEdit.setValue(areaW);
                heightEdit.setValue(areaH);
                break;
        }
        // Set whenever a block was hit, even if editMode matches neither case.
        model.dirty = true;
    }

    public final void scheduleRefresh() {
        // Posting defers the refresh to the view's UI-thread queue instead of running it inside
        // the current call.
        mapView.post(() -> refreshView());
    }

    @SuppressLint("SetTextI18n")
    public final void showEntries(LinkedHashMap<Integer, SectionRecord> entries, int filterX, int filterY) {
        listContainer.removeAllViews();

        // Without a given map, collect every record that lies on the given tile.
        if (entries == null) {
            entries = new LinkedHashMap<>();
            for (int i = 0; i < exportFile.size(); i++) {
                SectionRecord rec = exportFile.get(i);
                if (rec.mapX == filterX && rec.mapY == filterY) {
                    // Keys are positions in exportFile, so a click can refer back to the record.
                    entries.put(i, rec);
                }
            }
        }
        model.exportMap = entries;
        emptyLabel.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);

        for (Map.Entry<Integer, SectionRecord> entry : entries.entrySet()) {
            final int     recordIndex = entry.getKey();
            final SectionRecord rec         = entry.getValue();

            // No parent is given here; the row gets its layout params in addView.
            View row = LayoutInflater.from(activity).inflate(R.layout.item_entry_select, null, false);
            TextView nameView  = row.findViewById(R.id.tv_entry_name);
            TextView idView    = row.findViewById(R.id.tv_entry_id);
            TextView coordView = row.findViewById(R.id.tv_entry_coords);

            int nameIdx = rec.sectionIndex + 1;
            // sectionIndex is shifted by one, so -1 lands on item 0; anything outside the list
            // also falls back to item 0, which requires richItems to be non-empty.
            if (nameIdx < 0 || nameIdx >= richItems.size()) nameIdx = 0;
            nameView.setText(richItems.get(nameIdx).toString());
            // 0xFF is shown as -1
            idView.setText(String.valueOf(rec.tileId == 0xFF ? -1 : rec.tileId));
            coordView.setText("(" + rec.mapX + "," + rec.mapY + ")");

            row.setOnClickListener(v -> onEntrySelected(recordIndex, v));
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
            listContainer.addView(row, new ViewGroup.LayoutParams(-1, -2));
        }
    }
}

package app.worldmap.editor;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Size;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import app.tool.core.common.BitmapUtils;
import app.cache.io.MapConstants;
import app.codec.lz77.PaletteColor;
import app.tool.core.common.graphics.TileSet;
import app.input.codec.RichTextItem;
import app.cache.bitmap.LayerIndex;
import app.tool.core.data.map.MapInfo;
import app.cache.bitmap.Rect2;
import app.cache.bitmap.Triple;
import app.tool.core.data.map.section.MapSection;
import app.ui.dialog.MapSaveTask;
import app.ui.dialog.MessageDialog;
import com.bralerex.tools.widget.NumberControlView;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.WorldMapImageView;
import java.util.ArrayList;
import java.util.List;

// Map section editor: binds the selected section and its region and dungeon values,
// renders the map preview and shows hints.
public class MapEditDialog extends BaseMapActivity {

    // 缓存的地图图片
    public Bitmap[] sectionBitmaps = new Bitmap[4];
    // 各图片对应的地图区域 ID 表
    public List<int[][]> matrixHistory = new ArrayList<>();

    public TextView currentSectionLabel;
    public TextView mapNameLabel;
    public View layerButton;
    public View linkButton;

    public View detailGroup;
    public NumberEditText sectionIdEdit;
    public NumberEditText sectionValueEdit;
    public View showInfoButton;
    public View confirmDialogButton;

    public int selectedIndex = -1;

    /** 根据数据显示索引图集指定图片显示 */
    public final void showSectionBitmap(int index) {
        mapImage.setImageBitmap(sectionBitmaps[index]);
        mapImage.setMapSectionIdTable(matrixHistory.get(index));
        // Posting delays afterSectionShown until the view has taken the new bitmap and ID table.
        // Both lists must hold an entry at the same index.
        mapImage.post(() -> afterSectionShown(index));
    }

    public final void showMapSectionHint() {
        if (infoDialog == null) infoDialog = new MessageDialog(context);
        Point pt = mapImage.getMapSectionPoint();
        String msg = "如果玩家所在地图的【地图名称】和【地图号】与设定值匹配，" +
                "则修正大地图定位坐标为(" + pt.x + "," + pt.y + ")\n\n" +
                "注：不判断【地图库】，如果设定【地图号】为-1，则只匹配【地图名称】";
        infoDialog.setMessage(msg);
        infoDialog.show();
    }

    public final void openSectionPicker(int index) {
        if (sectionPicker == null) {
            sectionPicker = new MapSaveTask(context, textItems);
            // The picker is built once, so the save and close actions attached here serve every
            // later call.
            Runnable removeAction = this::removeSelectedItem;
            sectionPicker.setSaveCallback(() -> queueSave(removeAction));
            sectionPicker.setOnClose(removeAction);
        }
        Rect2 target = null;
        // An index of -1 asks for a new entry placed at the current map point, which is bound with
        // rectMode false.
        if (index != -1) {
            target = exportFile.get(index);
        }
        selectedIndex = index;
        boolean rectMode = target != null;
        if (target == null) {
            Point pt = mapImage.getMapSectionPoint();
            target = new Rect2(0, -1, pt.x, pt.y);
        }

        sectionPicker.bindSection(target, rectMode);
    }

    /** 用图块表和调色板渲染 240x160 的地图图片 */
    public final Bitmap renderMapBitmap(TileSet tileSet, byte[] tileTable, PaletteColor[] colors) {

        // The canvas is 240x160, read as 30 columns by 20 rows of 8x8 tiles; palette color 0 fills
        // every pixel no tile covers, so colors must not be empty.
        final Bitmap result = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(result);
        c.drawColor(colors[0].toAndroidARGB());

        PaletteColor[][] coloset = PaletteColor.parsePalettes(colors);
        // Each tile entry takes two bytes, so an odd trailing byte is ignored.
        int tid, pid, flip, total = tileTable.length / 2;
        for (int i = 0; i < total; i++) {
            int b1 = tileTable[i * 2] & 0xFF;
            int b2 = tileTable[i * 2 + 1] & 0xFF;
            // Entries are little-endian 16-bit values. For bytes 0x05, 0x24 the value is 0x2405,
            // giving palette 2, tile 5 and flip bits 4.
            int stat = (b2 << 8) | b1;
            pid = stat >> 12;
            tid = (stat & 0x3FF);
            // Bits 10 and 11, shifted down by 8, yield only 0, 4, 8 or 12, which are exactly the
            // switch cases below.
            flip = (stat & 0xC00) >> 8;
            // A palette number past the parsed palettes falls back to palette 0 instead of
            // failing.
            if (pid >= coloset.length) pid = 0;

            int col = i % 30, row = i / 30;
            Bitmap bg = tileSet.decodeTile(tid, coloset[pid]);
            switch (flip) {
                case 4: bg = BitmapUtils.flip(bg, true, false);break;
                case 8: bg = BitmapUtils.flip(bg, false, true);break;
                case 12: bg = BitmapUtils.flip(bg, true, true);break;
                default: break;
            }
            int start_x = col * 8, start_y = row * 8;
            // Entries beyond the 600 that fit on the canvas produce positions past these limits
            // and are skipped.
            if (bg != null && start_x <= 232 && start_y <= 152) {
                c.drawBitmap(bg, start_x, start_y, null);
            }
        }
        return result;
    }

    @SuppressLint("SetTextI18n")
    public final void bindSectionState(int regionIndex, int dungeonIndex) {
        // Nothing is bound until the records have been loaded.
        if (records == null) return;

        boolean regionActive = regionIndex != MapConstants.NONE;
        boolean dungeonActive = dungeonIndex != MapConstants.NONE;

        layerButton.setEnabled(regionActive);
        yEnabledRow.setEnabled(dungeonActive);
        mapInfoGroup.setVisibility(regionActive ? View.VISIBLE : View.GONE);
        yGroup.setVisibility(dungeonActive ? View.VISIBLE : View.GONE);
        showInfoButton.setVisibility(regionActive ? View.GONE : View.VISIBLE);

        // Record, size and point lists start at region index 88, so an active region is shifted
        // down by 88.
        int offset = regionIndex - (regionActive ? 88 : 0);
        // The export list is rebuilt from baseExports on every bind, which discards earlier
        // unsaved changes.
        exportFile = new ArrayList<>(baseExports);
        Triple record = null;
        MapSection section = null;

        if (offset >= 0 && offset < records.size()) {
            record = records.get(offset);
            // mapNumber counts from 1; zero or a value past the list leaves no section selected.
            int sectionIndex = record.mapNumber - 1;
            if (sectionIndex >= 0 && sectionIndex < sectionList.size()) {
                section = sectionList.get(sectionIndex);
            }
        }

        // An offset outside the lists falls back to a 1x1 size at point (0,0).
        Size size = (offset >= 0 && offset < sectionSizes.size())
                ? sectionSizes.get(offset)
                : new Size(1, 1);

        Point point = (offset >= 0 && offset < sectionPoints.size())
                ? sectionPoints.get(offset)
                : new Point(0, 0);

        widthControl.setValue(size.getWidth());
        heightControl.setValue(size.getHeight());
        numberControl.setValue(point.x);
        yControl.setValue(point.y);
        scheduleRefresh();

        // A record whose map info cannot be found is dropped, so model.groupEntry is null in that
        // case.
        if (!bindNextSectionPreview(record)) {
            record = null;
        }

        refreshSelectedSection(section);
        xEdit.setValue(getRegionMapSection(regionIndex));
        yEdit.setValue(getDungeonMapSection(dungeonIndex));
        model.hasMap = false;
        model.spinnerPosition = layerSpinner.getSelectedItemPosition();
        model.regionIndex = regionIndex;
        model.dungeonIndex = dungeonIndex;
        model.groupEntry = record;
        model.selectedGroup = section;
        model.sectionSize = size;
        model.sectionPoint = point;
    }

    /** mapInfo 展示 */
    public final boolean bindNextSectionPreview(Triple record) {
        // Returns true only when map info exists for the record.
        if (record == null) {
            mapNameLabel.setText("无");
            linkButton.setEnabled(false);
            return false;
        }
        MapInfo info = mapLookup.findMapInfo(record.mapGroup, record.sectionIndex);
        if (info != null) {
            mapNameLabel.setText(info.getName());
            linkButton.setEnabled(true);
            return true;
        } else {
            mapNameLabel.setText("无");
            linkButton.setEnabled(false);
            return false;
        }
    }

    @SuppressLint("SetTextI18n")
    public final void refreshSelectedSection(MapSection selected) {
        if (selected == null) {
            detailGroup.setVisibility(View.GONE);
            currentSectionLabel.setText("无");
            confirmDialogButton.setEnabled(false);
        } else {
            detailGroup.setVisibility(View.VISIBLE);
            MapInfo info = mapLookup.findMapInfo(selected.getGroupId(),
                    selected.getNumber());

            if (info == null) {
                currentSectionLabel.setText("<未知地图>(" + selected.getGroupId() + "," + selected.getNumber() + ")");
            } else {
                currentSectionLabel.setText(info.getName());
            }
            confirmDialogButton.setEnabled(true);
            sectionIdEdit.setValue(selected.getRegionIndex());
            sectionValueEdit.setValue(selected.getDungeonIndex());
        }
    }

    // 编辑面板中的控件
    public WorldMapImageView mapImage;
    public View mapInfoGroup;
    public View yGroup;
    public View yEnabledRow;
    public NumberEditText xEdit;
    public NumberEditText yEdit;
    public Spinner layerSpinner;
    public NumberControlView widthControl;
    public NumberControlView numberControl;
    public NumberControlView heightControl;
    public NumberControlView yControl;

    public List<RichTextItem> textItems;
    public List<Triple> records;
    public MapSaveTask sectionPicker;
    public MessageDialog infoDialog;
    public List<Size> sectionSizes = new ArrayList<>();
    public List<Point> sectionPoints = new ArrayList<>();

    public LayerIndex mapLookup = new LayerIndex();

    public TileFormat model = new TileFormat(null);
}

package app.worldmap.editor;

import android.view.View;
import android.widget.TextView;
import app.romhack.core.buffer.BufferSet;
import app.cache.codec.image.ByteChunk;
import app.romhack.core.buffer.model.HealLocations;
import app.data.numeric.IntValue;
import app.data.numeric.NumericValue;
import app.ui.dialog.EditTextDialog;
import app.util.NumberUtils;
import app.cache.io.MapConstants;
import app.romhack.core.rom.text.TextItem;
import app.db.callback.Processor;
import com.bralerex.tools.widget.NumberControlView;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.PokeTextSpinner;
import com.bralerex.tools.widget.WorldMapImageView;
import java.util.List;

public class FlyPointEditor extends WorldMapPermissionPanel {
    public List<Integer> cachedIds;

    public WorldMapImageView mapView;
    public PokeTextSpinner mapSpinner;
    public TextView pickLabel;
    public TextView addLabel;
    public TextView imagePtrCheck;
    public EditTextDialog nameDialog;

    public View flyRow;
    public View flagRow;
    public View coordinateLabel;
    public NumberControlView valueControl;
    public NumberControlView intervalLayout;
    public View clearRow;
    public NumberEditText yEdit;
    public NumberEditText idEdit;
    public TextView statusLabel;
    public NumberEditText widthEdit;
    public NumberEditText xEdit;
    public NumberEditText zEdit;

    /**
     * Wires every view to its handler. The views must be assigned before this runs.
     */
    public final void bindListeners() {
        mapView.setOnCoordClickListener(this::onCoordClicked);
        mapSpinner.setOnItemSelectedListener(this::onSpinnerSelected);
        mapSpinner.setOnInterceptPopShow(this::onSpinnerPopShow);
        pickLabel.setOnClickListener(this::onPickLabelClicked);
        addLabel.setOnClickListener(this::onAddLabelClicked);
        imagePtrCheck.setOnClickListener(this::onImageClicked);
        nameDialog.setOnTextChangedListener(this::onNameChanged);

        flyRow.setOnClickListener(this::onFlyRowClicked);
        flagRow.setOnClickListener(this::onFlagRowClicked);
        coordinateLabel.setOnClickListener(this::onCoordinateLabelClicked);
        clearRow.setOnClickListener(this::onClearRowClicked);
        valueControl.setOnValueChangedListener(this::onValueControlChanged);
        intervalLayout.setOnValueChangedListener(this::onIntervalChanged);
        yEdit.setOnIntValueChangedListener(this::onYChanged);
        idEdit.setOnIntValueChangedListener(this::onIdChanged);
        widthEdit.setOnIntValueChangedListener(this::onWidthChanged);
        xEdit.setOnIntValueChangedListener(this::onXChanged);
        zEdit.setOnIntValueChangedListener(this::onZChanged);
    }

    // Collects, by name, the buffers that the pending changes need before they can be written.
    @Override
    public void loadMapData() {
        runTask(new Processor() {
            @Override
            public BufferSet execute() {
                BufferSet reader = new BufferSet();
                // With position 0 selected, nothing is collected and an empty set is returned.
                if (FlyPointEditor.getNameSpinner(FlyPointEditor.this).getSelectedItemPosition() == 0) {
                    return reader;
                }
                TextItem label = (TextItem) FlyPointEditor.getNameSpinner(FlyPointEditor.this).getSelectedItem();
                int mapIndex = FlyPointEditor.getMapInfo(FlyPointEditor.this).index;
                // Only a label with no position yet gets its terminated bytes written under this
                // map's header id.
                if (label.getPosition() <= 0) {
                    reader.put("mapNameBuffer",
                            new ByteChunk(FlyPointEditor.getMapInfo(FlyPointEditor.this).header.id,
                                    label.getTerminatedBytes(),
                                    FlyPointEditor.getNameProvider(FlyPointEditor.this)
                                            .getMapName(FlyPointEditor.getMapInfo(FlyPointEditor.this).header.id),
                                    true));
                }
                // The map has no cached entry yet, so room for its heal locations is requested.
                if (mapIndex >= FlyPointEditor.getCachedIds(FlyPointEditor.this).size()) {
                    ByteChunk chunk = ByteChunk.create();
                    chunk.setCapacity(MapConstants.FLY_POINT_ENTRY_SIZE * 3 + 1, true);
                    reader.put("mapHealLocationsBuffer", chunk);
                }
                HealLocations.Location location = FlyPointEditor.getMapInfo(FlyPointEditor.this).activity;
                boolean flyFlagsAdded = false;
                int hasExtra = 0;
                // Each of the location and colorSpinner adds one extra entry when it is set but
                // not yet in the id list. This gives 0, 1 or 2.
                if (location != null && !FlyPointEditor.getIdList(FlyPointEditor.this)
                        .contains(FlyPointEditor.getMapInfo(FlyPointEditor.this).activity)) {
                    hasExtra++;
                }
                if (FlyPointEditor.getMapInfo(FlyPointEditor.this).colorSpinner != null
                        && !FlyPointEditor.getIdList(FlyPointEditor.this)
                        .contains(FlyPointEditor.getMapInfo(FlyPointEditor.this).colorSpinner)) {
                    hasExtra++;
                }
                if (hasExtra > 0) {
                    int recordIndex = FlyPointEditor.getHeaderReader(FlyPointEditor.this).getBlockInfo().getBlockIndex();
                    int sectionOffset = FlyPointEditor.getRowReader(FlyPointEditor.this).getBlockInfo().getBlockOffset();
                    ByteChunk chunk = ByteChunk.create();
                    // Reads the 8-byte record for this map. The record index comes from the header
                    // reader and the base offset from the row reader, so recordIndex 3 reads bytes
                    // sectionOffset+24 to sectionOffset+31.
                    byte[] data = FlyPointEditor.getDataReader(FlyPointEditor.this).readBytes(sectionOffset + recordIndex * 8, 8);
                    boolean allInvalid = true;
                    // The record counts as unset only when every byte is -1 or 127. One other
                    // value anywhere is enough to size the chunk.
                    for (int i = 0, len = data.length; i < len; i++) {
                        byte b = data[i];
                        if (b != -1 && b != Byte.MAX_VALUE) {
                            allInvalid = false;
                            break;
                        }
                    }
                    if (!allInvalid) {
                        // With fewer than 64 ids the size stays at 512. Otherwise each id plus
                        // each extra gets 8 bytes, so 70 ids with 2 extras gives 576.
                        chunk.setCapacity(FlyPointEditor.getIdList(FlyPointEditor.this).size() < 64 ? 512
                                : (FlyPointEditor.getIdList(FlyPointEditor.this).size() + hasExtra) * 8, true);
                    }
                    // The chunk is added even when the record was all -1/127 and its capacity was
                    // never set.
                    reader.put("healLocationBuffer", chunk);
                }
                int targetId = FlyPointEditor.getIdEdit(FlyPointEditor.this).getIntValue();
                // Ids 0, 65535 and 65278 never request a flag buffer. Any pending id also stops
                // it.
                if (targetId != 0 && targetId != 65535 && targetId != 65278
                        && FlyPointEditor.getPendingIds(FlyPointEditor.this).isEmpty()) {
                    NumericValue current = (IntValue) FlyPointEditor.getFlyIntValues(FlyPointEditor.this).get(mapIndex);
                    // An existing value at offset 0 that differs from the target id is treated as
                    // absent, so a new flag buffer is requested.
                    if (!NumberUtils.isEqual(current, Integer.valueOf(targetId)) && current != null && current.getOffset() == 0) {
                        current = null;
                    }
                    if (current == null) {
                        ByteChunk chunk = ByteChunk.create();
                        chunk.setCapacity(MapConstants.FLY_POINT_ENTRY_SIZE * 2, true);
                        reader.put("flyPosFlagsBuffer", chunk);
                        flyFlagsAdded = true;
                    }
                }
                // && binds tighter than ||, so a newly added flag buffer alone triggers this.
                // Otherwise it needs no fly points and an icon index that differs from the fly
                // spinner.
                if (flyFlagsAdded || FlyPointEditor.getFlyPoints(FlyPointEditor.this).isEmpty()
                        && FlyPointEditor.getMapInfo(FlyPointEditor.this).flyIconIndex
                        != FlyPointEditor.getFlySpinner(FlyPointEditor.this).getSelectedItemPosition()) {
                    ByteChunk chunk = ByteChunk.create();
                    chunk.setCapacity(NumberUtils.iconOffset(MapConstants.FLY_POINT_ENTRY_SIZE)
                            + FlyPointEditor.this.getFlyIconInfo().flyIconOffset, true);
                    reader.put("flyIconTypeTableBuffer", chunk);
                }
                return reader;
            }

            @Override
            public void onResult(int flag, BufferSet result) {
                // The collected set and the flag go unchanged to applyResult.
                FlyPointEditor.applyResult(FlyPointEditor.this, flag, result);
            }
        });
    }
}

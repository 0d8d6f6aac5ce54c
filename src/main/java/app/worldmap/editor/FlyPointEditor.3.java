package app.worldmap.editor;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import app.db.callback.BeginFinishAction;
import app.cache.bitmap.LayerIndex;
import app.cache.bitmap.MapBlock;
import app.cache.bitmap.Quint;
import app.cache.bitmap.Triple;
import app.codec.image.fly.FlyPoint;
import app.util.BitmapUtils;
import app.util.ByteSource;
import app.util.PackedBuffer;
import com.bralerex.tools.widget.NumberControlView;
import com.bralerex.tools.widget.NumberEditText;
import java.util.List;
import java.util.Map;

public class FlyPointEditor extends BaseMapActivity {
	//飞行点地图结构列表
	public List<Triple> equationEditor;
	public NumberEditText destXEdit;
	public NumberEditText pointXEdit;
	public NumberEditText destYEdit;
	public NumberEditText pointYEdit;
	public View flyPointPanel;
	public TextView startIndexEdit;
	public View mapNameRow;
	public TextView coordCaption;
	public NumberControlView intervalLayout;
	public NumberControlView quantityControl;
	public View statusLabel;
	public View toggleButton;
	public TextView imagePtrCheck;
	public TextView mapNameLabel;
	public TextView pointMapLabel;
	public Bitmap progressDialog;
	public View confirmButton;
	public View customPanel;
	public NumberEditText mapNumberEdit;
	public View mapButton;
	public Map<Integer, Quint> customQuantityEdit;
	public View coordinateLabel;
	public LayerIndex layerIndex;

	public Spinner loading;

	public Map<Integer, SectionRecord> sectionRecords;

	public PackedBuffer packedBuffer;

	public MapInfo mapInfo;

	@SuppressLint("SetTextI18n")
	public final void selectIndex(int arg) {
		BeginFinishAction.active.finish();
		// Negative or out-of-range indices give no group instead of throwing.
		Triple triple = arg >= 0 && arg < this.equationEditor.size() ? this.equationEditor.get(arg) : null;
		// The toggle is enabled for any index but NONE, even when no group or section exists.
		boolean b = arg != ByteSource.MapConstants.NONE;
		this.toggleButton.setEnabled(b);
		SectionRecord sectionRecord = this.sectionRecords.get(arg);
		int section_count = 1;
		FlyPoint section_r1 = null;
		FlyPoint section_r2;
		if (sectionRecord != null) {
			// slots hold 1-based indices into sections
			int[] slots = sectionRecord.slots;
			// Slots must hold at least one entry. A slot of 0 or one past the list leaves the
			// section null; slot 3 reads sections.get(2).
			int num1 = slots[0] - 1;
			if(num1 >= 0 && num1 < this.sections.size()) {
				section_r1 = this.sections.get(num1);
			}
			// Only a record with exactly two slots counts as two fly points; any other length
			// keeps section_count at 1 and ignores later slots.
			if (slots.length != 2) {
				section_r2 = null;
			} else {
				++section_count;
				int num2 = slots[1] - 1;
				if(num2 >= 0 && num2 < this.sections.size()) {
					section_r2 = this.sections.get(num2);
				} else {
					section_r2 = null;
				}
			}
		} else {
			section_r2 = null;
		}
		// The group's own 1-based sectionIndex is only a fallback, used when the section record
		// gave no valid first section.
		if (triple != null) {
			int secIndex = triple.sectionIndex - 1;
			if(section_r1 == null && secIndex >= 0 && secIndex < this.sections.size())
				section_r1 = this.sections.get(secIndex);
		}
		// A group whose map is not found in layerIndex is dropped, so mapInfo.group is null
		// whenever the confirm button ends up disabled.
		if(!this.updateMapLabel(triple)) {
			triple = null;
		}
		int mapNumberVal = mapNumberFor(arg);
		this.mapNumberEdit.setValue(mapNumberVal);
		int gameDataIndexVal = this.spinnerIndexFor(arg);
		// Spinner positions above 3 fall back to 0, but mapInfo.selectedSlot below keeps the raw
		// value, so the two can differ.
		this.loading.setSelection(gameDataIndexVal > 3 ? 0 : gameDataIndexVal);
		this.updatePointLabels(section_r1);
		this.updateFlyPoint(section_r2, section_count);
		Quint customQuantityVal = this.customQuantityEdit.get(arg);
		if(customQuantityVal == null) {
			this.customPanel.setVisibility(View.GONE);
		} else {
			this.customPanel.setVisibility(View.VISIBLE);
			this.quantityControl.setValue(customQuantityVal.quantity);
			this.intervalLayout.setValue(customQuantityVal.interval);
		}
		this.refreshSelection();
		// mapInfo is written only after every widget has been filled, and dirty starts false for
		// the new selection.
		this.mapInfo.dirty = false;
		this.mapInfo.index = arg;
		this.mapInfo.group = triple;
		this.mapInfo.firstSection = section_r1;
		this.mapInfo.secondSection = section_r2;
		this.mapInfo.sectionCount = section_count;
		this.mapInfo.customQuantity = customQuantityVal;
		this.mapInfo.selectedSlot = gameDataIndexVal;
	}

	@SuppressLint("SetTextI18n")
	public final void updateFlyPoint(FlyPoint secondSection, int sectionCount) {
			if (sectionCount == 2) {
				this.statusLabel.setVisibility(View.VISIBLE);
				this.startIndexEdit.setText("飞行点地图1：");
				this.coordCaption.setText("飞行点坐标1（X/Y）：");
				// With two slots but no second section, the destination X/Y fields keep whatever
				// values they held before.
				if (secondSection == null) {
					this.mapNameRow.setVisibility(View.GONE);
					this.imagePtrCheck.setText("无");
					this.mapButton.setEnabled(false);
				} else {
					this.mapNameRow.setVisibility(View.VISIBLE);
					MapBlock mapBlock = this.layerIndex.findPosition(secondSection.getGroup(), secondSection.getNumber());
					if (mapBlock == null) {
						TextView textView = this.imagePtrCheck;
						// Unknown maps show their group and number, e.g. group 3, number 1 gives
						// "<未知地图>(3,1)".
						textView.setText("<未知地图>(" + secondSection.getGroup() + "," + secondSection.getNumber() + ")");
					} else {
						this.imagePtrCheck.setText(mapBlock.getName());
					}
					this.mapButton.setEnabled(true);
					this.destXEdit.setValue(secondSection.getX());
					this.destYEdit.setValue(secondSection.getY());
				}
			} else {
				this.statusLabel.setVisibility(View.GONE);
			this.startIndexEdit.setText("飞行点地图：");
			this.coordCaption.setText("飞行点坐标（X/Y）：");
		}
	}

	public final PackedBuffer getPackedBuffer() {
		// Built on the first call and reused afterwards.
		if (packedBuffer == null) {
			packedBuffer = new PackedBuffer(
					"00B518B40004000CD5282EDA041C00F007F8002290422AD00B4900F02FF817E006B581B007494000401800880749009169460A88824202D04A88824200D1002001B006BD0000E00891D70908FEFEFFFF3A2C04D0492C06D000280CD009E0002803D0042008E0002801D1002004E0012002E0022000E0032018BC02BC0847C046",
					new PackedBuffer.FieldSpec("MAPSEC_NONE", 0x8, 1),
					new PackedBuffer.FieldSpec("sFlyPosFlags", 0x44, 4),
					new PackedBuffer.FieldSpec("FlagGet", 0x48, 4)
			);
		}
		return packedBuffer;
	}

	@Override
	public Pair<String, Bitmap> getMapPreview() {
		// A new 512x512 bitmap is made only when the cached one counts as blank; otherwise the
		// same one is returned.
		if (BitmapUtils.isBlank(progressDialog)) {
			progressDialog = createBitmap(512, 512);
		}
		return new Pair<>("大地图", progressDialog);
	}

	@SuppressLint("SetTextI18n")
	public final void updatePointLabels(FlyPoint firstSection) {
			// A null section hides the panel and leaves the point X/Y fields unchanged.
			if (firstSection == null) {
				this.flyPointPanel.setVisibility(View.GONE);
				this.pointMapLabel.setText("无");
				this.coordinateLabel.setEnabled(false);
			} else {
				this.flyPointPanel.setVisibility(View.VISIBLE);
			MapBlock mapBlock = this.layerIndex.findPosition(firstSection.getGroup(), firstSection.getNumber());
			if (mapBlock == null) {
				TextView textView = this.pointMapLabel;
				textView.setText("<未知地图>(" + firstSection.getGroup() + "," + firstSection.getNumber() + ")");
			} else {
				this.pointMapLabel.setText(mapBlock.getName());
			}
			this.coordinateLabel.setEnabled(true);
			this.pointXEdit.setValue(firstSection.getX());
			this.pointYEdit.setValue(firstSection.getY());
		}
	}

	/**
	 * Returns true only when the group is non-null and its map is found; otherwise shows "无" and
	 * disables confirm.
	 */
	public final boolean updateMapLabel(Triple triple) {
		if(triple != null) {
			MapBlock mapBlock = this.layerIndex.findPosition(triple.mapGroup, triple.mapNumber);
			if(mapBlock != null) {
				this.mapNameLabel.setText(mapBlock.getName());
				this.confirmButton.setEnabled(true);
				return true;
			}
		}
		this.mapNameLabel.setText("无");
		this.confirmButton.setEnabled(false);
		return false;
	}

}

/*
 * Adds one of four special items (types 0–3 in the type spinner) to a GBA ROM by writing a routine
 * patch, name, icon, palette and optional description into free space, then pointing a chosen item
 * slot's record and icon-table entry at them. onCreate binds views and listeners, and initLists
 * loads the item and Pokémon lists. A background scan then makes the first special-marked slot the
 * currentSlot. Saving runs computeRequiredSize to size the block, placeInFreeSpace picks its
 * offset, and onSlotPicked calls confirmAddItem inside saveActionList. The written flag stops a
 * repeat save from writing again, and dataCache and paletteCache carry an imported icon from
 * sizing to writing.
 */
package com.bralerex.tools.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.PokeTextSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ui.base.MainThread;
import app.db.callback.BeginFinishAction;
import app.db.callback.IntProvider;
import app.db.callback.OpenCloseAction;
import app.util.ByteArrayUnpacker;
import app.util.HexFormat;
import app.util.ToastUtil;
import app.core.util.codec.lz77.TileSet;
import app.codec.lz77.Lz77Codec;
import app.codec.gfx.util.lz77.TileCodec;
import app.base.fetch.model.cache.ItemListReader;
import app.base.fetch.model.cache.PokemonLoader;
import app.cache.io.ByteUtils;
import app.cache.io.CoverSection;
import app.input.codec.IntRange2;
import app.input.codec.RichTextItem;
import app.ui.dialog.ConfirmListener;
import app.ui.dialog.SelectionDialog;
import app.editor.callback.FileEntry;
import app.editor.callback.ActivityDelegate;
import app.settings.AppConfig;
import app.settings.Constants;
import app.tools.core.callbacks.GbaColor;
import app.cache.codec.image.ActionListAdapter;
import app.core.tools.patch.SpecialItemData;
import app.firmware.patch.codegen.BinaryPatch;
import app.gba.editor.core.rom.RomAccessor;

/**
 * Uses rom, run, saveActionList, placeInFreeSpace, showToast and context, which come from
 * RomBaseActivity since they are not declared here. currentSlot must be set by addSlot before a
 * save, because confirmAddItem dereferences it on every write path.
 */
public class ActivityAddSpecialItem extends RomBaseActivity {
    public ItemListReader itemLoader;
    public ActionListAdapter actionAdapter;
    public SelectionDialog pokemonDialog;
    public Spinner groupSpinner;
    public TextView intervalLayout;
    public LinearLayout rangeLayout;
    public TextView categoryLabel;
    public EditText noteEdit;
    /**
     * Target slot: start is its 1-based slot number, end is the address of its item record, and
     * offset is the address of its 8-byte icon/palette pointer pair.
     */
    public SlotRange currentSlot;
    public Spinner typeSpinner;
    /**
     * Result of the last save attempt, assigned in onSlotPicked's begin() and read by finish() to
     * choose the success or failure toast.
     */
    public boolean itemWritten;
    public PokeTextSpinner slotSpinner;
    public ImageView iconView;
    public EditText nameEdit;
    public NumberEditText numberEditText;
    public EditText rangeEditText;
    /**
     * Set once a save has written. Changes to the type, the group or the range text clear it;
     * while it stays set, onSlotPicked skips confirmAddItem and reports success without writing.
     */
    public boolean written;
    /**
     * Summary text (added name, free-space address, slot number) that onSlotPicked's finish()
     * copies into categoryLabel when it is not empty.
     */
    public String resultMessage;
    public PokemonLoader pokemonLoader;
    public SelectionDialog itemDialog;
    public final List<ArrayAdapter<String>> adapters = new ArrayList<>();
    public List<RichTextItem> itemList = new CopyOnWriteArrayList<>();
    /**
     * Key "group;ranges" of the last lottery written, compared in confirmAddItem so the same
     * lottery is not written twice in a row.
     */
    public String groupMap = null;
    /**
     * Imported 24x24 icon, or null to use the built-in icon for the selected type.
     * computeRequiredSize converts it into the caches below.
     */
    public Bitmap iconBitmap = null;
    /**
     * Pokémon list from pokemonLoader, used as the picker source and the range upper bound when
     * the group spinner is at position 1.
     */
    public List<RichTextItem> filteredItems = null;
    /**
     * Decoded built-in icon per type index, so getSlotBitmap decodes each default only once.
     */
    public final Map<Integer, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Compressed imported icon and palette per type index. computeRequiredSize fills them,
     * getIconBytes and getPaletteBytes return them ahead of the built-ins, and getSlotBitmap
     * removes them.
     */
    public final Map<Integer, byte[]> dataCache = new HashMap<>();
    public final Map<Integer, byte[]> paletteCache = new HashMap<>();

    /**
     * One listener is shared by both selection dialogs; onPickConfirm works out which dialog is
     * showing.
     */
    public final ConfirmListener pickConfirmListener = this::onPickConfirm;
    public final ActivityDelegate iconFileListener = new GbaColor(this);

    private void updateListSlot(int i, RichTextItem item) {
		slotSpinner.setItemAt(i, item);
    }

    /**
     * Slot spinner position i maps to 1-based slot i + 1. For example, position 4 gives slot 5, a
     * record at itemDataOffset + 220 and an icon entry at itemIconTableOffset + 40. Nothing
     * changes until currentSlot exists (before the background scan it is null) or when the same
     * slot is picked again.
     */
    private void onItemTypeSelected(int i, boolean z) {
        int index = i + 1;
        if (currentSlot != null && currentSlot.start != index) {
            currentSlot.start = index;
            app.cache.rom.tools.io.ActionListAdapter romData = rom.getActionList();
            int nameOffset = romData.itemIconTableOffset();
            int startOffset = romData.itemDataOffset();
            currentSlot.end = startOffset + (index * 44);
            currentSlot.offset = nameOffset + (index * 8);
        }
    }

    private void onIconClick(View v) {
		pickIconFile();
    }

    /**
     * Turns the typed 1-based ranges into 0-based dialog positions. For example, "5-A" marks
     * positions 4 through 9 as preselected before the dialog is shown.
     */
    private void onShowPicker(View v) {
        int selectedItemPosition = groupSpinner.getSelectedItemPosition();
        List<IntRange2> slotRanges = parseSlotRanges();
        Map<Integer, Boolean> selection = new HashMap<>();
        for (IntRange2 slotRange : slotRanges) {
            for (int i = slotRange.start; i <= slotRange.end; i++) {
                selection.put(i - 1, true);
            }
        }
        // Group position 0 picks from the item list; any other position picks from the Pokémon
        // list.
        if (selectedItemPosition == 0) {
			showItemDialog();
            itemDialog.setSelectedPositions(selection);
            itemDialog.show();
        } else {
			showPokemonPicker();
            pokemonDialog.setSelectedPositions(selection);
            pokemonDialog.show();
        }
    }

    /**
     * Runs in the background from loadFromRom and makes the first slot flagged by
     * RichTextItem.isSpecialItem the current slot. The loop continues after that match so that
     * ensureText is called on every item.
     */
    private void checkSlots() {
        boolean firstHeroFound = false;
        for (int i = 0; i < itemList.size(); i++) {
            RichTextItem item = itemList.get(i);
            // Stops early if the activity is closing, so no slot update gets posted to a finishing
            // UI.
            if (isFinishing()) {
                return;
            }
            item.ensureText();
            if (!firstHeroFound && RichTextItem.isSpecialItem(item.getTerminatedBytes())) {
				firstHeroFound = true;
				addSlot(i);
			}

        }
	}

    /**
     * Packs the dialog's checked 0-based positions into 1-based hex ranges and puts them in the
     * range field with the cursor at the end.
     */
    private void onPickConfirm(View view) {
		List<IntRange2> slotRanges = new ArrayList<>();
        IntRange2 slotRange = null;
		List<Boolean> list;
		// The item dialog is used only while it is showing; otherwise the Pokémon dialog is
		// assumed to be the source.
		if (itemDialog != null && itemDialog.isShowing()) {
			list = itemDialog.getSelectionStates();
		} else {
			list = pokemonDialog.getSelectionStates();
		}
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i)) {
				int index = i + 1;
                if (slotRange == null) {
                    slotRange = new IntRange2(index, index);
                    slotRanges.add(slotRange);
                } else {
                    // Consecutive indices extend the current range and a gap starts a new one.
                    // Checked positions 4, 5, 6 and 9 give indices 5, 6, 7 and 10, so the ranges
                    // are 5–7 and 10–10.
                    if (slotRange.end + 1 == index) {
                        slotRange.end++;
                    } else {
                        slotRange = new IntRange2(index, index);
                        slotRanges.add(slotRange);
                    }
                }
			}
		}
		String s = IntRange2.join(slotRanges);
        rangeEditText.setText(s);
		rangeEditText.setSelection(s.length());
		// Resets the adapter's lottery patch state, as every other handler that changes the range
		// or group inputs does.
		actionAdapter.clearCjjPatch();
    }

    private void onSaveClick(View v) {
        saveItem();
    }

    // 选中当前道具
    private void selectSpinnerPosition(int i) {
        slotSpinner.setSelection(i);
	}

    // 读取道具数据后再选中道具栏
    public final void loadFromRom() {
		// The slot scan calls ensureText on every item, so it is moved off the UI thread; addSlot
		// posts the spinner selection back to the UI thread.
		MainThread.runInBackground(this::checkSlots);
    }

    // 当前道具
    public final void selectCurrentItem() {
		// Falls back to slot position 0 when no item is flagged as special.
		int i = 0;
        for (int i2 = 0; i2 < itemList.size(); i2++) {
            if (RichTextItem.isSpecialItem(itemList.get(i2).getTerminatedBytes())) {
				i = i2;
				break;
			}
		}
		addSlot(i);
	}

    /**
     * Returns the palette cached from an imported icon for type i if there is one, otherwise the
     * built-in palette for types 0–3, otherwise an empty array.
     */
    public final byte[] getPaletteBytes(int i) {
        byte[] bArr = paletteCache.get(i);
        if (bArr != null) {
            return bArr;
        }
        if (i == 0) {
            return SpecialItemData.getPaletteOne();
        }
        if (i == 1) {
            return SpecialItemData.getPaletteTwo();
        }
        if (i == 2) {
            return SpecialItemData.getPaletteThree();
        }
        if (i == 3) {
            return SpecialItemData.getPaletteFour();
        }
        return new byte[0];
    }

    @Override
	public void onCreate(Bundle bundle) {
		// Views must be bound before listeners are attached, and initLists runs last because its
		// close() step fills the slot spinner and starts the slot scan.
		super.onCreate(bundle);
		setContentView(R.layout.dialog_add_bag_item);
        actionAdapter = new ActionListAdapter(rom.getActionList());
        this.bindViews();
        // 设置 slotSpinner 的物品点击事件
		this.slotSpinner.setOnItemSelectedListener(this :: onItemTypeSelected);
		Button saveButton = (Button) findViewById(R.id.btn_add_bag_save);
		saveButton.setOnClickListener(this :: onSaveClick);
		this.typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				@SuppressLint("SetTextI18n") public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
					// A type change clears the saved state and the name, so the next save writes a
					// fresh item of the new type.
					written = false;
                    nameEdit.setText("");
					switch (i) {
						case 0:
							{
                                rangeLayout.setVisibility(View.GONE);
								intervalLayout.setText("");
								nameEdit.setHint("隐身衣");
								break;
							}
						case 1:
							{
                                rangeLayout.setVisibility(View.GONE);
								intervalLayout.setText("");
								nameEdit.setHint("精灵治疗仓");
								break;
							}
						case 2:
							{
                                rangeLayout.setVisibility(View.GONE);
                                intervalLayout.setText("");
								nameEdit.setHint("笔记本电脑");
								break;
							}
						case 3:
							{
                                rangeLayout.setVisibility(View.VISIBLE);
								// Only the lottery type shows the range controls, and it loads the
								// item/Pokémon group choices into the group spinner.
								groupSpinner.setAdapter(adapters.get(2));
								intervalLayout.setText("填写范围格式为：“5-A,34-3E”(十六进制)");
								nameEdit.setHint("抽奖机");
								rangeEditText.setText("");
								actionAdapter.clearCjjPatch();
								break;
							}
					}
                    // getSlotBitmap also drops any imported icon for this type, so the preview and
                    // the next save go back to the built-in icon.
                    iconView.setImageBitmap(getSlotBitmap(i));
					// Re-targets currentSlot at the first special-marked slot each time the type
					// changes.
					selectCurrentItem();
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
			});
		groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
					// Changing the group also changes what the indices refer to, so the ranges and
					// the lottery patch state are cleared.
					written = false;
					nameEdit.setText("");
					rangeEditText.setText("");
					actionAdapter.clearCjjPatch();
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
			});
		rangeEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
				}

				@Override
				public void afterTextChanged(Editable editable) {
					// Any edit to the ranges allows the next save to write again.
					written = false;
				}
			});
		this.iconView.setOnClickListener(this :: onIconClick);
        findViewById(R.id.btn_add_changeContent).setOnClickListener(this :: onShowPicker);
        this.initLists();
    }

    /**
     * Fills adapters in a fixed order: 0 holds the special item types, 1 the valuable/consumable
     * pair, 2 the item/Pokémon groups and 3 the weather list. Other code looks them up by these
     * indices.
     */
    public final void bindViews() {
        categoryLabel = findViewById(R.id.tv_category_label);
        rangeLayout = findViewById(R.id.layout_reward_range);
        intervalLayout = findViewById(R.id.tv_range_interval);
        this.groupSpinner = (Spinner) findViewById(R.id.spinner_category);
        this.rangeEditText = (EditText) findViewById(R.id.et_range_input);
        this.slotSpinner = (PokeTextSpinner) findViewById(R.id.spinner_slot);
        String[] specialArray = new String[]{"隐身衣", "治疗仓", "随身电脑", "抽奖机"};
        String[] valuableArray = new String[]{"贵重品", "消耗品"};
        String[] tmArray = new String[]{"道具", "精灵"};
        adapters.add(new ArrayAdapter<>(this, R.layout.spinner_poke_item, specialArray));
        adapters.add(new ArrayAdapter<>(this, R.layout.spinner_poke_item, valuableArray));
        adapters.add(new ArrayAdapter<>(this, R.layout.spinner_poke_item, tmArray));
        String[] weatherArray = new String[]{"00 屋内天气", "01 水中有云影的晴天", "02 正常天气", "03 下雨", "04 下雪", "05 小雷雨", "06 持续的雾（横向）", "07 持续下雪（火山灰）", "08 沙暴", "09 从右上角的薄雾", "0A 光亮的浓雾", "0B 阴天", "0C 阳光强", "0D 强雷雨", "0E 水下冒气泡的雾", "0F ？？？"};
		adapters.add(new ArrayAdapter<>(this, R.layout.spinner_poke_item, weatherArray));
        this.typeSpinner = (Spinner) findViewById(R.id.spinner_delete_type);
		typeSpinner.setAdapter(adapters.get(0));
		this.numberEditText = (NumberEditText) findViewById(R.id.et_item_count);
        this.nameEdit = (EditText) findViewById(R.id.et_reward_name);
		this.noteEdit = (EditText) findViewById(R.id.et_reward_note);
        this.iconView = (ImageView) findViewById(R.id.iv_item_icon);
    }

    public final void initLists() {
		itemLoader = new ItemListReader(rom);
		pokemonLoader = new PokemonLoader(rom);
        // open() replaces itemList and filteredItems first; close() then hands the loaded list to
        // the spinner and the item dialog and starts the slot scan.
        run(new OpenCloseAction() {
            @Override
            public void close() {
                slotSpinner.setDataList(itemList);
                showItemDialog();
                loadFromRom();
            }

            @Override
            public void open() {
                itemList = itemLoader.read();
                filteredItems = pokemonLoader.load();
            }
        });
	}

    // 将所选特殊道具的补丁、名称、图标与说明写入空位地址
    public final boolean confirmAddItem(final int offset) {
        // Writes the type's routine at offset, then the slot's item record fields, the name, the
        // 4-aligned icon and palette, and an optional note placed after them. Every return path
        // gives true, and onSlotPicked stores that into itemWritten.
        int selectedType = this.typeSpinner.getSelectedItemPosition();
		Constants version = rom.getGameVersion();
        String itemInput1 = nameEdit.getText().toString();
        // The log label names the slot's entry as it was before this save replaces it.
        String label = "替换道具【" + itemList.get(slotSpinner.getSelectedItemPosition()) + "】";
        String savedName = "";
        String addLabel;
        int romOffset;
        BinaryPatch patch;
        if (selectedType == 0) {
            int patchSize;
            // Emerald (BPEE) hooks trainersWantingBattle and trainerApproachDistance; other
            // versions hook trainersWantingBattle and checkTrainer. Each hook is written only when
            // its lookup returns a positive offset.
            if (version == Constants.BPEE) {
                int offset1 = rom.getActionList().trainersWantingBattle();
                if (offset1 > 0) {
                    rom.writeAt(offset1 + 2, AppConfig.getAsmBytes("nop\nldr r0,[pc]\nbx r0"));
					// The ldr/bx stub loads the word placed 8 bytes into the hook, so that word is
					// set to offset + 257, 256 bytes into the placed patch with the low bit set
					// for the bx jump.
					rom.writePointer(offset1 + 8, offset + 257);
				}
                int offset2 = rom.getActionList().trainerApproachDistance();
                if (offset2 > 0) {
                    rom.writeAt(offset2 + 12, AppConfig.getAsmBytes("ldr r0,[pc]\nbx r0\nnop\nnop\nnop"));
					rom.writePointer(offset2 + 16, offset + 1);
				}
                patch = actionAdapter.getYsyPatch();
                patch.applyPatches(offset);
				rom.writeAt(offset, patch.toBytes());
				patchSize = patch.size();
            } else {
                int offset1 = rom.getActionList().trainersWantingBattle();
                if (offset1 > 0) {
                    rom.writeAt(offset1 + 2, AppConfig.getAsmBytes("nop\nldr r0,[pc]\nbx r0"));
					rom.writePointer(offset1 + 8, offset + 257);
				}
                int offset2 = rom.getActionList().checkTrainer();
                if (offset2 > 0) {
                    rom.writeAt(offset2 + 2, AppConfig.getAsmBytes("nop\nldr r1,[pc]\nbx r1"));
					rom.writePointer(offset2 + 8, offset + 1);
				}
                patch = actionAdapter.getYsyPatch();
                patch.applyPatches(offset);
				rom.writeAt(offset, patch.toBytes());
                patchSize = patch.size();
            }
            // romOffset counts the bytes used after offset, so the icon that follows starts past
            // the patch.
            romOffset = 0 + patchSize;
            if (TextUtils.isEmpty(itemInput1)) {
                itemInput1 = "隐身衣";
            }
            this.prepareSlot(itemInput1);
            // Record fields: the slot number as a little-endian short at +14, the pocket byte at
            // +26, the value 2 at +27 and the routine pointer at +28.
            rom.writeShortLE(currentSlot.end + 14, currentSlot.start);
            rom.writeByte(currentSlot.end + 26, app.cache.rom.tools.io.ActionListAdapter.keyItemsPocket);
            rom.writeByte(currentSlot.end + 27, 2);
            // The invisibility routine is entered 45 bytes into its patch, unlike the healing and
            // laptop routines, which start at offset + 1.
            rom.writePointer(currentSlot.end + 28, offset + 45);
            this.itemWritten = true;
            resultMessage = "成功添加道具【" + itemInput1 + "】\n空位地址：0x" + HexFormat.toHex8(offset) + "\n编号：0x" + HexFormat.toHex8(currentSlot.start);
            addLabel = "添加【隐身衣】道具";
            savedName = itemInput1;
        } else if (selectedType == 1) {
			patch = this.actionAdapter.getZlcPatch();
			patch.applyPatches(offset);
			rom.writeAt(offset, patch.toBytes());
			romOffset = patch.size() + 0;
			if (TextUtils.isEmpty(itemInput1)) {
				itemInput1 = "精灵治疗仓";
			}
			prepareSlot(itemInput1);
			rom.writeShortLE(currentSlot.end + 14, currentSlot.start);
			rom.writeByte(currentSlot.end + 26, app.cache.rom.tools.io.ActionListAdapter.keyItemsPocket);
			rom.writeByte(currentSlot.end + 27, 2);
			rom.writePointer(currentSlot.end + 28, offset + 1);
			itemWritten = true;
			resultMessage = "成功添加道具【" + itemInput1 + "】\n空位地址：0x" + HexFormat.toHex8(offset) + "\n编号：0x" + HexFormat.toPaddedHex(currentSlot.start, 4);
			addLabel = "添加【精灵治疗仓】道具";
			savedName = itemInput1;
        } else if (selectedType == 2) {
			patch = this.actionAdapter.getBjbPatch();
			patch.applyPatches(offset);
            rom.writeAt(offset, patch.toBytes());
			romOffset = patch.size() + 0;
            if (TextUtils.isEmpty(itemInput1)) {
                itemInput1 = "笔记本电脑";
            }
			this.prepareSlot(itemInput1);
            rom.writeShortLE(currentSlot.end + 14, currentSlot.start);
            rom.writeByte(currentSlot.end + 26, app.cache.rom.tools.io.ActionListAdapter.keyItemsPocket);
			rom.writeByte(currentSlot.end + 27, 2);
            rom.writePointer(currentSlot.end + 28, offset + 1);
			itemWritten = true;
            resultMessage = "成功添加道具【" + itemInput1 + "】\n" + "空位地址：0x" + HexFormat.toHex8(offset) + "\n编号：0x" + HexFormat.toPaddedHex(currentSlot.start, 4);
            addLabel = "添加【笔记本电脑】道具";
            savedName = itemInput1;
        } else if (selectedType == 3) {
            // The lottery depends on the parsed ranges and the group, so identical input is
            // detected through groupMap before anything is written.
            List<IntRange2> rangeList = parseSlotRanges();
            int selectMode = groupSpinner.getSelectedItemPosition();
            String rangeString = selectMode + ";" + IntRange2.join(rangeList);
            if (!rangeString.equals(groupMap)) {
                groupMap = rangeString;
                String groupName;
                if (selectMode == 0) {
                    groupName = "道具";
                } else {
                    groupName = "精灵";
                }
                int startOffset = rom.getActionList().itemDataOffset();
                // The 44-byte record of entry 0 at itemDataOffset is used as a template; the slot
                // number, pocket, value 2 and the routine pointer are patched into it before it
                // overwrites the target slot's record.
                byte[] b = rom.readBytes(startOffset, 44);
                ByteUtils.writeShort(b, 14, currentSlot.start);
                ByteUtils.setByte(b, 26, app.cache.rom.tools.io.ActionListAdapter.keyItemsPocket);
                ByteUtils.setByte(b, 27, 2);
                ByteUtils.writeInt(b, 28, RomAccessor.setFlag(offset + 1));
                rom.writeAt(currentSlot.end, b);
                // The sprite data goes first at offset, and the lottery patch is placed right
                // after it, so its patches are applied at offset + mainPatch.length.
                byte[] mainPatch = actionAdapter.getSpriteData();
                rom.writeAt(offset, mainPatch);
                int patchSize = mainPatch.length + 0;
                int count = numberEditText.getIntValue();
                int rangeStart = rangeList.get(0).start;
                int rangeEnd = rangeList.get(rangeList.size() - 1).end;
                // The indices between the first start and the last end that are not in any range.
                // For example, ranges 5–A and 34–3E give the single missing range B–33.
                List<IntRange2> missingRanges = subtractRanges(rangeList, rangeStart, rangeEnd);
                patch = actionAdapter.getCjjPatch(selectMode == 1, count, rangeStart, rangeEnd, missingRanges);
                patch.applyPatches(mainPatch.length + offset);
                rom.writeAt(mainPatch.length + offset, patch.toBytes());
                romOffset = patch.size() + patchSize;
				if (TextUtils.isEmpty(itemInput1)) {
					itemInput1 = groupName + "抽奖机";
				}
				addLabel = "添加【" + groupName + "抽奖机】道具";
                this.prepareSlot(itemInput1);
                this.itemWritten = true;
                resultMessage = "成功添加道具【" + itemInput1 + "】\n空位地址：0x" + HexFormat.toHex8(offset) + "\n编号：0x" + HexFormat.toPaddedHex(currentSlot.start, 4);
                savedName = itemInput1;
            } else {
                itemWritten = true;
                resultMessage = "请勿重复保存";
                addLabel = "";
                romOffset = 0;
                // The same lottery again: nothing is written.
                return true;
            }
        } else {
            addLabel = "";
            romOffset = 0;
        }
        // Reached without writing only when selectedType is outside 0–3, with itemWritten still
        // false from onSlotPicked's begin().
        if (!this.itemWritten) {
            return true;
        }
		this.written = true;
        rom.beginLog();
        RichTextItem item = new RichTextItem(savedName);
        byte[] itemBytes = item.getBytes();
        // The name fills a 14-byte field. For example, a 6-byte name leaves bytes 0–5 as text and
        // 6–13 zero, and then byte 6 is overwritten with 0xFF below.
        byte[] nameBuffer = new byte[14];
        int copyLen = Math.min(itemBytes.length, 14);
        System.arraycopy(itemBytes, 0, nameBuffer, 0, copyLen);
        if (copyLen == 14) {
            nameBuffer[13] = -1;
        }
        rom.writeAt(currentSlot.end, nameBuffer);
        // A name of 14 bytes or more already ends in the terminator at byte 13.
        if (itemBytes.length < ItemListReader.NAME_LENGTH) {
            rom.writeByte(currentSlot.end + itemBytes.length, 255);
        }
        // Assuming alignTo4 rounds up (as the note further down says), with offset 0x800000 and a
        // 0x6A-byte patch the icon goes at 0x80006C and the palette at the next multiple of 4
        // after the icon.
        int iconOffset = HexFormat.alignTo4(offset + romOffset);
        byte[] iconData = getIconBytes(selectedType);
        rom.writeAt(iconOffset, iconData);
        // Counted from where the icon went, past the gap that rounded its offset up to 4.
        romOffset = iconOffset - offset;
        romOffset += iconData.length;
        int paletteOffset = HexFormat.alignTo4(offset + romOffset);
        byte[] paletteData = getPaletteBytes(selectedType);
        rom.writeAt(paletteOffset, paletteData);
        romOffset = paletteOffset - offset;
        romOffset += paletteData.length;
        // The slot's icon-table entry holds two pointers: the icon at +0 and the palette at +4.
        rom.writePointer(currentSlot.offset, iconOffset);
        rom.writePointer(currentSlot.offset + 4, paletteOffset);
        String note = noteEdit.getText().toString();
        if (!TextUtils.isEmpty(note)) {
            // The description goes directly after the palette without alignment, ends in 0xFF, and
            // its address is stored at record offset +20.
            int noteOffset = offset + romOffset;
            byte[] noteBytes = new RichTextItem(note).getBytes();
            rom.writeAt(noteOffset, noteBytes);
            rom.writeByte(noteBytes.length + noteOffset, 255);
            rom.writePointer(currentSlot.end + 20, noteOffset);
        }
		// Saves the ROM and logs the change under SP_ITEM with the added type and the replaced
		// slot's label.
		rom.save();
		rom.logEntry(CoverSection.SP_ITEM, addLabel, label);
        return true;
    }

    /**
     * Renames the selected spinner entry to str with its 1-based index; the update is posted
     * through runOnUiThread so it runs on the UI thread whichever thread calls this.
     */
    public final void prepareSlot(String str) {
        RichTextItem richTextItem = new RichTextItem(str);
        int selectedItemPosition = slotSpinner.getSelectedItemPosition();
        richTextItem.setIndex(selectedItemPosition + 1);
		runOnUiThread(() -> {
                updateListSlot(selectedItemPosition, richTextItem);
            });
    }

    /**
     * Builds a new currentSlot for 0-based position i and selects that position in the spinner on
     * the UI thread.
     */
    public final void addSlot(final int i) {
        int i2 = i + 1;
        app.cache.rom.tools.io.ActionListAdapter romData = rom.getActionList();
        currentSlot = new SlotRange();
        currentSlot.start = i2;
        // For example, position 0 gives slot 1, with its record ENTRY_SIZE bytes past
        // itemDataOffset and its icon entry 8 bytes past the table start.
        currentSlot.end = romData.itemDataOffset() + (i2 * ItemListReader.ENTRY_SIZE);
        currentSlot.offset = romData.itemIconTableOffset() + (i2 * 8);
		runOnUiThread(() -> {
				selectSpinnerPosition(i);
            }); 
    }

    // 处理传入的范围字符串
    public final List<IntRange2> parseSlotRanges() {
        String rangeStr = rangeEditText.getText().toString();
        if (TextUtils.isEmpty(rangeStr)) {
            return new ArrayList<>();
        }
        // The upper bound is the size of the list the group refers to: items for position 0,
        // Pokémon otherwise.
        int weight = groupSpinner.getSelectedItemPosition();
        int maxIndex = (weight == 0 ? itemList : filteredItems).size();
        // Full-width commas are treated as ASCII commas, so either separator works.
        String[] parts = rangeStr.replace("，", ",").split(",");
        List<IntRange2> rangeList = new ArrayList<IntRange2>();
        for (String part : parts) {
            String[] range = part.split("-");
            if (range.length >= 2) {
                int start = -1;
                int end = -1;
                try {
                    // Values are hexadecimal, so "5-A" parses to the range 5–10.
                    start = Integer.parseInt(range[0].trim(), 16);
                    end = Integer.parseInt(range[1].trim(), 16);
                } catch (NumberFormatException ignored) {
                }
                // A part that fails to parse keeps the value -1 and is dropped, as is any value
                // above maxIndex; the other parts are still kept.
                if (start != -1 && end != -1 && start <= maxIndex && end <= maxIndex) {
                    rangeList.add(new IntRange2(start, end));
                }
            } else {
                int value = -1;
                try {
                    value = Integer.parseInt(range[0].trim(), 16);
                } catch (NumberFormatException ignored) {
                }
                if (value != -1 && value <= maxIndex) {
                    rangeList.add(new IntRange2(value, value));
                }
            }
        }
		return rangeList;
    }

    /**
     * Returns the built-in 24x24 icon for type i and clears any imported icon, along with that
     * type's cached icon and palette bytes, so later sizing and writing use the defaults.
     */
    public final Bitmap getSlotBitmap(int i) {
        Bitmap bitmap = this.bitmapCache.get(i);
        this.iconBitmap = null;
        this.dataCache.remove(i);
        this.paletteCache.remove(i);
        if (bitmap == null) {
            byte[] iconBytes = getIconBytes(i);
            byte[] unpacked = ByteArrayUnpacker.unpack(iconBytes, getPaletteBytes(i));
            // The caches for i were removed just above, so getIconBytes and getPaletteBytes return
            // the built-in data here.
            bitmap = TileCodec.decodePair(unpacked, 0, iconBytes.length, 24, 24).getBitmap();
            this.bitmapCache.put(i, bitmap);
        }
        return bitmap;
    }

    /**
     * Only the BPEE and BPRE versions are handled; saveItem refuses any other version.
     */
    public final boolean isUnsupportedVersion() {
        Constants version = rom.getGameVersion();
        return version != Constants.BPEE && version != Constants.BPRE;
    }

    /**
     * Same lookup order as getPaletteBytes: the cached imported icon first, then the built-in
     * icons for types 0–3, then an empty array.
     */
    public final byte[] getIconBytes(int i) {
        byte[] bArr = this.dataCache.get(i);
        if (bArr != null) {
            return bArr;
        }
        if (i == 0) {
            return SpecialItemData.getIconOne();
        }
        if (i == 1) {
            return SpecialItemData.getIconTwo();
        }
        if (i == 2) {
            return SpecialItemData.getIconThree();
        }
        if (i == 3) {
            return SpecialItemData.getIconFour();
        }
        return new byte[0];
    }

    public final void pickIconFile() {
		FileBrowserActivity.startWithType(this, "导入道具图标", 1, this.iconFileListener);
    }

    /**
     * Adds the patch size, the icon and palette sizes (each rounded up to 4 as confirmAddItem
     * places them) and the note length, giving the byte count to ask placeInFreeSpace for.
     */
    public final int computeRequiredSize() {
        if (isUnsupportedVersion()) {
            return 0;
        }
        int patchSize = 0;
        int selectedIndex = this.typeSpinner.getSelectedItemPosition();
        if (selectedIndex == 0) {
            patchSize = 0 + actionAdapter.getYsyPatch().size();
        } else if (selectedIndex == 1) {
			patchSize = 0 + this.actionAdapter.getZlcPatch().size();
		} else if (selectedIndex == 2) {
			patchSize = 0 + actionAdapter.getBjbPatch().size();
		} else if (selectedIndex == 3) {
            int mainSize = this.actionAdapter.getSpriteData().length + 0;
            List<IntRange2> parseSlotRanges = parseSlotRanges();
            int selectedItemPosition = this.groupSpinner.getSelectedItemPosition();
            int value = numberEditText.getIntValue();
            // Requires at least one parsed range; saveItem checks this before the sizing runs.
            int i2 = parseSlotRanges.get(0).start;
            int i3 = parseSlotRanges.get(parseSlotRanges.size() - 1).end;
            patchSize = actionAdapter.getCjjPatch(selectedItemPosition == 1, value, i2, i3, subtractRanges(parseSlotRanges, i2, i3)).size() + mainSize;
		}
        int i5 = HexFormat.alignTo4(patchSize);
        if (this.iconBitmap == null) {
            i5 += HexFormat.alignTo4(getIconBytes(selectedIndex).length);
			i5 += HexFormat.alignTo4(getPaletteBytes(selectedIndex).length);
        } else {
            // An imported icon is compressed here and cached per type, so confirmAddItem writes
            // exactly the bytes counted. This sizing step must therefore run before the write.
            TileSet result = new TileSet(this.iconBitmap, 16);
            byte[] iconBytes = Lz77Codec.compress(result.getActivityData());
            byte[] paletteBytes = Lz77Codec.compress(TileCodec.packColorArray(result.getColors()));
            this.dataCache.put(selectedIndex, iconBytes);
            this.paletteCache.put(selectedIndex, paletteBytes);
            i5 += HexFormat.alignTo4(iconBytes.length);
			i5 += HexFormat.alignTo4(paletteBytes.length);
        }
		String note = noteEdit.getText().toString();
        if (!TextUtils.isEmpty(note)) {
            // The note's encoded length is added last, matching its unaligned place after the
            // palette.
            i5 += new RichTextItem(note).getLength();
        }
        return i5;
    }

    /**
     * Checks the version and, for the lottery type, that the ranges are not empty, and only then
     * asks for free space.
     */
    public final void saveItem() {
        if (isUnsupportedVersion()) {
            showToast("版本不支持");
            return;
        }
        if (typeSpinner.getSelectedItemPosition() == 3 && parseSlotRanges().isEmpty()) {
            showToast("奖品范围填写有误");
            return;
        }
        // get() returns the size needed and set() receives the chosen offset in its first
        // argument; the second argument is not used.
        placeInFreeSpace(new IntProvider() {
            @Override
            public int get() {
                return computeRequiredSize();
            }
            @Override
            public void set(int i2, int i3) {
                onSlotPicked(i2);
            }
        });
	}

    /**
     * Runs the write inside saveActionList: begin() performs or skips the write, and finish()
     * reports the result.
     */
    public final void onSlotPicked(final int offset) {
		BeginFinishAction action = new BeginFinishAction() {
				@Override
				public void finish() {
                    if (!TextUtils.isEmpty(resultMessage)) {
						categoryLabel.setText(resultMessage);
					}
                    if (itemWritten) {
                        ToastUtil.makeToast(ActivityAddSpecialItem.this, "保存成功");
                    } else {
                        ToastUtil.makeToast(ActivityAddSpecialItem.this, "保存失败");
                    }
				}

				@Override
				public void begin() {
					itemWritten = false;
					resultMessage = "";
                    // After a save that has already written, begin() reports success and does not
                    // write the same data a second time.
                    if (written) {
                        itemWritten = true;
                    } else {
                        itemWritten = confirmAddItem(offset);
                    }
                }
            };
		saveActionList(action);
    }

    /**
     * Collects the indices from i up to i2 (exclusive) that are in none of the ranges, merging
     * consecutive indices into ranges; an empty list gives an empty result.
     */
    public final List<IntRange2> subtractRanges(List<IntRange2> list, int i, int i2) {
        List<IntRange2> resultList = new ArrayList<IntRange2>();
        if (list.isEmpty()) {
            return resultList;
        }
        List<Integer> arrayList = new ArrayList<>();
        for (IntRange2 slotRange : list) {
            for (int i3 = slotRange.start; i3 <= slotRange.end; i3++) {
                arrayList.add(i3);
            }
        }
        IntRange2 slotRange1 = null;
        // Each index is checked against the expanded list, so the work grows with the span times
        // the number of listed indices.
        while (i < i2) {
            if (!arrayList.contains(i)) {
                int i5 = i;
                if (slotRange1 == null) {
                    slotRange1 = new IntRange2(i5, i5);
                    resultList.add(slotRange1);
                } else if (slotRange1.end + 1 == i5) {
                    slotRange1.end = slotRange1.end + 1;
                } else {
                    slotRange1 = new IntRange2(i5, i5);
                    resultList.add(slotRange1);
                }
            }
            i++;
        }
        return resultList;
    }

    // 选择精灵弹窗
    public final void showPokemonPicker() {
        // The dialog is created only once and keeps the list it was given; later calls return at
        // once.
        if (pokemonDialog != null) {
            return;
        }
        pokemonDialog = new SelectionDialog(context, filteredItems, "请选择可抽中的精灵");
        pokemonDialog.setConfirmListener(pickConfirmListener);
    }

    // 选择道具
    public final void showItemDialog() {
        // Created once with itemList as it stands at that moment; initLists calls this after the
        // list has loaded.
        if (itemDialog != null) {
            return;
        }
        itemDialog = new SelectionDialog(context, itemList, "请选择可抽中的道具");
        itemDialog.setConfirmListener(pickConfirmListener);
    }

    public void onFileSelected(FileEntry file) {
        importIcon(file);
    }

    private void importIcon(FileEntry file) {
		Bitmap bitmap = BitmapFactory.decodeStream(file.openStream());
        // Only a decoded bitmap of exactly 24x24 is accepted, matching the icon size that
        // getSlotBitmap decodes.
        if (bitmap != null && bitmap.getWidth() == 24 && bitmap.getHeight() == 24) {
            this.iconBitmap = bitmap;
			this.iconView.setImageBitmap(bitmap);
            showToast("导入成功");
            return;
        }
        showToast("只能导入24*24大小的图片");
    }

    /**
     * Holds the slot number and the two addresses worked out from it; the default start of 1 is
     * kept until addSlot or onItemTypeSelected sets the fields.
     */
    public static class SlotRange {
        public int start = 1;
        public int end = 0;
        public int offset = 0;

        public SlotRange() {}
    }
}

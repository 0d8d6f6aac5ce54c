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

import app.app.tools.tools.tools.app.TaskExecutor;
import app.db.callback.BeginFinishAction;
import app.core.tools.callback.LoadCallback;
import app.db.callback.OpenCloseAction;
import app.util.ByteArrayUnpacker;
import app.util.NumberUtils;
import app.util.ToastUtils;
import app.codec.lz77.BackgroundResult;
import app.codec.lz77.Lz77Codec;
import app.core.tools.common.image.TileCodec;
import app.core.tools.common.loader.ItemLoader;
import app.base.fetch.model.cache.PokemonLoader;
import app.core.tools.common.rom.ByteWriter;
import app.cache.io.MapConstants;
import app.core.tools.common.rom.RecordType;
import app.core.tools.common.text.IndexRange;
import app.input.codec.RichTextItem;
import app.core.tools.dialog.ConfirmListener;
import app.core.tools.dialog.SelectionDialog;
import app.editor.callback.FileEntry;
import app.core.tools.file.FileSelectListener;
import app.settings.AppConfig;
import app.settings.GameVersion;
import app.core.tools.listener.SpecialItemIconListener;
import app.core.tools.patch.ActionListAdapter;
import app.core.tools.patch.SpecialItemData;
import app.firmware.patch.codegen.BinaryPatch;

public class ActivityAddSpecialItem extends RomBaseActivity {
    public ItemLoader itemLoader;
    public ActionListAdapter actionAdapter;
    public SelectionDialog pokemonDialog;
    public Spinner groupSpinner;
    public TextView intervalLayout;
    public LinearLayout rangeLayout;
    public TextView categoryLabel;
    public EditText noteEdit;
    public SlotRange currentSlot;
    public Spinner typeSpinner;
    public boolean itemWritten;
    public PokeTextSpinner slotSpinner;
    public ImageView iconView;
    public EditText nameEdit;
    public NumberEditText numberEditText;
    public EditText rangeEditText;
    public boolean written;
    public String resultMessage;
    public PokemonLoader pokemonLoader;
    public SelectionDialog itemDialog;
    public final List<ArrayAdapter<String>> adapters = new ArrayList<>();
    public List<RichTextItem> itemList = new CopyOnWriteArrayList<>();
    public String groupMap = null;
    public Bitmap iconBitmap = null;
    public List<RichTextItem> filteredItems = null;
    public final Map<Integer, Bitmap> bitmapCache = new HashMap<>();
    public final Map<Integer, byte[]> dataCache = new HashMap<>();
    public final Map<Integer, byte[]> paletteCache = new HashMap<>();

    public final ConfirmListener pickConfirmListener = this::onPickConfirm;
    public final FileSelectListener iconFileListener = new SpecialItemIconListener(this);

    private void updateListSlot(int i, RichTextItem item) {
		slotSpinner.setItemAt(i, item);
    }

    private void onItemTypeSelected(int i, boolean z) {
        int index = i + 1;
        if (currentSlot != null && currentSlot.start != index) {
            currentSlot.start = index;
            MapConstants romData = rom.getRomData();
            int nameOffset = romData.getNameOffset();
            int startOffset = romData.getStartOffset();
            currentSlot.end = startOffset + (index * 44);
            currentSlot.offset = nameOffset + (index * 8);
        }
    }

    private void onIconClick(View v) {
		pickIconFile();
    }

    private void onShowPicker(View v) {
        int selectedItemPosition = groupSpinner.getSelectedItemPosition();
        List<IndexRange> parseSlotRanges = parseSlotRanges();
        Map<Integer, Boolean> selection = new HashMap<>();
        for (IndexRange slotRange : parseSlotRanges) {
            for (int i = slotRange.start; i <= slotRange.end; i++) {
                selection.put(i - 1, true);
            }
        }
        if (selectedItemPosition == 0) {
			showItemDialog();
            itemDialog.setItems(selection);
            itemDialog.show();
        } else {
			showPokemonPicker();
            pokemonDialog.setItems(selection);
            pokemonDialog.show();
        }
    }

    private void checkSlots() {
        boolean firstHeroFound = false;
        for (int i = 0; i < itemList.size(); i++) {
            RichTextItem item = itemList.get(i);
            if (isFinishing()) {
                return;
            }
            item.refreshState();
            if (!firstHeroFound && RichTextItem.isSpecialItem(item.getTerminatedBytes())) {
				firstHeroFound = true;
				addSlot(i);
			}

        }
	}

    private void onPickConfirm(View view) {
		List<IndexRange> slotRanges = new ArrayList<>();
        IndexRange slotRange = null;
		List<Boolean> list;
		if (itemDialog != null && itemDialog.isShowing()) {
			list = itemDialog.getSelection();
		} else {
			list = pokemonDialog.getSelection();
		}
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i)) {
				int index = i + 1;
                if (slotRange == null) {
                    slotRange = new IndexRange(index, index);
                    slotRanges.add(slotRange);
                } else {
                    if (slotRange.end + 1 == index) {
                        slotRange.end++;
                    } else {
                        slotRange = new IndexRange(index, index);
                        slotRanges.add(slotRange);
                    }
                }
			}
		}
		String s = IndexRange.toRangeString(slotRanges);
        rangeEditText.setText(s);
		rangeEditText.setSelection(s.length());
		actionAdapter.refresh();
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
		TaskExecutor.execute(this::checkSlots);
    }

    // 当前道具
    public final void selectCurrentItem() {
		int i = 0;
        for (int i2 = 0; i2 < itemList.size(); i2++) {
            if (RichTextItem.isSpecialItem(itemList.get(i2).getTerminatedBytes())) {
				i = i2;
				break;
			}
		}
		addSlot(i);
	}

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
		super.onCreate(bundle);
		setContentView(R.layout.dialog_add_bag_item);
        actionAdapter = new ActionListAdapter(rom.getRomData());
        this.bindViews();
        // 设置 slotSpinner 的物品点击事件
		this.slotSpinner.setOnItemSelectedListener(this :: onItemTypeSelected);
		Button saveButton = (Button) findViewById(R.id.btn_add_bag_save);
		saveButton.setOnClickListener(this :: onSaveClick);
		this.typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				@SuppressLint("SetTextI18n") public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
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
								groupSpinner.setAdapter(adapters.get(2));
								intervalLayout.setText("填写范围格式为：“5-A,34-3E”(十六进制)");
								nameEdit.setHint("抽奖机");
								rangeEditText.setText("");
								actionAdapter.refresh();
								break;
							}
					}
                    iconView.setImageBitmap(getSlotBitmap(i));
					selectCurrentItem();
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
			});
		groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
					written = false;
					nameEdit.setText("");
					rangeEditText.setText("");
					actionAdapter.refresh();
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
					written = false;
				}
			});
		this.iconView.setOnClickListener(this :: onIconClick);
        findViewById(R.id.btn_add_changeContent).setOnClickListener(this :: onShowPicker);
        this.initLists();
    }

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
		itemLoader = new ItemLoader(rom);
		pokemonLoader = new PokemonLoader(rom);
        loadData(new LoadCallback() {
            @Override
            public void onLoaded() {
                slotSpinner.setDataList(itemList);
                showItemDialog();
                loadFromRom();
            }

            @Override
            public void load() {
                itemList = itemLoader.getList();
                filteredItems = pokemonLoader.getList();
            }
        });
	}

    // 将所选特殊道具的补丁、名称、图标与说明写入空位地址
    public final boolean confirmAddItem(final int offset) {
        int selectedType = this.typeSpinner.getSelectedItemPosition();
		GameVersion version = rom.getVersion();
        String itemInput1 = nameEdit.getText().toString();
        String label = "替换道具【" + itemList.get(slotSpinner.getSelectedItemPosition()) + "】";
        String savedName = "";
        String addLabel;
        int romOffset;
        BinaryPatch patch;
        if (selectedType == 0) {
            int patchSize;
            if (version == GameVersion.BPEE) {
                int offset1 = rom.getRomData().getPatchOffset();
                if (offset1 > 0) {
                    rom.writeBytes(offset1 + 2, AppConfig.assemble("nop\nldr r0,[pc]\nbx r0"));
					rom.writeInt(offset1 + 8, offset + 257);
				}
                int offset2 = rom.getRomData().getEndOffset();
                if (offset2 > 0) {
                    rom.writeBytes(offset2 + 12, AppConfig.assemble("ldr r0,[pc]\nbx r0\nnop\nnop\nnop"));
					rom.writeInt(offset2 + 16, offset + 1);
				}
                patch = actionAdapter.getHiddenPatch();
                patch.setPosition(offset);
				rom.writeBytes(offset, patch.getBytes());
				patchSize = patch.getSize();
            } else {
                int offset1 = rom.getRomData().getPatchOffset();
                if (offset1 > 0) {
                    rom.writeBytes(offset1 + 2, AppConfig.assemble("nop\nldr r0,[pc]\nbx r0"));
					rom.writeInt(offset1 + 8, offset + 257);
				}
                int offset2 = rom.getRomData().getHookOffset();
                if (offset2 > 0) {
                    rom.writeBytes(offset2 + 2, AppConfig.assemble("nop\nldr r1,[pc]\nbx r1"));
					rom.writeInt(offset2 + 8, offset + 1);
				}
                patch = actionAdapter.getHiddenPatch();
                patch.setPosition(offset);
				rom.writeBytes(offset, patch.getBytes());
                patchSize = patch.getSize();
            }
            romOffset = 0 + patchSize;
            if (TextUtils.isEmpty(itemInput1)) {
                itemInput1 = "隐身衣";
            }
            this.prepareSlot(itemInput1);
            rom.writeShort(currentSlot.end + 14, currentSlot.start);
            rom.writeByte(currentSlot.end + 26, MapConstants.ACTION_LIST_OFFSET);
            rom.writeByte(currentSlot.end + 27, 2);
            rom.writeInt(currentSlot.end + 28, offset + 45);
            this.itemWritten = true;
            resultMessage = "成功添加道具【" + itemInput1 + "】\n空位地址：0x" + NumberUtils.toHex8(offset) + "\n编号：0x" + NumberUtils.toHex8(currentSlot.start);
            addLabel = "添加【隐身衣】道具";
            savedName = itemInput1;
        } else if (selectedType == 1) {
			patch = this.actionAdapter.getKeyPatch();
			patch.setPosition(offset);
			rom.writeBytes(offset, patch.getBytes());
			romOffset = patch.getSize() + 0;
			if (TextUtils.isEmpty(itemInput1)) {
				itemInput1 = "精灵治疗仓";
			}
			prepareSlot(itemInput1);
			rom.writeShort(currentSlot.end + 14, currentSlot.start);
			rom.writeByte(currentSlot.end + 26, MapConstants.ACTION_LIST_OFFSET);
			rom.writeByte(currentSlot.end + 27, 2);
			rom.writeInt(currentSlot.end + 28, offset + 1);
			itemWritten = true;
			resultMessage = "成功添加道具【" + itemInput1 + "】\n空位地址：0x" + NumberUtils.toHex8(offset) + "\n编号：0x" + NumberUtils.toHex4(currentSlot.start);
			addLabel = "添加【精灵治疗仓】道具";
			savedName = itemInput1;
        } else if (selectedType == 2) {
			patch = this.actionAdapter.getBagPatch();
			patch.setPosition(offset);
            rom.writeBytes(offset, patch.getBytes());
			romOffset = patch.getSize() + 0;
            if (TextUtils.isEmpty(itemInput1)) {
                itemInput1 = "笔记本电脑";
            }
			this.prepareSlot(itemInput1);
            rom.writeShort(currentSlot.end + 14, currentSlot.start);
            rom.writeByte(currentSlot.end + 26, MapConstants.ACTION_LIST_OFFSET);
			rom.writeByte(currentSlot.end + 27, 2);
            rom.writeInt(currentSlot.end + 28, offset + 1);
			itemWritten = true;
            resultMessage = "成功添加道具【" + itemInput1 + "】\n" + "空位地址：0x" + NumberUtils.toHex8(offset) + "\n编号：0x" + NumberUtils.toHex4(currentSlot.start);
            addLabel = "添加【笔记本电脑】道具";
            savedName = itemInput1;
        } else if (selectedType == 3) {
            List<IndexRange> rangeList = parseSlotRanges();
            int selectMode = groupSpinner.getSelectedItemPosition();
            String rangeString = selectMode + ";" + IndexRange.toRangeString(rangeList);
            if (!rangeString.equals(groupMap)) {
                groupMap = rangeString;
                String groupName;
                if (selectMode == 0) {
                    groupName = "道具";
                } else {
                    groupName = "精灵";
                }
                int startOffset = rom.getRomData().getStartOffset();
                byte[] b = rom.readBytes(startOffset, 44);
                ByteWriter.writeShort(b, 14, currentSlot.start);
                ByteWriter.writeByte(b, 26, MapConstants.ACTION_LIST_OFFSET);
                ByteWriter.writeByte(b, 27, 2);
                ByteWriter.writeInt(b, 28, offset + 1);
                rom.writeBytes(currentSlot.end, b);
                byte[] mainPatch = actionAdapter.getMainPatchBytes();
                rom.writeBytes(offset, mainPatch);
                int patchSize = mainPatch.length + 0;
                int count = numberEditText.getIntValue();
                int rangeStart = rangeList.get(0).start;
                int rangeEnd = rangeList.get(rangeList.size() - 1).end;
                List<IndexRange> missingRanges = subtractRanges(rangeList, rangeStart, rangeEnd);
                patch = actionAdapter.buildLotteryPatch(selectMode == 1, count, rangeStart, rangeEnd, missingRanges);
                patch.setPosition(mainPatch.length + offset);
                rom.writeBytes(mainPatch.length + offset, patch.getBytes());
                romOffset = patch.getSize() + patchSize;
				if (TextUtils.isEmpty(itemInput1)) {
					itemInput1 = groupName + "抽奖机";
				}
				addLabel = "添加【" + groupName + "抽奖机】道具";
                this.prepareSlot(itemInput1);
                this.itemWritten = true;
                resultMessage = "成功添加道具【" + itemInput1 + "】\n空位地址：0x" + NumberUtils.toHex8(offset) + "\n编号：0x" + NumberUtils.toHex4(currentSlot.start);
                savedName = itemInput1;
            } else {
                itemWritten = true;
                resultMessage = "请勿重复保存";
                addLabel = "";
                romOffset = 0;
            }
        } else {
            addLabel = "";
            romOffset = 0;
        }
        if (!this.itemWritten) {
            return true;
        }
		this.written = true;
        rom.saveStart();
        RichTextItem item = new RichTextItem(savedName);
        byte[] itemBytes = item.getBytes();
        byte[] nameBuffer = new byte[14];
        int copyLen = Math.min(itemBytes.length, 14);
        System.arraycopy(itemBytes, 0, nameBuffer, 0, copyLen);
        if (copyLen == 14) {
            nameBuffer[13] = -1;
        }
        rom.writeBytes(currentSlot.end, nameBuffer);
        rom.writeByte(currentSlot.end + itemBytes.length, 255);
        int iconOffset = NumberUtils.align(offset + romOffset);
        byte[] iconData = getIconBytes(selectedType);
        rom.writeBytes(iconOffset, iconData);
        romOffset += iconData.length;
        int paletteOffset = NumberUtils.align(offset + romOffset);
        byte[] paletteData = getPaletteBytes(selectedType);
        rom.writeBytes(paletteOffset, paletteData);
        romOffset += paletteData.length;
        rom.writeInt(currentSlot.offset, iconOffset);
        rom.writeInt(currentSlot.offset + 4, paletteOffset);
        String note = noteEdit.getText().toString();
        if (!TextUtils.isEmpty(note)) {
            int noteOffset = offset + romOffset;
            byte[] noteBytes = new RichTextItem(note).getBytes();
            rom.writeBytes(noteOffset, noteBytes);
            rom.writeByte(noteBytes.length + noteOffset, 255);
            rom.writeInt(currentSlot.end + 20, noteOffset);
        }
		rom.commit();
		rom.saveRecord(RecordType.SP_ITEM, addLabel, label);
        return true;
    }

    public final void prepareSlot(String str) {
        RichTextItem richTextItem = new RichTextItem(str);
        int selectedItemPosition = slotSpinner.getSelectedItemPosition();
        richTextItem.setIndex(selectedItemPosition + 1);
		runOnUiThread(() -> {
                updateListSlot(selectedItemPosition, richTextItem);
            });
    }

    public final void addSlot(final int i) {
        int i2 = i + 1;
        MapConstants romData = rom.getRomData();
        currentSlot = new SlotRange();
        currentSlot.start = i2;
        currentSlot.end = romData.getStartOffset() + (i2 * 44);
        currentSlot.offset = romData.getNameOffset() + (i2 * 8);
		runOnUiThread(() -> {
				selectSpinnerPosition(i);
            }); 
    }

    // 处理传入的范围字符串
    public final List<IndexRange> parseSlotRanges() {
        String rangeStr = rangeEditText.getText().toString();
        if (TextUtils.isEmpty(rangeStr)) {
            return new ArrayList<>();
        }
        int weight = groupSpinner.getSelectedItemPosition();
        int maxIndex = (weight == 0 ? itemList : filteredItems).size();
        String[] parts = rangeStr.replace("，", ",").split(",");
        List<IndexRange> rangeList = new ArrayList<IndexRange>();
        for (String part : parts) {
            String[] range = part.split("-");
            if (range.length >= 2) {
                int start = -1;
                int end = -1;
                try {
                    start = Integer.parseInt(range[0].trim(), 16);
                    end = Integer.parseInt(range[1].trim(), 16);
                } catch (NumberFormatException ignored) {
                }
                if (start != -1 && end != -1 && start <= maxIndex && end <= maxIndex) {
                    rangeList.add(new IndexRange(start, end));
                }
            } else {
                int value = -1;
                try {
                    value = Integer.parseInt(range[0].trim(), 16);
                } catch (NumberFormatException ignored) {
                }
                if (value != -1 && value <= maxIndex) {
                    rangeList.add(new IndexRange(value, value));
                }
            }
        }
		return rangeList;
    }

    public final Bitmap getSlotBitmap(int i) {
        Bitmap bitmap = this.bitmapCache.get(i);
        this.iconBitmap = null;
        if (bitmap == null) {
            byte[] iconBytes = getIconBytes(i);
            byte[] unpacked = ByteArrayUnpacker.unpack(iconBytes, getPaletteBytes(i));
            bitmap = TileCodec.decodeTiles(unpacked, 0, iconBytes.length, 24, 24).toBitmap();
            this.bitmapCache.put(i, bitmap);
        }
        return bitmap;
    }

    public final boolean isUnsupportedVersion() {
        GameVersion version = rom.getVersion();
        return version != GameVersion.BPEE && version != GameVersion.BPRE;
    }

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

    public final int computeRequiredSize() {
        if (isUnsupportedVersion()) {
            return 0;
        }
        int i = 0;
        int selectedIndex = this.typeSpinner.getSelectedItemPosition();
        if (selectedIndex == 0) {
            i = 0 + actionAdapter.getHiddenPatch().getSize();
        } else if (selectedIndex == 1) {
			i = 0 + this.actionAdapter.getKeyPatch().getSize();
		} else if (selectedIndex == 2) {
			i = 0 + actionAdapter.getBagPatch().getSize();
		} else if (selectedIndex == 3) {
            int mainSize = this.actionAdapter.getMainPatchBytes().length + 0;
            List<IndexRange> parseSlotRanges = parseSlotRanges();
            int selectedItemPosition = this.groupSpinner.getSelectedItemPosition();
            int value = numberEditText.getIntValue();
            int i2 = parseSlotRanges.get(0).start;
            int i3 = parseSlotRanges.get(parseSlotRanges.size() - 1).end;
            i = actionAdapter.buildLotteryPatch(selectedItemPosition == 1, value, i2, i3, subtractRanges(parseSlotRanges, i2, i3)).getSize() + mainSize;
		}
        int i5 = NumberUtils.align(i);
        if (this.iconBitmap == null) {
            i5 += NumberUtils.align(getIconBytes(selectedIndex).length);
			i5 += NumberUtils.align(getPaletteBytes(selectedIndex).length);
        } else {
            BackgroundResult result = new BackgroundResult(this.iconBitmap, 16);
            byte[] iconBytes = Lz77Codec.compress(result.getTiles());
            byte[] paletteBytes = Lz77Codec.compress(TileCodec.encodeTiles(result.getPalette()));
            this.dataCache.put(selectedIndex, iconBytes);
            this.paletteCache.put(selectedIndex, paletteBytes);
            i5 += NumberUtils.align(iconBytes.length);
			i5 += NumberUtils.align(paletteBytes.length);
        }
		String note = noteEdit.getText().toString();
        if (!TextUtils.isEmpty(note)) {
            i5 += new RichTextItem(note).getSize();
        }
        return i5;
    }

    public final void saveItem() {
        if (isUnsupportedVersion()) {
            ToastUtils.show("版本不支持");
            return;
        }
        if (typeSpinner.getSelectedItemPosition() == 3 && parseSlotRanges().isEmpty()) {
            ToastUtils.show("奖品范围填写有误");
            return;
        }
        placeInFreeSpace(new OpenCloseAction() {
            @Override
            public int getValue() {
                return computeRequiredSize();
            }
            @Override
            public void setValue(int i2, int i3) {
                onSlotPicked(i2);
            }
        });
	}

    public final void onSlotPicked(final int offset) {
		BeginFinishAction action = new BeginFinishAction() {
				@Override
				public void onOpen() {
                    if (!TextUtils.isEmpty(resultMessage)) {
						categoryLabel.setText(resultMessage);
					}
                    if (itemWritten) {
                        ToastUtils.show(ActivityAddSpecialItem.this, "保存成功");
                    } else {
                        ToastUtils.show(ActivityAddSpecialItem.this, "保存失败");
                    }
				}

				@Override
				public void onClose() {
					itemWritten = false;
					resultMessage = "";
                    if (written) {
                        itemWritten = true;
                    } else {
                        itemWritten = confirmAddItem(offset);
                    }
                }
            };
		beginFinish(action);
    }

    public final List<IndexRange> subtractRanges(List<IndexRange> list, int i, int i2) {
        List<IndexRange> resultList = new ArrayList<IndexRange>();
        if (list.isEmpty()) {
            return resultList;
        }
        List<Integer> arrayList = new ArrayList<>();
        for (IndexRange slotRange : list) {
            for (int i3 = slotRange.start; i3 <= slotRange.end; i3++) {
                arrayList.add(i3);
            }
        }
        IndexRange slotRange1 = null;
        while (i < i2) {
            if (!arrayList.contains(i)) {
                int i5 = i + 1;
                if (slotRange1 == null) {
                    slotRange1 = new IndexRange(i5, i5);
                    resultList.add(slotRange1);
                } else if (slotRange1.end + 1 == i5) {
                    slotRange1.end = slotRange1.end + 1;
                } else {
                    slotRange1 = new IndexRange(i5, i5);
                    resultList.add(slotRange1);
                }
            }
            i++;
        }
        return resultList;
    }

    // 选择精灵弹窗
    public final void showPokemonPicker() {
        if (pokemonDialog != null) {
            return;
        }
        pokemonDialog = new SelectionDialog(context, filteredItems, "请选择可抽中的精灵");
        pokemonDialog.setConfirmListener(pickConfirmListener);
    }

    // 选择道具
    public final void showItemDialog() {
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
        if (bitmap != null && bitmap.getWidth() == 24 && bitmap.getHeight() == 24) {
            this.iconBitmap = bitmap;
			this.iconView.setImageBitmap(bitmap);
            showToast("导入成功");
            return;
        }
        showToast("只能导入24*24大小的图片");
    }

    public static class SlotRange {
        public int start = 1;
        public int end = 0;
        public int offset = 0;

        public SlotRange() {}
    }
}

/*
 * Edits one Pokédex record of the loaded ROM at a time: the dex name, height, weight, description
 * text (plus a second description on Ruby projects), and the scale and offset values for the
 * sprite and trainer pictures, with a preview of both pictures. loadSlots reads every species name
 * and the table that maps species to dex numbers, builds one spinner entry per dex number, then
 * shows dex number 1; loadSlotAt reads one record into the widgets. Moving a species to another
 * dex number only changes changedPairs and the shown rows until save. Saving runs buildDataBuffers
 * to collect any text that needs new space, then writeSlotData writes the record, the moved texts
 * and the changed table entries, and refreshes the affected spinner rows.
 */
package com.bralerex.tools.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.MyActionBar;
import com.bralerex.tools.widget.NumberControlView;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.PokeTextSpinner;
import com.bralerex.tools.widget.RomOffsetInfoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ui.base.MainThread;
import java.util.Comparator;
import app.app.core.core.core.activity.DensityUtils;
import app.db.callback.OpenCloseAction;
import app.db.callback.Processor;
import app.db.callback.BeginFinishAction;
import app.cache.codec.image.ByteChunk;
import app.gba.editor.core.rom.RomAccessor;
import app.feature.core.dialog.NumberInputDialog;
import app.ui.dialog.SpeciesMoveDialog;
import app.garnelio.editor.menu.MenuItemFactory;
import app.cache.ChoiceLimit;
import app.cache.codec.image.LayerMap;
import app.cache.IntRange2;
import app.cache.OptionBuilder;
import app.util.HexFormat;
import app.loader.delay.ActionListAdapter;
import app.codec.gfx.util.lz77.TileCodec;
import app.base.fetch.model.cache.PokemonLoader;
import app.input.codec.RichTextItem;
import app.settings.Constants;
import app.tree.adapter.BaseListAdapter;
import app.tree.adapter.SparseViewHolder;

public class PokedexActivity extends RomBaseActivity {
    //UI
    public EditText nameField;
    public EditText rubyNameField;
    public EditText entryNameField;
    public NumberEditText sizeEdit;
    public NumberEditText weightEdit;
    public NumberControlView valueControl;
    public NumberControlView rateControl;
    /**
     * Spinner position p stands for dex number p + 1, because speciesEntries starts at dex number
     * 1; every handler converts with + 1.
     */
    public PokeTextSpinner slotSpinner;
    public TextView spriteScaleLabel;
    public TextView trainerScaleLabel;
    public SeekBar spriteScaleBar;
    public SeekBar trainerScaleBar;
    public AppCompatImageView spriteImage;
    public AppCompatImageView trainerImage;
    public CheckBox tintCheckBox;
    public View copyView;
    public Spinner modeSpinner;
    public SpeciesMoveDialog speciesMoveDialog;
    public NumberInputDialog numberInputDialog;
    public RomOffsetInfoView offsetInfoView;

    //资源
    public List<RichTextItem> slotEntries = new CopyOnWriteArrayList<>();
    /**
     * One entry per dex number from 1 upward, each a copy of the first species mapped to that
     * number (or of the placeholder), with its index set to the dex number.
     */
    public List<RichTextItem> speciesEntries;
    /**
     * slotNumbers.get(k) is the dex number of species k + 1, read as unsigned shorts from the
     * table at speciesPicPointer; findSlotIndex, findEntriesForSlot and the save loop all depend
     * on this off-by-one.
     */
    public List<Integer> slotNumbers = new ArrayList<>();
    public PokemonLoader tileFormat;
    /**
     * Filled during save, mapping spinner position to the refreshed row item; finish then applies
     * it to the spinner.
     */
    public Map<Integer, RichTextItem> entryMap;

    public PokedexAdapter adapter;
    public ActionListAdapter actionAdapter = new ActionListAdapter();
    /**
     * Pending (species number, new dex number) moves; they are written to the ROM table only on
     * save and are dropped when any slot is loaded.
     */
    public List<Pair<Integer, Integer>> changedPairs = new ArrayList<>();

    // 选中条目
    public RichTextItem selectedEntry;
    /**
     * ROM address of the description pointer inside the current record, kept so that save can
     * repoint it after the text is moved.
     */
    public int savedPosition;

    //选中条目
    public RichTextItem rubyEntry;
    /**
     * ROM address of the second description pointer; it is set only when the version is a Ruby
     * project.
     */
    public int rubySlot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pocket_monster);
        bindViews();
        // Must follow bindViews, because loading fills the spinner and the dialog that bindViews
        // creates.
        loadSlots();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        actionAdapter.cancel();
    }

    /***********************************************
     *                 加载值
     ************************************************/
    public final void loadSlots(){
        // The species names come from tileFormat, and speciesEntries is rebuilt from scratch on
        // each call.
        this.tileFormat = new PokemonLoader(rom);
        this.speciesEntries = new ArrayList<>();

        // open reads the ROM and fills the lists; close hands them to the spinner and the move
        // dialog and shows dex number 1, so close depends on open having filled them.
        run(new OpenCloseAction() {
            @Override
            public void close() {
                slotSpinner.setDataList(speciesEntries);
                speciesMoveDialog.setAllSpecies(speciesEntries);
                speciesMoveDialog.setOtherSpecies(slotEntries);

                loadSlotAt(1);
            }

            @Override
            public void open() {
                slotEntries = tileFormat.load();
                // Index 0 of slotEntries is this placeholder, so a lookup that finds no species
                // (index 0) shows "-----".
                RichTextItem emptyEntry = new RichTextItem("-----");
                emptyEntry.setIndex(0);
                slotEntries.add(0, emptyEntry);
                actionAdapter.load(slotEntries);

                // Reads one short per entry of slotEntries, placeholder included, so slotNumbers
                // ends up one longer than the number of species.
                int slot = rom.getActionList().speciesPicPointer();
                rom.setPosition(slot);
                for (int i = 0; i < slotEntries.size(); i++) {
                    slotNumbers.add(rom.readUnsignedShortNext());
                }

                // For example, if species 25 is the first whose table value is 7, dex number 7
                // shows a copy of slotEntries.get(25); with no match findSlotIndex gives 0 and the
                // placeholder is used.
                int count = rom.getActionList().nationalDexPicOffset();
                for (int i = 1; i < count; i++){
                    int index = findSlotIndex(i);
                    // A match on the last table value gives an index equal to the list size, which
                    // has no name, so the placeholder is used instead.
                    if (index >= slotEntries.size()) {
                        index = 0;
                    }

                    // Copied so that setting the dex number as index leaves the species list entry
                    // unchanged.
                    RichTextItem entry = slotEntries.get(index).copy();
                    entry.setIndex(i);
                    entry.setUseHex(false);
                    speciesEntries.add(entry);
                }
            }
        });
    }

    /**
     * The encoded name must be under 12 bytes because the record's numeric fields start 12 bytes
     * after the name.
     */
    public final boolean isNameValid(){
        RichTextItem entry = new RichTextItem(entryNameField.getText());
        return entry.encodedLength() < 12;
    }

    /**
     * Collects only text that must go to new space; an empty map means every text is written in
     * place. Modes follow the spinner order: 0 auto, 1 overwrite, 2 redirect, 3 redirect and fill
     * the old text with FF.
     */
    public final LayerMap buildDataBuffers() {
        LayerMap dataBuffers = new LayerMap();

        int mode = modeSpinner.getSelectedItemPosition();
        boolean redirecting = mode >= 2;
        boolean overwriting = mode == 1;
        // Overwrite mode never moves text, so it makes no buffer.
        if (!overwriting) {
            RichTextItem entry = new RichTextItem(nameField.getText());
            int index = selectedEntry.getPosition();
            boolean needsRelocation;
            ChoiceLimit coverSection = ChoiceLimit.NONE;
            // Auto mode moves the text when the ROM marks its location as MULTI, or when the new
            // text is longer than the old; for example, old length 20 and new length 25 moves it,
            // new length 18 does not.
            if (mode == 0) {
                coverSection = rom.getChoiceLimit(index);
                if (coverSection == ChoiceLimit.MULTI) {
                    needsRelocation = true;
                } else {
                    needsRelocation = entry.getLength() > selectedEntry.getLength();
                }
            } else {
                // Modes 2 and 3 always move the text.
                needsRelocation = redirecting;
            }

            if (needsRelocation) {
                // The buffer holds the text bytes followed by one 0xFF byte (-1) as terminator, so
                // encodedLength must exceed the raw byte count by at least one.
                byte[] buffer = new byte[entry.encodedLength()];
                byte[] newNameBytes = entry.getBytes();
                System.arraycopy(newNameBytes, 0, buffer, 0, newNameBytes.length);
                buffer[newNameBytes.length] = -1;

                ByteChunk dataBlock = new ByteChunk(index, buffer, 0);
                // The tag keeps the location's limit so that writeSlotData can decide in auto mode
                // whether to wipe the old text.
                dataBlock.setTag(coverSection);
                // writeSlotData reads this key back; when the key is absent, it writes the text in
                // place.
                dataBuffers.put("description1Buffer", dataBlock);
            }
        }

        if (!overwriting){
            // The second description is handled only while its field is visible, which loadSlotAt
            // sets for Ruby projects only.
            if (rubyNameField.getVisibility() == View.VISIBLE) {
                RichTextItem entry = new RichTextItem(rubyNameField.getText());
                int index = rubyEntry.getPosition();
                boolean needsRelocation;
                ChoiceLimit coverSection = ChoiceLimit.NONE;
                if (mode == 0) {
                    coverSection = rom.getChoiceLimit(index);
                    if (coverSection == ChoiceLimit.MULTI) {
                        needsRelocation = true;
                    } else {
                        needsRelocation = entry.getLength() > rubyEntry.getLength();
                    }
                } else {
                    needsRelocation = redirecting;
                }

                if (needsRelocation) {
                    byte[] buffer = new byte[entry.encodedLength()];
                    byte[] newNameBytes = entry.getBytes();
                    System.arraycopy(newNameBytes, 0, buffer, 0, newNameBytes.length);
                    buffer[newNameBytes.length] = -1;

                    ByteChunk dataBlock = new ByteChunk(index, buffer, 0);
                    dataBlock.setTag(coverSection);
                    dataBuffers.put("description2Buffer", dataBlock);
                }
            }
        }

        return dataBuffers;
    }

    /***********************************************
     *                 界面监听
     ************************************************/

    @SuppressLint("SetTextI18n")
    public final void bindViews(){
        // Every loader and handler writes to these fields, so this method must run before any
        // load.
        nameField = (EditText) findViewById(R.id.name);
        rubyNameField = (EditText) findViewById(R.id.rubyName);
        entryNameField = (EditText) findViewById(R.id.entryName);
        sizeEdit = (NumberEditText) findViewById(R.id.sizeInput);
        weightEdit = (NumberEditText) findViewById(R.id.weightInput);
        valueControl = (NumberControlView) findViewById(R.id.weightNumberControl);
        rateControl =  (NumberControlView) findViewById(R.id.rateNumberControl);
        slotSpinner = (PokeTextSpinner) findViewById(R.id.slotSpinner);
        spriteScaleLabel = (TextView) findViewById(R.id.spriteScaleLabel);
        trainerScaleLabel = (TextView) findViewById(R.id.trainerScaleLabel);
        spriteScaleBar = (SeekBar) findViewById(R.id.spriteScaleSeekBar);
        trainerScaleBar = (SeekBar) findViewById(R.id.trainerScaleSeekBar);
        spriteImage = (AppCompatImageView) findViewById(R.id.pokemonImage);
        trainerImage = (AppCompatImageView) findViewById(R.id.trainerImage);
        tintCheckBox = (CheckBox) findViewById(R.id.enableTintCheckBox);
        copyView = findViewById(R.id.copy);
        RecyclerView recyclerView = findViewById(R.id.slotList);
        offsetInfoView = findViewById(R.id.offsetInfo);
        modeSpinner = findViewById(R.id.mode_spinner);

        //更多
        MyActionBar actionBar = getOrCreateActionBar();
        // The save and refresh items are handled by handleMenuAction.
        actionBar.setPopupItems(MenuItemFactory.getSaveRefreshItems());
        actionBar.setOnMoreMenuClickListener((tag, item) -> handleMenuAction(tag, item));

        //修改
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_item,
                new String[]{"自动", "覆盖", "重定向", "重定向并填充FF"});
        // Positions 0 to 3 are the modes read by buildDataBuffers and writeSlotData.
        modeSpinner.setAdapter(adapter);

        // Height and weight show one decimal and are stored in tenths; for example, 1.7 is written
        // as 17.
        sizeEdit.setValueRange(IntRange2.UINT8);
        sizeEdit.setDecimalPoint(1);
        sizeEdit.setNumberType(app.cache.InputPattern.FLOAT);

        weightEdit.setValueRange(IntRange2.UINT8);
        weightEdit.setDecimalPoint(1);
        weightEdit.setNumberType(app.cache.InputPattern.FLOAT);

        // Both offset controls take signed byte values, which save writes as shorts.
        valueControl.setValueRange(IntRange2.INT8);
        rateControl.setValueRange(IntRange2.INT8);

        // Progress is in hundredths of a percent: 10000 is 100% and a view scale of 1.0.
        spriteScaleBar.setMax(10000);
        trainerScaleBar.setMax(10000);

        //监听
        spriteScaleBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 5000 shows "50%" and halves the image in both directions.
                spriteScaleLabel.setText(HexFormat.roundTo2(progress / 100.0f) + "%");
                spriteImage.setScaleX(progress / 10000.0f);
                spriteImage.setScaleY(progress / 10000.0f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        trainerScaleBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                trainerScaleLabel.setText(HexFormat.roundTo2(progress / 100.0f) + "%");
                trainerImage.setScaleX(progress / 10000.0f);
                trainerImage.setScaleY(progress / 10000.0f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The image moves by the offset value times the current bar scale, in dp; for example,
        // value 10 at progress 5000 moves it by 5 dp converted to pixels.
        valueControl.setOnValueChangedListener((value, changed) -> onSpriteScaleChanged(value, changed));
        rateControl.setOnValueChangedListener((value, changed) ->  onTrainerScaleChanged(value, changed));
        spriteScaleLabel.setOnClickListener(v -> onSpriteLabelClicked(v));
        trainerScaleLabel.setOnClickListener(v -> onTrainerLabelClicked(v));
        // Picking an item loads that position's record.
        slotSpinner.setOnItemSelectedListener((pos, data) -> onPageChanged(pos, data));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.adapter = new PokedexAdapter(this);
        recyclerView.setAdapter(this.adapter);
        // Tapping a species row opens the move dialog for that species.
        this.adapter.setOnItemClickListener((data, pos) -> onSlotChanged(data, pos));

        copyView.setOnClickListener((v) -> onCopyClicked(v));
        tintCheckBox.setOnCheckedChangeListener((v, checked) -> onTintToggled(v, checked));

        //中点
        Resources resources = getResources();
        int pixelSize = resources.getDimensionPixelSize(R.dimen.pokedexSpriteSize);
        // The pivot sits at the bottom centre of a sprite-sized view, so scaling keeps the image
        // standing on its bottom edge.
        spriteImage.setPivotY(pixelSize);
        spriteImage.setPivotX(pixelSize / 2.0f);
        trainerImage.setPivotY(pixelSize);
        trainerImage.setPivotX(pixelSize / 2.0f);

        speciesMoveDialog = new SpeciesMoveDialog(this);
        speciesMoveDialog.setCallback((srcPosition, dstPosition, isCopy) -> onEntryMoved(srcPosition, dstPosition, isCopy));
        numberInputDialog = new NumberInputDialog(context);
        // Only digits and dots can be typed; the dialog title later decides which scale bar
        // receives the value.
        numberInputDialog.setDigits("0123456789.");
        numberInputDialog.setConfirmListener((v, input) -> onScaleInputChanged(v, input));

        //按钮
        View prevView = findViewById(R.id.slotPrevBtn);
        prevView.setOnClickListener(v -> onPrevSlotClicked(v));

        View nextView = findViewById(R.id.slotNextBtn);
        nextView.setOnClickListener(v -> onNextSlotClicked(v));
    }

    /***********************************************
     *                 功能函数
     ************************************************/

    private void onPageChanged(int position, boolean changed) {
        // Spinner position 0 is dex number 1.
        int slot = position + 1;
        loadSlotAt(slot);
    }

    private void onSpriteScaleChanged(int value, boolean changed) {
        int proportion = spriteScaleBar.getProgress();
        float scale = proportion / 10000.0f;
        spriteImage.setTranslationY(DensityUtils.dpToPxApp(value * scale));
    }

    private void onTrainerScaleChanged(int value, boolean changed) {
        int proportion = trainerScaleBar.getProgress();
        float scale = proportion / 10000.0f;
        trainerImage.setTranslationY(DensityUtils.dpToPxApp(value * scale));
    }

    private void onSlotChanged(RichTextItem item, int position) {
        // Passes the species name, its species number and the current spinner position to the
        // dialog.
        speciesMoveDialog.showSpeciesMove(item.getText(), item.getIndex(), slotSpinner.getSelectedItemPosition());
    }

    private void onScaleInputChanged(View view, String input) {
        if (input.isEmpty()) {
            return;
        }

        // Only digits and dots can be typed, so "." or "1.2.3" can still come in; they are ignored.
        if (!input.matches("\\d+\\.?\\d*|\\.\\d+")) {
            return;
        }

        // The title set by the label click picks the bar, and any other title is ignored; for
        // example, "12.5" becomes progress 1250, which is 12.5%.
        String title = numberInputDialog.getTitle();
        float value = Float.parseFloat(input);
        int digits = (int) (value * 100);
        switch (title){
            case "精灵缩放比":
                spriteScaleBar.setProgress(digits);
                break;
            case "训练师缩放比":
                trainerScaleBar.setProgress(digits);
                break;
        }
    }

    private void onEntryMoved(int position, int newPosition, boolean isCopy) {
        String tag = "将种族" + HexFormat.toHex(position)
                + "移到图鉴" + newPosition;
        // When the dialog reports isCopy, moveEntry takes the species off this slot's list;
        // otherwise swapEntry adds it to the list.
        if (isCopy) {
            moveEntry(position, newPosition);
        } else {
            swapEntry(position, newPosition);
        }
    }

    @SuppressLint("SetTextI18n")
    public final void moveEntry(int position, int newPosition) {
        // Only the pending list and the shown rows change here; the ROM table is written on save.
        updateChangedPair(position, newPosition);

        adapter.removeItem(slotEntries.get(position));

        // The spinner text is the dex number padded to three digits, a space, then the first
        // remaining species name.
        String slot = HexFormat.toPaddedDecimal(slotSpinner.getSelectedItemPosition() + 1, 3);
        // With no species left, the slot shows the placeholder and previews the sprite of species
        // 0.
        if (adapter.isEmpty()) {
            slotSpinner.setText(slot + " -----");
            updateSlotSelection(0);
        } else {
            RichTextItem newSelectedEntry = adapter.getItem(0);
            slotSpinner.setText(slot + " " + newSelectedEntry.getText());
            updateSlotSelection(newSelectedEntry.getIndex());
        }
    }

    @SuppressLint("SetTextI18n")
    public final void swapEntry(int position, int newPosition) {
        updateChangedPair(position, newPosition);

        adapter.addItem(slotEntries.get(position));
        // Sorting by species number makes the first row, which is shown in the spinner, the lowest
        // species number.
        adapter.sort(Comparator.comparing(RichTextItem::getIndex));

        String slot = HexFormat.toPaddedDecimal(slotSpinner.getSelectedItemPosition() + 1, 3);
        RichTextItem newSelectedEntry = adapter.getItem(0);
        slotSpinner.setText(slot + " " + newSelectedEntry.getText());

        updateSlotSelection(newSelectedEntry.getIndex());
    }

    private void onCopyClicked(View view) {
        RichTextItem item = (RichTextItem) slotSpinner.getSelectedItem();
        // With nothing selected, no dialog opens.
        if (item == null) {
            return;
        }
        // Passes the species currently listed for this dex number to the dialog.
        speciesMoveDialog.showOtherDex(item.getText(), adapter.getItems(), slotSpinner.getSelectedItemPosition());
    }

    private void onPrevSlotClicked(View view) {
        int position = slotSpinner.getSelectedItemPosition();
        // Already at the first dex number.
        if (position == 0) {
            return;
        }
        slotSpinner.setSelection(position - 1);
    }

    private void onNextSlotClicked(View view) {
        int position = slotSpinner.getSelectedItemPosition();
        int count = slotSpinner.getItemCount();
        // Already at the last dex number.
        if (position >= count - 1) {
            return;
        }
        slotSpinner.setSelection(position + 1);
    }

    private void onSpriteLabelClicked(View view) {
        numberInputDialog.setTitleText("精灵缩放比");
        String digits = spriteScaleLabel.getText().toString();
        // The percent sign is stripped so the dialog starts with the bare number that
        // onScaleInputChanged parses.
        numberInputDialog.setInputText(digits.replaceAll("\\%", ""));
        numberInputDialog.show();
    }

    private void onTrainerLabelClicked(View view) {
        numberInputDialog.setTitleText("训练师缩放比");
        String digits = trainerScaleLabel.getText().toString();
        numberInputDialog.setInputText(digits.replaceAll("\\%", ""));
        numberInputDialog.show();
    }

    private void onTintToggled(CompoundButton view, boolean checked) {
        // A black tint shows both pictures as silhouettes; null restores their colours.
        if (checked) {
            spriteImage.setImageTintList(ColorStateList.valueOf(Color.BLACK));
            trainerImage.setImageTintList(ColorStateList.valueOf(Color.BLACK));
        } else {
            spriteImage.setImageTintList(null);
            trainerImage.setImageTintList(null);
        }
    }

    private void handleMenuAction(int index, OptionBuilder item) {
        switch (item.action) {
            case SAVE:
                saveSlotData();
                break;
            case REFRESH:
                // Refresh rereads the record from the ROM, which also drops any pending moves.
                int slotIndex = slotSpinner.getSelectedItemPosition() + 1;
                loadSlotAt(slotIndex);
                break;
            default:
                break;
        }
    }

    public final void saveSlotData() {
        // The name is checked first, so nothing is measured or written for a name that is too
        // long.
        if (!isNameValid()) {
            showToast("类型名称不能大于11字节");
            return;
        }
        // get supplies the buffers that need new space; process receives a free offset for them
        // together with those same buffers.
        calculateRequiredSpace(new Processor() {
            @Override
            public LayerMap get() {
                return buildDataBuffers();
            }

            @Override
            public void process(int freeOffset, LayerMap buffers) {
                writeSlotData(freeOffset, buffers);
            }
        });
    }

    public final void writeSlotData(int freeOffset, LayerMap buffers) {
        // begin performs every ROM write and fills entryMap; finish then applies entryMap to the
        // spinner rows and refreshes the offset view.
        saveActionList(new BeginFinishAction() {
            @Override
            public void finish() {
                for (Map.Entry<Integer, RichTextItem> entry : entryMap.entrySet()) {
                    slotSpinner.setItemAt(entry.getKey(), entry.getValue());
                }
                offsetInfoView.refresh();
                showToast("保存成功");
            }

            @Override
            public void begin() {
                // A fresh map per save, so finish updates only the rows touched by this save.
                entryMap = new HashMap<>();
                rom.beginLog();
                Constants version = rom.getGameVersion();
                int baseOffset = rom.getActionList().pokedexEntries();
                int slot = slotSpinner.getSelectedItemPosition() + 1;
                // Records are 32 bytes on BPEE and 36 otherwise, indexed by dex number; for
                // example, slot 3 on BPEE starts at base + 96.
                int offset = baseOffset + slot * (version == Constants.BPEE ? 32 : 36);
                offsetInfoView.reset();
                offsetInfoView.addOffset("图鉴数据", offset);

                RichTextItem entryName = new RichTextItem(entryNameField.getText());
                // The name goes at the record start and the numeric fields start at byte 12,
                // matching loadSlotAt.
                rom.writeText(offset, entryName);
                rom.setPosition(offset + 12);
                rom.writeShortNext((int) (sizeEdit.getFloatValue() * 10.0F));
                rom.writeShortNext((int) (weightEdit.getFloatValue() * 10.0F));
                // Skips the description pointer and the two bytes after it, plus 4 more for the
                // second pointer field when the version is not BPEE; the texts are written below.
                rom.skip(6);
                if (version != Constants.BPEE) {
                    rom.skip(4);
                }

                // 缩放比为 0 时按 0.01 计算，避免除以 0
                float spriteRatio = spriteScaleBar.getProgress() / 10000.0F;
                // The stored value is 256 divided by the ratio: 100% gives 256 and 50% gives 512,
                // which loadSlotAt inverts.
                int spriteScale = (int) (256.0F / (spriteRatio == 0.0F ? 0.01F : spriteRatio));
                rom.writeShortNext(spriteScale);
                rom.writeShortNext(valueControl.getValue());
                float trainerRatio = trainerScaleBar.getProgress() / 10000.0F;
                int trainerScale = (int) (256.0F / (trainerRatio != 0.0F ? trainerRatio : 0.01F));
                rom.writeShortNext(trainerScale);
                rom.writeShortNext(rateControl.getValue());

                int mode = modeSpinner.getSelectedItemPosition();
                // Moved text goes at freeOffset, and the record's pointer at savedPosition is
                // repointed to it.
                ByteChunk description1 = buffers.get("description1Buffer");
                int usedSize;
                if (description1 != null) {
                    int position = freeOffset;
                    description1.encode(rom, position, false, false);
                    usedSize = description1.dataSize();
                    rom.writePointer(savedPosition, position);
                    // The old text is filled with FF in auto mode unless its location was MULTI,
                    // and always in mode 3; mode 2 leaves it.
                    if (mode == 0
                            ? (ChoiceLimit) description1.getTag() != ChoiceLimit.MULTI
                            : mode == 3) {
                        rom.fillFF(selectedEntry.getPosition(), selectedEntry.getLength());
                    }
                    offsetInfoView.addOffset("图鉴介绍文本", position);
                } else {
                    // With no buffer, the text is written over the old one, bounded by the old
                    // text's length.
                    RichTextItem text = new RichTextItem(nameField.getText());
                    int position = selectedEntry.getPosition();
                    rom.writeElement(position, text, selectedEntry.getLength(), -1);
                    offsetInfoView.addOffset("图鉴介绍文本", position);
                    // No space was used, so a moved second text starts at freeOffset itself.
                    usedSize = 0;
                }

                if (rubyNameField.getVisibility() == View.VISIBLE) {
                    ByteChunk description2 = buffers.get("description2Buffer");
                    if (description2 != null) {
                        // The second text is placed right after the first moved text, if there was
                        // one.
                        int position = freeOffset + usedSize;
                        description2.encode(rom, position, false, false);
                        description2.dataSize();
                        rom.writePointer(rubySlot, position);
                        if (mode == 0
                                ? (ChoiceLimit) description2.getTag() != ChoiceLimit.MULTI
                                : mode == 3) {
                            rom.fillFF(rubyEntry.getPosition(), rubyEntry.getLength());
                        }
                        offsetInfoView.addOffset("图鉴介绍文本2", position);
                    } else {
                        RichTextItem text = new RichTextItem(rubyNameField.getText());
                        int position = rubyEntry.getPosition();
                        rom.writeText(position, text);
                        offsetInfoView.addOffset("图鉴介绍文本2", position);
                    }
                }

                // Dex numbers whose spinner rows must be refreshed after the save.
                Set<Integer> changedSlots = new LinkedHashSet<>();
                changedSlots.add(slotSpinner.getSelectedItemPosition() + 1);
                if (!changedPairs.isEmpty()) {
                    int table = rom.getActionList().speciesPicPointer();
                    for (Pair<Integer, Integer> pair : changedPairs) {
                        int species = pair.first;
                        int newSlot = pair.second;
                        int index = species - 1;
                        // The table entry for species s is at table + (s - 1) * 2; for example,
                        // species 25 is at table + 48.
                        rom.writeShortAt(index * 2 + table, newSlot);
                        // The old dex number is read before it is overwritten, so both the old and
                        // the new slot get refreshed. The LinkedHashSet drops repeats and keeps
                        // the current slot first.
                        // Dex number 0 is no slot, so there is nothing to refresh for it.
                        if (slotNumbers.get(index) > 0) {
                            changedSlots.add(slotNumbers.get(index));
                        }
                        slotNumbers.set(index, newSlot);
                        changedSlots.add(newSlot);
                    }
                    // Cleared once written, so a later save does not write the same moves again.
                    changedPairs.clear();
                }

                for (Integer changedSlot : changedSlots) {
                    // Each touched row shows its first species, or "-----" when none is mapped;
                    // entryMap is keyed by spinner position, which is the dex number minus one.
                    List<RichTextItem> list = findEntriesForSlot(changedSlot);
                    int species;
                    if (list.isEmpty()) {
                        species = 0;
                    } else {
                        species = list.get(0).getIndex();
                    }
                    RichTextItem item;
                    if (species == 0) {
                        item = new RichTextItem("-----");
                        item.setIndex(changedSlot);
                    } else {
                        item = new RichTextItem(slotEntries.get(species).getText());
                        item.setIndex(changedSlot);
                    }
                    item.setUseHex(false);
                    entryMap.put(changedSlot.intValue() - 1, item);
                }
                // Writes the changes to the ROM and logs the save under the dex section.
                rom.save();
                rom.logEntry(app.cache.io.CoverSection.DEX, "保存图鉴数据", "无");
            }
        });
    }

    @SuppressLint("SetTextI18n")
    public final void loadSlotAt(int slot) {
        // Loading any slot drops unsaved moves and resets the spinner text those moves changed.
        if (!changedPairs.isEmpty()) {
            changedPairs.clear();
            slotSpinner.updateText();
        }
        Constants version = rom.getGameVersion();
        int offset = rom.getActionList().pokedexEntries()
                + (version == Constants.BPEE ? 32 : 36) * slot;
        offsetInfoView.reset();
        offsetInfoView.addOffset("图鉴数据", offset);
        entryNameField.setText(rom.getElement(offset).getText());
        rom.setPosition(offset + 12);
        // Height and weight are stored in tenths; for example, 17 shows as 1.7.
        sizeEdit.setText(String.valueOf(rom.readUnsignedShortNext() / 10.0F));
        weightEdit.setText(String.valueOf(rom.readUnsignedShortNext() / 10.0F));
        // The pointer's address is kept so that save can repoint it to moved text.
        savedPosition = rom.getPosition();
        int descriptionOffset = rom.readPointer();
        selectedEntry = rom.getElement(descriptionOffset);
        nameField.setText(selectedEntry.getText());
        offsetInfoView.addOffset("图鉴介绍文本", descriptionOffset);
        modeSpinner.setSelection(0);
        // Emerald projects read on directly; Ruby projects read a second description pointer;
        // other versions skip that 4-byte field.
        if (version.isEmeraldProject()) {
            rubyNameField.setVisibility(View.GONE);
        } else if (version.isRubyProject()) {
            rubyNameField.setVisibility(View.VISIBLE);
            rubySlot = rom.getPosition();
            int rubyDescriptionOffset = rom.readPointer();
            rubyEntry = rom.getElement(rubyDescriptionOffset);
            rubyNameField.setText(rubyEntry.getText());
            offsetInfoView.addOffset("图鉴介绍文本2", rubyDescriptionOffset);
        } else {
            rubyNameField.setVisibility(View.GONE);
            rom.skip(4);
        }
        // Skips 2 bytes, then reads the unsigned scale and the signed offset for the sprite, then
        // for the trainer.
        rom.skip(2);
        int spriteScale = rom.readUnsignedShortNext();
        int spriteOffset = rom.readShortNext();
        int trainerScale = rom.readUnsignedShortNext();
        int trainerOffset = rom.readShortNext();

        // The preview sprite is the first species mapped to this dex number, or species 0 when
        // none is.
        List<RichTextItem> list = findEntriesForSlot(slot);
        updateSlotSelection(!list.isEmpty() ? list.get(0).getIndex() : 0);

        int trainerIndex = rom.getActionList().frontTrainerPicId();
        int trainerSpriteTable = rom.getActionList().trainerFrontPicTable();
        int trainerPaletteTable = rom.getActionList().trainerFrontPicPalOffset();
        // Trainer picture and palette tables use 8-byte entries; the preview uses the trainer
        // picture id from the action list.
        int entryOffset = trainerIndex * 8;
        Bitmap bitmap = rom.readCompressedImage(
                rom.readIntPointer(trainerSpriteTable + entryOffset),
                rom.readIntPointer(trainerPaletteTable + entryOffset), 64, 16).getBitmap();
        trainerImage.setImageBitmap(bitmap);

        // Inverse of save: stored 256 gives ratio 1.0 and progress 10000, stored 512 gives
        // progress 5000, and stored 0 gives 0.
        float spriteRatio = spriteScale == 0 ? 0.0F : 256.0F / spriteScale;
        float trainerRatio = trainerScale != 0 ? 256.0F / trainerScale : 0.0F;
        trainerScaleBar.setProgress((int) (trainerRatio * 10000.0F));
        rateControl.setText(String.valueOf(trainerOffset));
        spriteScaleBar.setProgress((int) (spriteRatio * 10000.0F));
        valueControl.setText(String.valueOf(spriteOffset));
        // The row list shows every species mapped to this dex number.
        adapter.setItems(list);
        offsetInfoView.refresh();
    }

    /**
     * index is incremented before the compare, so slotNumbers position k yields species k + 1; the
     * size check skips the trailing table value that has no species. Results come in species order
     * and the list is empty when nothing matches.
     */
    public final List<RichTextItem> findEntriesForSlot(int slot) {
        List<RichTextItem> list = new ArrayList<>();
        int index = 0;
        for (Integer number : slotNumbers) {
            index++;
            if (number.intValue() == slot && index < slotEntries.size()) {
                list.add(slotEntries.get(index));
            }
        }
        return list;
    }

    /**
     * Pair equality compares both values, so only an identical pair is removed and re-adding moves
     * it to the end. Pairs for one species with different targets both remain and are written in
     * order on save, so the later one sets the table.
     */
    public final void updateChangedPair(int position, int newPosition) {
        Pair<Integer, Integer> pair = new Pair<>(position, newPosition);
        changedPairs.remove(pair);
        changedPairs.add(pair);
    }

    /**
     * Returns the first species number whose dex number equals slot, or 0, the placeholder, when
     * none matches.
     */
    public final int findSlotIndex(int slot) {
        int index = 0;
        for (Integer number : slotNumbers) {
            index++;
            if (number.intValue() == slot) {
                return index;
            }
        }
        return 0;
    }

    /**
     * Reads the front sprite and palette pointers for species index and shows that picture,
     * falling back to species 0 and then 1 when the pointers are not valid.
     */
    public final void updateSlotSelection(int index) {
        // 图片无效时依次尝试 0 号和 1 号的图片
        HashSet<Integer> remaining = new HashSet<>();
        remaining.add(0);
        remaining.add(1);
        int spritePointer;
        int palettePointer;
        // Each of 0 and 1 is tried at most once. For example, invalid index 5 moves to 0, then to
        // 1; if both fail, the set is empty and the loop ends with -1.
        while (true) {
            if (remaining.isEmpty()) {
                spritePointer = -1;
                palettePointer = -1;
                break;
            }
            remaining.remove(index);
            int spriteTable = rom.getActionList().frontPicTableOffset();
            // Sprite and palette tables use 8-byte entries per species.
            int entryOffset = index * 8;
            int paletteOffset = rom.getActionList().monPalOffset() + entryOffset;
            spritePointer = rom.readIntPointer(spriteTable + entryOffset);
            palettePointer = rom.readIntPointer(paletteOffset);
            if (rom.areValid(spritePointer, palettePointer)) {
                break;
            }
            if (index == 0) {
                index = 1;
                continue;
            }
            index = 0;
        }
        // Neither fallback gave valid pointers, so no picture can be shown.
        if (spritePointer == -1 || palettePointer == -1) {
            throw new RuntimeException("无法读取精灵图片");
        }
        Bitmap bitmap = rom.readCompressedImage(spritePointer, palettePointer, 64, 16).getBitmap();
        spriteImage.setImageBitmap(bitmap);
    }

    /**
     * Rows for the species mapped to the current dex number; text that is not loaded yet is
     * fetched in the background and filled in afterwards.
     */
    public static class PokedexAdapter extends BaseListAdapter<RichTextItem> {
        public PokedexAdapter(Context context) {
            super(context, new ArrayList(), 2131427627);
        }

        /**
         * Sorts the rows in place and redraws them all.
         */
        public void sort(Comparator<RichTextItem> comparator) {
            Collections.sort(items, comparator);
            notifyDataSetChanged();
        }

        private void notifyUpdated(int position) {
            // The payload requests a partial rebind of the row rather than a full one.
            notifyItemChanged(position, "update");
        }

        private void loadItem(RichTextItem item, int position) {
            // Loads the text off the main thread, then posts the row update through the
            // RecyclerView so it runs on the UI thread.
            item.loadFromReader();
            getRecyclerView().post(() -> notifyUpdated(position));
        }

        @Override
        public void bindItem(SparseViewHolder holder, RichTextItem item, int position) {
            TextView itemView = (TextView) holder.itemView;
            // Rows without text bind blank and schedule loading, which later sends a payload
            // update for this position.
            if (item.hasText()) {
                itemView.setText(item.fullText());
            } else {
                itemView.setText("");
                MainThread.runInBackground(() -> loadItem(item, position));
            }
        }

        /**
         * Payload updates only reset the row text, which the background load has filled in by
         * then.
         */
        @Override
        public void bindPayloads(SparseViewHolder holder, RichTextItem item, int position,
                List<Object> payloads) {
            ((TextView) holder.itemView).setText(item.fullText());
        }
    }

}

/*
 * Edits one move at a time in the loaded ROM: its name, its description text and its 12-byte data
 * record. On create the views are bound, then the move-name list is filled through the inherited
 * run helper. Each selection in attackSpinner calls loadSkill, which reads the description pointer
 * and the data record, fills the widgets, and keeps originalItem and originalData as the baseline
 * for saving. Saving runs onSaveClick, then placeInFreeSpace (sized by computeExtraBytes), then
 * saveSkill, which rebuilds the record from the widgets and writes only the parts that differ from
 * that baseline. Name edits made in the long-press dialog wait in the spinner and in nameChanged
 * until the next save or load.
 */
package com.bralerex.tools.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.transition.R;

import com.bralerex.tools.widget.MyActionBar;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.PokeTextSpinner;
import com.bralerex.tools.widget.RomOffsetInfoView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ui.base.EmptyHolder;
import app.app.core.core.core.activity.DensityUtils;
import app.db.callback.IntProvider;
import app.db.callback.OpenCloseAction;
import app.db.callback.BeginFinishAction;
import app.ui.dialog.InputDialog;
import game.battle.skill.effect.data.SkillRecord;
import app.garnelio.editor.menu.MenuItemFactory;
import app.cache.InputPattern;
import app.cache.OptionBuilder;
import app.mapeditor.tileselect.NumberKeyBoardPopup;
import app.mapeditor.tileselect.TooltipDialog;
import app.input.codec.RichTextItem;
import app.util.HexFormat;
import app.cache.io.ByteUtils;
import app.cache.io.CoverSection;
import app.cache.rom.tools.io.ActionListAdapter;
import app.base.fetch.model.cache.TextChangedDefaults;

/**
 * 技能数据编辑界面
 */
public class PokeAttackActivity extends RomBaseActivity {

    // ========================= View 引用 =========================

    /** 展开标志后自动滚动到底部 */
    public ScrollView scrollView;
    /** 技能选择列表 */
    public PokeTextSpinner attackSpinner;
    /** 技能介绍文本编辑框 */
    public EditText nameEdit;
    /** 属性下拉（名称从 ROM 读取） */
    public Spinner moveSpinner;
    /** 目标类型下拉，保存时按位编码 */
    public Spinner typeSpinner;
    /** 伤害类型下拉 */
    public Spinner categorySpinner;
    /** 命中率编辑框 */
    public NumberEditText accuracyEdit;
    /** 威力编辑框 */
    public NumberEditText powerEdit;
    /**
     * Shown from data.accuracy in loadSkill and written back into data.accuracy by saveSkill.
     */
    public NumberEditText lengthEdit;
    /** PP 编辑框 */
    public NumberEditText ppEdit;
    /** 效果 ID 编辑框，可点 pickerButton 弹出列表选择 */
    public NumberEditText valueEdit;
    /** 优先级编辑框 */
    public NumberEditText critEdit;
    /**
     * Shown from data.priority and saved back into it.
     */
    public NumberEditText tierEdit;
    /**
     * Shown from data.extra and saved back into it.
     */
    public NumberEditText durationEdit;
    /** 标志组容器（用代码动态添加 CheckBox） */
    public LinearLayout flagLayout;
    /**
     * 标志复选框数组
     * 前 6 个始终显示，其余默认 GONE（展开按钮控制显示）。
     */
    public CheckBox[] flagBoxes;
    /** 展开/收起标志按钮 */
    public View toggleButton;
    /** 效果说明按钮（点击显示文字 Tooltip） */
    public View descButton;
    /** 效果选择按钮（点击弹出 ListPopupWindow） */
    public View pickerButton;
    /** 点击 descButton 后显示的文字 Tooltip（首次使用时创建） */
    public TooltipDialog tooltip;
    /** 底部偏移量信息面板 */
    public RomOffsetInfoView offsetInfo;
    /** 名称编辑对话框 */
    public InputDialog nameDialog;
    /** 属性名称缓存列表（首次使用时从 ROM 读取） */
    public List<String> moveNames = null;
    /** 效果选择弹出列表 */
    public ListPopupWindow listPopup;
    /** 效果选择列表适配器 */
    public ArrayAdapter<IndexedItem> indexAdapter;
    /** 效果选择列表数据 */
    public List<IndexedItem> indexItems;

    // ========================= 数据 =========================

    /** 名称是否已修改 */
    public boolean nameChanged = false;
    /** 技能名列表 */
    public final List<RichTextItem> itemList = new CopyOnWriteArrayList<>();
    /** 当前技能的介绍文本 */
    public RichTextItem originalItem = null;
    /** 当前技能的原始数据（保存时用于对比是否修改） */
    public SkillRecord originalData = null;

    /**
     * bindViews must run before setupRomData, because setupRomData's close callback hands the list
     * to attackSpinner and calls loadSkill, which uses every bound widget. bindViews itself calls
     * getMoveNames, which reads rom, so rom has to be usable at this point.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poke_attack);
        bindViews();
        setupRomData();
    }

    // ========================= 视图初始化 =========================

    /** 绑定布局，初始化所有 View */
    public final void bindViews() {
        // Widget-to-field pairing is fixed here and in loadSkill and saveSkill; changing one of
        // the three without the others shifts values between record fields.
        attackSpinner = (PokeTextSpinner) findViewById(R.id.activity_poke_attack_spinner);
        nameEdit = (EditText) findViewById(R.id.activity_poke_attack_edt_name);
        moveSpinner = (Spinner) findViewById(R.id.activity_poke_attack_spinner_type1);
        typeSpinner = (Spinner) findViewById(R.id.activity_poke_attack_spinner_effect);
        categorySpinner = (Spinner) findViewById(R.id.activity_poke_attack_spinner_type2);
        accuracyEdit = (NumberEditText) findViewById(R.id.activity_poke_attack_edt_acc);
        powerEdit = (NumberEditText) findViewById(R.id.activity_poke_attack_edt_pp);
        lengthEdit = (NumberEditText) findViewById(R.id.activity_poke_attack_edt_sect);
        ppEdit = (NumberEditText) findViewById(R.id.activity_poke_attack_edt_max);
        valueEdit = (NumberEditText) findViewById(R.id.activity_poke_attack_edt_string);
        critEdit = (NumberEditText) findViewById(R.id.activity_poke_attack_edt_pri);
        tierEdit = (NumberEditText) findViewById(R.id.activity_poke_attack_edt_rate);
        durationEdit = (NumberEditText) findViewById(R.id.activity_poke_attack_edt_eft1);
        flagLayout = (LinearLayout) findViewById(R.id.activity_poke_attack_layout_flag);
        toggleButton = findViewById(R.id.activity_poke_attack_btn_flag);
        descButton = findViewById(R.id.activity_poke_attack_btn_desc);
        pickerButton = findViewById(R.id.activity_poke_attack_btn_item);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        offsetInfo = (RomOffsetInfoView) findViewById(R.id.activity_poke_attack_offset_info);

        // 功能菜单（保存 和 刷新）
        MyActionBar actionBar = getOrCreateActionBar();
        actionBar.setPopupItems(MenuItemFactory.getSaveRefreshItems());
        actionBar.setOnMoreMenuClickListener(this::onMenuItemClick);

        // 技能切换 → 加载对应技能数据
        attackSpinner.setOnItemSelectedListener((pos, fromUser) -> onAttackSelected(pos, fromUser));
        attackSpinner.setOnLongClickListener(this::onSpinnerLongClick);

        // The list for moveSpinner comes from the ROM, not from a fixed table, so its length
        // depends on how many 7-byte names getMoveNames finds.
        moveSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.item_spinner_row, getMoveNames()));

        // Positions in this list map to target values through getBitIndex on load and 1 <<
        // position on save.
        typeSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.item_spinner_row, SkillRecord.ParamBundle.TARGETS));

        categorySpinner.setAdapter(new ArrayAdapter<>(this, R.layout.item_spinner_row, SkillRecord.ParamBundle.CATEGORIES));

        // 展开/收起标志
        toggleButton.setOnClickListener(this::onToggleClick);

        // 名称编辑对话框
        nameDialog = new InputDialog(context, "修改技能名字");
        nameDialog.setFilterEnabled(false);
        // Only the validator decides whether a name is accepted and stored, so every name-length
        // rule lives in validateName.
        nameDialog.setValidator(this::validateName);

        // 效果选择列表
        indexItems = new ArrayList<>();
        // Each item is built with its list position as its effect ID, so a click position in the
        // popup equals the ID written into valueEdit.
        List<String> indexNames = SkillRecord.ParamBundle.DESCRIPTIONS;
        for (int i = 0; i < indexNames.size(); i++) {
            indexItems.add(new IndexedItem(i, indexNames.get(i)));
        }
        indexAdapter = new ArrayAdapter<>(context, R.layout.item_listview_small, indexItems);

        listPopup = new ListPopupWindow(context);
        listPopup.setModal(true);
        listPopup.setAnchorView(findViewById(R.id.activity_poke_attack_layout_menu));
        listPopup.setAdapter(indexAdapter);
        listPopup.setOnItemClickListener(this::onPopupItemClick);

        // 上一个/下一个
        findViewById(R.id.activity_poke_attack_btn_prev).setOnClickListener(this::onPrevClick);
        findViewById(R.id.activity_poke_attack_btn_next).setOnClickListener(this::onNextClick);

        descButton.setOnClickListener(this::onDescClick);
        pickerButton.setOnClickListener(this::onPickerClick);
    }

    // ========================= 数据设置 =========================

    /** 在后台加载所有技能名称，完成后显示第一个技能 */
    public final void setupRomData() {
        // open fills itemList and close hands it to the spinner, so close depends on open having
        // run first. itemList is a CopyOnWriteArrayList, so a read during a concurrent add does
        // not throw ConcurrentModificationException.
        run(new OpenCloseAction() {
            @Override
            public void close() {
                attackSpinner.setDataList(itemList);
                // Loading index 0 directly shows the first move's data even if setting the data
                // list does not fire the selection listener.
                loadSkillAt(PokeAttackActivity.this, 0);
            }

            @Override
            public void open() {
                // Clearing first keeps a repeated setup from adding a second copy of every name.
                itemList.clear();
                TextChangedDefaults provider = new TextChangedDefaults(rom, itemList);
                provider.start();
                provider.runAsync(null, 0);
            }
        });
    }

    // ========================= 技能选择 =========================

    /**
     * 技能项选中回调
     *
     * @param position 被选中的索引
     * @param fromUser 是否由用户操作触发
     */
    private void onAttackSelected(int position, boolean fromUser) {
        // fromUser is ignored, so a programmatic selection (prev, next, or setDataList) reloads
        // the fields exactly like a tap does. Any unsaved edits are dropped.
        loadSkill(position);
    }

    /** 技能列表长按：打开名称编辑对话框 */
    private boolean onSpinnerLongClick(View v) {
        RichTextItem item = (RichTextItem) attackSpinner.getSelectedItem();
        if (item != null) {
            nameDialog.setText(item.getText());
            nameDialog.show();
        }
        // Returning true consumes the long press even when no item is selected, so no normal click
        // follows it.
        return true;
    }

    /**
     * 加载指定索引的技能介绍文本和技能数据，并刷新所有编辑框
     *
     * @param index 技能索引（0-based）
     */
    public final void loadSkill(int index) {
        // Resetting here means a name edited for the previous move is never written under this
        // move's offset.
        nameChanged = false;
        offsetInfo.reset();
        offsetInfo.addOffset("技能名称", attackSpinner.getSelectedPokeTextOffset());

        int effectTableOffset = rom.getActionList().battleMoveDescOffset();
        // The description table holds one 4-byte pointer per move with 0-based indexing. For
        // example, index 3 reads the pointer at battleMoveDescOffset + 12.
        int textItemOffset = rom.readIntPointer(effectTableOffset + index * 4);
        originalItem = new RichTextItem(rom, textItemOffset);
        nameEdit.setText(originalItem.getText());
        offsetInfo.addOffset("介绍文本", textItemOffset);

        // Data records are 12 bytes, and this table is read from slot index + 1. For example,
        // index 0 reads at battleMoveInfoOffset + 12 and index 2 at + 36. saveSkill must use the
        // same formula.
        int dataOffset = rom.getActionList().battleMoveInfoOffset() + (index + 1) * 12;
        SkillRecord data = new SkillRecord(rom, dataOffset);
        offsetInfo.addOffset("技能数据", dataOffset);

        // 刷新各编辑框
        // SkillRecord's fields are named out of step with the record: by byte, 0 effect id, 1 power,
        // 2 type, 3 accuracy, 4 PP, 5 effect chance, 6 target, 7 priority, 8 flags, 10 category.
        EmptyHolder.setSelection(moveSpinner, data.effect);
        // The stored target is a bit value, and getBitIndex turns it into a list position.
        EmptyHolder.setSelection(typeSpinner, getBitIndex(data.target));
        EmptyHolder.setSelection(categorySpinner, data.flags);
        accuracyEdit.setValue(data.descriptionIndex);
        powerEdit.setValue(data.category);
        lengthEdit.setValue(data.accuracy);
        ppEdit.setValue(data.power);
        valueEdit.setValue(data.targetScope);
        critEdit.setValue(data.cost);
        tierEdit.setValue(data.priority);
        durationEdit.setValue(data.extra);
        // Each bit of ppCost drives one checkbox, in the order toBits returns them. The first call
        // also creates the checkboxes.
        setFlagValues(ByteUtils.toBits(data.ppCost));

        // Kept as the baseline that saveSkill compares against with equals, so only changed
        // records are written.
        originalData = data;
        offsetInfo.refresh();
    }

    /**
     * 在后台保存当前技能
     *
     * @param freeOffset 介绍文本变长时写入的新位置
     */
    public final void saveSkill(int freeOffset) {
        saveActionList(new BeginFinishAction() {
            @Override
            public void finish() {
                getOffsetInfo(PokeAttackActivity.this).refresh();
                showToastMessage(PokeAttackActivity.this, "保存成功");
            }

            @Override
            public void begin() {
                // Logging opens before any write, and logEntry at the end records the tag for this
                // save.
                rom.beginLog();
                StringBuilder tag = new StringBuilder();
                int stringIndex = getAttackSpinner(PokeAttackActivity.this).getSelectedItemPosition();
                SkillRecord data = new SkillRecord();
                int typeInt = getTypeSpinner(PokeAttackActivity.this).getSelectedItemPosition();
                // Positions 0 and 1 are stored as they are; higher positions become a single bit.
                // For example, position 3 is stored as 8, and getBitIndex(8) returns 3 on reload.
                if (typeInt > 1) typeInt = 1 << typeInt;
                data.targetScope = getValueEdit(PokeAttackActivity.this).getIntValue();
                data.descriptionIndex = getAccuracyEdit(PokeAttackActivity.this).getIntValue();
                data.effect = getMoveSpinner(PokeAttackActivity.this).getSelectedItemPosition();
                data.category = getPowerEdit(PokeAttackActivity.this).getIntValue();
                data.accuracy = getLengthEdit(PokeAttackActivity.this).getIntValue();
                data.cost = getCritEdit(PokeAttackActivity.this).getIntValue();
                data.target = typeInt;
                data.power = getPpEdit(PokeAttackActivity.this).getIntValue();
                data.ppCost = ByteUtils.checkedMask(getFlagBoxes(PokeAttackActivity.this));
                data.priority = getTierEdit(PokeAttackActivity.this).getIntValue();
                data.flags = getCategorySpinner(PokeAttackActivity.this).getSelectedItemPosition();
                data.extra = getDurationEdit(PokeAttackActivity.this).getIntValue();
                // Same slot formula as loadSkill, from the spinner's current position.
                int dataOffset = rom.getActionList().battleMoveInfoOffset()
                        + (getAttackSpinner(PokeAttackActivity.this).getSelectedItemPosition() + 1) * 12;

                if (!data.equals(getOriginalData(PokeAttackActivity.this))) {
                    rom.writeAt(dataOffset, data.toBytes());
                    // The saved record is the new baseline, so reverting it later is written too.
                    PokeAttackActivity.this.originalData = data;
                    tag.append("基础数据");
                }
                if (isNameChanged(PokeAttackActivity.this)) {
                    int nameBase = rom.getActionList().moveNameOffset();
                    // Names sit at fixed steps of maxStep(nameBase) bytes, with slot stringIndex +
                    // 1. This matches the index + 1 that validateName gives the edited item.
                    int nameOffset = nameBase + rom.maxStep(nameBase) * (stringIndex + 1);
                    RichTextItem item1 = (RichTextItem) getAttackSpinner(PokeAttackActivity.this).getSelectedItem();
                    rom.writeText(nameOffset, item1);
                    getOffsetInfo(PokeAttackActivity.this).addOffset("技能名称", nameOffset);
                    // The tag joins the changed parts with "、", for example "基础数据、名字" when both
                    // the record and the name changed.
                    if (tag.length() > 0) tag.append("、");
                    tag.append("名字");
                }
                int effectPtrOffset = rom.getActionList().battleMoveDescOffset() + stringIndex * 4;
                int itemOffset = rom.readIntPointer(effectPtrOffset);
                RichTextItem newItem = new RichTextItem(getNameEdit(PokeAttackActivity.this).getText());

                // Only a changed description is written. Equal text leaves the ROM bytes and the
                // pointer untouched.
                if (!getOriginalItem(PokeAttackActivity.this).getText().equals(newItem.getText())) {
                    // 新文本更长时写到新位置，并改写指针
                    if (newItem.getLength() > getOriginalItem(PokeAttackActivity.this).getLength()) {
                        // freeOffset was reserved by placeInFreeSpace using computeExtraBytes,
                        // whose condition matches this branch, so space is requested exactly when
                        // it is used here.
                        int newOffset = freeOffset;
                        rom.writeText(newOffset, newItem);
                        // The old bytes are overwritten with 0xFF for the original length before
                        // the pointer is moved to the new text.
                        rom.fillFF(itemOffset, getOriginalItem(PokeAttackActivity.this).getLength());
                        rom.writePointer(effectPtrOffset, newOffset);
                        getOffsetInfo(PokeAttackActivity.this).addOffset("介绍文本", newOffset);
                    } else {
                        // Text of equal or smaller length fits where the old text was, so the
                        // pointer stays the same.
                        rom.writeText(itemOffset, newItem);
                        getOffsetInfo(PokeAttackActivity.this).addOffset("介绍文本", itemOffset);
                    }
                    if (tag.length() > 0) tag.append("、");
                    tag.append("介绍");
                    // Becomes the baseline, so a second save of the same text writes nothing and
                    // computeExtraBytes compares against the new length.
                    PokeAttackActivity.this.originalItem = newItem;
                }
                getOffsetInfo(PokeAttackActivity.this).addOffset("技能数据", dataOffset);
                // rom.save runs only after every write for this move, then the log entry is
                // recorded.
                rom.save();
                rom.logEntry(CoverSection.ATTACK, "保存技能数据", tag.toString());
            }
        });
    }

    /**
     * 计算保存所需的额外空间
     * <p>若新介绍文本比原介绍文本长，需要新文本字节数加 1。</p>
     */
    public final int computeExtraBytes() {
        // Gives 0 when the text is unchanged or not longer. For example, an original length of 20
        // and a new length of 25 gives 26 bytes.
        int extra = 0;
        RichTextItem item = new RichTextItem(nameEdit.getText());
        if (!originalItem.getText().equals(item.getText())
                && item.getLength() > originalItem.getLength()) {
            extra += item.getLength() + 1;
        }
        return extra;
    }

    // ========================= 效果说明 =========================

    /** 在 descButton 下方显示当前效果 ID 的说明文字 */
    public final void showTooltip() {
        // The tooltip is created once and reused on later clicks.
        if (tooltip == null) {
            tooltip = new TooltipDialog(this);
            tooltip.performCreate();
        }
        // centerX holds the full measured width, and halving it in the next step gives the
        // button's centre.
        int centerX = descButton.getMeasuredWidth();
        int[] wh = new int[2];
        descButton.getLocationOnScreen(wh);
        // x is the screen position of the button's centre minus the pixel value of 7.5dp, passed
        // as the tooltip margin.
        int x = wh[0] + centerX / 2 - DensityUtils.dp2px(7.5f);

        int effectId = valueEdit.getIntValue();
        List<String> texts = SkillRecord.ParamBundle.DESCRIPTIONS;
        String str = null;
        // IDs outside the description list, including negative ones, fall through to "未知效果", as do
        // empty descriptions.
        if (effectId >= 0 && effectId < texts.size()) {
            str = texts.get(effectId);
        }
        if (TextUtils.isEmpty(str)) {
            str = "未知效果";
        }
        tooltip.setText(str);
        tooltip.setMargin(x);
        tooltip.setWidth(DensityUtils.dp2px(8.0f));
        tooltip.showAsDropDown(descButton);
    }

    /** 返回单个置位标志的位序号 */
    public final int getBitIndex(int bitFlag) {
        // 0 and 1 are stored as-is by saveSkill, so they are returned as-is.
        if (bitFlag <= 1) return bitFlag;
        // For a single set bit this is its position; for example, 16 gives "10000", whose length 5
        // minus 1 is 4. For several bits it returns the highest one, so 6 gives 2. Values of 1 or
        // less, including negatives, are returned unchanged.
        return Integer.toBinaryString(bitFlag).length() - 1;
    }

    // ========================= 效果选择 =========================

    /**
     * 弹出包含所有效果说明的 ListPopupWindow，按 valueEdit 的进制显示编号，
     * 选中后更新 valueEdit 内容。
     */
    public final void showPicker() {
        InputPattern style = valueEdit.getNumberType();
        boolean hex = (style == InputPattern.HEX);
        // Every item shares the same flag, so checking item 0 tells whether a refresh is needed.
        // This requires the description list to be non-empty.
        if (indexItems.get(0).selected != hex) {
            for (IndexedItem spvi : indexItems) {
                spvi.selected = hex;
            }
            indexAdapter.notifyDataSetChanged();
        }
        int i = valueEdit.getIntValue();
        // An ID beyond the list opens the popup at item 0 instead of an invalid position.
        if (i >= indexItems.size()) {
            i = 0;
        }
        // Hides the number keyboard popup so it does not stay open alongside the list.
        NumberKeyBoardPopup.hideInstance();
        listPopup.show();
        listPopup.setSelection(i);
    }

    /** 从 ROM 读取属性名称（每项 7 字节，首次调用后缓存） */
    public final List<String> getMoveNames() {
        // The result is cached even when it is empty, so a failed read is not retried while the
        // activity lives.
        if (moveNames == null) {
            moveNames = new ArrayList<>();
            int end = rom.length();
            int offset = rom.getActionList().typeNameOffset();
            // Reading stops 16 bytes before the end of the ROM, or at the first 7-byte slot
            // without a terminator, whichever comes first.
            while (offset < end - 16 && rom.hasTerminator(offset, 7)) {
                String name = rom.getElement(offset).getText();
                // A decoded name longer than 7 characters marks the end of the table and is not
                // added.
                if (name.length() > 7) break;
                moveNames.add(name);
                offset += 7;
            }
            // A first name of "NORMAL", compared case-insensitively, causes the list to be passed
            // to translateTypeNames before it is cached and shown.
            if (!moveNames.isEmpty() && "NORMAL".equals(moveNames.get(0).toUpperCase())) {
                ActionListAdapter.translateTypeNames(moveNames);
            }
        }
        return moveNames;
    }

    // ========================= 标志展开/收起 =========================

    /** 切换后 6 个标志的可见性，并滚动到底部 */
    private void onToggleClick(View v) {
        // The button's selected state is the only record of whether the flags are expanded.
        boolean show = !toggleButton.isSelected();
        toggleButton.setSelected(show);
        setFlagsVisible(show);
        // Posting delays the scroll until the views that just became visible have been laid out,
        // so the scroll reaches the new bottom.
        toggleButton.post(this::scrollToBottom);
    }

    /** 滚动 ScrollView 到底部 */
    private void scrollToBottom() {
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    // ========================= 菜单处理 =========================

    /** 功能菜单点击分发 */
    private void onMenuItemClick(int position, OptionBuilder option) {
        switch (option.action) {
            case SAVE:
                onSaveClick();
                break;
            case REFRESH:
                // Reloads from the ROM, discarding unsaved edits in every field and the pending
                // name change.
                loadSkill(attackSpinner.getSelectedItemPosition());
                break;
        }
    }

    /** 保存：先申请所需的额外空间，再执行保存 */
    public final void onSaveClick() {
        placeInFreeSpace(new IntProvider() {
            @Override
            public int get() {
                // The space requested here is the size of the new description when it grows,
                // otherwise 0.
                return getExtraBytes(PokeAttackActivity.this);
            }

            @Override
            public void set(int offset, int size) {
                // The offset given here is the one saveSkill uses if the description has to move.
                saveSkillAt(PokeAttackActivity.this, offset);
            }
        });
    }

    /** 名称编辑确认回调（带长度校验） */
    private boolean validateName(View v, Editable s) {
        if (s.length() == 0) {
            showToast("技能名字不能为空");
            return false;
        }

        RichTextItem item = new RichTextItem(s);
        // The encoded byte length must be at most nodeCount - 1. For example, with a nodeCount of
        // 13 a name may use 12 bytes.
        if (item.getBytes().length > (rom.getNodeCount() - 1)) {
            showToast("技能名字不能大于" + (rom.getNodeCount() - 1) + "字节");
            return false;
        } else {
            int i = attackSpinner.getSelectedItemPosition();
            // The 1-based index matches the name slot stringIndex + 1 that saveSkill writes to.
            item.setIndex(i + 1);
            attackSpinner.setItemAt(i, item);
            // The new name only lives in the spinner until saveSkill writes it. Loading another
            // move resets this flag and drops the change.
            nameChanged = true;
            return true;
        }
    }

    /** 上一个技能 */
    private void onPrevClick(View v) {
        int i = attackSpinner.getSelectedItemPosition();
        // The first move has no previous one, so nothing happens.
        if (i == 0) return;
        attackSpinner.setSelection(i - 1);
    }

    /** 下一个技能 */
    private void onNextClick(View v) {
        int i = attackSpinner.getSelectedItemPosition();
        // Stops at the last item, so the index never goes past the end.
        if (i >= attackSpinner.getItemCount() - 1) return;
        attackSpinner.setSelection(i + 1);
    }

    private void onDescClick(View v) {
        showTooltip();
    }

    private void onPickerClick(View v) {
        showPicker();
    }

    /** 效果选择列表项点击回调 */
    private void onPopupItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position equals the effect ID, because items were added in index order.
        valueEdit.setValue(position);
        listPopup.dismiss();
    }

    /**
     * 设置标志可见性
     * 前 6 个（索引 0-5）始终可见，其余随展开状态切换。
     */
    public final void setFlagsVisible(boolean show) {
        // This relies on the first loadSkill having created flagBoxes.
        for (int i = 6; i < flagBoxes.length; i++) {
            flagBoxes[i].setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置标志复选框状态
     * 首次调用时动态创建 CheckBox（每行两个）并添加到 flagLayout。
     */
    public final void setFlagValues(boolean[] flags) {
        // Boxes are built once, sized by the first bit array. Later calls must pass the same
        // length, and because each row adds two boxes, that length must be even and EFFECTS must
        // hold a label for each.
        if (flagBoxes == null) {
            flagBoxes = new CheckBox[flags.length];
            int margin = DensityUtils.dp2px(5.0f);
            for (int i = 0; i < flagBoxes.length; i += 2) {
                LinearLayout ll = new LinearLayout(context);
                for (int j = 0; j < 2; j++) {
                    CheckBox cb = new CheckBox(context);
                    cb.setText(SkillRecord.ParamBundle.EFFECTS.get(i + j));
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.weight = 1;
                    lp.topMargin = margin;
                    lp.bottomMargin = margin;
                    ll.addView(cb, lp);
                    flagBoxes[i + j] = cb;
                    // Boxes from index 6 onward start hidden, matching the collapsed toggle state.
                    if (i + j >= 6) {
                        cb.setVisibility(View.GONE);
                    }
                }
                flagLayout.addView(ll, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        // Every call sets all boxes, so stale checks from the previous move never remain.
        for (int i = 0; i < flags.length; i++) {
            flagBoxes[i].setChecked(flags[i]);
        }
    }

    // ========================= 效果选择列表项 =========================
    /** 效果选择列表中的项（包含索引和说明，支持切换十六进制显示） */
    public static class IndexedItem {
        /** 显示的说明文本 */
        public String label;
        /** 效果 ID 索引（0-based） */
        public int index;
        /** 是否使用十六进制显示（与 valueEdit 的进制同步） */
        public boolean selected = false;

        public IndexedItem(int i, String s) {
            index = i;
            label = s;
        }

        @NonNull
        @Override
        public String toString() {
            // The item follows the flag set in showPicker: a hex index padded to two digits, or a
            // decimal index padded to three digits, before the label.
            return selected ? "[" + HexFormat.toPaddedHex(index, 2) + "]" + label : "[" + HexFormat.toPaddedDecimal(index, 3) + "]" + label;
        }
    }

    /**
     * These static accessors give the anonymous callbacks in this class access to the activity's
     * fields. Each one reads the field at the moment it is called, not when the callback was
     * created.
     */
    public static RomOffsetInfoView getOffsetInfo(PokeAttackActivity activity) {
        return activity.offsetInfo;
    }

    public static CheckBox[] getFlagBoxes(PokeAttackActivity activity) {
        return activity.flagBoxes;
    }

    public static void showToastMessage(PokeAttackActivity activity, String text) {
        activity.showToast(text);
    }

    public static NumberEditText getAccuracyEdit(PokeAttackActivity activity) {
        return activity.accuracyEdit;
    }

    public static Spinner getTypeSpinner(PokeAttackActivity activity) {
        return activity.typeSpinner;
    }

    public static EditText getNameEdit(PokeAttackActivity activity) {
        return activity.nameEdit;
    }

    public static NumberEditText getValueEdit(PokeAttackActivity activity) {
        return activity.valueEdit;
    }

    public static RichTextItem getOriginalItem(PokeAttackActivity activity) {
        return activity.originalItem;
    }

    public static Spinner getMoveSpinner(PokeAttackActivity activity) {
        return activity.moveSpinner;
    }

    public static void loadSkillAt(PokeAttackActivity activity, int index) {
        activity.loadSkill(index);
    }

    public static int getExtraBytes(PokeAttackActivity activity) {
        return activity.computeExtraBytes();
    }

    public static NumberEditText getCritEdit(PokeAttackActivity activity) {
        return activity.critEdit;
    }

    public static PokeTextSpinner getAttackSpinner(PokeAttackActivity activity) {
        return activity.attackSpinner;
    }

    public static boolean isNameChanged(PokeAttackActivity activity) {
        return activity.nameChanged;
    }

    public static List getItemList(PokeAttackActivity activity) {
        return activity.itemList;
    }

    public static NumberEditText getLengthEdit(PokeAttackActivity activity) {
        return activity.lengthEdit;
    }

    public static void saveSkillAt(PokeAttackActivity activity, int offset) {
        activity.saveSkill(offset);
    }

    public static SkillRecord getOriginalData(PokeAttackActivity activity) {
        return activity.originalData;
    }

    public static NumberEditText getPowerEdit(PokeAttackActivity activity) {
        return activity.powerEdit;
    }

    public static NumberEditText getPpEdit(PokeAttackActivity activity) {
        return activity.ppEdit;
    }

    public static NumberEditText getDurationEdit(PokeAttackActivity activity) {
        return activity.durationEdit;
    }

    public static Spinner getCategorySpinner(PokeAttackActivity activity) {
        return activity.categorySpinner;
    }

    public static NumberEditText getTierEdit(PokeAttackActivity activity) {
        return activity.tierEdit;
    }
}

/*
 * Lets the user find, read, convert and write text blocks in the loaded rom, and repoint pointers
 * when a block is moved. Most ROM work runs inside showLoading or run actions: perform or open
 * does the work and stores its result in an atomic holder or an action field, and undo or close
 * reads that back to update the views and show toasts or dialogs. Shared state links the steps:
 * reading or navigating sets savedItem, convertText builds currentItem and compares their lengths,
 * and captionDialog's buttons then write in place or start the pointer search whose hits fill
 * pointerList, textList and pickerDialog. The static accessors at the end give the anonymous
 * callbacks access to these fields.
 */
package com.bralerex.tools.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.MyActionBar;
import com.bralerex.tools.widget.NumberEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import LordaLia.LordaLia.EmptyStub.EmptyStub.EmptyStub.ui.EmptyHolder;
import app.app.core.core.core.listener.TaskEvent;
import app.settings.AppPreferences;
import app.app.core.core.core.util.StringUtils;
import LordaLia.LordaLia.app.app.app.activity.CoverSection;
import app.app.core.core.core.activity.DensityUtils;
import app.db.callback.Action;
import app.db.callback.OpenCloseAction;
import app.db.callback.BeginFinishAction;
import app.ui.dialog.SelectedTagsDialog;
import app.ui.dialog.SettingsDialog;
import app.ui.dialog.TextMasterDialog;
import app.ui.dialog.ListPickerDialog;
import app.ui.dialog.TranslateDialog;
import app.ui.dialog.CaptionDialog;
import app.garnelio.editor.menu.MenuItemFactory;
import app.cache.OptionBuilder;
import app.util.PrefsHelper;
import app.util.ToastUtil;
import app.util.HexFormat;
import app.cache.codec.gba.color.GbaColor;
import app.input.codec.RichTextItem;
import app.input.codec.CodeMapper;
import app.cache.io.ByteUtils;

/**
 * 文本位置管理器界面
 * 用于查找、显示、修改游戏文本位置
 */
public class ActivityTextMaster extends RomBaseActivity {

    /**
     * Passed to setJapanese when bytes are decoded in readItemAt and parseHexInput; being static,
     * one value applies to every instance of the activity.
     */
    public static boolean exportDialog = false;
    /**
     * Set to matchOffset plus the searchSecond result in findPointers and
     * onSearchMorePointersClick, and passed back to searchSecond as its second argument on the
     * next search.
     */
    public int accumulatedOffset = 0;
    // 替换模式
    public boolean replaceMode = false;
    // 存放指针
    public final List<Integer> pointerList = new ArrayList<>();

    /**
     * Shows the length comparison from convertText; its neutral button writes in place and its
     * confirm button starts findPointers.
     */
    public CaptionDialog captionDialog;
    /**
     * Lists the pointer hits; OK writes in replace mode, the extra button repeats searchSecond,
     * and its value becomes the write offset in replace mode.
     */
    public ListPickerDialog pickerDialog;

    // Navigation 组件
    public NavController navController;
    /**
     * Single-top with the default animations, so re-navigating to the destination already shown
     * does not stack a second copy.
     */
    public NavOptions navOptions;
    public TranslateDialog translateDialog;
    /**
     * Indexed by the tag set on each tab in bindViews, so its order must follow the children of
     * result_tab_layout.
     */
    public int[] navIds;

    // 指针列表的显示文本
    public final List<String> textList = new ArrayList<>();

    // 记录选中状态：-1 代表没有选中，否则记录选中的选项卡下标
    public int selectedIndex = -1;
    /**
     * Unlike selectedIndex, hideResultsPanel never clears this, so onShowPanelClick can reopen the
     * tab the user last chose.
     */
    public int lastClicked = -1;

    // 视图引用
    public NumberEditText valueEdit;
    public EditText mainInput;
    public EditText hexInput;
    public EditText searchInput;
    public View panelView;
    public View resultPanel;
    public ScrollView mainScroll;
    public ScrollView resultScroll;
    public View searchButton;
    /**
     * Measured natural height of the button panel; the result panel is sized to exactly this when
     * collapsed and grows by a dimension when results are shown.
     */
    public int panelHeight;
    public TextView countView;
    /**
     * Palette colors read from the rom once in bindViews and returned by getCachedItems.
     */
    public GbaColor[] cachedItems;

    /**
     * Tokens reported by RichTextItem.getTokens for the last conversion; a non-empty list is
     * treated as bad input and shown through showList instead of proceeding.
     */
    public final List<String> convertedList = new ArrayList<>();
    /**
     * Encoded form of the user's text built by convertText; writeText writes this item, and
     * replaceText does not change it.
     */
    public RichTextItem currentItem;
    public SettingsDialog settingsDialog;
    public TextMasterDialog optionsDialog;
    public SelectedTagsDialog listDialog;
    /**
     * Last block read from the rom; its length limits an in-place write, its range is filled after
     * a replace-mode write, and findNextItem starts scanning after it.
     */
    public RichTextItem savedItem;
    /**
     * Bytes that applyFilter trimmed from the front of the last item; findPrevItem subtracts it
     * before scanning backwards again.
     */
    public int shiftAmount = 0;
    /**
     * Reset to 0 at the start of convertText and set to the converted length plus one when
     * conversion succeeds; passed as the first argument of searchSecond.
     */
    public int matchOffset;
    public TextView[] tabViews;

    /**
     * The index comes from the tag set in bindViews. Example: with tab 0 selected, clicking tab 2
     * gives tab 0 the unselected color pair (the same pair hideResultsPanel uses), gives tab 2 the
     * selected pair, and swaps the fragment to navIds[2].
     */
    private void onTabClickInternal(View v) {
        int index = (int) v.getTag();
        if (selectedIndex != index) {
            // 更新选中状态和样式
            if (selectedIndex != -1) {
                tabViews[selectedIndex].setTextColor(DensityUtils.getAppColor(2131034148));
                tabViews[selectedIndex].setBackgroundColor(DensityUtils.getAppColor(2131034436));
            }
            tabViews[index].setTextColor(DensityUtils.getAppColor(2131034415));
            tabViews[index].setBackgroundColor(DensityUtils.getAppColor(2131034299));

            // Navigate to corresponding fragment
            navController.popBackStack();
            navController.navigate(navIds[index], null, navOptions);
            resultScroll.scrollTo(0, 0);
        }
        // Runs even when the selected tab is clicked again, so that click reopens a hidden result
        // panel.
        if (resultScroll.getVisibility() != View.VISIBLE) {
            hideSoftKeyboard();
            scheduleShowResults();
        }
        selectedIndex = index;
        lastClicked = index;
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open result panel; the default back handling runs
        // only when the panel is already hidden.
        boolean doubleBack = true;
        if (resultScroll.getVisibility() == View.VISIBLE) {
            hideResultsPanel();
            doubleBack = false;
        }
        if (doubleBack) {
            super.onBackPressed();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427402);
        // Must precede everything below, which attaches listeners to views and dialogs that
        // bindViews assigns.
        bindViews();

        MyActionBar actionBar = getOrCreateActionBar( );
        actionBar.setPopupItems(MenuItemFactory.getTextSettingsItems());
        actionBar.setOnMoreMenuClickListener(this::onMoreMenuClickInternal);

        captionDialog.setOnNeutralListener(this::onWriteClickInternal);
        captionDialog.setOnConfirmListener(this::onFindPointersClick);

        pickerDialog.setOkListener(this::onReplaceModeClickInternal);
        pickerDialog.setExtraListener(this::onSearchMorePointersClick);

        // Offsets typed by the user are limited to 0 through the rom size.
        valueEdit.setValueRange(0, rom.size());

        // 获取面板高度
        panelView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED specs gives the panel's natural height before the first
        // layout pass, so the result panel can be sized at once.
        panelHeight = panelView.getMeasuredHeight();
        setResultPanelHeight(panelHeight);

        mainInput.setOnFocusChangeListener(this::onFocusChangedInternal);

        mainInput.setOnClickListener(this::onMainInputClick);

        // 设置按钮点击监听器
        ((Button) findViewById(R.id.btn_replace)).setOnClickListener(this::onParseHexClick);
        ((Button) findViewById(R.id.btn_text_reg)).setOnClickListener(this::onReplaceClickInternal);

        ((Button) findViewById(R.id.btn_hex)).setOnClickListener(this::onSearchClickInternal);
        // searchButton reads the text at the typed offset; onEditorAction reuses it through
        // performClick.
        searchButton.setOnClickListener(this::onReadClickInternal);

        ((Button) findViewById(R.id.btn_find)).setOnClickListener(this::onConvertClick);
        ((Button) findViewById(R.id.btn_find_next)).setOnClickListener(this::onFindPrevClick);
        ((Button) findViewById(R.id.btn_text_master)).setOnClickListener(this::onFindNextClickInternal);

        // 设置选项卡点击监听
        View.OnClickListener tabClickListener = this::onTabClickInternal;
        // All tabs share one listener; each tab is told apart by its tag.
        for (TextView tab : tabViews) {
            tab.setOnClickListener(tabClickListener);
        }
        // 显示结果面板
        EmptyHolder.setOnDebouncedClickListener(findViewById(R.id.btn_next), this::onShowPanelClick);

        // 打开翻译对话框
        EmptyHolder.setOnDebouncedClickListener(findViewById(R.id.btn_str), this::onTranslateClick);

        hexInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                String hexString = s.toString();
                int length = hexString.length();
                // Two hex digits make one byte, rounded up, and the raw text is counted as typed:
                // "ABC" gives 2 bytes and "AB CD" gives 3, because the space counts.
                int count = (int) Math.ceil(length / 2f);
                getCountView(ActivityTextMaster.this).setText("字节数："+count);
            }
        });

        CoverSection.applyHolder(this, new TaskEvent() {
            @Override
            public void onKeyboardShown(@Nullable View parent, int position) {
                // When the soft keyboard appears, the result panel is hidden.
                hideResultsPanelStatic(ActivityTextMaster.this);
            }

            @Override
            public void onKeyboardHidden(View view) {
                TaskEvent.super.onKeyboardHidden(view);
            }

            @Override
            public void onFocusChanged(View view) {
                TaskEvent.super.onFocusChanged(view);
            }
        });

        // 加载数据
        valueEdit.setValue(0);
        // Reads the block at offset 0, matching the value just set, so savedItem holds a baseline
        // before the first user action; close has nothing to update.
        run(new OpenCloseAction() {
                    @Override
                    public void open() {
                        // 读取起始位置的文本
                        ActivityTextMaster master = ActivityTextMaster.this;
                        RichTextItem item = new RichTextItem(master.rom, 0);
                        item.ensureText();
                        setSavedItemStatic(master, item);
                    }
                    @Override
                    public void close() {
                    }
                }
        );
        // EditText 监听回车键
        valueEdit.setOnEditorActionListener(this::onEditorAction);
    }

    /**
     * Only the SEARCH and SETTINGS actions open a dialog; any other item is ignored.
     */
    private void onMoreMenuClickInternal(int position, OptionBuilder item) {
        switch (item.action) {
            case SEARCH:
                settingsDialog.show();
                break;
            case SETTINGS:
                optionsDialog.show();
                break;
            default:
                break;
        }
    }

    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Action id 2 is EditorInfo.IME_ACTION_GO; pressing it hides the keyboard and reads at the
        // typed offset, and returning true consumes the event.
        if (actionId == 2) {
            hideSoftKeyboard();
            searchButton.performClick();
            return true;
        }
        return false;
    }

    private void onWriteClickInternal(View view) {
        writeText();
    }

    private void onReplaceModeClickInternal(View view) {
        // Stays true until the next convertText resets it, so writeText keeps using the picker
        // offset and pointer list until then.
        replaceMode = true;
        writeText();
    }

    private void onFindPointersClick(View view) {
        findPointers();
    }

    private void onSearchMorePointersClick(View view) {
        // Repeats the searchSecond call from findPointers with 255 as the third argument, without
        // rescanning pointers; an exception leaves -1, which falls to the same toast as no result.
        // A positive result updates accumulatedOffset and the picker value.
        AtomicInteger result = new AtomicInteger(0);
        showLoading(new Action() {
            @Override
            public void undo() {
                int num = result.get();
                if (num > 0) {
                    ActivityTextMaster master = ActivityTextMaster.this;
                    setAccumulatedOffsetStatic(master, getMatchOffsetStatic(master) + num);
                    getPickerDialogStatic(ActivityTextMaster.this).setValue(num);
                } else {
                    ToastUtil.showToastRes(2131820588);
                }
            }

            @Override
            public void perform() {
                int found = -1;
                try {
                    ActivityTextMaster master = ActivityTextMaster.this;
                    found = master.rom.searchSecond(getMatchOffsetStatic(master),
                            getAccumulatedOffsetStatic(ActivityTextMaster.this), 255);
                } catch (Exception e) {
                }
                result.set(found);
            }
        });
    }

    private void onParseHexClick(View view) {
        parseHexInput(hexInput.getText().toString());
    }

    private void onReplaceClickInternal(View view) {
        replaceText(mainInput.getText().toString());
    }

    private void onSearchClickInternal(View view) {
        searchText(searchInput.getText().toString());
    }

    private void onReadClickInternal(View view) {
        readItemAt(valueEdit.getIntValue());
    }

    private void onConvertClick(View view) {
        convertText(mainInput.getText().toString());
    }

    private void onFindPrevClick(View view) {
        findPrevItem(valueEdit.getIntValue());
    }

    private void onFindNextClickInternal(View view) {
        findNextItem(valueEdit.getIntValue());
    }

    private void onMainInputClick(View view) {
        // Tapping the text field closes the result panel so the field is not covered.
        hideResultsPanel();
    }

    private void onShowPanelClick(View view) {
        int last = lastClicked;
        // Acts only when no tab was ever clicked or the result panel was closed; Math.max turns
        // lastClicked -1 into tab 0, and the click then reselects the tab and shows the results.
        if (last == -1 || selectedIndex != last) {
            mainInput.requestFocus();
            panelView.setVisibility(View.VISIBLE);
            tabViews[Math.max(0, lastClicked)].performClick();
        }
    }

    private void onTranslateClick(View view) {
        // Created lazily once and reused; the callback puts the translated text back into
        // mainInput, and the source text is refreshed after each show.
        if (translateDialog == null) {
            translateDialog = new TranslateDialog(this);
            translateDialog.setCallback(this::setMainText);
        }
        translateDialog.show();
        translateDialog.setSourceText(mainInput.getText().toString());
    }

    private void setMainText(String text) {
        mainInput.setText(text);
    }

    /**
     * 写入文本到 ROM
     */
    public final void writeText() {
        saveActionList(new BeginFinishAction() {
            @Override
            public void begin() {
                // The change log is opened before any write, and the entry is added only after
                // save completes.
                rom.beginLog();
                String hexText = ActivityTextMaster.getCurrentItemStatic(ActivityTextMaster.this).getText();
                String  shortHexText = hexText;
                // Caps the logged preview at 100 characters: a 150-character text keeps its first
                // 97 characters plus "...".
                if (hexText.length() > 100) {
                    shortHexText = shortHexText.substring(0, 97) + "...";
                }
                int offset;
                String message;

                // Replace mode writes the text at the picker's offset, points the checked pointers
                // there, and then fills the old block; otherwise the text is overwritten at the
                // typed offset.
                if (replaceMode) {
                    offset = ActivityTextMaster.getPickerDialogStatic
                            (ActivityTextMaster.this).getValue();
                    message = "0x" + Integer.toHexString(offset).toUpperCase() + "写入【" + shortHexText + "】";

                    // The message counts every pointer found, not only the checked ones.
                    int count = getPointerList(ActivityTextMaster.this).size();
                    if (count > 0) {
                        message += "\n替换指针【" + ByteUtils.toHexReversed(getValueEditStatic
                                (ActivityTextMaster.this).getIntValue()) + "】" + count + "处";
                    }

                    // Flags follow pointerList's order because findPointers builds the picker
                    // labels from textList in that same order.
                    List<Boolean> flags=getPickerDialogStatic(ActivityTextMaster.this).getCheckedStates();
                    for (int i = 0; i < getPointerList(ActivityTextMaster.this).size(); i++) {
                        if(flags.get(i)) {
                            int pointerPos = (Integer) getPointerList(ActivityTextMaster.this).get(i);
                            rom.writePointer(pointerPos, offset);
                        }
                    }

                    // In replace mode the full converted length is written, since the target is a
                    // new location rather than the old block.
                    rom.writeElement(offset, ActivityTextMaster.getCurrentItemStatic(ActivityTextMaster.this)
                                    , ActivityTextMaster.getCurrentItemStatic(ActivityTextMaster.this).getLength()
                            , -1);
                    // Runs after the new text is written, so the old block at savedItem's position
                    // is filled over its whole length.
                    rom.fillRange(getSavedItemStatic(ActivityTextMaster.this).getPosition()
                                    , getSavedItemStatic(ActivityTextMaster.this).getLength()
                            , -1);
                } else {
                    offset = ActivityTextMaster.getValueEditStatic(ActivityTextMaster.this).getIntValue();
                    message = "0x" + Integer.toHexString(offset).toUpperCase() + "写入【" + shortHexText + "】";

                    // In place, the write is bounded by savedItem's length, the length of the
                    // block being replaced.
                    rom.writeElement(offset
                            , ActivityTextMaster.getCurrentItemStatic(ActivityTextMaster.this)
                            , getSavedItemStatic(ActivityTextMaster.this).getLength(), -1);
                }
                rom.save();
                rom.logEntry(app.cache.io.CoverSection.TEXT,"写入文本",message );
            }

            @Override
            public void finish() {
                notifyWrittenStatic(ActivityTextMaster.this, "写入成功");
            }
        });
    }

    // --- UI 面板逻辑 ---

    public final void findPrevItem(int index) {
        AtomicReference<RichTextItem> result=new AtomicReference<>( );
        showLoading(new Action() {
            @Override
            public void perform() {
                if (isFilterDisabledStatic(ActivityTextMaster.this)) {
                    // With filtering off, applyFilter never sets shiftAmount, so it is cleared
                    // here to keep an old shift from moving the scan.
                    setShiftAmountStatic(ActivityTextMaster.this,0);
                }
                // Starts one byte before the current offset so the block at index itself is not
                // found again.
                int newOffset = index - 1;
                RichTextItem item = null;
                while (true) {
                    // 首先基于结束终止符找最近的文本块起始位置
                    newOffset -= getShiftAmountStatic(ActivityTextMaster.this);
                    newOffset = findPrevStatic(ActivityTextMaster.this,newOffset);
                    // findStartBefore returns -1 only for a negative start, which happens once the
                    // scan passes offset 0.
                    if (newOffset == -1) {
                        break;
                    }
                    item = new RichTextItem(rom, newOffset);
                    item = applyFilterToStatic(ActivityTextMaster.this,item);
                    if (item != null) {
                        break;
                    }
                    // A rejected block is skipped by stepping one byte before its start; for a
                    // block at 0 this makes the next scan start negative and ends the loop.
                    newOffset--;
                }
                if(item!=null){
                    result.set(item);
                }
            }
            @Override
            public void undo() {
                RichTextItem item = result.get();
                if (item != null) {
                    setSavedItemStatic(ActivityTextMaster.this, item);
                    ActivityTextMaster.getValueEditStatic(ActivityTextMaster.this).setValue(item.getPosition());
                    getMainInputStatic(ActivityTextMaster.this)
                            .setText(item.getText());
                    ActivityTextMaster.getHexInput(ActivityTextMaster.this).setText(item.getPath());
                } else {
                    notifyNotFoundTextStatic(ActivityTextMaster.this,  "未找到上一个文本");
                }
            }
        });
    }

    /**
     * 延迟显示结果面板
     */
    public final void scheduleShowResults() {
        // Posted on mainScroll with a 200 ms delay, so the panel opens after the hideSoftKeyboard
        // call that precedes it in onTabClickInternal.
        mainScroll.postDelayed(this::showResultsPanel, 200);
    }

    private void showResultsPanel() {
        resultScroll.setVisibility(View.VISIBLE);
        resultScroll.scrollTo(0, 0);
        // The expanded height is the button panel height plus a dimension resource;
        // hideResultsPanel restores the plain panelHeight.
        setResultPanelHeight(panelHeight + DensityUtils.getAppDimenPixelSize(2131099705));
    }

    private void showPanelDelayed() {
        panelView.setVisibility(View.VISIBLE);
    }

    public final void readItemAt(int offset) {
        AtomicReference<RichTextItem> result=new AtomicReference<>( );
        showLoading(new Action() {
            @Override
            public void perform() {
                RichTextItem item = new RichTextItem(rom,offset);
                // The decoding mode follows the static exportDialog flag at the time of the read.
                item.setJapanese(ActivityTextMaster.exportDialog);
                result.set(item);
            }
            @Override
            public void undo() {
                RichTextItem item = result.get();
                // savedItem is replaced even when the read fails, so later length checks and
                // findNextItem use this result.
                setSavedItemStatic(ActivityTextMaster.this, item);
                // A null or empty item clears both text fields instead of keeping stale text.
                if (item != null&& !item.isEmpty()) {
                    getMainInputStatic(ActivityTextMaster.this).setText(item.getText());
                    ActivityTextMaster.getHexInput(ActivityTextMaster.this).setText(item.getPath());
                    ToastUtil.makeToast(ActivityTextMaster.this,"读取成功");
                } else {
                    getMainInputStatic(ActivityTextMaster.this).setText("");
                    ActivityTextMaster.getHexInput(ActivityTextMaster.this).setText("");
                    ToastUtil.makeToast(ActivityTextMaster.this,"读取失败");
                }
            }
        });
    }

    // --- 过滤与搜索 ---

    public final boolean isFilterDisabled() {
        // The preference defaults to true, so filtering is on unless it has been turned off.
        return !PrefsHelper.getDefault().getBoolean("TextMasterFilterAbnormalChar", true);
    }

    public final void searchText(String text) {
        if (TextUtils.isEmpty(text)) {
            showToast("搜索文本不能为空");
            return;
        }
        AtomicReference<RichTextItem> result=new AtomicReference<>( );
        showLoading(new Action() {
            @Override
            public void perform() {
                // The search begins at the offset in valueEdit, so repeating it after a hit starts
                // from that hit's position.
                int start = ActivityTextMaster.getValueEditStatic(ActivityTextMaster.this).getIntValue();
                int offset;
                offset = rom.findText(text, start, AppPreferences.getPokeTextSearchSettings());
                // When the query starts with a control character and the two bytes before the
                // match read 0x15FC, the match is moved back two bytes so the item starts at that
                // value.
                if (CodeMapper.isControlChar(text.charAt(0))) {
                    if ((rom.readShortValue(offset - 2)) == 0x15FC) {
                        offset -= 2;
                    }
                }
                // Only a positive offset is accepted; any result of 0 or below ends in the
                // not-found toast.
                if (offset > 0) {
                    result.set(new RichTextItem(rom,offset));
                }
            }
            @Override
            public void undo() {
                RichTextItem item = result.get();
                if (item != null) {
                    setSavedItemStatic(ActivityTextMaster.this, item);
                    String header = HexFormat.toHexUpper(item.getPosition());
                    getValueEditStatic(ActivityTextMaster.this).setText(header);
                    getMainInputStatic(ActivityTextMaster.this).setText(item.getText());
                    ActivityTextMaster.getHexInput(ActivityTextMaster.this).setText(item.getPath());
                    notifyFoundStatic(ActivityTextMaster.this, "找到地址：" + header);
                } else {
                    showToastFromStatic(ActivityTextMaster.this, "未找到匹配文本");
                }
            }
        });
    }

    public GbaColor[] getCachedItems() {
        return this.cachedItems;
    }


    /**
     * 将输入文本转换为待写入的文本，并与原文本比较长度
     */
    public final void convertText(final String inputText) {
        if (inputText.isEmpty()) {
            showToast("输入文本不能为空");
            return;
        }
        run(new OpenCloseAction() {

            public String message = null;
            public int iconRes = 0;

            @Override
            public void close() {
                // Conversion with no tokens always sets message in open, so the caption dialog
                // appears only for good input; any tokens show the error list.
                if (getConvertedList(ActivityTextMaster.this).isEmpty() && !TextUtils.isEmpty(message)) {
                    getHexInput(ActivityTextMaster.this).setText(getCurrentItemStatic(ActivityTextMaster.this).getPath());
                    showMessageStatic(ActivityTextMaster.this, message, iconRes);
                } else {
                    ToastUtil.makeToastFlagged(ActivityTextMaster.this, "文本输入有误", false);
                    notifyConvertedStatic(ActivityTextMaster.this, getConvertedList(ActivityTextMaster.this));
                }
            }

            @Override
            public void open() {
                // Each conversion resets the match offset and leaves replace mode, so a later
                // write starts from a fresh pointer search.
                setMatchOffsetStatic(ActivityTextMaster.this, 0);
                replaceMode = false;

                getConvertedList(ActivityTextMaster.this).clear();
                RichTextItem item = new RichTextItem(inputText);
                // ensureData encodes the text so getTokens and getLength below reflect the
                // converted bytes.
                item.ensureData();
                setCurrentItemStatic(ActivityTextMaster.this, item);

                List<String> list = getCurrentItemStatic(ActivityTextMaster.this).getTokens();
                if (!list.isEmpty()) {
                    getConvertedList(ActivityTextMaster.this).addAll(list);
                } else {
                    // Conversion succeeded; the typed offset is read again so the comparison uses
                    // the rom content there rather than the last block shown.
                    setMatchOffsetStatic(ActivityTextMaster.this, getCurrentItemStatic(ActivityTextMaster.this).getLength() + 1);

                    int textOffset = getValueEditStatic(ActivityTextMaster.this).getIntValue();
                    setSavedItemStatic(ActivityTextMaster.this, new RichTextItem(rom,textOffset));
                    // Byte lengths choose the message and icon: a new 12-byte text over a 10-byte
                    // block asks about a longer text, equal lengths about an equal one, otherwise
                    // a shorter one.
                    if(getCurrentItemStatic(ActivityTextMaster.this).getLength() > getSavedItemStatic(ActivityTextMaster.this).getLength()) {
                        message = "新文本似乎比原文本长，\n是否继续写入？";
                        iconRes = 2131165412;
                    }else if(getCurrentItemStatic(ActivityTextMaster.this).getLength() == getSavedItemStatic(ActivityTextMaster.this).getLength()) {
                        message = "新文本和原文本一样长，\n是否继续写入？";
                        iconRes = 2131165411;
                    }else {
                        message = "新文本似乎比原文本短，\n是否继续写入？";
                        iconRes = 2131165410;
                    }
                }
            }
        });
    }


    /**
     * Walks backwards from offset to find where the block ending before it begins. sum counts
     * non-0xFF bytes and count counts the zero bytes met just before each 0xFF. Example: bytes FF
     * 00 00 41 42 at 10 to 14 and offset 14 reach the 0xFF at 10 with sum 4 and count 2, so the
     * result is 10 + 1 + 2 = 13.
     */
    public final int findStartBefore(int offset) {
        byte[] buffer = rom.getBytes();
        int sum = 0;
        int count = 0;
        int start = -1;

        while (offset >= 0) {
            if (offset == 0) {
                start = 0;
            }

            byte v = buffer[offset];
            if (v == (byte) 0xFF) {
                // Runs over 3000 bytes are dropped and the scan continues; a run with at least one
                // non-zero byte ends the search at this 0xFF.
                if (sum - count > 3000) {
                    sum = 0;
                } else if (sum - count > 0) {
                    break; // 找到了
                }
            } else {
                if (v == 0) {
                    count++;
                } else {
                    count = 0;
                }
                sum++;
            }

            offset--;
        }
        // 扫描到开头仍未找到时，按是否经过位置 0 处理
        if (offset < 0) {
            // Reaching the start without a stop returns 0, or -1 if the scan began below 0 and
            // never set start.
            offset = start;
        }

        if (offset == 0)return 0;
        if (offset == -1)return -1;

        offset++;
        // Skips the 0xFF and the zero bytes after it so the result is the block's first non-zero
        // byte.
        return offset + count;
    }
    /**
     * 隐藏面板
     */
    public final void hideResultsPanel() {
        // 首先取消所有选中状态
        if (selectedIndex != -1) {
            tabViews[selectedIndex].setTextColor(DensityUtils.getAppColor(2131034148));
            tabViews[selectedIndex].setBackgroundColor(DensityUtils.getAppColor(2131034436));
            // lastClicked stays as it is, so onShowPanelClick can reopen the same tab.
            selectedIndex = -1;
        }
        // 最后隐藏面板
        resultScroll.setVisibility(View.GONE);
        // The panel shrinks back to the button panel's height.
        setResultPanelHeight(panelHeight);
    }

    /**
     * 将输入文本转换为十六进制数据
     */
    public final void replaceText(final String replacement) {
        if (TextUtils.isEmpty(replacement)) {
            showToast("请先输入文本");
            return;
        }
        final Action action = new Action() {

            public String  result = null;

            @Override
            public void undo() {
                if (!getConvertedList(ActivityTextMaster.this).isEmpty()) {
                    ToastUtil.makeToastFlagged(ActivityTextMaster.this,"文本输入有误",false);
                    notifyConvertedStatic(ActivityTextMaster.this, getConvertedList(ActivityTextMaster.this));
                } else {
                    ToastUtil.makeToast(ActivityTextMaster.this,"转换成功");
                }
                // The hex field is filled even when tokens were reported; replaceText never sets
                // currentItem, so it changes nothing that writeText writes.
                ActivityTextMaster.getHexInput(ActivityTextMaster.this).setText(result == null ? "" : result);
            }

            @Override
            public void perform() {
                getConvertedList(ActivityTextMaster.this).clear();
                if (!TextUtils.isEmpty(replacement)) {
                    RichTextItem item = new RichTextItem(replacement);
                    result = item.getPath();
                    getConvertedList(ActivityTextMaster.this).addAll(item.getTokens());
                }
            }
        };
        showLoading(action);
    }

    /**
     * 收起键盘
     */
    public final void hideSoftKeyboard() {
        CoverSection.hideSoftInput(this);
    }

    /**
     * 查找指针
     */
    public final void findPointers() {
        AtomicInteger result = new AtomicInteger(0);
        run("正在查找指针", new OpenCloseAction() {

            @Override
            public void close() {
                int num = result.get();
                if (num > 0) {
                    setAccumulatedOffsetStatic(ActivityTextMaster.this, getMatchOffsetStatic(ActivityTextMaster.this) + num);
                    getPickerDialogStatic(ActivityTextMaster.this).setItems(getTabLabels(ActivityTextMaster.this));
                    getPickerDialogStatic(ActivityTextMaster.this).setValue(num);
                    getPickerDialogStatic(ActivityTextMaster.this).show();
                } else {
                    ToastUtil.showToastRes(2131820588);
                }
            }

            @Override
            public void open() {
                // The pointer pattern is the typed offset as bytes from
                // ByteUtils.intToBytesBigEndian.
                int val = ActivityTextMaster.getValueEditStatic(ActivityTextMaster.this).getIntValue();
                byte[] buffer = ByteUtils.intToBytesBigEndian(val);
                getPointerList(ActivityTextMaster.this).clear();
                int start = 0;
                while (true) {
                    start = rom.indexOfBytes(buffer, start);
                    if (start == -1) break;
                    getPointerList(ActivityTextMaster.this).add(start);
                    // Stepping 4 past each hit keeps hits from overlapping and makes the loop
                    // always advance.
                    start += 4;
                }

                getTabLabels(ActivityTextMaster.this).clear();
                for (int i = 0; i < getPointerList(ActivityTextMaster.this).size(); i++) {
                    // Each label is the hit position in uppercase hex, padded to 8 by
                    // StringUtils.padToLength, then the pattern bytes.
                    String entry = StringUtils.padToLength(Integer.toHexString((Integer) getPointerList(ActivityTextMaster.this).get(i)).toUpperCase(), 8)
                            + " | " + ByteUtils.bytesToHex(buffer);
                    getTabLabels(ActivityTextMaster.this).add(entry);
                }
                int found = -1;
                try {
                    found = rom.searchSecond(getMatchOffsetStatic(ActivityTextMaster.this), getAccumulatedOffsetStatic(ActivityTextMaster.this), 0xFF);
                } catch (Exception e) {
                }
                // The picker opens only when searchSecond returns a positive value, even if
                // pointers were found; an exception leaves -1 and the toast.
                result.set(found);
            }
        });
    }

    public final void showMessage(String message, int titleRes) {
        captionDialog.setMessage(message, titleRes);
        captionDialog.show();
    }

    public final void findNextItem(int index) {
        AtomicReference<RichTextItem> result=new AtomicReference<>( );
        showLoading(new Action() {
            @Override
            public void perform() {
                // Starts just past the block shown: index 0x200 with a 0x20-byte savedItem scans
                // from 0x220; with no savedItem it starts at index.
                int offset = index + (getSavedItemStatic(ActivityTextMaster.this) == null ? 0 : getSavedItemStatic(ActivityTextMaster.this).getLength());
                while (true) {
                    int next = findNextStatic(ActivityTextMaster.this,offset);
                    if (next == -1)break;
                    RichTextItem candidate =  new RichTextItem(rom,next);
                    // Length is taken before filtering because applyFilter may return a shorter
                    // item; skipping by the original length keeps the next scan out of this block.
                    int length = candidate.getLength();
                    RichTextItem item = applyFilterToStatic(ActivityTextMaster.this,candidate);
                    if(item!=null){
                        result.set(item);
                        break;
                    }
                    offset = next + length;
                }
            }

            @Override
            public void undo() {
                RichTextItem item = result.get();
                if (item != null) {
                    ActivityTextMaster.setSavedItemStatic(ActivityTextMaster.this, item);
                    getValueEditStatic(ActivityTextMaster.this).setValue(item.getPosition());
                    getMainInputStatic(ActivityTextMaster.this).setText(item.getText());
                    ActivityTextMaster.getHexInput(ActivityTextMaster.this).setText(item.getPath());
                } else {
                    notifyNextNotFoundStatic(ActivityTextMaster.this,"未找到下一个文本");
                }
            }
        });
    }


    private void onFocusChangedInternal(View v, boolean hasFocus) {
        if (hasFocus) {
            // Gaining focus shows the button panel after 200 ms; losing it hides the panel and the
            // results at once.
            mainScroll.postDelayed(ActivityTextMaster.this::showPanelDelayed, 200);
        } else {
            panelView.setVisibility(View.GONE);
            hideResultsPanel();
        }
    }

    /**
     * 解析 Hex 输入
     */
    public final void parseHexInput(String hexInput) {
        // Whitespace and colons are stripped, so "AB:CD EF" becomes "ABCDEF".
        String hex = hexInput.replaceAll("[\\s:]+", "");
        if (TextUtils.isEmpty(hex))  {
            showToast("请先输入十六进制数据");
            return;
        }
        AtomicReference<String> result = new AtomicReference<>( );
        showLoading(new Action() {

            @Override
            public void perform() {
                // Text that is not hex leaves the result null, and undo shows the error toast.
                if (StringUtils.isHex(hex)) {
                    RichTextItem item = new RichTextItem( ByteUtils.hexToBytes(hex));
                    item.setJapanese(ActivityTextMaster.exportDialog);
                    result.set(item.getText());
                }
            }
            @Override
            public void undo() {
                if (TextUtils.isEmpty(result.get())) {
                    showToastFromStatic2(ActivityTextMaster.this,"数据输入有误");
                } else {
                    ActivityTextMaster.getMainInputStatic(ActivityTextMaster.this).setText(result.get());
                    notifyHexConvertedStatic(ActivityTextMaster.this,"转换成功");
                }
            }
        });
    }

    /**
     * 过滤无意义文本
     */
    @Nullable
    public final RichTextItem applyFilter(RichTextItem item) {
        // With filtering off, items pass through unchanged with no shift.
        if (isFilterDisabled())  {
            shiftAmount = 0;
            return item;
        }

        String originalText = item.getText();
        // 只保留最后一段异常字符之后的内容
        Pattern pattern = Pattern.compile("[îïòóôæùúûñºª¿¡Íâí" + "ÄÖÜäöü" + "]+");
        Matcher matcher = pattern.matcher(originalText);
        int index = 0;
        while (matcher.find()) {
            index = matcher.end();
        }
        String filteredText = originalText;
        if (index != 0) {
            filteredText = filteredText.substring(index);
        }

        // Also removes leading punctuation, gender signs, whitespace and \h escapes with two
        // uppercase hex digits; text that is left empty rejects the block.
        filteredText = filteredText.replaceFirst("^([Éé♂♀.。？?!！;；&\\s]|(\\\\h[0-9A-F][0-9A-F]))+", "");
        if (filteredText.isEmpty()) {
            return null;
        }

        // The trimmed text is encoded again and placed so it ends where the original ended: a
        // 20-byte block at 0x100 that encodes to 14 bytes moves to 0x106 with shiftAmount 6.
        if (filteredText.length() != originalText.length()) {
            int offset = item.getPosition();
            int originalByteLength = item.getLength();
            RichTextItem newItem = new RichTextItem(filteredText);
            int newByteLength = newItem.getLength();
            newItem.withPosition(offset + (originalByteLength - newByteLength));
            item = newItem;
            shiftAmount = originalByteLength - newByteLength;
        } else {
            shiftAmount = 0;
        }
        return item;
    }

    /**
     * 绑定视图
     */
    public final void bindViews() {
        mainInput = findViewById(R.id.input_text);
        hexInput = findViewById(R.id.old);
        valueEdit = findViewById(R.id.fixPc);
        searchInput = findViewById(R.id.useEfiX);
        panelView = findViewById(R.id.button_panel);
        resultPanel = findViewById(R.id.result_panel);
        mainScroll = findViewById(R.id.main_scroll);
        resultScroll = findViewById(R.id.result_scroll);
        searchButton = findViewById(R.id.btn_read);
        countView = findViewById(R.id.hexCount);

        LinearLayout tabLayout = findViewById(R.id.result_tab_layout);
        // One TextView per child of the tab layout; each tag stores its index for
        // onTabClickInternal and navIds.
        tabViews = new TextView[tabLayout.getChildCount()];
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i] = (TextView) tabLayout.getChildAt(i);
            tabViews[i].setTag(i);
        }

        captionDialog = new CaptionDialog(this);
        pickerDialog = new ListPickerDialog(this);
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        navOptions = new NavOptions.Builder()
                .setLaunchSingleTop(true)
                .setEnterAnim(R.anim.nav_default_enter_anim)
                .setExitAnim(R.anim.nav_default_exit_anim)
                .setPopEnterAnim(R.anim.nav_default_pop_enter_anim)
                .setPopExitAnim(R.anim.nav_default_pop_exit_anim)
                .build( );
        navIds = new int[]{R.id.action_dialogue, R.id.action_string, R.id.action_typeface, R.id.action_special};
        // Reads the rom here, so the rom must already be loaded when onCreate calls bindViews.
        cachedItems=rom.getPaletteColors( );
        settingsDialog =new SettingsDialog(this);
        optionsDialog =new TextMasterDialog(this);
    }


    public void insertAtCursor(String text) {
        int offset = mainInput.getSelectionStart();
        Editable editable = mainInput.getEditableText();
        // Text is inserted at the cursor when it falls inside the text; a cursor at the end or a
        // selection start of -1 appends instead.
        if (offset >= 0 && offset < editable.length()) {
            editable.insert(offset, text);
        } else {
            editable.append(text);
        }
    }

    public final void showList(List<String> list) {
        if (listDialog == null) {
            // Created on first use and reused for later error lists.
            listDialog = new SelectedTagsDialog(this);
        }
        listDialog.showTags(list);
    }

    public final void setResultPanelHeight(int height) {
        ViewGroup.LayoutParams params = resultPanel.getLayoutParams();
        // The existing layout params are changed in place and requestLayout applies the new
        // height.
        params.height = height;
        resultPanel.requestLayout();
    }

    /**
     * Scans forward for the next block that ends with 0xFF. Zero bytes right after a terminator
     * are skipped until the first non-zero byte; after that every non-0xFF byte counts. Example:
     * from 0x10 over 00 00 41 42 43 FF, the 0xFF at 0x15 has sum 3, giving 0x12. Blocks over 3000
     * bytes are skipped, and -1 means no block ended.
     */
    public final int findNextZeroRun(int start) {
        byte[] buffer = rom.getBytes();
        int end = buffer.length;
        int sum = 0;
        int index = -1;

        for (int i = start; i < end; i++) {
            if (buffer[i] == (byte) 0xFF) {
                if (sum > 3000) {
                    sum = 0;
                } else if (sum > 0) {
                    index = i - sum;
                    break;
                }
            } else if (sum != 0 || buffer[i] != 0) {
                sum++;
            }
        }
        return index;
    }

    /**
     * The static helpers below let the anonymous callbacks reach this activity's fields and
     * methods through an explicit instance; the set variants return the stored value, and the
     * notify and toast variants all just call showToast.
     */
    public static void showToastFromStatic(ActivityTextMaster activity, String message) {
        activity.showToast(message);
    }

    public static void notifyWrittenStatic(ActivityTextMaster activity, String message) {
        activity.showToast(message);
    }

    public static void notifyFoundStatic(ActivityTextMaster activity, String message) {
        activity.showToast(message);
    }

    public static void notifyNextNotFoundStatic(ActivityTextMaster activity, String message) {
        activity.showToast(message);
    }

    public static void notifyHexConvertedStatic(ActivityTextMaster activity, String message) {
        activity.showToast(message);
    }

    public static void notifyNotFoundTextStatic(ActivityTextMaster activity, String message) {
        activity.showToast(message);
    }

    public static void showToastFromStatic2(ActivityTextMaster activity, String message) {
        activity.showToast(message);
    }

    public static int setAccumulatedOffsetStatic(ActivityTextMaster activity, int value) {
        activity.accumulatedOffset = value;
        return value;
    }

    public static RichTextItem setSavedItemStatic(ActivityTextMaster activity, RichTextItem item) {
        activity.savedItem = item;
        return item;
    }

    public static void notifyConvertedStatic(ActivityTextMaster activity, List list) {
        activity.showList(list);
    }

    public static int setShiftAmountStatic(ActivityTextMaster activity, int value) {
        activity.shiftAmount = value;
        return value;
    }

    public static void showMessageStatic(ActivityTextMaster activity, String message, int titleRes) {
        activity.showMessage(message, titleRes);
    }

    public static boolean isFilterDisabledStatic(ActivityTextMaster activity) {
        return activity.isFilterDisabled();
    }

    public static RichTextItem getSavedItemStatic(ActivityTextMaster activity) {
        return activity.savedItem;
    }

    public static int findNextStatic(ActivityTextMaster activity, int start) {
        return activity.findNextZeroRun(start);
    }

    public static int findPrevStatic(ActivityTextMaster activity, int offset) {
        return activity.findStartBefore(offset);
    }

    public static RichTextItem applyFilterToStatic(ActivityTextMaster activity, RichTextItem item) {
        return activity.applyFilter(item);
    }

    public static void hideResultsPanelStatic(ActivityTextMaster activity) {
        activity.hideResultsPanel();
    }

    public static RichTextItem getCurrentItemStatic(ActivityTextMaster activity) {
        return activity.currentItem;
    }

    public static RichTextItem setCurrentItemStatic(ActivityTextMaster activity, RichTextItem item) {
        activity.currentItem = item;
        return item;
    }

    public static TextView getCountView(ActivityTextMaster activity) {
        return activity.countView;
    }

    public static List getConvertedList(ActivityTextMaster activity) {
        return activity.convertedList;
    }

    public static int setMatchOffsetStatic(ActivityTextMaster activity, int value) {
        activity.matchOffset = value;
        return value;
    }

    public static ListPickerDialog getPickerDialogStatic(ActivityTextMaster activity) {
        return activity.pickerDialog;
    }

    public static EditText getMainInputStatic(ActivityTextMaster activity) {
        return activity.mainInput;
    }

    public static EditText getHexInput(ActivityTextMaster activity) {
        return activity.hexInput;
    }

    public static NumberEditText getValueEditStatic(ActivityTextMaster activity) {
        return activity.valueEdit;
    }
    public static int getShiftAmountStatic(ActivityTextMaster activity) {
        return activity.shiftAmount;
    }
    public static List getPointerList(ActivityTextMaster activity) {
        return activity.pointerList;
    }
    public static int getMatchOffsetStatic(ActivityTextMaster activity) {
        return activity.matchOffset;
    }
    public static int getAccumulatedOffsetStatic(ActivityTextMaster activity) {
        return activity.accumulatedOffset;
    }
    /**
     * Returns textList, the pointer labels shown in pickerDialog, not the result tabs.
     */
    public static List getTabLabels(ActivityTextMaster activity) {
        return activity.textList;
    }
}

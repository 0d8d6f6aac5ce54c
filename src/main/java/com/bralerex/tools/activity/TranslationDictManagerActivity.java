/*
 * Lets the user view, add, edit, delete and save the entries of one dictionary, each entry holding
 * address, original, translation and overwrite-mode strings. start puts a copy of the dictionary
 * and a callback in the static extras map, and onCreate reads them back before initViews builds
 * anything from translationDict. Add, edit and delete share selectedEntry and the adding and
 * deletingAll flags, which the dialog listeners read when the user confirms or saves. saveChanges
 * writes the file through a begin/finish action, and onDestroy hands the edited dictionary and
 * whether a save succeeded to the callback.
 */
package com.bralerex.tools.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralerex.tools.R;
import com.bralerex.tools.base.BaseActivity;
import com.bralerex.tools.widget.FastScrollRecyclerView;
import com.bralerex.tools.widget.MyActionBar;
import com.bralerex.tools.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import app.app.core.core.core.activity.DensityUtils;
import LordaLia.LordaLia.EmptyStub.EmptyStub.EmptyStub.ui.EmptyHolder;
import app.cache.HexFormat;
import app.cache.OptionBuilder;
import app.db.callback.BeginFinishAction;
import app.garnelio.editor.menu.MenuItemFactory;
import app.ui.dialog.ChoiceDialog;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.EditEntryDialog;
import app.drag.sort.ViewHolder;
import app.drag.sort.FileUtils;
import app.drag.sort.LayoutAdapter;
import app.drag.sort.SectionAdapter;
import app.editor.ui.callbacks.TranslationDictSelectionListener;
import app.settings.MenuAction;

/** Activity for viewing/editing translation dictionaries. */
public class TranslationDictManagerActivity extends BaseActivity {

    /**
     * Receives the edited dictionary when the activity is destroyed; hasChanges is true only if at
     * least one save returned no error message.
     */
    public interface TileFormat {
        void onChanged(HexFormat dict, boolean hasChanges);
    }

    public FastScrollRecyclerView recyclerView;
    public Spinner spinner;
    public SwitchButton switchButton;
    /**
     * The copy made in start; the adapter, the edit dialog and the configs screen are all given
     * this same object.
     */
    public HexFormat translationDict;
    public TextChangedDefaults adapter;
    public TileFormat callback;

    public EditEntryDialog editDialog;
    public ChoiceDialog choiceDialog;
    public ConfirmDialog confirmDialog;

    /**
     * Tells onEntrySaved whether the dialog result is a new entry or new values for selectedEntry;
     * set by the add menu item, cleared after an add and before an edit.
     */
    public boolean adding = false;
    /**
     * Tells onConfirm whether a confirmation clears the whole list or removes only selectedEntry.
     */
    public boolean deletingAll = false;
    public HexFormat.GbaColor selectedEntry;

    /**
     * Set only after a successful write and never reset, so the callback learns whether the file
     * was written at least once.
     */
    public boolean hasChanges = false;
    /**
     * Carries the write result from begin to finish: null means success, anything else is the
     * message shown.
     */
    public String pendingMessage = null;

    /**
     * The dictionary is copied, so the caller's object is left alone until the callback receives
     * the edited one.
     */
    public static void start(Context context, HexFormat dict, TileFormat callback) {
        extras.put("TranslationDict", dict.copy());
        extras.put("callback", callback);
        context.startActivity(new Intent(context, TranslationDictManagerActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translation_dict_manager);
        requestExit("再按一次退出编辑");
        // Must run before initViews, which reads translationDict to build the title, adapter,
        // dialogs and controls.
        loadState();
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When a callback exists it always gets the dictionary, even if nothing was saved;
        // hasChanges tells it whether the file was written.
        if (callback != null) {
            callback.onChanged(translationDict, hasChanges);
        }
    }

    /**
     * The configs screen edits this dictionary's type and ignore-case rule in place: coming back,
     * the spinner, the switch and the rows show them.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Spinner positions start at 0 and format types at 1, so type 1 selects position 0.
        spinner.setSelection(translationDict.format.type - 1);
        switchButton.setSetChecked(translationDict.format.ignoreCase);
        adapter.notifyAllChanged();
    }

    public void loadState() {
        translationDict = (HexFormat) extras.get("TranslationDict");
        callback = (TileFormat) extras.get("callback");
    }

    @SuppressLint("NonConstantResourceId")
    public final void initViews() {
        // 初始化ActionBar
        List<OptionBuilder> menuItems = new ArrayList<>();
        menuItems.add(new OptionBuilder(
                MenuAction.ADD, "增加一条翻译"));
        menuItems.add(new OptionBuilder(
                MenuAction.DELETE_ALL, "删除全部"));
        menuItems.add(new OptionBuilder(
                MenuAction.SAVE, "保存"));

        MyActionBar actionBar = getOrCreateActionBar();
        actionBar.setPopupItems(menuItems);
        actionBar.setOnMoreMenuClickListener(this::onMenuAction);

        // 初始化标题
        TextView titleTextView = findViewById(R.id.tvTitle_TrainerManager);
        titleTextView.setText(translationDict.getName());

        // 初始化快速滚动RecyclerView
        recyclerView = findViewById(R.id.recyclerView_TranslationManager);
        // The adapter is filled from the dictionary's entries, and saveChanges copies its list
        // back with setEntries, so the adapter's list is what gets saved.
        adapter = new TextChangedDefaults(this.translationDict);

        FileUtils decorationDefaults = FileUtils.withHeight(DensityUtils.dp2px(40.0F));
        adapter.setItemBinder(this::onEntryClick);
        recyclerView.setAdapter(new SectionAdapter(adapter, decorationDefaults));

        // 初始化编辑对话框
        editDialog = new EditEntryDialog(this, translationDict);
        // The dialog reports its four fields here for both adding and editing; the adding flag
        // tells the two cases apart.
        editDialog.setRenameListener(this::onEntrySaved);

        // 打开配置页
        EmptyHolder.setOnDebouncedClickListener(findViewById(R.id.btnExpand_TranslationDictManager),
                this::openConfigs);

        // 初始化参数
        HexFormat.TileFormat config = this.translationDict.format;
        // 参数-起始索引
        spinner = findViewById(R.id.spinner_TranslationManager_Start);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, HexFormat.NAME_TYPE_LABELS);

        spinner.setAdapter(arrayAdapter);
        // Same mapping as in onResume: type minus one gives the position.
        spinner.setSelection(config.type - 1);
        spinner.setOnItemSelectedListener(new TranslationDictSelectionListener(this));

        // 参数-启用词典
        switchButton = findViewById(R.id.btnSwitch_TranslationManager_Enabled);
        switchButton.setSetChecked(config.ignoreCase);
        // The switch writes format.ignoreCase directly; nothing else happens on toggle.
        switchButton.setOnCheckedChangeListener(this::onEnabledChanged);

        // 初始化条目菜单
        choiceDialog = new ChoiceDialog(this, MenuItemFactory.getEditMenuItems());
        choiceDialog.setFooterVisible(false);
        choiceDialog.setSelectionListener(this::onEntryMenu);

        // 初始化删除确认对话框
        ConfirmDialog.EmptyHolder dialogBuilder = new ConfirmDialog.EmptyHolder(this);
        dialogBuilder.setRightText("删除");
        dialogBuilder.setRightColor(Color.parseColor("#D8211E"));
        dialogBuilder.setConfirmListener(this::onConfirm);
        confirmDialog = dialogBuilder.build();
    }

    /**
     * Position p means type p + 1. The early return makes re-reporting the current position a
     * no-op. Rows are redrawn only when the large-version test gives different results for the old
     * and new type, because that test alone decides which fields a row shows; a move between two
     * types it treats alike just stores the new type.
     */
    private void onStartIndexSelected(
            AdapterView<?> parent, View view, int position, long id) {
        int currIndex = translationDict.format.type;
        int newIndex = position + 1;

        if (currIndex == newIndex) {
            return;
        }
        boolean refreshData = HexFormat.isLargeVersion(currIndex)
                != HexFormat.isLargeVersion(newIndex);

        this.translationDict.format.type = newIndex;

        if (refreshData) {
            this.adapter.notifyAllChanged();
        }
    }

    /**
     * Delete-all only sets the flag and asks for confirmation; the list is cleared later in
     * onConfirm.
     */
    private void onMenuAction(int position, OptionBuilder item) {
        switch (item.action) {
            case ADD:
                adding = true;
                editDialog.showEntry(null);
                break;
            case DELETE_ALL:
                deletingAll = true;
                confirmDialog.setTitle("是否删除全部翻译");
                confirmDialog.show();
                break;
            case SAVE:
                saveChanges();
                break;
        }
    }

    private void onEnabledChanged(boolean isOn, boolean fromUser) {
        this.translationDict.format.ignoreCase = isOn;
    }

    /**
     * Remembers the tapped entry for the menu and whichever dialog follows it; the menu title
     * shows the entry's original text.
     */
    private void onEntryClick(
            HexFormat.GbaColor ele, int itemViewId, int position) {
        selectedEntry = ele;
        choiceDialog.setTitle(ele.original);
        choiceDialog.show();
    }

    private void onEntryMenu(int position, OptionBuilder item) {
        switch (item.action) {
            case DELETE:
                // deletingAll is not set here, so onConfirm removes selectedEntry.
                // A cancelled "delete all" can have left it set, so it is cleared.
                deletingAll = false;
                confirmDialog.setTitle("是否删除这条翻译");
                confirmDialog.show();
                break;
            case EDIT:
                // A cancelled "add" can have left this set, which would append a new entry.
                adding = false;
                editDialog.showEntry(selectedEntry);
                break;
        }
    }

    /**
     * Only the single-remove branch updates the scroll thumb; deletingAll is reset after clearing
     * so the next confirmation defaults to one entry.
     */
    private void onConfirm(View view) {
        if (deletingAll) {
            adapter.clear();
            deletingAll = false;
        } else {
            adapter.remove(selectedEntry);
            recyclerView.updateThumb();
        }
    }

    /**
     * keyValue holds address, original, translation and overwrite mode in that order, as the edit
     * branch assigns them. A new entry is appended and scrolled into view; an edit changes
     * selectedEntry in place and notifies its row with the "update" payload.
     */
    private void onEntrySaved(String[] keyValue) {
        if (adding) {
            HexFormat.GbaColor newEntry = new HexFormat.GbaColor(
                    keyValue[0], keyValue[1], keyValue[2], keyValue[3]);
            adapter.add(newEntry);
            adding = false;
            recyclerView.scrollToLastItemLater();
        } else {
            selectedEntry.address = keyValue[0];
            selectedEntry.original = keyValue[1];
            selectedEntry.translation = keyValue[2];
            // The edit branch passes the mode through normalizeSwitch, while the add branch hands
            // the raw string to the constructor.
            selectedEntry.overwriteMode = HexFormat.normalizeSwitch(keyValue[3]);

            adapter.notifyItemChanged(selectedEntry, "update");
        }
    }

    private void openConfigs(View view) {
        // Passes translationDict itself, so changes made on the configs screen act on this same
        // object.
        TranslationDictConfigsActivity.start(context, translationDict);
    }

    /**
     * Entries are copied from the adapter into the dictionary first, so the file reflects adds,
     * edits and deletes made in the list. writeDictFile returns null on success or a message;
     * begin keeps it in pendingMessage for finish to show.
     */
    public final void saveChanges() {
        saveActionList(new BeginFinishAction() {
            @Override
            public void begin() {
                translationDict.setEntries(adapter.getItems());
                pendingMessage = HexFormat.writeDictFile(translationDict, translationDict.getFile());
                if (pendingMessage == null) {
                    hasChanges = true;
                }
            }

            @Override
            public void finish() {
                if (pendingMessage == null) {
                    showToast("保存成功");
                } else {
                    showToast(pendingMessage);
                }
            }
        });
    }

    /**
     * Public entry that only forwards the selected position to onStartIndexSelected.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        onStartIndexSelected(parent, view, position, id);
    }

    /**
     * Binds each entry to a list row; it keeps the dictionary only to read format.type at bind
     * time, so a type change shows once the rows are redrawn.
     */
    public static class TextChangedDefaults extends LayoutAdapter<HexFormat.GbaColor> {
        public HexFormat translationDict;

        public TextChangedDefaults(HexFormat translationDict) {
            super(R.layout.listitem_translation_dict);
            this.translationDict = translationDict;
            setItems(translationDict.getEntries());
        }

        @Override
        public void onBind(ViewHolder<HexFormat.GbaColor> holder,
                               HexFormat.GbaColor ele, int position, int itemViewId) {
            // Rows alternate backgrounds by position: 0, 2, 4 get the first, 1, 3, 5 the second.
            int background = position % 2 == 0 ?
                    R.drawable.item_backgroud_1 : R.drawable.item_backgroud_2;
            holder.itemView.setBackgroundResource(background);

            TextView tvWord = holder.getView(R.id.tvWord_TranslationItem);
            TextView tvTrans = holder.getView(R.id.tvTrans_TranslationItem);
            TextView tvNote = holder.getView(R.id.tvNote_TranslationItem);
            TextView tvIndex = holder.getView(R.id.tvIndex_TranslationItem);

            // For large-version types the address and overwrite mode are shown; otherwise those
            // two views are hidden. Original and translation are always shown.
            if (HexFormat.isLargeVersion(translationDict.format.type)) {
                tvWord.setText(getString(R.string.word_format, ele.address));
                tvIndex.setText(getString(R.string.index_format, ele.overwriteMode));
                tvWord.setVisibility(View.VISIBLE);
                tvIndex.setVisibility(View.VISIBLE);
            } else {
                tvWord.setVisibility(View.GONE);
                tvIndex.setVisibility(View.GONE);
            }

            tvTrans.setText(getString(R.string.trans_format, ele.original));
            tvNote.setText(getString(R.string.note_format, ele.translation));
        }

        /**
         * The partial rebind sets all four texts but leaves visibility and background as they are,
         * so views hidden by onBind stay hidden.
         */
        @Override
        public void bindWithPayloads(ViewHolder<HexFormat.GbaColor> holder,
                                       HexFormat.GbaColor ele, int position,
                                       int itemViewId, List<Object> payloads
        ) {
            TextView tvWord = holder.getView(R.id.tvWord_TranslationItem);
            TextView tvTrans = holder.getView(R.id.tvTrans_TranslationItem);
            TextView tvNote = holder.getView(R.id.tvNote_TranslationItem);
            TextView tvIndex = holder.getView(R.id.tvIndex_TranslationItem);

            tvWord.setText(getString(R.string.word_format, ele.address));
            tvIndex.setText(getString(R.string.index_format, ele.overwriteMode));
            tvTrans.setText(getString(R.string.trans_format, ele.original));
            tvNote.setText(getString(R.string.note_format, ele.translation));
        }
    }
}

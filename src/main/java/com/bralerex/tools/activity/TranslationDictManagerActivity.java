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
import app.app.core.core.core.view.ClickUtils;
import app.main.core.cache.HexFormat;
import app.cache.OptionBuilder;
import app.db.callback.BeginFinishAction;
import app.main.core.data.EntryMenus;
import app.ui.dialog.ChoiceDialog;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.EditEntryDialog;
import app.main.core.drag.sort.BaseViewHolder;
import app.main.core.drag.sort.DecorationDefaults;
import app.drag.sort.LayoutAdapter;
import app.drag.sort.SectionAdapter;
import app.main.core.listener.TranslationDictSelectionListener;
import app.settings.MenuAction;

/** Activity for viewing/editing translation dictionaries. */
public class TranslationDictManagerActivity extends BaseActivity {

    /**
     * Receives the edited dictionary and whether it was saved. It is called from onDestroy every
     * time the screen closes.
     */
    public interface TileFormat {
        void onChanged(HexFormat dict, boolean hasChanges);
    }

    public FastScrollRecyclerView recyclerView;
    public Spinner spinner;
    public SwitchButton switchButton;
    public HexFormat translationDict;
    public TextChangedDefaults adapter;
    public TileFormat callback;

    public EditEntryDialog editDialog;
    public ChoiceDialog choiceDialog;
    public ConfirmDialog confirmDialog;

    public boolean adding = false;
    public boolean deletingAll = false;
    public HexFormat.DictEntry selectedEntry;

    public boolean hasChanges = false;
    public String pendingMessage = null;

    public static void start(Context context, HexFormat dict, TileFormat callback) {
        // The activity edits the object returned by copy(), not dict itself. The callback gets
        // that object back in onDestroy.
        cache.put("TranslationDict", dict.copy());
        cache.put("callback", callback);
        context.startActivity(new Intent(context, TranslationDictManagerActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translation_dict_manager);
        requestExit("再按一次退出编辑");
        loadState();
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (callback != null) {
            // This runs whether or not anything was saved. hasChanges is true only after a save in
            // which formatName returned null.
            callback.onChanged(translationDict, hasChanges);
        }
    }

    public void loadState() {
        translationDict = (HexFormat) cache.get("TranslationDict");
        callback = (TileFormat) cache.get("callback");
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
        actionBar.setMenuItems(menuItems, false);
        actionBar.setOnMoreMenuClickListener(this::onMenuAction);

        // 初始化标题
        TextView titleTextView = findViewById(R.id.tvTitle_TrainerManager);
        titleTextView.setText(translationDict.getTitle());

        // 初始化快速滚动RecyclerView
        recyclerView = findViewById(R.id.recyclerView_TranslationManager);
        adapter = new TextChangedDefaults(this.translationDict);

        DecorationDefaults decorationDefaults = DecorationDefaults.getInstance(DensityUtils.dp2px(40.0F));
        adapter.setOnItemClickListener(this::onEntryClick);
        recyclerView.setAdapter(new SectionAdapter(adapter, decorationDefaults));

        // 初始化编辑对话框
        editDialog = new EditEntryDialog(this, translationDict);
        editDialog.setOnSaveClickListener(this::onEntrySaved);

        // 打开配置页
        ClickUtils.setOnClick(findViewById(R.id.btnExpand_TranslationDictManager),
                this::openConfigs);

        // 初始化参数
        HexFormat.DictConfig config = this.translationDict.config;
        // 参数-起始索引
        spinner = findViewById(R.id.spinner_TranslationManager_Start);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, HexFormat.indexOptions);

        spinner.setAdapter(arrayAdapter);
        // Spinner positions start at 0 and startIndex starts at 1, so startIndex 1 selects
        // position 0. startIndex must fall within indexOptions.
        spinner.setSelection(config.startIndex - 1);
        spinner.setOnItemSelectedListener(new TranslationDictSelectionListener(this));

        // 参数-启用词典
        switchButton = findViewById(R.id.btnSwitch_TranslationManager_Enabled);
        switchButton.setSetChecked(config.enabled);
        switchButton.setOnCheckedChangeListener(this::onEnabledChanged);

        // 初始化条目菜单
        choiceDialog = new ChoiceDialog(this, EntryMenus.getDictChoiceItems());
        choiceDialog.setDismissible(false);
        choiceDialog.setOnItemClickListener(this::onEntryMenu);

        // 初始化删除确认对话框
        ConfirmDialog.Builder dialogBuilder = new ConfirmDialog.Builder(this);
        dialogBuilder.setTitle("删除");
        dialogBuilder.setTitleColor(Color.parseColor("#D8211E"));
        dialogBuilder.setOnConfirmListener(this::onConfirm);
        confirmDialog = dialogBuilder.build();
    }

    private void onStartIndexSelected(
            AdapterView<?> parent, View view, int position, long id) {
        int currIndex = translationDict.config.startIndex;
        // This maps the spinner position back to the 1-based index, e.g. position 2 gives
        // startIndex 3.
        int newIndex = position + 1;

        if (currIndex == newIndex) {
            return;
        }
        // A full rebind is needed only when the enabled state flips, because onBindItem shows or
        // hides the word and index columns based on it.
        boolean refreshData = HexFormat.isEnabledIndex(currIndex)
                != HexFormat.isEnabledIndex(newIndex);

        // This must be set before refreshAll, since onBindItem reads config.startIndex while
        // rebinding.
        this.translationDict.config.startIndex = newIndex;

        if (refreshData) {
            this.adapter.refreshAll();
        }
    }

    private void onMenuAction(int position, OptionBuilder item) {
        switch (item.action) {
            case ADD:
                // This tells onEntrySaved to build a new entry instead of overwriting
                // selectedEntry.
                adding = true;
                editDialog.show(null);
                break;
            case DELETE_ALL:
                // This sends the next onConfirm to clear() instead of removing selectedEntry.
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
        this.translationDict.config.enabled = isOn;
    }

    private void onEntryClick(
            HexFormat.DictEntry ele, int itemViewId, int position) {
        selectedEntry = ele;
        choiceDialog.setTitle(ele.target);
        choiceDialog.show();
    }

    private void onEntryMenu(int position, OptionBuilder item) {
        switch (item.action) {
            case DELETE:
                // deletingAll is not set here, so onConfirm removes selectedEntry.
                confirmDialog.setTitle("是否删除这条翻译");
                confirmDialog.show();
                break;
            case EDIT:
                editDialog.show(selectedEntry);
                break;
        }
    }

    private void onConfirm(View view) {
        if (deletingAll) {
            adapter.clear();
            deletingAll = false;
        } else {
            adapter.removeItem(selectedEntry);
            recyclerView.updateThumb();
        }
    }

    /**
     * Fields arrive as source, target, note, index. Adding passes the index string to the
     * constructor, while editing parses it with parseIndex.
     */
    private void onEntrySaved(String[] keyValue) {
        if (adding) {
            HexFormat.DictEntry newEntry = new HexFormat.DictEntry(
                    keyValue[0], keyValue[1], keyValue[2], keyValue[3]);
            adapter.addItem(newEntry);
            adding = false;
            recyclerView.scrollToLastItemLater();
        } else {
            // selectedEntry is changed in place, so the adapter's list already holds the new
            // values.
            selectedEntry.source = keyValue[0];
            selectedEntry.target = keyValue[1];
            selectedEntry.note = keyValue[2];
            selectedEntry.index = HexFormat.parseIndex(keyValue[3]);

            // The "update" payload routes to onBindWithPayloads, which rewrites only the texts and
            // keeps the background and column visibility.
            adapter.notifyItemChanged(selectedEntry, "update");
        }
    }

    private void openConfigs(View view) {
        TranslationDictConfigsActivity.start(context, translationDict);
    }

    public final void saveChanges() {
        saveActionList(new BeginFinishAction() {
            @Override
            public void begin() {
                // Entries are copied from the adapter into the dictionary first, because
                // formatName checks the dictionary as it is after this step.
                translationDict.setEntries(adapter.getItems());
                pendingMessage = HexFormat.formatName(translationDict, translationDict.getName());
                // A null message means the save succeeded. Only then is the caller told that there
                // are changes.
                if (pendingMessage == null) {
                    hasChanges = true;
                }
            }

            @Override
            public void finish() {
                // pendingMessage is written in onBegin and read here. A non-null value is shown
                // instead of the success text.
                if (pendingMessage == null) {
                    showToast("保存成功");
                } else {
                    showToast(pendingMessage);
                }
            }
        });
    }

    /**
     * This public entry point delegates to the private start-index handler.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        onStartIndexSelected(parent, view, position, id);
    }

    /**
     * The adapter holds the same dictionary so that each bind reads the current config.startIndex.
     */
    public static class TextChangedDefaults extends LayoutAdapter<HexFormat.DictEntry> {
        public HexFormat translationDict;

        public TextChangedDefaults(HexFormat translationDict) {
            super(R.layout.listitem_translation_dict);
            this.translationDict = translationDict;
            setItems(translationDict.getEntries());
        }

        @Override
        public void onBindItem(BaseViewHolder<HexFormat.DictEntry> holder,
                               HexFormat.DictEntry ele, int position, int itemViewId) {
            // Rows alternate backgrounds by position: even rows use item_backgroud_1 and odd rows
            // use item_backgroud_2.
            int background = position % 2 == 0 ?
                    R.drawable.item_backgroud_1 : R.drawable.item_backgroud_2;
            holder.itemView.setBackgroundResource(background);

            TextView tvWord = holder.getView(R.id.tvWord_TranslationItem);
            TextView tvTrans = holder.getView(R.id.tvTrans_TranslationItem);
            TextView tvNote = holder.getView(R.id.tvNote_TranslationItem);
            TextView tvIndex = holder.getView(R.id.tvIndex_TranslationItem);

            // Word and index are shown only when the start index counts as enabled. Otherwise they
            // are hidden, not cleared.
            if (HexFormat.isEnabledIndex(translationDict.config.startIndex)) {
                tvWord.setText(getString(R.string.word_format, ele.source));
                tvIndex.setText(getString(R.string.index_format, ele.index));
                tvWord.setVisibility(View.VISIBLE);
                tvIndex.setVisibility(View.VISIBLE);
            } else {
                tvWord.setVisibility(View.GONE);
                tvIndex.setVisibility(View.GONE);
            }

            tvTrans.setText(getString(R.string.trans_format, ele.target));
            tvNote.setText(getString(R.string.note_format, ele.note));
        }

        @Override
        public void onBindWithPayloads(BaseViewHolder<HexFormat.DictEntry> holder,
                                       HexFormat.DictEntry ele, int position,
                                       int itemViewId, List<Object> payloads
        ) {
            TextView tvWord = holder.getView(R.id.tvWord_TranslationItem);
            TextView tvTrans = holder.getView(R.id.tvTrans_TranslationItem);
            TextView tvNote = holder.getView(R.id.tvNote_TranslationItem);
            TextView tvIndex = holder.getView(R.id.tvIndex_TranslationItem);

            // Word and index text are set here even when hidden. Their visibility stays as
            // onBindItem left it.
            tvWord.setText(getString(R.string.word_format, ele.source));
            tvIndex.setText(getString(R.string.index_format, ele.index));
            tvTrans.setText(getString(R.string.trans_format, ele.target));
            tvNote.setText(getString(R.string.note_format, ele.note));
        }
    }
}

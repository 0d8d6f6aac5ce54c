/*
 * A search dialog with two modes that builds an InstructionMatcher and hands it to
 * OnSubmitListener. The commandMode flag picks which layout is visible, which input gets focus,
 * and which input submit reads. show(matcher) restores earlier criteria and picks the mode from
 * matcher.stateful. In advanced mode it loads copies of the matcher's tokens into ParamAdapter,
 * whose rows edit those MapInfo objects in place: the spinner writes first and the text field
 * writes second. submit trims and lowercases the input, then passes a new matcher and a viewAll
 * flag to the listener. Empty input shows a toast and keeps the dialog open.
 */
package app.ui.dialog;

import com.bralerex.tools.R;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.sys.interfaces.SimpleOnItemSelectedListener;
import com.bralerex.tools.sys.interfaces.SimpleOnTextChangedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import LordaLia.LordaLia.app.app.app.activity.CoverSection;
import app.ui.base.BaseDialog2;
import app.drag.sort.SectionAdapter;
import app.drag.sort.LayoutAdapter;
import app.drag.sort.ViewHolder;
import app.cache.MapInfo;
import app.cache.InstructionMatcher;
import app.util.ToastUtil;

/**
 * 搜索对话框。
 *
 * 普通模式：只输入搜索内容。
 * 高级模式：输入指令名（command）、参数类型（type）和参数文本（text）。
 */
public class SearchDialog extends BaseDialog2 {

    /**
     * submit calls this directly without checking it, so it has to be set before the search or
     * confirm button is pressed.
     */
    public OnSubmitListener listener;

    // 普通模式控件
    public EditText searchInput;
    /**
     * Holds the title text view, not a button. updateModeViews rewrites its text, and show posts
     * the delayed focus on it.
     */
    public TextView searchButton;

    // 高级模式控件
    public boolean commandMode = false;
    public EditText commandInput;
    public RecyclerView paramList;
    public ParamAdapter paramAdapter;
    public View searchLayout;
    public View commandLayout;
    public TextView toggleButton;

    public SearchDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_search);
        setWidthRatio(0.85f);
        // Touches outside the window do not dismiss the dialog, so typed criteria are lost only
        // through cancel.
        setCanceledOnTouchOutside(false);
        initViews();
    }

    /**
     * 设置提交监听器。
     */
    public void setListener(OnSubmitListener listener) {
        this.listener = listener;
    }

    /**
     * 更新模式相关的视图显示状态（按钮文本、布局可见性）。
     */
    public final void updateModeViews() {
        if (commandMode) {
            toggleButton.setText("切换普通模式");
            searchButton.setText("高级搜索");
            searchLayout.setVisibility(View.GONE);
            commandLayout.setVisibility(View.VISIBLE);
        } else {
            toggleButton.setText("切换高级模式");
            searchButton.setText("搜索");
            searchLayout.setVisibility(View.VISIBLE);
            commandLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 聚焦输入框并移动光标到文本末尾。
     */
    public final void focusInput(boolean showSoft) {
        if (commandMode) {
            commandInput.requestFocus();
            // Setting the selection to the text length puts the cursor after the last character.
            commandInput.setSelection(commandInput.getText().length());
            if (showSoft) {
                CoverSection.showSoftInput(commandInput);
            }
        } else {
            searchInput.requestFocus();
            searchInput.setSelection(searchInput.getText().length());
            if (showSoft) {
                CoverSection.showSoftInput(searchInput);
            }
        }
    }

    /**
     * 显示对话框，并回显已有的搜索条件。
     * 如果传入的 matcher 是高级模式，自动切换到高级模式并填充数据。
     */
    public void show(InstructionMatcher matcher) {
        super.show();
        if (matcher != null) {
            // The matcher's stateful flag decides the mode, so a restored advanced search reopens
            // in advanced mode.
            commandMode = matcher.stateful;
            updateModeViews();
            if (commandMode) {
                commandInput.setText(matcher.colorName);
                // Tokens are copied one by one so that editing rows changes only the copies, not
                // the matcher passed in.
                List<MapInfo> copy = new ArrayList<>();
                for (MapInfo p : matcher.tokens) {
                    copy.add(p.copy());
                }
                paramAdapter.setItems(copy);
            } else {
                // Normal mode reads the first token's text, so a matcher that is not stateful is
                // expected to carry at least one token.
                searchInput.setText(matcher.tokens.get(0).second);
            }
        }
        // Focus and the soft keyboard are requested 200 ms later through the title view's message
        // queue, not during show itself.
        searchButton.postDelayed(() -> focusInputDelayed(), 200);
    }

    private void focusInputDelayed() {
        focusInput(true);
    }

    public final void initViews() {
        searchButton = findViewById(R.id.dialog_search_text_title);
        searchInput = findViewById(R.id.dialog_search_edit_search);
        toggleButton = findViewById(R.id.dialog_search_button_toggle);
        searchLayout = findViewById(R.id.dialog_search_layout_search);
        commandLayout = findViewById(R.id.dialog_search_layout_command);
        paramList = findViewById(R.id.dialog_search_list_param);
        commandInput= findViewById(R.id.dialog_search_edit_command);

        // 参数列表
        paramAdapter = new ParamAdapter();
        paramList.setLayoutManager(new LinearLayoutManager(context));
        // The param adapter is wrapped in a SectionAdapter before being attached to the list.
        paramList.setAdapter(new SectionAdapter(paramAdapter));

        findViewById(R.id.dialog_search_button_cancel).setOnClickListener(v -> onCancelClick(v));
        findViewById(R.id.dialog_search_button_search).setOnClickListener(v -> onSearchClick(v));
        findViewById(R.id.dialog_search_button_confirm).setOnClickListener(v -> onConfirmClick(v));
        findViewById(R.id.dialog_search_button_add).setOnClickListener(v -> onAddParamClick(v));
        toggleButton.setOnClickListener(v -> onToggleClick(v));
    }

    private void onToggleClick(View view) {
        commandMode = !commandMode;
        updateModeViews();
        // Passing false moves focus to the now-visible input without forcing the keyboard open.
        focusInput(false);
    }

    private void onSearchClick(View v) {
        submit(false);
    }

    private void onConfirmClick(View v) {
        submit(true);
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void onAddParamClick(View v) {
        // A new row starts with type 0, the first PARAM_NAMES entry, and empty text.
        paramAdapter.add(new MapInfo(0, ""));
    }

    /** 提交搜索条件。 */
    public final void submit(boolean viewAll) {
        String text;
        if (commandMode) {
            // 高级模式：指令名 + 参数列表
            text = commandInput.getText().toString().trim().toLowerCase(Locale.ROOT);
            if (text.isEmpty()) {
                ToastUtil.showToast("请输入指令名");
                return;
            }
            // The adapter's current rows are passed as they are, including rows whose text is
            // still empty.
            InstructionMatcher matcher = new InstructionMatcher(text, paramAdapter.getItems());
            listener.onSubmit(matcher, viewAll);
        }
        else {
            // 普通模式：搜索内容
            text = searchInput.getText().toString().trim().toLowerCase(Locale.ROOT);
            if (text.isEmpty()) {
                ToastUtil.showToast("请输入搜索内容");
                return;
            }
            InstructionMatcher matcher = new InstructionMatcher(text);
            listener.onSubmit(matcher, viewAll);
        }

        // Reached only after the listener was called; both empty-input branches return before this
        // point and leave the dialog open.
        dismiss();
    }

    // ---- ParamAdapter ----

    /**
     * 参数列表适配器。每行显示：参数类型下拉框 + 参数文本输入框 + 移除按钮。
     */
    public static class ParamAdapter extends LayoutAdapter<MapInfo> {

        public static final String[] PARAM_NAMES = {
                "参数1", "参数2", "参数3", "参数4", "参数5", "最后参数"
        };

        public ParamAdapter() {
            super(R.layout.list_item_search_param);
        }

        @Override
        public void onBind(ViewHolder<MapInfo> holder, MapInfo item, int absolutePosition, int relativePosition) {
            Spinner spType = holder.findViewById(R.id.list_item_search_param_spinner_type);
            EditText edText = holder.findViewById(R.id.list_item_search_param_edit_text);
            View btnRemove = holder.findViewById(R.id.list_item_search_param_button_remove);

            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                    R.layout.support_simple_spinner_dropdown_item,
                    PARAM_NAMES);
            spType.setAdapter(adapter);
            // Type -1 means the last parameter and selects the final entry, index 5; any other
            // type is used directly as the index.
            spType.setSelection(item.first == -1 ? PARAM_NAMES.length - 1 : item.first);

            // 移除旧的 listener 防止重复调用
            spType.setOnItemSelectedListener(new SpinnerSelectListener(item));
            // 移除旧的 TextWatcher 防止重复调用
            Object oldWatcher = edText.getTag();
            // The watcher from the previous bind is found through the view tag. Without removing
            // it, the setText below would fire that watcher and copy this row's text into the
            // previously bound item.
            if (oldWatcher != null && oldWatcher instanceof SimpleOnTextChangedListener) {
                edText.removeTextChangedListener((SimpleOnTextChangedListener) oldWatcher);
            }
            edText.setText(item.second);
            SimpleOnTextChangedListener watcher = editable -> item.second = editable.toString();
            edText.addTextChangedListener(watcher);
            // Storing the watcher in the tag lets the next bind of this view find and remove it.
            edText.setTag(watcher);

            btnRemove.setOnClickListener(v -> onRowClick(absolutePosition, v));
        }

        /**
         * 监听参数类型下拉框。
         */
        static class SpinnerSelectListener implements SimpleOnItemSelectedListener {

            private MapInfo item;

            public SpinnerSelectListener(MapInfo item) {
                this.item = item;
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The last entry is stored as -1 instead of its index. For example, position 5
                // gives -1 and position 2 gives 2, which matches the mapping onBind uses.
                if (position == PARAM_NAMES.length - 1) {
                    item.first = -1; // 最后一个参数
                }
                else {
                    item.first = position;
                }
            }
        }

        private void onRowClick(int position, View v) {
            removeAt(position);
        }
    }

    /**
     * 搜索提交监听器。
     */
    public interface OnSubmitListener {
        /**
         * viewAll is true when submitted from the confirm button and false from the search button.
         */
        void onSubmit(InstructionMatcher matcher, boolean viewAll);
    }
}

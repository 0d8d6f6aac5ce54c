/*
 * Lets the user pick one of five sort options and two check boxes for a title, and reports the
 * resulting TranslateOptions to a Listener. show(title) sets the title and refreshes the views
 * once they exist. onCreate builds the button array, seeds pending, then calls updateViews, which
 * loads the title's rule from AppContext, or pending when the title marks path search. Apply saves
 * a changed rule, or only keeps it in pending during path search; the save view removes the
 * title's rule.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.bralerex.tools.R;
import app.ui.base.BaseDialog2;
import app.cache.TranslateOptions;
import app.tools.core.settings.AppContext;

public class OptionDialog extends BaseDialog2 {


    // 当前选项
    public TranslateOptions current;
    // 待确定选项
    public TranslateOptions pending;

    public CheckBox flagCheckBox;
    public CheckBox checkBox;
    public RadioButton[] optionButtons;
    public int selectedIndex = 0;
    public View saveView;
    public String title = null;
    public boolean pathSearchMode = false;
    public Listener listener;

    public OptionDialog(Context context) {
        super(context);
    }


    /**
     * Bound to saveView, which updateViews shows only when AppContext has a rule for this title;
     * it removes that rule and passes the listener whatever getSortRule then returns for the
     * title.
     */
    private void onConfirm(View view) {
        dismiss();
        if (listener != null) {

            // 记录选择
            AppContext.getInstance().removeSortRule(title);

            // 通知回调
            TranslateOptions options = AppContext.getInstance().getSortRule(title);
            listener.onOptionsSelected(options);
        }
    }

    private void onApply(View view) {
        dismiss();
        if (listener != null) {
            boolean ignorePunctuation = flagCheckBox.isChecked();
            // The check box is inverted: checked means the rule is this title's own, not the global
            // one. The same inversion applies when it is filled in updateViews.
            boolean appendAiTranslate = !checkBox.isChecked();
            // Built fresh from the dialog's state; the equals check below against current decides
            // whether anything is saved or reported.
            TranslateOptions options = new TranslateOptions(title, selectedIndex, appendAiTranslate, ignorePunctuation);
            // 仅当选项变动时才更新并回调
            if (!options.equals(current)) {
                if (pathSearchMode) {
                    // 路径搜索，不保存确认，仅临时生效
                    pending = options;
                } else {
                    // 更新最新选项
                    current = options;
                    AppContext.getInstance().saveSortRule(options);
                }
                // 通知回调
                listener.onOptionsSelected(options);
            }
        }
    }

    private void onCancel(View view) {
        dismiss();
    }

    /**
     * Keeps the buttons exclusive by hand: checking index 2 while selectedIndex is 0 unchecks
     * button 0 and sets selectedIndex to 2. That uncheck fires this listener again with isChecked
     * false, which does nothing.
     */
    private void onOptionChecked(CompoundButton buttonView, boolean isChecked) {
        int index = (int) buttonView.getTag();
        if (isChecked && selectedIndex != index) {
            optionButtons[selectedIndex].setChecked(false);
            selectedIndex = index;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_trans_options);
        setWidthRatio(0.8);
        setCanceledOnTouchOutside(false);
        // Array order fixes the indices stored in the tags and in sortIndex; index 4 is the option
        // shown only for path search.
        optionButtons = new RadioButton[]{
                findViewById(R.id.optionTranslate),
                findViewById(R.id.optionRawTranslate),
                findViewById(R.id.optionWarpText),
                findViewById(R.id.optionAutoSegment),
                findViewById(R.id.optionPost_process),
        };

        checkBox = findViewById(R.id.optionCheckBox);
        flagCheckBox = findViewById(R.id.flagCheckBox);
        saveView = findViewById(R.id.saveView);


        for (int i = 0; i < optionButtons.length; i++) {
            RadioButton button = optionButtons[i];
            button.setTag(i);
            button.setOnCheckedChangeListener(this::onOptionChecked);
        }

        // pending must exist before updateViews, which uses it as the options in path search mode.
        initPending();

        updateViews();

        findViewById(R.id.cancelView).setOnClickListener(this::onCancel);
        findViewById(R.id.confirmView).setOnClickListener(this::onApply);


        saveView.setOnClickListener(this::onConfirm);

    }

    /**
     * On first show the views are not yet created; super.show then runs onCreate, which reads
     * title, so title is set first.
     */
    public void show(String title) {
        this.title = title;
        // 首次时界面还未初始化呈现。
        if (optionButtons != null) {
            updateViews();
        }
        super.show();
    }


    public void setListener(Listener listener) {
        this.listener = listener;

    }

    public final void updateViews() {
        // The old button is unchecked explicitly because selectedIndex changes before the new
        // button is checked, so onOptionChecked will not clear it.
        optionButtons[selectedIndex].setChecked(false);

        TranslateOptions options;
        // 识别“路径搜索”场景
        pathSearchMode = "path_search_result___".equals(title);
        if (pathSearchMode) {
            // 路径搜索时显示第五个选项，隐藏复选框和底部按钮
            optionButtons[4].setVisibility(View.VISIBLE);

            checkBox.setVisibility(View.GONE);
            saveView.setVisibility(View.GONE);
            options = pending;
        } else {
            optionButtons[4].setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);


            // 查询当前选项
            options = AppContext.getInstance().getSortRule(title);

            // Inverted as in onApply: a rule that is not global checks the box.
            checkBox.setChecked(!options.global);
            flagCheckBox.setChecked(options.descending);

            // 底部[保存并确认]
            boolean optionsChecked = AppContext.getInstance().hasSortRule(title);
            saveView.setVisibility(optionsChecked ? View.VISIBLE : View.GONE);
        }

        selectedIndex = options.sortIndex;
        current = options;
        optionButtons[selectedIndex].setChecked(true);
    }


    public void initPending() {
        // Only onCreate calls this, so it uses the title from the first show; index 4 selects the
        // path-search-only option.
        pending = new TranslateOptions(title, 4, true, false);
    }

    public TranslateOptions getPending() {
        return pending;
    }


    public interface Listener {
        void onOptionsSelected(TranslateOptions options);
    }

}

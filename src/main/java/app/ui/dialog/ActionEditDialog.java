/*
 * Lets the user add or edit one action item by picking a type from a spinner and entering a name,
 * plus content for the insert-text type, then passes a new TileCodec to the save listener.
 * showEdit records the item and the mode, and onCreate builds the views and wires the buttons. The
 * spinner listener keeps selectedAction and the content field's visibility matched to the chosen
 * type. The views exist only after onCreate, so fillFields and updateTitle do nothing before then,
 * and initViews replays them from currentItem and editing.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.bralerex.tools.R;

import app.cache.TileCodec;
import app.util.ToastUtil;
import lib.util.ClipboardHelper;

/**
 * 动作(宏)编辑对话框
 * 功能：添加/编辑动作项
 */
public class ActionEditDialog extends Dialog {
    
    // UI组件
    public Spinner typeSpinner;          // 动作类型选择
    public EditText nameEdit;            // 动作名称输入
    public EditText contentEdit;         // 动作内容输入(仅插入文本类型需要)
    public View contentLayout;           // 内容布局(用于控制可见性)
    public TextView titleView;           // 标题文本
    public OnSaveListener saveListener;  // 保存回调
    
    // 数据状态
    public TileCodec currentItem = null; // 当前编辑的项
    /**
     * Set by showEdit and only used to choose the title text.
     */
    public boolean editing = false;      // 是否处于编辑模式
    public Context context;              // 上下文
    
    // 所有支持的编辑动作列表
    public final List<TileCodec.EditAction> editActions = Arrays.asList(
        TileCodec.EditAction.INSERT_TEXT,      // 插入文本
        TileCodec.EditAction.UNDO,             // 撤销
        TileCodec.EditAction.REDO,             // 重做
        TileCodec.EditAction.INCREASE_INDENT,   // 增加缩进
        TileCodec.EditAction.DECREASE_INDENT,   // 减少缩进
        TileCodec.EditAction.TO_UPPER_CASE,     // 转大写
        TileCodec.EditAction.TO_LOWER_CASE,     // 转小写
        TileCodec.EditAction.TOGGLE_CASE,       // 切换大小写
        TileCodec.EditAction.COPY_LINE,         // 复制行
        TileCodec.EditAction.CUT_LINE,          // 剪切行
        TileCodec.EditAction.DELETE_LINE,       // 删除行
        TileCodec.EditAction.CLEAR_LINE,        // 清空行
        TileCodec.EditAction.REPEAT_LINE,       // 重复行
        TileCodec.EditAction.SEARCH             // 搜索
    );

    // 当前选择的动作类型
    public TileCodec.EditAction selectedAction = editActions.get(0);  // 默认选择第一个类型

    /**
     * 构造函数
     * @param context 上下文
     */
    public ActionEditDialog(@NonNull Context context) {
        super(context, R.style.Base_Theme_ShellCasket);
        this.context = context;
    }

    /**
     * 初始化对话框
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_action);
        
        // 设置点击外部不可取消
        setCanceledOnTouchOutside(false);
        
        // initViews must run first because bindListeners attaches listeners to the spinner and
        // buttons it looks up; in the other order typeSpinner would still be null.
        initViews();      // 初始化组件
        bindListeners();  // 绑定监听器
    }

    /**
     * 显示对话框(item 非空时为编辑模式，否则为添加模式)
     * @param item 要编辑的动作项
     */
    public void showEdit(TileCodec item) {
        // A null item means add mode, and a non-null item means edit mode.
        editing = item != null;
        updateTitle(editing);  // 更新标题
        // On the first call the views do not exist yet, so fillFields only stores the item, and
        // the onCreate that show() triggers applies it through initViews.
        fillFields(item);      // 填充字段
        super.show();          // 显示对话框
    }

    /**
     * 填充字段数据
     * @param item 数据源
     */
    public void fillFields(TileCodec item) {
        this.currentItem = item;
        
        // nameEdit stays null until initViews runs, so before onCreate this method only records
        // currentItem.
        if (nameEdit != null) {
            if (item != null) {
                // 编辑模式 - 显示现有数据
                int actionIndex = editActions.indexOf(item.getAction());
                // If the item's action is not in editActions, indexOf returns -1 and the spinner
                // keeps the type it showed before.
                if (actionIndex != -1) {
                    // selectedAction is not set here; it changes only when the spinner reports the
                    // selection to the listener from bindListeners.
                    typeSpinner.setSelection(actionIndex);
                }
                nameEdit.setText(item.getLabel());
                contentEdit.setText(item.getContent());
            } else {
                // 添加模式 - 清空字段
                typeSpinner.setSelection(0);
                nameEdit.setText("");
                contentEdit.setText("");
            }
        }
    }

    /**
     * 初始化视图组件
     */
    public final void initViews() {
        // 获取UI组件引用
        typeSpinner = findViewById(R.id.actionType);
        nameEdit = findViewById(R.id.actionName);
        contentEdit = findViewById(R.id.actionContent);
        contentLayout = findViewById(R.id.contentLayout);
        titleView = findViewById(R.id.title);

        // 设置动作类型下拉列表
        List<String> items = new ArrayList<>();
        for (TileCodec.EditAction action : editActions) {
            // Labels follow the order of editActions, so each spinner position maps back to the
            // same index in editActions, and position 0 is INSERT_TEXT.
            items.add(action.name);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
            context, 
            android.R.layout.simple_list_item_1, 
            items
        );
        typeSpinner.setAdapter(adapter);

        // 填充现有数据(如果有)
        fillFields(currentItem);
        // Together with the fillFields call above, this applies the state that showEdit stored
        // before the views existed.
        updateTitle(editing);
    }

    /**
     * 设置保存监听器
     * @param listener 保存回调
     */
    public void setOnSaveListener(OnSaveListener listener) {
        this.saveListener = listener;
    }

    /**
     * 检查是否处于编辑模式
     * @return true-编辑模式 false-添加模式
     */
    public boolean isEditing() {
        return editing;
    }

    /**
     * 绑定事件监听器
     */
    public final void bindListeners() {
        // 动作类型选择监听
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // 更新当前选择的动作类型
                selectedAction = editActions.get(position);
                // 只有插入文本类型需要显示内容输入框
                if (selectedAction == TileCodec.EditAction.INSERT_TEXT) {
                    // Only insert-text uses content, so the field and its layout are hidden for
                    // every other type, and onSaveClick discards content for those types.
                    contentEdit.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);
                } else {
                    contentEdit.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // 取消按钮点击
        findViewById(R.id.cancel).setOnClickListener(this::onCancelClick);
        
        // 保存按钮点击
        findViewById(R.id.save).setOnClickListener(this::onSaveClick);
        
        // 帮助按钮点击
        findViewById(R.id.helpButton).setOnClickListener(this::onCopyClick);
    }

    /**
     * 更新对话框标题
     * @param isEdit 是否为编辑模式
     */
    public final void updateTitle(boolean isEdit) {
        // titleView is still null when showEdit calls this before onCreate.
        if (titleView != null) {
            titleView.setText(isEdit ? "编辑" : "添加");
        }
    }

    /**
     * 取消按钮处理
     * @param view 点击视图
     */
    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * 帮助按钮处理
     * @param view 点击视图
     */
    private void onCopyClick(View view) {
        // Copies the same symbol that onSaveClick strips from content when it derives a default
        // name.
        boolean result = ClipboardHelper.copyToClipboard("§");
        ToastUtil.makeToast(context, result ? "复制成功" : "复制失败");
    }

    /**
     * 保存按钮处理
     * @param view 点击视图
     */
    private void onSaveClick(View view) {
        // 获取输入值
        String name = nameEdit.getText().toString();
        String content = contentEdit.getText().toString();

        // 根据动作类型处理内容
        if (selectedAction == TileCodec.EditAction.INSERT_TEXT) {
            // Empty content for insert-text stops the save and leaves the dialog open.
            if (TextUtils.isEmpty(content)) {
                ToastUtil.makeToast(context, "内容不能为空");
                return;
            }
            // 如果名称为空，使用内容去掉§的部分
            if (TextUtils.isEmpty(name)) {
                // For example, content "a§b" with a blank name gives the name "ab".
                name = content.replace("§", "");
            }
        } else {
            // 非插入文本类型自动填充名称
            if (TextUtils.isEmpty(name)) {
                // For example, a blank name with REDO selected takes REDO's name field, the same
                // text the spinner shows.
                name = selectedAction.name;
            }
            // Any content typed before switching away from insert-text is dropped here.
            content = "";  // 清空内容
        }

        // The dialog closes before the listener runs, and if no listener is set the input is
        // discarded.
        dismiss();  // 关闭对话框
        
        // 回调保存事件
        if (saveListener != null) {
            // Always creates a new TileCodec, even in edit mode; currentItem is not changed.
            saveListener.onSave(new TileCodec(name, selectedAction, content));
        }
    }

    /**
     * 关闭对话框
     */
    @Override
    public void dismiss() {
        super.dismiss();
        // Clears focus from whichever text field held it.
        if (nameEdit.hasFocus()) {
            nameEdit.clearFocus();
        }
        if (contentEdit.hasFocus()) {
            contentEdit.clearFocus();
        }
    }

    /**
     * 保存监听器接口
     */
    public interface OnSaveListener {
        /**
         * 保存动作项回调
         * @param item 保存的动作项
         */
        void onSave(TileCodec item);
    }
}

/*
 * A single shared popup that stands in for the soft keyboard of one EditText, with a number pad
 * and a second pad for moving the caret and editing the selection. showFor records the target
 * field and posts a task. If the field still has focus when the task runs, it hides the system
 * soft input, shows the popup at the bottom and tells listeners the keyboard height. hidePopup
 * dismisses the popup, sends a broadcast, notifies listeners and clears the target. Keys from
 * either pad reach handleNumberKey or handleControllerKey through listeners set in initViews and
 * edit the target's Editable directly. The handler and pendingHide are shared by the show and hide
 * paths, so each new request cancels the one still queued.
 */
package app.mapeditor.tileselect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.keyboard.ControllerKeyBoardView;
import com.bralerex.tools.widget.keyboard.CustomKeyBoardView;
import com.bralerex.tools.widget.keyboard.NumberKeyBoardView;

import java.util.HashSet;
import java.util.Set;

import LordaLia.LordaLia.app.app.app.activity.CoverSection;
import app.activity.RomAccessor;
import app.app.core.core.core.listener.TaskEvent;
import app.app.core.core.core.util.AppActivityManager;
import app.ui.text.TextLayoutHelper;
import lib.util.ClipboardHelper;
import app.ui.base.BasePopupWindow;
import app.cache.InputPattern;

public class NumberKeyBoardPopup extends BasePopupWindow {

    /**
     * Created lazily by getInstance and cleared by release; volatile so the double-checked lock in
     * getInstance never hands out a half-built object.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile NumberKeyBoardPopup instance;

    /**
     * Only one of the two pads is VISIBLE at a time; showNumberKeyboard and showControllerKeyboard
     * swap them.
     */
    public NumberKeyBoardView numberKeyboard;
    public ControllerKeyBoardView controllerKeyboard;
    /**
     * Its position on screen is what isKeyboardOnScreen tests.
     */
    public ViewGroup keyboardContainer;

    /**
     * The field every key edits; set by showFor and set back to null by hidePopup.
     */
    public EditText targetEditText;
    /**
     * Fixed end of a selection in select mode: set to the caret when LEFT or RIGHT starts from an
     * empty selection, and to 0 by select all.
     */
    public int selectionAnchor = 0;

    /**
     * End of the caret or selection moved last; when KEY_SELECT turns select mode off, the caret
     * collapses here.
     */
    public int imagePtrCheck = 0;

    // ✅ 稳定 Handler
    public final Handler handler = new Handler();
    /**
     * Holds either the queued show task from showFor or the delayed hide from scheduleHide; both
     * paths remove whatever is queued before storing their own.
     */
    public Runnable pendingHide = null;

    // ✅ 多 Listener 支持
    public final Set<TaskEvent> listeners = new HashSet<>();

    /**
     * Double-checked locking; the context is used only for the first creation, and later calls
     * return the existing popup whatever context they pass.
     */
    public static NumberKeyBoardPopup getInstance(Context context) {
        if (instance == null) {
            synchronized (NumberKeyBoardPopup.class) {
                if (instance == null) {
                    instance = new NumberKeyBoardPopup(context);
                }
            }
        }
        return instance;
    }

    public NumberKeyBoardPopup(Context context) {
        super(context,false);
        performCreate();
    }

    /**
     * 释放键盘资源
     */
    public static void release(){
        // Queued callbacks are dropped first so a pending show cannot reopen the popup after it is
        // hidden; the next getInstance then builds a new popup.
        if (instance != null) {
            instance.handler.removeCallbacksAndMessages(null);
            instance.hidePopup();
        }
        instance = null;
    }

    /**
     * 隐藏键盘框架
     */
    public static void hideInstance(){
        // Does nothing when no popup exists or it is not on screen.
        if (instance==null) return;
        if (instance.isShowing()) {
            instance.hide();
        }
    }

    public static void hideAndUpdateCover() {
        hideInstance();
        // Also asks CoverSection to hide the soft input of the current activity.
        CoverSection.hideSoftInput(AppActivityManager.getInstance().getCurrentActivity());
    }


    /**
     * 此处是处理悬浮键的动作部分
     * @param key 按下按钮的键码
     */
    private void handleControllerKey(CustomKeyBoardView.KeyCode key) {
        // Text and selection are read once here, and every case below works from these values.
        Editable text = targetEditText.getText();
        int len = text.length();
        String textStr = text.toString();
        int start = targetEditText.getSelectionStart();
        int end = targetEditText.getSelectionEnd();

        switch (key) {
            case KEY_BACK:
                handleBackKey();
                break;

            case KEY_LEFT:
                // Example: caret at 5 sets the anchor to 5; end 5 <= 5, so start drops to 4,
                // giving selection 4..5, and each further LEFT grows it leftward. With selection
                // 5..8 and anchor 5, end 8 > 5, so LEFT shrinks the end to 7.
                if (controllerKeyboard.isSelecting()) {
                    // 选择模式：调整选区
                    if (start == end) selectionAnchor = start;
                    if (end <= selectionAnchor) {
                        // 选区在左侧，向左扩展
                        start--;
                        start = clampPosition(start);
                        targetEditText.setSelection(start, end);
                        imagePtrCheck = start;
                    } else {
                        // 选区在右侧，缩小右侧边界
                        end--;
                        end = clampPosition(end);
                        targetEditText.setSelection(start, end);
                        imagePtrCheck = end;
                    }
                } else {
                    // 非选择模式，移动光标
                    start--;
                    start = clampPosition(start);
                    targetEditText.setSelection(start);
                    imagePtrCheck = start;
                }
                break;

            case KEY_RIGHT:
                if (controllerKeyboard.isSelecting()) {
                    // 选择模式：调整选区
                    if (start == end) selectionAnchor = start;
                    // Mirror of LEFT: caret at 5 gives anchor 5, start 5 >= 5, so end grows to 6;
                    // a selection lying left of the anchor loses its left character instead.
                    if (start >= selectionAnchor) {
                        // 选区在右侧，向右扩展
                        end++;
                        end = clampPosition(end);
                        targetEditText.setSelection(start, end);
                        imagePtrCheck = end;
                    } else {
                        // 选区在左侧，缩小左侧边界
                        start++;
                        start = clampPosition(start);
                        targetEditText.setSelection(start, end);
                        imagePtrCheck = start;
                    }
                } else {
                    // 非选择模式，移动光标
                    end++;
                    end = clampPosition(end);
                    targetEditText.setSelection(end);
                    imagePtrCheck = end;
                }
                break;

            // START and END do not update imagePtrCheck.
            case KEY_START: {
                targetEditText.setSelection(0);
                break;
            }
            case KEY_END: {
                targetEditText.setSelection(len);
                break;
            }

            // With no selection this removes the character before the caret; at position 0 the
            // clamp gives delete(0, 0), which changes nothing.
            case KEY_DELETE: {
                if (start == end) {
                    start--;
                    start = clampPosition(start);
                    text.delete(start, end);
                } else {
                    text.delete(start, end);
                }
                break;
            }
            // Forward delete: removes the character after the caret; at the end of the text the
            // clamp keeps end equal to the length, so nothing is removed.
            case KEY_RE_DELETE: {
                if (start == end) {
                    end++;
                    end = clampPosition(end);
                    text.delete(start, end);
                } else {
                    text.delete(start, end);
                }
                break;
            }
            case KEY_CLEAR: {
                text.clear();
                break;
            }

            case KEY_SELECT: {
                controllerKeyboard.toggleSelecting();
                if (!controllerKeyboard.isSelecting()) {
                    // Clamped because the text may have become shorter since imagePtrCheck was
                    // last stored.
                    imagePtrCheck = clampPosition(imagePtrCheck);
                    targetEditText.setSelection(imagePtrCheck);
                }
                break;
            }
            case KEY_SELECT_ALL: {
                // With anchor 0 and end at the length, LEFT in select mode shrinks the end, while
                // RIGHT keeps growing the end and is held at the length by the clamp.
                targetEditText.selectAll();
                selectionAnchor = 0;
                break;
            }
            case KEY_CUT:
                // Without a selection, cut does nothing; otherwise the text is copied to the
                // clipboard before it is deleted.
                if (start != end) {
                    // 有选区：剪切
                    String selectedText2 = textStr.substring(start, end);
                    ClipboardHelper.copyToClipboard(selectedText2);
                    text.delete(start, end);
                }
                break;
            case KEY_COPY:
                if (start != end) {
                    // 有选区：复制
                    String selectedText2 = textStr.substring(start, end);
                    ClipboardHelper.copyToClipboard(selectedText2);
                    targetEditText.setSelection(end); // 取消选区，光标移到选区结束位置
                }
                break;
            // The paste is posted to the field's queue with the selection captured now, so it uses
            // the positions seen at the key press.
            case KEY_PASTE:
                final int pasteStart = start;
                final int pasteEnd = end;

                targetEditText.post(() -> pasteText(pasteStart, pasteEnd, text));
                break;

        }
    }
    private void pasteText(int pasteStart,
                           int pasteEnd,
                           Editable text) {

        String clipboard = ClipboardHelper.getClipboardText();
        // A null or empty clipboard leaves the text and caret unchanged.
        if (clipboard == null || clipboard.length() <= 0) {
            return;
        }

        if (pasteStart == pasteEnd) {
            text.insert(pasteStart, clipboard);
        } else {
            text.replace(pasteStart, pasteEnd, clipboard);
        }

        final int oldEnd = pasteEnd;
        final String source = clipboard;

        // The caret is placed by a second posted task, which runs after the edit has been applied.
        targetEditText.post(() -> selectAfterPaste(oldEnd, source));
    }
    private void selectAfterPaste(int oldEnd, String clipboard) {

        // New caret = old selection end + pasted length, clamped to the text; example: "12" with
        // caret at 1, pasting "34" gives "1342" and caret 1 + 2 = 3.
        int pos = clampPosition(oldEnd + clipboard.length());

        targetEditText.setSelection(pos);
    }

    /**
     * 处理按下按钮发送的事件
     * @param key 按下按钮的数字码
     */
    private void handleNumberKey(CustomKeyBoardView.KeyCode key) {
        // Keys that arrive with no target field are ignored.
        if (targetEditText==null) return;
        Editable text = targetEditText.getText();
        int len = text.length();
        String textStr = text.toString();
        int selStart = targetEditText.getSelectionStart();
        int selEnd = targetEditText.getSelectionEnd();

        switch (key) {
            case KEY_HEX: {
                boolean switchable = true;
                // A NumberEditText can refuse the switch through isHexSwitchable, and then the pad
                // also stays as it was; a plain EditText always switches.
                if (targetEditText instanceof NumberEditText) {
                    NumberEditText editText = (NumberEditText) targetEditText;
                    switchable = editText.isHexSwitchable();
                    if (switchable) {
                        editText.setHexNumberType(true);
                    }
                }
                if (switchable) {
                    numberKeyboard.setUseHex(true);
                    numberKeyboard.postInvalidate();
                }
                break;
            }
            case KEY_DEC: {
                boolean switchable = true;
                if (targetEditText instanceof NumberEditText) {
                    NumberEditText editText = (NumberEditText) targetEditText;
                    switchable = editText.isHexSwitchable();
                    if (switchable) {
                        editText.setHexNumberType(false);
                    }
                }
                if (switchable) {
                    numberKeyboard.setUseHex(false);
                    numberKeyboard.postInvalidate();
                }
                break;
            }

            case KEY_SIGN:
                // Ignored unless the pad allows a sign. Otherwise it toggles a leading '-'
                // wherever the caret is, and empty text becomes "-".
                if (!numberKeyboard.isUseSign()) return;

                if (len > 0) {
                    char first = text.charAt(0);
                    if (first == '-') {
                        text.delete(0, 1);
                    } else {
                        text.insert(0, "-");
                    }
                } else {
                    text.append("-");
                }
                break;
            case KEY_POINT:
                // With no point yet, the point is inserted at the caret or replaces the selection;
                // when a point already exists and the text ends with '.', the key is ignored.
                if (numberKeyboard.isUseFloat()) {
                    if (textStr.contains(".")) {
                        if (textStr.endsWith(".")) break;
                        // A second point goes in only in place of a selection that holds the first.
                        if (!textStr.substring(selStart, selEnd).contains(".")) break;

                        if (selStart == selEnd) {
                            text.insert(selStart, ".");
                        } else {
                            text.replace(selStart, selEnd, ".");
                        }
                    } else {
                        if (selStart == selEnd) {
                            text.insert(selStart, ".");
                        } else {
                            text.replace(selStart, selEnd, ".");
                        }
                    }
                }
                break;
            case KEY_DELETE: {
                // Same backward delete as the controller pad's KEY_DELETE, including the no-op at
                // position 0.
                if (selStart == selEnd) {
                    selStart--;
                    selStart = clampPosition(selStart);
                    text.delete(selStart, selEnd);
                } else {
                    text.delete(selStart, selEnd);
                }
                break;
            }

            case KEY_CONTROLLER:
                showControllerKeyboard();
                break;

            case KEY_SYSTEM_KEYBOARD:
                // Hands input back to the system soft keyboard and closes this popup.
                confirmInput();
                break;

            case KEY_ENTRY: {
                int imeAction = targetEditText.getImeOptions();
                // Only GO and DONE are passed on to the field's editor action; any other action
                // only closes the popup after the delay.
                if (imeAction== EditorInfo.IME_ACTION_GO||imeAction==EditorInfo.IME_ACTION_DONE){
                    targetEditText.onEditorAction(imeAction);
                }
                scheduleHide();
                break;
            }

            default:
                // Digit keys insert their value in upper-case base 16, so value 11 becomes "B" and
                // 7 becomes "7"; keys that are not digits fall through and do nothing.
                if (key.isHexNumber()) {
                    if (selStart == selEnd) {
                        text.insert(selStart, Integer.toString(key.value,16).toUpperCase());
                    } else {
                        text.replace(selStart, selEnd, Integer.toString(key.value,16).toUpperCase());
                    }
                    break;
                }
        }
    }

    public void setInputPattern(InputPattern pattern){
        // INTEGER allows none of sign, hex and float; HEX only hex; S_INTEGER only sign; FLOAT
        // sign and float. The pad is redrawn afterwards.
        switch (pattern){
            case INTEGER:
                numberKeyboard.setUseSign(false);
                numberKeyboard.setUseHex(false);
                numberKeyboard.setUseFloat(false);
                break;
            case HEX:
                numberKeyboard.setUseSign(false);
                numberKeyboard.setUseHex(true);
                numberKeyboard.setUseFloat(false);
                break;
            case S_INTEGER:
                numberKeyboard.setUseSign(true);
                numberKeyboard.setUseHex(false);
                numberKeyboard.setUseFloat(false);
                break;
            case FLOAT:
                numberKeyboard.setUseSign(true);
                numberKeyboard.setUseHex(false);
                numberKeyboard.setUseFloat(true);
                break;
        }
        numberKeyboard.postInvalidate();
    }

    public void scheduleHide(){
        // Replacing the queued task means repeated calls hide only once, 100 ms after the last
        // call.
        if (pendingHide!=null) handler.removeCallbacks(pendingHide);
        pendingHide = () -> NumberKeyBoardPopup.this.hidePopup();
        handler.postDelayed(pendingHide,100);
    }
    public void showFor(EditText editText) {

        // Cancels a queued hide, so moving focus from one field to another keeps the popup open.
        if (pendingHide != null) {
            handler.removeCallbacks(pendingHide);
        }

        final EditText target = editText; // ✅ 固定引用

        // Listeners hear about the new field only when it differs from the current one.
        if (target != targetEditText) {
            notifyTargetChanged(target);
        }
        // Updated before the early returns, so keys go to the new field even when the popup is
        // already showing.
        targetEditText = target;

        // ✅ 已经在屏幕上，不需要重新弹出
        if (isKeyboardOnScreen()) return;

        // ✅ 当前有其他 cover 覆盖时，不弹出
        if (CoverSection.isKeyboardShown()) {
            return;
        }

        // ✅ 正常弹出
        pendingHide = () -> {
            showKeyboardIfFocused(target);
        };

        handler.post(pendingHide);
    }

    private void showKeyboardIfFocused(EditText target) {

        // If the field lost focus before this task ran, nothing is shown.
        if (!target.hasFocus()) return;

        // ✅ 更新 cover
        CoverSection.hideSoftInput(
                AppActivityManager.getInstance().getCurrentActivity()
        );

        // Shown at the bottom with the number pad active. The broadcast and the listener call with
        // the keyboard height come only after the popup is on screen.
        showAtLocation(targetEditText, Gravity.BOTTOM, 0, 0);
        showNumberKeyboard();
        // 发送设置全局显示键盘的广播通知
        RomAccessor.sendBroadcast("com.bralerex.tools.beta.SHOW_MY_NUMBER_KEYBOARD");
        notifyKeyboardLayout();
    }
    @Override
    public void dismiss() {
        // Plain dismiss is blocked so that callers go through hide, which sends the broadcast and
        // notifies listeners; internal code uses dismissSuper.
        throw new RuntimeException("请使用hide()方法");
    }

    /**
     * ✅ 稳定 hide（对外可用）
     */
    public void hide() {
        hidePopup();
    }

    public final void dismissSuper(){
        // Calls the base class dismiss, skipping the block above.
        super.dismiss();
    }

    /**
     * 添加键盘弹出监听器
     * @param listener 监听器实现
     */
    public void addListener(TaskEvent listener) {
        // Null is ignored; the set keeps a listener only once.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(TaskEvent listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }
    public void handleBackKey() {
        // BACK on the controller pad returns to the number pad.
        showNumberKeyboard();
    }

    public final void notifyTargetChanged(@Nullable View editText) {
        for (TaskEvent listener : listeners) {
            // The new field is passed on, and it may be null.
            listener.onFocusChanged(editText);
        }
    }
    public final void notifyKeyboardLayout() {
        for (TaskEvent listener : listeners) {
            // The height passed on is the static value from CustomKeyBoardView.
            listener.onKeyboardShown(targetEditText, CustomKeyBoardView.getKeyBoardHeight());
        }
    }

    public final void notifyKeyboardHidden() {
        for (TaskEvent listener : listeners) {
            listener.onKeyboardHidden(targetEditText);
        }
    }
    public final void confirmInput() {
        // The soft input is requested before hide, because hidePopup clears targetEditText.
        CoverSection.showSoftInput(targetEditText);
        hide();
    }
    public final int clampPosition(int pos) {
        // Example with length 3: -1 gives 0, 5 gives 3, 2 stays 2; it needs a non-null target.
        int len = targetEditText.getText().length();
        if (pos < 0) return 0;
        return Math.min(pos, len);
    }
    public boolean isKeyboardOnScreen(){
        if (keyboardContainer==null) return false;
        int[] l = new int[2];
        keyboardContainer.getLocationOnScreen(l);
        // Counts as on screen only when the container's top lies below y = 0; a missing container
        // gives false.
        return l[1] > 0;
    }

    //辅助函数开始
    /**
     * 隐藏弹出框体
     */
    public final void hidePopup() {
        // Returns when not showing, so the broadcast and listener calls are not repeated.
        if (!isShowing()) return;
        dismissSuper();
        // Without a target, the popup is dismissed but no broadcast is sent and no listener is
        // told.
        if (targetEditText==null) return;
        // ✅ 发送隐藏广播
        RomAccessor.sendBroadcast("com.bralerex.tools.beta.HIDE_MY_NUMBER_KEYBOARD");
        notifyKeyboardHidden();
        // Cleared so that the next showFor counts as a change of field.
        targetEditText = null;
    }

    public final void showControllerKeyboard() {
        controllerKeyboard.setVisibility(View.VISIBLE);
        // The controller pad always opens with select mode off.
        controllerKeyboard.setSelecting(false);
        numberKeyboard.setVisibility(View.GONE);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the layout and looks up the views, then registers a TaskEvent for the current
        // activity with CoverSection; its callbacks only call the interface defaults.
        setContentView(2131427716);
        initViews();

        CoverSection.applyHolder(AppActivityManager.getInstance().getCurrentActivity(), new TaskEvent() {
            @Override
            public void onKeyboardShown(View view, int height) {
                TaskEvent.super.onKeyboardShown(view, height);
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
    }
    /**
     * 初始化键盘层
     */
    public void initViews() {
        setAnimationStyle(2131886091);
        // The popup is as wide as the screen.
        setWidth(TextLayoutHelper.getScreenWidth(context));

        numberKeyboard = (NumberKeyBoardView) findViewById(R.id.numberKeyBoard);
        controllerKeyboard = (ControllerKeyBoardView) findViewById(R.id.keyboard_controller);
        keyboardContainer = (ViewGroup) findViewById(R.id.keyboard_container);

        // 数字键盘按钮监听
        numberKeyboard.setOnInputListener(this::handleNumberKey);

        // 悬浮键盘按钮监听
        controllerKeyboard.setOnInputListener(this::handleControllerKey);
    }

    public boolean isNumberKeyboardVisible() {
        // True while the number pad, not the controller pad, is visible.
        return numberKeyboard.getVisibility() == View.VISIBLE;
    }

    public final void showNumberKeyboard() {
        // Hides the controller pad so that only the number pad is visible.
        numberKeyboard.setVisibility(View.VISIBLE);
        controllerKeyboard.setVisibility(View.GONE);
    }
}

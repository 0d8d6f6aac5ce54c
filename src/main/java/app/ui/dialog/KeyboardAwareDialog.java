/*
 * Base dialog that grows and shrinks its layout_root container as the number keyboard popup shows
 * and hides. When the number keyboard preference is on, show registers the dialog as a keyboard
 * listener, and dismiss removes it and hides the popup. Only views tagged with FOCUS_TAG move the
 * container; a shown event animates it by an offset, and a hidden event animates it back by the
 * same amount negated.
 */
package app.ui.dialog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.NumberEditText;

import app.activity.TileCodec;
import app.app.core.core.core.activity.DensityUtils;
import app.app.core.core.core.listener.TaskEvent;
import app.mapeditor.tileselect.NumberKeyBoardPopup;
import app.settings.AppPreferences;
import app.ui.base.BaseDialog2;

public abstract class KeyboardAwareDialog extends BaseDialog2 implements TaskEvent {
    /**
     * Tag of the fields whose focus slides the container; set by findNumberEditText.
     */
    public static final String FOCUS_TAG = "keyboard_focus";

    public int focusY = 0;
    public ValueAnimator valueAnimator;
    public int savedOffset = 0;

    public KeyboardAwareDialog(Context context) {
        super(context);
    }

    public KeyboardAwareDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (AppPreferences.isNumberKeyboardEnable()) {
            NumberKeyBoardPopup.getInstance(getContext()).removeListener(this);
            NumberKeyBoardPopup.hideAndUpdateCover();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initViews();
    }

    /**
     * Runs right after the content view is set; subclasses look up their views here.
     */
    public void initViews() {
    }

    @Override
    public void show() {
        super.show();
        if (AppPreferences.isNumberKeyboardEnable()) {
            NumberKeyBoardPopup.getInstance(getContext()).addListener(this);
        }
        // The container starts at zero height on every show, so keyboard animations begin from a
        // known size.
        getContainer().getLayoutParams().height = 0;
        getContainer().requestLayout();
    }

    @Override
    public void onKeyboardShown(@Nullable View view, int type) {
        if (view == null) return;
        Object tag = view.getTag();
        if (!FOCUS_TAG.equals(tag)) return;

        // The event's second argument is kept as the focus offset; a positive value later tells
        // onKeyboardHidden that a move happened.
        focusY = type;

        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }

        View focus = getCurrentFocus();
        if (focus == null) return;

        int[] location = new int[2];
        focus.getLocationOnScreen(location);

        // Animate the container by the focus offset less a 20dp margin
        savedOffset = focusY - DensityUtils.dp2px(20.0F);
        // For focusY 300 px at density 3, dp2px(20) is 60, so savedOffset is 240 and the delta is
        // 240 plus getExtraOffset().
        valueAnimator = TileCodec.animateHeight(getContainer(), 200L, savedOffset + getExtraOffset(), true);
    }

    @Override
    public void onKeyboardHidden(@Nullable View view) {
        if (view == null) return;
        Object tag = view.getTag();
        if (!FOCUS_TAG.equals(tag)) return;
        // A hide with no stored positive offset changes nothing.
        if (focusY <= 0) return;

        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }

        focusY = 0;

        // Only a positive saved offset is reversed. getExtraOffset must return the same value here
        // as at show for the two deltas to cancel.
        if (savedOffset > 0) {
            valueAnimator = TileCodec.animateHeight(getContainer(), 200L, -(savedOffset + getExtraOffset()), true);
            savedOffset = 0;
        }
    }

    public int getExtraOffset() {
        return 0;
    }

    public final View getContainer() {
        return findViewById(R.id.layout_root);
    }

    public NumberEditText findNumberEditText(int id) {
        NumberEditText editText = findViewById(id);
        editText.setTag(FOCUS_TAG);
        return editText;
    }
}

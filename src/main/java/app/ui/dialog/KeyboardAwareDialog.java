package app.ui.dialog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.NumberEditText;

import app.cache.EmptyHolder;
import app.cache.EmptyStub;
import app.settings.Journal.AppPreferences;
import app.settings.Journal.DensityUtils;
import app.settings.Journal.ToolSettings;
import app.mapeditor.tileselect.MapConstants.NumberKeyBoardPopup;
import app.ui.base.BaseDialog2;

/**
 * Dialog that, while shown, registers with the number keyboard popup and slides its root container
 * when a FOCUS_TAG-tagged field gains or loses focus.
 */
public abstract class KeyboardAwareDialog extends BaseDialog2 implements EmptyHolder {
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
        // Mirrors show(): unregister and padding restore happen only when the keyboard preference
        // is on.
        if (AppPreferences.isKeyboardEnabled()) {
            NumberKeyBoardPopup.getInstance(POPUP_ID).unregister(this);
            NumberKeyBoardPopup.getInstance(POPUP_ID).restorePadding();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initViews();
    }

    @Override
    public void show() {
        super.show();
        if (AppPreferences.isKeyboardEnabled()) {
            NumberKeyBoardPopup.getInstance(POPUP_ID).register(this);
        }
        getContainer().getLayoutParams().height = 0;
        getContainer().requestLayout();
    }

    @Override
    public void onItemFocused(@Nullable View view, int type) {
        // Only views tagged by findNumberEditText move the container; others are ignored.
        if (view == null) return;
        Object tag = view.getTag();
        if (!FOCUS_TAG.equals(tag)) return;

        focusY = type;

        // Cancel a running slide first so two animations never drive the container at once.
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }

        View focus = getCurrentFocus();
        if (focus == null) return;

        int[] location = new int[2];
        focus.getLocationOnScreen(location);

        // Animate the container by the focus offset less a 20dp margin
        savedOffset = focusY - DensityUtils.dp(20.0F);
        valueAnimator = ToolSettings.animateTo(getContainer(), 200L, savedOffset + getExtraOffset(), true);
    }

    @Override
    public void onItemUnfocused(@Nullable View view) {
        if (view == null) return;
        Object tag = view.getTag();
        if (!FOCUS_TAG.equals(tag)) return;
        // focusY of 0 or less means no shift was recorded, so there is nothing to undo.
        if (focusY <= 0) return;

        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }

        focusY = 0;

        // getExtraOffset() is added again here, so it must return the same value as at focus time
        // or the container ends up displaced.
        if (savedOffset > 0) {
            valueAnimator = ToolSettings.animateTo(getContainer(), 200L, -(savedOffset + getExtraOffset()), true);
            savedOffset = 0;
        }
    }

    @Override
    public void bindFocusView(View view) {
        EmptyStub.attach(this, view);
    }

    public int getExtraOffset() {
        return 0;
    }

    public final View getContainer() {
        return findViewById(R.id.layout_root);
    }

    /**
     * Tags the field so focus callbacks react to it; an id not in the layout fails on setTag.
     */
    public NumberEditText findNumberEditText(int id) {
        NumberEditText editText = findViewById(id);
        editText.setTag(FOCUS_TAG);
        return editText;
    }
}

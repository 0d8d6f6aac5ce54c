package app.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.ui.base.BaseDialog2;

/**
 * Dialog whose content slides up from the bottom edge each time it is shown, over animDuration
 * milliseconds (SearchPickerDialog passes 300).
 */
public abstract class AbstractDialog extends BaseDialog2 {
    public final int animDuration;

    public AbstractDialog(Context context, int animDuration) {
        super(context);
        this.animDuration = animDuration;
    }

    @Override
    public void onStart() {
        super.onStart();
        ViewGroup content = findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0) return;
        View root = content.getChildAt(0);
        // The height is not measured yet on the first show, so the slide starts one frame later.
        root.post(() -> {
            root.setTranslationY(root.getHeight());
            root.animate().translationY(0).setDuration(animDuration).start();
        });
    }
}

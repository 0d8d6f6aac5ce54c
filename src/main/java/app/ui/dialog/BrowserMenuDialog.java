/*
 * Shows a dialog with a title, a preview image in a horizontal scroller and five buttons: cancel
 * only closes it, and the other four close it and then report a choice to the ScriptParams
 * listener. Title and bitmap set before creation are kept in fields and applied once initViews
 * finds the views, and later calls update the views directly.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.transition.R;

import app.app.core.core.core.util.StringUtils;
import app.ui.base.BaseDialog2;

public class BrowserMenuDialog extends BaseDialog2 {
    public ImageView previewImage;
    public Bitmap previewBitmap;
    public String title;
    public HorizontalScrollView scrollView;

    /**
     * Receives the four non-cancel choices, and each method is called only after the dialog has
     * been dismissed.
     */
    public interface ScriptParams {
        void onOptionA();

        void onOptionB();

        void onOptionC();

        void onOptionD();
    }

    public ScriptParams listener;
    public TextView titleView;

    private void handleOptionB(View view) {
        // Dismissing first means the dialog is already closing when the listener runs, and with a
        // null listener the click only closes it.
        dismiss();
        if (listener != null) {
            listener.onOptionB();
        }
    }

    private void handleOptionA(View view) {
        dismiss();
        if (listener != null) {
            listener.onOptionA();
        }
    }

    private void handleOptionD(View view) {
        dismiss();
        if (listener != null) {
            listener.onOptionD();
        }
    }

    private void handleCancel(View view) {
        dismiss();
    }

    private void handleOptionC(View view) {
        dismiss();
        if (listener != null) {
            listener.onOptionC();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131427535);
        initViews();
        bindClickListeners();
    }

    @Override
    public void show() {
        super.show();
        if (scrollView != null) {
            // Resets the horizontal scroll on every show, so a reopened dialog does not keep the
            // previous offset.
            scrollView.scrollTo(0, 0);
        }
    }

    public final void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        previewImage = (ImageView) findViewById(R.id.iv_preview);
        scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
        setTitleText(title);
        setPreviewBitmap(previewBitmap);
    }

    public void setPreviewBitmap(Bitmap bitmap) {
        previewBitmap = bitmap;
        if (previewImage != null) {
            // A null bitmap shows a fixed drawable resource instead of leaving the image empty.
            if (bitmap == null) {
                previewImage.setImageResource(2131165566);
            } else {
                previewImage.setImageBitmap(bitmap);
            }
        }
    }

    public final void bindClickListeners() {
        findViewById(R.id.tv_cancel).setOnClickListener(view -> {
            handleCancel(view);
        });
        
        // The button ids map to options out of declaration order: tv_jump_android goes to D,
        // tv_jump_game to C, tv_view_details to B and tv_jump_ios to A.
        findViewById(R.id.tv_jump_android).setOnClickListener(view -> {
            handleOptionD(view);
        });
        
        findViewById(R.id.tv_jump_game).setOnClickListener(view -> {
            handleOptionC(view);
        });
        
        findViewById(R.id.tv_view_details).setOnClickListener(view -> {
            handleOptionB(view);
        });
        
        findViewById(R.id.tv_jump_ios).setOnClickListener(view -> {
            handleOptionA(view);
        });
    }

    public void setTitleText(String str) {
        // Null or blank titles are ignored entirely, so both the field and the displayed title
        // keep their previous values.
        if (StringUtils.isBlank(str)) {
            return;
        }
        title = str;
        if (titleView != null) {
            titleView.setText(str);
        }
    }

    public BrowserMenuDialog(@NonNull Context context, ScriptParams scriptParams) {
        super(context);
        listener = scriptParams;
    }
}

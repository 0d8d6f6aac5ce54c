/*
 * Shows a bitmap in a TileCropView with a crop rectangle and two zoom buttons. The cancel button
 * always closes, while the confirm button closes only when the optional validator accepts. A
 * bitmap may be given before or after onCreate, and getCropRect reads the rectangle back from the
 * view.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.TileCropView;

import app.ui.base.BaseDialog2;

public class CropDialog extends BaseDialog2 {

    /**
     * Only the confirm button checks it; while it is null, confirm always dismisses.
     */
    public Validator validator;
    public TileCropView cropView;
    /**
     * Kept so that a bitmap given before onCreate is shown once the crop view exists.
     */
    public Bitmap sourceBitmap;

    public CropDialog(Context context) {
        super(context);
    }

    public void setCloseGuard(Validator validator) {
        this.validator = validator;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bitmap_viewer);
        this.setWidthRatio(0.9);
        this.setCanceledOnTouchOutside(false);
        this.cropView = findViewById(R.id.image_viewer);
        findViewById(R.id.action_edit).setOnClickListener(v -> this.onZoomInClicked(v));
        findViewById(R.id.action_crop).setOnClickListener(v -> this.onResetClicked(v));
        findViewById(R.id.btn_action_left).setOnClickListener(v -> this.onCancelClicked(v));
        findViewById(R.id.btn_action_right).setOnClickListener(v -> this.onConfirmClicked(v));
        if (this.sourceBitmap != null) {
            this.showBitmap(this.sourceBitmap);
        }
    }

    private void onConfirmClicked(View v) {
        if (this.validator != null && !this.validator.isValid()) {
            return;
        }
        this.dismiss();
    }

    private void onCancelClicked(View v) {
        this.dismiss();
    }

    private void onZoomInClicked(View v) {
        this.cropView.zoomIn();
    }

    private void onResetClicked(View v) {
        this.cropView.zoomOut();
    }

    /**
     * The bitmap is stored even before the view exists. The crop rectangle is reset each time a
     * bitmap is shown.
     */
    public void showBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        if (this.cropView != null) {
            this.cropView.setCropRect(9, 9, 21, 11);
            this.cropView.setImageBitmap(bitmap);
        }
    }

    /**
     * Returns null until onCreate has found the crop view.
     */
    public Rect getCropRect() {
        if (this.cropView != null) {
            return this.cropView.getCropRect();
        }
        return null;
    }
}

package app.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bralerex.tools.widget.EditableImageView;

/**
 * Picks the stroke width of an image view's brush, from 1 to the maximum size. The width is
 * applied while the bar moves, so the dialog needs no confirm button.
 */
public class BrushSizeDialog {
    public final Context context;
    public int maxSize = 8;

    public BrushSizeDialog(Context context) {
        this.context = context;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = Math.max(1, maxSize);
    }

    public void onClickOpenPanel(EditableImageView imageView) {
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, 0);
        TextView sizeText = new TextView(context);
        SeekBar sizeBar = new SeekBar(context);
        // The bar counts from 0, the size from 1.
        sizeBar.setMax(maxSize - 1);
        int current = Math.max(1, Math.min(maxSize, imageView.getPaintSize()));
        sizeBar.setProgress(current - 1);
        sizeText.setText("画笔大小：" + current);
        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int size = progress + 1;
                sizeText.setText("画笔大小：" + size);
                imageView.setPaintSize(size);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        content.addView(sizeText);
        content.addView(sizeBar);
        new AlertDialog.Builder(context)
                .setTitle("画笔大小")
                .setView(content)
                .setPositiveButton("确定", null)
                .show();
    }
}

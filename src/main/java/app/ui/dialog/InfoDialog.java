/*
 * Shows the details of a decoded Thumb instruction in an undimmed dialog. The title comes from the
 * instruction's toString, the header from the first detail string, and the body from the rest, one
 * per line. After layout, the content's top padding is set from the first opaque row of its
 * background. The confirm and cancel buttons only run their optional Runnables, so only the close
 * button dismisses.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

import app.ui.base.BaseDialog2;
import app.util.BitmapUtils;
import app.disasm.thumb.ThumbDecoder;
import com.bralerex.tools.R;

public class InfoDialog extends BaseDialog2 {
    
    public TextView titleView;
    public TextView headerView;
    public TextView bodyView;
    public Runnable confirmAction;
    public Runnable cancelAction;
    
    public InfoDialog(Context context) {
        super(context);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_view);
        Window window = getWindow();
        if (window != null) {
            // getWindow() may return null, so the flag is cleared only when a window exists.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        
        titleView = findViewById(R.id.infoDialogTitle);
        headerView = findViewById(R.id.infoDialogHeader);
        bodyView = findViewById(R.id.infoDialogContent);
        
        adjustPadding();
        
        findViewById(R.id.detailsClose).setOnClickListener(this::onCloseClick);
        findViewById(R.id.detailsCancel).setOnClickListener(this::onCancelClick);
        findViewById(R.id.detailsConfirm).setOnClickListener(this::onConfirmClick);
    }
    
    // top padding depends on the measured size, so it is applied after layout
    public final void adjustPadding() {
        final View content = findViewById(R.id.detailsContent);
        // Posting defers the work until after layout, when the measured width and height are real
        // rather than 0.
        content.post(()-> {
            Drawable background = content.getBackground();
            int width = content.getMeasuredWidth();
            int height = content.getMeasuredHeight();
            // The row that BitmapUtils.findFirstOpaqueRow returns for the background at this size
            // becomes the top padding.
            int top = BitmapUtils.findFirstOpaqueRow(background, width, height);
            content.setPadding(0, top, 0, 0);
        });
    }
    
    private void onConfirmClick(View view) {
        if (confirmAction != null) {
            // The dialog stays open; any dismissal is up to the action.
            confirmAction.run();
        }
    }
    
    private void onCancelClick(View view) {
        if (cancelAction != null) {
            cancelAction.run();
        }
    }
    
    private void onCloseClick(View view) {
        dismiss();
    }
    
    public void setConfirmAction(Runnable action) {
        this.confirmAction = action;
    }
    
    public void setCancelAction(Runnable action) {
        this.cancelAction = action;
    }
    
    public void showDetails(ThumbDecoder.Instruction instr, List<String> details) {
        // show() runs first because on a dialog's first show it triggers onCreate, which looks up
        // the three text views set below.
        super.show();
        titleView.setText(instr.toString());
        // details needs at least one element, or get(0) throws.
        String header = details.get(0);
        headerView.setText(header);
        StringBuilder content = new StringBuilder();
        // Each remaining string gets a trailing newline, so ["h", "a", "b"] gives the body
        // "a\nb\n", and a one-element list gives an empty body.
        for(int i = 1; i < details.size(); i++) {
            content.append(details.get(i)).append("\n");
        }
        bodyView.setText(content.toString());
    }
}

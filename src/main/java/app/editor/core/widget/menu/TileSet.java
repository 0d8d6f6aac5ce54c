package app.editor.core.widget.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.app.core.core.core.activity.DensityUtils;
import lib.util.ClipboardHelper;

/**
 * Small row of text actions shown above a TextView, such as copy, select all and insert. The
 * popup never takes the focus, so the field focused in the activity keeps it. A tap on an action
 * is handed to the OnItemSelectedListener by its label; the actions themselves (copy, selectAll,
 * getContext) work on the TextView the menu was last shown at.
 */
public class TileSet {

    public final Context context;
    public final String[] items;
    public final PopupWindow popup;
    public TextView target;
    public OnItemSelectedListener onItemSelected;

    public TileSet(Context context, String[] items) {
        this.context = context;
        this.items = items;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#333333"));
        background.setCornerRadius(DensityUtils.dpToPxApp(4.0F));
        row.setBackground(background);
        int padH = DensityUtils.dpToPxApp(12.0F);
        int padV = DensityUtils.dpToPxApp(8.0F);
        for (String item : items) {
            TextView itemView = new TextView(context);
            itemView.setText(item);
            itemView.setTextColor(Color.WHITE);
            itemView.setTextSize(14.0F);
            itemView.setGravity(Gravity.CENTER);
            itemView.setPadding(padH, padV, padH, padV);
            itemView.setOnClickListener(v -> onItemClick(item));
            row.addView(itemView);
        }
        popup = new PopupWindow(row, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.setOutsideTouchable(true);
    }

    public void setOnItemSelected(OnItemSelectedListener listener) {
        this.onItemSelected = listener;
    }

    private void onItemClick(String item) {
        if (onItemSelected != null) {
            onItemSelected.onItemSelected(item);
        }
    }

    /**
     * Shows the menu just above the given view, which the actions then work on.
     */
    public void showAt(TextView view) {
        if (view != target) {
            dismiss();
        }
        target = view;
        show();
    }

    /**
     * Shows the menu again above the view it was last shown at; does nothing before the first
     * showAt or while it is already showing.
     */
    public void show() {
        if (target == null || popup.isShowing() || target.getWindowToken() == null) {
            return;
        }
        View content = popup.getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popup.showAsDropDown(target, 0, -target.getHeight() - content.getMeasuredHeight());
    }

    public void dismiss() {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Closes the menu and drops the selection it made.
     */
    public void hide() {
        dismiss();
        if (target != null && target.getText() instanceof Spannable) {
            Selection.removeSelection((Spannable) target.getText());
        }
    }

    /**
     * Selects the whole text of the view; copy and getContext then give all of it.
     */
    public void selectAll() {
        if (target == null) {
            return;
        }
        CharSequence text = target.getText();
        if (!(text instanceof Spannable)) {
            target.setText(new SpannableString(text), TextView.BufferType.SPANNABLE);
            text = target.getText();
        }
        Selection.selectAll((Spannable) text);
    }

    /**
     * The selected text of the view, or all of its text when nothing is selected; "" before the
     * first showAt.
     */
    public String getContext() {
        if (target == null) {
            return "";
        }
        CharSequence text = target.getText();
        int start = Selection.getSelectionStart(text);
        int end = Selection.getSelectionEnd(text);
        if (start >= 0 && end >= 0 && start != end) {
            return text.subSequence(Math.min(start, end), Math.max(start, end)).toString();
        }
        return text.toString();
    }

    /**
     * Puts getContext on the clipboard.
     */
    public boolean copy() {
        return ClipboardHelper.copyToClipboard(getContext());
    }

    public interface OnItemSelectedListener {
        void onItemSelected(String item);
    }
}

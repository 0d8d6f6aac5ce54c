/*
 * Shows a bottom-anchored console dialog that collects log messages and lists them in a
 * RecyclerView, coloured by level. Messages enter the pending list through log or addMessage.
 * While the dialog is showing, refreshMessages posts a flush that moves them into MessageAdapter,
 * rebinds the former last row and scrolls to the end. The views exist only after onCreate, so
 * messages logged before then are only buffered. MessageAdapter builds each row with
 * MessageStyler, and LogLevel maps WebView console levels onto the four levels shown.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import com.bralerex.tools.R;

import app.app.core.core.core.activity.DensityUtils;
import app.jstype.TextChangedDefaults;
import app.tree.adapter.BaseListAdapter;
import app.tree.adapter.SparseViewHolder;
import app.tree.adapter.ColorDividerDecoration;
import app.util.ToastUtil;
import lib.util.ClipboardHelper;

public class ConsoleDialog extends Dialog {

    public Context context;
    public RecyclerView recyclerView;
    public View container;
    public TextView focusView;

    /**
     * Pending buffer: messages wait here until a flush copies them into the adapter and empties
     * the list.
     */
    public List<Message> messages = new ArrayList<>();

    public LinearLayoutManager layoutManager;

    public MessageAdapter adapter;

    public ConsoleDialog(@NonNull Context context) {
        super(context, 2131886619);
        this.context = context;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the window is gone, posting a focus grab and release on the helper view.
        refocus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not-touch-modal lets touches outside the dialog reach the windows behind it, and the
        // watch flag still reports those touches to the dialog.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(2131427721);


        configureWindow();
        // Combined with the flags above, tapping outside never closes the console; only the close
        // button does.
        setCanceledOnTouchOutside(false);

        initViews();

        // onCreate runs during the first show(), so this flush and the one in show() are both
        // posted. Both capture the same list, which the first run clears, so the second adds
        // nothing.
        refreshMessages(messages);
    }

    @Override
    public void show() {
        super.show();
        refreshMessages(messages);
    }

    public void log(String content, TextChangedDefaults contentType, ConsoleMessage.MessageLevel level, String link) {
        addMessage(new Message(content, contentType, level, link));
    }

    /**
     * Always buffers; the adapter only sees the message once the dialog is showing, either now or
     * at the next show().
     */
    public final void addMessage(Message message) {
        messages.add(message);
        if (isShowing()) {
            refreshMessages(messages);
        }
    }

    public int getContentHeight() {
        // Reports 0 until the container has been measured by a layout pass.
        return container.getMeasuredHeight();
    }

    /**
     * Anchors the window to the bottom at full width, with zero decor padding and a transparent
     * decor, so only the content layout is drawn.
     */
    public final void configureWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(2131886087);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void initViews() {
        container = findViewById(R.id.container);
        focusView = findViewById(R.id.focus_view);
        this.recyclerView = findViewById(R.id.recycler_view);
        this.layoutManager = new LinearLayoutManager(context);
        this.recyclerView.setLayoutManager(layoutManager);

        this.recyclerView.addItemDecoration(new ColorDividerDecoration(context,Color.parseColor("#d1d1d1")));

        this.adapter = new MessageAdapter(context);
        this.recyclerView.setAdapter(adapter);

        bindButtons();
    }

    public final void refreshMessages(List<Message> messages) {
        // A null view means onCreate has not run yet, so the messages stay buffered for the flush
        // at show time.
        if (recyclerView == null || messages.isEmpty()) {
            return;
        }
        // Posting defers the flush to the view's UI queue, after any pending layout.
        recyclerView.post(() -> applyMessages(messages));
    }

    /**
     * true leaves a single notice row at CLEAR level; false, as the clear button passes, leaves
     * the list empty. The pending buffer is not touched.
     */
    public void clearMessages(boolean addMessage) {
        recyclerView.post(() -> performClear(addMessage));
    }

    public final void refocus() {
        if (focusView != null) {
            focusView.post(this::flashFocus);
        }
    }

    public void scrollToBottom() {
        // Skips when the adapter reports no rows, or before initViews has created the layout
        // manager.
        if (adapter.isEmpty() || layoutManager == null) return;
        refocus();
        recyclerView.post(this::scrollToLast);
    }

    public final void bindButtons() {
        findViewById(R.id.btn_console_close).setOnClickListener(this::onCloseClick);
        findViewById(R.id.btn_console_clear).setOnClickListener(this::onClearClick);
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onClearClick(View v) {
        clearMessages(false);
    }

    private void applyMessages(List<Message> messages) {
        // Index of the current last row, taken before appending. For example, with 3 rows it is 2;
        // after 2 more are added, row 2 is rebound with the payload and loses its bottom margin
        // because it is no longer last.
        int originItemCount = adapter.getItemCount() - 1;
        adapter.addAll(messages);
        // Emptying the buffer stops a later flush from appending the same messages again.
        this.messages.clear();
        adapter.notifyItemChanged(originItemCount, "update");
        scrollToBottom();
    }

    private void performClear(boolean addMessage) {
        if (addMessage) {
            adapter.clear();
            // Adds the notice after the clear, so it becomes the only row.
            adapter.addItem(new Message("控制台数据已被清除", TextChangedDefaults.STRING, LogLevel.CLEAR, null));
        } else {
            adapter.clear();
        }
        refocus();
    }

    private void scrollToLast() {
        // Offset 0 lines the top of the last row up with the top of the list.
        layoutManager.scrollToPositionWithOffset(adapter.getItemCount() - 1, 0);
    }

    // Takes focus onto the helper view and drops it again at once
    private void flashFocus() {
        focusView.requestFocus();
        focusView.clearFocus();
    }

    public static class MessageAdapter extends BaseListAdapter<Message> {


        public final MessageStyler styler = new MessageStyler();

        public MessageAdapter(Context context) {
            super(context, 2131427639);
        }

        public boolean isSwipeEnabled() {
            return false;
        }

        public boolean isLoadMoreEnabled() {
            return false;
        }

        public boolean isPullToRefreshEnabled() {
            return false;
        }

        @Override
        public void onViewAttachedToWindow(@NonNull SparseViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            TextView textView = holder.findView(R.id.msg_text);
            // Toggling the enabled state resets the text view before the cursor is shown
            textView.setEnabled(false);
            textView.setEnabled(true);
            textView.setCursorVisible(true);
        }

        @Override
        public void bindPayloads(SparseViewHolder viewHolder, Message item, int position, @NonNull List<Object> payloads) {
            // Payloads are ignored and the whole row is rebound, so the "update" payload from a
            // flush also recomputes the margin.
            bindItem(viewHolder, item, position);
        }

        @Override
        public void bindItem(SparseViewHolder h, Message d, int position) {
            TextView t = h.findView(R.id.msg_text);
            View comp = h.findView(R.id.btn_comp);
            View btnCopy = h.findView(R.id.btn_copy);
            // The row strip takes the level's background tint from MessageStyler.
            comp.setBackgroundColor(styler.backgroundColor(d.level));
            SpannableStringBuilder msg = new SpannableStringBuilder();
            msg.append(styler.style(d.text, d.level));
            // The optional extra is appended on its own line as link-styled text.
            if (!TextUtils.isEmpty(d.extra)) {
                msg.append("\n");
                msg.append(styler.link(d.extra));
            }
            t.setText(msg);
            // The tag holds the plain text without spans. The click listener reads it at click
            // time, so a recycled row copies its current message.
            btnCopy.setTag(msg.toString());
            btnCopy.setOnClickListener(v -> {
                String m = (String) v.getTag();
                if (ClipboardHelper.copyToClipboard(m)) {
                    // The toast appears only when the clipboard helper reports success.
                    ToastUtil.showToast("已复制到剪贴板");
                }
            });
            // Only the last item keeps a bottom margin
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) h.itemView.getLayoutParams();
            if (position == getItemCount() - 1) {
                // Layout params are reset only when the margin actually changes, which avoids a
                // layout request on every bind.
                if (lp.bottomMargin == 0) {
                    lp.bottomMargin = DensityUtils.dpToPxApp(30F);
                    h.itemView.setLayoutParams(lp);
                }
            } else {
                if (lp.bottomMargin != 0) {
                    lp.bottomMargin = 0;
                    h.itemView.setLayoutParams(lp);
                }
            }
        }
    }

    public static class MessageStyler {

        public CharSequence style(String content, LogLevel level) {
            ForegroundColorSpan span = null;
            // Switching on a null level throws NullPointerException, so every message needs a
            // level.
            switch (level) {
                case LOG:
                    break;
                case CLEAR:
                    span = new ForegroundColorSpan(Color.parseColor("#777777"));
                    break;
                case WARN:
                    span = new ForegroundColorSpan(Color.parseColor("#fa9d3b"));
                    break;
                case ERROR:
                    span = new ForegroundColorSpan(Color.parseColor("#fa5151"));
                    break;
            }
            if (span == null) {
                // LOG has no colour span and returns the text unchanged.
                return content;
            }
            SpannableString msg = new SpannableString(content);
            // The colour span covers the whole text, from 0 to its length.
            msg.setSpan(span, 0, content.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            return msg;
        }

        public CharSequence link(String link) {
            SpannableString msg = new SpannableString(link);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.BLUE);
            msg.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                }
            }, 0, link.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The blue foreground span is set after the clickable span, over the same full range.
            msg.setSpan(span, 0, link.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            return msg;
        }

        public int backgroundColor(LogLevel level) {
            switch (level) {
                case ERROR:
                    return Color.parseColor("#fedcdc");
                case WARN:
                    return Color.parseColor("#fff3cc");
            }
            // LOG, CLEAR and any other level get a white background.
            return Color.WHITE;
        }
    }

    public enum LogLevel {
        LOG, ERROR, WARN, CLEAR;

        /**
         * Overloads the enum's built-in valueOf(String). ERROR and WARNING map across, and every
         * other console level, such as TIP or DEBUG, falls to LOG.
         */
        public static LogLevel valueOf(ConsoleMessage.MessageLevel level) {
            switch (level) {
                case ERROR:
                    return ERROR;
                case WARNING:
                    return WARN;
            }
            return LOG;
        }
    }

    public static class Message {
        public String text;
        public LogLevel level;
        public String extra;

        public Message(String text, TextChangedDefaults contentType, ConsoleMessage.MessageLevel level, String extra) {
            // Converts the WebView level through LogLevel.valueOf before delegating to the main
            // constructor.
            this(text, contentType, LogLevel.valueOf(level), extra);
        }

        public Message(String content, TextChangedDefaults contentType, LogLevel level, String extra) {
            this.text = content;
            this.level = level;
            this.extra = extra;
        }
    }
}

/*
 * Searches a prepared list of files for a typed keyword, showing progress and the latest match
 * while the search runs. show() hands the file list to the searcher before displaying the dialog,
 * and the search button starts the search. The searcher reports matches through onFound, which are
 * throttled to at most one screen update per 50 ms. When the searcher calls onDone, the dialog
 * restores the button, passes the success and failure lists to the result listener and closes.
 */
package app.ui.dialog;

import com.bralerex.tools.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import LordaLia.LordaLia.app.app.app.activity.CoverSection;
import app.loader.delay.DensityUtils;
import app.editor.callback.FileEntry;
import app.settings.AppConfig;
import app.ui.base.BaseDialog2;

public class ScriptSearchDialog extends BaseDialog2 {

    public DensityUtils searcher = new DensityUtils();

    /**
     * Time of the last dismiss in epoch milliseconds; 0 if the dialog was never dismissed.
     */
    public long dismissTime = 0;
    /**
     * Holds the scheduled found-update. While it is non-null, one update is waiting and further
     * matches are dropped.
     */
    public Runnable pendingUpdate = null;
    public ResultListener resultListener;

    //dynamic
    public EditText searchInput;
    public TextView statusText;
    public TextView foundText;

    public View searchButton;
    public View progressView;
    public TextView searchLabel;


    public ScriptSearchDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_script_search);
        setWidthRatio(0.8);
        setCanceledOnTouchOutside(false);

        //部件注册
        searchInput = findViewById(R.id.et_script_content);
        statusText = findViewById(R.id.tv_script_search);
        foundText = findViewById(R.id.tv_script_found);
        progressView = findViewById(R.id.pv_script_search);
        searchButton = findViewById(R.id.btn_script_search);
        searchLabel = findViewById(R.id.btn_script_search_tips);

        //事件注册
        InputFilter[] filters = {AppConfig.NEWLINE_FILTER};
        searchInput.setFilters(filters);

        findViewById(R.id.btn_script_search_close).setOnClickListener(this::onCloseClicked);
        findViewById(R.id.btn_script_search_input).setOnClickListener(this::onSearchClicked);
        findViewById(R.id.btn_script_search_cancel).setOnClickListener(this::onCancelClicked);
    }

    private void onSearchClicked(View view) {
        String keyword = getKeyword();
        // An empty keyword is rejected with a toast and no search starts. Whitespace-only text is
        // not treated as empty.
        if (keyword.length() == 0) {
            showToast("搜索内容不能为空");
            return;
        }
        startSearch(keyword);
    }

    public final void startSearch(String keyword) {
        // Switches to the progress state and hides the keyboard before the search begins.
        setSearching(true);

        CoverSection.hideSoftInput(searchInput);

        searcher.startSearch(keyword, new DensityUtils.SearchCallback() {
            @Override
            public void onFound(String path, int count) {
                notifyFound(ScriptSearchDialog.this, path, count);
            }

            @Override
            public void onDone(List<FileEntry> success, List<FileEntry> failed) {
                onSearchFinished(ScriptSearchDialog.this);
                // The listener is optional. Without one the results are discarded, but the dialog
                // still closes.
                if (getResultListener(ScriptSearchDialog.this) != null) {
                    getResultListener(ScriptSearchDialog.this).onResult(success, failed);
                }
                // This goes through the overridden dismiss, so dismissTime is recorded here too.
                dismiss();
            }
        });

    }

    public static void notifyFound(ScriptSearchDialog page, String path, int current) {
        page.scheduleShowFound(path, current);
    }

    /**
     * Synchronized so that the null check and the assignment of pendingUpdate happen as one step
     * between concurrent callers.
     */
    @SuppressLint("SetTextI18n")
    public final synchronized void scheduleShowFound(String path, int current) {
        // While an update is pending, further calls are ignored. E.g. matches at 0, 10 and 30 ms
        // give a single update at about 50 ms showing the 0 ms match; a match at 60 ms then
        // schedules the next update.
        if(pendingUpdate != null) return;
        pendingUpdate = () -> showFound(path, current);
        statusText.postDelayed(pendingUpdate,50);
    }

    private void showFound(String path, int count){
        statusText.setText(path);
        foundText.setText("已找到：" + count);
        // Clearing the field opens the gate again, so the next match can schedule an update.
        pendingUpdate = null;
    }

    public static void onSearchFinished(ScriptSearchDialog page) {
        page.postShowProgress();
    }

    public final void postShowProgress() {
        // Queues the button restore on the view's message queue, so it runs on the UI thread.
        searchButton.post(this::showProgress);
    }

    private void showProgress() {
        setSearching(false);
    }

    private void onCancelClicked(View view) {
        // Only asks the searcher to stop; the dialog stays open.
        searcher.cancel();
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    @Override
    public void dismiss() {
        // The timestamp is taken after the dialog has been dismissed.
        super.dismiss();
        this.dismissTime = System.currentTimeMillis();
    }

    public void setResultListener(ResultListener litener) {
        this.resultListener = litener;
    }

    public static ResultListener getResultListener(ScriptSearchDialog dialog) {
        return dialog.resultListener;
    }

    public void show(String extension, List<FileEntry> files, String[] validArea) {
        // The searcher is prepared before showing, so it is ready before the user can press
        // search.
        searcher.prepare(extension, files, validArea);
        super.show();
        // The 200 ms delay requests the keyboard only after the dialog has been shown.
        searchInput.postDelayed(this::showKeyboard, 200);
    }

    private void showKeyboard(){
        CoverSection.showSoftInput(searchInput);
    }

    public long getDismissTime() {
        return dismissTime;
    }

    public String getKeyword() {
        return searchInput.getText().toString();
    }

    public final void setSearching(boolean searching) {
        if (searching) {
            searchButton.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            searchLabel.setText("搜索中...");
        } else {
            searchButton.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            searchLabel.setText("搜索");
        }
    }

    public interface ResultListener {
        void onResult(List<FileEntry> success, List<FileEntry> failed);
    }
}

package app.main.lib.dialog;

import com.bralerex.tools.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.editor.callback.FileEntry;
import app.files.manager.browser.search.DensityUtils;
import app.ui.dialog.InputDialog;

/**
 * File search of the file browser: asks for a keyword, then searches the shown folder (and its
 * subfolders) by name through DensityUtils while the loading dialog shows the path being read.
 * The folders and files found go to the callback on the main thread.
 */
public class SearchHelper {

    public final BaseActivity activity;
    public final DensityUtils engine = new DensityUtils();
    public final InputDialog keywordDialog;
    public Callback callback;
    public String keyword = "";
    public String dirPath;
    public List<FileEntry> entries;
    public String[] extensions;
    // When the last results were handed over; a list click this soon after belongs to the search
    public long lastClickTime = 0;

    public interface Callback {
        void onResult(List<FileEntry> dirs, List<FileEntry> files);
    }

    public SearchHelper(BaseActivity activity) {
        this.activity = activity;
        keywordDialog = new InputDialog(activity);
        keywordDialog.setCancelable(true);
        keywordDialog.setTitle("搜索文件");
        keywordDialog.setHint("文件名关键词");
        keywordDialog.setValidator((v, s) -> onKeywordInput(s.toString()));
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public long getLastClickTime() {
        return lastClickTime;
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * The entries are copied, so the list shown by the browser may change while the search runs.
     * extensions follows DensityUtils: null finds folders only, an empty array every file.
     */
    public void search(String dirPath, List<FileEntry> entries, String[] extensions) {
        this.dirPath = dirPath;
        this.entries = new ArrayList<>(entries);
        this.extensions = extensions;
        keywordDialog.setText(keyword);
        keywordDialog.show();
    }

    /**
     * An empty keyword keeps the dialog open.
     */
    private boolean onKeywordInput(String text) {
        String word = text.trim();
        if (word.isEmpty()) {
            activity.showToast("关键词不能为空");
            return false;
        }
        keyword = word;
        activity.showLoadingWithMessage("搜索中...");
        engine.setInput(dirPath, entries, extensions);
        engine.search(word, new DensityUtils.EmptyStub() {
            @Override
            public void onLoaded(List<FileEntry> dirs, List<FileEntry> files) {
                // The engine keeps its lists for the next search, so copies are handed over.
                List<FileEntry> foundDirs = new ArrayList<>(dirs);
                List<FileEntry> foundFiles = new ArrayList<>(files);
                activity.runOnUiThread(() -> onSearchDone(foundDirs, foundFiles));
            }

            @Override
            public void onProgress(String path, int count) {
                activity.runOnUiThread(() -> activity.updateLoadingMessage("已找到" + Math.min(count, 10000) + "项\n" + path));
            }
        });
        return true;
    }

    private void onSearchDone(List<FileEntry> dirs, List<FileEntry> files) {
        activity.dismissLoading();
        lastClickTime = System.currentTimeMillis();
        if (callback != null) {
            callback.onResult(dirs, files);
        }
    }
}

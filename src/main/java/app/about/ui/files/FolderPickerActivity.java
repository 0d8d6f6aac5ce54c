/*
 * Shows a file manager rooted at a files folder under the tools directory, with the ability to
 * browse, import, create, rename, copy a path, cut, move and delete entries. loadFolder is the
 * central path: it sets currentPath, scans the folder's children in parallel into the shared
 * intervalLayout list (which the adapter also holds), adds root and back entries, and posts
 * refreshViews to redraw. Cut mode (statusLabel) changes the action button from a panel toggle
 * into a move-here command, and it stays active until cancelCut or a successful move. The
 * add-panel animations and back handling read the panelVisible flag so that repeated calls have no
 * further effect.
 */
package app.about.ui.files;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.R;
import com.bralerex.tools.activity.FileBrowserActivity;
import com.bralerex.tools.activity.extension.ActivityExtensionMake;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ui.base.BaseFragment;
import app.editor.callback.FileEntry;
import app.editor.callback.FileListAdapter;
import app.editor.callback.FileListing;
import app.editor.core.callback.FileScanTask;
import app.editor.callback.SelectionMode;
import app.core.tools.settings.AppPaths;
import app.garnelio.editor.menu.MenuItemFactory;
import app.ui.dialog.ChoiceDialog;
import app.ui.dialog.InputDialog;
import app.cache.OptionBuilder;
import app.util.PrefsHelper;
import app.assets.io.FileDeleter;
import app.assets.io.FileUtils2;
import app.tree.adapter.ColorDividerDecoration;
import app.app.core.core.core.activity.DensityUtils;
import app.app.core.core.core.util.StringUtils;
import app.activity.TileCodec;
import lib.util.ClipboardHelper;

public class FolderPickerActivity extends BaseFragment<ActivityExtensionMake> {
    /**
     * Root of everything this screen shows. loadFolder compares paths against it to decide whether
     * to add the root and back entries.
     */
    public static final String FILES_DIR = AppPaths.toolsDir + "/files";
    /**
     * Backing list shared with the adapter. It is also handed to scan tasks that run on pool
     * threads, which is why it is a copy-on-write list.
     */
    public final List<FileEntry> intervalLayout = new CopyOnWriteArrayList<>();
    /**
     * Visited folders in order. pushPathHistory trims it when a folder already in it is opened
     * again.
     */
    public final List<String> pathStack = new ArrayList<>();
    /**
     * Paths recorded by cutSelected and cleared by cancelCut. The list is passed to every scan
     * task.
     */
    public final List<String> cutPaths = new ArrayList<>();
    public String currentPath = "";
    /**
     * Updated only by showPanel and hidePanel, so each of them can skip a call that would change
     * nothing.
     */
    public boolean panelVisible = false;
    /**
     * True while a cut is pending. This flag redirects the action button, back handling and the
     * status text.
     */
    public boolean statusLabel = false;
    /**
     * Handed to each scan task. cancelCut resets it to an empty array and cutSelected replaces it.
     */
    public String[] startIndexEdit = new String[0];
    /**
     * Set by loadFolder when the scan found neither folders nor files, before the root and back
     * entries are added.
     */
    public boolean coordinateLabel = false;
    /**
     * The entry last opened from the long-press menu. The rename, copy, cut, delete and move
     * actions all act on it.
     */
    public FileEntry selectedEntry;
    public TextView statusText;
    public View importFileButton;
    public View importFolderButton;
    public View newFolderButton;
    public ImageView actionButton;
    public TextView pathLabel;
    public View panelView;
    public EmptyHolder adapter;
    public RecyclerView recyclerView;
    public InputDialog newFolderDialog;
    public InputDialog renameDialog;
    public ChoiceDialog menuDialog;
    /**
     * Held in a field so that onDestroy can unregister the same instance that initViews
     * registered.
     */
    public Runnable hidePanelRunnable;

    public FolderPickerActivity() {
        // Creates the files root on construction, so the first loadFolder lists an existing
        // directory.
        File file = new File(FILES_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private void loadFilesDir() {
        loadFolder(FILES_DIR, false);
    }

    private void onImportFileClick(View view) {
        openBrowser(false);
        hidePanel();
    }

    private void onNewFolderClick(View view) {
        newFolderDialog.show();
        newFolderDialog.setText("");
        hidePanel();
    }

    /**
     * Shows the path relative to the tools directory. For example, toolsDir + "/files/a" displays
     * as "/files/a".
     */
    private void refreshViews() {
        pathLabel.setText(currentPath.replace(AppPaths.toolsDir, ""));
        adapter.notifyDataSetChanged();
        // An empty folder gets one of two messages depending on cut mode. Otherwise the status
        // line is cleared, which lets the list fill the screen.
        if (coordinateLabel) {
            setStatus(statusLabel ? "空文件夹" : "暂无文件");
        } else {
            setStatus("");
        }
    }

    private void onActionClick(View view) {
        // In cut mode, moves the cut entry into the folder being shown and leaves cut mode only if
        // the move succeeds. Otherwise the button opens or closes the add panel.
        if (statusLabel) {
            if (selectedEntry.moveTo(currentPath)) {
                showToast("移动文件成功");
                cancelCut();
            } else {
                showToast("移动文件失败");
            }
        } else {
            togglePanel();
        }
    }

    private void onImportFolderClick(View view) {
        openBrowser(true);
        hidePanel();
    }

    private void handleMenuOption(int position, OptionBuilder option) {
        switch (option.action) {
            case RENAME:
                renameDialog.setText("");
                renameDialog.setHint(selectedEntry.getName());
                renameDialog.show();
                break;
            case COPY:
                // Builds a path relative to the tools directory with ".." in front. For example,
                // toolsDir + "/files/a.txt" becomes "../files/a.txt".
                String copyText = ".." + selectedEntry.getPath().replace(AppPaths.toolsDir, "");
                if (ClipboardHelper.copyToClipboard(copyText)) {
                    showToast("已复制：" + copyText);
                } else {
                    showToast("复制失败");
                }
                break;
            case CUT:
                cutSelected();
                break;
            case DELETE:
                if (FileDeleter.delete(selectedEntry.toFile())) {
                    showToast("删除成功");
                    // Removes the entry from the adapter and from the backing list, so the screen
                    // updates without a rescan.
                    adapter.removeEntry(selectedEntry);
                    this.intervalLayout.remove(this.selectedEntry);
                    setStatus(intervalLayout.isEmpty() ? "暂无文件" : "");
                } else {
                    showToast("删除失败");
                }
                break;
        }
    }

    private boolean onRenameConfirm(View view, Editable editable) {
        // Empty input is ignored. The method returns true in every case.
        if (editable.length() > 0) {
            if (selectedEntry.rename(editable.toString())) {
                showToast("重命名成功");
                adapter.refreshData(selectedEntry);
            } else {
                showToast("重命名失败");
            }
        }
        return true;
    }

    private boolean onCreateFolderConfirm(View view, Editable editable) {
        if (editable.length() > 0) {
            // Creates the folder inside the folder being shown, then rescans it so the new entry
            // appears.
            new File(currentPath, editable.toString()).mkdir();
            reloadCurrent();
        } else {
            showToast("文件夹名称不能为空");
        }
        return true;
    }

    private void pasteEntry(FileEntry entry) {
        // Folders are copied recursively, while a single file is copied under its own name into
        // the current folder.
        if (entry.isDirectory()) {
            // copyDirectory puts the folder itself under the target, so the target is the folder
            // shown.
            FileUtils2.copyDirectory(entry.toFile(), new File(currentPath));
        } else {
            FileUtils2.copyFile(entry.toFile(), new File(currentPath, entry.getName()));
        }
        reloadCurrent();
    }

    private void showEntryMenu(int position, FileEntry entry, boolean longPress) {
        this.selectedEntry = entry;
        // Titles the menu with the entry name, adding a trailing slash for folders. For example, a
        // folder "img" shows as "img/".
        this.menuDialog.setTitle(entry.getName() + (entry.isDirectory() ? "/" : ""));
        this.menuDialog.show();
    }

    private void importEntry(FileEntry entry) {
        // Document-backed entries are copied through the activity's content access. Plain files
        // are moved into the current folder under their own name.
        if (entry.hasDocument()) {
            FileUtils2.copyDocumentDirectory(activity, entry.getDocument(), new File(currentPath));
        } else {
            FileUtils2.moveFile(entry.toFile(), new File(currentPath, entry.getName()));
        }
        reloadCurrent();
    }

    private void onEntryClicked(int position, FileEntry entry) {
        // Only folders react to a tap: they open and are pushed onto the path history. Taps on
        // files do nothing here.
        if (entry.isDirectory()) {
            loadFolder(entry.getPath(), true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterCallback(hidePanelRunnable);
    }

    @Override
    public boolean onBackPressed() {
        // Back closes the panel first, then leaves cut mode, and only then falls through to the
        // default handling.
        if (panelVisible) {
            hidePanel();
            return true;
        } else if (statusLabel) {
            cancelCut();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    public final void togglePanel() {
        if (panelVisible) {
            hidePanel();
        } else {
            showPanel();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void initViews(@Nullable Bundle bundle) {
        inflateView(2131427560);
        statusText = (TextView) findView(R.id.status_text);
        importFileButton = findView(R.id.button_import_file);
        importFolderButton = findView(R.id.button_import_folder);
        newFolderButton = findView(R.id.new_folder);
        actionButton = (ImageView) findView(R.id.action_button);
        pathLabel = (TextView) findView(R.id.path_label);
        panelView = findView(R.id.panel_view);

        adapter = new EmptyHolder(intervalLayout, activity);
        // Taps open folders. The check listener opens the per-entry menu.
        adapter.setOnItemClickListener((i, item) -> onEntryClicked(i, item));
        adapter.setOnItemCheckListener((i, item, b) -> showEntryMenu(i, item, b));

        recyclerView = (RecyclerView) findView(R.id.file_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new ColorDividerDecoration(activity));
        recyclerView.setAdapter(adapter);

        newFolderDialog = new InputDialog(activity, "新建文件夹");
        newFolderDialog.setHint("文件夹名称");
        newFolderDialog.setValidator((view, editable) -> onCreateFolderConfirm(view, editable));

        renameDialog = new InputDialog(activity, "重命名");
        renameDialog.setValidator((view, editable) -> onRenameConfirm(view, editable));

        menuDialog = new ChoiceDialog(activity, MenuItemFactory.getFileOpItems());
        menuDialog.setSelectionListener((position, item) -> handleMenuOption(position, item));

        importFileButton.setOnClickListener(view -> onImportFileClick(view));
        importFolderButton.setOnClickListener(view -> onImportFolderClick(view));
        newFolderButton.setOnClickListener(view -> onNewFolderClick(view));

        hidePanelRunnable = () -> hidePanel();
        activity.registerCallback(hidePanelRunnable);
        actionButton.setOnClickListener(view -> onActionClick(view));

        // Posted so that the first load and the refresh it posts run after the current view setup
        // has finished.
        pathLabel.post(() -> loadFilesDir());
    }

    public void handleResult(int requestCode, int resultCode) {
        // Only result code 3 acts here, by running the same steps as a back press.
        if (resultCode == 3) {
            onBackPressed();
        }
    }

    public final void cancelCut() {
        // Guarded so that a second call does not reload the folder again.
        if (!statusLabel) {
            return;
        }
        statusLabel = false;
        cutPaths.clear();
        adapter.setSelectionMode(SelectionMode.BUTTON_MORE);
        startIndexEdit = new String[0];
        // Restores the default action-button image, which was swapped by cutSelected.
        actionButton.setImageResource(2131165377);
        reloadCurrent();
    }

    public final void showPanel() {
        // The buttons animate in with staggered durations of 300, 360 and 420 ms, and the action
        // button turns to 135 degrees. The panel's on-screen rectangle is then shifted up by a
        // dimension offset and passed to the activity's transition.
        if (panelVisible) return;
        this.panelVisible = true;
        int offsetFile = DensityUtils.getAppDimenPixelSize(2131099742);
        int offsetFolder = DensityUtils.getAppDimenPixelSize(2131099649);
        int offsetNewFolder = DensityUtils.getAppDimenPixelSize(2131099669);
        TileCodec.scaleAndTranslate(importFileButton, 300L, offsetFile, 0, 0.0F, 1.0F, true);
        TileCodec.scaleAndTranslate(importFolderButton, 360L, offsetFolder, 0, 0.0F, 1.0F, true);
        TileCodec.scaleAndTranslate(newFolderButton, 420L, offsetNewFolder, 0, 0.0F, 1.0F, true);
        TileCodec.rotate(actionButton, 300L, 0.0F, 135.0F, true);
        Rect rect = new Rect();
        this.panelView.getGlobalVisibleRect(rect);
        int offsetTop = DensityUtils.getAppDimenPixelSize(2131099722);
        rect.top -= offsetTop;
        rect.bottom -= offsetTop;
        activity.startTransition(rect);
    }

    public final void scanFiles(FileListing listing, List<FileEntry> button, List<FileEntry> fileList) {
        // Splits the listing into five index ranges and scans them on five threads, then blocks
        // the caller until the latch reaches zero. Both result lists are sorted only after that.
        ExecutorService executor = Executors.newFixedThreadPool(5);
        CountDownLatch latch = new CountDownLatch(5);
        // Five parallel chunks; the last one also takes the remainder.
        int chunkSize = listing.size() / 5;
        // For example, 13 entries give a chunk size of 2 and sizes {2,2,2,2,5}, which makes the
        // ranges [0,2), [2,4), [4,6), [6,8) and [8,13). With fewer than five entries, every chunk
        // but the last is empty.
        int[] chunkSizes = new int[]{chunkSize, chunkSize, chunkSize, chunkSize, chunkSize + listing.size() % 5};
        int end = 0;
        for (int chunk = 0; chunk < 5; ++chunk) {
            int start = end;
            end += chunkSizes[chunk];
            FileScanTask task = new FileScanTask(start, end, listing, startIndexEdit, button, fileList, cutPaths, latch);
            executor.execute(task);
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        executor.shutdown();
        FileEntry.sortByDefault(button);
        FileEntry.sortByDefault(fileList);
    }

    public final void hidePanel() {
        if (!panelVisible) {
            return;
        }
        // Ends the transition before clearing the flag, then plays the reverse of showPanel's
        // animations with the same durations.
        activity.endTransition();
        panelVisible = false;
        int offsetFile = DensityUtils.getAppDimenPixelSize(2131099742);
        int offsetFolder = DensityUtils.getAppDimenPixelSize(2131099649);
        int offsetNewFolder = DensityUtils.getAppDimenPixelSize(2131099669);
        TileCodec.scaleAndTranslate(importFileButton, 300L, 0, offsetFile, 1.0F, 0.0F, true);
        TileCodec.scaleAndTranslate(importFolderButton, 360L, 0, offsetFolder, 1.0F, 0.0F, true);
        TileCodec.scaleAndTranslate(newFolderButton, 420L, 0, offsetNewFolder, 1.0F, 0.0F, true);
        TileCodec.rotate(actionButton, 300L, 135.0F, 0.0F, true);
    }

    public final void openBrowser(boolean folderMode) {
        if (folderMode) {
            // Folder import starts the single-directory browser at the path stored under
            // "History5". File import uses the typed browser instead.
            String lastPath = PrefsHelper.getInstance().getString("History5");
            FileBrowserActivity.startSingleDir(activity, "导入文件夹", lastPath, null, new ImportCallback(this));
        } else {
            FileBrowserActivity.startWithType(activity, "导入文件", 5, new Downloader(this));
        }
    }

    public final void setStatus(String text) {
        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        // With no message, the status line is hidden and the list takes the full height. With a
        // message, the list wraps its content so the status text stays visible.
        if (StringUtils.isBlank(text)) {
            statusText.setVisibility(View.GONE);
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            statusText.setText(text);
            statusText.setVisibility(View.VISIBLE);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        recyclerView.setLayoutParams(layoutParams);
    }

    public final void cutSelected() {
        // Only one entry can be cut at a time, so a second cut is ignored until the first is moved
        // or cancelled.
        if (statusLabel) {
            return;
        }
        statusLabel = true;
        cutPaths.add(selectedEntry.getPath());
        // Changes the adapter's selection mode and the action-button image, then rescans so the
        // scan tasks can take the cut path into account.
        adapter.setSelectionMode(SelectionMode.NONE);
        startIndexEdit = null;
        actionButton.setImageResource(2131165501);
        reloadCurrent();
    }

    public final void pushPathHistory(String path) {
        // A new path is appended. A path already in the stack cuts it back to that point: for
        // example, [a, b, c] followed by b becomes [a, b].
        int index = pathStack.indexOf(path);
        if (index == -1) {
            pathStack.add(path);
        } else {
            List<String> previous = new ArrayList<>(pathStack);
            pathStack.clear();
            for (int i = 0; i <= index; ++i)
                pathStack.add(previous.get(i));
        }
    }

    public final void reloadCurrent() {
        loadFolder(currentPath, false);
    }

    /**
     * Public entry points that forward to the private import and paste steps.
     */
    public void onImportEntry(FileEntry entry) {
        importEntry(entry);
    }

    public void onPasteEntry(FileEntry entry) {
        pasteEntry(entry);
    }

    public final void loadFolder(String path, boolean push) {
        // Sets currentPath before scanning, so refreshViews and later reloads use the new folder.
        currentPath = path;
        File file = new File(path);
        File[] files = file.listFiles();
        if (push) {
            pushPathHistory(path);
        }
        // Folders are scanned into intervalLayout and files into a separate list. The files are
        // appended after the folders so that folders are listed first.
        intervalLayout.clear();
        List<FileEntry> fileList = new CopyOnWriteArrayList<>();
        String rootPath = FILES_DIR;
        scanFiles(new FileListing(rootPath, files), intervalLayout, fileList);
        coordinateLabel = intervalLayout.isEmpty() && fileList.isEmpty();
        // Outside the root, two special entries are added at index 0. Because the back entry is
        // inserted first, the root entry ends up at the top.
        if (!path.equals(rootPath)) {
            intervalLayout.add(0, FileEntry.withText("button_flag_back___", file.getParent()));
            intervalLayout.add(0, FileEntry.withText("button_flag_root___", rootPath));
        }
        intervalLayout.addAll(fileList);
        pathLabel.post(() -> refreshViews());
    }

    /**
     * Adapter that decodes icon bitmaps from the fixed key-to-resource table on first use and
     * caches them by key.
     */
    public static class EmptyHolder extends FileListAdapter {
        public static final Map<String, Integer> ICON_IDS = new HashMap<String, Integer>() {
            {
                this.put("button_flag_root___", 2131165425);
                this.put("button_flag_back___", 2131165424);
                this.put("button_flag_directory___", 2131165427);
                this.put("button_flag_file___", 2131165426);
                this.put("button_button_flag_checkbox_false___", 2131165442);
                this.put("button_button_flag_checkbox_true___", 2131165442);
            }
        };
        public final Map<String, Bitmap> bitmapCache = new HashMap<>();

        public EmptyHolder(List<FileEntry> list, Context ctx) {
            super(list, ctx, SelectionMode.BUTTON_MORE);
        }

        @Override
        public Bitmap getPreloadedIcon(String key) {
            Bitmap bitmap = bitmapCache.get(key);
            // Only keys found in ICON_IDS are decoded and cached. Other keys return null on every
            // call.
            if (bitmap == null) {
                Integer resId = ICON_IDS.get(key);
                if (resId != null) {
                    Resources resources = context.getResources();
                    bitmap = BitmapFactory.decodeResource(resources, resId);
                    bitmapCache.put(key, bitmap);
                }
            }
            return bitmap;
        }
    }
}

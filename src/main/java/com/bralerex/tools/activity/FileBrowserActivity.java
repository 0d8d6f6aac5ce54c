/*
 * Lets the user browse storage folders and pick a file, pick a folder or choose a save name, then
 * hands the choice to the ActivityDelegate in its Options, which the static start methods pass in
 * through BaseActivity.sessionStore. Each folder load ends in loadDirectory. It resolves the path
 * to a plain File folder or a DocumentFile folder and scans the children in parallel into the
 * shared entries list. It then puts the root and parent navigation rows in front and refreshes the
 * RecyclerView on the UI thread. Typing in the search field filters the shown folder in place. The
 * menu search runs a SearchHelper whose results appear under the pseudo path SEARCH_TOKEN.
 * navigationHistory holds (path, scroll position) pairs that Back pops to return to earlier
 * folders.
 */
package com.bralerex.tools.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.R;
import com.bralerex.tools.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import app.util.fn.compare.TileSet;
import app.app.core.core.core.activity.DensityUtils;
import app.app.core.core.core.util.StringUtils;
import LordaLia.LordaLia.app.app.app.activity.CoverSection;
import LordaLia.LordaLia.EmptyStub.EmptyStub.EmptyStub.ui.EmptyHolder;
import app.editor.callback.ActivityDelegate;
import app.editor.callback.Layer;
import app.editor.callback.FileEntry;
import app.editor.callback.FileListAdapter;
import app.editor.callback.FileListing;
import app.editor.core.callback.FileScanTask;
import app.editor.callback.SelectionMode;
import app.tools.core.settings.AppContext;
import app.settings.MenuAction;
import app.core.tools.settings.AppPaths;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.InputDialog;
import app.ui.dialog.OptionDialog;
import app.ui.dialog.RenameFileDialog;
import app.main.lib.dialog.SearchHelper;
import app.garnelio.editor.menu.MenuItemFactory;
import app.cache.OptionBuilder;
import app.cache.RelationType;
import app.cache.StringPair;
import app.cache.TranslateOptions;
import app.editor.shape.tool.PathPickerView;
import app.mapeditor.tileselect.ValueListWindow;
import app.activity.callbacks.FileBrowserComparator;
import app.editor.ui.callbacks.FileBrowserOpener;
import app.activity.common.callbacks.FileBrowserTask;
import app.activity.callbacks.FileSelectCallback;
import app.util.PermissionUtils;
import app.util.PrefsHelper;
import app.assets.io.FileUtils2;
import app.assets.io.ElementConsumer;
import app.tree.adapter.ColorDividerDecoration;

public class FileBrowserActivity extends BaseActivity {

    /**
     * Key under which startWithOptions stores the Options and loadOptions reads them back.
     */
    private static final String KEY_OPTIONS = "Options";
    /**
     * Joined with filterType to form the preference key for the last file picked with that filter;
     * for example, filterType 2 gives the key "History2".
     */
    private static final String FILE_HISTORY_PREFIX = "History";
    /**
     * sortIndex value that orders by match score instead of through FileEntry.sortList.
     */
    private static final int SORT_BY_SCORE = 4;

    /**
     * Pseudo path held in currentPath and in history while search results are shown;
     * isSearchResultPath compares against it.
     */
    private static final String SEARCH_TOKEN = "path_search_result___";
    /**
     * Text of the navigation row that leads back to the parent folder, or to lastPath on the
     * search page.
     */
    private static final String FLAG_BACK = "button_flag_back___";
    /**
     * Text of the navigation row that leads to the external storage root.
     */
    private static final String FLAG_ROOT = "button_flag_root___";
    /**
     * Request code for the system folder picker; onActivityResult ignores every other code.
     */
    private static final int REQUEST_DOCUMENT_TREE = 1001;
    /**
     * Backs fileAdapter and is passed to the scan tasks as their first output list, so it may be
     * written from worker threads; the copy-on-write list lets the UI iterate it while that
     * happens.
     */
    public final List<FileEntry> entries = new CopyOnWriteArrayList<>();
    /**
     * Set in loadDirectory and cleared only in finishLoad; a load that starts while it is set is
     * dropped.
     */
    public final AtomicBoolean loadingFlag = new AtomicBoolean(false);
    /**
     * Real path of the folder shown, or SEARCH_TOKEN while search results are listed.
     */
    public String currentPath = AppPaths.externalStorageDir;
    public Options options = new Options();
    /**
     * onCreate already loads the first folder, so the first onResume skips its reload.
     */
    public boolean firstResume = true;
    /**
     * Stack of (path, first visible position), pushed before navigating with history and popped by
     * onBackPressed.
     */
    public final Layer navigationHistory = new Layer();
    // -1 means no saved position
    public int savedScrollPos = -1;
    /**
     * True when the last listing had no children or access failed; worked out before the
     * navigation rows are added, so those rows never make a folder look non-empty.
     */
    public boolean emptyResult = false;
    /**
     * Chooses the no-access text in getEmptyMessage.
     */
    public boolean accessDenied = false;
    /**
     * Tells confirmRename whether to update an existing bookmark or add a new one.
     */
    public boolean editingBookmark = false;

    // ==================== View references ====================
    public RecyclerView recyclerView;
    public TextView emptyMessage;
    public View emptyView;
    public TextView pathText;
    public View moreButton;
    public LinearLayoutManager layoutManager;
    public LinearLayout searchContainer;
    public TextView nameLabel;
    public EditText searchEdit;
    public FileListAdapter fileAdapter;

    // ==================== Dialogs / popups ====================
    public InputDialog jumpDialog;
    public InputDialog newNameDialog;
    public ConfirmDialog overwriteDialog;
    public RenameFileDialog renameDialog;
    public OptionDialog optionDialog;
    public PathPickerView pathPicker;
    /**
     * File last tapped outside save mode; openPath delivers it.
     */
    public FileEntry pendingItem;

    // ==================== Search ====================
    public SearchHelper searchHelper;
    /**
     * Folder results from the last global search, shown before searchFiles.
     */
    public List<FileEntry> searchResults = new ArrayList<>();
    /**
     * File results from the last global search.
     */
    public List<FileEntry> searchFiles = new ArrayList<>();
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Filter run waiting on the handler; replaced and cancelled on each keystroke.
     */
    public Runnable pendingFilter = null;
    /**
     * Non-navigation rows of the list as it was before filtering began; while empty, no filter
     * session has saved the list yet.
     */
    public final List<FileEntry> backupEntries = new ArrayList<>();
    /**
     * Text-based rows (navigation rows) set aside while filtering and put back on exit.
     */
    public final List<FileEntry> excludedEntries = new ArrayList<>();
    public ValueListWindow actionWindow;
    /**
     * Set by openPath so that finish does not also report onFinished to the delegate.
     */
    public boolean resultDelivered = false;
    /**
     * Folder the global search started in; the back row and the goto and bookmark dialogs use it
     * while the search page is shown.
     */
    public String lastPath;
    // Folder waiting for the document access asked for in handleFileOption
    public String accessRequestPath;

    /**
     * data holds the name first and the path second. An empty name or an unresolvable path stops
     * with a toast. A false result from the picker keeps the dialog open and shows a toast; the
     * confirmRename name is kept as it stands.
     */
    private void confirmRename(String[] data) {
        // Save bookmark with the specified name.
        String name = data[0];
        String path = data[1];
        if (name.length() == 0) {
            showToast("名称不能为空");
            return;
        }
        // resolvePath returns null only when the path can be read neither as a File nor through
        // the data or cache folders.
        if (resolvePath(path) == null) {
            showToast("文件夹不存在");
            return;
        }
        boolean result;
        if (editingBookmark) {
            result = pathPicker.updatePath(name, path);
        } else {
            result = pathPicker.addPath(name, path);
        }
        if (result) renameDialog.dismiss();
        else showToast("书签已存在");
    }

    // ==================== Static factory methods ====================

    /**
     * Entry point with filter type.
     */
    public static void startWithType(Context context, String title, int filterType, ActivityDelegate delegate) {
        // Sets no extensions here, so initExtensions later fills them from filterType.
        Options options = new Options();
        options.title = title;
        options.filterType = filterType;
        options.delegate = delegate;
        startWithOptions(context, options);
    }

    /**
     * Entry point with filter type and extensions.
     */
    public static void startWithFilter(Context context, String title, int filterType, String[] extensions, ActivityDelegate delegate) {
        Options options = new Options();
        options.title = title;
        options.filterType = filterType;
        options.extensions = extensions;
        options.delegate = delegate;
        startWithOptions(context, options);
    }

    /**
     * Entry point for save file mode.
     */
    public static void startSaveFile(Context context, String title, File defaultFile,
                                     String extension, ActivityDelegate delegate) {
        // A default file with no parent passes null as rootDir, so startSaveMode falls back to
        // external storage.
        startSaveMode(context, title,
                defaultFile.getParent(),
                defaultFile.getName(),
                extension,
                delegate);
    }

    /**
     * Entry point for save mode with custom root directory.
     */
    public static void startSaveMode(Context context, String title, String rootDir,
                                     String defaultName, String extension, ActivityDelegate delegate) {
        Options options = new Options();
        options.title = title;
        // Null arguments become defaults here, so later code may read rootPath, defaultName and
        // extension without null checks.
        options.rootPath = rootDir == null ? AppPaths.externalStorageDir : rootDir;
        options.defaultName = defaultName == null ? "" : defaultName;
        options.extension = extension == null ? "" : extension;
        options.delegate = delegate;
        options.taskMode = SelectionMode.SAVE;

        File rootFile = new File(options.rootPath);
        // The mkdirs result is not checked; if the folder still does not exist, restoreLastPath
        // falls back to external storage.
        if (!rootFile.exists()) rootFile.mkdirs();

        startWithOptions(context, options);
    }

    /**
     * Entry point for directory selection mode.
     */
    public static void startSingleDir(Context context, String title, String rootDir,
                                      String treeUri, ActivityDelegate delegate) {
        Options options = new Options();
        options.title = title;
        options.rootPath = rootDir;
        options.treeUri = treeUri;
        options.taskMode = SelectionMode.SINGLE_DIR;
        options.delegate = delegate;
        startWithOptions(context, options);
    }

    /**
     * Generic entry point.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, FileBrowserActivity.class));
    }

    public static void startWithOptions(Context context, Options options) {
        // The options wait in the session store until loadOptions reads them in the new activity;
        // a second call before that replaces them.
        BaseActivity.sessionStore.put(KEY_OPTIONS, options);
        PermissionUtils.execute(new FileBrowserOpener(context));
    }

    /**
     * Both paths must have an entry in scores, since each value is unboxed. For example, with a
     * scored 0.5 and b scored 0.8, Float.compare(0.8, 0.5) is positive, so b sorts first. Equal
     * scores fall back to the lower-cased names.
     */
    public static int compareByScore(HashMap<String, Float> scores, FileEntry a, FileEntry b) {
        // Sort by score descending; tie-break by name ascending.
        int result = Float.compare(scores.get(b.getPath()), scores.get(a.getPath()));
        if (result == 0) {
            result = a.getName().toLowerCase().compareTo(b.getName().toLowerCase());
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance finishes at once instead of rebuilding from the session store.
        if (savedInstanceState != null) {
            // A restored instance is closed.
            finish();
            return;
        }
        overridePendingTransition(R.anim.base_activity_in, R.anim.base_activity_out);

        setContentView(R.layout.activity_file_select);
        // The order matters: bindViews reads options.title and taskMode, the scan reads the
        // extensions set by initExtensions, and restoreLastPath sets currentPath before the first
        // load.
        loadOptions();
        bindViews();
        initExtensions();
        setupModeUi();
        restoreLastPath();
        loadPath(currentPath);
    }

    @Override
    public String getTitleText() {
        // The shown title is a fixed prefix followed by options.title.
        String rawTitle = options.title;
        return "文件选择-" + rawTitle;
    }

    /**
     * Retrieve options stored by the start methods.
     */
    public void loadOptions() {
        // Reads whatever startWithOptions last stored under KEY_OPTIONS.
        options = (Options) BaseActivity.sessionStore.get(KEY_OPTIONS);
    }

    public final void bindViews() {
        recyclerView = findViewById(R.id.rv_file_list);
        emptyMessage = findViewById(R.id.file_empty_text);
        emptyView = findViewById(R.id.file_empty_view);
        pathText = findViewById(R.id.file_path_text);
        moreButton = findViewById(R.id.btn_file_more);
        searchContainer = findViewById(R.id.search_path_picker_container);
        nameLabel = findViewById(R.id.file_selected_name);
        searchEdit = findViewById(R.id.et_file_input);
        View decideButton = findViewById(R.id.btn_file_decide);
        View exitButton = findViewById(R.id.btn_file_exit);

        TextView titleLabel = findViewById(R.id.tv_file_title);
        titleLabel.setText(options.title);

        // The adapter holds the same entries list that loads and filters rewrite, so each change
        // only needs a notify.
        fileAdapter = new FileListAdapter(entries, this, options.taskMode);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(fileAdapter);
        recyclerView.addItemDecoration(new ColorDividerDecoration(this));

        fileAdapter.setOnItemClickListener((i, item) -> onItemClick(i, item));

        actionWindow = new ValueListWindow(context);
        actionWindow.setItems(MenuItemFactory.getNavigationItems());
        actionWindow.setSelectionListener((i, v) -> onOptionSelected(i, v));

        moreButton.setOnClickListener(this::showMoreMenu);

        jumpDialog = new InputDialog(this);
        jumpDialog.setCancelable(true);
        // Nine tenths of the display width; on a 1080-pixel-wide display that is 972 pixels.
        jumpDialog.setDialogWidth((int) (DensityUtils.getDisplayWidth(this) * 0.9f));
        jumpDialog.setTitle("跳转到");
        jumpDialog.setValidator((v, s) -> onJumpInput(v, s));

        newNameDialog = new InputDialog(this);
        newNameDialog.setCancelable(true);
        newNameDialog.setDialogWidth((int) (DensityUtils.getDisplayWidth(this) * 0.8f));
        newNameDialog.setTitle("请输入文件名");
        newNameDialog.setValidator((v, s) -> validateNewName(v, s));

        ConfirmDialog.EmptyHolder builder = new ConfirmDialog.EmptyHolder(this);
        builder.confirmListener = v -> onOverwriteConfirm(v);
        overwriteDialog = new ConfirmDialog(builder);

        renameDialog = new RenameFileDialog(this);
        renameDialog.setRenameListener(this::confirmRename);

        optionDialog = new OptionDialog(this);
        optionDialog.setListener(opts -> onSortChanged(opts));

        searchHelper = new SearchHelper(this);
        searchHelper.setCallback((r, f) -> onSearchResults(r, f));

        pathPicker = new PathPickerView(context);
        searchContainer.addView(pathPicker.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // This button opens the bookmark picker.
        findViewById(2131230869).setOnClickListener(this::onShowPickerClick);
        findViewById(R.id.btn_file_cancel).setOnClickListener(this::onCancelClick);
        searchContainer.setOnClickListener(this::onOverlayClick);
        pathPicker.setItemListener((p, i, i1) -> onBookmarkSelected(p, i, i1));
        pathPicker.setEditListener((p, i, i1) -> onBookmarkLongClick(p, i, i1));

        nameLabel.setOnClickListener(this::onNameClick);
        // The search button uses a debounced listener, so rapid taps do not toggle search mode
        // twice.
        EmptyHolder.setOnDebouncedClickListener(findViewById(R.id.btn_file_search), this::onSearchClick);
        exitButton.setOnClickListener(this::onCloseClick);
        decideButton.setOnClickListener(this::onConfirmClick);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit reaches onSearchInput, which debounces the filtering.
                FileBrowserActivity.onSearchChanged(FileBrowserActivity.this, s);
            }
        });

    }

    public final void setupModeUi() {
        View searchBar = findViewById(R.id.search_bar);
        // Both folder modes show the search bar; save mode also shows the file name label, seeded
        // with defaultName; other modes leave the layout as inflated.
        switch (options.taskMode) {
            case SINGLE_DIR, MULTIPLE_DIR -> {
                searchBar.setVisibility(View.VISIBLE);
            }
            case SAVE -> {
                nameLabel.setText(options.defaultName);
                nameLabel.setVisibility(View.VISIBLE);
                searchBar.setVisibility(View.VISIBLE);
            }
            default -> {
            }
        }
    }

    public final void restoreLastPath() {
        // Folder and save modes always start at rootPath, or at external storage when rootPath
        // does not exist.
        if (isDirMode() || isSaveMode()) {
            currentPath = options.rootPath;
            boolean inRoot = new File(currentPath).exists();
            if (!inRoot) currentPath = AppPaths.externalStorageDir;
            return;
        }
        // Other modes reopen where the last file with this filterType was picked. The stored value
        // is a file path, and resolvePath later turns it into its folder.
        String savedPath = PrefsHelper.getInstance().getString(FILE_HISTORY_PREFIX + options.filterType);
        boolean isDir;
        if (TextUtils.isEmpty(savedPath)) {
            isDir = false;
        } else {
            isDir = new File(savedPath).exists();
            // A path that fails as a File still counts if ElementConsumer can open it as an
            // existing DocumentFile.
            if (!isDir && ElementConsumer.hasRoot(savedPath)) {
                DocumentFile file = ElementConsumer.getDocumentFile(savedPath);
                isDir = file != null && file.exists();
            }
        }
        currentPath = isDir ? savedPath : AppPaths.externalStorageDir;
    }

    public final void initExtensions() {
        // Folder modes list folders with no extension filter.
        if (isDirMode()) {
            options.extensions = null;
            return;
        }
        // Extensions given by the caller win over the presets.
        if (options.extensions != null && options.extensions.length > 0) return;
        // Filter types with no case, such as the default -1, keep the extensions they already had.
        switch (options.filterType) {
            case 1:
                options.extensions = new String[]{"png", "bmp"};
                break;
            case 2:
                options.extensions = new String[]{"txt"};
                break;
            case 3:
                options.extensions = new String[]{"prx"};
                break;
            case 0:
            case 4:
                options.extensions = new String[]{"gba", "zip"};
                break;
            case 8:
                options.extensions = new String[]{"txt", "xlsx", "xls"};
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending filter run so none fires after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            return;
        }
        // Later resumes reload the folder, so changes made while away appear.
        loadPath(currentPath);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.base_activity_in, R.anim.base_activity_out);
        // Runs after super.finish; it reports onFinished only if openPath has not already
        // delivered a result.
        deliverResult();
    }

    // ==================== Event handling ====================

    public boolean isLoading() {
        return loadingFlag.get();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the bookmark picker, then leaves filter mode, then steps back through
        // history, and only closes the screen when the history is empty.
        if (searchContainer.getVisibility() == View.VISIBLE) {
            hidePathPicker();
            return;
        }
        if (isSearchVisible()) {
            exitSearchMode();
            return;
        }
        if (navigationHistory.isEmpty()) {
            super.onBackPressed();
        } else {
            Pair<String, Integer> entry = navigationHistory.pop();
            // The popped scroll position is restored by finishLoad once the folder is loaded.
            savedScrollPos = entry.second;
            loadPath(entry.first);
        }
    }

    private void onItemClick(int index, FileEntry item) {
        // Ignore clicks within 600 ms of the search helper's recorded time.
        if (System.currentTimeMillis() - searchHelper.getLastClickTime() < 600) return;
        // Folders open with history; in save mode a file only fills the name label; in other modes
        // the file is remembered for its filterType and delivered.
        if (item.isDirectory()) {
            loadDirectoryAsync(item.getPath(), true);
        } else if (options.taskMode == SelectionMode.SAVE) {
            nameLabel.setText(item.getName());
        } else {
            pendingItem = item;
            PrefsHelper.getInstance().putString(
                    FILE_HISTORY_PREFIX + options.filterType,
                    pendingItem.getPath()
            );
            openPath(pendingItem);
        }
    }

    private void onSearchClick(View v) {
        if (isSearchVisible()) {
            exitSearchMode();
        } else {
            searchEdit.setVisibility(View.VISIBLE);
            pathText.setVisibility(View.GONE);
            // The 200 ms delay gives the field time to become visible before the keyboard is asked
            // for.
            searchEdit.postDelayed(this::showSearchKeyboard, 200);
            optionDialog.initPending();
            // Resets the pending sort, then an empty keyword makes filterItems save the current
            // rows and show them unfiltered.
            onSearchInput("");
        }
    }

    private void showSearchKeyboard() {
        CoverSection.showSoftInput(searchEdit);
    }

    private void onOptionSelected(int position, OptionBuilder option) {
        switch (option.action) {
            case GOTO -> {
                // On the search page currentPath is SEARCH_TOKEN, so the real folder comes from
                // lastPath.
                jumpDialog.setText(isSearchResultPath() ? lastPath : currentPath);
                jumpDialog.show();
            }
            case BOOKMARK -> {
                editingBookmark = false;
                renameDialog.showFile(isSearchResultPath() ? lastPath : currentPath);
            }
            case SORT -> {
                // The sort dialog is keyed by SEARCH_TOKEN while filtering, so that sort choice is
                // kept apart from the folder's own.
                String path = isSearchVisible() ? SEARCH_TOKEN : currentPath;
                optionDialog.show(path);
            }
            case SEARCH -> {
                lastPath = currentPath;
                searchResults.clear();
                searchFiles.clear();
                // Results arrive in onSearchResults; lastPath is saved first so the back row can
                // return here.
                searchHelper.search(currentPath, entries, options.extensions);
            }
            default -> {
            }
        }
    }

    private boolean onJumpInput(View v, Editable s) {
        // The boolean is the validator's answer for the typed path.
        return isJumpValid(s.toString());
    }

    private void onNameClick(View v) {
        newNameDialog.setText(nameLabel.getText().toString());
        newNameDialog.show();
    }

    private boolean validateNewName(View v, Editable s) {
        String name = s.toString();
        // An empty name is checked before the special-character check; the label changes only when
        // both pass.
        if (name.length() == 0) {
            showToast("名称不能为空");
            return false;
        }
        if (!FileUtils2.isValidName(name)) {
            showToast("名称不能含有特殊字符");
            return false;
        }
        nameLabel.setText(name);
        return true;
    }

    @SuppressLint("SetTextI18n")
    public final void exitSearchMode() {
        // The field is hidden before its text is cleared, so the text watcher's call to
        // onSearchInput cancels any pending filter and then returns at once.
        searchEdit.setVisibility(View.GONE);
        pathText.setVisibility(View.VISIBLE);
        searchEdit.setText("");
        searchEdit.clearFocus();
        CoverSection.hideSoftInput(searchEdit);
        // A folder with only navigation rows leaves backupEntries empty; those rows move into it
        // so they are put back too.
        if (backupEntries.isEmpty()) {
            // An empty folder set aside only its navigation rows; they are put back as well.
            backupEntries.addAll(excludedEntries);
            excludedEntries.clear();
        }
        // Both lists empty means no filter saved anything, so the current list stays.
        if (backupEntries.isEmpty()) return;
        entries.clear();
        // Set-aside navigation rows go back in front of the saved rows, in their original order.
        entries.addAll(excludedEntries);
        entries.addAll(backupEntries);
        backupEntries.clear();
        excludedEntries.clear();
        refreshListAsync();
    }

    private void onCloseClick(View v) {
        finish();
    }

    private void onShowPickerClick(View v) {
        showPathPicker();
    }

    private void onOverlayClick(View v) {
        hidePathPicker();
    }

    private void showMoreMenu(View v) {
        // Search and bookmarking are disabled on the search page, in folder and save modes, and
        // while filtering.
        boolean enabled = !isSearchResultPath() && !isDirMode() && !isSaveMode() && !isSearchVisible();
        CoverSection.hideSoftInput(searchEdit);
        actionWindow.setItemEnabled(MenuAction.SEARCH, enabled);
        actionWindow.setItemEnabled(MenuAction.BOOKMARK, enabled);
        actionWindow.showAsDropDown(moreButton, 0, -DensityUtils.dp2px(22.0f));
    }

    private void onBookmarkSelected(StringPair bookmark, int i, int i1) {
        hidePathPicker();
        // Jumps to the bookmark path held in the second element; an unresolvable path only shows a
        // toast.
        isJumpValid(bookmark.second);
    }

    private void onConfirmClick(View v) {
        // Without a delegate there is no one to receive a choice, so the button does nothing.
        if (options.delegate == null) return;
        if (options.taskMode == SelectionMode.SAVE) {
            String name = nameLabel.getText().toString().trim();
            if (name.isEmpty()) {
                showToast("名称不能为空");
                return;
            }
            // The extension is added to the typed name before the existence check, so the check
            // and the overwrite prompt use the final name.
            name = FileUtils2.append(name, options.extension);
            File file = new File(currentPath, name);
            if (file.exists()) {
                overwriteDialog.setTitle("“" + name + "”已存在，是否覆盖文件？");
                overwriteDialog.show();
            } else {
                openPath(FileEntry.fromFile(file));
            }
        } else {
            List<String> selected = fileAdapter.getSelectedPaths();
            // With nothing selected, openPath still runs with null and closes the screen.
            openPath(selected.isEmpty() ? null : FileEntry.fromPath(selected.get(0)));
        }
    }

    private void onOverwriteConfirm(View v) {
        String name = nameLabel.getText().toString().trim();
        // Rebuilds the same name onConfirmClick checked, from the label as it is now.
        String fileName = options.taskMode == SelectionMode.SAVE
                ? FileUtils2.append(name, options.extension) : name;
        openPath(FileEntry.fromFile(new File(currentPath, fileName)));
    }

    private void onCancelClick(View v) {
        finish();
    }

    private void onBookmarkLongClick(StringPair bookmark, int i, int i1) {
        // Marks the next confirmRename as an update of this bookmark.
        editingBookmark = true;
        renameDialog.showNameAndPath(bookmark.first, bookmark.second);
    }

    public static void onSearchChanged(FileBrowserActivity activity, CharSequence text) {
        // Static bridge used by the text watcher to reach the instance.
        activity.onSearchInput(text);
    }

    // ==================== Search ====================

    public final void onSearchInput(CharSequence text) {
        // Each call cancels the previous run, so only the text from the last 50 ms of typing is
        // filtered.
        if (pendingFilter != null) {
            handler.removeCallbacks(pendingFilter);
        }
        if (!isSearchVisible()) return;
        // The keyword is lower-cased and captured now, so later edits do not change this run.
        String keyword = text.toString().toLowerCase();
        pendingFilter = () -> filterItems(keyword);
        handler.postDelayed(pendingFilter, 50);
    }

    private void filterItems(String keyword) {
        // Runs once per filter session: navigation rows go to excludedEntries and all other rows
        // to backupEntries.
        if (backupEntries.isEmpty()) {
            // Save original entries before filtering; navigation flags are set aside.
            for (FileEntry item : entries) {
                if (!item.isTextBased()) backupEntries.add(item);
                else excludedEntries.add(item);
            }
        }
        // Restore original list when keyword is empty.
        if (keyword.isEmpty()) {
            // An empty keyword shows all saved rows but no navigation rows.
            entries.clear();
            entries.addAll(backupEntries);
            refreshListAsync();
            return;
        }

        List<FileEntry> matchedDirs = new ArrayList<>();
        List<FileEntry> matchedFiles = new ArrayList<>();
        HashMap<String, Float> scores = new HashMap<>();

        // Filter entries by keyword and compute scores.
        for (FileEntry item : backupEntries) {
            float score = StringUtils.matchScore(
                    keyword, item.getName().toLowerCase());
            // A score of -1 means the name does not match the keyword.
            if (score == -1) continue;
            scores.put(item.getPath(), score);

            if (item.isDirectory()) matchedDirs.add(item);
            else matchedFiles.add(item);
        }

        // Sort results.
        TranslateOptions opts = optionDialog.getPending();
        List<FileEntry> sortedDirs = new ArrayList<>();
        List<FileEntry> sortedFiles = new ArrayList<>();
        // Score order comes from FileBrowserComparator over the scores map; the descending flag
        // reverses that order by copying each list backwards.
        if (opts.sortIndex == SORT_BY_SCORE) {
            // Sort by score descending.
            FileBrowserComparator scoreSorter = new FileBrowserComparator(scores);
            TileSet.sort(matchedDirs, scoreSorter);
            TileSet.sort(matchedFiles, scoreSorter);
            if (opts.descending) {
                for (int i = matchedDirs.size() - 1; i >= 0; i--) sortedDirs.add(matchedDirs.get(i));
                for (int i = matchedFiles.size() - 1; i >= 0; i--) sortedFiles.add(matchedFiles.get(i));
                matchedDirs = sortedDirs;
                matchedFiles = sortedFiles;
            }
        } else {
            // Use standard sorter from options.
            FileEntry.sortList(matchedDirs, opts);
            FileEntry.sortList(matchedFiles, opts);
        }

        entries.clear();
        // Matched folders always come before matched files, whatever the sort.
        entries.addAll(matchedDirs);
        entries.addAll(matchedFiles);
        refreshListAsync();
    }

    private void onSearchResults(List<FileEntry> results, List<FileEntry> files) {
        this.searchResults = results;
        this.searchFiles = files;
        // Only a non-empty result changes the page: the current folder and scroll position are
        // pushed first, so Back returns to them.
        if (results.size() + files.size() > 0) {
            int scrollPos = layoutManager.findFirstVisibleItemPosition();
            navigationHistory.push(currentPath, scrollPos);
            optionDialog.initPending();
            // false because history was already pushed just above.
            showSearchResults(false);
        } else {
            showToast("搜索无结果");
        }
    }

    // ==================== Helpers ====================

    @SuppressLint("SetTextI18n")
    public final void showSearchResults(boolean recordHistory) {
        // With no stored results the current list is left as it is.
        if (searchResults.isEmpty() && searchFiles.isEmpty()) return;
        entries.clear();
        // Insert navigation buttons at the front.
        entries.add(0, FileEntry.withText(FLAG_BACK, lastPath));
        entries.add(0, FileEntry.withText(FLAG_ROOT, AppPaths.externalStorageDir));

        TranslateOptions opts = optionDialog.getPending();
        List<FileEntry> sortedDirs;
        List<FileEntry> sortedFiles;
        // Score order keeps the order SearchHelper returned; descending reverses it. Other sorts
        // work on copies, so searchResults and searchFiles keep their order for the next call.
        if (opts.sortIndex == SORT_BY_SCORE) {
            if (opts.descending) {
                sortedDirs = new ArrayList<>();
                for (int i = searchResults.size() - 1; i >= 0; i--) sortedDirs.add(searchResults.get(i));
                sortedFiles = new ArrayList<>();
                for (int i = searchFiles.size() - 1; i >= 0; i--) sortedFiles.add(searchFiles.get(i));
            } else {
                sortedDirs = searchResults;
                sortedFiles = searchFiles;
            }
        } else {
            List<FileEntry> tmpDirs = new ArrayList<>(searchResults);
            List<FileEntry> tmpFiles = new ArrayList<>(searchFiles);
            FileEntry.sortList(tmpDirs, opts);
            FileEntry.sortList(tmpFiles, opts);
            sortedDirs = tmpDirs;
            sortedFiles = tmpFiles;
        }

        entries.addAll(sortedDirs);
        entries.addAll(sortedFiles);
        emptyResult = false;
        // From here on isSearchResultPath is true, and the path label shows the keyword title
        // instead of a folder.
        currentPath = SEARCH_TOKEN;
        if (recordHistory) {
            int scrollPos = layoutManager.findFirstVisibleItemPosition();
            navigationHistory.push(SEARCH_TOKEN, scrollPos);
        }
        // Posted so the title is set after any label text updatePathLabel writes.
        pathText.post(this::updateSearchTitle);
        refreshListAsync();
    }

    private void updateSearchTitle() {
        String title = "“" + searchHelper.getKeyword() + "”-搜索结果";
        pathText.setText(title);
    }

    @SuppressLint("SetTextI18n")
    public final void updatePathLabel() {
        // The label always ends with a slash.
        pathText.setText(currentPath + "/");
        refreshListAsync();
    }

    public final void openPath(FileEntry file) {
        ActivityDelegate delegate = options.delegate;
        if (delegate != null) {
            // Set before the callback so the finish below does not also call onFinished; file may
            // be null.
            resultDelivered = true;
            delegate.onFileSelected(file);
        }
        finish();
    }

    public final boolean isSearchVisible() {
        // Filter mode is tracked only through the search field's visibility.
        return searchEdit.getVisibility() == View.VISIBLE;
    }

    public final void showPathPicker() {
        CoverSection.hideSoftInput(searchEdit);
        pathPicker.reset();
    }

    public final void loadPath(String path) {
        // Loads without pushing history.
        loadDirectoryAsync(path, false);
    }

    public final void loadDirectoryAsync(String path, boolean recordHistory) {
        // The load is handed to PermissionUtils with a FileSelectCallback for this path and
        // history choice.
        PermissionUtils.execute(new FileSelectCallback(this, path, recordHistory));
    }

    public final boolean isSearchResultPath() {
        return SEARCH_TOKEN.equals(currentPath);
    }

    public final boolean isDirMode() {
        return options.taskMode == SelectionMode.SINGLE_DIR || options.taskMode == SelectionMode.MULTIPLE_DIR;
    }

    public final boolean isSaveMode() {
        return options.taskMode == SelectionMode.SAVE;
    }

    public void runLoad(String path, boolean recordHistory) {
        // Keeps the caller's history choice.
        performLoad(path, recordHistory);
    }

    private void performLoad(String path, boolean recordHistory) {
        loadDirectory(path, recordHistory);
    }

    /**
     * Navigate to a path (showing search results if applicable).
     */
    public void navigateToPath(String path) {
        // Always loads without recording history.
        navigateTo(path);
    }

    /**
     * Navigate to a specific path.
     */
    private void navigateTo(String path) {
        loadDirectory(path, false);
    }

    public final void loadDirectory(String path, boolean recordHistory) {
        // Leaves filter mode first, so the new listing is not mixed with saved filter rows.
        if (isSearchVisible()) exitSearchMode();
        if (SEARCH_TOKEN.equals(path)) {
            showSearchResults(recordHistory);
            return;
        }
        // Prevent concurrent loads to avoid inconsistent state.
        if (isLoading()) return;
        // The folder being left is pushed before the loading flag is set.
        if (recordHistory) {
            int scrollPos = layoutManager.findFirstVisibleItemPosition();
            navigationHistory.push(currentPath, scrollPos);
        }
        loadingFlag.set(true);
        Pair<String, String> dirAttr = resolvePath(path);
        // Every failing branch below ends in onAccessDenied, which calls finishLoad, so
        // loadingFlag is always cleared.
        accessDenied = dirAttr == null;
        if (accessDenied) {
            onAccessDenied(path);
            return;
        }
        String resolvedPath = dirAttr.first;
        // A DocumentFile path without a granted root comes back as null; access is requested for
        // it and the empty page is shown meanwhile.
        if (resolvedPath == null) {
            // No granted access to this path yet.
            PermissionUtils.submit(new FileBrowserTask(this, path), path);
            onAccessDenied(path);
            return;
        }
        File[] childFiles = null;
        DocumentFile[] childDocumentFiles = null;
        if (dirAttr.second.equals("File")) {
            // From API 33, the obb and data roots are listed as the launcher apps' folders found
            // under them, not through listFiles.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (FileUtils2.isSamePath(AppPaths.androidObbDir, resolvedPath)) childFiles = listCacheAppDirs();
                else if (FileUtils2.isSamePath(AppPaths.androidDataExternalDir, resolvedPath)) childFiles = listLauncherAppDirs();
            }
            if (childFiles == null) {
                childFiles = new File(resolvedPath).listFiles();
                // listFiles returns null when the folder cannot be read.
                if (childFiles == null) {
                    onAccessDenied(path);
                    return;
                }
            }
        } else {
            DocumentFile documentFile = ElementConsumer.getDocumentFile(resolvedPath);
            if (documentFile == null) {
                onAccessDenied(path);
                return;
            }
            childDocumentFiles = documentFile.listFiles();
        }

        currentPath = resolvedPath;
        entries.clear();
        List<FileEntry> files = new CopyOnWriteArrayList<>();
        FileListing listing = (childFiles != null)
                ? new FileListing(resolvedPath, childFiles)
                : new FileListing(resolvedPath, childDocumentFiles);
        // Blocks until all chunks are scanned and both lists are sorted.
        scanInParallel(listing, entries, files);
        // Worked out before the navigation rows are added, so a folder with only those rows still
        // counts as empty.
        emptyResult = entries.isEmpty() && files.isEmpty();
        // These two size calls have no effect on the result.
        entries.size();
        files.size();
        // Uses the requested path, not resolvedPath, to decide on and build the navigation rows.
        addNavigationButtons(path);
        entries.addAll(files);
        finishLoad();
    }

    public final void scanInParallel(FileListing listing, List<FileEntry> out1, List<FileEntry> out2) {
        // The count is split into five ranges; the last takes the remainder. For 23 items: 4, 4,
        // 4, 4 and 7, covering [0,4), [4,8), [8,12), [12,16) and [16,23). With fewer than five
        // items, the first four ranges are empty and the last takes them all.
        int workerCount = 5;
        ExecutorService executor = Executors.newFixedThreadPool(workerCount);
        CountDownLatch latch = new CountDownLatch(workerCount);
        int totalFiles = listing.getCount();
        int chunkSize = totalFiles / workerCount;
        int[] chunkSizes = new int[workerCount];
        for (int i = 0; i < workerCount - 1; i++) {
            chunkSizes[i] = chunkSize;
        }
        int remainder = totalFiles % workerCount;
        chunkSizes[workerCount - 1] = chunkSize + remainder;
        int startIdx = 0;
        for (int i = 0; i < workerCount; i++) {
            int size = chunkSizes[i];
            int endIdx = startIdx + size;
            executor.execute(new FileScanTask(startIdx, endIdx, listing, options.extensions,
                    out1, out2, latch
            ));
            startIdx = endIdx;
        }
        // Wait for all tasks to finish
        try {
            // The latch was sized to the worker count; await returns once it reaches zero. An
            // interrupt is only printed, and the lists are then sorted as they stand.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A new pool is made for each load and shut down afterwards.
        executor.shutdown();

        String path = listing.getPath();
        // Both lists are sorted with the sort rule AppContext keeps for this folder's path.
        TranslateOptions opts = AppContext.getInstance().getSortRule(path);
        FileEntry.sortList(out1, opts);
        FileEntry.sortList(out2, opts);
    }

    /**
     * Folders of the launcher apps under the data directory.
     */
    public final File[] listLauncherAppDirs() {
        List<File> list = new ArrayList<>();
        // Each activity answering the launcher intent gives one package folder; folders FileUtils2
        // does not find accessible are skipped.
        Intent intent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER");
        for (ResolveInfo info : getPackageManager().queryIntentActivities(intent, 0)) {
            String packageName = info.activityInfo.packageName;
            File file = new File(AppPaths.androidDataExternalDir, packageName);
            if (FileUtils2.isFileAccessible(file)) {
                list.add(file);
            }
        }
        return list.toArray(new File[0]);
    }

    /**
     * Folders of the launcher apps under the cache directory.
     */
    public final File[] listCacheAppDirs() {
        List<File> list = new ArrayList<>();
        // Same as listLauncherAppDirs, but under androidObbDir.
        Intent intent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER");
        for (ResolveInfo info : getPackageManager().queryIntentActivities(intent, 0)) {
            String packageName = info.activityInfo.packageName;
            File file = new File(AppPaths.androidObbDir, packageName);
            if (FileUtils2.isFileAccessible(file)) {
                list.add(file);
            }
        }
        return list.toArray(new File[0]);
    }

    public final void addNavigationButtons(String path) {
        // No navigation rows for an empty path, the filesystem root or the storage root.
        if (path.length() == 0 || path.equals("/")
                || AppPaths.externalStorageDir.equals(path)) return;
        String parentPath = FileUtils2.parentPath(path);
        // Both rows go in at index 0, so the root row ends up first and the parent row second.
        entries.add(0, FileEntry.withText(FLAG_BACK, parentPath));
        entries.add(0, FileEntry.withText(FLAG_ROOT, AppPaths.externalStorageDir));
    }

    /**
     * Returns the readable path and its access type ("File" or "DocumentFile"),
     * or null when the path cannot be accessed.
     */
    public final Pair<String, String> resolvePath(String path) {
        // An empty path means "/"; a file path is replaced by its folder, so "/sdcard/a/b.txt"
        // resolves as "/sdcard/a".
        String target = path.length() == 0 ? "/" : path;
        File file = new File(target);
        if (file.isFile()) {
            String parent = file.getParent();
            file = new File(parent != null ? parent : "/");
        }
        if (file.exists() && file.canRead()) {
            return new Pair<>(file.getPath(), "File");
        }
        int sdk = Build.VERSION.SDK_INT;
        // From API 30, a path inside or equal to the obb or data folder is handled apart from
        // plain File access.
        if (sdk >= Build.VERSION_CODES.R) {
            RelationType cacheRelation = FileUtils2.comparePaths(AppPaths.androidObbDir, file.getPath());
            RelationType dataRelation = FileUtils2.comparePaths(AppPaths.androidDataExternalDir, file.getPath());
            if (cacheRelation.isChildOrOwn() || dataRelation.isChildOrOwn()) {
                // On API 33+ the two roots themselves stay "File", since loadDirectory lists them
                // through the launcher app folders.
                if (sdk >= Build.VERSION_CODES.TIRAMISU && (cacheRelation.isEqual() || dataRelation.isEqual())) {
                    return new Pair<>(file.getPath(), "File");
                }
                // A null first element means ElementConsumer has no root for this path;
                // loadDirectory then asks for access.
                String documentPath = ElementConsumer.hasRoot(file.getPath()) ? file.getPath() : null;
                return new Pair<>(documentPath, "DocumentFile");
            }
        }
        return null;
    }

    public final boolean isJumpValid(String path) {
        // Jumping to the folder already shown is accepted without a reload.
        if (FileUtils2.isSamePath(path, currentPath)) return true;
        Pair<String, String> isDir = resolvePath(path);
        // A pair with a null path still passes, and loadDirectory then asks for access to it.
        if (isDir == null) {
            showToast("文件夹不存在");
            return false;
        }
        loadDirectoryAsync(path, true);
        return true;
    }

    /**
     * Asks for document access to a folder under the data or cache directory, opening the system
     * folder picker at that folder. The path waits in accessRequestPath until the picker returns.
     */
    public final void handleFileOption(String path) {
        accessRequestPath = path;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // The picker opens at the document URI ElementConsumer builds for this path.
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, ElementConsumer.toDocumentUri(path));
        startActivityForResult(intent, REQUEST_DOCUMENT_TREE);
    }

    /**
     * A granted folder is kept across restarts, the cached roots are dropped so the new grant is
     * read, and the folder that asked for it is loaded with history.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_DOCUMENT_TREE || accessRequestPath == null) return;
        String path = accessRequestPath;
        // Cleared before the result is checked, so a cancelled picker leaves no stale request.
        accessRequestPath = null;
        if (resultCode != RESULT_OK || data == null || data.getData() == null) return;
        Uri treeUri = data.getData();
        // The grant is made persistable with read and write access.
        getContentResolver().takePersistableUriPermission(treeUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The cached roots for this path are dropped so the new grant is read.
        ElementConsumer.reset(path);
        loadDirectoryAsync(path, true);
    }

    public final void onAccessDenied(String path) {
        // The list keeps only the navigation rows, so the user can still leave the folder.
        entries.clear();
        emptyResult = true;
        accessDenied = true;
        addNavigationButtons(path);
        // Also clears loadingFlag, which loadDirectory set before failing.
        finishLoad();
    }

    private void refreshList() {
        // While filtering, emptiness is the shown list itself; otherwise it is emptyResult, since
        // the list then holds navigation rows.
        boolean isEmpty = isSearchVisible() ? entries.isEmpty() : emptyResult;
        String emptyString = isSearchVisible() ? "文件夹内没有对应的文件" : getEmptyMessage();
        if (isEmpty) {
            emptyMessage.setText(emptyString);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        fileAdapter.notifyDataSetChanged();
    }

    public final String getEmptyMessage() {
        // No access comes first; then a folder with no filter counts as plainly empty; otherwise
        // nothing matched the extensions.
        if (accessDenied) return "无权访问";
        if (options.extensions == null || options.extensions.length == 0) {
            return "空文件夹";
        }
        return "文件夹内没有对应的文件";
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void refreshListAsync() {
        // Posting runs the refresh on the UI thread, whatever thread calls it.
        recyclerView.post(this::refreshList);
    }

    public final void scrollToPosition(int position) {
        // -1 or a position past the end scrolls to the top; for example, a saved 30 with 12 rows
        // becomes 0.
        if (position == -1 || position >= entries.size()) {
            position = 0;
        }
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    public final void finishLoad() {
        loadingFlag.set(false);
        updatePathLabel();
        // The saved position is used once and then reset, so the next load starts at the top.
        scrollToPosition(savedScrollPos);
        savedScrollPos = -1;
        // In folder modes, the path given as treeUri is marked selected after each load.
        if (options.treeUri != null && isDirMode()) fileAdapter.addSelected(options.treeUri);
    }

    public final void onSortChanged(TranslateOptions opts) {
        // The search page is rebuilt from the stored results; a filter is rerun on the current
        // text.
        if (isSearchResultPath()) {
            showSearchResults(false);
            return;
        }
        if (isSearchVisible()) {
            onSearchInput(searchEdit.getText());
            return;
        }
        // An empty or denied folder has only navigation rows, so there is nothing to sort.
        if (emptyResult) return;
        List<FileEntry> dirs = new ArrayList<>();
        List<FileEntry> files = new ArrayList<>();
        for (FileEntry item : entries) {
            // Navigation rows are skipped here and rebuilt for currentPath below.
            if (!item.isTextBased()) {
                if (item.isDirectory()) {
                    dirs.add(item);
                } else {
                    files.add(item);
                }
            }
        }
        FileEntry.sortList(dirs, opts);
        FileEntry.sortList(files, opts);
        entries.clear();
        addNavigationButtons(currentPath);
        entries.addAll(dirs);
        entries.addAll(files);
        refreshListAsync();
    }

    public final void hidePathPicker() {
        pathPicker.hideMenu();
    }

    public final void deliverResult() {
        // Runs only when no file was delivered, so the delegate hears of exactly one outcome.
        if (resultDelivered) return;
        ActivityDelegate delegate = options.delegate;
        if (delegate != null) {
            delegate.onFinished();
        }
    }

    /**
     * Filled by the static start methods and read once in onCreate; initExtensions and
     * restoreLastPath adjust or read extensions, rootPath and filterType before the first load.
     */
    public static class Options {
        public String title = "";                                   // Title shown in the header
        public int filterType = -1;                                 // Preset extension filter
        public SelectionMode taskMode = SelectionMode.NONE;         // Selection mode
        public String[] extensions = new String[0];                 // Allowed extensions
        public String rootPath = AppPaths.externalStorageDir;               // Start directory
        public String treeUri = null;                               // Path preselected in directory modes
        public String defaultName = null;                           // Default file name (save mode)
        public String extension = null;                             // Extension appended in save mode
        public ActivityDelegate delegate = null;                    // Result callback
    }
}

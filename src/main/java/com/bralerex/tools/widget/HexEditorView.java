/*
 * Shows a paged file as rows of eight bytes in a RecyclerView, with a fast-scroll thumb, two drag
 * handles that bound a byte range, nibble entry, undo and redo, byte search, replace-all and
 * saving. Loading starts in setFileSource or setSearchRunnable: either an import through Layer or
 * a background read of the entry into fileData. Success ends in refreshAfterLoad, which tells the
 * listener, runs the pending runnable once and then, on the main thread, rebuilds the adapter and
 * hides the overlay. The loading and searching flags make isBusy true, and that blocks list
 * scrolling, row touches, undo and redo. The adapter and its HexSelection are assigned only in
 * finishLoad when the data is non-empty, so the selection and navigation methods need a successful
 * load first.
 */
package com.bralerex.tools.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.ui.base.MainThread;
import app.activity.TileCodec;
import app.util.fn.compare.TileFormat;
import app.settings.AppPreferences;
import app.editor.callback.FileEntry;
import app.hex.view.grid.HexViewAdapter;
import app.hex.view.grid.HexSelection;
import app.db.callback.LifecycleCallbacks;
import app.util.FolderPickerActivity;
import app.util.ToastUtil;
import app.db.callback.CallbackUtils;
import app.loader.delay.FileScanTask;
import app.gba.core.assets.io.Layer;
import app.assets.io.FileUtils2;
import app.assets.io.PagedFile;
import app.assets.io.BaseListAdapter;
import app.cache.IntPair2;

/**
 * 十六进制编辑器主视图.
 *
 * <p>由 {@link BaseHexDataView} 提供列位置计算，本类负责：
 * <ul>
 *   <li>RecyclerView 的初始化与滚动
 *   <li>选择模式的切换
 *   <li>文件加载
 *   <li>滚动条拖动与状态联动
 *   <li>搜索与替换
 *   <li>选区状态与外部监听器通知
 * </ul>
 */
public class HexEditorView extends LinearLayout {

    /**
     * Kept from init and used for toasts and for each FileScanTask this view creates.
     */
    public Context context;

    // ===== 回调监听 =====
    public OnHexEditListener statusLabel;

    // ===== 核心编辑器组件 =====
    public HexDataHeadView headView;      // 列头视图
    public RecyclerView recyclerView;     // 行列表
    public LinearLayoutManager layoutManager;
    /**
     * Assigned only in finishLoad from the adapter it builds; it stays null until a non-empty file
     * has loaded.
     */
    public HexSelection selection;        // 选区状态管理
    public HexViewAdapter adapter;        // 数据适配器

    public View rvContainer;              // RecyclerView 父容器
    /**
     * Despite its name, this is one of the two range handles; isTouchTarget decides whether it
     * currently stands for the start or the end of the range.
     */
    public View selectAllButton;          // 选区拖动手柄
    public View clearButton;              // 选区拖动手柄
    /**
     * Flips which handle marks the range start: when false, selectAllButton is the start handle
     * and clearButton the end handle, and the roles swap when true.
     */
    public boolean multiSelectEnabled = false;

    // ===== 滚动相关 =====
    public boolean dragging = false;      // 是否正在拖动滚动条
    public float dragStartY = 0;          // 滚动条拖动起始Y坐标
    /**
     * Number of rows that the full thumb travel maps to; onScrolled recomputes it as total rows
     * minus visible rows, so the value 15 holds only until the first scroll.
     */
    public float scrollScale = 15.0F;     // 滚动比例缩放系数
    public View scrollThumb;              // 滚动条（可拖动）
    /**
     * Holds the pending hide timer so that each scroll can cancel it and start a new one.
     */
    public CountDownTimer scrollTimer = null;

    // ===== 数据缓存 =====
    public final PagedFile fileData = new PagedFile();
    // ===== UI 组件 =====
    public View loadingView;              // 加载指示器

    // ===== 状态标志 =====
    public boolean loadFromStorage = false;
    public boolean loading = false;         // 是否正在加载
    public boolean searching = false;       // 是否正在搜索

    // ===== 文件引用 =====
    public FileEntry srcFile = null;       // 源文件

    // ===== 加载完成后执行 =====
    public Runnable runnable;

    // ===== 选择模式 =====
    public HexViewAdapter.SelectionMode selectMode = HexViewAdapter.SelectionMode.NONE;

    public HexEditorView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public HexEditorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HexEditorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All row maths in this class uses the column header's measured height as the height of one
     * list row.
     */
    private int getRvItemHeight() {
        return headView.getMeasuredHeight();
    }

    private int getRvLayoutHeight() {
        return rvContainer.getMeasuredHeight();
    }

    /**
     * Estimates the list's pixel scroll as the first visible position times the row height, plus
     * how far that row has moved above the top edge. For example, position 10, row height 40 and
     * child top -15 give 400 + 15 = 415.
     */
    private int getRvScrolledY() {
        int h = getRvItemHeight();
        int pos = layoutManager.findFirstVisibleItemPosition();
        int totalHeight = pos * h;
        View scrolledView = layoutManager.getChildAt(0);
        return scrolledView != null ? (totalHeight - scrolledView.getTop()) : totalHeight;
    }

    /**
     * The flag changes at once, but the overlay update is posted to the view's queue, so the
     * background loaders can call this method too.
     */
    private void setLoading(boolean loading) {
        this.loading = loading;
        post(this::updateLoadingView);
    }

    /**
     * Despite its name, this scrolls so that the selection's start row, not its end row, comes
     * into view.
     */
    private void syncSelectEnd() {
        setScrollRow(selection.getStartRow());
    }

    /**
     * Opens the file that Layer's import wrote to, which is a different file from the source
     * entry.
     */
    private void openFileAction(File file, Layer.ImportResult result) {
        if (result.success) {
            fileData.open(file);
            refreshAfterLoad();
            // Runs only after a successful import; a failure only shows the message.
            FolderPickerActivity.onGbaRomLoaded();
        } else {
            ToastUtil.makeToast(context, result.message);
            // A failed import ends the load, so the overlay goes and the view takes touches again.
            setLoading(false);
        }
    }

    /**
     * Wired to the adapter as its click listener; a plain tap switches to single selection, and
     * syncSelectEnd is posted so the scroll runs after the adapter has moved the selection.
     */
    private void onSelectAllClick(View v) {
        applySelectMode(HexViewAdapter.SelectionMode.SingleSelect);
        post(this::syncSelectEnd);
        if (statusLabel != null) {
            statusLabel.onModeChanged(selection.getStartIndex());
        }
    }

    /**
     * Used by setSearchRunnable; on success it always opens Layer's ROM file rather than the
     * source entry.
     */
    private void applyLoadResult(Layer.ImportResult result) {
        if (result.success) {
            fileData.open(Layer.getTestRomFile());
            refreshAfterLoad();
        } else {
            ToastUtil.makeToast(context, result.message);
            setLoading(false);
        }
    }

    /**
     * Runs on a background thread from setSearchRunnable. An entry with no direct File is first
     * copied into a temp file so that PagedFile has a file to open.
     */
    private void loadDefaultFile() {
        File file = srcFile.file;
        if (file == null) {
            file = FileUtils2.createTempFile();
            FileUtils2.copyEntryTo(srcFile, file);
        }
        fileData.open(file);
        // An empty file counts as a failed read: the listener gets onLoaded(false), finishLoad is
        // not called, and the old adapter, if any, stays in place.
        if (fileData.isEmpty()) {
            ToastUtil.makeToast(context, "文件读取失败");
            if (statusLabel != null) {
                statusLabel.onLoaded(false);
            }
            setLoading(false);
        } else {
            refreshAfterLoad();
        }
    }

    private void updateLoadingView() {
        loadingView.setVisibility(isLoadingShown() ? VISIBLE : GONE);
    }

    /**
     * Consumes every thumb event. A drag clamps the thumb to the list height and scrolls to the
     * matching fraction. For example, maxY 1000 and nextY 500 give ratio 0.5, which scrollToRatio
     * turns into row ceil(0.5 * scrollScale).
     */
    private boolean handleScrollThumbTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // event.getY() is relative to the thumb, so each move compares against this point
                // inside the thumb, and not against a screen position.
                dragStartY = event.getY();
                dragging = true;
                scrollThumb.setSelected(true);
                // Stops any fling so it does not fight the drag; while dragging is set, onScrolled
                // also leaves the thumb alone.
                recyclerView.stopScroll();
                break;
            case MotionEvent.ACTION_MOVE:
                float offset = event.getY() - dragStartY;
                float nextY = scrollThumb.getY() + offset;
                int maxY = getRvLayoutHeight() - scrollThumb.getMeasuredHeight();
                if (nextY < 0) {
                    nextY = 0;
                }
                if (nextY > maxY) {
                    nextY = maxY;
                }
                scrollThumb.setY(nextY);
                scrollToRatio(nextY / maxY);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragging = false;
                scrollThumb.setSelected(false);
        }
        return true;
    }

    /**
     * Runs on a background thread from startSelection and loads the same way as loadDefaultFile.
     */
    private void reloadFromFile() {
        File file = srcFile.file;
        if (file == null) {
            file = FileUtils2.createTempFile();
            FileUtils2.copyEntryTo(srcFile, file);
        }
        fileData.open(file);

        if (fileData.isEmpty()) {
            ToastUtil.makeToast(context, "文件读取失败");
            if (statusLabel != null) {
                statusLabel.onLoaded(false);
            }
            setLoading(false);
        } else {
            refreshAfterLoad();
        }
    }

    /**
     * Each argument pair is a row followed by a column: the start handle goes to the selection
     * start and the end handle to the selection end.
     */
    private void updateAllPositions() {
        updateSelectionPosition(selection.getStartRow(), selection.getStartCol());
        updateThumbPosition(selection.getEndRow(), selection.getEndCol());
    }

    /**
     * Runs on the main thread: the adapter is rebuilt for the new data before the overlay is
     * hidden, so touches come back against the new rows.
     */
    private void resetLoading() {
        finishLoad();
        setLoading(false);
    }

    public int getDataSize() {
        return fileData.length();
    }

    public PagedFile getFileDataEditor() {
        return fileData;
    }

    /**
     * With no selection, this falls back to the first byte of the first visible row; rows are
     * eight bytes wide, so row 12 gives index 96.
     */
    public int getSelectedIndex() {
        if (hasSelectedIndex()) {
            return selection.getStartIndex();
        }
        // 默认：可见区起始行
        int visibleTopRow = layoutManager.findFirstVisibleItemPosition();
        return visibleTopRow * 8;
    }

    public IntPair2 getSelectedIndexRange() {
        return new IntPair2(selection.getStartIndex(), selection.getEndIndex());
    }

    public FileEntry getSrcFile() {
        return srcFile;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The paged file is closed when the view leaves the window.
        if (fileData.isWriteEnabled()) fileData.close();
    }

    public void setListener(OnHexEditListener listener) {
        this.statusLabel = listener;
    }

    /**
     * Moves the range end, scrolls its row (index / 8) into view, and posts a handle update so
     * that it runs after the list has laid out.
     */
    public void setSelectEndIndex(int end) {
        adapter.selectItem(end);
        setScrollRow(end / 8);
        refreshSelectionView();
    }

    /**
     * Unlike the start and end setters, this always puts the target row at the top and leaves the
     * handles where they are.
     */
    public void setSelectIndex(int i) {
        adapter.selectCellAt(i);
        scrollToRow(i / 8);
    }

    public void setSelectStartIndex(int start) {
        adapter.setSelectionStart(start);
        setScrollRow(start / 8);
        refreshSelectionView();
    }

    /**
     * 从编辑器读取字节.
     *
     * @param offset 起始偏移
     * @param length 读取长度
     */
    public byte[] readBytes(int offset, int length) {
        // Reads straight from the paged file; the visible selection does not change.
        return fileData.slice(offset, length);
    }

    // 判断被拖动的手柄是否对应选区起点
    public final boolean isTouchTarget(View v) {
        // Returns true when v is the handle that currently marks the range start.
        return v == selectAllButton ? !multiSelectEnabled : multiSelectEnabled;
    }

    /**
     * After each cursor move the listener gets the new start index through onModeChanged, as
     * moveLeft, moveUp and the others also do.
     */
    public void moveRight() {
        adapter.extendSelection();
        if (statusLabel != null) {
            statusLabel.onModeChanged(selection.getStartIndex());
        }
    }

    /**
     * Callbacks fired by this view: mode changes, the inclusive byte range while a handle is
     * dragged, the loaded byte count (0 when empty), and load success or failure.
     */
    public interface OnHexEditListener {
        void onSelectionChanged(HexViewAdapter.SelectionMode mode);
        void onRangeChanged(int start, int end);
        void onSelectionStatus(int selectedCount);
        void onModeChanged(int mode);
        void onLoaded(boolean success);
    }

    /**
     * Stores an action to run after the load this call starts, shows the overlay, and then loads
     * by the same two paths as startSelection without its shortcut for an already-imported file.
     */
    public void setSearchRunnable(@NonNull Runnable runnable) {
        this.runnable = runnable;
        setLoading(true);
        if (loadFromStorage) {
            Layer.importEntry(srcFile, result -> applyLoadResult(result));
        } else {
            MainThread.runInBackground(this::loadDefaultFile);
        }
    }

    public final void scrollToRatio(float ratio) {
        // Turns a thumb fraction into a row by rounding up ratio * scrollScale; with scrollScale
        // 84, ratio 0.5 gives row 42, and scrollToRow clamps the result.
        scrollToRow((int) Math.ceil(ratio * scrollScale));
    }

    public interface SearchCallback {
        void onFound(int offset);
    }

    /**
     * 字节搜索.
     *
     * @param pattern  搜索模式
     * @param start    搜索起始偏移
     * @param forward  是否正向搜索
     * @param loop     未找到时是否搜索另一侧
     * @param callback 搜索回调
     */
    public void findPrevious(byte[] pattern, int start, boolean forward, boolean loop,
                          SearchCallback callback) {
        // Set before the task starts and cleared in onResume, so isBusy blocks undo, redo and
        // scrolling while the scan runs.
        searching = true;
        FileScanTask task = new FileScanTask(context, "正在搜索");
        task.load(new LifecycleCallbacks() {
            // Carries the match offset from onStart to onResume; -1 means no match.
            public int result = -1;

            @Override
            public void onStart() {
                long t = System.currentTimeMillis();
                // forward scans [start, length) and the other direction scans [0, start); with
                // loop set, a miss is retried on the other side of start.
                if (forward) {
                    result = fileData.readStored(pattern, start, fileData.length());
                } else {
                    result = fileData.readStored(pattern, 0, start);
                }
                if (loop && result == -1) {
                    if (forward) {
                        result = fileData.readStored(pattern, 0, start);
                    } else {
                        result = fileData.readStored(pattern, start, fileData.length());
                    }
                }
                String log = "搜索耗时:" + (System.currentTimeMillis() - t) + "毫秒";
            }

            @Override
            public void onResume() {
                if (callback != null) callback.onFound(result);
                if (result != -1) {
                    clearSelection();
                    // The end passed is result + pattern.length, one past the last matched byte,
                    // the same way undo passes end + 1.
                    selectRange(result, result + pattern.length);
                    // Scrolls the match's row into view, centring it when it is off screen.
                    setScrollRow(result / 8);
                }
                searching = false;
            }

            @Override
            public void onStop() {
                // Registration in onCreate is paired with clearing here, so this callback stays
                // registered only while the task runs.
                CallbackUtils.clear(this);
            }

            @Override
            public void onCreate() {
                CallbackUtils.register(this);
            }
        });
    }

    /**
     * Writes one hex digit into the byte at the cursor, then moves the cursor on. The last
     * argument is true on an even column and false on an odd one, which tells writeNibble which
     * digit of the byte is being typed.
     */
    public void inputHex(int digit) {
        int startIndex = selection.getStartIndex();
        int startColumn = selection.getStartCol();
        fileData.writeNibble(startIndex, digit, (startColumn % 2) == 0);
        adapter.selectNext();
    }

    /**
     * 取出编辑器的结果并刷新对应区间.
     *
     * @return true 表示有结果并已刷新
     */
    public boolean undo() {
        // Refused while a load or search runs, so history is not changed under a scan.
        if (isBusy()) return false;
        BaseListAdapter entry = fileData.undo();
        if (entry == null) return false;

        // The entry's end is inclusive, so one is added to get the exclusive end that selectRange
        // takes.
        adapter.selectRange(entry.start, entry.end + 1);
        // getStarts and getBytes are parallel lists of offsets and lengths. A start of 16 with a
        // length of 4 refreshes bytes 16 to 20.
        List<Integer> entries = entry.getStarts();
        List<Integer> exits = entry.getBytes();

        for (int i = 0; i < entries.size(); i++) {
            int s = entries.get(i);
            int e = exits.get(i);
            adapter.notifyRange(s, e + s);
        }
        setScrollRow(entry.start / 8);
        return true;
    }

    /**
     * 滚动编辑器到指定行（并进行边界保护）.
     *
     * @param row 目标行
     */
    public void scrollToRow(int row) {
        // Clamps the row to [0, itemCount - 1]; with no rows, the value -1 becomes 0.
        int itemCount = adapter.getItemCount();
        if (row >= itemCount) row = itemCount - 1;
        if (row < 0) row = 0;
        // Skips the scroll when the row is already the first fully visible one, so repeated calls
        // do not cause a re-layout.
        if (layoutManager.findFirstCompletelyVisibleItemPosition() == row) {
            return; // 目标行已在顶部
        }
        layoutManager.scrollToPositionWithOffset(row, 0);
    }

    /**
     * 选中字节区间（用于高亮/选区显示）.
     */
    public void selectRange(int start, int end) {
        adapter.selectRange(start, end);
    }

    /**
     * Sends the adapter's current mode through applySelectMode, so the handles and the listener
     * follow a mode the adapter changed by itself.
     */
    public void refresh() {
        if (adapter == null) return;
        applySelectMode(adapter.getSelectionMode());
    }

    /**
     * Leaves the list alone when the row sits strictly inside the visible rows shrunk by one at
     * each end; otherwise it scrolls so the row lands near the middle. For example, with rows 10
     * to 30 visible, the bounds are 11 and 29; row 50 gives 50 - 9 = 41 as the new top row.
     */
    public void setScrollRow(int row) {
        int firstVisibleRow = layoutManager.findFirstVisibleItemPosition() + 1;
        int lastVisibleRow = layoutManager.findLastVisibleItemPosition() - 1;

        if (firstVisibleRow < row && row < lastVisibleRow) return;
        int targetRow = row - ((lastVisibleRow - firstVisibleRow) / 2);
        scrollToRow(targetRow >= 0 ? targetRow : 0);
    }

    /**
     * 字节搜索.
     *
     * @param pattern  搜索模式
     * @param start    搜索起始偏移
     * @param isHeader 是否从头搜索到起始偏移
     * @param loop     是否循环搜索
     * @param callback 搜索回调
     */
    public void findNext(byte[] pattern, int start, boolean isHeader, boolean loop,
                            SearchCallback callback) {
        searching = true;
        FileScanTask task = new FileScanTask(context, "正在搜索");
        task.load(new LifecycleCallbacks() {
            public int result = -1;

            @Override
            public void onStart() {
                long t = System.currentTimeMillis();
                if (isHeader) {
                    result = fileData.writeBuffer(pattern, 0, start);
                } else {
                    result = fileData.writeBuffer(pattern, start, fileData.length());
                }
                if (loop && result == -1) {
                    if (isHeader) {
                        result = fileData.writeBuffer(pattern, start, fileData.length());
                    } else {
                        result = fileData.writeBuffer(pattern, 0, start);
                    }
                }
                String log = "搜索耗时:" + (System.currentTimeMillis() - t) + "毫秒";
            }

            @Override
            public void onResume() {
                if (callback != null) callback.onFound(result);
                if (result != -1) {
                    clearSelection();
                    selectRange(result, result + pattern.length);
                    setScrollRow(result / 8);
                }
                searching = false;
            }

            @Override
            public void onStop() {
                CallbackUtils.clear(this);
            }

            @Override
            public void onCreate() {
                CallbackUtils.register(this);
            }
        });
    }

    /**
     * Mirrors undo: it is refused while busy, selects the restored range, refreshes each changed
     * piece and scrolls to the entry's start row.
     */
    public boolean redo() {
        if (isBusy()) return false;
        BaseListAdapter entry = fileData.redo();
        if (entry == null) return false;

        adapter.selectRange(entry.start, entry.end + 1);
        List<Integer> entries = entry.getStarts();
        List<Integer> exits = entry.getBytes();

        for (int i = 0; i < entries.size(); i++) {
            int s = entries.get(i);
            int e = exits.get(i);
            adapter.notifyRange(s, e + s);
        }
        setScrollRow(entry.start / 8);
        return true;
    }

    /**
     * The end passed by the handle drags is inclusive, one less than the exclusive end index.
     */
    public final void notifySelectionRange(int start, int end) {
        if (statusLabel != null) statusLabel.onRangeChanged(start, end);
    }

    public void closeInput() {
        applySelectMode(HexViewAdapter.SelectionMode.NONE);
    }

    /**
     * Loads the current source. For a Layer source it opens Layer's ROM file directly, with no
     * import, when the source path is that file or, if that file exists, the default path Layer
     * reports; otherwise it imports first.
     */
    public final void startSelection() {
        setLoading(true);
        if (loadFromStorage) {
            File targetFile = Layer.getTestRomFile();
            boolean shouldReload = FileUtils2.isSamePath(srcFile.getPath(), targetFile.getAbsolutePath());
            if (!shouldReload && targetFile.exists()) {
                String cachePath = Layer.getGbaPathDefault();
                shouldReload = FileUtils2.isSamePath(srcFile.getPath(), cachePath);
            }
            if (shouldReload) {
                // This shortcut path runs on the calling thread and calls refreshAfterLoad without
                // an import.
                fileData.open(targetFile);
                refreshAfterLoad();
            } else {
                Layer.importEntry(srcFile, result -> openFileAction(targetFile, result));
            }
        } else {
            MainThread.runInBackground(this::reloadFromFile);
        }
    }

    public boolean canUndo() {
        return fileData.canUndo();
    }

    public int getByteAt(int absolutePos) {
        // Reads the byte as an unsigned value from the paged file, not from the adapter.
        return fileData.readUnsignedByte(absolutePos);
    }

    /**
     * 替换全部：将 origin 模式替换为 target 模式.
     *
     * @param origin   原始模式
     * @param target   目标模式
     * @param callback 完成后刷新回调
     */
    public void replaceAll(byte[] origin, byte[] target, ProgressCallback callback) {
        new FileScanTask(context, "替换全部数据").load(new LifecycleCallbacks() {
            public List<IntPair2> result = new ArrayList<>();

            @Override
            public void onStart() {
                // Scans from the start, and each search resumes just past the last match, so
                // matches never overlap. For example, origin AB in ABAB is found at 0 and then at
                // 2.
                int length = fileData.length();
                List<Integer> entries = new ArrayList<>();
                List<byte[]> exits = new ArrayList<>();
                int index = 0;

                while (true) {
                    int found = fileData.writeBuffer(origin, index, length);
                    if (found == -1) break;
                    index = origin.length + found;
                    // A match whose bytes already equal target is skipped, so only changed places
                    // are written and counted.
                    if (!TileFormat.equals(fileData.slice(found, target.length), target)) {
                        entries.add(found);
                        exits.add(target);
                        result.add(new IntPair2(found, target.length));
                    }
                }
                if (!entries.isEmpty()) {
                    // All replacements are handed to writeAll in one call, after the scan has
                    // finished.
                    fileData.writeAll(entries, exits);
                }
            }

            @Override
            public void onResume() {
                // The listener gets the number of changed places, and each changed range is
                // redrawn from its offset to offset plus target length.
                if (callback != null) callback.onProgress(result.size());
                for (IntPair2 range : result) {
                    adapter.notifyRange(range.first, range.first + range.second);
                }
            }

            @Override
            public void onStop() {
                CallbackUtils.clear(this);
            }

            @Override
            public void onCreate() {
                CallbackUtils.register(this);
            }
        });
    }

    /**
     * True while a load or search runs; layout scrolling, row touches, undo and redo all check it.
     */
    public boolean isBusy() {
        return loading || searching;
    }

    public void moveToEnd() {
        adapter.selectToEnd();
        if (statusLabel != null) {
            statusLabel.onModeChanged(selection.getStartIndex());
        }
    }

    public boolean isLoadingShown() {
        return loading;
    }

    public void moveToStart() {
        adapter.selectFirst();
        if (statusLabel != null) {
            statusLabel.onModeChanged(selection.getStartIndex());
        }
    }

    /**
     * Returns false until finishLoad has built an adapter, so this is usable before any file has
     * loaded.
     */
    public boolean hasSelectedIndex() {
        if (adapter == null) {
            return false;
        }
        HexSelection current = selection;
        if (current == null) {
            return false;
        }
        return current.hasSelection();
    }

    public void clearSelection() {
        if (hasSelectedIndex()) {
            adapter.clearSelection();
        }
    }

    public final void init(Context context) {
        this.context = context;
        // Inflates the layout into this view and looks up its children by fixed resource ids, so
        // these ids must match that layout.
        View view = LayoutInflater.from(context).inflate(2131427584, this, true);
        scrollThumb = view.findViewById(2131232659);
        recyclerView = (RecyclerView) view.findViewById(2131232042);
        view.findViewById(2131231628);
        headView = (HexDataHeadView) findViewById(2131231474);
        rvContainer = view.findViewById(2131231615);
        loadingView = view.findViewById(2131231640);
        selectAllButton = view.findViewById(2131232665);
        clearButton = view.findViewById(2131232664);
        // 拦截加载遮罩上的点击
        loadingView.setOnClickListener(v -> {});
        // Vertical scrolling is turned off when there is no adapter or while the view is busy.
        layoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                if (adapter == null) {
                    return false;
                }
                return !isBusy();
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        // No item animator, so range refreshes after edits redraw in place without change
        // animations.
        recyclerView.setItemAnimator(null);
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent event) {
                // Taking every touch while busy keeps taps and long presses from reaching the
                // rows.
                if (adapter == null) {
                    return false;
                }
                return isBusy();
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallow) {}

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent event) {}
        });
        initDragTouch();
        initScrollListener();
        // Runs after the views are found; with a fresh, empty PagedFile it builds no adapter and
        // reports an empty status.
        finishLoad();
        initTouchListeners();
    }

    /**
     * Each scroll cancels the old timer and starts a new one, so the thumb fades about 900 ms (300
     * + 600) after the last scroll.
     */
    public final void restartHideTimer() {
        CountDownTimer timer = scrollTimer;
        if (timer != null) {
            timer.cancel();
            scrollTimer = null;
        }
        // 滚动停止后延迟隐藏滚动条
        (scrollTimer = new CountDownTimer(300L, 10L) {
            @Override
            public void onFinish() {
                // Called with true, this fades the thumb out, as setScrollThumbVisible is written.
                recyclerView.postDelayed(() -> setScrollThumbVisible(true), 600L);
            }

            @Override
            public void onTick(long millisUntilFinished) {}
        }).start();
    }

    public final void refreshSelectionView() {
        // Posted to the list so the handles are placed against positions measured after the
        // current layout pass.
        recyclerView.post(this::updateAllPositions);
    }

    public final void applySelectMode(HexViewAdapter.SelectionMode mode) {
        // Returns early on an unchanged mode, so the listener hears only real changes.
        if (selectMode == mode) {
            return;
        }
        selectMode = mode;
        // Both handles show only in MultipleSelect; NONE and SingleSelect hide them.
        switch (mode) {
            case NONE:
            case SingleSelect:
                selectAllButton.setVisibility(GONE);
                clearButton.setVisibility(GONE);
                break;
            case MultipleSelect:
                selectAllButton.setVisibility(VISIBLE);
                clearButton.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
        if (statusLabel != null) {
            statusLabel.onSelectionChanged(mode);
        }
    }

    public boolean isGbaFile() {
        // Returns the load-path flag set by setFileSource.
        return loadFromStorage;
    }

    public void writeBytes(int offset, byte[] data) {
        // Writes through the paged file, then redraws the range [offset, offset + data.length).
        fileData.writeBytes(offset, data);
        adapter.notifyRange(offset, offset + data.length);
    }

    /**
     * Places the thumb at fraction y of its travel (list height minus thumb height) and shows it;
     * y = 0.5 with a travel of 600 puts its top at 300.
     */
    public final void moveThumbTo(float y) {
        if (y < 0) setScrollThumbVisible(true);
        float maxThumbTop = getRvLayoutHeight() - scrollThumb.getMeasuredHeight();
        float nearbyY = maxThumbTop * y;
        setScrollThumbVisible(false);
        scrollThumb.setY(nearbyY);
    }

    public final void finishLoad() {
        // An empty file keeps the old adapter and selection and only reports a count of 0 to the
        // listener.
        if (fileData != null && fileData.length() != 0) {
            adapter = null;
            adapter = new HexViewAdapter(fileData);

            // A tap, a long press and a clear on the adapter lead to SingleSelect, MultipleSelect
            // and NONE respectively.
            adapter.setClickListener(clickListener);
            adapter.setLongClickListener(selectListener);
            adapter.setClearListener(selectRunnable);

            recyclerView.setAdapter(adapter);
            // Every method that reads selection depends on this assignment.
            selection = adapter.getSelection();
            notifySelectionStatus(false);
        } else {
            notifySelectionStatus(true);
        }
    }

    /**
     * Used as the long-click listener: it places both handles at the current range, reports the
     * inclusive range and turns on multiple selection.
     */
    public final View.OnClickListener selectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int startRow = selection.getStartRow();
            int endRow = selection.getEndRow();
            int startColumn = selection.getStartCol();
            int endColumn = selection.getEndCol();
            updateSelectionPosition(startRow, startColumn);
            updateThumbPosition(endRow, endColumn);
            notifySelectionRange(selection.getStartIndex(), selection.getEndIndex());
            applySelectMode(HexViewAdapter.SelectionMode.MultipleSelect);
        }
    };

    public interface SaveCallback {
        void onSaved();
    }

    public interface ProgressCallback {
        void onProgress(int count);
    }

    /**
     * Field initialisers run before the constructor body calls init, so these are set before
     * finishLoad uses them.
     */
    public final View.OnClickListener clickListener = this::onSelectAllClick;

    public final Runnable selectRunnable = this::closeInput;

    public boolean canRedo() {
        return fileData.canRedo();
    }

    public boolean hasSelection() {
        return selection.hasRange();
    }

    public final void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                restartHideTimer();
                if (dragging) return;

                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                // The row count is padded by 4 rows, the same padding the handle-drag code allows
                // for with totalRows + 3.
                int totalHeight = adapter.getItemCount() + 4;

                float thumbHeight;
                if (lastVisible == totalHeight - 1) {
                    thumbHeight = 1.0F;
                } else {
                    float visibleRows = (float) getRvLayoutHeight() / getRvItemHeight();
                    // Also updates the scale that scrollToRatio uses, so a thumb drag afterwards
                    // maps back to the same rows. For example, 100 rows give 104; 800 px over 40
                    // px rows gives 20 visible rows, so the scale is 84, and first row 42 puts the
                    // thumb at 0.5.
                    scrollScale = totalHeight - visibleRows;
                    thumbHeight = firstVisible / scrollScale;
                }
                // The last row's four-row bottom margin is no position of its own, so the check
                // on totalHeight above never matches. A scrolled list ends where it scrolls no
                // further down.
                if (recyclerView.canScrollVertically(-1) && !recyclerView.canScrollVertically(1)) {
                    thumbHeight = 1.0F;
                }
                moveThumbTo(thumbHeight);
            }
        });
    }

    /**
     * Copies the edited data to saveFile and reopens fileData on the saved file. A null saveFile
     * means saving over the current file, and for a Layer source that case also calls
     * Layer.installRom.
     */
    public void saveFile(File saveFile, SaveCallback callback) {
        FileScanTask task = new FileScanTask(context, "正在保存");
        task.load(new LifecycleCallbacks() {
            @Override
            public void onStart() {
                fileData.copyTo(saveFile);
                File nextFile = saveFile == null ? fileData.getFile() : saveFile;
                fileData.open(nextFile);
                if (saveFile == null && loadFromStorage) {
                    Layer.installRom(null, AppPreferences.isFugai());
                }
            }

            @Override
            public void onResume() {
                ToastUtil.showToast("保存成功");
                // Rebinds every row, because fileData has just been reopened on a new file.
                adapter.notifyDataSetChanged();
                if (callback != null) callback.onSaved();
            }

            @Override
            public void onStop() {
                CallbackUtils.clear(this);
            }

            @Override
            public void onCreate() {
                CallbackUtils.register(this);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initTouchListeners() {
        // Both handles share one handler, which uses isTouchTarget to work out which end of the
        // range is being dragged.
        View.OnTouchListener listener = this::handleDragTouch;
        selectAllButton.setOnTouchListener(listener);
        clearButton.setOnTouchListener(listener);
    }

    public final void notifySelectionStatus(boolean empty) {
        // Reports the byte count of the loaded file, or 0 when called with true.
        if (statusLabel != null) statusLabel.onSelectionStatus(empty ? 0 : fileData.length());
    }

    /**
     * The second argument is a column, not a row: the handle's right edge is placed at that
     * column's x and its top at the bottom of the row, for example row 5 with 40 px rows and 100
     * px scrolled gives y 140. It is hidden when that y is above the list.
     */
    public final void updateSelectionPosition(int startRow, int endRow) {
        View target = !multiSelectEnabled ? selectAllButton : clearButton;
        int buttonSize = target.getMeasuredWidth();
        float charWidth = headView.getWordWith();
        float addressOffset = headView.toPx(BaseHexDataView.DATA_START);
        int leftX = (int) ((BaseHexDataView.getColumn(endRow) * charWidth) + addressOffset);
        int topY = ((startRow + 1) * getRvItemHeight()) - getRvScrolledY();

        if (topY < 0) {
            target.setVisibility(GONE);
        } else {
            target.setVisibility(VISIBLE);
            target.setX(leftX - buttonSize);
            target.setY(topY);
        }
    }

    /**
     * Turns finger movement from the press point into row and column steps clamped to plus or
     * minus 2. For example, 10 px right with a 6 px step gives ceil(1.67) = 2 columns, passed on
     * as 4; 50 px up with 40 px rows gives ceil(-1.25) = -1 row. ceil rounds a small positive move
     * up to one step.
     */
    private boolean handleDragTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The press point is kept on the handle's tag, so each handle tracks its own drag.
                v.setTag(new PointF(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_MOVE:
                int h = getRvItemHeight();
                float wordWidthDp = headView.toPx(3F);
                PointF touchPos = (PointF) v.getTag();
                float offsetX = event.getX() - touchPos.x;
                float offsetY = event.getY() - touchPos.y;
                int colDelta = (int) Math.ceil(offsetX / wordWidthDp);
                int rowDelta = (int) Math.ceil(offsetY / h);

                if (colDelta != 0 || rowDelta != 0) {
                    int colStep = (colDelta > 0 ? 1 : -1) * Math.min(2, Math.abs(colDelta));
                    int rowStep = (rowDelta > 0 ? 1 : -1) * Math.min(2, Math.abs(rowDelta));

                    int startRow = selection.getStartRow();
                    int endRow = selection.getEndRow();
                    int startColumn = selection.getStartCol();
                    int endColumn = selection.getEndCol();
                    int totalRows = adapter.getItemCount();

                    if (isTouchTarget(v)) {
                        int targetRow = HexSelection.offsetRow(startRow, colStep == colStep ? rowStep : rowStep);
                        int targetColumn = HexSelection.offsetColumn(targetRow, startColumn, colStep * 2,
                                fileData.length());
                        int startIndex = HexSelection.toIndex(targetRow, targetColumn);
                        int endIndex = HexSelection.toIndex(endRow, endColumn);

                        // The new start must stay before the end index, so a drag cannot collapse
                        // or invert the range.
                        if (startIndex < endIndex) {
                            notifySelectionRange(startIndex, endIndex - 1);
                            if (adapter.setSelection(targetRow, endRow, targetColumn, endColumn)) {
                                if (rowStep != 0) {
                                    int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
                                    int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                                    int adjustedFirst = firstVisible + 2;
                                    // When the moved row comes within two rows of either edge, the
                                    // list scrolls two rows that way; this is skipped at the very
                                    // top or when the padded bottom is fully in view.
                                    if (targetRow < adjustedFirst) {
                                        if (firstVisible != 0) {
                                            scrollToRow(firstVisible - 2);
                                        }
                                    } else if (targetRow > lastVisible - 2) {
                                        if (lastVisible != totalRows + 3) {
                                            scrollToRow(adjustedFirst);
                                        }
                                    }
                                }
                                refreshSelectionView();
                            }
                        }
                    } else {
                        int targetRow = HexSelection.offsetEndRow(endRow, rowStep, totalRows);
                        int targetColumn = HexSelection.offsetEndColumn(targetRow, endColumn, colStep * 2,
                                fileData.length());
                        int startIndex = HexSelection.toIndex(startRow, startColumn);
                        int endIndex = HexSelection.toIndex(targetRow, targetColumn);

                        // Same as the start handle, but the end moves and the start stays fixed.
                        if (startIndex < endIndex) {
                            notifySelectionRange(startIndex, endIndex - 1);
                            if (adapter.setSelection(startRow, targetRow, startColumn, targetColumn)) {
                                if (rowStep != 0) {
                                    int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
                                    int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                                    int adjustedFirst = firstVisible + 2;
                                    if (targetRow < adjustedFirst) {
                                        if (firstVisible != 0) {
                                            scrollToRow(firstVisible - 2);
                                        }
                                    } else if (targetRow > lastVisible - 2) {
                                        if (lastVisible != totalRows + 3) {
                                            scrollToRow(adjustedFirst);
                                        }
                                    }
                                }
                                refreshSelectionView();
                            }
                        }
                    }
                }
        }
        return true;
    }

    /**
     * The pending runnable runs on the thread that calls this method, which for the background
     * loaders is not the main thread, and before the adapter is rebuilt.
     */
    public final void refreshAfterLoad() {
        if (statusLabel != null) statusLabel.onLoaded(true);
        if (runnable != null) {
            runnable.run();
            runnable = null;
        }
        MainThread.runOnMain(this::resetLoading);
    }

    public void moveLeft() {
        adapter.selectPrevious();
        if (statusLabel != null) {
            statusLabel.onModeChanged(selection.getStartIndex());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initDragTouch() {
        scrollThumb.setOnTouchListener(this::handleScrollThumbTouch);
    }

    /**
     * The first argument is a row and the second a column. The end handle goes at that column's x,
     * moved back one character width when isHalfColumn holds, and it is hidden when the row's
     * bottom is below the list.
     */
    public final void updateThumbPosition(int startRow, int endRow) {
        View target = multiSelectEnabled ? selectAllButton : clearButton;
        int maxShow = getRvLayoutHeight();
        float charWidth = headView.getWordWith();
        float startX = headView.toPx(BaseHexDataView.DATA_START);
        int column = BaseHexDataView.getColumn(endRow);
        int endX = (int) ((column * charWidth) + startX);
        if (BaseHexDataView.isHalfColumn(column)) {
            endX = (int) (endX - charWidth);
        }
        int topY = ((startRow + 1) * getRvItemHeight()) - getRvScrolledY();
        if (topY > maxShow) {
            target.setVisibility(GONE);
        } else {
            target.setVisibility(VISIBLE);
            target.setX(endX);
            target.setY(topY);
        }
    }

    /**
     * The flag reads inverted: true fades the thumb out over 300 ms to GONE and then sets alpha
     * back to 1 so it is opaque next time; false only makes it visible again. The fade is skipped
     * while dragging or when the thumb is already gone.
     */
    public final void setScrollThumbVisible(boolean visible) {
        int curVisibility = scrollThumb.getVisibility();
        if (visible) {
            if (!dragging && curVisibility != GONE) {
                TileCodec.fadeAlpha(scrollThumb, 300L, 1.0F, 0.0F,
                        true).addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        scrollThumb.setVisibility(GONE);
                        scrollThumb.setAlpha(1.0F);
                    }
                });
            }
        } else {
            if (curVisibility != View.VISIBLE) {
                scrollThumb.setVisibility(VISIBLE);
            }
        }
    }

    public void moveUp() {
        // Scrolls only when the adapter reports that the cursor actually moved, while the listener
        // hears the start index either way.
        if (adapter.moveUp()) {
            setScrollRow(selection.getStartRow());
        }
        if (statusLabel != null) {
            statusLabel.onModeChanged(selection.getStartIndex());
        }
    }

    public void moveDown() {
        if (adapter.moveDown()) {
            setScrollRow(selection.getStartRow());
        }
        if (statusLabel != null) {
            statusLabel.onModeChanged(selection.getStartIndex());
        }
    }

    /**
     * Records the source and load path, then starts loading at once, so a listener set after this
     * call may miss the load result.
     */
    public void setFileSource(@NonNull FileEntry src, boolean isCache) {
        this.loadFromStorage = isCache;
        this.srcFile = src;
        startSelection();
    }
}

/*
 * Shows two files side by side as rows of 8 bytes and lets the user jump to the next or previous
 * block of differing bytes. setFile opens both files one after the other through loadTasks and
 * continueLoading, then rebuilds the DiffAdapter on the UI thread. Difference searches read the
 * first fully visible row on the UI thread, run SearchHelper on a background thread, and scroll to
 * the resulting row on the UI thread. A custom thumb mirrors the scroll position: the scroll
 * listener sets the shared pageCount value, and scrollToFraction uses that value to turn thumb
 * drags back into rows.
 */
package com.bralerex.tools.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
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

import com.bralerex.tools.R;

import java.io.File;
import java.util.HashSet;

import app.activity.FileScanTask;
import app.activity.TileCodec;
import app.assets.io.BackgroundTask;
import app.assets.io.FileUtils2;
import app.assets.io.PagedFile;
import app.gba.core.assets.io.Layer;
import app.editor.callback.FileEntry;
import app.hex.view.grid.DiffAdapter;
import app.ui.base.MainThread;
import app.util.ToastUtil;

public class HexCompareView extends LinearLayout {

    /**
     * Scans the two files in 12 MB slices for bytes that differ. Offsets are byte positions, and a
     * byte present in only one file counts as a difference. Each search keeps a set of slice
     * starts already read and stops when a start repeats, so a slice that no longer moves the
     * offset cannot loop forever.
     */
    public static class SearchHelper {

        public final PagedFile first, second;

        public SearchHelper(PagedFile first, PagedFile second) {
            this.first = first;
            this.second = second;
        }

        // 前向搜索（查找后续差异）
        public int findNextDiff(int offset) {
            // The longer file sets the end of the search, so trailing bytes that only one file has
            // are still reached.
            int fileLength = Math.max(first.length(), second.length());
            if (offset >= fileLength) {
                return -1;
            }
            HashSet<Integer> set = new HashSet<>();
            int currentOffset = offset;
            int chunkSize = 12 * 1024 * 1024; // 12MB分片
            boolean prevEquals = true;
            boolean prevShouldEquals = true;
            // Zero for the first slice. Later slices start one byte early and read one byte more,
            // so each overlaps the previous slice by one byte. Example: the first slice covers [0,
            // C) and the next covers [C-1, 2C).
            int addPrev = 0;
            // 循环处理分片，直到文件末尾
            while (currentOffset < fileLength) {
                // 1. 计算当前分片的实际读取长度（处理文件末尾不足一个分片的情况）
                int remaining = fileLength - currentOffset;
                int currentChunk = Math.min(remaining, chunkSize);
                if (set.contains(currentOffset)) {
                    break;
                }
                set.add(currentOffset);

                // 2. 读取当前分片数据
                byte[] buf1 = first.slice(currentOffset, currentChunk + addPrev);
                byte[] buf2 = second.slice(currentOffset, currentChunk + addPrev);

                int buflen = Math.max(buf1.length, buf2.length);
                int index = 0;

                // 3. 首个分片：检查前8字节是否处于不同数据中
                if (prevShouldEquals) {
                    for (int i = 0; i < 8; i++) {
                        if (i >= buf1.length || i >= buf2.length) {
                            return -1;
                        }
                        if (buf1[i] != buf2[i]) {
                            index = i;
                            prevEquals = false;
                        }
                    }
                    prevShouldEquals = false;
                }

                // 4. 跳过当前连续的不同数据
                if (!prevEquals) {
                    while (index < buflen) {
                        if (index >= buf1.length || index >= buf2.length) {
                            return -1;
                        }
                        if (buf1[index] == buf2[index]) {
                            prevEquals = true;
                            break;
                        }
                        index++;
                    }
                }
                // 5. 查找下一个不同字节（超出任一分片长度也视为不同）
                for (int i = index; i < buflen; i++) {
                    if (i >= buf1.length || i >= buf2.length || buf1[i] != buf2[i]) {
                        return currentOffset + i; // 返回绝对偏移
                    }
                }
                // 6. 移动到下一个分片
                currentOffset += currentChunk - 1;
                addPrev = 1;
            }

            return -1; // 无后续差异
        }

        // 后向搜索（查找此前差异）
        public int findPrevDiff(int offset) {
            if (offset <= 0) {
                return -1;
            }
            HashSet<Integer> set = new HashSet<>();
            int currentOffset = offset;
            int chunkSize = 12 * 1024 * 1024; // 12MB分片
            boolean prevEquals = true;
            boolean prevShouldEquals = true;
            int addPrev = 0;
            // 向前循环处理分片
            while (currentOffset < first.length() || currentOffset < second.length()) {
                // Reads the chunk that ends at currentOffset, clamped so it never starts before 0.
                // Example: from offset 800 the chunk is [0, 800). The next round computes start
                // 1-1-1, clamps it to 0, finds 0 already visited and returns -1.
                int currentChunk = Math.min(currentOffset, chunkSize);
                int currentOffsetTemp = currentOffset - currentChunk - addPrev;
                if (currentOffsetTemp < 0) {
                    currentOffsetTemp = 0;
                }
                if (set.contains(currentOffsetTemp)) {
                    break;
                }
                set.add(currentOffsetTemp);

                // 2. 读取当前分片数据
                byte[] buf1 = first.slice(currentOffsetTemp, currentChunk + addPrev);
                byte[] buf2 = second.slice(currentOffsetTemp, currentChunk + addPrev);

                int buflen = Math.max(buf1.length, buf2.length);
                int index = buflen - 1;

                // 3. 首个分片：检查末尾8字节是否处于不同数据中
                if (prevShouldEquals) {
                    // Mirrors the forward search: it checks the 8 bytes just before the start
                    // offset, which form the row above the visible one. index ends on the lowest
                    // differing byte in that window, so the backward skip of that run starts
                    // there.
                    for (int i = index; i >= buflen - 8; i--) {
                        if (i >= buf1.length || i >= buf2.length || buf1[i] != buf2[i]) {
                            index = i;
                            prevEquals = false;
                        }
                    }
                    prevShouldEquals = false;
                }

                // 4. 跳过当前连续的不同数据
                if (!prevEquals) {
                    while (index >= 0) {
                        if (index < buf1.length && index < buf2.length && buf1[index] == buf2[index]) {
                            prevEquals = true;
                            break;
                        }
                        index--;
                    }
                }
                // 5. 向前查找上一个不同字节（超出任一分片长度也视为不同）
                for (int i = index; i >= 0; i--) {
                    if (i >= buf1.length || i >= buf2.length || buf1[i] != buf2[i]) {
                        return currentOffsetTemp + i; // 返回绝对偏移
                    }
                }
                // 6. 移动到上一个分片
                currentOffset -= currentChunk - 1;
                addPrev = 1;
            }
            return -1; // 无此前差异
        }
    }

    public Context context;
    public View loadingView;
    public View thumb;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public DiffAdapter adapter;
    public CountDownTimer hideTimer = null;
    public SearchHelper searchHelper;
    /**
     * Set on the UI thread before each search and read by the background search. The next search
     * may overwrite it.
     */
    private int searchStartRow;
    public float touchStartY = 0;
    /**
     * While true, the scroll listener leaves the thumb where the finger put it, and the thumb is
     * not faded out.
     */
    public boolean isDragging = false;
    public BackgroundTask task1 = null, task2 = null;
    /**
     * Created and owned by this view. Every setFile call reopens this same object for the second
     * file, and it is closed whenever it holds an open file.
     */
    public final PagedFile file2 = new PagedFile(false);
    public PagedFile file1;
    public View recyclerContainer;
    /**
     * Drives the loading overlay. It is written from both the UI thread and background threads.
     */
    public boolean loading = false;
    /**
     * Number of first-row positions the list can scroll through. The scroll listener recomputes it
     * and scrollToFraction reads it. The starting value of 15 is used only until the first scroll.
     */
    public float pageCount = 15;
    public OnResultListener listener;
    public interface OnResultListener {
        void onResult(boolean success);
    }

    public HexCompareView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public HexCompareView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HexCompareView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setListener(OnResultListener listener) {
        this.listener = listener;
    }

    // 初始化视图
    public void init(Context context) {
        // The loading overlay gets an empty click listener so taps on it are consumed instead of
        // reaching the list underneath. The item animator is removed so rebuilding the adapter
        // redraws the rows without animation.
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_two_layer, this, true);
        thumb = view.findViewById(R.id.thumb);

        recyclerView = view.findViewById(R.id.recycler_view);
        view.findViewById(2131231628);
        recyclerContainer = view.findViewById(R.id.recycler_container);
        loadingView = view.findViewById(R.id.loading);

        // 加载时拦截点击
        loadingView.setOnClickListener(v -> {
        });
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);  // 禁用动画

        // 4. 设置拖动条触摸事件
        setupThumbTouch();
        // 5. 添加滚动监听
        addScrollListener();
        // An adapter exists from the start, so the scroll listener can ask for the row height even
        // before setFile runs.
        resetAdapter();
    }

    private int getRvLayoutHeight() {
        return recyclerContainer.getMeasuredHeight();
    }

    private int getRvItemHeight() {
        return adapter.getRowHeight();
    }

    public void nextDiff() {
        // Shows the overlay before the search starts, which blocks the list while the background
        // search runs.
        setLoading(true);
        // The start row is read here, on the UI thread, and the search runs in the background.
        int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
        searchStartRow = pos;
        MainThread.runInBackground(this::searchNextDiff);
    }

    public void prevDiff() {
        setLoading(true);
        int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
        searchStartRow = pos;
        MainThread.runInBackground(this::searchPrevDiff);
    }

    private void searchNextDiff() {
        int pos = searchStartRow;
        // Each row holds 8 bytes, so row 100 starts the search at byte 800.
        int bytePos = pos * 8;
        int ret = getSearchHelper().findNextDiff(bytePos);
        int gotoPos = -1;
        if (ret != -1) {
            // Converts a byte offset back into its row. Example: byte 1234 is in row 154. A result
            // of -1 stays -1, so the caller shows the not-found toast.
            gotoPos = ret / 8;
        }
        int finalGotoPos = gotoPos;
        MainThread.runOnMain(()-> showNextResult(finalGotoPos));
    }

    private SearchHelper getSearchHelper() {
        if (searchHelper == null) {
            // Created lazily and cleared by setFile, so a search always uses the files currently
            // loaded.
            searchHelper = new SearchHelper(file1, file2);
        }
        return searchHelper;
    }

    private void searchPrevDiff() {
        int pos = searchStartRow;
        int bytePos = pos * 8;
        int ret = getSearchHelper().findPrevDiff(bytePos);
        int gotoPos = -1;
        if (ret != -1) {
            gotoPos = ret / 8;
        }
        int finalGotoPos = gotoPos;
        MainThread.runOnMain(()-> showPrevResult(finalGotoPos));
    }

    public void scrollToPosition(int index) {
        // Clamps the row into [0, itemCount - 1]. The scroll is skipped when that row is already
        // the first fully visible one, which avoids a redundant layout pass.
        int maxIndex = adapter.getItemCount();
        if (index >= maxIndex) {
            index = maxIndex -1;
        }
        if (index < 0) {
            index = 0;
        }
        if (layoutManager.findFirstCompletelyVisibleItemPosition() == index) {
            return;
        }
        layoutManager.scrollToPositionWithOffset(index, 0);
    }

    public void setSelectIndex(int index) {
        // Takes a byte offset and divides it by the 8 bytes in each row.
        scrollToPosition(index / 8);
    }

    private void showPrevResult(int index) {
        setLoading(false);
        if (index == -1) {
            ToastUtil.showToast("没有找到上一组不同的数据");
        } else {
            scrollToPosition(index);
        }
    }

    private void showNextResult(int index) {
        setLoading(false);
        if (index == -1) {
            ToastUtil.showToast("没有找到下一组不同的数据");
        } else {
            scrollToPosition(index);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
        // Posting the update makes the visibility change run on the UI thread, whichever thread
        // calls setLoading.
        post(this::updateLoadingView);
    }

    private void updateLoadingView() {
        loadingView.setVisibility(isLoading() ? VISIBLE : GONE);
    }
    public int getDataSize() {
        return Math.max(file1.length(), file2.length());
    }

    public final void setThumbVisible(boolean show) {
        // Passing true fades the thumb to alpha 0 over 300 ms, then hides it. Passing false makes
        // it visible again. The fade is skipped while dragging or when the thumb is already gone.
        int curVis = thumb.getVisibility();
        if (show) {
            if (isDragging || curVis == GONE) {
                return;
            }
            Animator animator = TileCodec.fadeAlpha(thumb, 300, 1.0f, 0.0f, true);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    thumb.setVisibility(GONE);
                    // Restores full opacity after hiding, so the thumb is opaque the next time it
                    // is made visible.
                    thumb.setAlpha(1);
                }
            });
            return;
        }
        if (curVis != VISIBLE) {
            thumb.setVisibility(VISIBLE);
        }
    }

    // 重启拖动条隐藏定时器
    public final void restartThumbTimer() {
        // Every scroll cancels the running countdown and starts a new one, so the fade is pushed
        // back while scrolling goes on. When a countdown ends, the fade is posted 600 ms later,
        // roughly 900 ms after that countdown started.
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        hideTimer = new CountDownTimer(300, 10) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                recyclerView.postDelayed(this::showThumb, 600);
            }

            private void showThumb() {
                setThumbVisible(true);
            }
        };
        hideTimer.start();
    }

    /**
     * 更新自定义拖动条位置（根据 RecyclerView 滚动位置）
     */
    public final void addScrollListener() {
        // 滚动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                restartThumbTimer();
                if (isDragging) {
                    return;
                }
                int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
                int lastVisiblePos = layoutManager.findLastVisibleItemPosition();
                // The two extra rows stand for the list's bottom margin.
                int pageCount = adapter.getItemCount() + 2;
                float targetY;
                if (lastVisiblePos == pageCount  - 1) {
                    targetY = 1;
                    moveThumbToFraction(targetY);
                    return;
                }
                // Subtracts the rows that fit on one screen. Example: 1000 items give 1002, and
                // 800 px of height divided by 40 px rows gives 20, so pageCount is 982. A first
                // visible row of 491 then puts the thumb at 0.5.
                HexCompareView.this.pageCount = pageCount - (float) getRvLayoutHeight() / getRvItemHeight();
                targetY = firstVisiblePos / HexCompareView.this.pageCount;
                // The last row's two-row bottom margin is no position of its own, so the check on
                // pageCount above never matches. A scrolled list ends where it scrolls no further
                // down.
                if (recyclerView.canScrollVertically(-1) && !recyclerView.canScrollVertically(1)) {
                    targetY = 1;
                }
                moveThumbToFraction(targetY);
            }
        });
    }

    /**
     * 根据比例移动拖动条位置
     */
    public final void moveThumbToFraction(float fraction) {
        if (fraction < 0) {
            setThumbVisible(true);
        }
        // The thumb moves along the container height minus its own height. Example: with 800 px
        // and a 100 px thumb, a fraction of 0.5 places it at y 350.
        float moveFraction = getRvLayoutHeight() - thumb.getMeasuredHeight();
        float newY = moveFraction * fraction;
        // Makes the thumb visible at each position update.
        setThumbVisible(false);
        thumb.setY(newY);
    }

    // 设置自定义拖动条触摸事件
    @SuppressLint("ClickableViewAccessibility")
    public final void setupThumbTouch() {
        // Returning true consumes every event, so the thumb alone receives the whole gesture.
        thumb.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartY = event.getY();
                    isDragging = true;
                    thumb.setSelected(true);
                    recyclerView.stopScroll(); // 停止当前滚动
                    break;

                case MotionEvent.ACTION_MOVE:
                    // 计算拖动距离并更新拖动条位置
                    float deltaY = event.getY() - touchStartY;
                    float newY = thumb.getY() + deltaY;
                    int containerHeight = getRvLayoutHeight() - thumb.getMeasuredHeight();
                    // 限制在容器范围内
                    if (newY < 0) {
                        newY = 0;
                    }
                    if (newY > containerHeight) {
                        newY = containerHeight;
                    }
                    thumb.setY(newY);
                    float scrollY = newY;
                    // 滚动 RecyclerView
                    scrollToFraction(scrollY / containerHeight);
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    isDragging = false;
                    thumb.setSelected(false);
                    break;
            }
            return true;
        });
    }

    // 滚动到指定比例位置
    public final void scrollToFraction(float fraction) {
        // Rounds up. Example: with pageCount 982 and fraction 0.5, the list scrolls to row 491,
        // which scrollToPosition then clamps to the list size.
        int targetIndex = (int) Math.ceil(pageCount * fraction);
        scrollToPosition(targetIndex);
    }

    public void setFile(@NonNull PagedFile file1, @NonNull FileEntry entry2, boolean cached) {
        // The first file is passed in already as a PagedFile, while the second is loaded from its
        // entry into this view's own file2.
        task1 = new BackgroundTask(file1, cached);
        task2 = new BackgroundTask(entry2, cached);
        this.file1 = file1;
        searchHelper = null;
        task1.setPagedFile(this.file1);
        task2.setPagedFile(file2);
        // Loads the files in order: task 0 first, then task 1 from continueLoading.
        loadTasks(new BackgroundTask[]{task1, task2}, 0);
    }

    private void finishLoad() {
        resetAdapter();
        setLoading(false);
    }

    public final void loadTasks(BackgroundTask[] tasks, int curTask) {
        // The overlay is turned on only once, when the first task starts, and turned off after the
        // last task or on a failure.
        if (curTask == 0) {
            setLoading(true);
        }
        FileEntry entry = tasks[curTask].entry;
        boolean cached = tasks[curTask].cached;
        // If the task's file is already open, it is not reopened, but the loading chain still
        // continues.
        boolean hasOpen = tasks[curTask].opened;
        PagedFile file = tasks[curTask].getPagedFile();
        if (cached) {
            // The cached path hashes the entry's bytes on the calling thread and compares the
            // result with the cache file kept for this task index.
            String checksum = FileScanTask.md5Hex(entry.readBytes());
            File cacheFile = Layer.testRomFile(curTask);
            boolean cacheValid = checksum.equals(FileScanTask.md5File(cacheFile));
            if (!cacheValid && cacheFile.exists()) {
                // 若cacheFile存在但校验失败，再校验默认路径
                String defaultPath = Layer.getGbaPathDefault();
                if (checksum.equals(FileScanTask.md5File(new File(defaultPath)))) {
                    // The cache file holds other data, so the matching file at the default path
                    // is the one opened.
                    if (!hasOpen) {
                        file.open(new File(defaultPath));
                    }
                    continueLoading(tasks, curTask);
                    return;
                }
            }
            if (cacheValid) {
                if (!hasOpen) {
                    file.open(cacheFile);
                }
                continueLoading(tasks, curTask);
            } else {
                // When no stored copy matches, the entry is imported into the cache file. The
                // chain then continues from onRomLoaded.
                Layer.importAsync(entry, curTask, romResult -> onRomLoaded(hasOpen, file, cacheFile, tasks, curTask, romResult));
            }
        } else {
            // The uncached path opens the file on a background thread. An entry with no file
            // behind it is first copied into a temporary file.
            MainThread.runInBackground(() -> {
                File sourceFile = entry.file;
                if (sourceFile == null) {
                    sourceFile = FileUtils2.createTempFile();
                    entry.copyTo(sourceFile);
                }
                if (!hasOpen) {
                    file.open(sourceFile);
                }
                // An empty file is treated as a failed read. The listener is told false, the chain
                // stops, and the adapter is not rebuilt.
                if (file.isEmpty()) {
                    ToastUtil.makeToast(context, "文件读取失败");
                    if (listener != null) {
                        listener.onResult(false);
                    }
                    setLoading(false);
                    return;
                }
                continueLoading(tasks, curTask);
            });
        }
    }

    private void onRomLoaded(boolean hasOpen, PagedFile file, File cacheFile,
                             BackgroundTask[] tasks, int curTask, Layer.ImportResult romResult) {
        // On success, opens the cache file the import wrote and moves on to the next task. On
        // failure, shows the import message and ends loading.
        if (romResult.success) {
            if (!hasOpen) {
                file.open(cacheFile);
            }
            continueLoading(tasks, curTask);
        } else {
            ToastUtil.makeToast(context, romResult.message);
            if (listener != null) {
                listener.onResult(false);
            }
            setLoading(false);
        }
    }

    public final void continueLoading(BackgroundTask[] tasks, int curTask) {
        int fileIndex = curTask;
        // This may run on a background thread, so the next task is started from that same thread.
        // Only the final adapter rebuild is sent to the main thread.
        if (fileIndex < tasks.length - 1) {
            loadTasks(tasks, curTask + 1);
        } else {
            if (listener != null) {
                // The listener is told true before the adapter is rebuilt on the main thread.
                listener.onResult(true);
            }
            MainThread.runOnMain(this::finishLoad);
        }
    }

    public final void resetAdapter() {
        adapter = null;
        // A new adapter is built over the current file1 and file2 each time, so rows come from
        // whatever files are open now.
        adapter = new DiffAdapter(file1, file2);
        recyclerView.setAdapter(adapter);
    }

    public boolean isBusy() {
        return loading;
    }

    public void releaseResources() {
        // The adapter is detached before the files are closed.
        recyclerView.setAdapter(null);
        // file1 is closed only when there is no task1 or task1 does not report it opened. file2 is
        // closed whenever it holds an open file.
        if (task1 == null || !task1.opened) {
            if (file1 != null && file1.raf != null) {
                file1.close();
            }
        }
        if (file2.raf != null) {
            file2.close();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseResources();
    }

    public boolean isCached() {
        // Needs setFile to have run first, since task1 and task2 are set only there.
        return task1.cached;
    }

    public FileEntry getFile2() {
        return task2.entry;
    }

    public FileEntry getFile1() {
        return task1.entry;
    }
}

/*
 * Shows a ROM's disassembled instructions in a code view, with menu actions to inspect, copy, jump
 * to, search for and export instructions. A search keeps its state in three fields: `matcher`,
 * `foundOffset` and the `coordinateLabel` cancel flag, and `startSearch` resets the last two
 * before each run. `TaskRunner` drives the search through `LifecycleCallbacks`. `onStart` holds
 * the scan loop and records any hit in `foundOffset`. `onResume` then scrolls to the hit or
 * reports the outcome, and `onStop` reports cancellation. The loading dialog is posted with a
 * delay and removed when the search ends, so quick searches never show it.
 */
package com.bralerex.tools.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.MyActionBar;
import com.bralerex.tools.widget.RomDisassemblyCodeView;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import lib.util.ClipboardHelper;
import app.db.callback.LifecycleCallbacks;
import app.db.callback.BeginFinishAction;
import app.ui.dialog.NumberInputDialog;
import app.ui.dialog.HexSearchDialog;
import app.ui.dialog.GameLoader;
import app.ui.dialog.InfoDialog;
import app.ui.dialog.SearchDialog;
import app.tools.core.callbacks.DisassemblyCallback;
import app.editor.callback.FileEntry;
import app.garnelio.editor.menu.MenuItemFactory;
import app.cache.InstructionMatcher;
import app.cache.OptionBuilder;
import app.loader.delay.TaskRunner;
import app.util.ToastUtil;
import app.util.NumberUtils;
import app.disasm.thumb.ThumbDecoder.Instruction;
import app.disasm.thumb.SymbolResolver;
import app.assets.io.FileUtils2;

public class DisassemblyActivity extends RomBaseActivity {

    /**
     * Search result bar; it is shown after a hit and hidden by its close button or by the back
     * key.
     */
    public View panelView;

    public RomDisassemblyCodeView intervalLayout;
    /**
     * Kept in a field so `removeCallbacks` can remove the same instance that `onCreate` of the
     * search callback posted.
     */
    public Runnable showLoadingRunnable;
    public GameLoader loadingDialog;
    /**
     * Instruction details dialog; its cancel button steps to the previous instruction and its
     * confirm button to the next.
     */
    public InfoDialog dirty;
    public HexSearchDialog startIndexEdit;

    public SearchDialog searchDialog;

    // 搜索支持
    public TaskRunner taskRunner = new TaskRunner();
    /**
     * Cancel flag: `cancelSearch` sets it, `startSearch` clears it, and the scan loop checks it
     * before each group of instructions.
     */
    public AtomicBoolean coordinateLabel = new AtomicBoolean(false);
    /**
     * Last matcher used; the next and previous buttons reuse it, and while it is null they only
     * show the input error toast.
     */
    public InstructionMatcher matcher = null;

    /**
     * Despite its name, stores the hit offset that `onResume` reads and returns it unchanged; it
     * does not touch the loading dialog.
     */
    public static int setLoading(DisassemblyActivity activity, int offset) {
        activity.foundOffset = offset;
        return offset;
    }

    public static void toastExported(DisassemblyActivity activity, String s) {
        activity.showToast(s);
    }

    public static void toastNotFound(DisassemblyActivity activity, String s) {
        activity.showToast(s);
    }

    public static GameLoader getLoadingDialog(DisassemblyActivity activity) {
        return activity.loadingDialog;
    }

    public static void toastSearchCancelled(DisassemblyActivity activity, String s) {
        activity.showToast(s);
    }

    public static Handler handlerForPost(DisassemblyActivity activity) {
        return activity.handler;
    }

    public static Handler handlerForRemove(DisassemblyActivity activity) {
        return activity.handler;
    }

    public static Handler handlerForDelay(DisassemblyActivity activity) {
        return activity.handler;
    }

    public static int getFoundOffset(DisassemblyActivity activity) {
        return activity.foundOffset;
    }

    public static Runnable getLoadingRunnable(DisassemblyActivity activity) {
        return activity.showLoadingRunnable;
    }

    public static View getPanel(DisassemblyActivity activity) {
        return activity.panelView;
    }

    public static InstructionMatcher getMatcher(DisassemblyActivity activity) {
        return activity.matcher;
    }

    public static void showSearchCancelled(DisassemblyActivity activity, String s) {
        activity.showToast(s);
    }

    /**
     * Returns the flag object rather than its value, so callers must call `get()`.
     */
    public static AtomicBoolean isCancelled(DisassemblyActivity activity) {
        return activity.coordinateLabel;
    }

    public static RomDisassemblyCodeView getCodeView(DisassemblyActivity activity) {
        return activity.intervalLayout;
    }

    public static void toastExportFailed(DisassemblyActivity activity, String s) {
        activity.showToast(s);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disassembly);
        // Binds `rom` to the code view before any menu action can ask it for offsets.
        initViews();

        MyActionBar bar = getOrCreateActionBar();
        bar.setMenuItems(MenuItemFactory.getDisassemblyMenuItems(), false);
        bar.setOnMoreMenuClickListener((position, option) -> onMoreMenuAction(position, option));

        HexSearchDialog addressDialog = new HexSearchDialog(context, "跳转到地址");
        // The validator's boolean result comes from `jumpToAddress`, which returns false for empty
        // or out-of-range input.
        addressDialog.setValidator(offset -> jumpToAddress(offset));
        startIndexEdit = addressDialog;

        GameLoader dirty = new GameLoader(context);
        dirty.setShowTitle(true);
        {
            dirty.setIndicatorSize(70);
        }
        loadingDialog = dirty;
        loadingDialog.setOnClickListener(view -> onCancelClick(view));
        showLoadingRunnable = () -> showLoading();

        searchDialog = new SearchDialog(context);
        searchDialog.setListener((matcher, searchDown) -> startSearch(matcher, searchDown));

        InfoDialog loading = new InfoDialog(context);
        loading.setCancelAction(() -> jumpToTop());
        loading.setConfirmAction(() -> jumpToBottom());
        this.dirty = loading;

        findViewById(R.id.click_search_close).setOnClickListener(view -> onCloseSearch(view));
        findViewById(R.id.click_search_next).setOnClickListener(view -> onSearchDownClick(view));
        findViewById(R.id.click_search_pre).setOnClickListener(view -> onSearchUpClick(view));
    }

    @Override
    public void onBackPressed() {
        // 点击了返回键

        if( panelView.getVisibility() == View.VISIBLE ){
            panelView.setVisibility(View.GONE);
            return;
        }

        // 父类处理
        super.onBackPressed();
    }

    private void onMoreMenuAction(int position, OptionBuilder item) {
        switch (item.action) {

            case ANALYSIS: {
                gotoOffset(intervalLayout.getSelectedOffset());
                break;
            }
            case SEARCH: {
                // 搜索
                searchDialog.show(matcher);
                break;
            }
            case EXPORT: {
                // 导出
                showExportDialog();
                break;
            }
            case COPY: {
                // 复制
                copySelected();
                break;
            }
            case GOTO: {
                // 跳转到某个地址
                startIndexEdit.setHint("0~" + NumberUtils.toHex(intervalLayout.getRomMaxOffset()));
                startIndexEdit.show();
                break;
            }
            default: {

            }
        }
    }

    public final void initViews() {
        intervalLayout = findViewById(R.id.interval_layout);
        panelView = findViewById(R.id.click_search_panel);
        intervalLayout.setRomReader(rom);
    }

    private void onSearchUpClick(View view) {
        startSearch(matcher, false);
    }

    private void onSearchDownClick(View view) {
        startSearch(matcher, true);
    }

    private void onCancelClick(View view) {
        cancelSearch();
    }

    private void onCloseSearch(View view) {
        panelView.setVisibility(View.GONE);
    }

    /**
     * An offset of -1 means nothing is selected, the same value the code view's
     * `getSelectedOffset` returns here.
     */
    public final void gotoOffset(int offset) {
        if (offset == -1) {
            showToast("无选中数据");
            return;
        }

        Instruction inst = rom.decodeOp(offset);

        List<String> describes = SymbolResolver.resolve(inst);
        // A placeholder line makes sure the details dialog always has at least one description.
        if (describes.isEmpty())
            describes.add("无法解析");

        dirty.showDetails(inst, describes);
    }

    public final void copySelected() {
        Instruction inst;

        {
            int offset = intervalLayout.getSelectedOffset();
            if (offset == -1) {
                showToast("无选中数据");
                return;
            }

            inst = rom.decodeOp(offset);
        }

        // Copies the instruction with space separators, while the export writes tabs.
        String text = inst.toDelimited(' ');
        // Only a true result gives a toast; a false one passes silently.
        if (ClipboardHelper.copyToClipboard(text)) {
            ToastUtil.showToast("复制成功");
        }
    }

    // 搜索结果
    public int foundOffset = -1;

    public final void startSearch(InstructionMatcher matcher, boolean searchDown) {
        if (matcher == null) {
            showToast("搜索内容输入有误，请重新输入");
            return;
        }

        // Saved so the search bar's next and previous buttons repeat this query.
        this.matcher = matcher;

        // 恢复状态
        coordinateLabel.set(false);
        // Clears any hit left by the previous search, so a failed run cannot scroll to a stale
        // offset.
        foundOffset = -1;

        // 开始搜索
        taskRunner.run(new LifecycleCallbacks() {

            @Override
            public void onCreate() {
                // 延时500毫秒检验是否显示Loading提示
                handlerForDelay(DisassemblyActivity.this).postDelayed(getLoadingRunnable(DisassemblyActivity.this), 500);
            }

            @Override
            public void onResume() {

                // 移除Loading提示
                handlerForPost(DisassemblyActivity.this).removeCallbacks(getLoadingRunnable(DisassemblyActivity.this));

                // 关闭Loading提示
                getLoadingDialog(DisassemblyActivity.this).dismiss();

                // 判断是否被取消了
                if (isCancelled(DisassemblyActivity.this).get()) {

                    toastSearchCancelled(DisassemblyActivity.this, "搜索已取消");
                    return;
                }

                // 判断是否找到匹配结果
                if (getFoundOffset(DisassemblyActivity.this) == -1) {

                    toastNotFound(DisassemblyActivity.this, "未找到匹配结果");
                    return;
                }

                // 让布局滚动到匹配的位置
                getCodeView(DisassemblyActivity.this).scrollToOffset(getFoundOffset(DisassemblyActivity.this), true);

                // 显示下方搜索栏
                getPanel(DisassemblyActivity.this).setVisibility(View.VISIBLE);
            }

            @Override
            public void onStop() {

                // 移除Loading提示
                handlerForRemove(DisassemblyActivity.this).removeCallbacks(getLoadingRunnable(DisassemblyActivity.this));

                // 关闭Loading提示
                getLoadingDialog(DisassemblyActivity.this).dismiss();

                // This path always reports cancellation, with no check of `foundOffset`.
                showSearchCancelled(DisassemblyActivity.this, "搜索已取消");
            }

            @Override
            public void onStart() {

                // 获取上次选中的地址
                int lastOffset = getCodeView(DisassemblyActivity.this).getSelectedOrStartOffset();

                // 修正地址范围
                int endOffset = DisassemblyActivity.this.rom.size() - 4;

                // 开始循环搜索
                for (int pos = lastOffset; !isCancelled(DisassemblyActivity.this).get(); ) {

                    // 判断是否越界
                    if (searchDown && pos > endOffset || !searchDown && pos < 0)
                        break;

                    // 处理4个指令
                    for (Instruction inst : DisassemblyActivity.this.rom.decodeOps(pos, 4)) {
                        // Clears bit 27 so addresses compare with plain offsets, e.g. 0x08000100
                        // becomes 0x100.
                        int addr = inst.getAddress() & 0xf7ffffff;
                        // 跳过选中位置本身
                        if (lastOffset == addr)
                            continue;
                        // Each group is read forward from pos, so going up the first group also
                        // holds rows below the selection; those are skipped.
                        if (!searchDown && addr > lastOffset)
                            continue;

                        // 判断是否匹配
                        if (getMatcher(DisassemblyActivity.this).matches(inst)) {

                            // Records the hit and returns at once, so only the first match in scan
                            // order is kept.
                            setLoading(DisassemblyActivity.this, addr);
                            // 退出
                            return;
                        }

                    }

                    if (getFoundOffset(DisassemblyActivity.this) != -1)
                        return;

                    // The position moves by four bytes per group, whatever the decoded lengths
                    // were, so groups can overlap. Matches already checked fail again and hits are
                    // never doubled.
                    if (searchDown) {
                        pos += 4;
                    } else {
                        pos -= 4;
                    }
                }

            }
        });
    }

    private void showLoading() {
        getLoadingDialog(this).show2();
    }

    private void jumpToBottom() {
        // Returns -1 when the selection is already at the last instruction; otherwise the details
        // dialog is shown for the new row.
        int offset = intervalLayout.selectNextInstruction();
        if (offset != -1)
            gotoOffset(offset);
        else
            showToast("已到达底部");
    }

    private void jumpToTop() {
        // Mirror of `jumpToBottom`; -1 means the top has been reached.
        int offset = intervalLayout.scrollToPreviousInstruction();
        if (offset != -1)
            gotoOffset(offset);
        else
            showToast("已到达顶部");
    }

    private boolean jumpToAddress(int offset) {
        // -1 stands for empty input here.
        if (offset == -1) {
            showToast("请输入跳转地址");
            return false;
        }

        // Input such as 0x08000200 becomes 0x200. Bit 31 is kept, so values with it set stay
        // negative and the range check rejects them.
        offset = offset & 0xf7ffffff;

        int max = intervalLayout.getRomMaxOffset();
        if (offset < 0 || offset > max) {
            showToast("地址超出范围");
            return false;
        }

        jumpTo(offset);
        return true;
    }

    public final void jumpTo(int offset) {
        // Moves the view's start offset only; the current selection is left as it was.
        intervalLayout.setStartOffset(offset);
    }

    public final void cancelSearch() {
        // The flag is set before the runner is cancelled, so the scan loop stops at its next
        // check.
        coordinateLabel.set(true);

        taskRunner.cancel();
    }

    public final void showExportDialog() {
        int offset = intervalLayout.getSelectedOffset();
        if (offset == -1) {
            showToast("请先选择起始行");
            return;
        }

        NumberInputDialog dirty = new NumberInputDialog(context);
        dirty.setTitle("导出行数");
        dirty.setValue(1);
        dirty.setHexFlag(true);
        // The offset is captured now, so changing the selection while the dialog is open does not
        // change what is exported.
        dirty.setConfirmListener(num -> exportLines(offset, num));
        dirty.show();
    }

    private void exportLines(int offset, Number num) {
        int number = num.intValue();

        // The default name holds the start offset in hex, e.g. offset 0x1a0 gives `asm_1a0.txt`.
        File file = new File(FileUtils2.getSavedDirectory(3), "asm_" + Integer.toHexString(offset) + ".txt");

        // The chosen file, the start offset and the line count all go to `DisassemblyCallback`,
        // built with this activity.
        FileBrowserActivity.startSaveFile(context, "导出...", file, "txt", new DisassemblyCallback(this, offset, number));
    }

    // 在后台把从 start 开始的 count 条指令写入目标文件
    private void writeLines(int start, int count, FileEntry target) {
        // `begin` builds and writes the text; `finish` reports the result with a toast.
        saveActionList(new BeginFinishAction() {

            @Override
            public void begin() {
                StringBuilder builder = new StringBuilder();
                int offset = start;
                int size = DisassemblyActivity.this.rom.size();
                int lines = 0;
                Instruction inst;
                // Each step moves by the decoded instruction's own byte length, so lines follow
                // one another. With lengths 2, 4 and 2 from 0x100, the rows are 0x100, 0x102 and
                // 0x106. The loop also stops at the end of the ROM, so fewer than `count` lines
                // may be written.
                for (; lines < count && offset < size; offset += inst.getByteLength(), lines++) {
                    inst = DisassemblyActivity.this.rom.decodeOp(offset);
                    builder.append(inst.toDelimited('\t'));
                    builder.append("\n");
                }
                // `getBytes()` uses the platform's default charset.
                FileUtils2.writeBytes(builder.toString().getBytes(), target);
            }

            @Override
            public void finish() {
                // Success is judged only by whether the target file exists afterwards.
                if (target.exists()) {
                    toastExported(DisassemblyActivity.this, "已导出" + target.getPath());
                } else {
                    toastExportFailed(DisassemblyActivity.this, "导出失败");
                }
            }
        });
    }

    /**
     * Public entry point for writing an export; it only hands its arguments to the private
     * `writeLines`.
     */
    public void exportLinesAt(int start, int count, FileEntry target) {
        writeLines(start, count, target);
    }



}

/*
 * Shows a file's bytes in an editable hex grid (HexEditorView), and can switch to a comparison
 * view (HexCompareView) that is created only when needed and shares the same container. Taps on
 * toolbar buttons, the drop-down menu, dialogs and the custom hex keyboard go through private
 * handlers to whichever view is showing. The views report back through the SearchCallback and
 * ProgressCallback methods and through listener objects, which update the bars, the labels and
 * which menu items are enabled. Search and replace state sits in fields shared by the find,
 * replace and onFound paths. initViews, called from onCreate, must run before anything else,
 * because it builds the grid, the dialogs and every listener.
 */
package com.bralerex.tools.activity.hex;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.bralerex.tools.R;
import com.bralerex.tools.activity.FileBrowserActivity;
import com.bralerex.tools.base.BaseActivity;
import com.bralerex.tools.widget.HexCompareView;
import com.bralerex.tools.widget.HexEditorView;
import com.bralerex.tools.widget.keyboard.CustomKeyBoardView;
import com.bralerex.tools.widget.keyboard.HexEditorKeyBoard;

import java.io.File;
import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.fn.compare.TileFormat;
import lib.util.ClipboardHelper;
import app.app.core.core.core.activity.DensityUtils;
import app.app.core.core.core.util.StringUtils;
import LordaLia.LordaLia.EmptyStub.EmptyStub.EmptyStub.ui.EmptyHolder;
import app.hex.view.grid.HexEditorAction;
import app.hex.view.grid.HexViewAdapter;
import app.hex.view.grid.HexEditorExtension;
import app.hex.view.grid.HexEditorTask;
import app.tools.core.settings.AppContext;
import app.cache.codec.image.PlotData;
import app.settings.MenuAction;
import app.ui.dialog.ActionDialog;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.HexInputDialog;
import app.ui.dialog.HexInputDialog2;
import app.ui.dialog.HexSearchDialog;
import app.ui.dialog.OptionDialog2;
import app.ui.dialog.ToolSettingsDialog;
import app.editor.callback.FileEntry;
import app.garnelio.editor.menu.MenuItemFactory;
import app.cache.QualifiedName;
import app.cache.IntPair2;
import app.cache.OptionBuilder;
import app.mapeditor.tileselect.ValueListWindow;
import app.cache.codec.image.PlotData;
import app.util.HexFormat;
import app.util.PermissionUtils;
import app.util.ToastUtil;
import app.cache.io.ByteUtils;
import app.assets.io.FileUtils2;
import app.gba.core.assets.io.Layer;

/**
 * The activity passes itself as the callback to findNext, findPrevious and replaceAll, so match
 * results come back through onFound and replace counts through onProgress.
 */
public class HexEditorActivity extends BaseActivity implements
        HexEditorView.SearchCallback,
        HexEditorView.ProgressCallback {

    /**
     * Values of inputMode. They tell selectAt which field the shared address dialog is editing.
     */
    private static final int INPUT_MODE_START = 0;
    private static final int INPUT_MODE_END = 1;
    private static final int INPUT_MODE_JUMP = 2;

    /**
     * Opened from the COPY menu item, and only when the grid has a selection. Each option id
     * selects one clipboard format in onCopyMenuClick.
     */
    public OptionDialog2 copyDialog;
    public HexInputDialog2 searchDialog;
    public View replaceBar;
    public TextView fileNameLabel;
    public HexInputDialog replaceInputDialog;
    public TextView endAddressView;
    public View emptyView;
    /**
     * Single address dialog shared by the start-address, end-address and go-to actions. inputMode
     * records which of them opened it.
     */
    public HexSearchDialog addressDialog;
    public HexCompareView compareView;
    public ValueListWindow menuWindow;
    public View multiSelectBar;
    public HexEditorKeyBoard keyBoard;
    public TextView replaceValueView;
    public ViewGroup container;
    public View nextDiffButton;
    public TextView infoLabel;
    public HexEditorView hexView;
    public View menuAnchor;
    public View closeButton;
    public View replaceAllButton;
    public View findNextButton;
    public View prevDiffButton;
    public View undoButton;
    public View singleSelectBar;
    /**
     * Opened from the PASTE menu item, and only when the grid has a cursor. onPasteMenuClick
     * chooses between raw clipboard bytes and parsed clipboard text.
     */
    public ActionDialog pasteDialog;
    public View redoButton;
    public View searchBar;
    public View selectionBar;
    public ToolSettingsDialog toolSettingsDialog;
    public HorizontalScrollView replaceScrollView;
    public TextView startAddressView;
    /**
     * Built once in initDialogs with no confirm listener. loadFile sets a new confirm listener
     * each time it shows the dialog.
     */
    public ConfirmDialog reloadDialog;
    /**
     * Time the menu was last dismissed. onMenuAnchorClick ignores taps within 500 ms of it, so the
     * tap that closes the menu does not open it again at once.
     */
    public long lastTapTime = 0L;
    /**
     * Starts at -1, which matches no case in selectAt. Until an address action sets it, the dialog
     * only range-checks its input.
     */
    public int inputMode = -1;
    /**
     * Reset to NONE whenever the menu opens and set when an item is chosen. onMenuDismiss
     * refreshes the grid only if nothing was chosen.
     */
    public MenuAction currentAction = MenuAction.NONE;
    /**
     * True when the loaded file came in through the GBA path (isMain). It turns on address masking
     * in selectAt and becomes the isMain flag for a comparison.
     */
    public boolean gbaMode = false;
    /**
     * Pattern of the current search. showSearchDialog clears it, and onSearchConfirm sets it, so
     * null means no search has been confirmed. The replace methods return silently while it is
     * null.
     */
    public byte[] findBytes = null;
    /**
     * Replacement value last applied or entered. The replace-bar toggle and the replace-all button
     * both reuse it.
     */
    public byte[] replaceBytes = null;
    /**
     * Result passed to the last onFound call, which is -1 after a miss. If the cursor still sits
     * on the previous hit, onFound reports the last match instead of a plain no-match.
     */
    public int lastFoundIndex = -1;
    /**
     * Direction of the search in flight. searchNext and searchPrevious set it, and onFound reads
     * it to word its message and to set one of the two reached flags.
     */
    public boolean searchingForward = true;
    public boolean reachedEnd = false;
    public boolean reachedStart = false;
    /**
     * Starts true. While it is true, replaceCurrent writes but does not move on to the next match,
     * and then clears it, so later replace taps do move on. onReplaceInput sets it back to true.
     */
    public boolean skipFindAfterReplace = true;
    /**
     * Set just before replaceCurrent triggers find-next. It makes onFindNextClick search past the
     * replaced bytes, and onFound clears it on a miss.
     */
    public boolean replacing = false;
    /**
     * Whether the last replaceCurrent call actually wrote bytes. onFound uses it to skip the
     * nothing-to-replace toast after a write.
     */
    public boolean lastReplaced = false;
    /**
     * Value and position text last shown by updateInfo. copyInfo copies one of them according to
     * the mode setting.
     */
    public String lastSection = "";
    public String lastPosition = "";
    /**
     * Text of the last go-to address. showGotoDialog uses it to prefill the dialog.
     */
    public String lastGotoAddress = "";
    public long lastBackTime = 0L;

    /**
     * The static accessors and forwarders below let the anonymous listener classes reach fields
     * and methods of the activity.
     */
    public static View getSingleSelectBar(HexEditorActivity activity) {
        return activity.singleSelectBar;
    }

    /**
     * Posted from onReplaceInput so that it runs after the new replace text has been laid out.
     */
    private void scrollReplaceToStart() {
        replaceScrollView.fullScroll(View.FOCUS_LEFT);
    }

    /**
     * findBytes is still null here only if the dialog closed without a confirmed search, because
     * showSearchDialog clears it before showing the dialog.
     */
    private void onSearchDismiss(DialogInterface dialog) {
        if (findBytes == null) {
            hexView().refresh();
        }
    }

    private void onPasteDismiss(DialogInterface dialog) {
        hexView().refresh();
    }

    /**
     * The tag holds the (start, end) pair that updateInfo last rendered. Rendering it again picks
     * up changed display settings. Before the first updateInfo call there is no tag and nothing
     * happens.
     */
    private void syncInfoLabel() {
        IntPair2 tag = (IntPair2) infoLabel.getTag();
        if (tag != null) {
            updateInfo(tag.first, tag.second);
        }
    }

    private void onNextDiffClick(View v) {
        getCompareView().nextDiff();
    }

    /**
     * The first tap opens the replace bar with an empty value and replace-all disabled. Once the
     * bar is visible, a tap replaces the current match with replaceBytes, and a null value
     * produces the enter-data toast.
     */
    private void onReplaceToggle(View v) {
        if (replaceBar.getVisibility() == View.GONE) {
            replaceBar.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.INVISIBLE);
            replaceValueView.setText("");
            replaceAllButton.setEnabled(false);
            replaceBytes = null;
        } else {
            replaceCurrent(replaceBytes);
        }
    }

    /**
     * Only the go-to action remembers the typed text. Start and end edits take their prefill from
     * the address labels instead.
     */
    private void onAddressDismiss(DialogInterface dialog) {
        if (inputMode == INPUT_MODE_JUMP) {
            lastGotoAddress = addressDialog.getInputText();
        }
        hexView().refresh();
    }

    private void onPrevDiffClick(View v) {
        getCompareView().prevDiff();
    }

    private void onFilePicked(boolean isMain, boolean isCompare, FileEntry target) {
        loadFile(target, isMain, isCompare);
    }

    /**
     * Runs on every dismissal. The timestamp feeds the 500 ms guard in onMenuAnchorClick.
     */
    private void onMenuDismiss() {
        lastTapTime = System.currentTimeMillis();
        if (currentAction == MenuAction.NONE) {
            hexView().refresh();
        }
    }

    /**
     * Hides the editor, the undo and redo buttons, and shows the diff navigation. gbaMode follows
     * the kind of file being compared.
     */
    private void enterCompareLayout(HexCompareView view, HexEditorView hexView, boolean isMain) {
        view.setVisibility(View.VISIBLE);
        hexView.setVisibility(View.GONE);
        undoButton.setVisibility(View.GONE);
        redoButton.setVisibility(View.GONE);
        prevDiffButton.setVisibility(View.VISIBLE);
        nextDiffButton.setVisibility(View.VISIBLE);
        gbaMode = isMain;
    }

    public static void lockMenu(HexEditorActivity activity, boolean locked) {
        activity.setMenuLocked(locked);
    }

    /**
     * Validator for the address dialog. A value of -1 is treated as unparsable input. It returns
     * false only when the address is rejected, and the start and end cases read the integer tags
     * that setSelectRange stores, so those tags must already be set.
     */
    private boolean selectAt(int value) {
        boolean handled;
        if (value == -1) {
            showToast("地址输入有误");
            return false;
        }
        if (gbaMode) {
            // strip the GBA ROM base bit (0x08000000)
            value = value & 0xf7ffffff;
        }
        // maxIndex is the data size minus one. With 0x100 bytes, valid addresses run from 0 to
        // 0xFF.
        int maxIndex = getMaxIndex();
        if (value < 0 || value > maxIndex) {
            showToast("地址超出范围");
            return false;
        }
        handled = false;
        switch (inputMode) {
            case INPUT_MODE_START: {
                int endIndex = (Integer) endAddressView.getTag();
                if (value <= endIndex) {
                    // Only the start changes, because -1 leaves the end tag as it is.
                    setSelectRange(value, -1);
                    hexView().setSelectStartIndex(value);
                } else {
                    showToast("开始地址不能大于结束地址");
                    handled = true;
                }
                break;
            }
            case INPUT_MODE_END: {
                int startIndex = (Integer) startAddressView.getTag();
                if (value >= startIndex) {
                    setSelectRange(-1, value);
                    // The label keeps the inclusive end, while the view receives value + 1. A
                    // typed end of 0x1F therefore becomes 0x20 in the view.
                    hexView().setSelectEndIndex(value + 1);
                } else {
                    showToast("结束地址不能小于开始地址");
                    handled = true;
                }
                break;
            }
            case INPUT_MODE_JUMP: {
                if (isCompareShown()) {
                    getCompareView().setSelectIndex(value);
                } else {
                    hexView().setSelectIndex(value);
                }
                break;
            }
        }
        // Returns true for every accepted address, including the case where inputMode matches no
        // case.
        return !handled;
    }

    public static View getReplaceBar(HexEditorActivity activity) {
        return activity.replaceBar;
    }

    private void onMenuItemSelected(int position, OptionBuilder item) {
        // The action is stored first so that onMenuDismiss can see that an item was chosen and
        // skip its refresh.
        MenuAction action = (this.currentAction = item.action);
        switch (action) {
            case IMPORT_GBA:
                importFile(true, false);
                break;
            case IMPORT_FILE:
                importFile(false, false);
                break;
            case COMPARE_FILE:
                // The comparison reuses gbaMode as isMain, so the browser opens with the same file
                // kind as the file already loaded.
                importFile(this.gbaMode, true);
                break;
            case SAVE:
                save(null);
                break;
            case SAVE_AS:
                showSaveAsDialog();
                break;
            case GOTO:
                showGotoDialog();
                break;
            case SEARCH:
                showSearchDialog();
                break;
            case COPY:
                if (hexView().hasSelection()) {
                    copyDialog.show();
                } else {
                    hexView().refresh();
                    ToastUtil.showToast("未选中数据");
                }
                break;
            case PASTE:
                if (hexView().hasSelectedIndex()) {
                    pasteDialog.show();
                } else {
                    hexView().refresh();
                    ToastUtil.showToast("未指定粘贴位置");
                }
                break;
            default:
                break;
        }
    }

    private void onCloseClick(View v) {
        searchBar.setVisibility(View.GONE);
        replaceBar.setVisibility(View.GONE);
    }

    /**
     * The undo and redo state is refreshed only when the view reports that a step was actually
     * undone.
     */
    private void onUndoClick(View v) {
        if (hexView().undo()) {
            refreshUndoState();
        }
    }

    private void onReplaceValueClick(View v) {
        showReplaceInputDialog();
    }

    public static void toggleEmptyView(HexEditorActivity activity, boolean visible) {
        activity.showEmptyView(visible);
    }

    /**
     * Delegates to closeButton, so both controls hide the search and replace bars through
     * onCloseClick.
     */
    private void onCloseTap(View v) {
        closeButton.performClick();
    }

    public static View getSelectionBar(HexEditorActivity activity) {
        return activity.selectionBar;
    }

    private void onFileSaved() {
        refreshUndoState();
        updateAddressRange();
    }

    public static View getSearchBar(HexEditorActivity activity) {
        return activity.searchBar;
    }

    private void onSettingsClick(View v) {
        showToolSettings();
    }

    /**
     * The first option pastes raw bytes from the clipboard helper. The second parses clipboard
     * text, and any other id or empty text ends in the empty-clipboard toast. The bytes are
     * written at the cursor.
     */
    private void onPasteMenuClick(View v) {
        byte[] bytes;
        switch (v.getId()) {
            case 2131230993:
                bytes = ClipboardHelper.getBytes();
                break;
            case 2131230994: {
                String text = ClipboardHelper.getClipboardText();
                if (text != null && !text.isEmpty()) {
                    StringBuilder builder = new StringBuilder();
                    // Every run of hex digits is kept and joined together, and everything else is
                    // dropped. "12 3" becomes "123".
                    Matcher matcher = Pattern.compile("[\\dA-Fa-f]+").matcher(text);
                    while (matcher.find()) {
                        builder.append(matcher.group());
                    }
                    // An odd count gets a '0' before the last digit. "123" becomes "1203", giving
                    // bytes 0x12 and 0x03.
                    if (builder.length() % 2 != 0) {
                        builder.insert(builder.length() - 1, '0');
                    }
                    bytes = ByteUtils.hexToBytes(builder.toString());
                    break;
                }
            }
            // empty clipboard text falls through to "no data"
            default:
                bytes = null;
                break;
        }
        if (bytes != null && bytes.length > 0) {
            int selectedIndex = hexView().getSelectedIndex();
            hexView().writeBytes(selectedIndex, bytes);
            refreshUndoState();
        } else {
            ToastUtil.showToast("剪贴板内容为空");
        }
    }

    public static void selectRange(HexEditorActivity activity, int start, int end) {
        activity.setSelectRange(start, end);
    }

    public static void refreshAddressRange(HexEditorActivity activity) {
        activity.updateAddressRange();
    }

    private void onImportFileClick(View v) {
        importFile(false, false);
    }

    private void onRedoClick(View v) {
        if (hexView().redo()) {
            refreshUndoState();
        }
    }

    private void onReplaceAllClick(View v) {
        replaceAll(replaceBytes);
    }

    private void onSaveAsPicked(FileEntry target) {
        save(new File(target.getPath()));
    }

    /**
     * Prefills the shared dialog with the current start label. selectAt then handles the value as
     * a start address.
     */
    private void onStartAddressClick(View v) {
        inputMode = INPUT_MODE_START;
        HexSearchDialog dialog = addressDialog;
        dialog.setTitle("输入开始地址");
        dialog.setText(startAddressView.getText().toString());
        dialog.show();
    }

    private void onEndAddressClick(View v) {
        inputMode = INPUT_MODE_END;
        HexSearchDialog dialog = addressDialog;
        dialog.setTitle("输入结束地址");
        dialog.setText(endAddressView.getText().toString());
        dialog.show();
    }

    /**
     * GBA imports use the title for opening a GBA file and browser type 0. Other files use type 7.
     * The HexEditorAction passed along carries both flags.
     */
    private void showFileBrowser(boolean isMain, boolean isCompare) {
        FileBrowserActivity.startWithType(
                this,
                isMain ? "打开gba文件" : "打开其它文件",
                isMain ? 0 : 7,
                new HexEditorAction(this, isMain, isCompare));
    }

    private void onInfoClick(View v) {
        cycleDisplayFormat();
    }

    private void onSearchClosed() {
        searchBar.setVisibility(View.GONE);
        replaceBar.setVisibility(View.GONE);
    }

    /**
     * Chooses where find-next starts. After a replace it searches past the replaced bytes. After a
     * miss at the end it wraps from just before the cursor. Otherwise it searches from just past
     * the current match.
     */
    private void onFindNextClick(View v) {
        int index = hexView().getSelectedIndex();
        if (replacing) {
            byte[] value = findBytes;
            // Example: the match at 0x10 with a 4-byte pattern was just replaced, so the search
            // resumes at 0x14 and counts a match starting there.
            searchNext(value, index + value.length, false, true);
            return;
        }
        if (reachedEnd) {
            byte[] value = findBytes;
            // Steps back by one pattern length, clamped at 0, and passes wrapped = true.
            searchNext(value, Math.max(0, index - value.length), true, false);
        } else {
            byte[] value = findBytes;
            searchNext(value, index + value.length, false, false);
        }
    }

    /**
     * Returning true consumes the long press, so the click handler that cycles formats does not
     * also fire.
     */
    private boolean onInfoLongClick(View v) {
        copyInfo();
        return true;
    }

    public static TextView getFileNameLabel(HexEditorActivity activity) {
        return activity.fileNameLabel;
    }

    private void onImportGbaClick(View v) {
        importFile(true, false);
    }

    /**
     * The first search starts at the cursor with includeStart set. The dialog's reversed flag
     * arrives here already inverted into forward.
     */
    private void onSearchConfirm(byte[] data, boolean forward) {
        findBytes = data;
        int searchStart = hexView().getSelectedIndex();
        if (forward) {
            searchNext(data, searchStart, false, true);
        } else {
            searchPrevious(data, searchStart, false, true);
        }
    }

    private void onCopyDismiss(DialogInterface dialog) {
        hexView().refresh();
    }

    /**
     * The start and end tags are inclusive, so start 0x10 and end 0x1F read 16 bytes. Each option
     * id selects raw bytes, a hex string or a hex dump.
     */
    private void onCopyMenuClick(View v) {
        int start = (Integer) startAddressView.getTag();
        int end = (Integer) endAddressView.getTag();
        byte[] bytes = hexView().readBytes(start, end - start + 1);
        switch (v.getId()) {
            case 2131230891:
                ClipboardHelper.copyBytes(bytes);
                ToastUtil.showToast("复制成功");
                break;
            case 2131230892:
                if (ClipboardHelper.copyToClipboard(ByteUtils.bytesToHex(bytes))) {
                    ToastUtil.showToast("复制成功");
                    break;
                }
                ToastUtil.showToast("复制失败");
                break;
            case 2131230893: {
                // hex dump: 8 bytes per line with address and printable characters
                StringBuilder builder = new StringBuilder();
                // Lines are 8-byte aligned. For start 0x0A and end 0x11, the dump covers the lines
                // at 0x08 and 0x10.
                int line = start / 8;
                int lastLine = end / 8;
                int byteIndex = 0;
                do {
                    int lineAddress = line * 8;
                    String address = StringUtils.padToLength(Integer.toHexString(lineAddress).toUpperCase(), 8);
                    if (builder.length() > 0) {
                        builder.append('\n');
                    }
                    builder.append(address);
                    char[] chars = new char[8];
                    for (int column = 0; column < 8; column++) {
                        int position = lineAddress + column;
                        // Columns outside the selection print three spaces. byteIndex advances
                        // only on selected columns, so it stays in step with the bytes array.
                        if (position >= start && position <= end) {
                            int value = bytes[byteIndex] & 0xff;
                            String hex = StringUtils.padToLength(Integer.toHexString(value).toUpperCase(), 2);
                            builder.append(" ");
                            builder.append(hex);
                            // Bytes above 0x20 other than 0x7F are shown as characters. Space,
                            // control bytes and DEL print as a blank.
                            chars[column] = value > 32 && value != 127 ? (char) value : ' ';
                            byteIndex++;
                        } else {
                            chars[column] = ' ';
                            builder.append("   ");
                        }
                    }
                    builder = builder.append(' ').append(new String(chars));
                } while (++line <= lastLine);
                if (ClipboardHelper.copyToClipboard(builder.toString())) {
                    ToastUtil.showToast("复制成功");
                    break;
                }
                ToastUtil.showToast("复制失败");
                break;
            }
            default:
                break;
        }
    }

    public static void refreshInfo(HexEditorActivity activity, int start, int end) {
        activity.updateInfo(start, end);
    }

    public static View getMultiSelectBar(HexEditorActivity activity) {
        return activity.multiSelectBar;
    }

    /**
     * A hex digit is written at the cursor, and the undo state is refreshed because the data
     * changed. Every other key only moves the cursor or, for KEY_ENTRY, clears the selection.
     */
    private void onKeyInput(CustomKeyBoardView.KeyCode key) {
        if (key.isHexNumber()) {
            hexView().inputHex(key.value);
            refreshUndoState();
        } else {
            switch (key) {
                case KEY_START:
                    hexView().moveToStart();
                    break;
                case KEY_END:
                    hexView().moveToEnd();
                    break;
                case KEY_LEFT:
                    hexView().moveLeft();
                    break;
                case KEY_RIGHT:
                    hexView().moveRight();
                    break;
                case KEY_UP:
                    hexView().moveUp();
                    break;
                case KEY_DOWN:
                    hexView().moveDown();
                    break;
                case KEY_ENTRY:
                    hexView().clearSelection();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The tap is ignored while the view is busy or within 500 ms of the menu closing. Any open
     * input is closed, and the menu drops down from the anchor, moved up by the offset dimen.
     */
    private void onMenuAnchorClick(View v) {
        if (!hexView().isBusy() && System.currentTimeMillis() - lastTapTime >= 500L) {
            currentAction = MenuAction.NONE;
            hexView().closeInput();
            menuWindow.showAsDropDown(menuAnchor, 0,
                    -DensityUtils.getAppDimenPixelSize(R.dimen.hex_editor_menu_offset));
        }
    }

    /**
     * After a miss at the start, the search restarts one pattern length past the cursor with
     * wrapped = true. Otherwise it starts at the cursor.
     */
    private void onFindPrevClick(View v) {
        int index = hexView().getSelectedIndex();
        if (reachedStart) {
            byte[] value = findBytes;
            searchPrevious(value, index + value.length, true, false);
        } else {
            byte[] value = findBytes;
            searchPrevious(value, index, false, false);
        }
    }

    /**
     * Verifier for the replace dialog. A value whose length differs from the search pattern is
     * rejected with false. An accepted value replaces the current match without moving on, because
     * skipFindAfterReplace is set before the call.
     */
    private boolean onReplaceInput(byte[] bytes, String text) {
        if (bytes.length != findBytes.length) {
            showToast("替换数据长度不一致");
            return false;
        }
        skipFindAfterReplace = true;
        replaceValueView.setText(text);
        replaceAllButton.setEnabled(true);
        replaceScrollView.post(() -> scrollReplaceToStart());
        replaceCurrent(bytes);
        return true;
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    public static void refreshFileLabel(HexEditorActivity activity, boolean append) {
        activity.updateFileLabel(append);
    }

    public final void showGotoDialog() {
        inputMode = INPUT_MODE_JUMP;
        HexSearchDialog dialog = addressDialog;
        dialog.setTitle("跳转到地址");
        dialog.setText(lastGotoAddress);
        dialog.show();
    }

    public final void showSaveAsDialog() {
        // The suggested save-as name is the current label with the copy suffix appended. GBA files
        // default to the folder of the default GBA path, and other files to their own folder.
        QualifiedName builder = new QualifiedName(fileNameLabel.getText().toString());
        String path = hexView().isGbaFile()
                ? FileUtils2.parentPath(Layer.getGbaPathDefault())
                : hexView().getSrcFile().getParentDir();
        builder.append("-副本");
        String name = builder.toString();
        FileBrowserActivity.startSaveMode(context, "另存为", path, name,
                builder.name, new HexEditorExtension(this));
    }

    /**
     * SAVE passes null and save-as passes the chosen file. Once saving is done, the undo state and
     * the address hint are refreshed.
     */
    public final void save(File target) {
        hexView().saveFile(target, () -> onFileSaved());
    }

    /**
     * A negative argument leaves that side unchanged. Each tag holds the integer index, and each
     * label holds it as upper-case hex padded to 8 characters. The redraw always passes the end
     * tag, so it shows the selection format.
     */
    public final void setSelectRange(int startIndex, int endIndex) {
        if (startIndex >= 0) {
            startAddressView.setTag(Integer.valueOf(startIndex));
            startAddressView.setText(StringUtils.padToLength(Integer.toHexString(startIndex).toUpperCase(), 8));
        }
        if (endIndex >= 0) {
            endAddressView.setTag(Integer.valueOf(endIndex));
            endAddressView.setText(StringUtils.padToLength(Integer.toHexString(endIndex).toUpperCase(), 8));
        }
        updateInfo((Integer) startAddressView.getTag(), (Integer) endAddressView.getTag());
    }

    /**
     * The dialog is created once. Saving settings redraws the info label in the new format.
     */
    public final void showToolSettings() {
        if (toolSettingsDialog == null) {
            final HexEditorActivity activity = this;
            toolSettingsDialog = new ToolSettingsDialog(context);
            toolSettingsDialog.setOnSaveListener(() -> activity.refreshInfoLabel());
        }
        toolSettingsDialog.show();
    }

    public final void showEmptyView(boolean visible) {
        if (visible) {
            emptyView.setVisibility(View.VISIBLE);
            hexView().setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            hexView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created on first use with onReplaceInput as its verifier, which can reject values of the
     * wrong length.
     */
    public final void showReplaceInputDialog() {
        if (replaceInputDialog == null) {
            replaceInputDialog = new HexInputDialog(context);
            replaceInputDialog.setVerifier((bytes, text) -> onReplaceInput(bytes, text));
        }
        replaceInputDialog.show();
    }

    public final void showSearchDialog() {
        if (searchDialog == null) {
            searchDialog = new HexInputDialog2(context);
            searchDialog.setCallback((bytes, reversed) -> onSearchConfirm(bytes, !reversed));
            searchDialog.setCancelAction(() -> onSearchClosed());
            searchDialog.setOnDismissListener(dialog -> onSearchDismiss(dialog));
        }
        // Cleared before showing so that onSearchDismiss can tell whether this dialog confirmed a
        // search.
        this.findBytes = null;
        searchDialog.show();
    }

    /**
     * settings.titles chooses which setting a tap cycles. Radix toggles between its first two
     * options. Endian and data type advance one step, and the last option wraps to the first.
     */
    public final void cycleDisplayFormat() {
        PlotData settings = new PlotData();
        switch (settings.titles) {
            case "进制":
                if (settings.isHex()) {
                    settings.radix = PlotData.RADIX_OPTIONS[1];
                    break;
                }
                settings.radix = PlotData.RADIX_OPTIONS[0];
                break;
            case "字节序": {
                String[] types = PlotData.ENDIAN_OPTIONS;
                int index = TileFormat.indexOf(types, settings.endian);
                // Example with three options: index 2 is the last, so it goes back to 0, while
                // index 1 moves to 2.
                settings.endian = types[index != types.length - 1 ? index + 1 : 0];
                break;
            }
            case "数据类型": {
                String[] types = PlotData.DATA_TYPES;
                int index = TileFormat.indexOf(types, settings.activity);
                settings.activity = types[index != types.length - 1 ? index + 1 : 0];
                break;
            }
            default:
                break;
        }
        // Settings are saved before the label is redrawn, because updateInfo reads a fresh
        // PlotData.
        settings.save();
        refreshInfoLabel();
    }

    public final void refreshInfoLabel() {
        infoLabel.post(() -> syncInfoLabel());
    }

    /**
     * end == -1 means a single cursor. The label then shows the value under the cursor and its
     * position. Otherwise it shows the inclusive selection range and its length. The value and
     * position text is kept for copyInfo, and the pair is stored as the tag for syncInfoLabel.
     */
    public final void updateInfo(int start, int end) {
        StringBuilder sb = new StringBuilder();
        PlotData settings = new PlotData();
        boolean isHex = settings.isHex();
        if (end == -1) {
            boolean littleEndian = settings.isLittleEndian();
            sb.append("Val[")
                    .append(settings.activity)
                    .append("|")
                    .append(littleEndian ? "LE" : "BE")
                    .append("]");
            sb.append(": ");

            HexEditorView view = hexView();
            int byteCount = settings.byteSize();
            StringBuilder dataStr = new StringBuilder();
            // Aligns down to the value size. With a size of 4, cursor 0x13 reads bytes 0x10 to
            // 0x13.
            int startByte = start - (start % byteCount);
            for (int i = 0; i < byteCount; i++) {
                String hex = HexFormat.toPaddedHex(view.getByteAt(startByte + i), 2);
                if (littleEndian) {
                    // Little-endian puts each later byte first. Bytes 01 02 03 04 become
                    // "04030201".
                    dataStr.insert(0, hex);
                } else {
                    dataStr.append(hex);
                }
            }
            String dataString = StringUtils.removeLeadingZeros(dataStr.toString());
            if (isHex) {
                lastSection = dataString;
                sb.append(dataString).append('h');
            } else {
                // The full hex string, leading zeros included, is parsed as a positive number, so
                // values read as unsigned. "FF" shows as 255.
                BigInteger bigInt = new BigInteger(dataStr.toString(), 16);
                lastSection = bigInt.toString(10);
                sb.append(lastSection);
            }
            sb.append("  Pos: ");
            if (isHex) {
                lastPosition = HexFormat.toHex(start);
                sb.append(lastPosition)
                        .append('h');
            } else {
                lastPosition = Integer.toString(start);
                sb.append(lastPosition);
            }
        } else {
            sb.append("Sel: ");
            if (isHex) {
                String startStr = HexFormat.toHex(start);
                String endStr = HexFormat.toHex(end);
                lastPosition = startStr + "-" + endStr;
                sb.append(startStr)
                        .append("h-")
                        .append(endStr)
                        .append("h");
            } else {
                lastPosition = start + "-" + end;
                sb.append(lastPosition);
            }
            sb.append("  Len: ");
            if (isHex) {
                // The length is inclusive. Start 0x10 and end 0x1F give 0x10.
                lastSection = HexFormat.toHex(end - start + 1);
                sb.append(lastSection)
                        .append('h');
            } else {
                lastSection = Integer.toString((end - start + 1));
                sb.append(lastSection);
            }
        }

        sb.append(" ");
        infoLabel.setTag(new IntPair2(start, end));
        infoLabel.setText(sb.toString());
    }

    /**
     * With 0x100 bytes loaded, the hint reads "0..FF". The compare view's size is used while it is
     * showing.
     */
    public final void updateAddressRange() {
        String maxIndex = Integer.toHexString(getMaxIndex()).toUpperCase();
        addressDialog.setHint("0.." + maxIndex);
    }

    /**
     * Compare mode locks the menu, disabling import, compare, copy, paste, search and save items.
     * Go-to is left as it is on lock and enabled on unlock, so go-to stays usable while comparing.
     */
    public final void setMenuLocked(boolean locked) {
        if (locked) {
            menuWindow.setItemEnabled(MenuAction.IMPORT_GBA, false);
            menuWindow.setItemEnabled(MenuAction.IMPORT_FILE, false);
            menuWindow.setItemEnabled(MenuAction.COMPARE_FILE, false);
            menuWindow.setItemEnabled(MenuAction.COPY, false);
            menuWindow.setItemEnabled(MenuAction.PASTE, false);

            menuWindow.setItemEnabled(MenuAction.SEARCH, false);
            menuWindow.setItemEnabled(MenuAction.SAVE, false);
            menuWindow.setItemEnabled(MenuAction.SAVE_AS, false);
        } else {
            menuWindow.setItemEnabled(MenuAction.IMPORT_GBA, true);
            menuWindow.setItemEnabled(MenuAction.IMPORT_FILE, true);
            menuWindow.setItemEnabled(MenuAction.GOTO, true);
            menuWindow.setItemEnabled(MenuAction.COMPARE_FILE, true);

            menuWindow.setItemEnabled(MenuAction.SEARCH, true);
            menuWindow.setItemEnabled(MenuAction.COPY, true);
            menuWindow.setItemEnabled(MenuAction.PASTE, true);
            menuWindow.setItemEnabled(MenuAction.SAVE, true);
            menuWindow.setItemEnabled(MenuAction.SAVE_AS, true);
        }
    }

    /**
     * Undo and redo are dimmed to 40% opacity rather than disabled. Their click handlers still ask
     * the view.
     */
    public final void refreshUndoState() {
        boolean canUndo = hexView().canUndo();
        undoButton.setAlpha(canUndo ? 1f : 0.4f);
        boolean canRedo = hexView().canRedo();
        redoButton.setAlpha(!canRedo ? 0.4f : 1f);
        refreshInfoLabel();
    }

    /**
     * Back presses are handled in order: ignored while busy. In compare mode, two presses within 2
     * s leave the comparison. Otherwise the search bars close, then the selection clears, and only
     * after that does the default back handling run.
     */
    @Override
    public void onBackPressed() {
        if (isBusy()) {
            return;
        }
        if (isCompareShown()) {
            // The first press stores the time and shows a hint. A second press less than 2000 ms
            // later calls exitCompare.
            if (System.currentTimeMillis() - lastBackTime > 2000L) {
                lastBackTime = System.currentTimeMillis();
                showToast("再按一次退出对比");
            } else {
                exitCompare();
            }
            return;
        }

        if (searchBar.getVisibility() == View.VISIBLE) {
            searchBar.setVisibility(View.GONE);
            replaceBar.setVisibility(View.GONE);
            return;
        }

        if (hexView().hasSelectedIndex()) {
            hexView().clearSelection();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427381);
        // Sets the exit prompt before initViews.
        requestExit("再按一次退出编辑");
        initViews();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Redraws the grid when the activity comes back to the foreground, for example after the
        // file browser closes.
        hexView().refresh();
    }

    /**
     * Reports busy while the compare view is loading or the grid is working. onBackPressed checks
     * it.
     */
    public final boolean isBusy() {
        HexCompareView view = compareView;
        if (view != null && view.isLoading()) {
            return true;
        }
        return hexView().isBusy();
    }

    /**
     * Receives the replace-all count. Zero means nothing matched, and the undo state is refreshed
     * only when something changed.
     */
    @Override
    public void onProgress(int progress) {
        if (progress == 0) {
            showToast("未找到可替换的数据");
            return;
        }
        showToast("已替换" + progress + "处数据");
        refreshUndoState();
    }

    /**
     * Both reached flags are cleared before the search, so onFound sets only the one for this
     * direction.
     */
    public final void searchNext(byte[] data, int startIndex, boolean wrapped, boolean includeStart) {
        searchingForward = true;
        reachedEnd = false;
        reachedStart = false;
        hexView().findNext(data, startIndex, wrapped, includeStart, this);
    }

    /**
     * Connects grid events to the toolbars. Loading posts a title update, a cursor change redraws
     * the value info, and selection modes switch the bars. A data size of zero shows the empty
     * view, while a non-zero size unlocks the menu and refreshes the address hint.
     */
    public final void setupHexListener(HexEditorView view) {
        view.setListener(new HexEditorView.OnHexEditListener() {
            private void updateTitle() {
                HexEditorActivity.refreshFileLabel(HexEditorActivity.this, false);
            }

            @Override
            public void onLoaded(boolean updateGba) {
                if (updateGba) {
                    HexEditorActivity.getFileNameLabel(HexEditorActivity.this).post(() -> updateTitle());
                }
            }

            @Override
            public void onModeChanged(int index) {
                HexEditorActivity.refreshInfo(HexEditorActivity.this, index, -1);
            }

            @Override
            public void onSelectionChanged(HexViewAdapter.SelectionMode mode) {
                switch (mode) {
                    case NONE:
                        HexEditorActivity.getMultiSelectBar(HexEditorActivity.this).setVisibility(View.GONE);
                        HexEditorActivity.getSingleSelectBar(HexEditorActivity.this).setVisibility(View.GONE);
                        HexEditorActivity.getSelectionBar(HexEditorActivity.this).setVisibility(View.GONE);
                        HexEditorActivity.getReplaceBar(HexEditorActivity.this).setVisibility(View.GONE);
                        break;
                    case SingleSelect:
                        HexEditorActivity.getMultiSelectBar(HexEditorActivity.this).setVisibility(View.GONE);
                        HexEditorActivity.getSingleSelectBar(HexEditorActivity.this).setVisibility(View.VISIBLE);
                        HexEditorActivity.getSelectionBar(HexEditorActivity.this).setVisibility(View.VISIBLE);
                        HexEditorActivity.getSearchBar(HexEditorActivity.this).setVisibility(View.GONE);
                        HexEditorActivity.getReplaceBar(HexEditorActivity.this).setVisibility(View.GONE);
                        break;
                    // Multiple selection leaves the search and replace bars as they were. Single
                    // selection hides them.
                    case MultipleSelect:
                        HexEditorActivity.getMultiSelectBar(HexEditorActivity.this).setVisibility(View.VISIBLE);
                        HexEditorActivity.getSelectionBar(HexEditorActivity.this).setVisibility(View.VISIBLE);
                        HexEditorActivity.getSingleSelectBar(HexEditorActivity.this).setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSelectionStatus(int size) {
                HexEditorActivity.toggleEmptyView(HexEditorActivity.this, size == 0);
                if (size > 0) {
                    HexEditorActivity.lockMenu(HexEditorActivity.this, false);
                    HexEditorActivity.refreshAddressRange(HexEditorActivity.this);
                }
            }

            @Override
            public void onRangeChanged(int start, int end) {
                HexEditorActivity.selectRange(HexEditorActivity.this, start, end);
            }
        });
    }

    /**
     * Once a comparison finishes loading, the label is redrawn with the second file on top, the
     * menu is locked and the address hint is updated to the compare view's size.
     */
    public final void setupCompareListener(HexCompareView view) {
        view.setListener(new HexCompareView.OnResultListener() {
            private void updateTitle() {
                HexEditorActivity.refreshFileLabel(HexEditorActivity.this, true);
                HexEditorActivity.lockMenu(HexEditorActivity.this, true);
                HexEditorActivity.refreshAddressRange(HexEditorActivity.this);
            }

            @Override
            public void onResult(boolean updateGba) {
                if (updateGba) {
                    HexEditorActivity.getFileNameLabel(HexEditorActivity.this).post(() -> updateTitle());
                }
            }
        });
    }

    /**
     * A null or missing target only shows the read-failure toast. A comparison shows the compare
     * view next to the editor's data. A plain load restores the editor layout and gives the file
     * to the grid.
     */
    public final void loadFile(FileEntry target, boolean isMain, boolean isCompare) {
        if (target != null && target.exists()) {
            // Comparing a file with itself is refused before the compare view is created.
            if (isCompare && FileUtils2.isSameEntry(hexView().getSrcFile(), target)) {
                ToastUtil.makeToast(context, "请勿选择相同的文件");
                return;
            }
            if (isCompare) {
                HexCompareView view = getCompareView();
                final HexEditorView hexView = hexView();
                hexView.clearSelection();
                Runnable task = () -> enterCompareLayout(view, hexView, isMain);
                if (isMain) {
                    long modifyTime = target.getLastModified();
                    long latestTime = AppContext.getInstance().getGbaLoadTimestamp();
                    File rom = Layer.getDisplayFile(false);
                    // If the chosen ROM has the display ROM's name and changed after the last GBA
                    // load, a reload is confirmed first. The layout switch and setFile are then
                    // handed to hexView.setSearchRunnable.
                    if (modifyTime > latestTime && target.getName().equals(rom.getName())) {
                        view.setVisibility(View.GONE);
                        reloadDialog.setConfirmListener(dialog -> hexView.setSearchRunnable(() -> {
                            task.run();
                            view.setFile(hexView.getFileDataEditor(), target, true);
                        }));
                        reloadDialog.show();
                    } else {
                        task.run();
                        view.setFile(hexView.getFileDataEditor(), target, true);
                    }
                } else {
                    task.run();
                    view.setFile(hexView.getFileDataEditor(), target, false);
                }
            } else {
                // A plain load also clears compare mode's layout changes, whether or not a
                // comparison was open.
                gbaMode = isMain;
                final HexEditorView hexView = hexView();
                hexView.setVisibility(View.VISIBLE);
                HexCompareView view = compareView;
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
                undoButton.setVisibility(View.VISIBLE);
                redoButton.setVisibility(View.VISIBLE);
                prevDiffButton.setVisibility(View.GONE);
                nextDiffButton.setVisibility(View.GONE);
                hexView.setFileSource(target, isMain);
            }
            return;
        }
        ToastUtil.makeToast(context, "文件读取失败");
    }

    public final void setupKeyboard() {
        keyBoard.setOnInputListener(key -> onKeyInput(key));
    }

    /**
     * result == -1 means no match. The toast depends on the case: a replace that wrote nothing, a
     * cursor still on the last hit (end of the matches), or a plain miss in the current direction.
     * The miss then clears replacing and sets the reached flag, so the next find tap wraps.
     */
    @Override
    public void onFound(int result) {
        if (result == -1) {
            int selectedIndex = hexView().getSelectedIndex();
            if (this.replacing) {
                if (!lastReplaced) {
                    showToast("未找到可替换的数据");
                }
            } else if (selectedIndex == this.lastFoundIndex) {
                if (searchingForward) {
                    showToast("已搜索至最后一个匹配数据");
                } else {
                    showToast("已搜索至最前面一个匹配数据");
                }
            } else if (searchingForward) {
                showToast("没有查找到下一个匹配数据");
            } else {
                showToast("没有查找到上一个匹配数据");
            }
            this.replacing = false;

            if (searchingForward) {
                this.reachedEnd = true;
            } else {
                this.reachedStart = true;
            }
        }
        // Updated on every result, so a miss stores -1. A hit brings the search bar and its close
        // button back.
        this.lastFoundIndex = result;
        if (result != -1) {
            searchBar.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("NonConstantResourceId")
    public final void initDialogs() {
        menuWindow = new ValueListWindow(context, MenuItemFactory.getFileMenuItems());
        menuWindow.setOnDismissListener(() -> onMenuDismiss());
        HexSearchDialog dialog = new HexSearchDialog(context);
        // selectAt decides whether a typed address is accepted.
        dialog.setValidator(value -> selectAt(value));
        addressDialog = dialog;
        dialog.setOnDismissListener(di -> onAddressDismiss(di));
        copyDialog = new OptionDialog2(context);
        copyDialog.setClickListener(v -> onCopyMenuClick(v));
        copyDialog.setOnDismissListener(di -> onCopyDismiss(di));
        pasteDialog = new ActionDialog(context);
        pasteDialog.setConfirmListener(v -> onPasteMenuClick(v));
        pasteDialog.setOnDismissListener(di -> onPasteDismiss(di));
        // The reload dialog cannot be cancelled. It closes only through its confirm action.
        ConfirmDialog.EmptyHolder builder = new ConfirmDialog.EmptyHolder(this);
        builder.setTitle("重新载入");
        builder.setMessage("对比的文件与导出的文件相同需要重新载入gba原文件");
        builder.setCancelable(false);
        reloadDialog = builder.build();
    }

    /**
     * Binds views, then builds the grid in code so that it fills the container. hexView must be
     * assigned before updateFileLabel and the listeners read it. The default file is loaded last,
     * once every listener is in place.
     */
    @SuppressLint("NonConstantResourceId")
    public final void initViews() {
        fileNameLabel = findViewById(2131232465);
        emptyView = findViewById(2131231646);
        menuAnchor = findViewById(2131230974);
        undoButton = findViewById(2131231058);
        redoButton = findViewById(2131231014);
        prevDiffButton = findViewById(2131231053);
        nextDiffButton = findViewById(2131231051);
        infoLabel = findViewById(2131232444);
        selectionBar = findViewById(2131231713);
        singleSelectBar = findViewById(2131231639);
        multiSelectBar = findViewById(2131231613);
        container = findViewById(2131231619);
        startAddressView = findViewById(2131231293);
        endAddressView = findViewById(2131231294);
        keyBoard = findViewById(2131231823);
        searchBar = findViewById(2131231664);
        replaceBar = findViewById(2131231779);
        replaceValueView = findViewById(2131232570);
        replaceScrollView = findViewById(2131232262);
        findNextButton = findViewById(2131231032);
        replaceAllButton = findViewById(2131231022);
        closeButton = findViewById(2131231030);
        View findPrevButton = findViewById(2131231033);

        HexEditorView newHexView = new HexEditorView(context);
        setupHexListener(newHexView);
        // -1 is MATCH_PARENT for both width and height.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
        hexView = newHexView;
        container.addView(newHexView, params);

        infoLabel.setTypeface(Typeface.MONOSPACE);
        initDialogs();
        // 设置监听器
        menuAnchor.setOnClickListener(v -> onMenuAnchorClick(v));
        findViewById(2131230864).setOnClickListener(v -> onBackClick(v));
        menuWindow.setSelectionListener((position, item) -> onMenuItemSelected(position, item));
        undoButton.setOnClickListener(v -> onUndoClick(v));
        redoButton.setOnClickListener(v -> onRedoClick(v));
        prevDiffButton.setOnClickListener(v -> onPrevDiffClick(v));
        nextDiffButton.setOnClickListener(v -> onNextDiffClick(v));
        updateFileLabel(false);
        EmptyHolder.setOnDebouncedClickListener(findViewById(R.id.hex_editor_import_gba), v -> onImportGbaClick(v));
        EmptyHolder.setOnDebouncedClickListener(findViewById(R.id.hex_editor_import_file), v -> onImportFileClick(v));
        closeButton.setOnClickListener(v -> onCloseClick(v));
        findViewById(2131231023).setOnClickListener(v -> onCloseTap(v));
        findNextButton.setOnClickListener(v -> onFindNextClick(v));
        findPrevButton.setOnClickListener(v -> onFindPrevClick(v));
        findViewById(2131231021).setOnClickListener(v -> onReplaceToggle(v));
        replaceAllButton.setOnClickListener(v -> onReplaceAllClick(v));
        findViewById(2131230898).setOnClickListener(v -> onSettingsClick(v));

        startAddressView.setOnClickListener(v -> onStartAddressClick(v));
        endAddressView.setOnClickListener(v -> onEndAddressClick(v));
        infoLabel.setOnClickListener(v -> onInfoClick(v));
        infoLabel.setOnLongClickListener(v -> onInfoLongClick(v));
        replaceValueView.setOnClickListener(v -> onReplaceValueClick(v));
        setupKeyboard();
        loadDefaultFile();
    }

    /**
     * Replaces at the cursor only if the bytes there still equal the search pattern and differ
     * from the replacement. lastReplaced records whether a write happened. Unless
     * skipFindAfterReplace is set, it then moves to the next match through the find-next button,
     * with replacing set.
     */
    public final void replaceCurrent(byte[] bytes) {
        if (bytes == null) {
            showToast("请先输入有效数据");
            return;
        }
        byte[] find = findBytes;
        if (find == null) {
            return;
        }
        if (bytes.length != find.length) {
            showToast("替换数据长度不一致");
            return;
        }
        HexEditorView hexView = hexView();
        int start = hexView.getSelectedIndex();
        if (start == -1) {
            return;
        }
        replaceBytes = bytes;
        byte[] existing = hexView.readBytes(start, bytes.length);
        if (TileFormat.equals(existing, findBytes) && !TileFormat.equals(existing, bytes)) {
            hexView.writeBytes(start, bytes);
            refreshUndoState();
            lastReplaced = true;
        } else {
            lastReplaced = false;
        }
        if (!skipFindAfterReplace) {
            replacing = true;
            findNextButton.performClick();
        }
        skipFindAfterReplace = false;
    }

    /**
     * The file browser opens only after the all-files permission request, through
     * onPermissionGranted with the same flags.
     */
    public final void importFile(boolean isMain, boolean isCompare) {
        PermissionUtils.requestAllFiles(new HexEditorTask(this, isMain, isCompare));
    }

    /**
     * In the value mode the last value text is copied. Otherwise the last position or range is
     * copied. A toast appears only if the copy succeeded.
     */
    public final void copyInfo() {
        String value;
        if ("数值".equals(new PlotData().mode)) {
            value = this.lastSection;
        } else {
            value = this.lastPosition;
        }
        if (ClipboardHelper.copyToClipboard(value)) {
            ToastUtil.showToast("已复制：" + value);
        }
    }

    /**
     * Empty data gives -1, so selectAt rejects every address.
     */
    public final int getMaxIndex() {
        int max = isCompareShown() ? getCompareView().getDataSize() :
                hexView().getDataSize();
        return max - 1;
    }

    /**
     * GBA files are named after the default layer with its extension replaced, so "game.sav" shows
     * as "game.gba". With append set, the compare file's name goes on a first line above the main
     * name.
     */
    @SuppressLint("SetTextI18n")
    public final void updateFileLabel(boolean append) {
        FileEntry srcFile = hexView().getSrcFile();
        if (srcFile == null) {
            fileNameLabel.setText("未导入文件");
            return;
        }
        StringBuilder builder = new StringBuilder();
        if (hexView().isGbaFile()) {
            String defaultFile = Layer.defaultLayer();
            builder.append(defaultFile.substring(0, defaultFile.lastIndexOf(".")));
            builder.append(".gba");
        } else {
            builder.append(srcFile.getName());
        }
        if (append) {
            HexCompareView view = getCompareView();
            FileEntry file2 = view.getFile2();
            String prefix;
            if (view.isCached()) {
                String cacheFile = Layer.getRomPathLine(1);
                prefix = cacheFile.substring(0, cacheFile.lastIndexOf(".")) + ".gba\n";
            } else {
                prefix = file2.getName() + "\n";
            }
            builder.insert(0, prefix);
        }
        fileNameLabel.setText(builder.toString());
    }

    public final boolean isCompareShown() {
        // A compare view that exists but is hidden counts as not showing.
        return compareView != null && compareView.getVisibility() == View.VISIBLE;
    }

    /**
     * The default GBA path is tried first, then the test ROM file. If neither exists, only the
     * empty view is shown.
     */
    public final void loadDefaultFile() {
        File defaultFile = Layer.getTestRomFile();
        File gbaFile = new File(Layer.getGbaPathDefault());
        if (!gbaFile.exists() && !defaultFile.exists()) {
            showEmptyView(true);
        } else if (!gbaFile.exists()) {
            // The GBA file itself is gone, but the default file still holds the ROM.
            loadFile(new FileEntry(defaultFile), true, false);
        } else {
            loadFile(new FileEntry(gbaFile), true, false);
        }
    }

    public HexEditorView hexView() {
        return hexView;
    }

    /**
     * Needs a replacement, a confirmed pattern and a cursor. The view performs the replacements
     * and reports the count through onProgress.
     */
    public final void replaceAll(byte[] bytes) {
        if (bytes == null) {
            showToast("请先输入有效数据");
            return;
        }
        if (findBytes == null) {
            return;
        }
        HexEditorView hexView = hexView();
        if (hexView.getSelectedIndex() == -1) {
            return;
        }
        replaceBytes = bytes;
        hexView.replaceAll(findBytes, bytes, this);
    }

    /**
     * Created on first use. It gets its listener and is added to the same container as the grid,
     * filling it.
     */
    public HexCompareView getCompareView() {
        if (this.compareView == null) {
            HexCompareView view = new HexCompareView(context);
            setupCompareListener(view);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
            this.compareView = view;
            container.addView(view, params);
        }
        return this.compareView;
    }

    /**
     * Frees the compare view and resets test-file slot 1. It then restores the editor layout, the
     * label, the menu and the address hint. It does nothing if no comparison was ever opened.
     */
    public final void exitCompare() {
        HexCompareView view = compareView;
        if (view == null) {
            return;
        }
        view.releaseResources();
        Layer.resetTestFiles(1);
        hexView().setVisibility(View.VISIBLE);
        compareView.setVisibility(View.GONE);
        undoButton.setVisibility(View.VISIBLE);
        redoButton.setVisibility(View.VISIBLE);
        prevDiffButton.setVisibility(View.GONE);
        nextDiffButton.setVisibility(View.GONE);
        updateFileLabel(false);
        setMenuLocked(false);
        updateAddressRange();
    }

    /**
     * Mirror of searchNext for the backward direction, clearing both reached flags before the
     * search.
     */
    public final void searchPrevious(byte[] data, int startIndex, boolean wrapped, boolean includeStart) {
        searchingForward = false;
        reachedEnd = false;
        reachedStart = false;
        hexView().findPrevious(data, startIndex, wrapped, includeStart, this);
    }

    @Override
    public String getTitleText() {
        return "十六进制编辑器";
    }

    /**
     * Public entry points that forward to the private handlers, taking the same isMain and
     * isCompare flags as the objects built in showFileBrowser, importFile and showSaveAsDialog.
     */
    public void onFileSelected(boolean isMain, boolean isCompare, FileEntry target) {
        onFilePicked(isMain, isCompare, target);
    }

    public void onSaveAsSelected(FileEntry target) {
        onSaveAsPicked(target);
    }

    public void onPermissionGranted(boolean isMain, boolean isCompare) {
        showFileBrowser(isMain, isCompare);
    }
}

/*
 * Screen that manages the translation dictionaries used to localize the loaded ROM. Dictionaries
 * are shown in a drag-sortable list, and the screen creates, imports, renames, edits, exports,
 * checks and deletes them. It also searches the ROM's text-drawing code for the Chinese font data
 * and opens the glyph editor on what it finds. Imports of .txt files run in a background task.
 * Other imports are streamed row by row through the Excel helper into the shared dictConfig,
 * nameIndexMap and dictEntries fields. selectedDict, set by tapping a row, is what every
 * per-dictionary menu action reads, and editMode decides what the name dialog does with the
 * entered text.
 */
package com.bralerex.tools.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.R;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.bean.DictBean;
import com.bralerex.tools.utils.rom.RomMapping;
import com.bralerex.tools.widget.MyActionBar;

import app.app.core.core.core.app.TaskExecutor;
import LordaLia.LordaLia.app.app.app.activity.AdvanceCallback;
import app.app.core.core.core.util.LayoutUtil;
import app.activity.callbacks.HhTaskListener;
import app.tools.core.callbacks.FolderPickerActivity;
import app.core.tools.settings.AppPaths;
import app.settings.MenuAction;
import app.ui.dialog.ChoiceDialog;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.EditTextDialog;
import app.ui.dialog.TaskLogDialog;
import app.ui.dialog.HtmlTipDialog;
import app.loader.delay.TaskRunner;
import app.garnelio.editor.menu.MenuItemFactory;
import app.cache.HexFormat;
import app.cache.OptionBuilder;
import app.core.lib.json.StringList;
import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;
import app.tools.core.rom.HexUtils;
import app.util.ToastUtil;
import app.tools.core.rom.asm.CodeScanner;
import app.tools.core.rom.asm.Disassembly;
import app.cache.rom.tools.io.ActionListAdapter;
import app.tools.core.rom.base.Rom;
import app.cache.io.SparseByteBuffer;
import app.excel.web.ExcelWebHelper;
import app.tools.core.rom.excel.ExcelWriter;
import app.dict.localize.DictLocalizer;
import app.editor.core.util.localize.ChineseFontInjector;
import app.codec.lz77.PixelFormat;
import app.tools.core.rom.graphics.TileCodec;
import app.cache.codec.gba.color.GbaColor;
import app.core.util.codec.lz77.TileSet;
import app.tools.core.rom.io.FileUtils;
import app.tools.core.task.BackgroundTask;
import app.tools.core.task.ProgressTask;
import app.tools.core.task.SaveTask;
import app.drag.sort.DragSortAdapter;
import app.list.holder.ConfigurableTextHolder;
import app.drag.sort.ViewHolder;
import app.ui.list.state.ModuleState;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivityHH extends RomBaseActivity {
    // 导入时指定的目标文件名，为空时使用源文件名
    public String dictPath;
    /**
     * Workbook template: four columns plus the two value lists set in init; exportDict calls reset
     * on it before writing each dictionary's rows.
     */
    public ExcelWriter excelWriter;
    /**
     * Format flags of the dictionary being imported; recreated by importDict and filled by
     * parseFlags from the imported rows.
     */
    public HexFormat.TileFormat dictConfig;
    /**
     * Entries collected during an import; an empty list when parsing ends means the source was not
     * a usable dictionary.
     */
    public List<HexFormat.GbaColor> dictEntries;
    public RecyclerView dictRecycler;
    /**
     * One log dialog shared by the dictionary check, the save run and the log export; its header
     * tells exportLog which of the two runs produced the log.
     */
    public TaskLogDialog progressDialog;
    /**
     * Loaded dictionaries by name; the selected file is loaded through setFile then get, and
     * imports and saved edits are put back with register.
     */
    public HexFormat.TileSet dictFileCache;
    /**
     * Column name to column index, taken from the first parsed non-flag row of an Excel import;
     * null until that row arrives.
     */
    public Map<String, Integer> nameIndexMap;
    /**
     * Global option passed to localizeAll; dependentCheckBox is enabled only while this box is
     * checked.
     */
    public CheckBox enableCheckBox;
    public EditTextDialog inputDialog;
    public HexFormat dictFile;
    public CheckBox dependentCheckBox;
    public ElementConsumer itemClickListener;
    public ExcelWebHelper excelHelper;
    public HtmlTipDialog htmlTipDialog;
    public DictAdapter dictListAdapter;
    public ConfirmDialog deleteDialog;
    public DictLocalizer localizer;
    public ChoiceDialog choiceDialog;
    /**
     * Set by the .txt import task when the file holds no entries; shown in place of the success
     * toast.
     */
    public String errorMessage;
    // 当前选中的词典
    public DictBean selectedDict = null;
    /**
     * The file picked for import; kept so the rename-or-overwrite dialog can finish the import
     * later.
     */
    public FileEntry selectedFile = null;
    public int editMode = 0;  // 0:新建 1:导入时重命名 2:重命名
    /**
     * Handed to the file browser in pickDictFile as its callback target.
     */
    public final ActivityDelegate activityDelegate = new FolderPickerActivity(this);

    /**
     * Handles the per-dictionary menu, always acting on selectedDict, which onItemClicked set just
     * before opening the menu.
     */
    private void onMenuItemSelected(int i, OptionBuilder item) {
        switch (item.action) {
            case RENAME:
                {
                    // Mode 2 makes onNameEntered rename selectedDict instead of creating or
                    // importing.
                    editMode = 2;
                    inputDialog.setText(selectedDict.getName());
                    inputDialog.setTitle("重命名");
                    inputDialog.show();
                    break;
                }
            // The flags are (export, excel): false/false opens the editor, true/false writes .txt,
            // true/true writes .xlsx.
            case EDIT:
                exportDictAction(false, false);
                break;
            case EXPORT:
                exportDictAction(true, false);
                break;
            case EXPORT_EXCEL:
                exportDictAction(true, true);
                break;
            case CHECKER:
                runDictCheck();
                break;
            case DELETE:
                // Only shows the confirmation; the file is removed by deleteCurrentDict from the
                // dialog's confirm button.
                deleteDialog.setMessage(getString(2131820796,
                        selectedDict.getName()));
                deleteDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Writes the shown log to the chosen file in a progress task; the toast reports success only
     * if the entry is valid afterwards.
     */
    private void exportDictFile(FileEntry file) {
        // Closes the log dialog first so the progress UI is not shown behind it; the log content
        // stays readable for writeTo.
        progressDialog.dismiss();
        runWithProgress("正在导出", new ProgressTask() {
            @Override
            public void onFinish() {
                if (file.isValid()) {
                    showToast("已导出" + file.getPath());
                } else {
                    showToast("导出失败");
                }
            }

            @Override
            public void onRun() {
                progressDialog.writeTo(file);
            }
        });
    }

    private void readDictFile() {
        // The loading indicator stays up until onDictFileImported dismisses it after the last row
        // is parsed.
        showLoading("正在读取");
        readExcelFile();
    }

    /**
     * Runs on the UI thread after an Excel import finished parsing and, when entries were found,
     * after onDictFileListLoaded wrote the file.
     */
    private void onDictFileImported() {
        dismissDialog();
        if (dictEntries.isEmpty()) {
            showToast("无效的词典文件");
        } else {
            showToast("导入成功");
            DictBean bean = new DictBean(dictFile.getFile());
            // A same-named row is removed before the new one is added, so overwriting an existing
            // dictionary leaves one row, not two.
            dictListAdapter.removeAt(indexOfDict(bean.getName()));
            dictListAdapter.addItem(bean);
            dictFileCache.register(dictFile);
        }
    }

    private void onSaveClicked(View view) {
        saveTranslation();
    }

    private void onExportLogClicked(View view) {
        exportLog();
    }

    /**
     * Mode 1 sends the entered name to importDict, so a clashing import is saved under a new name.
     */
    private void showRenameImport() {
        editMode = 1;
        inputDialog.setText("");
        inputDialog.setTitle("重命名");
        inputDialog.show();
    }

    /**
     * Runs on a TaskExecutor thread once the last Excel row arrived; with no entries nothing is
     * written and dictFile stays null.
     */
    private void onDictFileListLoaded() {
        if (!dictEntries.isEmpty()) {
            // Without a rename, the target is the picked file's name from FileUtils.getBaseName
            // plus .txt, e.g. base name "items" gives "items.txt" in the dictionary folder.
            File file = new File(AppPaths.translationDictDir, dictPath == null
                    ? FileUtils.getBaseName(selectedFile.getName()) + ".txt"
                    : dictPath);
            HexFormat.writeDictFile(dictFile = new HexFormat(file, dictConfig, dictEntries), file);
        }
        // View.post moves the adapter and toast work back to the UI thread.
        dictRecycler.post(() -> onDictFileImported());
    }

    private void onDictDeleteClicked(View view) {
        deleteCurrentDict();
    }

    /**
     * Cancel on the clash dialog means overwrite: importDict with a null name keeps the source
     * file name.
     */
    private void onImportOverwrite() {
        importDict(selectedFile, null);
    }

    /**
     * Result of editing a brand new dictionary: it joins the list only if saved with at least one
     * entry, otherwise its file is deleted.
     */
    private void onNewDictEdited(HexFormat dict, boolean saved) {
        if (saved && !dict.getEntries().isEmpty()) {
            dictFileCache.register(dict);
            dictListAdapter.addItem(new DictBean(dict.getFile()));
        } else {
            dict.getFile().delete();
        }
    }

    /**
     * Only a saved edit refreshes the cache; the list row already exists and keeps its file.
     */
    private void onDictEdited(HexFormat dict, boolean saved) {
        if (saved) {
            dictFileCache.register(dict);
        }
    }

    /**
     * Keeps the dependent option usable only while the main option is checked.
     */
    private void onCheckedChanged(CompoundButton button, boolean checked) {
        dependentCheckBox.setEnabled(checked);
    }

    /**
     * Runs on a TaskExecutor thread. Note the flag order is (excel, export), the reverse of
     * exportDictAction; a dictionary "foo" exports to exportDir/dict/foo.txt or foo.xlsx.
     */
    private void exportDict(boolean excel, boolean export) {
        String s;
        // The target file is prepared on every call, including the edit case that writes nothing
        // to it.
        File file = FileUtils.prepareFile(new File((s = AppPaths.exportDir) + "/dict",
                selectedDict.getName() + (excel ? ".xlsx" : ".txt")));
        // Plain text export: loads the dictionary through the cache and writes it straight out.
        if (export && !excel) {
            dictFileCache.setFile(selectedDict.getFile());
            HexFormat.writeDictFile(dictFileCache.get(), file);
            dismissDialog();
            showToast("已导出到" + s + "/dict");
        } else {
            // Excel export and editing both need the parsed dictionary from the cache.
            dictFileCache.setFile(selectedDict.getFile());
            HexFormat dict = dictFileCache.get();
            if (export) {
                List<HexFormat.GbaColor> entries = dict.getEntries();
                HexFormat.TileFormat config = dict.getFormat();
                excelWriter.reset();
                ExcelWriter writer = excelWriter;
                // 写入表头
                writer.addRow("词典类型", HexFormat.NAME_TYPE_LABELS.get(config.type - 1));
                writer.addRow("忽略大小写", config.ignoreCase ? "开" : "关");
                writer.addRow();
                // Large-version types carry per-entry address and overwrite columns, so both the
                // header and every row get four columns instead of two.
                boolean isSpecial = HexFormat.isLargeVersion(config.type);
                if (isSpecial) {
                    excelWriter.addRow("地址", "覆盖原文", "原文", "译文");
                } else {
                    excelWriter.addRow("原文", "译文");
                }
                // 写入词典内容
                for (int i = 0; i < entries.size(); i++) {
                    HexFormat.GbaColor entry = entries.get(i);
                    if (isSpecial) {
                        excelWriter.addRow(entry.address, entry.overwriteMode, entry.original,
                                entry.translation);
                    } else {
                        excelWriter.addRow(entry.original, entry.translation);
                    }
                }
                // The loading indicator and success toast are handled by the helper's onReady
                // listener set in init, not here.
                excelHelper.saveWorkbook(file, excelWriter);
            } else {
                dismissDialog();
                // Edit mode: the loading indicator is dismissed before opening the editor, and
                // onDictEdited receives the result.
                TranslationDictManagerActivity.start(context, dict,
                        (edited, saved) -> onDictEdited(edited, saved));
            }
        }
    }

    /**
     * Handles the action bar overflow menu built in init; EDIT here opens the Chinese font search,
     * not a dictionary editor.
     */
    private void onMoreMenuClick(int i, OptionBuilder item) {
        switch (item.action) {
            case EDIT:
                findChineseFont();
                break;
            case IMPORT:
                pickDictFile();
                break;
            case CREATE_NEW:
                {
                    // Mode 0 makes onNameEntered create an empty dictionary with the entered name.
                    editMode = 0;
                    inputDialog.setText("");
                    inputDialog.setTitle("新建词典");
                    inputDialog.show();
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Shared by create, rename and renamed import, branching on editMode. It returns false on an
     * empty, invalid or taken name and true once the name was used.
     */
    private boolean onNameEntered(View view, Editable editable) {
        if (editable.length() > 0) {
            String name = editable.toString();
            if (!FileUtils.isValidName(name)) {
                showToast("名称不能含有特殊字符");
                return false;
            }
            // Matching is exact and case-sensitive, so renaming to the current name is rejected as
            // taken too.
            if (indexOfDict(name) != -1) {
                showToast("名称已存在");
                return false;
            }
            String fileName = name + ".txt";
            int mode = editMode;
            if (mode == 0) {
                File file = new File(AppPaths.translationDictDir, fileName);
                // The empty dictionary is handed to the editor; its file only stays if
                // onNewDictEdited sees it saved with entries.
                HexFormat dict = new HexFormat(file, new HexFormat.TileFormat(), new ArrayList<>());
                TranslationDictManagerActivity.start(context, dict,
                        (edited, saved) -> onNewDictEdited(edited, saved));
            } else if (mode == 1) {
                // Finishes the clash flow from onImportFileSelected, importing selectedFile under
                // the new file name.
                importDict(selectedFile, fileName);
            } else if (mode == 2) {
                // Looks the current name up in the cache before the file is renamed.
                HexFormat cached = dictFileCache.find(selectedDict.getName());
                if (cached != null) {
                    dictFileCache.replace(selectedDict.getName(), cached);
                }
                // Index is taken while the row still has the old name, so the renamed bean
                // replaces it at the same position.
                int index = indexOfDict(selectedDict.getName());
                File file = new File(selectedDict.getFile().getParent(), fileName);
                // Rename is copy then delete; the new file sits in the same folder as the old one.
                FileUtils.copyFile(selectedDict.getFile(), file);
                selectedDict.getFile().delete();
                // selectedDict is updated too, so further menu actions target the renamed file.
                DictBean bean = selectedDict = new DictBean(file);
                dictListAdapter.setItem(index, bean);
            }
            return true;
        }
        showToast("名称不能为空");
        return false;
    }

    /**
     * Records the tapped row as selectedDict before showing the per-dictionary menu titled with
     * its name.
     */
    private void onItemClicked(int i, View view) {
        DictBean bean = selectedDict = dictListAdapter.getItem(i);
        choiceDialog.setTitle(bean.getName());
        choiceDialog.show();
    }

    /**
     * Localizer progress lines from checking or saving are appended to the shared log dialog.
     */
    private void onSequenceChanged(CharSequence sequence) {
        progressDialog.appendLog(sequence);
    }

    /**
     * Builds all dialogs, listeners and helpers, and starts loading the list. It must run after
     * setContentView because it looks views up by id.
     */
    @SuppressLint("NonConstantResourceId")
    public final void init() {
        List<OptionBuilder> menu = new ArrayList<>();
        menu.add(new OptionBuilder(MenuAction.CREATE_NEW, "新建词典"));
        menu.add(new OptionBuilder(MenuAction.IMPORT, "导入词典"));
        menu.add(new OptionBuilder(MenuAction.EDIT, "编辑中文字库"));
        MyActionBar bar = getOrCreateActionBar();
        bar.setPopupItems(menu);
        bar.setOnMoreMenuClickListener((i, item) -> onMoreMenuClick(i, item));
        // Fresh dictionary cache; onDestroy clears it.
        dictFileCache = new HexFormat.TileSet();
        (excelHelper = new ExcelWebHelper(this)).setListener(new ExcelWebHelper.EmptyHolder() {
            @Override
            public void onReady() {
                // Called when the helper has finished writing a workbook; closes the loading
                // indicator from exportDictAction.
                ActivityHH.this.dismissDialog();
                showToast("已导出到" + AppPaths.exportDir + "/dict");
            }

            @Override
            public void onRow(int index, int total, String line) {
                // Each row of an imported spreadsheet arrives here with its index and the total.
                onDictLine(index, total, line);
            }
        });

        // 设置初始表头，制作Excel词典使用
        ExcelWriter writer = new ExcelWriter();
        excelWriter = writer;
        // Four columns match the widest export layout: address, overwrite, original, translation.
        writer.addColumn("");
        writer.addColumn("");
        writer.addColumn("");
        writer.addColumn("");
        // Value lists at B2 and B3 match the type and ignore-case rows that exportDict writes at
        // the top of a sheet.
        writer.setRange("B2", new String[]{
            "1 精灵名字", "2 道具名字", "3 技能名字", "4 特性名字", "5 静态地址匹配"});
        writer.setRange("B3", new String[]{"开", "关"});
        (dictRecycler = (RecyclerView) findViewById(2131232034))
                .setLayoutManager(new LinearLayoutManager(context));
        (progressDialog = new TaskLogDialog(this)).setOnExportClickListener(view -> onExportLogClicked(view));
        (choiceDialog = new ChoiceDialog(this, MenuItemFactory.getTableMenuItems()))
                .setFooterVisible(false);
        // Main option box; its listener below enables or disables the dependent box.
        enableCheckBox = (CheckBox) findViewById(2131230805);
        dependentCheckBox = (CheckBox) findViewById(2131231080);
        enableCheckBox.setOnCheckedChangeListener((button, checked) -> onCheckedChanged(button, checked));
        itemClickListener = (i, view) -> onItemClicked(i, view);
        choiceDialog.setSelectionListener((i, item) -> onMenuItemSelected(i, item));
        ConfirmDialog.EmptyHolder builder = new ConfirmDialog.EmptyHolder(this);
        builder.setRightText("删除");
        builder.setRightColor(Color.parseColor("#D8211E"));
        builder.setConfirmListener(view -> onDictDeleteClicked(view));
        deleteDialog = builder.build();
        // Loads the list asynchronously; dictListAdapter is set only when the loader attaches it.
        loadDictList();
        (htmlTipDialog = new HtmlTipDialog(context))
                .setConfirmAction(() -> showRenameImport());
        // Confirm on the clash dialog asks for a new name, cancel overwrites the existing
        // dictionary.
        htmlTipDialog.setCancelAction(() -> onImportOverwrite());
        (inputDialog = new EditTextDialog(context)).setSingleLine(true);
        inputDialog.setOnConfirmListener((view, editable) -> onNameEntered(view, editable));
        (localizer = new DictLocalizer(rom))
                .setCallback(sequence -> onSequenceChanged(sequence));
        // Starts disabled because the main box starts unchecked and only its change listener
        // enables it.
        dependentCheckBox.setEnabled(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, which calls findViewById.
        setContentView(2131427382);
        init();
        LayoutUtil.bind(findViewById(2131232082), view -> onSaveClicked(view));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the Excel helper and cached dictionaries with the screen.
        excelHelper.close();
        dictFileCache.clearCache();
    }

    /**
     * Parses one spreadsheet row of an import. Flag rows update dictConfig, the first other row
     * becomes the column map, and later rows become entries. When index equals total, the file is
     * written on a background thread.
     */
    public final void onDictLine(int index, int total, String input) {
        StringList line = new StringList(input);
        // Invalid rows add nothing but still reach the end check below, so the import finishes
        // even if the last row is invalid.
        if (line.isValid()) {
            List<String> values = line.getValues();
            // parseFlags returns true for rows it consumed as format settings, and those rows are
            // not treated as data.
            if (!dictConfig.parseFlags(values)) {
                Map<String, Integer> map = nameIndexMap;
                if (map != null) {
                    HexFormat.GbaColor entry = new HexFormat.GbaColor();
                    for (Map.Entry<String, Integer> pair : map.entrySet()) {
                        String name = pair.getKey();
                        Integer nameIndex = pair.getValue();
                        // Stops at the first mapped column beyond this row's values; any later
                        // pairs in the map are left unset for this entry.
                        if (nameIndex.intValue() >= values.size()) {
                            break;
                        }
                        entry.set(name, values.get(nameIndex));
                    }
                    // The entry is added even if some columns were missing from a short row.
                    dictEntries.add(entry);
                } else {
                    // 第一行为列名
                    nameIndexMap = HexFormat.GbaColor.indexKeys(values);
                }
            }
        }
        // Completion depends on the helper reporting the last row with index equal to total;
        // otherwise onDictFileListLoaded is never run.
        if (index == total) {
            TaskExecutor.execute(() -> onDictFileListLoaded());
        }
    }

    /**
     * Linear search by display name; -1 when no row matches, which callers treat as "name free".
     */
    public final int indexOfDict(String name) {
        List<DictBean> list = dictListAdapter.getData();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns silently when nothing is selected; the actual work runs in exportDict on a
     * TaskExecutor thread.
     */
    public final void exportDictAction(boolean export, boolean excel) {
        if (selectedDict == null) {
            return;
        }
        // Exports show an empty loading message; editing shows "reading".
        showLoading(export ? "" : "正在读取");
        TaskExecutor.execute(() -> exportDict(excel, export));
    }

    /**
     * Compares by the path's base name, so an imported "foo.txt" clashes with an existing "foo"
     * dictionary.
     */
    public final int findDictIndex(String path) {
        return indexOfDict(FileUtils.getBaseName(path));
    }

    /**
     * Opens the file browser to pick an import source; the chosen file is expected back through
     * activityDelegate.
     */
    public final void pickDictFile() {
        FileBrowserActivity.startWithType(this, "导入词典", 8,
                activityDelegate);
    }

    /**
     * Runs the localizer over selectedDict in check mode, logging problems to the shared dialog.
     */
    public final void runDictCheck() {
        runTask(new BackgroundTask() {
            // Header "词典检查" is what exportLog tests to choose its file prefix.
            private void showCheckDialog() {
                progressDialog.setHeader("词典检查");
                progressDialog.clear();
                progressDialog.show();
            }

            @Override
            public void onFinish() {
                // With nothing logged, a single "no abnormal text" line is added so the dialog is
                // never blank.
                if (progressDialog.isLogEmpty()) {
                    progressDialog.appendLog("未检测到异常文本");
                }
                progressDialog.onComplete();
            }

            @Override
            public void onRun() {
                // Large-version dictionaries use static addresses, which are refused on rebuilt
                // game versions.
                if (HexFormat.isLargeVersion(localizer.openDict(selectedDict).format.type)
                        && ActivityHH.this.rom.getGameVersion().isReBuild()) {
                    showToast("重编译版本不支持检查静态地址");
                } else {
                    // The dialog must be shown on the UI thread; localizeBean then logs through
                    // the localizer callback set in init.
                    ActivityHH.this.runOnUiThread(() -> showCheckDialog());
                    localizer.localizeBean(selectedDict);
                }
            }
        });
    }

    /**
     * Searches the ROM's text-drawing code for the big font, small font and punctuation glyph
     * data. It then works out pixel format, compactness and whether the font has a full tail, and
     * opens the glyph editor with those values.
     */
    public final void findChineseFont() {
        runWithLoading("正在读取", new BackgroundTask() {
            // Results written by the scan callbacks during onRun and read in onFinish; the
            // 16-pixel sizes and 2BPP format are defaults until a scan changes them.
            public int bigFontAddress = 0;
            public int smallFontAddress = 0;
            public int punctuationAddress = 0;
            public int bigFontSize = 16;
            public int smallFontSize = 16;
            public boolean compact = false;
            public boolean hasFullTail = true;
            public PixelFormat pixelFormat = PixelFormat.NGP_2BPP;
            // Starts true so a scan that never reaches the function check reports "font not
            // found".
            public boolean functionMissing = true;
            public GbaColor[] palette = null;
            public long startTime = System.currentTimeMillis();

            // Callback for each matched call while readGlyphs traces drawing code. Mode 0 also
            // notes load literals per call address. At the glyph function it resolves the font
            // address for the current mode, and mode 2 with a known code address reads punctuation
            // from that call's load instead.
            private void scanGlyphCall(AtomicInteger glyphMode, AtomicInteger codeAddress, LinkedHashMap layoutOffsets,
                    int target, boolean rubyProject, CodeScanner scanner, Disassembly.Match match,
                    int i1, int i2) {
                int address = Rom.toOffset(match.getAddress());
                // Recording happens only in the big-font pass, before the code address is known;
                // for each call the last load before it is appended, e.g. two visits to call X
                // loading A then B give X -> [A, B].
                if (glyphMode.get() == 0 && codeAddress.get() == 0) {
                    // 记录每处调用之前最后一次加载的地址
                    List<Disassembly.Instruction> instructions = match.getInstructions();
                    for (int i = instructions.size() - 1; i >= 0; i--) {
                        Disassembly.Instruction instruction = instructions.get(i);
                        if (instruction.isLoad()) {
                            int offset = Rom.toOffset(scanner.getLiteral(instruction.operand));
                            // Keys are call offsets from Rom.toOffset; onRun later scans this map
                            // to find which call loaded bigFontAddress.
                            List offsets = (List) layoutOffsets.get(address);
                            if (offsets == null) {
                                offsets = new ArrayList<>();
                            }
                            offsets.add(Integer.valueOf(offset));
                            layoutOffsets.put(address, offsets);
                            break;
                        }
                    }
                }
                // Once the big-font call site is known, the punctuation pass reads its last load
                // literal and stops; the glyph-function branch below is then skipped in mode 2.
                if (codeAddress.get() != 0 && glyphMode.get() == 2) {
                    if (address == codeAddress.get()) {
                        List<Disassembly.Instruction> instructions = match.getInstructions();
                        for (int i = instructions.size() - 1; i >= 0; i--) {
                            Disassembly.Instruction instruction = instructions.get(i);
                            if (instruction.isLoad()) {
                                punctuationAddress = Rom.toOffset(scanner.getLiteral(instruction.operand));
                                String s = "标点符号地址=0x"
                                        + HexUtils.toHex(punctuationAddress);
                                scanner.stop();
                                return;
                            }
                        }
                        return;
                    }
                } else if (address == target) {
                    // At the glyph function the first literal is taken as the font pointer; the
                    // scan stops here whichever way the address is found.
                    int pointer = scanner.getLiteral(0);
                    // Ruby projects keep the pointer one word further on, so it is dereferenced
                    // from literal + 4.
                    if (rubyProject) {
                        pointer += 4;
                        pointer = scanner.readInt(pointer);
                    }
                    // A real ROM pointer is stored directly as the address for the mode being
                    // scanned: 0 big, 1 small, 2 punctuation.
                    if (Rom.isPointer(pointer)) {
                        int offset = Rom.toOffset(pointer);
                        int mode = glyphMode.get();
                        if (mode == 0) {
                            bigFontAddress = offset;
                        } else if (mode == 1) {
                            smallFontAddress = offset;
                        } else if (mode == 2) {
                            punctuationAddress = offset;
                        }
                    } else {
                        // 不是指针时按 1BPP 字模在ROM中搜索字库位置
                        PixelFormat format = pixelFormat = PixelFormat.SINGLE_1BPP;
                        // The shared pixelFormat is set to 1BPP before the search result is known,
                        // so later steps treat the font as compact even if nothing is found.
                        Bitmap bitmap = ChineseFontInjector.toBitmap(TileCodec.decode(scanner.getData(),
                                pointer, 16, 16, getPalette(),
                                PixelFormat.NGP_2BPP)
                                .toPixels());
                        TileSet tiles = new TileSet(bitmap,
                                getPalette(), 256);
                        SparseByteBuffer converter = new SparseByteBuffer();
                        // The re-encoded glyph uses height 9 in the small-font pass and 11
                        // otherwise, and these bytes are searched for in the ROM.
                        TileCodec.encode(converter,
                                0, glyphMode.get() == 1 ? 9 : 11, tiles,
                                format);
                        byte[] bytes = converter.toByteArray();
                        int found = ActivityHH.this.rom.indexOfBytes(bytes, 0);
                        // A match at offset 0 counts as not found, as does -1.
                        if (found > 0) {
                            int offset = Rom.toOffset(found);
                            int mode = glyphMode.get();
                            if (mode == 0) {
                                bigFontSize = 11;
                                bigFontAddress = offset;
                            } else if (mode == 1) {
                                smallFontSize = 9;
                                smallFontAddress = offset;
                            } else if (mode == 2) {
                                bigFontSize = 11;
                                punctuationAddress = offset;
                            }
                        }
                    }
                    // Stopping after the first hit at the glyph function keeps the first resolved
                    // address for this pass.
                    scanner.stop();
                }
            }

            // Compares the glyph pointer seen in the "0200FF" pass with where it would fall if a
            // full 256-glyph block at 16x16 followed the big font; any difference marks the font
            // as compact.
            private void scanPunctuationCall(int target, boolean rubyProject, CodeScanner scanner,
                    Disassembly.Match match, int i1, int i2) {
                if (Rom.toOffset(match.getAddress()) == target) {
                    int pointer = scanner.getLiteral(0);
                    if (rubyProject) {
                        pointer += 4;
                        pointer = scanner.readInt(pointer);
                    }
                    int offset = Rom.toOffset(pointer);
                    HexUtils.toHex(offset);
                    // For example, with byteSize(16,16) giving 64 and bigFontAddress 0x100000,
                    // expected is 64 * 256 + 0x100000 = 0x104000.
                    int expected = pixelFormat.byteSize(16, 16) * 256 + bigFontAddress;
                    HexUtils.toHex(expected);
                    compact = offset != expected;
                    scanner.stop();
                }
            }

            @Override
            public void onFinish() {
                String s = "查找中文字库耗时："
                        + (System.currentTimeMillis() - startTime) + "ms";
                // Addresses of 768 or less, including the initial 0, count as not found, so the
                // editor opens only when both fonts are found.
                if (bigFontAddress > 768 && smallFontAddress > 768) {
                    String s1 = "大字库地址=0x" + HexUtils.toHex(bigFontAddress);
                    String s2 = "小字库地址=0x" + HexUtils.toHex(smallFontAddress);
                    String s3 = "标点符号地址=0x" + HexUtils.toHex(punctuationAddress);
                    String s4 = "色彩模式=" + pixelFormat;
                    String s5 = "大字库像素大小=" + bigFontSize;
                    String s6 = "小字库像素大小=" + smallFontSize;
                    String s7 = "是否紧凑=" + compact;
                    String s8 = "是否有完整的尾部=" + hasFullTail;
                    ChsGlyphTileActivity.launch(context,
                            ActivityHH.this.rom, bigFontAddress, smallFontAddress,
                            pixelFormat, bigFontSize, smallFontSize, compact,
                            hasFullTail);
                } else if (functionMissing) {
                    // The drawing function was absent, so there is no font to look for.
                    showToast("未找到中文字库");
                } else {
                    showToast("字库数据读取失败");
                }
            }

            @Override
            public void onRun() {
                // Runs on a background thread and makes up to four readGlyphs passes, each
                // depending on results of the previous one.
                ActionListAdapter project = ActivityHH.this.rom.getActionList();
                RomMapping mapping = project.getMapping();
                boolean rubyProject = project.version.isRubyProject();
                // Ruby projects trace DrawGlyphTiles, other versions RenderText.
                int function = rubyProject ? mapping.DrawGlyphTiles() : mapping.RenderText();
                // Without the drawing function nothing is scanned; onFinish then reports "not
                // found".
                if (!ChineseFontInjector.hasFunction(ActivityHH.this.rom, function)) {
                    functionMissing = true;
                    return;
                }
                functionMissing = false;
                int glyphFunction = rubyProject ? mapping.DrawGlyphTile_ShadowedFont() : mapping.DecompressGlyphTile();
                // A zero mapping entry for either function skips all scanning, and onFinish
                // reports a read failure because functionMissing is already false.
                if (function != 0 && glyphFunction != 0) {
                    AtomicInteger glyphMode = new AtomicInteger(0);
                    AtomicInteger codeAddress = new AtomicInteger(0);
                    LinkedHashMap layoutOffsets = new LinkedHashMap<>();
                    // One callback serves all three glyph passes; glyphMode and codeAddress are
                    // atomics so the lambda can share and update them.
                    ChineseFontInjector.GlyphCallback glyphCallback = (scanner, match, i8, i10) -> scanGlyphCall(glyphMode,
                            codeAddress, layoutOffsets, glyphFunction, rubyProject, scanner,
                            match, i8, i10);
                    // 搜索大字库地址
                    ChineseFontInjector.readGlyphs(ActivityHH.this.rom, function, "0100FF", ActionListAdapter.fontNormal,
                            2, glyphCallback);
                    // The small font and code-address steps only run when the big font was found.
                    if (bigFontAddress > 768) {
                        // 找出加载大字库地址的代码位置
                        List list = new ArrayList<>(layoutOffsets.entrySet());
                        // Walks calls from the last recorded back to the first, and stops at the
                        // first call with a load equal to bigFontAddress.
                        for (int i = list.size() - 1; i >= 0 && codeAddress.get() == 0; i--) {
                            Map.Entry entry = (Map.Entry) list.get(i);
                            List value = (List) entry.getValue();
                            for (int j = value.size() - 1; j >= 0; j--) {
                                if (((Integer) value.get(j)).intValue() == bigFontAddress) {
                                    codeAddress.set((Integer) entry.getKey());
                                    String s = "大字库代码地址=0x"
                                            + HexUtils.toHex(codeAddress.get());
                                    break;
                                }
                            }
                        }
                        // 搜索小字库地址
                        layoutOffsets.clear();
                        // Mode 1 routes results to smallFontAddress; the map was cleared and mode
                        // 0 recording no longer happens.
                        glyphMode.set(1);
                        ChineseFontInjector.readGlyphs(ActivityHH.this.rom, function, "0100FF",
                                ActionListAdapter.fontSmall,
                                2, glyphCallback);
                    }
                    if (bigFontAddress > 768 && smallFontAddress > 768) {
                        // 搜索标点符号字库地址
                        glyphMode.set(2);
                        // Mode 2 finds the punctuation glyphs, either from the big-font call site
                        // or through the glyph function.
                        ChineseFontInjector.readGlyphs(ActivityHH.this.rom, function, "36FF",
                                ActionListAdapter.fontNormal,
                                2, glyphCallback);
                        // The 1BPP fallback was used in an earlier pass, so the font is taken as
                        // compact without the extra pass.
                        if (pixelFormat == PixelFormat.SINGLE_1BPP) {
                            compact = true;
                        } else {
                            // The format is reset per project type before the compactness pass,
                            // since scanPunctuationCall sizes glyphs with it.
                            pixelFormat = rubyProject
                                    ? PixelFormat.GBA_4BPP
                                    : PixelFormat.NGP_2BPP;
                            ChineseFontInjector.readGlyphs(ActivityHH.this.rom, function,
                                    "0200FF",
                                    ActionListAdapter.fontNormal,
                                    2,
                                    (scanner, match, i8, i10) -> scanPunctuationCall(glyphFunction,
                                    rubyProject, scanner, match, i8,
                                    i10));
                        }
                        // 由字符数量推算大字库的结束位置
                        int glyphCount = compact ? 6763 : 7006;
                        // Compact fonts hold 6763 glyphs, others 7006.
                        PixelFormat format = pixelFormat;
                        int size = bigFontSize;
                        int byteSize = format.byteSize(size, size);
                        // For example, 7006 glyphs at 32 bytes each from 0x100000 end at 0x100000
                        // + 224192 = 0x136BC0.
                        int endOffset = bigFontAddress + glyphCount * byteSize;
                        String s = "glyph_1E5E_Offset_Normal=0x"
                                + HexUtils.toHex(endOffset);
                        // Punctuation placed right at the computed end means the tail is not
                        // complete; anywhere else sets hasFullTail.
                        hasFullTail = punctuationAddress != endOffset;
                    }
                }
            }

            // Lazily built 256-entry palette, black except white at index 1, used both to decode a
            // glyph and to build the tile set.
            public final GbaColor[] getPalette() {
                if (palette == null) {
                    GbaColor[] colors = new GbaColor[256];
                    GbaColor black = GbaColor.BLACK;
                    Arrays.fill(colors, black);
                    colors[1] = GbaColor.WHITE;
                    colors[2] = black;
                    colors[3] = black;
                    palette = colors;
                }
                return palette;
            }
        });
    }

    /**
     * Rows come back through the listener set in init, which feeds onDictLine.
     */
    public final void readExcelFile() {
        excelHelper.readFile(selectedFile);
    }

    /**
     * The prefix follows the log dialog header: the check run gives a check-results name, anything
     * else a localization-results name.
     */
    public final void exportLog() {
        String prefix = progressDialog.getHeader().equals("词典检查")
                ? "词典检查结果_" : "汉化结果_";
        File file = FileUtils.newFile(FileUtils.getDir(3),
                prefix + new AdvanceCallback() + ".txt");
        FileBrowserActivity.startSaveFile(context, "导出结果", file,
                "txt", new HhTaskListener(this));
    }

    /**
     * Entry point for a picked import file; a same-named dictionary opens the rename-or-overwrite
     * dialog instead of importing.
     */
    public final void onImportFileSelected(FileEntry selectedFile) {
        this.selectedFile = selectedFile;
        int i = findDictIndex(selectedFile.getName());
        if (i != -1) {
            // 已存在同名词典，询问重命名或覆盖
            htmlTipDialog.setDictName(dictListAdapter.getItem(i).getName());
            htmlTipDialog.show();
            return;
        }
        // No clash: the file is imported under its own name.
        importDict(selectedFile, null);
    }

    /**
     * Applies the enabled dictionaries, and the main option when checked, to the ROM in a save
     * task. Progress is logged to the shared dialog.
     */
    public final void saveTranslation() {
        if (!ChineseFontInjector.isSupported(rom)) {
            ToastUtil.makeToast(this,
                    "暂不支持此游戏版本，无法保存");
            return;
        }
        // Per-row enabled flags are set by tapping rows in DictAdapter.onBind.
        boolean hasEnabled = false;
        for (DictBean bean : dictListAdapter.getData()) {
            if (bean.isEnabled()) {
                hasEnabled = true;
                break;
            }
        }
        // Nothing would be written when neither the main option nor any dictionary is on.
        if (!enableCheckBox.isChecked() && !hasEnabled) {
            showToast("未勾选任何选项，无法保存");
            return;
        }
        progressDialog.setHeader("文件保存");
        progressDialog.clear();
        progressDialog.show();
        runSave(new SaveTask() {
            @Override
            public void onFinish() {
                ToastUtil.makeToast(context,
                        "保存成功");
                progressDialog.onComplete();
            }

            @Override
            public void onRun() {
                // Option states are read on the worker thread at run time, not when save was
                // clicked.
                localizer.localizeAll(enableCheckBox.isChecked(),
                        dictListAdapter.getItems(),
                        dependentCheckBox.isChecked());
            }
        });
    }

    /**
     * Resets all import state, then imports a .txt file in a background task or hands other files
     * to the Excel row parser. A null name keeps the source file name.
     */
    public final void importDict(FileEntry file, String name) {
        // dictPath set to a name means the saved file gets that name; null keeps the source name.
        dictPath = name;
        dictConfig = new HexFormat.TileFormat();
        dictEntries = new ArrayList<>();
        errorMessage = null;
        dictFile = null;
        nameIndexMap = null;
        // Non-.txt files go through the Excel reader once the window is focused, continuing in
        // readDictFile.
        if (!file.getName().endsWith(".txt")) {
            runOnReady(() -> readDictFile());
            return;
        }
        runWithLoading("正在读取", new BackgroundTask() {
            @Override
            public void onFinish() {
                if (errorMessage != null) {
                    showToast(errorMessage);
                } else {
                    showToast("导入成功");
                }
                // dictFile is set only by a successful load, so an invalid file adds no row even
                // though its toast was shown.
                if (dictFile != null) {
                    DictBean bean = new DictBean(dictFile.getFile());
                    dictListAdapter.removeAt(indexOfDict(bean.getName()));
                    dictListAdapter.addItem(bean);
                    dictFileCache.register(dictFile);
                }
            }

            @Override
            public void onRun() {
                // The source is copied to a temporary file first so loadFormat reads a local copy;
                // the copy is deleted at the end whether or not loading worked.
                File tempFile = FileUtils.createTempFile();
                file.copyTo(tempFile);
                HexFormat dict = HexFormat.loadFormat(tempFile);
                // An empty dictionary is rejected and nothing is copied into the dictionary
                // folder.
                if (dict.isEmpty()) {
                    errorMessage = "无效的词典文件";
                } else {
                    File target = new File(AppPaths.translationDictDir,
                            dictPath == null
                            ? file.getName()
                            : dictPath);
                    FileUtils.copyFile(tempFile, target);
                    // Keeps the loaded format and entries but binds them to the file in the
                    // dictionary folder for the cache and list.
                    dictFile = new HexFormat(target, dict.format, dict.getEntries());
                }
                tempFile.delete();
            }
        });
    }

    public final void loadDictList() {
        ArrayList list = new ArrayList<>();
        // DictLoader reads and orders the files off the main thread, then attaches the adapter.
        new TaskRunner().run(new DictLoader(this, list));
    }

    /**
     * Does nothing without a selection; otherwise removes the row and deletes its file, the cache
     * entry is left as is.
     */
    public final void deleteCurrentDict() {
        DictBean bean = selectedDict;
        if (bean == null) {
            return;
        }
        dictListAdapter.removeItem(bean);
        selectedDict.getFile().delete();
    }

    /**
     * Static accessors for code outside the activity, such as the list loader, which needs the
     * recycler and sets the adapter.
     */
    public static RecyclerView getRecyclerView(ActivityHH activity) {
        return activity.dictRecycler;
    }

    public static void attachAdapter(ActivityHH activity, DictAdapter adapter) {
        activity.dictListAdapter = adapter;
    }

    public static DictAdapter getDictAdapter(ActivityHH activity) {
        return activity.dictListAdapter;
    }

    /**
     * Lets a file-picker callback start the import flow with its clash check.
     */
    public static void importFile(ActivityHH activity, FileEntry file) {
        activity.onImportFileSelected(file);
    }

    /**
     * Receives the target chosen for a log export and writes the log there.
     */
    public void onExportFileSelected(FileEntry file) {
        exportDictFile(file);
    }

    // The screen's task helpers, under the names used above; the work is BaseActivity's.

    public void showLoading(String message) {
        showLoadingWithMessage(message);
    }

    public void dismissDialog() {
        dismissLoading();
    }

    public final void runTask(BackgroundTask task) {
        run(task);
    }

    public final void runWithLoading(String message, BackgroundTask task) {
        run(message, task);
    }

    public final void runWithProgress(String message, ProgressTask task) {
        run(message, task);
    }

    public final void runSave(SaveTask task) {
        saveActionList(task);
    }

    public final void runOnReady(Runnable action) {
        runWhenFocused(action);
    }

    /**
     * Row click callback carrying the adapter position and the clicked view.
     */
    public interface ElementConsumer {
        void onClick(int position, View view);
    }

    /**
     * Drag-sortable dictionary list adapter; dragging starts from a long press on a row's option
     * view, and the final order is saved once a drag ends.
     */
    public static class DictAdapter
            extends DragSortAdapter<DictBean> {
        public ElementConsumer itemClick;

        /**
         * The layout id sets the row layout; drag is set up right away so rows can be reordered as
         * soon as data arrives.
         */
        public DictAdapter(RecyclerView view) {
            super(view, 2131427637);
            setupDrag();
            // The list shows a status row: the empty holder below while no dictionary is there.
            setPlaceholder(null);
        }

        /**
         * Forwards option clicks only when a listener has been set through setItemClick.
         */
        private void onItemClicked(int position, View view) {
            ElementConsumer listener = itemClick;
            if (listener != null) {
                listener.onClick(position, view);
            }
        }

        /**
         * Starts a drag manually, since automatic long-press dragging is turned off in setupDrag.
         */
        private boolean onItemLongClicked(int position, View view) {
            return startDrag(position);
        }

        /**
         * Saves file name to position after each drag, e.g. order [b.txt, a.txt] saves {b.txt: 0,
         * a.txt: 1}.
         */
        @Override
        public void onDragFinished() {
            super.onDragFinished();
            Map<String, Integer> map = new HashMap<>();
            List<DictBean> list = getItems();
            for (int i = 0; i < list.size(); i++) {
                map.put(list.get(i).getFileName(), i);
            }
            HexFormat.saveSortMap(map);
        }

        @Override
        public ViewHolder<ModuleState> onCreateEmptyViewHolder(ViewGroup group) {
            return new ConfigurableTextHolder(group,
                    "暂无翻译词典，\n请先导入翻译词典。");
        }

        /**
         * Null clears the listener, and option clicks are then ignored.
         */
        public void setItemClick(ElementConsumer listener) {
            itemClick = listener;
        }

        // Rows move only through startDrag, from a long press on the option view.
        public void setupDrag() {
            dragCallback.dragEnabled = true;
            dragCallback.longPressEnabled = false;
        }

        /**
         * Reads the backing list directly; the index must be within it.
         */
        public DictBean getItem(int index) {
            return items.get(index);
        }

        public List<DictBean> getData() {
            return getItems();
        }

        public void addItem(DictBean bean) {
            add(bean);
        }

        public void removeItem(DictBean bean) {
            remove(bean);
        }

        /**
         * Binds checkbox, name and handlers; the handler lambdas capture this row's bean and
         * positions at bind time.
         */
        @Override
        public void onBind(ViewHolder<DictBean> holder,
                DictBean bean, int position, int rawPosition) {
            CheckBox box = (CheckBox) holder.findView(R.id.checkbox);
            box.setChecked(bean.isEnabled());
            ((TextView) holder.findView(2131232517))
                    .setText(bean.getName());
            // Tapping the row toggles the bean's enabled flag, which saveTranslation reads, and
            // updates the checkbox to match.
            holder.findView(2131231035).setOnClickListener(v -> {
                bean.setEnabled(!bean.isEnabled());
                box.setChecked(bean.isEnabled());
            });
            View optionView = holder.findView(2131230974);
            // Clicks pass the bound position, while long presses pass rawPosition to startDrag.
            LayoutUtil.bind(optionView, v -> onItemClicked(position, v));
            optionView.setOnLongClickListener(v -> onItemLongClicked(rawPosition, v));
        }
    }
}

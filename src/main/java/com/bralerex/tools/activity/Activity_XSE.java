package com.bralerex.tools.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;

import com.bralerex.tools.R;

import java.util.ArrayList;
import java.util.List;

import app.cache.TileCodec;
import app.db.callback.OpenCloseAction;
import app.gba.editor.core.rom.RomAccessor;
import app.input.codec.RichTextItem;
import app.permission.script.AsmLine;
import app.permission.script.LabeledIntArray;
import app.permission.script.Script;
import app.permission.script.ScriptCommandTable;
import app.permission.script.ScriptCompiler;
import app.permission.script.ScriptLine;
import app.settings.AppConfig;
import app.settings.AppPreferences;
import app.settings.MenuAction;
import app.cache.OptionBuilder;
import app.ui.dialog.HexSearchDialog;
import data.model.text.script.xse.entity.TileFormat;
import io.github.rosemoe.editor.widget.CodeEditor;
import lib.util.ClipboardHelper;
import util.base.base.base.ui.theme.EmptyHolder;

/**
 * XSE 脚本编辑：读出偏移处的脚本，编辑后编译写回ROM
 */
public class Activity_XSE extends RomBaseActivity {

    /** The script editor's tool bar is code editor 0 of AppPreferences: the symbol bar. */
    public static final int TOOLS_BAR_ID = 0;

    public CodeEditor codeEdit;
    public LinearLayout toolsBar;
    public HexSearchDialog addressDialog;
    // What the analysis screen shows, taken into the editor when it answers 应用.
    public String analysis = null;

    public final ActivityResultLauncher<Integer> toolsBarSetting = registerForActivityResult(
            new CodeEditorToolsBarSettingActivity.CodeEditorContract(), changed -> {
                if (changed) {
                    refreshToolsBar();
                }
            });

    public final ActivityResultLauncher<Intent> analysisScreen = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                Intent data = result.getData();
                if (result.getResultCode() == RESULT_OK && data != null && data.getBooleanExtra("isApply", false)) {
                    codeEdit.setText(analysis);
                }
            });

    public int offset = -1;
    // True when the ROM was handed over by start() and belongs to the calling editor.
    public boolean sharedRom = false;

    /**
     * Opens the editor on the script at offset of the given ROM; the ROM is passed through
     * sessionStore and stays open when this screen closes.
     */
    public static void start(Context context, RomAccessor rom, int offset) {
        sessionStore.put("rom", rom);
        Intent intent = new Intent(context, Activity_XSE.class);
        intent.putExtra("offset", offset);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xse);
        codeEdit = findViewById(R.id.xse_code_edit);
        codeEdit.setEditorLanguage(new util.base.base.base.util.app.TileFormat());
        codeEdit.setColorScheme(new EmptyHolder(this));
        codeEdit.setTypefaceText(AppConfig.MONO_FONT);
        toolsBar = findViewById(R.id.xse_tools_bar);
        refreshToolsBar();
        findViewById(R.id.xse_compile_button).setOnClickListener(this::onCompileClicked);
        addressDialog = new HexSearchDialog(this, "跳转到地址");
        addressDialog.setValidator(this::jumpToAddress);
        getOrCreateActionBar().setTitle("脚本编辑器");
        getOrCreateActionBar().setMenuItems(menuItems(), false);
        getOrCreateActionBar().setOnMoreMenuClickListener((position, option) -> onMenuAction(option));
        offset = getIntent().getIntExtra("offset", -1);
        if (offset > 0) {
            loadScript(RomAccessor.clearFlag(offset));
        }
    }

    @Override
    @Nullable
    public RomAccessor createDataSource() {
        // Opened from the tool list there is no ROM in sessionStore, and RomBaseActivity makes one.
        RomAccessor rom = (RomAccessor) sessionStore.remove("rom");
        sharedRom = rom != null;
        return rom;
    }

    @Override
    public boolean shouldReleaseOnDestroy() {
        return !sharedRom;
    }

    public final void loadScript(int address) {
        List<ScriptLine> lines = new ArrayList<>();
        run("读取脚本", new OpenCloseAction() {
            @Override
            public void open() {
                lines.addAll(decompile(address));
            }

            @Override
            public void close() {
                StringBuilder sb = new StringBuilder();
                for (ScriptLine line : lines) {
                    sb.append(line.toString().trim()).append("\n");
                }
                codeEdit.setText(sb.toString());
            }
        });
    }

    /**
     * Reads commands from address until end, return, goto or a byte with no table entry. Each
     * argument is written in hex with the size the command table gives it.
     */
    public final List<ScriptLine> decompile(int address) {
        List<ScriptLine> lines = new ArrayList<>();
        ScriptLine org = new ScriptLine(address);
        lines.add(org.setText(org.toOrgDirective()));
        int pos = address;
        int size = rom.size();
        while (pos >= 0 && pos < size) {
            int opcode = rom.readUnsignedByte(pos);
            LabeledIntArray entry = ScriptCommandTable.commandAt(opcode);
            // 0x5c (trainerbattle) has a variable layout that the table does not hold
            if (entry.code == -1 || opcode > 0xe2 || opcode == 0x5c) {
                break;
            }
            ScriptLine line = new ScriptLine(pos, entry.name);
            int next = pos + 1;
            for (int i = 1; i <= entry.operandCount(); i++) {
                int argSize = entry.operandType(i);
                if (argSize == 1) {
                    line.appendHex(rom.readUnsignedByte(next));
                } else if (argSize == 2) {
                    line.appendHex(rom.readShortValue(next));
                } else if (argSize == 4) {
                    line.appendHex(rom.readInt(next));
                }
                next += Math.max(argSize, 0);
            }
            line.setLength(next - pos);
            lines.add(line);
            pos = next;
            // end, return and goto close the script
            if (opcode == 0x02 || opcode == 0x03 || opcode == 0x05) {
                break;
            }
        }
        return lines;
    }

    public static List<OptionBuilder> menuItems() {
        List<OptionBuilder> items = new ArrayList<>();
        items.add(new OptionBuilder(MenuAction.GOTO, "跳转到地址"));
        items.add(new OptionBuilder(MenuAction.ANALYSIS, "代码解释"));
        items.add(new OptionBuilder(MenuAction.TRANS, "文本翻译"));
        items.add(new OptionBuilder(MenuAction.SETTINGS, "工具栏设置"));
        return items;
    }

    private void onMenuAction(OptionBuilder option) {
        switch (option.action) {
            case GOTO: {
                addressDialog.setHint("0~" + Integer.toHexString(rom.size() - 1).toUpperCase());
                addressDialog.show();
                break;
            }
            case ANALYSIS: {
                showAnalysis();
                break;
            }
            case TRANS: {
                translateTexts();
                break;
            }
            case SETTINGS: {
                toolsBarSetting.launch(TOOLS_BAR_ID);
                break;
            }
            default: {
            }
        }
    }

    /** As DisassemblyActivity's: a ROM pointer is taken as its offset; the dialog stays open on a bad one. */
    private boolean jumpToAddress(int address) {
        if (address == -1) {
            showToast("请输入跳转地址");
            return false;
        }
        address = address & 0xf7ffffff;
        if (address < 0 || address >= rom.size()) {
            showToast("地址超出范围");
            return false;
        }
        loadScript(address);
        return true;
    }

    /** One button a saved item, in the saved order. */
    public final void refreshToolsBar() {
        toolsBar.removeAllViews();
        for (TileCodec item : AppPreferences.getCodeEditorToolsBarItems(TOOLS_BAR_ID)) {
            TextView button = new TextView(this);
            button.setText(item.getLabel());
            button.setTextColor(0xFF212121);
            button.setTypeface(AppConfig.MONO_FONT);
            button.setPadding(24, 16, 24, 16);
            button.setOnClickListener(v -> applyToolsBarItem(item));
            toolsBar.addView(button);
        }
    }

    /**
     * Does an item's action on the editor: on the selection where it has one (insert, case,
     * search), else on the cursor's line.
     */
    public final void applyToolsBarItem(TileCodec item) {
        Editable text = codeEdit.getText();
        String all = text.toString();
        // A selection made backwards starts at its end; an editor never touched has none (-1).
        int start = Math.max(0, Math.min(codeEdit.getSelectionStart(), codeEdit.getSelectionEnd()));
        int end = Math.max(0, Math.max(codeEdit.getSelectionStart(), codeEdit.getSelectionEnd()));
        int lineStart = all.lastIndexOf('\n', start - 1) + 1;
        int lineEnd = all.indexOf('\n', end);
        if (lineEnd < 0) {
            lineEnd = all.length();
        }
        String line = all.substring(lineStart, lineEnd);
        // The line with its line break, for the jobs that take the line away.
        int cutEnd = lineEnd < all.length() ? lineEnd + 1 : lineEnd;
        int cutStart = cutEnd == lineEnd && lineStart > 0 ? lineStart - 1 : lineStart;
        boolean selected = start < end;
        int from = selected ? start : lineStart;
        int to = selected ? end : lineEnd;
        switch (item.getAction()) {
            case INSERT_TEXT: {
                // § marks where the cursor goes; without it the cursor ends after the text.
                String content = item.getContent();
                int cursor = content.indexOf('§');
                content = content.replace("§", "");
                text.replace(start, end, content);
                codeEdit.setSelection(start + (cursor < 0 ? content.length() : cursor));
                break;
            }
            case INCREASE_INDENT: {
                text.insert(lineStart, "    ");
                break;
            }
            case DECREASE_INDENT: {
                int n = 0;
                while (n < 4 && n < line.length() && line.charAt(n) == ' ') {
                    n++;
                }
                if (n == 0 && line.startsWith("\t")) {
                    n = 1;
                }
                text.delete(lineStart, lineStart + n);
                break;
            }
            case TO_UPPER_CASE: {
                text.replace(from, to, all.substring(from, to).toUpperCase());
                break;
            }
            case TO_LOWER_CASE: {
                text.replace(from, to, all.substring(from, to).toLowerCase());
                break;
            }
            case TOGGLE_CASE: {
                StringBuilder sb = new StringBuilder(all.substring(from, to));
                for (int i = 0; i < sb.length(); i++) {
                    char c = sb.charAt(i);
                    sb.setCharAt(i, Character.isUpperCase(c) ? Character.toLowerCase(c) : Character.toUpperCase(c));
                }
                text.replace(from, to, sb);
                break;
            }
            case COPY_LINE: {
                ClipboardHelper.copyToClipboard(line);
                break;
            }
            case CUT_LINE: {
                ClipboardHelper.copyToClipboard(line);
                text.delete(cutStart, cutEnd);
                break;
            }
            case DELETE_LINE: {
                text.delete(cutStart, cutEnd);
                break;
            }
            case CLEAR_LINE: {
                text.delete(lineStart, lineEnd);
                break;
            }
            case REPEAT_LINE: {
                text.insert(lineEnd, "\n" + line);
                break;
            }
            case UNDO: {
                codeEdit.onTextContextMenuItem(android.R.id.undo);
                break;
            }
            case REDO: {
                codeEdit.onTextContextMenuItem(android.R.id.redo);
                break;
            }
            case SEARCH: {
                // The next place of the selected text, from the start again after the last.
                if (!selected) {
                    showToast("请先选择要搜索的文本");
                    break;
                }
                String target = all.substring(start, end);
                int found = all.indexOf(target, end);
                if (found < 0) {
                    found = all.indexOf(target);
                }
                codeEdit.setSelection(found, found + target.length());
                break;
            }
            case SETTING: {
                toolsBarSetting.launch(TOOLS_BAR_ID);
                break;
            }
            default: {
            }
        }
    }

    /**
     * The script of the #org line at or above the cursor, read from the ROM as the analysis
     * screen shows it.
     */
    public final void showAnalysis() {
        String all = codeEdit.getText().toString();
        int cursorLine = all.substring(0, Math.max(0, codeEdit.getSelectionStart())).split("\n", -1).length - 1;
        String[] rows = all.split("\n", -1);
        int address = -1;
        for (int i = Math.min(cursorLine, rows.length - 1); i >= 0 && address == -1; i--) {
            String[] words = rows[i].trim().split("\\s+");
            if (words.length > 1 && words[0].equals("#org")) {
                address = RomAccessor.clearFlag(AsmLine.parseNumber(words[1]));
            }
        }
        if (address < 0 || address >= rom.size()) {
            showToast("找不到脚本地址");
            return;
        }
        int scriptAddress = address;
        StringBuilder result = new StringBuilder();
        run("分析脚本", new OpenCloseAction() {
            @Override
            public void open() {
                result.append(analyze(scriptAddress));
            }

            @Override
            public void close() {
                analysis = result.toString();
                Intent intent = new Intent(Activity_XSE.this, XseCodeIllustrateActivity.class);
                intent.putExtra("analyzeResult", analysis);
                analysisScreen.launch(intent);
            }
        });
    }

    /**
     * The decompiled script at address, then each script it calls or jumps to (call, goto, if)
     * and each text it loads (loadpointer), each under its own #org line.
     */
    public final String analyze(int address) {
        StringBuilder sb = new StringBuilder();
        List<Integer> scripts = new ArrayList<>();
        List<Integer> texts = new ArrayList<>();
        scripts.add(address);
        for (int i = 0; i < scripts.size(); i++) {
            for (ScriptLine line : decompile(scripts.get(i))) {
                sb.append(line.toString().trim()).append("\n");
                int pos = line.getAddress();
                int opcode = rom.readUnsignedByte(pos);
                if (line.toString().startsWith("#") || opcode < 0x04 || (opcode > 0x07 && opcode != 0x0F)) {
                    continue;
                }
                // call and goto hold the pointer after the command byte, if and loadpointer after one more byte
                int target = rom.readIntPointer(pos + (opcode <= 0x05 ? 1 : 2));
                List<Integer> found = opcode == 0x0F ? texts : scripts;
                if (target > 0 && !found.contains(target)) {
                    found.add(target);
                }
            }
            sb.append("\n");
        }
        for (int text : texts) {
            ScriptLine org = new ScriptLine(text);
            sb.append(org.toOrgDirective()).append("\n= ").append(new RichTextItem(rom, text).getText()).append("\n\n");
        }
        return sb.toString();
    }

    /**
     * Hands the script's texts (its "= " lines) to the translation screen; each translated text
     * takes the place of its line.
     */
    public final void translateTexts() {
        String[] lines = codeEdit.getText().toString().split("\n", -1);
        List<TileFormat> texts = new ArrayList<>();
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].trim().startsWith("= ")) {
                texts.add(new TileFormat(lines[i].trim().substring(2)));
                rows.add(i);
            }
        }
        if (texts.isEmpty()) {
            showToast("脚本中没有文本");
            return;
        }
        XseTextTransActivity.start(this, texts, translated -> {
            for (TileFormat text : translated) {
                lines[rows.get(texts.indexOf(text))] = TextUtils.join("\n", text.appendedLines);
            }
            codeEdit.setText(TextUtils.join("\n", lines));
        });
    }

    private void onCompileClicked(View view) {
        String error = compile(codeEdit.getText().toString());
        if (error != null) {
            showToast(error);
        } else {
            rom.save();
            showToast("编译完成");
        }
    }

    /**
     * Each #org line begins a new script block; the compiler places the dynamic blocks and every
     * block is then written. Returns the first error, or null when all was written.
     */
    public final String compile(String code) {
        ScriptCompiler compiler = new ScriptCompiler(rom);
        String[] texts = code.split("\n");
        for (int i = 0; i < texts.length; i++) {
            int lineNumber = i + 1;
            if (texts[i].trim().startsWith("#org")) {
                // The block so far is read first, so a #dynamic start in it reaches the new block.
                compiler.currentLine.getError();
                compiler.addLine(lineNumber);
            }
            compiler.currentLine.addLine(new AsmLine(lineNumber, texts[i], rom, compiler.currentLine));
        }
        for (Script script : compiler.lines) {
            String error = script.getError();
            if (error != null) {
                return error;
            }
        }
        String error = compiler.validate();
        if (error != null) {
            return error;
        }
        compiler.propagateEncoder();
        return null;
    }
}

package com.bralerex.tools.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.bralerex.tools.R;

import java.util.ArrayList;
import java.util.List;

import app.db.callback.OpenCloseAction;
import app.gba.editor.core.rom.RomAccessor;
import app.permission.script.AsmLine;
import app.permission.script.LabeledIntArray;
import app.permission.script.Script;
import app.permission.script.ScriptCommandTable;
import app.permission.script.ScriptCompiler;
import app.permission.script.ScriptLine;

/**
 * XSE 脚本编辑：读出偏移处的脚本，编辑后编译写回ROM
 */
public class Activity_XSE extends RomBaseActivity {

    public EditText codeEdit;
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
        findViewById(R.id.xse_compile_button).setOnClickListener(this::onCompileClicked);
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

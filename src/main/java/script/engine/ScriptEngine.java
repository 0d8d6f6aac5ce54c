/*
 * Walks a script bytecode stored in a ROM from a start offset, decoding each command into an
 * ItemList and collecting it in commands while queuing any branch pointers it meets. execute
 * resets the per-run state and calls process. process asks readNext for one command, records it,
 * reports it to the callback, applies variable updates through applyCommand, and then either
 * continues at the next byte or, once the command halts, resumes from the queued targets. readNext
 * uses readCommand for a few opcodes with special layouts and the operand table for the rest. tick
 * enforces an optional step limit and a stop flag, both held in activity and colorSpinner.
 */
package script.engine;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.gba.editor.core.rom.RomAccessor;
import app.permission.script.ArgType;
import app.permission.script.ItemList;
import app.permission.script.LabeledIntArray;
import app.permission.script.Script;
import app.permission.script.ScriptCommandTable;
import app.permission.script.TypedArg;

/**
 * All walk state lives in instance fields that execute clears, so a second execute on the same
 * instance discards the first walk's commands and queue.
 */
public class ScriptEngine {
    
    public final RomAccessor rom;
    
    /**
     * Read position of the next command; readCommand and readNext advance it past every byte they
     * consume, and process sets it from the queue when resuming.
     */
    public int offset = 0;
    /**
     * Branch targets found during the walk, in the order found, as raw values read from the ROM;
     * process takes them from the front.
     */
    public final List<Integer> pendingOffsets = new ArrayList<>();
    /**
     * Every value queued since the last execute, including ones already taken off pendingOffsets;
     * it keeps a target from being walked twice in one run.
     */
    private final Set<Integer> queuedOffsets = new HashSet<>();
    /**
     * Every command decoded since the last execute, in the order process records them, including
     * those reached through queued targets.
     */
    public final List<ItemList> commands = new ArrayList<>();
    /**
     * Set by readNext when the command just read ends a straight run (opcodes 2, 3 or 5, a next
     * byte above 0xE2, or a stopped walk); process then turns to the queue.
     */
    public boolean halt = false;
    /**
     * Remaining step budget; execute sets it to its limit plus one, and zero while running means
     * no limit.
     */
    public final AtomicInteger activity = new AtomicInteger(0);
    /**
     * True while a walk may continue; tick clears it when the budget runs out, and reset clears it
     * from outside.
     */
    public final AtomicBoolean colorSpinner = new AtomicBoolean(false);
    
    public interface ParamBundle {
        void onCommand(ScriptEngine engine, ItemList command);
    }
    
    /**
     * Set by execute for each run; process calls it after recording each command and before
     * applying it.
     */
    public ParamBundle callback = null;
    /**
     * Variable values written by applyCommand; execute does not clear them, so they carry over
     * from one run to the next.
     */
    public Map<Integer, Integer> variables = new HashMap<>();
    
    public ScriptEngine(RomAccessor reader) {
        this.rom = reader;
    }
    
    /**
     * Keeps queue order and drops an offset only while it is still queued; an offset already taken
     * off the queue can be added again.
     * That holds across runs only: within one run an offset is queued once at most, so a branch
     * back to code already walked, such as a loop, ends the walk instead of repeating it.
     */
    public final void addPending(int offset) {
        if (!queuedOffsets.add(offset)) {
            return;
        }
        if (!pendingOffsets.contains(offset)) {
            pendingOffsets.add(offset);
        }
    }
    
    /**
     * Updates variables for opcodes 22 to 25 and ignores all others. Unset variables count as 0,
     * so with an empty map opcode 23 with operands 5 and 3 stores 3 under 5, and opcode 24 with
     * the same operands stores -3. Sums wrap on int overflow.
     */
    public final void applyCommand(ItemList command) {
        int cmd = command.mapInfo.code;
        int varId = command.valueAt(0);
        int val = command.valueAt(1);
        
        switch (cmd) {
            case 22:
                variables.put(varId, val);
                break;
            case 23:
                variables.put(varId, getVariable(varId) + val);
                break;
            case 24:
                variables.put(varId, getVariable(varId) - val);
                break;
            case 25: {
                // The second operand names a source variable: with variable 7 holding 40, operands
                // 2 and 7 set variable 2 to 40.
                int ref = getVariable(val);
                variables.put(varId, ref);
                break;
            }
        }
    }
    
    /**
     * Runs with no step limit: execute turns the -1 into a budget of 0, which tick never counts
     * down.
     */
    public void run(int offset, ParamBundle callback) {
        execute(offset, -1, callback);
    }
    
    /**
     * Decodes opcodes whose layout the operand table cannot express: commands carrying a pointer
     * to queue, and fixed runs of several commands folded into one ItemList. On a match it
     * advances offset past every byte of the run. Otherwise it returns null with offset unchanged,
     * so readNext decodes the byte again from the table.
     */
    @Nullable
    public final ItemList readCommand(int opcode) {
        ItemList command = new ItemList(offset, opcode);
        
        // Opcodes 6 and 7 always match: one byte, then a 4-byte pointer queued as a branch target,
        // 6 bytes in all.
        if (opcode == 6 || opcode == 7) {
            int variableIndex = rom.readUnsignedByte(offset + 1);
            int refOffset = rom.readInt(offset + 2);
            addPending(refOffset);
            offset += 6;
            command.add(new TypedArg(ArgType.CONDITION, variableIndex));
            command.add(new TypedArg(ArgType.SCRIPT, refOffset));
            return command;
        }
        
        // Matches only type 0 followed at byte 6 by opcode 0x9; that command's one-byte operand at
        // byte 7 is folded in, so 8 bytes are consumed, e.g. from 0x200 the next read starts at
        // 0x208.
        if (opcode == 15) {
            int type = rom.readUnsignedByte(offset + 1);
            boolean canApply = rom.readUnsignedByte(offset + 6) == 0x9;
            if (type == 0 && canApply) {
                int refOffset = rom.readInt(offset + 2);
                int msgType = rom.readUnsignedByte(offset + 7);
                offset += 8;
                command.add(new TypedArg(ArgType.TEXT, refOffset));
                command.add(new TypedArg(ArgType.MSG_TYPE, msgType));
                return command;
            }
        }
        
        // Opcode 26 is 5 bytes here: a 2-byte target (0x8000 for the first) and a 2-byte value. At
        // byte 5 the match needs either a second 26 on 0x8001 or opcode 0x9.
        if (opcode == 26) {
            boolean isApplicable0 = rom.readShortValue(offset + 1) == 0x8000;
            if (isApplicable0) {
                int cmd0 = rom.readUnsignedByte(offset + 5);
                int cmd1 = rom.readShortValue(offset + 6);
                
                // With 0x9 at byte 10, the run is 26, 26, then 0x9 with its byte operand at 11: 12
                // bytes. With a third 26 on 0x8002 at byte 10, its value at 13 is kept, and two
                // 0x9 bytes at 15 and 16 must follow: 17 bytes.
                if (cmd0 == 26 && cmd1 == 0x8001) {
                    int x0 = rom.readUnsignedByte(offset + 10);
                    int x1 = rom.readShortValue(offset + 11);
                    if (x0 == 0x9) {
                        int id = rom.readShortValue(offset + 3);
                        int steps = rom.readShortValue(offset + 8);
                        int finishMode = rom.readUnsignedByte(offset + 11);
                        offset += 12;
                        command.add(new TypedArg(ArgType.ITEM, id));
                        command.add(new TypedArg(ArgType.VALUE, steps));
                        command.add(new TypedArg(ArgType.MSG_TYPE, finishMode));
                        return command;
                    } else if (x0 == 0x1A && x1 == 0x8002) {
                        int y0 = rom.readUnsignedByte(offset + 15);
                        int y1 = rom.readUnsignedByte(offset + 16);
                        if (y0 == 0x9 && y1 == 0x9) {
                            int id = rom.readShortValue(offset + 3);
                            int steps = rom.readShortValue(offset + 8);
                            int finishMode = rom.readShortValue(offset + 13);
                            offset += 17;
                            command.add(new TypedArg(ArgType.ITEM, id));
                            command.add(new TypedArg(ArgType.VALUE, steps));
                            command.add(new TypedArg(ArgType.MUSIC, finishMode));
                            return command;
                        }
                    }
                } else if (cmd0 == 0x9) {
                    int x0 = rom.readUnsignedByte(offset + 6);
                    if (x0 == 0x7) {
                        int id = rom.readShortValue(offset + 3);
                        offset += 7;
                        command.add(new TypedArg(ArgType.DECORATION, id));
                        return command;
                    } else if (x0 == 0x8) {
                        int id = rom.readShortValue(offset + 3);
                        offset += 7;
                        command.add(new TypedArg(ArgType.TRAINER, id));
                        return command;
                    }
                }
            }
        }
        
        // Opcode 92 always matches. Its fixed part is 10 bytes (byte, two shorts, pointer), and
        // the byte at offset+1 picks how many 4-byte pointers follow.
        if (opcode == 92) {
            int value13 = rom.readUnsignedByte(offset + 1);
            int value24 = rom.readShortValue(offset + 2);
            int value35 = rom.readShortValue(offset + 4);
            int value46 = rom.readInt(offset + 6);
            
            command.add(new TypedArg(ArgType.BATTLE_TYPE, value13));
            command.add(new TypedArg(ArgType.TRAINER, value24));
            command.add(new TypedArg(ArgType.VALUE, value35));
            command.add(new TypedArg(ArgType.TEXT, value46));
            
            // The battle type decides how many trailing pointers follow
            if (value13 == 0x01 || value13 == 0x04 || value13 == 0x07) {
                int value57 = rom.readInt(offset + 10);
                int value68 = rom.readInt(offset + 14);
                command.add(new TypedArg(ArgType.TEXT, value57));
                command.add(new TypedArg(ArgType.TEXT, value68));
                offset += 18;
                return command;
            } else if (value13 == 0x02) {
                int value57 = rom.readInt(offset + 10);
                int value68 = rom.readInt(offset + 14);
                addPending(value68);
                command.add(new TypedArg(ArgType.TEXT, value57));
                command.add(new TypedArg(ArgType.SCRIPT, value68));
                offset += 18;
                return command;
            } else if (value13 == 0x03) {
                offset += 10;
                return command;
            } else if (value13 == 0x06 || value13 == 0x08) {
                int value57 = rom.readInt(offset + 10);
                int value68 = rom.readInt(offset + 14);
                int value79 = rom.readInt(offset + 18);
                addPending(value79);
                command.add(new TypedArg(ArgType.TEXT, value57));
                command.add(new TypedArg(ArgType.TEXT, value68));
                command.add(new TypedArg(ArgType.SCRIPT, value79));
                offset += 22;
                return command;
            } else {
                int value57 = rom.readInt(offset + 10);
                command.add(new TypedArg(ArgType.TEXT, value57));
                offset += 14;
                return command;
            }
        }
        
        // Opcode 182 is 6 bytes (short, byte, short). It matches only when byte 6 is 0xB7, which
        // is taken into the run for 7 bytes, or when byte 6 is 0x25 and the short at 8 is 0x2701.
        if (opcode == 182) {
            int value25 = rom.readUnsignedByte(offset + 6);
            if (value25 == 0xB7) {
                int id = rom.readShortValue(offset + 1);
                int level = rom.readUnsignedByte(offset + 3);
                int item = rom.readShortValue(offset + 4);
                offset += 7;
                command.add(new TypedArg(ArgType.POKEMON, id));
                command.add(new TypedArg(ArgType.LEVEL, level));
                command.add(new TypedArg(ArgType.ITEM, item));
                return command;
            } else if (value25 == 0x25) {
                int value = rom.readShortValue(offset + 8);
                if (value == 0x2701) {
                    int id = rom.readShortValue(offset + 1);
                    int level = rom.readUnsignedByte(offset + 3);
                    int item = rom.readShortValue(offset + 4);
                    // The byte at 7 is stored minus 0x37, so 0x38 becomes 1 and anything below
                    // 0x37 goes negative; the run is 10 bytes.
                    int type = rom.readUnsignedByte(offset + 7) - 0x37;
                    offset += 10;
                    command.add(new TypedArg(ArgType.POKEMON, id));
                    command.add(new TypedArg(ArgType.LEVEL, level));
                    command.add(new TypedArg(ArgType.ITEM, item));
                    command.add(new TypedArg(ArgType.SPECIAL, type));
                    return command;
                }
            }
        }
        
        // No pattern matched, and offset is untouched.
        return null;
    }
    
    /**
     * Starts a walk at offset; pendingOffset is the step limit, with -1 meaning none and N reading
     * at most N commands. The stop flag is raised and the budget set before the per-run
     * collections are cleared, and process runs on the calling thread until the whole walk ends.
     */
    public void execute(int offset, int pendingOffset, ParamBundle callback) {
        this.offset = offset;
        activity.set(pendingOffset + 1);
        this.callback = callback;
        colorSpinner.set(true);
        
        final long startTime = System.currentTimeMillis();
        
        // Clearing queuedOffsets here is what lets targets from an earlier run be queued again.
        commands.clear();
        pendingOffsets.clear();
        queuedOffsets.clear();
        
        process();
        
        String logMessage = "读取脚本," + "用时" + (System.currentTimeMillis() - startTime) / 1000f + "秒";
    }
    
    // Counts down the step limit set in execute; returns false once stopped
    public final boolean tick() {
        // Once stopped, later calls keep returning false until execute raises the flag again.
        if (!colorSpinner.get()) {
            activity.set(0);
            return false;
        }
        
        // With budget 3 (limit 2), ticks leave 2, then 1, then 0, so the third tick returns false
        // and two commands are read; a budget of 0 is never decremented.
        int pending = activity.get();
        
        if (pending > 0) {
            pending -= 1;
            activity.set(pending);
            
            if (pending == 0) {
                colorSpinner.set(false);
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Unset variables read as 0, which applyCommand relies on when adding to or copying from a
     * variable never set.
     */
    public int getVariable(int index) {
        Integer value = variables.get(index);
        return value == null ? 0 : value;
    }
    
    /**
     * Decodes one command at offset, leaves offset at the byte after it, and sets halt to tell
     * process whether to go on. It returns null when the walk is stopped, emptying the queue, or
     * when a byte above 0xE2 is not matched by readCommand.
     */
    public final ItemList readNext() {
        if (!tick()) {
            pendingOffsets.clear();
            halt = true;
            return null;
        }
        
        boolean foundCommand = false;
        ItemList command = null;
        halt = false;
        
        int commandValue = rom.readUnsignedByte(offset);
        
        // These opcodes end the run, though the command is still decoded and returned.
        if (commandValue == 2 || commandValue == 3 || commandValue == 5) {
            halt = true;
        }
        
        // Special layouts are tried first; a null result leaves offset unchanged for the table
        // path below.
        if (commandValue == 15 || commandValue == 26 || commandValue == 92 || commandValue == 182 || commandValue == 6 ||
            commandValue == 7) {
            
            ItemList cache = readCommand(commandValue);
            
            if (cache != null) {
                foundCommand = true;
                command = cache;
            }
        }
        
        // Each operand's table entry is its byte length: 1 and 2 are read as values, 4 as a value
        // or pointer, and any other length is skipped without adding an argument.
        if (!foundCommand && commandValue <= 0xE2) {
            LabeledIntArray command_param = ScriptCommandTable.commandAt(commandValue);
            command = new ItemList(offset, commandValue);
            offset += 1;
            
            for (int pos = 1; pos <= command_param.operandCount(); pos++) {
                int length = command_param.operandType(pos);
                
                if (length == 1) {
                    command.add(new TypedArg(ArgType.VALUE, rom.readUnsignedByte(offset)));
                } else if (length == 2) {
                    command.add(new TypedArg(ArgType.VALUE, rom.readShortValue(offset)));
                } else {
                    if (length == 4) {
                        int value = rom.readInt(offset);
                        
                        // A 4-byte value above 0x8000000 is treated as a pointer and tagged by
                        // Script.operandSize for this opcode; only kind 1 is queued, and a kind
                        // outside 1 to 5 adds no argument for that operand.
                        if (value > 0x8000000) {
                            // Pointer into the ROM; its meaning depends on the command
                            
                            int kind = Script.operandSize(commandValue);
                            
                            if (kind == 1) {
                                addPending(value);
                                command.add(new TypedArg(ArgType.SPECIAL, value));
                                
                            } else if (kind == 2) {
                                command.add(new TypedArg(ArgType.TEXT, value));
                                
                            } else if (kind == 3) {
                                command.add(new TypedArg(ArgType.RAW, value));
                            } else if (kind == 4) {
                                command.add(new TypedArg(ArgType.RAW2, value));
                            } else if (kind == 5) {
                                command.add(new TypedArg(ArgType.BRAILLE, value));
                            }
                        } else {
                            command.add(new TypedArg(ArgType.VALUE, value));
                        }
                    }
                }
                // Offset moves by the length even when no argument was added, so later operands
                // stay aligned.
                offset += length;
            }
        }
        
        // Peeks without consuming; a byte above 0xE2 after the command ends the run, so it is
        // never decoded as a command.
        int nextCommand = rom.readUnsignedByte(offset);
        
        if (!halt && nextCommand > 0xE2) {
            halt = true;
        }
        
        return command;
    }
    
    /**
     * Stops a running walk from a callback or another caller: the next tick returns false, and
     * process checks the flag right after the callback, so the command just reported is not
     * applied.
     */
    public void reset() {
        colorSpinner.set(false);
        activity.set(0);
    }
    
    /**
     * Records, reports and applies one command, then recurses: straight on to the next command
     * while halt is false, or, once halted, into the queued targets from the front. Each command
     * adds a level of recursion, and nested walks share pendingOffsets with this loop, whose bound
     * is read again each pass as they add and take entries.
     */
    public final void process() {
        ItemList command = readNext();
        
        if (command == null) {
            return;
        }
        
        commands.add(command);
        onCommand(command);
        
        if (callback != null) {
            callback.onCommand(this, command);
        }
        
        // Stopped during the callback: the command stays recorded but is not applied.
        if (!colorSpinner.get()) {
            return;
        }
        
        applyCommand(command);
        
        if (halt) {
            if (!pendingOffsets.isEmpty()) {
                for (int i = 0; i < pendingOffsets.size(); ++i) {
                    int next = pendingOffsets.get(0);
                    // Queued values are the raw values read from the ROM; RomAccessor.clearFlag
                    // converts each before it becomes the read position.
                    offset = RomAccessor.clearFlag(next);
                    pendingOffsets.remove(0);
                    process();
                }
            }
        } else {
            process();
        }
    }
    
    /**
     * Hook called on every recorded command before the callback; it does nothing here.
     */
    public final void onCommand(ItemList command) {
    }
}

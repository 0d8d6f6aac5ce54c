/*
 * Maps numeric animation-script opcodes to TileFormat command descriptors, and script names to the
 * same descriptors. buildCommands creates each descriptor with its opcode, name and argument
 * numbers, then stores them in a BiMap keyed by name. COMMANDS receives that map once, when the
 * class loads. getCommand turns an opcode into a position in the map by folding the 300-range and
 * 400-range opcodes down to follow the 48 base commands. It falls back to TileFormat.getDefault()
 * for any opcode that lands outside the table.
 */
package app.cache.codec.animscript.commands;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import app.cache.codec.animscript.script.TileFormat;
import app.cache.codec.image.BiMap;

public class EmptyHolder {

    /**
     * Filled once during class initialization. getCommand reads it by position, so its positions
     * must follow the order in which buildCommands adds entries.
     */
    public static final BiMap<String, TileFormat> COMMANDS = buildCommands();

    /**
     * Never returns null: negative positions, positions past the end and null lookups all yield
     * the default descriptor. Opcodes 0 through 47 skip the remapping and are used directly as
     * positions.
     */
    @NonNull
    public static TileFormat getCommand(int index) {
        // Opcodes in the 300 and 400 ranges are stored right after the base commands
        if (index > 47) {
            // Worked example: 0x12D (301) becomes 301 - 300 + 47 = 48, the slot right after
            // stopsound, and 0x12F (303) becomes 50.
            if (index < 400) {
                index -= 300;
                index += 47;
            } else {
                // Worked example: 401 becomes 401 - 400 + 50 = 51, so the directives 401 through
                // 404 take positions 51 through 54.
                index -= 400;
                index += 50;
            }
        }

        // Opcodes 48–252 give a negative position, which has no entry either.
        if (index < 0) {
            // For example, opcode 100 gives 100 - 300 + 47 = -153 and ends here.
            return TileFormat.getDefault();
        }

        TileFormat command = null;
        // The table holds 55 entries (positions 0 to 54), so an opcode of 405 or more maps past
        // the end and gets the default.
        if (index < COMMANDS.size()) {
            command = COMMANDS.getValueAt(index);
        }

        // A null from the map is handled the same way as a missing opcode.
        return command == null
                ? TileFormat.getDefault()
                : command;
    }

    public static BiMap<String, TileFormat> buildCommands() {
        // Entries are collected in a fixed sequence that getCommand's arithmetic depends on: 48
        // base commands, then the three commands 0x12D to 0x12F, then the four directives 401 to
        // 404. Inserting or removing an entry shifts every later position.
        List<TileFormat> list = new ArrayList<>();

        // In this first block, the position in the list equals the opcode, 0x0 through 0x2F, which
        // is why getCommand can use opcodes below 48 unchanged.
        TileFormat command = new TileFormat(0x0, "loadspritegfx");
        command.setArgs(2);
        list.add(command);

        command = new TileFormat(0x1, "unloadspritegfx");
        command.setArgs(2);
        list.add(command);

        command = new TileFormat(0x2, "createsprite");
        command.setArgs(4, 1, 1, 2);
        list.add(command);

        command = new TileFormat(0x3, "createvisualtask");
        command.setArgs(4, 1, 1, 2);
        list.add(command);

        command = new TileFormat(0x4, "delay");
        command.setArgs(1);
        list.add(command);

        command = new TileFormat(0x5, "waitforvisualfinish");
        list.add(command);

        command = new TileFormat(0x6, "nop");
        list.add(command);

        command = new TileFormat(0x7, "nop2");
        list.add(command);

        command = new TileFormat(0x8, "end");
        list.add(command);

        command = new TileFormat(0x9, "playse");
        command.setArgs(2);
        list.add(command);

        command = new TileFormat(0xA, "monbg");
        command.setArgs(1);
        list.add(command);

        command = new TileFormat(0xB, "clearmonbg");
        command.setArgs(1);
        list.add(command);

        command = new TileFormat(0xC, "setalpha");
        command.setArgs(2);
        list.add(command);

        command = new TileFormat(0xD, "blendoff");
        list.add(command);

        command = new TileFormat(0xE, "call");
        command.setArgs(4);
        list.add(command);

        command = new TileFormat(0xF, "return");
        list.add(command);

        command = new TileFormat(0x10, "setarg");
        command.setArgs(1, 2);
        list.add(command);

        command = new TileFormat(0x11, "choosetwoturnanim");
        command.setArgs(4, 4);
        list.add(command);

        command = new TileFormat(0x12, "jumpifmoveturn");
        command.setArgs(1, 4);
        list.add(command);

        command = new TileFormat(0x13, "goto");
        command.setArgs(4);
        list.add(command);

        command = new TileFormat(0x14, "fadetobg");
        command.setArgs(1);
        list.add(command);

        command = new TileFormat(0x15, "restorebg");
        list.add(command);

        command = new TileFormat(0x16, "waitbgfadeout");
        list.add(command);

        command = new TileFormat(0x17, "waitbgfadein");
        list.add(command);

        command = new TileFormat(0x18, "changebg");
        command.setArgs(1);
        list.add(command);

        command = new TileFormat(0x19, "playsewithpan");
        command.setArgs(2, 1);
        list.add(command);

        command = new TileFormat(0x1A, "setpan");
        command.setArgs(1);
        list.add(command);

        command = new TileFormat(0x1B, "panse");
        command.setArgs(2, 1, 1, 1, 1);
        list.add(command);

        command = new TileFormat(0x1C, "loopsewithpan");
        command.setArgs(2, 1, 1, 1);
        list.add(command);

        command = new TileFormat(0x1D, "waitplaysewithpan");
        command.setArgs(2, 1, 1);
        list.add(command);

        command = new TileFormat(0x1E, "setbldcnt");
        command.setArgs(2);
        list.add(command);

        command = new TileFormat(0x1F, "createsoundtask");
        command.setArgs(4, 1, 2);
        list.add(command);

        command = new TileFormat(0x20, "waitsound");
        list.add(command);

        command = new TileFormat(0x21, "jumpargeq");
        command.setArgs(1, 2, 4);
        list.add(command);

        command = new TileFormat(0x22, "monbg_static");
        command.setArgs(1);
        list.add(command);

        command = new TileFormat(0x23, "clearmonbg_static");
        command.setArgs(1);
        list.add(command);

        command = new TileFormat(0x24, "jumpifcontest");
        command.setArgs(4);
        list.add(command);

        command = new TileFormat(0x25, "fadetobgfromset");
        command.setArgs(1, 1, 1);
        list.add(command);

        command = new TileFormat(0x26, "panse_adjustnone");
        command.setArgs(2, 1, 1, 1, 1);
        list.add(command);

        command = new TileFormat(0x27, "panse_adjustall");
        command.setArgs(2, 1, 1, 1, 1);
        list.add(command);

        command = new TileFormat(0x28, "splitbgprio");
        command.setArgs(1);
        list.add(command);

        command = new TileFormat(0x29, "splitbgprio_all");
        list.add(command);

        command = new TileFormat(0x2A, "splitbgprio_foes");
        command.setArgs(1);
        list.add(command);

        command = new TileFormat(0x2B, "invisible");
        command.setArgs(1);
        list.add(command);

        command = new TileFormat(0x2C, "visible");
        command.setArgs(1);
        list.add(command);

        command = new TileFormat(0x2D, "teamattack_moveback");
        command.setArgs(1);
        list.add(command);

        command = new TileFormat(0x2E, "teamattack_movefwd");
        command.setArgs(1);
        list.add(command);

        command = new TileFormat(0x2F, "stopsound");
        list.add(command);

        // Start of the 0x12D block at position 48, which getCommand reaches through the 300-range
        // remapping.
        command = new TileFormat(0x12D, "jumpreteq");
        command.setArgs(2, 4);
        list.add(command);

        command = new TileFormat(0x12E, "jumprettrue");
        command.setArgs(4);
        list.add(command);

        command = new TileFormat(0x12F, "jumpretfalse");
        command.setArgs(4);
        list.add(command);

        // Directives numbered in decimal from 401 sit at positions 51 to 54 and are reached
        // through the 400-range remapping.
        command = new TileFormat(401,"#dynamic");
        command.setArgs(4);
        list.add(command);

        command = new TileFormat(402, "#freespace");
        command.setArgs(4);
        list.add(command);

        command = new TileFormat(403, "#org");
        command.setArgs(4);
        list.add(command);

        command = new TileFormat(404, "@");
        list.add(command);

        // Keyed by name so that a script name can find its descriptor. The loop inserts entries in
        // list order, which getCommand's positional lookup relies on.
        BiMap<String, TileFormat> map = new BiMap<>();
        for (TileFormat cmd : list) {
            map.put(cmd.name, cmd);
        }

        return map;
    }
}

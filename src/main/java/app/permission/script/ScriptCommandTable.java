/*
 * Builds a fixed table of 241 script commands, each pairing a numeric code with a name and, for
 * most, a list of argument sizes, and exposes it as one name-keyed BiMap created when the class
 * initializes. Lookups run two ways: commandByName uses the map's key lookup, while commandAt
 * reads an entry by position after folding the sparse codes 301–307 and 401–407 onto the slots
 * right after the 227 contiguous codes 0x00–0xE2. Both lookups hand back LabeledIntArray.empty()
 * in place of a null result. The positional lookup relies on the map keeping entries in the order
 * buildCommands adds them.
 */
package app.permission.script;

import androidx.annotation.NonNull;

import app.cache.codec.image.BiMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only static members; the one piece of shared state is the COMMANDS table.
 */
public class ScriptCommandTable {

    /**
     * Initialized once during class initialization and shared by every caller. Keys are command
     * names and values are the LabeledIntArray entries.
     */
    public static final BiMap<String, LabeledIntArray> COMMANDS = buildCommands();

    /**
     * Finds a command by numeric code using its position in COMMANDS, not a key search. Codes up
     * to 0xE2 are used directly as positions. Larger codes are shifted so the block starting at
     * 301 lands at position 227 and the block starting at 401 lands at position 234. A position at
     * or past the table size yields the empty placeholder.
     */
    @NonNull
    public static LabeledIntArray commandAt(int i) {
        // Codes 301+ and 401+ follow the 227 base commands in the table
        if (i > 0xe2) {
            // Codes from 227 to 399 take this branch. Subtracting 300 and adding 226 puts 301
            // (0x12D, msgbox) at position 227 and 307 (0x133, registernav) at 233, right after
            // bufferitems2 at 226.
            if (i < 400) {
                i = (i - 300) + 226;
            } else {
                // Codes of 400 and above: 401 (0x191, #braille) becomes 234 and 407 (0x197, "@")
                // becomes 240, the last of the 241 positions. 408 becomes 241, which fails the
                // size check below and returns the empty placeholder.
                i = (i - 400) + 233;
            }
        }
        // Starts as null so that a position the check below rejects falls through to the empty
        // placeholder.
        LabeledIntArray command = null;
        // Reads the static field into a local once, so size() and getValueAt() act on the same map
        // reference.
        BiMap<String, LabeledIntArray> commands = COMMANDS;
        // Only an upper bound is tested. For example, code 500 maps to 500 − 400 + 233 = 333,
        // which is not below 241, so the read is skipped.
        if (i < commands.size()) {
            // If entries stay in insertion order, position n is the n-th entry added in
            // buildCommands. So commandAt(0x39) returns the warp entry, and commandAt(0x12D)
            // returns msgbox via position 227.
            command = commands.getValueAt(i);
        }
        // A miss and a stored null both come back as LabeledIntArray.empty(), which keeps the
        // @NonNull contract on the return type.
        return command == null ? LabeledIntArray.empty() : command;
    }

    /**
     * Exact name lookup through the map's key search. Stored names are the lowercase strings
     * written in buildCommands, including the ones that start with '#' and the symbols "=" and
     * "@". An unknown name gives the empty placeholder.
     */
    @NonNull
    public static LabeledIntArray commandByName(String s) {
        LabeledIntArray command = COMMANDS.get(s);
        return command == null ? LabeledIntArray.empty() : command;
    }

    /**
     * Builds a fresh list and a fresh map on every call; COMMANDS holds the result of the call
     * made at class initialization. Entries are appended in ascending code order: 0x00–0xE2 with
     * no gaps (227 entries), then 0x12D–0x133 (7), then 0x191–0x197 (7), for 241 in total.
     * commandAt's position arithmetic depends on this order. Inserting an entry mid-list shifts
     * every later position, so the 0xE2 test and the 226 and 233 offsets in commandAt must be
     * changed to match.
     */
    public static BiMap<String, LabeledIntArray> buildCommands() {
        // Entries are collected first and then copied into the map in one pass, in list order.
        List<LabeledIntArray> list = new ArrayList<>();
        // Entries created straight from the constructor get no setArgSizes call. The braced blocks
        // are used whenever sizes are set, and their scoping lets each block reuse the local name
        // command.
        list.add(new LabeledIntArray(0x00, "nop"));
        list.add(new LabeledIntArray(0x01, "nop1"));
        list.add(new LabeledIntArray(0x02, "end"));
        list.add(new LabeledIntArray(0x03, "return"));
        {
            // setArgSizes is variadic, so an entry can carry one size or several. call and goto
            // each carry the single size 4.
            LabeledIntArray command = new LabeledIntArray(0x04, "call");
            command.setArgSizes(4);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x05, "goto");
            command.setArgSizes(4);
            list.add(command);
        }
        {
            // if1 and if2 share the two-size shape (1, 4). The same pair recurs for loadpointer
            // through setfarbyte and for virtualgotoif, virtualcallif and virtualbuffer.
            LabeledIntArray command = new LabeledIntArray(0x06, "if1");
            command.setArgSizes(1, 4);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x07, "if2");
            command.setArgSizes(1, 4);
            list.add(command);
        }
        {
            // gotostd and callstd take a single 1. Their "if" counterparts at 0x0A and 0x0B take
            // two 1s.
            LabeledIntArray command = new LabeledIntArray(0x08, "gotostd");
            command.setArgSizes(1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x09, "callstd");
            command.setArgSizes(1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x0a, "gotostdif");
            command.setArgSizes(1, 1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x0b, "callstdif");
            command.setArgSizes(1, 1);
            list.add(command);
        }
        // jumpram and killscript have no sizes. They still occupy positions 0x0C and 0x0D, so
        // removing either would shift every later code.
        list.add(new LabeledIntArray(0x0c, "jumpram"));
        list.add(new LabeledIntArray(0x0d, "killscript"));
        {
            // setbyte takes one size of 1. setbyte2 at 0x10 takes two.
            LabeledIntArray command = new LabeledIntArray(0x0e, "setbyte");
            command.setArgSizes(1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x0f, "loadpointer");
            command.setArgSizes(1, 4);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x10, "setbyte2");
            command.setArgSizes(1, 1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x11, "writebytetooffset");
            command.setArgSizes(1, 4);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x12, "loadbytefrompointer");
            command.setArgSizes(1, 4);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x13, "setfarbyte");
            command.setArgSizes(1, 4);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x14, "copyscriptbanks");
            command.setArgSizes(1, 1);
            list.add(command);
        }
        {
            // copybyte pairs two 4s, unlike the (1, 4) entries around it.
            LabeledIntArray command = new LabeledIntArray(0x15, "copybyte");
            command.setArgSizes(4, 4);
            list.add(command);
        }
        {
            // The six consecutive entries 0x16–0x1B, from setvar through comparebanks, all use (2,
            // 2).
            LabeledIntArray command = new LabeledIntArray(0x16, "setvar");
            command.setArgSizes(2, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x17, "addvar");
            command.setArgSizes(2, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x18, "subvar");
            command.setArgSizes(2, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x19, "copyvar");
            command.setArgSizes(2, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x1a, "copyvarifnotzero");
            command.setArgSizes(2, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x1b, "comparebanks");
            command.setArgSizes(2, 2);
            list.add(command);
        }
        {
            // The entries 0x1C–0x20 mix 1s and 4s, and the order within each pair matters. For
            // example, 0x1D is (1, 4) while 0x1E is (4, 1).
            LabeledIntArray command = new LabeledIntArray(0x1c, "comparebanktobyte");
            command.setArgSizes(1, 1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x1d, "comparebanktofarbyte");
            command.setArgSizes(1, 4);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x1e, "comparefarbytetobank");
            command.setArgSizes(4, 1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x1f, "comparefarbytetobyte");
            command.setArgSizes(4, 1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x20, "comparefarbytes");
            command.setArgSizes(4, 4);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x21, "compare");
            command.setArgSizes(2, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x22, "comparevars");
            command.setArgSizes(2, 2);
            list.add(command);
        }
        {
            // callasm and cmd24 both take one size of 4.
            LabeledIntArray command = new LabeledIntArray(0x23, "callasm");
            command.setArgSizes(4);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x24, "cmd24");
            command.setArgSizes(4);
            list.add(command);
        }
        {
            // special takes a single 2, and special2 takes two.
            LabeledIntArray command = new LabeledIntArray(0x25, "special");
            command.setArgSizes(2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x26, "special2");
            command.setArgSizes(2, 2);
            list.add(command);
        }
        // waitstate sits between entries that have sizes. Because it has none, it is added
        // directly, yet it still fills slot 0x27.
        list.add(new LabeledIntArray(0x27, "waitstate"));
        {
            LabeledIntArray command = new LabeledIntArray(0x28, "pause");
            command.setArgSizes(2);
            list.add(command);
        }
        {
            // setflag, clearflag and checkflag each take one 2. cmd2c, which follows, takes two.
            LabeledIntArray command = new LabeledIntArray(0x29, "setflag");
            command.setArgSizes(2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x2a, "clearflag");
            command.setArgSizes(2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x2b, "checkflag");
            command.setArgSizes(2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x2c, "cmd2c");
            command.setArgSizes(2, 2);
            list.add(command);
        }
        // Two consecutive entries with no sizes, at 0x2D and 0x2E.
        list.add(new LabeledIntArray(0x2d, "checkdailyflags"));
        list.add(new LabeledIntArray(0x2e, "resetvars"));
        {
            LabeledIntArray command = new LabeledIntArray(0x2f, "sound");
            command.setArgSizes(2);
            list.add(command);
        }
        list.add(new LabeledIntArray(0x30, "checksound"));
        {
            LabeledIntArray command = new LabeledIntArray(0x31, "fanfare");
            command.setArgSizes(2);
            list.add(command);
        }
        list.add(new LabeledIntArray(0x32, "waitfanfare"));
        {
            // playsong takes (2, 1), while playsong2 takes just (2).
            LabeledIntArray command = new LabeledIntArray(0x33, "playsong");
            command.setArgSizes(2, 1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x34, "playsong2");
            command.setArgSizes(2);
            list.add(command);
        }
        list.add(new LabeledIntArray(0x35, "fadedefault"));
        {
            LabeledIntArray command = new LabeledIntArray(0x36, "fadesong");
            command.setArgSizes(2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x37, "fadeout");
            command.setArgSizes(1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x38, "fadein");
            command.setArgSizes(1);
            list.add(command);
        }
        {
            // Twelve entries share the five-size list (1, 1, 1, 2, 2): 0x39–0x3B, 0x3D–0x41, plus
            // warp6, warpteleport2, warp7 and warp8 further down. warphole at 0x3C is the
            // exception with (1, 1).
            LabeledIntArray command = new LabeledIntArray(0x39, "warp");
            command.setArgSizes(1, 1, 1, 2, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x3a, "warpmuted");
            command.setArgSizes(1, 1, 1, 2, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x3b, "warpwalk");
            command.setArgSizes(1, 1, 1, 2, 2);
            list.add(command);
        }
        {
            // warphole breaks the surrounding five-size pattern with only two sizes.
            LabeledIntArray command = new LabeledIntArray(0x3c, "warphole");
            command.setArgSizes(1, 1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x3d, "warpteleport");
            command.setArgSizes(1, 1, 1, 2, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x3e, "warp3");
            command.setArgSizes(1, 1, 1, 2, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x3f, "setwarpplace");
            command.setArgSizes(1, 1, 1, 2, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x40, "warp4");
            command.setArgSizes(1, 1, 1, 2, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x41, "warp5");
            command.setArgSizes(1, 1, 1, 2, 2);
            list.add(command);
        }
        {
            // getplayerpos takes (2, 2). countpokemon, added after it with no sizes, fills 0x43.
            LabeledIntArray command = new LabeledIntArray(0x42, "getplayerpos");
            command.setArgSizes(2, 2);
            list.add(command);
        }
        list.add(new LabeledIntArray(0x43, "countpokemon"));
        {
            // Entries 0x44–0x4A use (2, 2), except checkitemtype at 0x48, which takes a single 2.
            LabeledIntArray command = new LabeledIntArray(0x44, "additem");
            command.setArgSizes(2, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x45, "removeitem");
            command.setArgSizes(2, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x46, "checkitemroom");
            command.setArgSizes(2, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x47, "checkitem");
            command.setArgSizes(2, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x48, "checkitemtype");
            command.setArgSizes(2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x49, "addpcitem");
            command.setArgSizes(2, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x4a, "checkpcitem");
            command.setArgSizes(2, 2);
            list.add(command);
        }
        {
            // The four entries 0x4B–0x4E each take one size of 2.
            LabeledIntArray command = new LabeledIntArray(0x4b, "adddecoration");
            command.setArgSizes(2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x4c, "removedecoration");
            command.setArgSizes(2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x4d, "testdecoration");
            command.setArgSizes(2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x4e, "checkdecoration");
            command.setArgSizes(2);
            list.add(command);
        }
        {
            // Each "pos" variant repeats its base entry's sizes and appends two 1s. applymovement
            // (2, 4) becomes (2, 4, 1, 1), and waitmovement, hidesprite and showsprite (2) become
            // (2, 1, 1).
            LabeledIntArray command = new LabeledIntArray(0x4f, "applymovement");
            command.setArgSizes(2, 4);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x50, "applymovementpos");
            command.setArgSizes(2, 4, 1, 1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x51, "waitmovement");
            command.setArgSizes(2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x52, "waitmovementpos");
            command.setArgSizes(2, 1, 1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x53, "hidesprite");
            command.setArgSizes(2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x54, "hidespritepos");
            command.setArgSizes(2, 1, 1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x55, "showsprite");
            command.setArgSizes(2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x56, "showspritepos");
            command.setArgSizes(2, 1, 1);
            list.add(command);
        }
        {
            // movesprite takes three 2s, the same list as movesprite2 at 0x63.
            LabeledIntArray command = new LabeledIntArray(0x57, "movesprite");
            command.setArgSizes(2, 2, 2);
            list.add(command);
        }
        {
            // spritevisible and spriteinvisible share (2, 1, 1) with the "pos" entries above.
            LabeledIntArray command = new LabeledIntArray(0x58, "spritevisible");
            command.setArgSizes(2, 1, 1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x59, "spriteinvisible");
            command.setArgSizes(2, 1, 1);
            list.add(command);
        }
        // faceplayer has no sizes. spriteface takes (2, 1), while spriteface2 at 0xAB takes (1,
        // 1).
        list.add(new LabeledIntArray(0x5a, "faceplayer"));
        {
            LabeledIntArray command = new LabeledIntArray(0x5b, "spriteface");
            command.setArgSizes(2, 1);
            list.add(command);
        }
        {
            // trainerbattle has five sizes, (1, 2, 2, 4, 4). The three entries after it take none.
            LabeledIntArray command = new LabeledIntArray(0x5c, "trainerbattle");
            command.setArgSizes(1, 2, 2, 4, 4);
            list.add(command);
        }
        list.add(new LabeledIntArray(0x5d, "repeattrainerbattle"));
        list.add(new LabeledIntArray(0x5e, "endtrainerbattle"));
        list.add(new LabeledIntArray(0x5f, "endtrainerbattle2"));
        {
            // The three trainer-flag entries, 0x60–0x62, each take one 2.
            LabeledIntArray command = new LabeledIntArray(0x60, "checktrainerflag");
            command.setArgSizes(2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x61, "cleartrainerflag");
            command.setArgSizes(2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x62, "settrainerflag");
            command.setArgSizes(2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x63, "movesprite2");
            command.setArgSizes(2, 2, 2);
            list.add(command);
        }
        {
            // moveoffscreen takes a single 2, and spritebehave takes (2, 1).
            LabeledIntArray command = new LabeledIntArray(0x64, "moveoffscreen");
            command.setArgSizes(2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x65, "spritebehave");
            command.setArgSizes(2, 1);
            list.add(command);
        }
        // waitmsg has no sizes. preparemsg takes a single 4, and the six entries 0x68–0x6D that
        // follow take none.
        list.add(new LabeledIntArray(0x66, "waitmsg"));
        {
            LabeledIntArray command = new LabeledIntArray(0x67, "preparemsg");
            command.setArgSizes(4);
            list.add(command);
        }
        list.add(new LabeledIntArray(0x68, "closeonkeypress"));
        list.add(new LabeledIntArray(0x69, "lockall"));
        list.add(new LabeledIntArray(0x6a, "lock"));
        list.add(new LabeledIntArray(0x6b, "releaseall"));
        list.add(new LabeledIntArray(0x6c, "release"));
        list.add(new LabeledIntArray(0x6d, "waitkeypress"));
        {
            // yesnobox takes two 1s, multichoice four, and multichoice2 and multichoice3 five
            // each.
            LabeledIntArray command = new LabeledIntArray(0x6e, "yesnobox");
            command.setArgSizes(1, 1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x6f, "multichoice");
            command.setArgSizes(1, 1, 1, 1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x70, "multichoice2");
            command.setArgSizes(1, 1, 1, 1, 1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x71, "multichoice3");
            command.setArgSizes(1, 1, 1, 1, 1);
            list.add(command);
        }
        {
            // showbox, hidebox and clearbox each take four 1s. hidebox2 at 0xDA takes none.
            LabeledIntArray command = new LabeledIntArray(0x72, "showbox");
            command.setArgSizes(1, 1, 1, 1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x73, "hidebox");
            command.setArgSizes(1, 1, 1, 1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x74, "clearbox");
            command.setArgSizes(1, 1, 1, 1);
            list.add(command);
        }
        {
            // showpokepic takes (2, 1, 1). hidepokepic, right after it, takes none.
            LabeledIntArray command = new LabeledIntArray(0x75, "showpokepic");
            command.setArgSizes(2, 1, 1);
            list.add(command);
        }
        list.add(new LabeledIntArray(0x76, "hidepokepic"));
        {
            LabeledIntArray command = new LabeledIntArray(0x77, "showcontestwinner");
            command.setArgSizes(1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x78, "braille");
            command.setArgSizes(4);
            list.add(command);
        }
        {
            // givepokemon has six sizes, (2, 1, 2, 4, 4, 1). This is the longest list in the
            // table, matched in length only by createsprite at 0xAA.
            LabeledIntArray command = new LabeledIntArray(0x79, "givepokemon");
            command.setArgSizes(2, 1, 2, 4, 4, 1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x7a, "giveegg");
            command.setArgSizes(2);
            list.add(command);
        }
        {
            // setpkmnpp takes (1, 1, 2), with the wider size last.
            LabeledIntArray command = new LabeledIntArray(0x7b, "setpkmnpp");
            command.setArgSizes(1, 1, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x7c, "checkattack");
            command.setArgSizes(2);
            list.add(command);
        }
        {
            // Entries 0x7D–0x84 use (1, 2), except bufferfirstpokemon at 0x7E with a single 1.
            // bufferstring at 0x85 switches to (1, 4).
            LabeledIntArray command = new LabeledIntArray(0x7d, "bufferpokemon");
            command.setArgSizes(1, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x7e, "bufferfirstpokemon");
            command.setArgSizes(1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x7f, "bufferpartypokemon");
            command.setArgSizes(1, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x80, "bufferitem");
            command.setArgSizes(1, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x81, "bufferdecoration");
            command.setArgSizes(1, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x82, "bufferattack");
            command.setArgSizes(1, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x83, "buffernumber");
            command.setArgSizes(1, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x84, "bufferstd");
            command.setArgSizes(1, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x85, "bufferstring");
            command.setArgSizes(1, 4);
            list.add(command);
        }
        {
            // pokemart, pokemart2 and pokemart3 each take one 4. pokecasino takes a 2, and cmd8a
            // takes three 1s.
            LabeledIntArray command = new LabeledIntArray(0x86, "pokemart");
            command.setArgSizes(4);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x87, "pokemart2");
            command.setArgSizes(4);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x88, "pokemart3");
            command.setArgSizes(4);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x89, "pokecasino");
            command.setArgSizes(2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x8a, "cmd8a");
            command.setArgSizes(1, 1, 1);
            list.add(command);
        }
        // The four entries 0x8B–0x8E are added with no sizes.
        list.add(new LabeledIntArray(0x8b, "choosecontestpkmn"));
        list.add(new LabeledIntArray(0x8c, "startcontest"));
        list.add(new LabeledIntArray(0x8d, "showcontestresults"));
        list.add(new LabeledIntArray(0x8e, "contestlinktransfer"));
        {
            // random takes a single 2.
            LabeledIntArray command = new LabeledIntArray(0x8f, "random");
            command.setArgSizes(2);
            list.add(command);
        }
        {
            // givemoney, paymoney and checkmoney use (4, 1). The following showmoney, hidemoney
            // and updatemoney use three, two and three 1s respectively.
            LabeledIntArray command = new LabeledIntArray(0x90, "givemoney");
            command.setArgSizes(4, 1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x91, "paymoney");
            command.setArgSizes(4, 1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x92, "checkmoney");
            command.setArgSizes(4, 1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x93, "showmoney");
            command.setArgSizes(1, 1, 1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x94, "hidemoney");
            command.setArgSizes(1, 1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x95, "updatemoney");
            command.setArgSizes(1, 1, 1);
            list.add(command);
        }
        {
            // cmd96 takes a 2. fadescreen takes one 1, and fadescreendelay takes two.
            LabeledIntArray command = new LabeledIntArray(0x96, "cmd96");
            command.setArgSizes(2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x97, "fadescreen");
            command.setArgSizes(1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x98, "fadescreendelay");
            command.setArgSizes(1, 1);
            list.add(command);
        }
        {
            // darken and lighten are asymmetric: darken takes a 2, lighten a 1.
            LabeledIntArray command = new LabeledIntArray(0x99, "darken");
            command.setArgSizes(2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x9a, "lighten");
            command.setArgSizes(1);
            list.add(command);
        }
        {
            // preparemsg2 has the same single 4 as preparemsg. preparemsg3 at 0xDB matches as
            // well.
            LabeledIntArray command = new LabeledIntArray(0x9b, "preparemsg2");
            command.setArgSizes(4);
            list.add(command);
        }
        {
            // doanimation and checkanimation take one 2, while setanimation between them takes (1,
            // 2).
            LabeledIntArray command = new LabeledIntArray(0x9c, "doanimation");
            command.setArgSizes(2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x9d, "setanimation");
            command.setArgSizes(1, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x9e, "checkanimation");
            command.setArgSizes(2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x9f, "sethealingplace");
            command.setArgSizes(2);
            list.add(command);
        }
        // checkgender has no sizes. cry takes two 2s, and setmaptile takes four.
        list.add(new LabeledIntArray(0xa0, "checkgender"));
        {
            LabeledIntArray command = new LabeledIntArray(0xa1, "cry");
            command.setArgSizes(2, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0xa2, "setmaptile");
            command.setArgSizes(2, 2, 2, 2);
            list.add(command);
        }
        // resetweather and doweather have no sizes, while setweather between them takes a 2.
        list.add(new LabeledIntArray(0xa3, "resetweather"));
        {
            LabeledIntArray command = new LabeledIntArray(0xa4, "setweather");
            command.setArgSizes(2);
            list.add(command);
        }
        list.add(new LabeledIntArray(0xa5, "doweather"));
        {
            // cmda6 takes one 1, and setmapfooter takes one 2.
            LabeledIntArray command = new LabeledIntArray(0xa6, "cmda6");
            command.setArgSizes(1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0xa7, "setmapfooter");
            command.setArgSizes(2);
            list.add(command);
        }
        {
            // spritelevelup takes (2, 1, 1, 1). restorespritelevel drops one of the trailing 1s.
            LabeledIntArray command = new LabeledIntArray(0xa8, "spritelevelup");
            command.setArgSizes(2, 1, 1, 1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0xa9, "restorespritelevel");
            command.setArgSizes(2, 1, 1);
            list.add(command);
        }
        {
            // createsprite has six sizes, (1, 1, 2, 2, 1, 1).
            LabeledIntArray command = new LabeledIntArray(0xaa, "createsprite");
            command.setArgSizes(1, 1, 2, 2, 1, 1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0xab, "spriteface2");
            command.setArgSizes(1, 1);
            list.add(command);
        }
        {
            // The four door entries with sizes all use (2, 2). doorchange at 0xAE sits among them
            // with none.
            LabeledIntArray command = new LabeledIntArray(0xac, "setdooropened");
            command.setArgSizes(2, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0xad, "setdoorclosed");
            command.setArgSizes(2, 2);
            list.add(command);
        }
        list.add(new LabeledIntArray(0xae, "doorchange"));
        {
            LabeledIntArray command = new LabeledIntArray(0xaf, "setdooropened2");
            command.setArgSizes(2, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0xb0, "setdoorclosed2");
            command.setArgSizes(2, 2);
            list.add(command);
        }
        {
            // cmdb1 alternates sizes as (1, 2, 1, 2). cmdb2 has no sizes.
            LabeledIntArray command = new LabeledIntArray(0xb1, "cmdb1");
            command.setArgSizes(1, 2, 1, 2);
            list.add(command);
        }
        list.add(new LabeledIntArray(0xb2, "cmdb2"));
        {
            // checkcoins, givecoins and removecoins each take one 2.
            LabeledIntArray command = new LabeledIntArray(0xb3, "checkcoins");
            command.setArgSizes(2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0xb4, "givecoins");
            command.setArgSizes(2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0xb5, "removecoins");
            command.setArgSizes(2);
            list.add(command);
        }
        {
            // setwildbattle takes (2, 1, 2), the same list used by wildbattle at 0x131.
            LabeledIntArray command = new LabeledIntArray(0xb6, "setwildbattle");
            command.setArgSizes(2, 1, 2);
            list.add(command);
        }
        list.add(new LabeledIntArray(0xb7, "dowildbattle"));
        {
            // Entries 0xB8–0xBF take either a single 4 or the pair (1, 4).
            LabeledIntArray command = new LabeledIntArray(0xb8, "setvirtualaddress");
            command.setArgSizes(4);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0xb9, "virtualgoto");
            command.setArgSizes(4);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0xba, "virtualcall");
            command.setArgSizes(4);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0xbb, "virtualgotoif");
            command.setArgSizes(1, 4);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0xbc, "virtualcallif");
            command.setArgSizes(1, 4);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0xbd, "virtualmsgbox");
            command.setArgSizes(4);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0xbe, "virtualloadpointer");
            command.setArgSizes(4);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0xbf, "virtualbuffer");
            command.setArgSizes(1, 4);
            list.add(command);
        }
        {
            // showcoins, hidecoins and updatecoins all take (1, 1), unlike the money display
            // entries, which differ among themselves.
            LabeledIntArray command = new LabeledIntArray(0xc0, "showcoins");
            command.setArgSizes(1, 1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0xc1, "hidecoins");
            command.setArgSizes(1, 1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0xc2, "updatecoins");
            command.setArgSizes(1, 1);
            list.add(command);
        }
        {
            // cmdc3 takes one 1. warp6 that follows rejoins the five-size warp list.
            LabeledIntArray command = new LabeledIntArray(0xc3, "cmdc3");
            command.setArgSizes(1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0xc4, "warp6");
            command.setArgSizes(1, 1, 1, 2, 2);
            list.add(command);
        }
        // waitcry has no sizes, bufferboxname takes (1, 2), and textcolor takes one 1.
        list.add(new LabeledIntArray(0xc5, "waitcry"));
        {
            LabeledIntArray command = new LabeledIntArray(0xc6, "bufferboxname");
            command.setArgSizes(1, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0xc7, "textcolor");
            command.setArgSizes(1);
            list.add(command);
        }
        // Four consecutive entries with no sizes fill 0xC8–0xCB.
        list.add(new LabeledIntArray(0xc8, "cmdc8"));
        list.add(new LabeledIntArray(0xc9, "cmdc9"));
        list.add(new LabeledIntArray(0xca, "signmsg"));
        list.add(new LabeledIntArray(0xcb, "normalmsg"));
        {
            // comparehiddenvar takes (1, 2). setobedience and checkobedience take a single 2.
            LabeledIntArray command = new LabeledIntArray(0xcc, "comparehiddenvar");
            command.setArgSizes(1, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0xcd, "setobedience");
            command.setArgSizes(2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0xce, "checkobedience");
            command.setArgSizes(2);
            list.add(command);
        }
        // executeram has no sizes.
        list.add(new LabeledIntArray(0xcf, "executeram"));
        {
            LabeledIntArray command = new LabeledIntArray(0xd0, "setworldmapflag");
            command.setArgSizes(2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0xd1, "warpteleport2");
            command.setArgSizes(1, 1, 1, 2, 2);
            list.add(command);
        }
        {
            // setcatchlocation takes (2, 1). braille2 repeats braille's single 4.
            LabeledIntArray command = new LabeledIntArray(0xd2, "setcatchlocation");
            command.setArgSizes(2, 1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0xd3, "braille2");
            command.setArgSizes(4);
            list.add(command);
        }
        {
            // bufferitems takes (1, 2, 2), matched by bufferitems2 at 0xE2.
            LabeledIntArray command = new LabeledIntArray(0xd4, "bufferitems");
            command.setArgSizes(1, 2, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0xd5, "cmdd5");
            command.setArgSizes(2);
            list.add(command);
        }
        list.add(new LabeledIntArray(0xd6, "cmdd6"));
        {
            LabeledIntArray command = new LabeledIntArray(0xd7, "warp7");
            command.setArgSizes(1, 1, 1, 2, 2);
            list.add(command);
        }
        // cmdd8, cmdd9 and hidebox2 are added with no sizes.
        list.add(new LabeledIntArray(0xd8, "cmdd8"));
        list.add(new LabeledIntArray(0xd9, "cmdd9"));
        list.add(new LabeledIntArray(0xda, "hidebox2"));
        {
            LabeledIntArray command = new LabeledIntArray(0xdb, "preparemsg3");
            command.setArgSizes(4);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0xdc, "fadescreen3");
            command.setArgSizes(1);
            list.add(command);
        }
        {
            // buffertrainerclass and buffertrainername take (1, 2).
            LabeledIntArray command = new LabeledIntArray(0xdd, "buffertrainerclass");
            command.setArgSizes(1, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0xde, "buffertrainername");
            command.setArgSizes(1, 2);
            list.add(command);
        }
        {
            // pokenavcall takes a single 4.
            LabeledIntArray command = new LabeledIntArray(0xdf, "pokenavcall");
            command.setArgSizes(4);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0xe0, "warp8");
            command.setArgSizes(1, 1, 1, 2, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0xe1, "buffercontestype");
            command.setArgSizes(1, 2);
            list.add(command);
        }
        {
            // bufferitems2 is the last base entry, and its code 0xE2 (226) is the threshold
            // commandAt tests. Appending another base code here means raising that threshold and
            // both offsets.
            LabeledIntArray command = new LabeledIntArray(0xe2, "bufferitems2");
            command.setArgSizes(1, 2, 2);
            list.add(command);
        }
        {
            // First entry of the second block. Its code 0x12D is 301, which commandAt maps to
            // position 227, directly after bufferitems2.
            LabeledIntArray command = new LabeledIntArray(0x12d, "msgbox");
            command.setArgSizes(4, 1);
            list.add(command);
        }
        {
            // giveitem takes (2, 2, 1), giveitem2 takes (2, 2, 2), and giveitem3 takes only (2).
            LabeledIntArray command = new LabeledIntArray(0x12e, "giveitem");
            command.setArgSizes(2, 2, 1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x12f, "giveitem2");
            command.setArgSizes(2, 2, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x130, "giveitem3");
            command.setArgSizes(2);
            list.add(command);
        }
        {
            // wildbattle takes (2, 1, 2). wildbattle2 appends one more 1.
            LabeledIntArray command = new LabeledIntArray(0x131, "wildbattle");
            command.setArgSizes(2, 1, 2);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x132, "wildbattle2");
            command.setArgSizes(2, 1, 2, 1);
            list.add(command);
        }
        {
            // registernav, code 0x133 (307), is the last of the second block. commandAt maps it to
            // 307 − 300 + 226 = 233.
            LabeledIntArray command = new LabeledIntArray(0x133, "registernav");
            command.setArgSizes(2);
            list.add(command);
        }
        {
            // The third block starts at 0x191 (401), which commandAt maps to 401 − 400 + 233 =
            // 234. Its first four names begin with '#' and each take one 4.
            LabeledIntArray command = new LabeledIntArray(0x191, "#braille");
            command.setArgSizes(4);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x192, "#dynamic");
            command.setArgSizes(4);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x193, "#freespace");
            command.setArgSizes(4);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x194, "#org");
            command.setArgSizes(4);
            list.add(command);
        }
        {
            // #raw and "=" each take a single 1.
            LabeledIntArray command = new LabeledIntArray(0x195, "#raw");
            command.setArgSizes(1);
            list.add(command);
        }
        {
            LabeledIntArray command = new LabeledIntArray(0x196, "=");
            command.setArgSizes(1);
            list.add(command);
        }
        // "@" has no sizes. Its code 0x197 (407) maps to position 240, so the table ends with 241
        // entries, the size commandAt's bounds check uses.
        list.add(new LabeledIntArray(0x197, "@"));

        // The names in the list are all distinct, so every entry gets its own key.
        BiMap<String, LabeledIntArray> commands = new BiMap<>();
        for (LabeledIntArray command : list) {
            // The name passed to the constructor becomes the map key, which makes it the exact
            // string commandByName must be given.
            commands.put(command.name, command);
        }
        return commands;
    }

}

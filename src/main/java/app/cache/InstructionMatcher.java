package app.cache;

import app.app.core.core.core.util.StringUtils;
import app.disasm.thumb.ThumbDecoder;
import app.disasm.thumb.ThumbOpcodeTable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class InstructionMatcher {

    public final boolean stateful;

    public final String colorName;
    public final List<MapInfo> tokens;

    // Used to init index map
    public final Pattern hexPattern = Pattern.compile("#*0[xX]([0-9A-Fa-f]+)");
    public final Pattern dollarHexPattern = Pattern.compile("\\$([0-9A-Fa-f]+)");
    public final Pattern suffixHexPattern = Pattern.compile("([0-9A-Fa-f]+)h");

    // Used to search the opcode argument list
    public Map<Integer, List<String>> indexMap = null;

    // Define a stateless line match
    public InstructionMatcher(String dsl) {
        this.stateful = false;
        this.colorName = "";
        this.tokens = new ArrayList<>();
        this.tokens.add(new MapInfo(0, dsl));
    }

    // Define a stateful line match
    public InstructionMatcher(String color, List<MapInfo> tokens) {
        this.stateful = true;
        this.colorName = color;
        this.tokens = tokens;
    }

    /**
     * Built once on the first call and cached, so later changes to tokens are not seen. Tokens
     * sharing an index pool their values, and any one of them matching is enough. Empty texts add
     * nothing.
     */
    public final Map<Integer, List<String>> getIndexMap() {
        if (this.indexMap == null) {
            this.indexMap = new HashMap<>();
            for (MapInfo token : tokens) {
                if (token.second.isEmpty()) {
                    continue;
                }

                List<String> texts = indexMap.get(token.first);

                if (texts == null) {
                    texts = new ArrayList<>();
                }

                texts.add(token.second);

                // We inject the bare hex digits to speed up the match
                texts.add(StringUtils.findGroup(token.second, this.hexPattern, 1));
                texts.add(StringUtils.findGroup(token.second, this.dollarHexPattern, 1));
                texts.add(StringUtils.findGroup(token.second, this.suffixHexPattern, 1));

                this.indexMap.put(token.first, texts);
            }
        }
        return this.indexMap;
    }

    public boolean matches(ThumbDecoder.Instruction task) {
        // Stateless code patterns are more fast to check:
        // just run Contains() on the resolved opcode
        if (!this.stateful) {
            String toContain = tokens.get(0).second;
            // Only the task text is lowercased, so the dsl text must already be lowercase to
            // match.
            return task.toString().toLowerCase(Locale.ROOT).contains(toContain);
        }

        // Check if the current opcode is provided with stateful args rules
        if (!task.getMnemonic().equals(colorName)) {
            return false;
        }

        List<ThumbDecoder.Operand> taskArgs = task.getOperands();
        String taskName = task.getFormat();

        if (taskName.contains("%l")) {
            // Filter only the required operands
            List<ThumbDecoder.Operand> filtered = new ArrayList<>();
            switch (taskName) {
                // Keeps first, second-to-last and last, e.g. r4,r5,r6,lr gives r4,r6,lr. With two
                // operands only the first and last are kept.
                case "push {%l,lr}":
                case "pop {%l,pc}":
                    filtered.add(taskArgs.get(0)); // first
                    int index = taskArgs.size() - 2;
                    if (index > 0) {
                        filtered.add(taskArgs.get(index)); // mid
                    }
                    filtered.add(taskArgs.get(taskArgs.size() - 1)); // last
                    break;
                default:
                    // Keeps the first and last operands. A single operand is kept only once.
                    filtered.add(taskArgs.get(0)); // first
                    int index2 = taskArgs.size() - 1;
                    if (index2 > 0) {
                        filtered.add(taskArgs.get(index2)); // last
                    }
                    break;
            }
            taskArgs = filtered;
        }

        int taskArgsSize = taskArgs.size();

        // Test each of the arg with the stateful index info
        for (Map.Entry<Integer, List<String>> rule : this.getIndexMap().entrySet()) {
            // Provide access to the last index
            int index = rule.getKey() == -1 ? taskArgsSize - 1 : rule.getKey();

            // Check bounds
            if (index < 0 || index >= taskArgsSize) {
                // An index outside the operands fails the whole match instead of skipping that
                // rule.
                return false;
            }

            // Registers are compared by name, other values as hex
            ThumbDecoder.Operand arg = taskArgs.get(index);
            // Non-register codes become bare lowercase hex, e.g. 255 gives "ff".
            String opcodeArg = arg.isRegisterOperand() ? ThumbOpcodeTable.REGISTER_NAMES[arg.value] : Integer.toHexString(arg.value);

            // Judge if any of the values match
            boolean match = false;
            for (String value : rule.getValue()) {
                if (value == null || value.isEmpty()) {
                    continue;
                }
                if (value.equalsIgnoreCase(opcodeArg)) {
                    match = true;
                    break;
                }
            }
            // Do not waste your time with other items to check
            if (!match) {
                return false;
            }
        }
        // Every rule matched. With no rules, only the colour check decides.
        return true;
    }
}

package app.worldmap.editor;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.widget.Spinner;
import com.bralerex.tools.widget.NumberControlView;
import com.bralerex.tools.widget.NumberEditText;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.cache.bitmap.Triple;
import app.cache.bitmap.LayerIndex;
import app.input.codec.RichTextItem;
import app.util.PackedBuffer;
import app.disasm.thumb.ThumbCpu;
import app.disasm.thumb.ThumbDecoder.Instruction;
import app.cache.io.RomReader;
import app.data.numeric.IntValue;
import app.data.numeric.NumericValue;

public class MapEditDialog extends WorldMapPermissionPanel {

    // ===== Fields =====
    public NumberEditText valueEditor;
    public List<RichTextItem> richItems;
    public List<Triple> records;
    public NumberControlView numberControl;
    public Spinner spinner;
    public Bitmap[] bitmaps = new Bitmap[4];
    public int[] sectionIndices = new int[4];
    public List<int[][]> matrixHistory = new ArrayList<>();

    public LayerIndex layerIndex = new LayerIndex();

    public int offsetIndex = 0;
    public List<Integer> pendingIds = new ArrayList<>();

    public Map<Integer, IntValue> intValues = new HashMap<>();
    public List<Integer> sectionIds = new ArrayList<>();
    public SectionRecord model = new SectionRecord(null);

    public Point cursorPoint = null;

    public RichTextItem selectedRow = null;
    /**
     * -1 means nothing is selected; removeSelectedItem returns early on it.
     */
    public int selectedIndex = -1;

    public PackedBuffer packedBuffer = null;

    // Stores the value written at memBase, taken from the latest ldr into the base register,
    // or remembers ldr instructions that read memory for later matching.
    private void collectLoadNodes(int accessSize, List<Instruction> loads,
                                   int memBase, ThumbCpu cpu, Instruction instr) {
        if (accessSize == instr.getKind()) {
            int base = cpu.getRegister(0);
            Instruction matchedLoad = null;
            // Scan from the newest load backwards so that the latest ldr into the matching
            // register wins over earlier ones.
            for (int i = loads.size() - 1; i >= 0; --i) {
                Instruction candidate = loads.get(i);
                if (candidate.getDestination() == base) {
                    matchedLoad = candidate;
                    break;
                }
            }
            if (matchedLoad != null) {
                int offset = RomReader.readOffset(matchedLoad.getOperand(1));
                NumericValue value = IntValue.valueOf(matchedLoad.getOperand(2));
                value.setOffset(offset);
                valueMap.put(memBase, value);
            } else {
                // With no matching load, the raw value of register 0 is stored instead.
                valueMap.put(memBase, IntValue.valueOf(base));
            }
            // The CPU state is cleared after every matched access, so the next one starts from a
            // reset CPU.
            cpu.clearState();
        } else if ("ldr".equals(instr.getMnemonic())
                && instr.getSource().isMemory()) {
            // Only memory-reading ldr instructions are kept for later matching; other instructions
            // are ignored.
            loads.add(instr);
        }
    }

    private void removeSelectedItem() {
        if (selectedIndex == -1) {
            return;
        }

        exportFile.remove(selectedIndex);
        // Boxing selects remove(Object), so this deletes the entry equal to the index value, not
        // the element at that position.
        model.entries.remove(Integer.valueOf(selectedIndex));
        showEntries(model.entries, 0, 0);
        model.modified = true;
    }
}

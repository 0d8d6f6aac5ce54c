/*
 * Backs a world-map editor screen for fly-destination icons, sharing dialogs, ROM data and per-id
 * maps across its handlers. collectInstructions takes Thumb instructions one at a time and keeps
 * register-operand ldr loads in a caller-owned list. When an instruction of kind R arrives, it
 * records in intValues what r0 held. showPicker opens the coordinate picker on the current map
 * section.
 */
package app.rom.tool.worldmap.editor;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import app.cache.bitmap.LayerIndex;
import app.cache.bitmap.Quint;
import app.rom.tool.cache.mapdata.Section;
import app.cache.bitmap.Triple;
import app.data.numeric.IntValue;
import app.data.numeric.NumericValue;
import app.ui.dialog.EditTextDialog;
import app.rom.tool.dialog.MessageDialog;
import app.ui.dialog.SearchPickerDialog;
import app.rom.tool.util.RomBuffer;
import app.cache.io.RomReader;
import app.disasm.thumb.ThumbCpu;
import app.disasm.thumb.ThumbDecoder.Instruction;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.PokeTextSpinner;
import com.bralerex.tools.widget.WorldMapImageView;
import java.util.List;
import java.util.Map;

public class FlyDestIcons extends BaseMapActivity {
    public SearchPickerDialog pickerDialog;
    public MapInfo mapInfo;
    public MessageDialog messageDialog;
    public EditTextDialog editDialog;
    public Map<Integer,FlyDestEntry> destEntries;
    /**
     * Filled by collectInstructions, one value per id; a later match for the same id replaces the
     * earlier one.
     */
    public Map<Integer,IntValue> intValues;
    public Map<Integer,Quint> customQuantityEdit;
    public List<Integer> ids;
    public List<Integer> sectionIds;
    public LayerIndex layerIndex;
    public int dialogMode,exportDialog;
    public TextView textView;
    public NumberEditText numberEdit;
    public Spinner loading;
    public RomBuffer romBuffer;
    public List<Triple> triples;
    public WorldMapImageView worldMapView;
    public PokeTextSpinner mapSpinner;

    // On an instruction of the given kind, looks back for the ldr that filled the register read from r0
    private void collectInstructions(int R,List<Instruction> list,int id,ThumbCpu cpu,Instruction ins){
        if(R==ins.getKind()){
            int rd=cpu.readRegister(0);
            Instruction in=null;
            // Searches newest first, so the latest load into that register wins over older ones.
            for(int i=list.size()-1;i>=0;i--){
                Instruction tmp=list.get(i);
                if(tmp.getRegister()==rd){in=tmp;break;}
            }
            // Without a matching load, the raw r0 value is stored and no offset is set.
            if(in!=null){
                // Operand 1 is decoded into an offset, and operand 2 becomes the value tagged with
                // it.
                int off=RomReader.decode(in.getOperandValue(1));
                NumericValue val=IntValue.valueOf(in.getOperandValue(2));
                val.setOffset(off);
                ((Map) intValues).put(id,val);
            }else
                intValues.put(id,IntValue.valueOf(rd));
            cpu.flush();
        }else if("ldr".equals(ins.getMnemonic()))
            if(ins.getOperand().isRegister())
                list.add(ins);
    }

    private void showPicker(View p1) {
        // Position 0 means no map is chosen, so the picker stays closed.
        if(mapSpinner.getSelectedItemPosition()==0){
            showToast("请先选择地图名称");
            return;
        }
        int x=0,y=0;
        Section.SectionRecord sr=mapInfo.section;
        // Falls back to 0,0 when there is no section or no layer at its coordinates.
        if(sr!=null&&layerIndex.getLayer(sr.getX(),sr.getY())!=null){
            x=sr.getX();y=sr.getY();
        }
        // Set before showAt, so dialogMode already holds 2 while the picker is open.
        dialogMode=2;
        pickerDialog.showAt(x,y);
    }
}

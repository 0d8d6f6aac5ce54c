/*
 * Edits a game ROM's new-game start values: the start warp arguments, a 32-bit word at
 * NewGameInitData, one or two words at AddMoney, a byte shared by the egg routines, and an
 * optional byte patch inside Task_HandleTruckSequence. setupHooks hands runTask an Action whose
 * perform reads the current values into the prev* fields, partly by running a Thumb stub from
 * WarpToTruck and catching the registers at the bl to the warp-destination routine, and whose undo
 * copies those fields into the views. handleResult compares each view group with its cached field,
 * writes only groups that changed and then updates the cache. Offsets differ per project name, so
 * each read offset must stay paired with its write offset in the same version case.
 */
package app.editor.core.ui.initialitems;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralerex.tools.R;
import com.bralerex.tools.activity.InitialThingActivity;
import com.bralerex.tools.utils.rom.RomMapping;
import com.bralerex.tools.widget.NumberEditText;

import app.db.callback.Action;
import app.cache.codec.image.ByteChunk;
import app.cache.codec.image.LayerMap;
import app.cache.rom.tools.io.ActionListAdapter;
import app.cache.io.ByteUtils;
import app.gba.editor.core.rom.RomAccessor;
import app.disasm.thumb.ThumbCpu;
import app.disasm.thumb.ThumbDecoder;
import app.about.ui.ActivityPresenter;

/**
 * Presenter for the start-place screen; all ROM access goes through the inherited reader, and the
 * prev* fields are the only link between the reading Action and handleResult.
 */
public class ChineseFontInjector extends ActivityPresenter<InitialThingActivity> {

    /**
     * Input views bound in initViews; each holds one value read by perform and compared again in
     * handleResult.
     */
    public NumberEditText layerView, offsetEdit, firstEdit, secondEdit, valueEdit, statusLabel, startIndexEdit;
    public View bgView, toggleView;
    /**
     * Cached ROM values. prevThird and prevFourth start at -1 and hold sign-extended bytes, so a
     * raw 0xFF reads back as -1. imagePtrCheck caches the word at NewGameInitData and prevEgg the
     * byte at CreateEgg + 0x24.
     */
    public int prevFirst = 0, prevSecond = 0, prevThird = -1, prevFourth = -1, imagePtrCheck = 0, prevEgg = 0;
    /**
     * Caches the word at AddMoney; undo also uses it as the upper bound of valueEdit's range.
     */
    public int prevAdd = 999999;
    /**
     * Stays null for FireRed, whose perform case never sets it; null hides bgView and makes
     * handleResult skip the truck-sequence patch.
     */
    public Boolean toggleState = null;

    /**
     * Reads all editable values from the ROM into the cached fields; undo then pushes those cached
     * values into the views, so the views show ROM data only after perform has filled the fields.
     */
    public final void setupHooks() {
        runTask(new Action() {

            @Override
            public void perform ()
            {
                // The mapping supplies the addresses of every routine this screen reads or
                // patches.
                ActionListAdapter adapter = reader.getActionList();
                RomMapping mapping = adapter.getMapping();
                int warpPos = mapping.WarpToTruck();
                int gototruck = mapping.SetWarpDestination();
                // ORs in 0x08000000 so that an offset such as 0x5ABCD becomes 0x0805ABCD, the form
                // onBlInstruction compares against the bl's first value.
                int trucksequenceHandle = (gototruck | 0x08000000);
                // On FireRed, when the byte at warpPos + 11 is 0x90, the byte at warpPos + 10 is
                // cleared before the stub runs from warpPos.
                if (reader.getGameVersion().isFireRedProject() && reader.readUnsignedByte(warpPos + 11) == 0x90)
                {
                    reader.writeByte(warpPos + 10, 0x00);
                }
                // Runs the stub from warpPos with the limit 50; the callback receives the cpu and
                // each decoded instruction and fills prevFirst..prevFourth when it meets the
                // target bl.
                reader.getStub().restart
                (
                    warpPos, 50, (cpu, instruction) -> onBlInstruction(trucksequenceHandle, cpu, instruction)
                );
                int NewGameInitData, AddMoney, Task_HandleTruckSequence;
                NewGameInitData = mapping.NewGameInitData();
                AddMoney = mapping.AddMoney();
                Task_HandleTruckSequence = mapping.Task_HandleTruckSequence();
                // The same per-version offsets are written back in handleResult; changing one here
                // needs the matching change there.
                switch (adapter.version.getProjectName())
                {
                    case FIRE_RED:
                        imagePtrCheck = reader.readInt(NewGameInitData + 0x100);
                        prevAdd = reader.readInt(AddMoney + 52);
                        break;

                    case RUBY:
                        imagePtrCheck = reader.readInt(NewGameInitData + 0xE0);
                        prevAdd = reader.readInt(AddMoney + 16);
                        // The toggle is on when the halfword at Task_HandleTruckSequence + 0x52 is
                        // nonzero; 0x52 is 76 + 6, the first byte pair that handleResult patches.
                        toggleState = reader.readShortValue(Task_HandleTruckSequence + 0x52) != 0;
                        break;

                    default:
                        imagePtrCheck = reader.readInt(NewGameInitData + 0x11C);
                        prevAdd = reader.readInt(AddMoney + 52);
                        toggleState = reader.readShortValue(Task_HandleTruckSequence + 0x52) != 0;
                }
                int CreateEgg = mapping.CreateEgg();
                // CreateEgg + 0x24 is offset 36, the same byte handleResult writes first when
                // prevEgg changes.
                prevEgg = reader.readUnsignedByte(CreateEgg + 0x24);
            }

            // Captures the warp arguments passed to the warp-destination call
            private void onBlInstruction (int gototruck, ThumbCpu cpu, ThumbDecoder.Instruction instruction)
            {
                // Ignores every instruction except a bl whose target equals the handle passed in,
                // so the registers are sampled just at that call.
                if (!("bl".equals(instruction.getMnemonic())) || instruction.getFirstValue() != gototruck)
                {
                    return;
                }
                // Arguments come from r0, r1 and r3, and the fourth from the first byte at the
                // address held in r13, the stack pointer.
                int firstarg = cpu.readRegister(0);
                int secondarg = cpu.readRegister(1);
                int thirdarg = cpu.readRegister(3);
                int offset = cpu.readRegister(13);
                prevFirst = firstarg;
                prevSecond = secondarg;
                // The casts to byte sign-extend, e.g. r3 = 0x1FF gives (byte) 0xFF = -1, matching
                // the -1 default these fields start with.
                prevThird = (byte) thirdarg;
                int fourtharg = cpu.read(offset, 1);
                prevFourth = (byte) fourtharg;
                // Stops the stub after the first matching call so later calls cannot overwrite the
                // captured values.
                cpu.stop();
            }

            // Copies the cached fields into the views; valueEdit's range is set before its value
            // so the value is checked against the new upper bound prevAdd.
            @Override
            public void undo() {
                layerView.setValue(prevFirst);
                offsetEdit.setValue(prevSecond);
                firstEdit.setValue(prevThird);
                secondEdit.setValue(prevFourth);
                valueEdit.setValueRange(0, prevAdd);
                valueEdit.setValue(imagePtrCheck);
                statusLabel.setValue(prevEgg);
                // startIndexEdit keeps its fixed 0..999999999 range from initViews, so only
                // valueEdit depends on prevAdd.
                startIndexEdit.setValue(prevAdd);
                // Null means the project has no toggle, so its row is hidden; otherwise the row
                // shows and its selected state mirrors the ROM.
                if (toggleState == null) {
                    bgView.setVisibility(View.GONE);
                } else {
                    bgView.setVisibility(View.VISIBLE);
                    toggleView.setSelected(toggleState);
                }
            }
        });
    }

    /**
     * Returns a fixed Chinese title string for this screen.
     */
    @Override
    public String getTitle() {
        return "初始地点";
    }

    /**
     * Binds the views, then calls setupHooks last so the Action can only touch views that are
     * already bound.
     */
    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        inflateView(R.layout.map_place);
        layerView = findView(R.id.layer);
        offsetEdit = findView(R.id.offset);
        firstEdit = findView(R.id.value_first);
        secondEdit = findView(R.id.value_second);
        valueEdit = findView(R.id.imgPatCount);
        statusLabel = findView(R.id.currLayer);
        startIndexEdit = findView(R.id.imgPalIndex);
        bgView = findView(R.id.flgCount_bg);
        toggleView = findView(R.id.flgCount);
        // Allows startIndexEdit almost any non-negative value; valueEdit's upper bound follows it
        // through onStartIndexFocus.
        startIndexEdit.setValueRange(0, 999999999);
        startIndexEdit.setOnFocusChangeListener((view, hasFocus) -> onStartIndexFocus(view, hasFocus));
        toggleView.setOnClickListener((view) -> onToggleClick(view));
        setupHooks();
    }

    /**
     * When startIndexEdit loses focus, its value becomes valueEdit's new upper bound. For example,
     * leaving it at 5000 sets valueEdit's range to 0..5000; leaving it at a value equal to
     * valueEdit's current minimum (0 after undo) changes nothing.
     */
    private void onStartIndexFocus(View v, boolean hasFocus) {
        int value;
        if (!hasFocus && (value = startIndexEdit.getIntValue()) != valueEdit.getValueRange().getMin()) {
            valueEdit.setValueRange(0, value);
        }
    }

    /**
     * The toggle's state lives only in the view's selected flag until handleResult compares it
     * with toggleState.
     */
    private void onToggleClick(View v) {
        toggleView.setSelected(!toggleView.isSelected());
    }

    /**
     * Writes each changed group back to the ROM and returns the count from encoding the warp hook
     * chunk, which stays 0 when no chunk is encoded. warpPosKey is where that chunk is placed.
     */
    @Override
    public int handleResult(int warpPosKey, LayerMap session)
    {
        int modifiedCount = 0;
        ActionListAdapter adapter = reader.getActionList();
        RomMapping mapping = adapter.getMapping();
        int newMap = layerView.getIntValue();
        int newOffset = offsetEdit.getIntValue();
        int xpos = firstEdit.getIntValue();
        int ypos = secondEdit.getIntValue();
        // The warp group is written only when one of the four values differs from what perform
        // captured or the last call wrote.
        if (newMap != prevFirst || newOffset != prevSecond || xpos != prevThird || ypos != prevFourth)
        {
            int warpPos = mapping.WarpToTruck();
            // FireRed keeps all four arguments as bytes inside the WarpToTruck code itself: map at
            // +12, offset at +14, first at +16, second at +8.
            if (adapter.version.isFireRedProject())
            {
                reader.writeByte(warpPos + 12, newMap);
                reader.writeByte(warpPos + 14, newOffset);
                reader.writeByte(warpPos + 16, xpos);
                reader.writeByte(warpPos + 8, ypos);
            }
            else
            {
                ByteChunk gototruck;
                // The chunk is present only when it was registered under the key
                // "warpToTruckHookBuffer" in the LayerMap passed in; createLayerMap registers it
                // under that key.
                if ((gototruck = session.read("warpToTruckHookBuffer")) != null)
                {
                    int addrResult = warpPosKey + 0;
                    // Places the chunk at warpPosKey; its return value is the only contribution to
                    // modifiedCount.
                    modifiedCount += gototruck.encode(reader, addrResult, false, false);
                    // Overwrites the start of WarpToTruck with two fixed halfwords followed at +4
                    // by the chunk's address, so the existing code there is replaced rather than
                    // extended.
                    reader.writeShortLE(warpPos, 0x4800);
                    reader.writeShortLE(warpPos + 0x02, 0x4700);
                    // For example, addrResult 0x700000 becomes 0x08700001: the 0x08000000 bit ORed
                    // in as for the other handles, plus 1.
                    reader.writeIntLE(warpPos + 0x04, (addrResult | 0x08000000) + 1);
                    // The first value still goes to +8 and 0x23 to +9, and a fixed halfword fills
                    // +0xE after the chunk has been encoded.
                    reader.writeByte(warpPos + 0x8, xpos);
                    reader.writeByte(warpPos + 0x9, 0x23);
                    reader.writeShortLE(warpPos + 0xE, 0x46C0);
                }
                else
                {
                    // Without a chunk, the second value is written through the ldr at warpPos: its
                    // literal, with the flag bit cleared by clearFlag, gives an address whose byte
                    // +5 takes ypos.
                    ThumbDecoder.Instruction gototruck1 = reader.decodeOp(warpPos);
                    if (gototruck1.getMnemonic().equals("ldr"))
                    {
                        // If the decoded mnemonic is anything but "ldr", ypos and xpos are not
                        // written at all; only the map and offset below are.
                        int addrResult1 = RomAccessor.clearFlag(gototruck1.lastValue());
                        reader.writeByte(addrResult1 + 0x5, ypos);
                        reader.writeByte(warpPos + 0x8, xpos);
                    }
                }
                // Non-FireRed ROMs keep map and offset at +10 and +12, two bytes earlier than
                // FireRed's +12 and +14.
                reader.writeByte(warpPos + 10, newMap);
                reader.writeByte(warpPos + 12, newOffset);
            }
            // Refreshing the cache makes a second call with unchanged views write nothing to this
            // group.
            prevFirst = newMap;
            prevSecond = newOffset;
            prevThird = xpos;
            prevFourth = ypos;
        }
        // valueEdit's value goes to NewGameInitData and startIndexEdit's to AddMoney, mirroring
        // the reads in perform.
        int newMaxImageIndex = valueEdit.getIntValue();
        int newMinPaletteIndex = startIndexEdit.getIntValue();
        if (newMaxImageIndex != imagePtrCheck || newMinPaletteIndex != prevAdd)
        {
            int NewGameInitData, AddMoney;
            NewGameInitData = mapping.NewGameInitData();
            AddMoney = mapping.AddMoney();
            switch (adapter.version.getProjectName())
            {
                case FIRE_RED:
                {
                    reader.writeIntLE(NewGameInitData + 0x100, newMaxImageIndex);
                    reader.writeIntLE(AddMoney + 52, newMinPaletteIndex);
                    break;
                }
                case RUBY:
                {
                    reader.writeIntLE(NewGameInitData + 0xE0, newMaxImageIndex);
                    reader.writeIntLE(AddMoney + 16, newMinPaletteIndex);
                    // Ruby also writes the AddMoney value at +36, while perform reads back only
                    // +16.
                    reader.writeIntLE(AddMoney + 36, newMinPaletteIndex);
                    break;
                }
                default:
                {
                    reader.writeIntLE(NewGameInitData + 0x11C, newMaxImageIndex);
                    reader.writeIntLE(AddMoney + 52, newMinPaletteIndex);
                }
            }
            // Cache updated after the write so the next comparison uses the value now in the ROM.
            imagePtrCheck = newMaxImageIndex;
            prevAdd = newMinPaletteIndex;
        }
        // One byte value is written to three routines, but perform reads back only CreateEgg + 36.
        int newParam = statusLabel.getIntValue();
        if (newParam != prevEgg)
        {
            int CreateEgg, SetInitialEggData, CreateHatchedMon;
            CreateEgg = mapping.CreateEgg();
            // CreateEgg + 36 is 0x24, the offset perform reads; the other two offsets depend on
            // the project.
            reader.writeByte(CreateEgg + 36, newParam);
            SetInitialEggData = mapping.SetInitialEggData();
            CreateHatchedMon = mapping.CreateHatchedMon();
            switch (adapter.version.getProjectName())
            {
                case FIRE_RED:
                {
                    reader.writeByte(CreateHatchedMon + 194, newParam);
                    reader.writeByte(SetInitialEggData + 54, newParam);
                    break;
                }
                case RUBY:
                {
                    reader.writeByte(CreateHatchedMon + 176, newParam);
                    reader.writeByte(SetInitialEggData + 54, newParam);
                    break;
                }
                default:
                {
                    reader.writeByte(CreateHatchedMon + 204, newParam);
                    reader.writeByte(SetInitialEggData + 44, newParam);
                }
            }
            // Later calls skip this group until the view differs again.
            prevEgg = newParam;
        }
        // Skipped entirely while toggleState is null; afterwards modifiedCount is returned.
        boolean newToggle = toggleView.isSelected();
        if (toggleState != null && newToggle != toggleState)
        {
            int Task_HandleTruckSequence = mapping.Task_HandleTruckSequence();
            // Ruby and other non-FireRed projects patch different byte sets at the same base, so
            // each branch's on and off lists must cover the same positions.
            if (adapter.version.isRubyProject()) {
                // Turning on writes fixed byte pairs at offsets 82 through 353 from the routine
                // base; the pair at 82 and 83 is nonzero, so perform's check at +0x52 reads back
                // as on.
                if (newToggle)
                {
                    reader.writeByte(Task_HandleTruckSequence + 0x6 + 76, 0x8b);
                    reader.writeByte(Task_HandleTruckSequence + 0x7 + 76, 0xe0);
                    reader.writeByte(Task_HandleTruckSequence + 0x6 + 108, 0xad);
                    reader.writeByte(Task_HandleTruckSequence + 0x7 + 108, 0xf7);
                    reader.writeByte(Task_HandleTruckSequence + 0x0 + 116, 0x79);
                    reader.writeByte(Task_HandleTruckSequence + 0x1 + 116, 0xff);
                    reader.writeByte(Task_HandleTruckSequence + 0x4 + 132, 0x70);
                    reader.writeByte(Task_HandleTruckSequence + 0x5 + 132, 0xd1);
                    reader.writeByte(Task_HandleTruckSequence + 0x0 + 172, 0x5e);
                    reader.writeByte(Task_HandleTruckSequence + 0x1 + 172, 0xd1);
                    reader.writeByte(Task_HandleTruckSequence + 0x2 + 180, 0x59);
                    reader.writeByte(Task_HandleTruckSequence + 0x3 + 180, 0xdd);
                    reader.writeByte(Task_HandleTruckSequence + 0x0 + 196, 0xb3);
                    reader.writeByte(Task_HandleTruckSequence + 0x1 + 196, 0xf7);
                    reader.writeByte(Task_HandleTruckSequence + 0x2 + 196, 0x4a);
                    reader.writeByte(Task_HandleTruckSequence + 0x3 + 196, 0xfa);
                    reader.writeByte(Task_HandleTruckSequence + 0x0 + 212, 0xad);
                    reader.writeByte(Task_HandleTruckSequence + 0x1 + 212, 0xf7);
                    reader.writeByte(Task_HandleTruckSequence + 0x2 + 212, 0x48);
                    reader.writeByte(Task_HandleTruckSequence + 0x3 + 212, 0xff);
                    reader.writeByte(Task_HandleTruckSequence + 0x4 + 244, 0x90);
                    reader.writeByte(Task_HandleTruckSequence + 0x5 + 244, 0xf7);
                    reader.writeByte(Task_HandleTruckSequence + 0x6 + 244, 0x1a);
                    reader.writeByte(Task_HandleTruckSequence + 0x7 + 244, 0xfe);
                    reader.writeByte(Task_HandleTruckSequence + 0x0 + 276, 0x2a);
                    reader.writeByte(Task_HandleTruckSequence + 0x1 + 276, 0xd1);
                    reader.writeByte(Task_HandleTruckSequence + 0x4 + 276, 0xad);
                    reader.writeByte(Task_HandleTruckSequence + 0x5 + 276, 0xf7);
                    reader.writeByte(Task_HandleTruckSequence + 0x6 + 276, 0x26);
                    reader.writeByte(Task_HandleTruckSequence + 0x7 + 276, 0xff);
                    reader.writeByte(Task_HandleTruckSequence + 0x6 + 300, 0x1b);
                    reader.writeByte(Task_HandleTruckSequence + 0x7 + 300, 0xd1);
                    reader.writeByte(Task_HandleTruckSequence + 0x0 + 316, 0x8e);
                    reader.writeByte(Task_HandleTruckSequence + 0x1 + 316, 0xf7);
                    reader.writeByte(Task_HandleTruckSequence + 0x2 + 316, 0x32);
                    reader.writeByte(Task_HandleTruckSequence + 0x3 + 316, 0xff);
                    reader.writeByte(Task_HandleTruckSequence + 0x4 + 324, 0x8e);
                    reader.writeByte(Task_HandleTruckSequence + 0x5 + 324, 0xf7);
                    reader.writeByte(Task_HandleTruckSequence + 0x6 + 324, 0x2c);
                    reader.writeByte(Task_HandleTruckSequence + 0x7 + 324, 0xff);
                    reader.writeByte(Task_HandleTruckSequence + 0x0 + 340, 0x8e);
                    reader.writeByte(Task_HandleTruckSequence + 0x1 + 340, 0xf7);
                    reader.writeByte(Task_HandleTruckSequence + 0x2 + 340, 0x26);
                    reader.writeByte(Task_HandleTruckSequence + 0x3 + 340, 0xff);
                    reader.writeByte(Task_HandleTruckSequence + 0x4 + 340, 0x90);
                    reader.writeByte(Task_HandleTruckSequence + 0x5 + 340, 0xf7);
                    reader.writeByte(Task_HandleTruckSequence + 0x6 + 340, 0x5c);
                    reader.writeByte(Task_HandleTruckSequence + 0x7 + 340, 0xfa);
                    // These six bytes at 348..353 are written directly rather than as base plus
                    // sub-offset.
                    reader.writeByte(Task_HandleTruckSequence + 348, 0x34);
                    reader.writeByte(Task_HandleTruckSequence + 349, 0x20);
                    reader.writeByte(Task_HandleTruckSequence + 350, 0xad);
                    reader.writeByte(Task_HandleTruckSequence + 351, 0xf7);
                    reader.writeByte(Task_HandleTruckSequence + 352, 0x03);
                    reader.writeByte(Task_HandleTruckSequence + 353, 0xff);
                }
                else
                {
                    // Turning off zeroes exactly the positions the on branch writes, including +82
                    // and +83, so the halfword perform reads at +0x52 becomes 0 and the toggle
                    // reads back as off.
                    reader.writeByte(Task_HandleTruckSequence + 0x6 + 76, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x7 + 76, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x6 + 108, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x7 + 108, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x0 + 116, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x1 + 116, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x4 + 132, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x5 + 132, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x0 + 172, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x1 + 172, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x2 + 180, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x3 + 180, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x0 + 196, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x1 + 196, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x2 + 196, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x3 + 196, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x0 + 212, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x1 + 212, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x2 + 212, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x3 + 212, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x4 + 244, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x5 + 244, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x6 + 244, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x7 + 244, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x0 + 276, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x1 + 276, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x4 + 276, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x5 + 276, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x6 + 276, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x7 + 276, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x6 + 300, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x7 + 300, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x0 + 316, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x1 + 316, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x2 + 316, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x3 + 316, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x4 + 324, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x5 + 324, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x6 + 324, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x7 + 324, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x0 + 340, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x1 + 340, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x2 + 340, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x3 + 340, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x4 + 340, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x5 + 340, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x6 + 340, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x7 + 340, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 348, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 349, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 350, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 351, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 352, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 353, 0x0);
                }
            }
            else {
                // Non-Ruby projects patch the same offsets as Ruby up to +340, plus 336..339 from
                // the +332 group, and only 350..353 in the last group.
                if (newToggle)
                {
                    reader.writeByte(Task_HandleTruckSequence + 0x6 + 76, 0x8b);
                    reader.writeByte(Task_HandleTruckSequence + 0x7 + 76, 0xe0);
                    reader.writeByte(Task_HandleTruckSequence + 0x6 + 108, 0xa8);
                    reader.writeByte(Task_HandleTruckSequence + 0x7 + 108, 0xf7);
                    reader.writeByte(Task_HandleTruckSequence + 0x0 + 116, 0xe1);
                    reader.writeByte(Task_HandleTruckSequence + 0x1 + 116, 0xf9);
                    reader.writeByte(Task_HandleTruckSequence + 0x4 + 132, 0x70);
                    reader.writeByte(Task_HandleTruckSequence + 0x5 + 132, 0xd1);
                    reader.writeByte(Task_HandleTruckSequence + 0x0 + 172, 0x5e);
                    reader.writeByte(Task_HandleTruckSequence + 0x1 + 172, 0xd1);
                    reader.writeByte(Task_HandleTruckSequence + 0x2 + 180, 0x59);
                    reader.writeByte(Task_HandleTruckSequence + 0x3 + 180, 0xdd);
                    reader.writeByte(Task_HandleTruckSequence + 0x0 + 196, 0xad);
                    reader.writeByte(Task_HandleTruckSequence + 0x1 + 196, 0xf7);
                    reader.writeByte(Task_HandleTruckSequence + 0x2 + 196, 0xbe);
                    reader.writeByte(Task_HandleTruckSequence + 0x3 + 196, 0xfd);
                    reader.writeByte(Task_HandleTruckSequence + 0x0 + 212, 0xa8);
                    reader.writeByte(Task_HandleTruckSequence + 0x1 + 212, 0xf7);
                    reader.writeByte(Task_HandleTruckSequence + 0x2 + 212, 0xb0);
                    reader.writeByte(Task_HandleTruckSequence + 0x3 + 212, 0xf9);
                    reader.writeByte(Task_HandleTruckSequence + 0x4 + 244, 0x8e);
                    reader.writeByte(Task_HandleTruckSequence + 0x5 + 244, 0xf7);
                    reader.writeByte(Task_HandleTruckSequence + 0x6 + 244, 0x3e);
                    reader.writeByte(Task_HandleTruckSequence + 0x7 + 244, 0xff);
                    reader.writeByte(Task_HandleTruckSequence + 0x0 + 276, 0x2a);
                    reader.writeByte(Task_HandleTruckSequence + 0x1 + 276, 0xd1);
                    reader.writeByte(Task_HandleTruckSequence + 0x4 + 276, 0xa8);
                    reader.writeByte(Task_HandleTruckSequence + 0x5 + 276, 0xf7);
                    reader.writeByte(Task_HandleTruckSequence + 0x6 + 276, 0x8e);
                    reader.writeByte(Task_HandleTruckSequence + 0x7 + 276, 0xf9);
                    reader.writeByte(Task_HandleTruckSequence + 0x6 + 300, 0x1b);
                    reader.writeByte(Task_HandleTruckSequence + 0x7 + 300, 0xd1);
                    reader.writeByte(Task_HandleTruckSequence + 0x0 + 316, 0x8c);
                    reader.writeByte(Task_HandleTruckSequence + 0x1 + 316, 0xf7);
                    reader.writeByte(Task_HandleTruckSequence + 0x2 + 316, 0x22);
                    reader.writeByte(Task_HandleTruckSequence + 0x3 + 316, 0xff);
                    reader.writeByte(Task_HandleTruckSequence + 0x4 + 324, 0x8c);
                    reader.writeByte(Task_HandleTruckSequence + 0x5 + 324, 0xf7);
                    reader.writeByte(Task_HandleTruckSequence + 0x6 + 324, 0x1c);
                    reader.writeByte(Task_HandleTruckSequence + 0x7 + 324, 0xff);
                    // This +332 group has no counterpart in the Ruby branch.
                    reader.writeByte(Task_HandleTruckSequence + 0x4 + 332, 0xb);
                    reader.writeByte(Task_HandleTruckSequence + 0x5 + 332, 0x20);
                    reader.writeByte(Task_HandleTruckSequence + 0x6 + 332, 0xa);
                    reader.writeByte(Task_HandleTruckSequence + 0x7 + 332, 0x21);
                    reader.writeByte(Task_HandleTruckSequence + 0x0 + 340, 0x8c);
                    reader.writeByte(Task_HandleTruckSequence + 0x1 + 340, 0xf7);
                    reader.writeByte(Task_HandleTruckSequence + 0x2 + 340, 0x16);
                    reader.writeByte(Task_HandleTruckSequence + 0x3 + 340, 0xff);
                    reader.writeByte(Task_HandleTruckSequence + 0x2 + 348, 0xa8);
                    reader.writeByte(Task_HandleTruckSequence + 0x3 + 348, 0xf7);
                    reader.writeByte(Task_HandleTruckSequence + 0x4 + 348, 0x6b);
                    reader.writeByte(Task_HandleTruckSequence + 0x5 + 348, 0xf9);
                }
                else
                {
                    // Zeroes the same positions as the non-Ruby on branch, so +82 and +83 read
                    // back as 0 and perform sees the toggle off.
                    reader.writeByte(Task_HandleTruckSequence + 0x6 + 76, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x7 + 76, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x6 + 108, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x7 + 108, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x0 + 116, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x1 + 116, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x4 + 132, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x5 + 132, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x0 + 172, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x1 + 172, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x2 + 180, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x3 + 180, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x0 + 196, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x1 + 196, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x2 + 196, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x3 + 196, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x0 + 212, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x1 + 212, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x2 + 212, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x3 + 212, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x4 + 244, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x5 + 244, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x6 + 244, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x7 + 244, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x0 + 276, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x1 + 276, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x4 + 276, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x5 + 276, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x6 + 276, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x7 + 276, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x6 + 300, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x7 + 300, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x0 + 316, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x1 + 316, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x2 + 316, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x3 + 316, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x4 + 324, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x5 + 324, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x6 + 324, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x7 + 324, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x4 + 332, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x5 + 332, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x6 + 332, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x7 + 332, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x0 + 340, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x1 + 340, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x2 + 340, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x3 + 340, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x2 + 348, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x3 + 348, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x4 + 348, 0x0);
                    reader.writeByte(Task_HandleTruckSequence + 0x5 + 348, 0x0);
                }
            }
            // Updated only when the toggle existed, so a null toggleState is never replaced.
            toggleState = newToggle;
        }return modifiedCount;
    }

    /**
     * Builds the LayerMap and, on non-FireRed ROMs whose WarpToTruck starts with halfword 0xB500,
     * registers the hook chunk handleResult looks up by its key.
     */
    @NonNull
    @Override
    public LayerMap createLayerMap() {
        LayerMap session = super.createLayerMap();
        int mWarpToTruck = reader.getActionList().getMapping().WarpToTruck();
        // FireRed stores the warp arguments inline, so no chunk is built for it, and the halfword
        // check limits the chunk to ROMs whose routine starts with that value.
        if (!reader.getGameVersion().isFireRedProject() && reader.readShortValue(mWarpToTruck) == 0xB500) {
            int newMap = firstEdit.getIntValue();
            int newOffset = secondEdit.getIntValue();
            // No chunk is built when both firstEdit and secondEdit still hold -1, the default the
            // cached fields start with.
            if (newMap != -1 || newOffset != -1) {
                // A fixed 20-byte template; only the byte at index 6 and the halfword at 0x10 are
                // patched below.
                byte[] array = new byte[] {
                    0x00, (byte) 0xB5, (byte) 0x81, (byte) 0xB0, (byte) 0xFF, 0x22, 0x0B, 0x23, 0x00, (byte) 0x93, 0x01, 0x4B, 0x18, 0x47, (byte) 0xC0, 0x46,
                    0x55, 0x44, 0x08, 0x08
                };
                // secondEdit's value replaces byte 6 of the template; firstEdit's value is read
                // but not stored in the chunk.
                ByteUtils.setByte(array, 0x06, newOffset);
                // The halfword at 0x10 gets mWarpToTruck + 9, e.g. 0x5000 gives 0x5009, written in
                // place of the template's bytes there.
                ByteUtils.writeShort(array, 0x10, mWarpToTruck + 8 + 1);
                // Registered under the exact key handleResult reads; renaming one side without the
                // other silently drops the hook path.
                session.registerHook("warpToTruckHookBuffer", new ByteChunk(0, array, 0, true));
            }
        }
        // The LayerMap is returned even when no chunk was registered, in which case handleResult
        // falls back to the ldr path.
        return session;
    }

}

/*
 * Builds binary patches for two variants: each getter takes a PatchFactory template and fills
 * fixed offsets with addresses from the RomMapping that comes from the wrapped romInfo. Every
 * patch getter first checks patchCache under its own string key, so the lookups and writes run
 * only on the first call, and later calls get back the same patch object. getBjbPatch and
 * getYsyPatch pick the Fr or Em builder from romInfo.version, while getCjjPatch takes the variant
 * and its settings as arguments. Sprite data is built on first use in the same way.
 */
package app.cache.codec.image;

import app.cache.io.ByteUtils;
import app.input.codec.IntRange2;
import app.firmware.patch.codegen.BinaryPatch;
import app.cache.codec.image.core.PatchFactory;
import com.bralerex.tools.utils.rom.RomMapping;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionListAdapter {
    /**
     * Copied from romInfo.mapping once in the constructor, so reassigning romInfo.mapping later
     * does not change this field.
     */
    public final RomMapping romMapping;
    public final app.cache.rom.tools.io.ActionListAdapter romInfo;
    /**
     * Holds one built patch per key. The cjj entry's key ignores that getter's arguments, so
     * clearCjjPatch must run before a rebuild with other settings.
     */
    public final Map<String, BinaryPatch> patchCache = new HashMap<>();
    /**
     * Null until getSpriteData first runs; setting it back to null makes the next call rebuild it.
     */
    public byte[] spriteData = null;

    public ActionListAdapter(app.cache.rom.tools.io.ActionListAdapter romInfo) {
        this.romInfo = romInfo;
        this.romMapping = romInfo.mapping;
    }

    /**
     * Drops only the cjj entry, so the next getCjjPatch call builds from its arguments again while
     * the other cached patches stay.
     */
    public void clearCjjPatch() {
        patchCache.remove("cjjPatch");
    }

    /**
     * Uses the Fr builder when romInfo.version reports the Fr project and the Em builder
     * otherwise; each builder caches under its own key.
     */
    public BinaryPatch getBjbPatch() {
        return romInfo.version.isFireRedProject() ? getFrBjbPatch() : getEmBjbPatch();
    }

    public BinaryPatch getYsyPatch() {
        return romInfo.version.isFireRedProject() ? getFrYsyPatch() : getEmYsyPatch();
    }

    /**
     * Several slots take a mapped address plus a fixed displacement: a GetTrainerApproachDistance
     * of 0x1000 puts 0x109F at 0x20 and 0x1015 at 0x28.
     */
    public final BinaryPatch getEmYsyPatch() {
        BinaryPatch patch = patchCache.get("emYsyPath");
        if (null != patch) {
            return patch;
        }
        patch = PatchFactory.getEmYsyPatch();
        int TrainerApproachDistance = romMapping.GetTrainerApproachDistance();
        int PlayerGetDestCoords = romMapping.PlayerGetDestCoords();
        // Writes the same constant at five offsets; 0xA7 and 0xF2 are not multiples of four, so
        // these writes are unaligned within the patch.
        patch.writeInt(0x1C, 0x020322D7);
        patch.writeInt(0x74, 0x020322D7);
        patch.writeInt(0xA7, 0x020322D7);
        patch.writeInt(0xF2, 0x020322D7);
        patch.writeInt(0x154, 0x020322D7);
        patch.writeInt(0x20, TrainerApproachDistance + 0x9F);
        patch.writeInt(0x24, PlayerGetDestCoords + 0x1); //PlayerGetDestCoords
        patch.writeInt(0x28, TrainerApproachDistance + 0x15); //GetTrainerApproachDistance
        int sItemUseOnFieldCB = romMapping.sItemUseOnFieldCB();
        int SetUpItemUseOnFieldCallback = romMapping.SetUpItemUseOnFieldCallback();
        patch.writeInt(0x64, romMapping.ScriptContext_SetupScript() + 0x1); //ScriptContext_SetupScript
        patch.writeInt(0x68, sItemUseOnFieldCB); //sItemUseOnFieldCB
        patch.writeInt(0x6C, SetUpItemUseOnFieldCallback + 0x1); //SetUpItemUseOnFieldCallback
        patch.writeInt(0x70, romMapping.DestroyTask() + 0x1); //DestroyTask
        patch.writeInt(0x158, romMapping.gNoOfApproachingTrainers()); //gNoOfApproachingTrainers
        patch.writeInt(0x15C, romMapping.gApproachingTrainerId()); //gApproachingTrainerId
        // Points 0xD bytes into CheckForTrainersWantingBattle rather than at its start.
        patch.writeInt(0x160, romMapping.CheckForTrainersWantingBattle() + 0xD);
        patch.writeInt(0x168, romMapping.gPlttBufferUnfaded_OBJ()); //gPlttBufferUnfaded_OBJ
        patch.writeInt(0x16C, romMapping.gPlttBufferFaded_OBJ()); //gPlttBufferFaded_OBJ

        patchCache.put("emYsyPath", patch);
        return patch;
    }

    /**
     * Follows getEmYsyPatch with the Fr template and a different constant, and its palette buffer
     * slots sit 0xC bytes later than in the Em layout.
     */
    public final BinaryPatch getFrYsyPatch() {
        BinaryPatch patch = patchCache.get("frYsyPatch");
        if (null != patch) {
            return patch;
        }
        patch = PatchFactory.getFrYsyPatch();
        patch.writeInt(0x1C, 0x02037105);
        patch.writeInt(0x74, 0x02037105);
        patch.writeInt(0xA7, 0x02037105);
        patch.writeInt(0xF2, 0x02037105);
        patch.writeInt(0x160, 0x02037105);
        // Feeds two slots: a CheckTrainer of 0x2000 gives 0x2061 at 0x20 and 0x200D at 0x28.
        int CheckTrainer = romMapping.CheckTrainer();
        patch.writeInt(0x20, CheckTrainer + 0x61);
        patch.writeInt(0x24, romMapping.GetObjectEventScriptPointerByObjectEventId() + 0x1); //GetObjectEventScriptPointerByObjectEventId
        patch.writeInt(0x28, CheckTrainer + 0xD);
        patch.writeInt(0x64, romMapping.ScriptContext_SetupScript() + 0x1); //ScriptContext_SetupScript
        patch.writeInt(0x68, romMapping.sItemUseOnFieldCB()); //sItemUseOnFieldCB
        patch.writeInt(0x6C, romMapping.SetUpItemUseOnFieldCallback() + 0x1); //SetUpItemUseOnFieldCallback
        patch.writeInt(0x70, romMapping.DestroyTask() + 0x1); //DestroyTask
        patch.writeInt(0x78, romMapping.gSpecialVar_Result()); //gSpecialVar_Result
        // Read once for the slots at 0x168 and 0x16C, which point 0x15 and 0x49 past its start.
        int CheckForTrainersWantingBattle = romMapping.CheckForTrainersWantingBattle();
        patch.writeInt(0x164, romMapping.QL_IsTrainerSightDisabled() + 0x1); //QL_IsTrainerSightDisabled
        patch.writeInt(0x168, CheckForTrainersWantingBattle + 0x15);
        patch.writeInt(0x16C, CheckForTrainersWantingBattle + 0x49);
        patch.writeInt(0x174, romMapping.gPlttBufferUnfaded_OBJ()); //gPlttBufferUnfaded_OBJ
        patch.writeInt(0x178, romMapping.gPlttBufferFaded_OBJ()); //gPlttBufferFaded_OBJ
        patchCache.put("frYsyPatch", patch);
        return patch;
    }

    /**
     * Returns the same array on every call after the first, so changes a caller makes to it are
     * seen by later callers.
     */
    public byte[] getSpriteData() {
        if (spriteData == null) {
            spriteData = SpriteDataCache.buildSpriteData(romInfo);
        }
        return spriteData;
    }

    /**
     * The first four slots match getFrBjbPatch and getZlcPatch; the remaining slots take mapped
     * script and text addresses with nothing added.
     */
    public BinaryPatch getEmBjbPatch() {
        BinaryPatch patch = patchCache.get("emBjbPatch");
        if (null != patch) {
            return patch;
        }
        patch = PatchFactory.getEmBjbPatch();
        int ScriptContext_SetupScript = romMapping.ScriptContext_SetupScript();
        int sItemUseOnFieldCB = romMapping.sItemUseOnFieldCB();
        int SetUpItemUseOnFieldCallback = romMapping.SetUpItemUseOnFieldCallback();
        patch.writeInt(0x30, ScriptContext_SetupScript + 0x1);
        patch.writeInt(0x34, sItemUseOnFieldCB);
        patch.writeInt(0x38, SetUpItemUseOnFieldCallback + 0x1);
        patch.writeInt(0x3C, romMapping.DestroyTask() + 0x1);
        patch.writeInt(0x4B, romMapping.Text_BootUpPC());
        patch.writeInt(0x58, romMapping.gText_WhichPCShouldBeAccessed());
        patch.writeInt(0xAD, romMapping.EventScript_AccessSomeonesPC());
        patch.writeInt(0xB6, romMapping.EventScript_AccessLanettesPC());
        patch.writeInt(0xBC, romMapping.gText_StorageSystemOpened());
        patch.writeInt(0xD1, romMapping.gText_AccessedPlayersPC());

        patchCache.put("emBjbPatch", patch);
        return patch;
    }

    /**
     * The arguments matter only on the first call after construction or clearCjjPatch; after that
     * the cached patch is returned unchanged. A zero or negative npcSpeed, spaceBetween or
     * apparanetMovementType leaves the template byte as it is.
     */
    public BinaryPatch getCjjPatch(boolean isEmeraldProject, int npcSpeed, int apparanetMovementType,
                                   int spaceBetween, List<IntRange2> flags) {

        BinaryPatch patch = patchCache.get("cjjPatch");
        if (null != patch) {
            return patch;
        }

        patch = isEmeraldProject ? PatchFactory.getEmCjjPatch() : PatchFactory.getFrCjjPatch();
        // The same speed byte goes to four places, and their offsets differ per variant.
        if (npcSpeed > 0) {
            if (isEmeraldProject) {
                patch.writeByte(0x03, npcSpeed);
                patch.writeByte(0x1B, npcSpeed);
                patch.writeByte(0x4F, npcSpeed);
                patch.writeByte(0x7F, npcSpeed);
            } else {
                patch.writeByte(0x03, npcSpeed);
                patch.writeByte(0x1C, npcSpeed);
                patch.writeByte(0x46, npcSpeed);
                patch.writeByte(0x63, npcSpeed);
            }
        }
        if (spaceBetween > 0) {
            // Stored as one more than requested: spaceBetween 2 writes 3.
            patch.writeByte(isEmeraldProject ? 0x122 : 0xFB, spaceBetween + 1);
        }
        if (apparanetMovementType > 0) {
            patch.writeByte(isEmeraldProject ? 0x127 : 0x100, apparanetMovementType);
        }

        // Offsets of the condition block, the jump slot and the flag number slot in each template;
        // the two level offsets are equal for both variants.
        int conditionOffset = isEmeraldProject ? 0x12F : 0x108, goToOffset = isEmeraldProject ? 0x13A : 0x113,
                flagNumberOffset = isEmeraldProject ? 0x8B : 0xB0, levelOffset1 = isEmeraldProject ? 0x3 : 0x3, levelOffset2 = isEmeraldProject ? 0x8 : 0x8;

        if (!flags.isEmpty()) {
            // 15-byte script block appended once for every range after the first
            byte[] data = {0x16, 0x5, (byte) 0x80, 0x5, 0x0, 0x16, 0x6, (byte) 0x80, 0xA, 0x0, 0x4, (byte) 0xB0, 0x0, (byte) 0xF2, 0x8};
            for (int i = 0; i < flags.size(); i++) {
                IntRange2 range = flags.get(i);
                // Each bound is stored minus one but never below 1: start 5 gives 4, while start 1
                // gives 0, which is not above zero, so 1 is written.
                int level1 = range.start - 1 > 0 ? range.start - 1 : 1;
                int level2 = range.end - 1 > 0 ? range.end - 1 : 1;
                if (i == 0) {
                    // The first range overwrites the template's own condition bytes, so a single
                    // range appends nothing.
                    patch.writeByte(conditionOffset + levelOffset1, level1);
                    patch.writeByte(conditionOffset + levelOffset2, level2);
                } else if (i == 1) {
                    // The template byte at conditionOffset + 0xF takes the block's leading 0x16,
                    // so the second range appends only the remaining 14 bytes of data.
                    patch.writeByte(conditionOffset + 0xF, 0x16);
                    ByteUtils.writeShort(data, 0x3, level1);
                    ByteUtils.writeShort(data, 0x8, level2);
                    byte[] dataToWrite = new byte[14];
                    System.arraycopy(data, 1, dataToWrite, 0, 14);
                    patch.appendBytes(dataToWrite);
                    // Each appended block moves the jump slot 0xF bytes on. In the Em layout 0x13A
                    // becomes 0x149 after the second range and 0x158 after the third, and addPatch
                    // is called with that slot and flagNumberOffset.
                    goToOffset += 0xF;
                    patch.addPatch(goToOffset, flagNumberOffset);
                } else {
                    // Later ranges reuse the same data array, overwrite its two bounds, and append
                    // all 15 bytes.
                    ByteUtils.writeShort(data, 0x3, level1);
                    ByteUtils.writeShort(data, 0x8, level2);
                    byte[] dataToWrite = data;
                    patch.appendBytes(dataToWrite);
                    goToOffset += 0xF;
                    patch.addPatch(goToOffset, flagNumberOffset);
                }
            }
            // A closing 0x3 byte is appended only when at least one block was appended.
            if (flags.size() > 1) {
                patch.appendBytes(new byte[]{0x3});
            }
        } else {
            // With no ranges, the condition byte itself becomes 0x3 and no bounds are written.
            patch.writeByte(conditionOffset, 0x3);
        }
        patchCache.put("cjjPatch", patch);
        return patch;
    }

    /**
     * Shares its first four slots with getEmBjbPatch, then writes Fr script and text addresses
     * with nothing added.
     */
    public BinaryPatch getFrBjbPatch() {
        BinaryPatch patch = patchCache.get("frBjbPatch");
        if (null != patch) {
            return patch;
        }
        patch = PatchFactory.getFrBjbPatch();
        int ScriptContext_SetupScript = romMapping.ScriptContext_SetupScript();
        int sItemUseOnFieldCB = romMapping.sItemUseOnFieldCB();
        int SetUpItemUseOnFieldCallback = romMapping.SetUpItemUseOnFieldCallback();
        patch.writeInt(0x30, ScriptContext_SetupScript + 0x1); //ScriptContext_SetupScript
        patch.writeInt(0x34, sItemUseOnFieldCB); //sItemUseOnFieldCB
        patch.writeInt(0x38, SetUpItemUseOnFieldCallback + 0x1); //SetUpItemUseOnFieldCallback
        patch.writeInt(0x3C, romMapping.DestroyTask() + 0x1); //DestroyTask
        patch.writeInt(0x4A, romMapping.EventScript_ReleaseEnd());
        patch.writeInt(0x54, romMapping.EventScript_PCDisabled());
        patch.writeInt(0x6A, romMapping.Text_BootUpPC());
        patch.writeInt(0x77, romMapping.Text_AccessWhichPC());
        patch.writeInt(0xD7, romMapping.EventScript_AccessSomeonesPC());
        patch.writeInt(0xE0, romMapping.EventScript_AccessBillsPC());
        patch.writeInt(0xE6, romMapping.Text_OpenedPkmnStorage());
        patch.writeInt(0x103, romMapping.Text_AccessedPlayersPC());
        patch.writeInt(0x121, romMapping.Text_AccessedProfOaksPC());
        patch.writeInt(0x129, romMapping.Text_HavePokedexRated());
        patch.writeInt(0x13E, romMapping.PokedexRating_EventScript_Rate());
        patch.writeInt(0x17F, romMapping.Text_ClosedLinkToProfOaksPC());

        patchCache.put("frBjbPatch", patch);
        return patch;
    }

    /**
     * Uses one template for both variants and fills only the four slots it shares with the Bjb
     * patches.
     */
    public BinaryPatch getZlcPatch() {
        BinaryPatch patch = patchCache.get("zlcPatch");
        if (null != patch) {
            return patch;
        }
        patch = PatchFactory.getZlcPatch();

        int ScriptContext_SetupScript = romMapping.ScriptContext_SetupScript();
        int sItemUseOnFieldCB = romMapping.sItemUseOnFieldCB();
        int SetUpItemUseOnFieldCallback = romMapping.SetUpItemUseOnFieldCallback();
        patch.writeInt(0x30, ScriptContext_SetupScript + 0x1); //ScriptContext_SetupScript
        patch.writeInt(0x34, sItemUseOnFieldCB); //sItemUseOnFieldCB
        patch.writeInt(0x38, SetUpItemUseOnFieldCallback + 0x1); //SetUpItemUseOnFieldCallback
        patch.writeInt(0x3C, romMapping.DestroyTask() + 0x1); //DestroyTask

        patchCache.put("zlcPatch", patch);
        return patch;
    }
}

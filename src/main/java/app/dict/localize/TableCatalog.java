/*
 * Builds and caches a catalog of labelled text tables inside a ROM, each an IndexRange that maps a
 * text address to an entry index, and answers which table and index a given address belongs to.
 * getRanges creates the list once from offsets supplied by the accessor's action list and ROM
 * mapping, adds a few tables for every version and more per project name. Each private count
 * method is handed to an IndexRange as its counter. It walks fixed-size records from range.offset
 * until a validity check fails, stores the collected offsets through setIndices, sets range.offset
 * to -1 and returns the count. findSlot is the public lookup over the finished list.
 */
package app.dict.localize;

import android.text.TextUtils;

import com.bralerex.tools.utils.rom.RomMapping;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.settings.Constants;
import app.input.codec.RichTextItem;
import app.cache.rom.tools.io.ActionListAdapter;
import app.gba.editor.core.rom.RomAccessor;

public class TableCatalog {
    /**
     * Source of every read and check the counters make; shared by all ranges built here.
     */
    public final RomAccessor accessor;
    /**
     * Stays null until the first getRanges call; after that, getRanges returns this list and never
     * rebuilds it.
     */
    public List<IndexRange> ranges = null;

    public TableCatalog(RomAccessor accessor) {
        this.accessor = accessor;
    }

    /**
     * Asks every range for the address's index and keeps the match with the lowest index; a tie
     * keeps the range that appears earlier in the list, because only a strictly smaller index
     * replaces it. For example, if the address is entry 5 of one range and entry 2 of a later
     * range, the later range's slot is returned. Returns null when no range holds the address.
     */
    public Slot findSlot(int addr) {
        // Goes through getRanges so that the catalog is built on first use.
        List<IndexRange> all = getRanges();
        List<Slot> slots = new ArrayList<>();
        Slot resultSlot;
        for (IndexRange range : all) {
            int index = range.indexOf(addr);
            if (index != -1) {
                slots.add(new Slot(range, index));
            }
        }
        if (slots.isEmpty()) {
            return null;
        }
        resultSlot = slots.get(0);
        for (int i = 1; i < slots.size(); i++) {
            Slot slot = slots.get(i);
            if (slot.index < resultSlot.index) {
                resultSlot = slot;
            }
        }
        return resultSlot;
    }

    /**
     * Walks 44-byte item records. It stops at the first record that fails the isRangeFree check,
     * or whose 16-bit value at 0x0E equals its own loop index; that record is left out.
     */
    private int countItemRecords(IndexRange range) {
        int startOffset = range.offset;
        final int recordSize = 44;
        Set<Integer> offsetList = new LinkedHashSet<>();

        for (int i = 0; i < 0xFFFF; i++) {
            int offset = startOffset + recordSize * i;
            if (!accessor.isRangeFree(offset, 14, i, ActionListAdapter.itemUse)) {
                break;
            }
            int typeId = accessor.readShort(offset + 0x0E);
            if (typeId == i) {
                break;
            }
            offsetList.add(offset);
        }
        // Clearing the offset after setIndices is the pattern every counter here follows, so the
        // range is then described only by its explicit offset set.
        range.offset = -1;
        range.setIndices(offsetList);

        return offsetList.size();
    }

    /**
     * Uses the stride held in range.step, which is 28 for the berry table. A record ends the scan
     * when either 32-bit word at +12 or +16 reads as zero.
     */
    private int countBerryRecords(IndexRange range) {
        Set<Integer> offsetList = new LinkedHashSet<>();
        int startOffset = range.offset;
        int sizeOffset = range.step;

        for (int i = 0; i < 0xFFFF; i++) {
            int offset = startOffset + sizeOffset * i;
            if (accessor.readInt(offset + 12) == 0 || accessor.readInt(offset + 16) == 0) {
                break;
            }
            offsetList.add(offset);
        }

        range.offset = -1;
        range.setIndices(offsetList);
        return offsetList.size();
    }

    /**
     * Type names are fixed 7-byte slots, and at most 255 are scanned. The scan ends at the first
     * slot for which hasTerminator returns false over those 7 bytes.
     */
    private int countTypeRecords(IndexRange range) {
        int startOffset = range.offset;
        final int recordSize = 7;
        Set<Integer> offsetList = new LinkedHashSet<>();

        for (int i = 0; i < 0xFF; i++) {
            int offset = startOffset + recordSize * i;
            if(!accessor.hasTerminator(offset, recordSize)){
                break;
            }
            offsetList.add(offset);
        }

        range.offset = -1;
        range.setIndices(offsetList);

        return offsetList.size();
    }

    /**
     * The stride is range.recordSize rather than a fixed size. Each index must pass isValidText,
     * and the first failure ends the list.
     */
    private int countMoveRecords(IndexRange range) {
        int startOffset = range.offset;
        int recordSize = range.recordSize;
        Set<Integer> offsetList = new LinkedHashSet<>();

        for (int i = 0; i < 0xFFFF; i++) {
            int offset = startOffset + recordSize * i;
            if (!accessor.isValidText(offset, recordSize, i, 354, -1)) {
                break;
            }
            offsetList.add(offset);
        }
        range.offset = -1;
        range.setIndices(offsetList);
        return offsetList.size();
    }

    /**
     * Indices 0 through 77, which is 78 entries, are added without any check. Only from index 78
     * on does a slot that fails hasTerminator end the scan.
     */
    private int countAbilityRecords(IndexRange range) {
        Set<Integer> offsetList = new LinkedHashSet<>();
        int startOffset = range.offset;
        int recordSize = range.recordSize;

        for (int i = 0; i < 0xFFFF; i++) {
            int firstOffset = startOffset + recordSize * i;
            if (i > 77 && !accessor.hasTerminator(firstOffset, recordSize)) {
                break;
            }
            offsetList.add(firstOffset);
        }
        range.offset = -1;
        range.setIndices(offsetList);

        return offsetList.size();
    }

    /**
     * Same scan as the other two tent counters: 52-byte records, at most 255, each checked with
     * isRangeFree over 8 bytes.
     */
    private int countFallarborTentRecords(IndexRange range) {
        int startOffset = range.offset;
        final int recordSize = 52;
        Set<Integer> offsetList = new LinkedHashSet<>();

        for(int i = 0; i < 0xFF; i++){
            int offset = startOffset + recordSize * i;
            if(!accessor.isRangeFree(offset, 8, i, 30)){
                break;
            }
            offsetList.add(offset);
        }
        range.offset = -1;
        range.setIndices(offsetList);
        return offsetList.size();
    }

    private int countVerdanturfTentRecords(IndexRange range) {
        int startOffset = range.offset;
        final int recordSize = 52;
        Set<Integer> offsetList = new LinkedHashSet<>();
        for(int i = 0; i < 0xFF; i++){
            int offset = startOffset + recordSize * i;
            if(!accessor.isRangeFree(offset, 8, i, 30)){
                break;
            }
            offsetList.add(offset);
        }
        range.offset = -1;
        range.setIndices(offsetList);
        return offsetList.size();
    }

    private int countSlateportTentRecords(IndexRange range) {
        int startOffset = range.offset;
        final int recordSize = 52;
        Set<Integer> offsetList = new LinkedHashSet<>();
        for(int i = 0; i < 0xFF; i++){
            int offset = startOffset + recordSize * i;
            if(!accessor.isRangeFree(offset, 8, i, 30)){
                break;
            }
            offsetList.add(offset);
        }
        range.offset = -1;
        range.setIndices(offsetList);
        return offsetList.size();
    }

    /**
     * Name slots are 11 bytes apart. The three extra table starts are read in parallel by index: a
     * 4-byte stride for the first and an 8-byte stride for the other two. They are only consulted
     * when the name itself fails isRangeFree.
     */
    private int countNameRecords(int pointerTableStart, int infoTableStart, int coinTableStart, IndexRange range) {
        Set<Integer> offsetList = new LinkedHashSet<>();
        int nameIndexTable = range.offset;
        for (int i = 0; i < 0xFFFF; i++) {
            int nameOffset = nameIndexTable + 11 * i;
            boolean valid;
            valid = accessor.isRangeFree(nameOffset, 11, i, ActionListAdapter.speciesCount);
            if(!valid){
                // an unreadable name still counts when the entry's other tables point to valid data
                int pt1 = accessor.readInt(pointerTableStart + i * 4);
                int pt2 = accessor.readInt(infoTableStart + i * 8);
                int pt3 = accessor.readInt(coinTableStart + i * 8);
                boolean pt1v = pt1 > 0;
                boolean pt2v = pt2 > 0 && RomAccessor.isRomPointer(pt2);
                // The third pointer passes only when checkRange on its flag-cleared value over 15
                // bytes returns false.
                boolean pt3v = pt3 > 0 && !accessor.checkRange(RomAccessor.clearFlag(pt3), 15);
                valid = pt1v && pt2v && pt3v;
            }
            if(!valid){
                break;
            }
            offsetList.add(nameOffset);
        }

        range.offset = -1;
        range.setIndices(offsetList);

        return offsetList.size();
    }

    /**
     * Performs no validation. The entry count comes from nationalDexPicOffset and the stride from
     * range.step, 36 or 32 depending on project; with a stride of 36 and a count of 3, the offsets
     * are start, start+36 and start+72.
     */
    private int countDexRecords(IndexRange range) {
        Set<Integer> offsetList = new LinkedHashSet<>();
        int sizeOffset = range.step;
        int startOffset = range.offset;
        for (int i = 0, max = accessor.getActionList().nationalDexPicOffset(); i < max; i++) {
            int offset = startOffset + sizeOffset * i;
            offsetList.add(offset);
        }
        range.offset = -1;
        range.setIndices(offsetList);
        return offsetList.size();
    }

    /**
     * The checks read the record base given as startOffset: both words at +24 and +28 must be
     * nonzero. The stored offsets instead follow range.offset, which getRanges passes as one byte
     * past that base, so each index points at the text inside the record.
     */
    private int countDecorationRecords(int startOffset, IndexRange range) {
        Set<Integer> offsetList = new LinkedHashSet<>();
        int sizeOffset = range.step;
        for (int i = 0; i < 0xFFFF; i++) {
            int offset = startOffset + sizeOffset * i;
            int graphicsOffset = accessor.readInt(offset + 24);
            if (graphicsOffset == 0) {
                break;
            }
            int statusOffset = accessor.readInt(offset + 28);
            if (statusOffset == 0) {
                break;
            }
            offsetList.add(range.offset + sizeOffset * i);
        }
        range.offset = -1;
        range.setIndices(offsetList);
        return offsetList.size();
    }

    /**
     * Walks 13-byte records, checking 14 bytes with isRangeFree. Past index healLocationBase, a
     * record whose decoded text is blank after trimming also ends the list.
     */
    private int countTrainerGroupRecords(IndexRange range) {
        int startOffset = range.offset;
        final int recordSize = 13;
        Set<Integer> offsetList = new LinkedHashSet<>();

        for(int i = 0; i < 0xFF; i++){
            int offset = startOffset + i * recordSize;
            boolean valid = accessor.isRangeFree(offset, 14, i, ActionListAdapter.healLocationBase);
            if(!valid){
                break;
            }
            RichTextItem item = new RichTextItem(accessor, offset);
            String text = item.getText().trim();
            if(TextUtils.isEmpty(text) && i > ActionListAdapter.healLocationBase){
                break;
            }

            offsetList.add(offset);
        }
        range.offset = -1;
        range.setIndices(offsetList);
        return offsetList.size();
    }

    /**
     * Adds two ranges straight into the ranges field, so it may only run once getRanges has
     * created the list. For each of 4 nonzero pointers, it visits 4 blocks of 0x3B8 bytes with 2
     * entries of 0x148 bytes each. Each entry has 6 names spaced 0x2C apart, starting 0x60 past
     * the entry. Example: pointer 0x1000 gives a first entry at 0x100C and names at 0x106C, 0x1098
     * and so on.
     */
    private int countTrainerTeamRecords(int startOffset, IndexRange range) {
        Set<Integer> pokemonOffsetList = new LinkedHashSet<>();
        Set<Integer> nameOffsetList = new LinkedHashSet<>();
        for (int i = 0; i < 4; i++) {
            int pointer = accessor.readInt(startOffset + i * 4);
            if (pointer == 0) {
                continue;
            }
            int offset = pointer + 8;
            for (int j = 0; j < 4; j++) {
                int total = offset + 4 + j * 0x3B8;
                for (int k = 0; k < 2; k++) {
                    int pokemonOffset = total + k * 0x148;
                    pokemonOffsetList.add(pokemonOffset);
                    int nameOffset = pokemonOffset + 0x40;
                    for (int xx = 0; xx < 6; xx++) {
                        nameOffsetList.add(nameOffset + xx * 0x2C + 0x20);
                    }
                }
            }
        }

        range = new IndexRange("训练家之丘-训练师", pokemonOffsetList, 11);
        ranges.add(range);

        range = new IndexRange("训练家之丘-精灵昵称", nameOffsetList, 11);
        ranges.add(range);


        // The return value counts only the entry offsets, at most 32, not the names.
        return pokemonOffsetList.size();
    }

    /**
     * Reads floorStage times floorCount consecutive 4-byte pointers; for example, 8 floors of 4
     * stages means 32 pointers covering 128 bytes. Each nonzero pointer yields 3 entries 0x148
     * apart starting at pointer+4, each entry with 6 names laid out as in the trainer-team
     * counter. Like that counter, it appends directly to ranges.
     */
    private int countTrainerTowerRecords(int startOffset, int floorCount, int floorStage, IndexRange range) {
        Set<Integer> pokemonOffsetList = new LinkedHashSet<>();
        Set<Integer> nameOffsetList = new LinkedHashSet<>();
        int offset = startOffset;
        int max = startOffset + floorStage * floorCount * 4;
        while (offset < max) {
            int pointer = accessor.readInt(offset);
            if (pointer != 0) {
                int total = pointer + 4;
                for (int k = 0; k < 3; k++) {
                    int pokemonOffset = total + k * 0x148;
                    pokemonOffsetList.add(pokemonOffset);
                    int nameOffset = pokemonOffset + 0x40;
                    for (int xx = 0; xx < 6; xx++) {
                        nameOffsetList.add(nameOffset + xx * 0x2C + 0x20);
                    }
                }
            }
            offset += 4;
        }

        range = new IndexRange("训练家之塔-训练师", pokemonOffsetList, 11);
        ranges.add(range);

        range = new IndexRange("训练家之塔-精灵昵称", nameOffsetList, 11);
        ranges.add(range);

        return pokemonOffsetList.size();
    }

    /**
     * Validation always reads the 60-byte record at tradesOffset. Offsets are stored relative to
     * range.offset, so the nickname range (at +0) and the owner range (at +43) get parallel lists
     * of the same length. The scan stops when the byte at +20 exceeds 3 or isRangeFree fails.
     */
    private int countInGameTradeRecords(int startOffset, IndexRange range) {
        Set<Integer> offsetList = new LinkedHashSet<>();
        int recordSize = 60;
        for (int i = 0; i < 0xFF; i++) {
            int offset = startOffset + recordSize * i;
            int nameOffset = offset + 14;
            int j;
            for (j = 0; j < 6; j++) {
                int cc = accessor.readByte(nameOffset + j);
                if (cc > 0x31) {
                    break;
                }
            }
            int shortUseless = accessor.readByte(offset + 20);
            if (shortUseless > 3) {
                break;
            }
            boolean valid = accessor.isRangeFree(offset, 11, i, 4);
            if (valid) {
                offsetList.add(range.offset + recordSize * i);
            }else{
                break;
            }
        }
        range.offset = -1;
        range.setIndices(offsetList);
        return offsetList.size();
    }

    /**
     * Uses 32-byte records read from winnersOffset, stopping when the byte at +10 exceeds 4 or
     * isRangeFree fails over range.recordSize bytes. Stored offsets follow range.offset, so the
     * two winner ranges at +11 and +22 index the same records.
     */
    private int countContestWinners(int startOffset, IndexRange range) {
        Set<Integer> offsetList = new LinkedHashSet<>();
        int recordSize = 0x20;
        for (int i = 0; i < 0xFF; i++) {
            int offset = startOffset + recordSize * i;
            int rank = accessor.readByte(offset + 10);
            if(rank > 4){
                break;
            }
            boolean valid = accessor.isRangeFree(offset, range.recordSize, i, 8);
            if(valid){
                offsetList.add(range.offset + recordSize * i);
            }else{
                break;
            }
        }
        range.offset = -1;
        range.setIndices(offsetList);
        return offsetList.size();
    }

    /**
     * Order of additions is the list order, which findSlot uses to break ties between ranges
     * matching at the same index.
     */
    public final List<IndexRange> getRanges() {
        if (ranges == null) {
            ranges = new ArrayList<>();
            ActionListAdapter pokemonData = accessor.getActionList();
            IndexRange range;
            RomMapping mapping = pokemonData.getMapping();
            Constants version = pokemonData.version;
            // A counter that returns a constant, here 65535, gives the range a fixed entry count
            // with no scan.
            range = new IndexRange("训练师数据", pokemonData.trainersOffset() + 4, 40, 11, r -> 65535);
            ranges.add(range);
            range = new IndexRange("训练师分组", pokemonData.trainerClassNames(), 13, this::countTrainerGroupRecords);
            ranges.add(range);
            range = new IndexRange("道具数据", pokemonData.itemDataOffset(), 44, 14, this::countItemRecords);
            ranges.add(range);
            // The three table starts are captured here so that the lambda can pass them to
            // countNameRecords along with the range.
            int pointerTable = pokemonData.monIconOffset(), infosTable = pokemonData.frontPicTableOffset(), coinsTable = pokemonData.monPalOffset();
            range = new IndexRange("精灵名字", pokemonData.speciesNamesOffset(), 11, r -> countNameRecords(pointerTable, infosTable, coinsTable, r));
            ranges.add(range);
            // The move count is computed from the table start by maxStep before the range exists,
            // and is handed to the range constructor.
            int moveCount = accessor.maxStep(pokemonData.moveNameOffset());
            range = new IndexRange("技能名字", pokemonData.moveNameOffset(), moveCount, this::countMoveRecords);
            ranges.add(range);
            range = new IndexRange("属性名字", pokemonData.typeNameOffset(), 7, this::countTypeRecords);
            ranges.add(range);
            int abilityCount = accessor.maxGap(pokemonData.abilityNameOffset());
            range = new IndexRange("特性名字", pokemonData.abilityNameOffset(), abilityCount, this::countAbilityRecords);
            ranges.add(range);
            // Dex entries are 36 bytes apart unless the version reports an Emerald project, where
            // they are 32.
            int dexCount = 36;
            if (version.isEmeraldProject()) {
                dexCount = 32;
            }
            range = new IndexRange("图鉴信息", pokemonData.pokedexEntries(), dexCount, 12, this::countDexRecords);
            ranges.add(range);

            int startOffset, keepSize;
            startOffset = mapping.gBerries();
            keepSize = 28;
            range = new IndexRange("树果数据", startOffset, keepSize, 7, this::countBerryRecords);
            ranges.add(range);
            int decorationsOffset = mapping.gDecorations();
            range = new IndexRange("装饰品数据", decorationsOffset + 1, 32, 16, r -> countDecorationRecords(decorationsOffset, r));
            ranges.add(range);
            int tradesOffset = mapping.sInGameTrades();
            keepSize = 60;
            range = new IndexRange("交换精灵-昵称", tradesOffset, keepSize, 11, r -> countInGameTradeRecords(tradesOffset, r));
            ranges.add(range);
            // Same trade records as the previous range, with the text 43 bytes further in.
            range = new IndexRange("交换精灵-主人", tradesOffset + 43, keepSize, 11, r -> countInGameTradeRecords(tradesOffset, r));
            ranges.add(range);


            // Project names without a case here get only the shared ranges above.
            switch (version.getProjectName()) {
                case EMERALD:
                    startOffset = mapping.sATypeMove_Table();
                    range = new IndexRange("技能属性", startOffset, 17, r -> 18);
                    ranges.add(range);
                    int winnersOffset = mapping.gDefaultContestWinners();
                    range = new IndexRange("华丽大赛获胜者-精灵昵称", winnersOffset + 11, 32, 11, r -> countContestWinners(winnersOffset, r));
                    ranges.add(range);
                    range = new IndexRange("华丽大赛获胜者-训练师", winnersOffset + 22, 32, 8, r -> countContestWinners(winnersOffset, r));
                    ranges.add(range);
                    startOffset = mapping.gContestOpponents();
                    range = new IndexRange("华丽大赛对手-精灵昵称", startOffset + 2, 64, 11, r -> 96);
                    ranges.add(range);
                    range = new IndexRange("华丽大赛对手-训练师", startOffset + 13, 64, 8, r -> 96);
                    ranges.add(range);
                    range = new IndexRange("对战开拓区训练师", mapping.gBattleFrontierTrainers() + 4, 52, 8, r -> 300);
                    ranges.add(range);
                    range = new IndexRange("凯那市对战帐篷训练师", mapping.gSlateportBattleTentTrainers() + 4, 52, 8, this::countSlateportTentRecords);
                    ranges.add(range);
                    range = new IndexRange("绿茵镇对战帐篷训练师", mapping.gVerdanturfBattleTentTrainers() + 4, 52, 8, this::countVerdanturfTentRecords);
                    ranges.add(range);
                    range = new IndexRange("秋叶镇对战帐篷训练师", mapping.gFallarborBattleTentTrainers() + 4, 52, 8, this::countFallarborTentRecords);
                    ranges.add(range);
                    // 训练家之丘
                    startOffset = mapping.sChallengeData();
                    // countTrainerTeamRecords creates and adds its own two ranges, so nothing is
                    // added here.
                    countTrainerTeamRecords(startOffset, range);
                    // 徒弟
                    startOffset = mapping.gApprentices();
                    // 16 records of 88 bytes, each contributing 6 offsets 8 bytes apart; record 1
                    // gives startOffset+88 through startOffset+128, for 96 offsets in total.
                    Set<Integer> apprentices = new LinkedHashSet<>();
                    for (int index = 0; index < 16; index++) {
                        int offset = index * 88 + startOffset;
                        for (int j = 0; j < 6; j++) {
                            int index2 = j * 8;
                            apprentices.add(offset + index2);
                        }
                    }
                    range = new IndexRange("徒弟训练师", apprentices, 11);
                    ranges.add(range);
                    break;
                case FIRE_RED:
                    // 塔
                    int floorCount;
                    int floorStage;
                    startOffset = mapping.ValidateTrainerTowerData();
                    // Both tower dimensions are the byte at +8 of a mapped address plus one, so a
                    // stored 7 means 8.
                    floorCount = accessor.readByte(startOffset + 0x08) + 1;
                    startOffset = mapping.ApplyNewEncryptionKeyToAllEncryptedData();
                    floorStage = accessor.readByte(startOffset + 0x08) + 1;
                    startOffset = mapping.gTrainerTowerFloors();
                    // countTrainerTowerRecords adds its two ranges itself.
                    countTrainerTowerRecords(startOffset, floorCount, floorStage, range);
                    break;
                case RUBY:
                    startOffset = mapping.gBattleTowerTrainers();
                    // Ruby uses fixed counts for its tower and contest tables instead of scanning.
                    range = new IndexRange("对战塔训练师", startOffset + 1, 24, 8, r -> 100);
                    ranges.add(range);

                    startOffset = mapping.gDefaultContestWinners();
                    range = new IndexRange("华丽大赛获胜者-精灵昵称", startOffset + 11, 32, 11, r -> 8);
                    ranges.add(range);
                    range = new IndexRange("华丽大赛获胜者-训练师", startOffset + 22, 32, 8, r -> 8);
                    ranges.add(range);
                    startOffset = mapping.gContestOpponents();
                    range = new IndexRange("华丽大赛对手-精灵昵称", startOffset + 2, 64, 11, r -> 60);
                    ranges.add(range);
                    range = new IndexRange("华丽大赛对手-训练师", startOffset + 13, 64, 8, r -> 60);
                    ranges.add(range);
                    break;
            }
        }
        return ranges;
    }
}

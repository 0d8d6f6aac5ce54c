/*
 * Holds the ROM-side data for fly destination icons: section records whose keys come from a
 * RomAccessor, a lazily built BitPlane made from a fixed code string and named offsets, and
 * lookups that turn keys into flag values and kinds. getFlagValue reads cachedFlags first, then
 * intValues. If both miss, it runs the executor scan and checks intValues again. getKind likewise
 * prefers mapsecIds and falls back to a range test and groupMap.
 */
package app.tools.core.worldmap.editor;

import app.data.numeric.IntValue;
import app.tools.core.ui.activity.AppActivityManager;
import app.tools.core.ui.activity.RegionMapView;
import app.tools.core.ui.activity.ThirdOctalTriple;
import app.tools.core.util.BitPlane;
import app.cache.io.MapConstants;
import app.tools.core.util.io.RomAccessor;
import app.tools.core.util.thumb.EmptyStub;
import com.bralerex.tools.utils.rom.RomMapping;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlyDestIcons extends BaseMapActivity {

    /**
     * Pairs a main section id and a group of related ids with keys computed once, at construction,
     * through reader.toKey; keys[i] always belongs to sectionIds[i].
     */
    public static class SectionRecord {

        public int sectionIndex;
        public int key;
        public int[] sectionIds;
        public int[] keys;

        public SectionRecord(RomAccessor reader, int sectionId, int[] sectionIds) {
            this.sectionIndex = sectionId;
            // The caller's array is kept by reference, while its keys are fixed now.
            this.sectionIds = sectionIds;
            int key = reader.toKey(sectionId);
            this.key = key;
            this.keys = new int[sectionIds.length];
            for (int i = 0; i < sectionIds.length; i++) {
                this.keys[i] = reader.toKey(sectionIds[i]);
            }
        }

        /**
         * The map is keyed by the derived key, so a later record with the same key replaces the
         * earlier one.
         */
        public static void register(Map<Integer, SectionRecord> map, RomAccessor reader, int sectionId, int[] sectionIds) {
            SectionRecord data = new SectionRecord(reader, sectionId, sectionIds);
            map.put(data.key, data);
        }

        /**
         * Writes the main pair first, then each related id with its stored key in array order;
         * keys are not recomputed.
         */
        public void save(RomAccessor writer) {
            writer.write(sectionIndex, key);
            for (int i = 0; i < sectionIds.length; i++) {
                writer.write(sectionIds[i], keys[i]);
            }
        }
    }

    /**
     * Plain holder; size defaults to 1, every other field to zero, false or null.
     */
    public static class MapInfo {
        public boolean visible = false;
        public int count = 0;
        public int size = 1;
        public int offset = 0;
        public ThirdOctalTriple colorSpinner = null;
        public RegionMapView.SectionEntry data = null;
        public RegionMapView.SectionEntry mapName = null;
        public AppActivityManager appManager = null;
    }

    public BitPlane bitPlane;

    /**
     * Built on first call and reused after that; each EventFlag gives a name, a byte offset into
     * the code string and a width of 1 or 4.
     */
    public BitPlane getBitPlane() {
        if(bitPlane == null) {
            String code = "002000F014F80390002800D101E00F490847484601308146D52806DA00F007F803900028F5D00B4900E00949084710B5041C00F038F8012804D1201C1E4900F003F800E0002010BD0847C046E54A1208D14B1208FF4A12080025002000F016F8061C002800D101E014490847404601308046D52808DA00F009F8061C0028F5D0002DF1D00F4900E00D49084710B5041C00F009F8022804D1201C074900F008F800E0002010BD00B502494018007800BD0847C0460000FB08793D1208FD4B12089D4C12080D4C1208";
            bitPlane = new BitPlane(code,
                    new BitPlane.EventFlag("MAPSEC_NONE", 0x18, 1),
                    new BitPlane.EventFlag("MAPSEC_NONE-2", 0x72, 1),
                    new BitPlane.EventFlag("CreateFlyDestIcons_Continue", 0x4C, 4),
                    new BitPlane.EventFlag("CreateFlyDestIcons_End", 0x50, 4),
                    new BitPlane.EventFlag("CreateFlyDestIcons_Inner", 0x54, 4),

                    new BitPlane.EventFlag("FlyIconTypeTable", 0xB4, 4),
                    new BitPlane.EventFlag("getFlyFlag", 0xB8, 4),
                    new BitPlane.EventFlag("TryCreateRedOutlineFlyDestIcons_Continue", 0xBC, 4),
                    new BitPlane.EventFlag("TryCreateRedOutlineFlyDestIcons_End", 0xC0, 4),
                    new BitPlane.EventFlag("TryCreateRedOutlineFlyDestIcons_Inner", 0xC4, 4)

            );
        }
        return bitPlane;
    }

    public Map<Integer, Integer> groupMap;
    public Map<Integer, IntValue> intValues;
    public List<Integer> cachedFlags;
    public List<Integer> mapsecIds;

    /**
     * Keys at or above MapConstants.colorSpinner give 0. A non-empty cachedFlags is the only
     * source: with three entries, key 5 gives 0 even if intValues holds it.
     */
    public final int getFlagValue(int key) {
        if (key >= MapConstants.colorSpinner)
            return 0;
        if (!cachedFlags.isEmpty()) {
            if (key >= 0 && key < cachedFlags.size()) {
                return cachedFlags.get(key);
            }
            return 0;
        }
        IntValue cached = intValues.get(key);
        if(cached != null)
            return cached.intValue();
        // Not cached yet: run the ROM's flag routine, then look the value up again
        RomMapping mapping = appManager.getRom().getMapping();
        // The address from FlagGet has 0x8000000 ORed in before it reaches the scan callback.
        int addr = mapping.FlagGet() | 0x8000000;
        int mapsecMax = mapping.GetMapsecType();
        List<Integer> list = new ArrayList<>();
        EmptyStub executor = appManager.getExecutor();
        // The executor is reset and argument 0 set to key, then it scans with mapsecMax, 500 and
        // false.
        executor.reset();
        executor.setArgs(0, key);
        executor.scan(mapsecMax, 500, false, (result, event) -> handleFlagScan(addr, list, key, result, event));
        // Second lookup after the scan; if nothing was added for key the result is 0, and the
        // local list is dropped.
        cached = intValues.get(key);
        if (cached != null) {
            return cached.intValue();
        }
        return 0;
    }

    /**
     * A non-empty mapsecIds is the only source, indexed directly. Otherwise 0 to 15 give 1, any
     * other key found in groupMap gives 2, and the rest give 0; -1 gives 2 only if groupMap
     * contains it.
     */
    public final int getKind(int kind) {
        if(!mapsecIds.isEmpty()) {
            if(kind >= 0 && kind < mapsecIds.size()) {
                return mapsecIds.get(kind);
            }
            return 0;
        }
        if(kind >= 0 && kind <= 0x00F) {
            return 1;
        }
        boolean b = groupMap.containsKey(kind);
        if(b) {
            return 2;
        }
        return 0;
    }


    /**
     * Below 87 the index rises by one; from 87 up it falls by one overall, so 86 and 88 both give
     * 87.
     */
    public final int adjustIndex(int index) {
        if(index < 87)
            return index + 1;
        index -= 2;
        return index +1;
    }

}

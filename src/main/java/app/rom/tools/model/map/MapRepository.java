package app.rom.tools.model.map;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import app.cache.bitmap.BaseListAdapter;
import app.cache.bitmap.LayerIndex;

/**
 * All map groups of the ROM, with the header that is open in the editor. As a LayerIndex the
 * groups are its rows, so the headers are found by name id and floor too.
 */
public class MapRepository extends LayerIndex {
    public final List<MapBank> banks = new ArrayList<>();
    public MapHeader currentHeader;

    public void setBanks(List<MapBank> banks) {
        this.banks.clear();
        this.banks.addAll(banks);
        setRows(new ArrayList<BaseListAdapter>(banks));
    }

    public List<MapBank> getBanks() {
        return banks;
    }

    public boolean isExists(int bank, int map) {
        return getMapInfo(bank, map) != null;
    }

    @Nullable
    public MapHeader getMapInfo(int bank, int map) {
        if (bank < 0 || bank >= banks.size()) {
            return null;
        }
        List<MapHeader> headers = banks.get(bank).getHeaders();
        if (map < 0 || map >= headers.size()) {
            return null;
        }
        return headers.get(map);
    }

    public MapHeader getCurrentHeader() {
        return currentHeader;
    }

    public void setCurrentHeader(MapHeader header) {
        currentHeader = header;
    }
}

package app.rom.tools.model.map;

import java.util.ArrayList;
import java.util.List;

import app.cache.bitmap.BaseListAdapter;

/**
 * One map group: its index in the group table (index) and the offset of its header pointer list
 * (value), with its map headers in map-number order. The headers are the items of the group too,
 * so LayerIndex and the screens that list groups see them.
 */
public class MapBank extends BaseListAdapter {
    public final int id;
    public final int offset;
    public final List<MapHeader> headers = new ArrayList<>();

    public MapBank(int id, int offset) {
        super(id, offset);
        this.id = id;
        this.offset = offset;
    }

    public void addHeader(MapHeader header) {
        headers.add(header);
        items.add(header);
    }

    public int getId() {
        return id;
    }

    /**
     * The map picker's group row shows the bank number, not the offset.
     */
    @Override
    public String valueText() {
        return String.valueOf(id);
    }

    public List<MapHeader> getHeaders() {
        return headers;
    }

}

package app.permission.script;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class ItemList {

    public final int id;
    public final List<TypedArg> items = new ArrayList<>();
    public final LabeledIntArray mapInfo;

    public ItemList(int id, int mapId) {
        this.id = id;
        // Looked up once from mapId; toString reads its name.
        this.mapInfo = ScriptCommandTable.commandAt(mapId);
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(mapInfo.name).append("{ ");
        for (int i = 0; i < items.size(); ++i) {
            TypedArg item = items.get(i);
            if (i != 0) sb.append(", ");
            // Values print as uppercase hex, e.g. 255 as 0xFF.
            sb.append("0x").append(Integer.toHexString(item.value).toUpperCase());
        }
        sb.append(" }");
        return sb.toString();
    }

    /**
     * Returns this so adds can be chained.
     */
    public ItemList add(TypedArg bean) {
        items.add(bean);
        return this;
    }

    public int valueAt(int index) {
        // An out-of-range index gives 0, the same as a stored zero.
        if (index >= 0 && index < items.size()) {
            return items.get(index).value;
        }
        return 0;
    }

    public int getId() {
        return id;
    }
}

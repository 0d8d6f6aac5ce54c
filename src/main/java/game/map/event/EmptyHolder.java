package game.map.event;

import java.util.Arrays;
import java.util.List;

/**
 * Names of the map-script types. A type is 1-based: type n is items.get(n - 1). Types 2 and 4
 * are tables whose entries also hold a variable id and the value it is compared with.
 */
public final class EmptyHolder {

    public static final List<String> items = Arrays.asList(
            "1 载入地图时",
            "2 每帧检查(变量表)",
            "3 切换地图时",
            "4 传送进入地图时(变量表)",
            "5 恢复地图时",
            "6 潜水传送时",
            "7 返回场景时");

    private EmptyHolder() {
    }

    /**
     * The name of a type, or "" for a type that has none (0 and below, or past the list).
     */
    public static String describe(int mode) {
        if (mode <= 0 || mode > items.size()) return "";
        return items.get(mode - 1);
    }
}

package app.rom.tools.menu;

import java.util.ArrayList;
import java.util.List;

import app.cache.OptionBuilder;
import app.settings.MenuAction;

/**
 * The more-menu of the map editor. AdvanceMapActivity.onMenuItemClick handles each action, and
 * switchPage enables EXPORT only on the tabs that show a map.
 */
public final class MapMenus {

    private MapMenus() {
    }

    /**
     * A new list on each call, so the action bar may keep and change it.
     */
    public static List<OptionBuilder> create() {
        List<OptionBuilder> menu = new ArrayList<>();
        menu.add(new OptionBuilder(MenuAction.SAVE, "保存"));
        menu.add(new OptionBuilder(MenuAction.REFRESH, "刷新"));
        menu.add(new OptionBuilder(MenuAction.SEARCH, "搜索地图"));
        menu.add(new OptionBuilder(MenuAction.EXPORT, "导出地图图片"));
        menu.add(new OptionBuilder(MenuAction.EDIT, "编辑世界地图"));
        menu.add(new OptionBuilder(MenuAction.EDIT_BLOCK, "编辑地图块"));
        menu.add(new OptionBuilder(MenuAction.DOOR, "编辑开门动画"));
        return menu;
    }
}

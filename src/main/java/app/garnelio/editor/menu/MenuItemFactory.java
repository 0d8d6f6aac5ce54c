/*
 * Builds menu entry lists: each static method returns a new mutable ArrayList of new OptionBuilder
 * objects, and each entry pairs a MenuAction with a Chinese display label. Some methods also call
 * setIndex with a fixed integer, or setEnabled(false), on an entry right after adding it.
 * getEditMenuItems and getGotoEditItems reuse getEditDeleteCloseItems, so changing that method
 * changes three lists. The methods share no state and can be called in any order, and a caller may
 * change one returned list or its entries without affecting any other call's result.
 */
package app.garnelio.editor.menu;

import java.util.ArrayList;
import java.util.List;

import app.cache.OptionBuilder;
import app.settings.MenuAction;

/**
 * 菜单项工厂类，用于创建菜单项列表
 */
public class MenuItemFactory {

    // 主菜单栏
    public static List<OptionBuilder> getMainMenuItems(){
        // The double-brace form creates an anonymous ArrayList subclass whose instance initializer
        // runs these add calls, so the list order is exactly the order of the add calls below,
        // here six entries starting with SAVE.
        return new ArrayList<OptionBuilder> (){{
            add(new OptionBuilder(MenuAction.SAVE, "保存"));
            add(new OptionBuilder(MenuAction.REFRESH, "刷新"));
            add(new OptionBuilder(MenuAction.EDIT_BLOCK, "地图块编辑器"));
            add(new OptionBuilder(MenuAction.DOOR, "门动画编辑器"));
            add(new OptionBuilder(MenuAction.EDIT, "大地图编辑器"));
            add(new OptionBuilder(MenuAction.EXPORT, "导出图片"));
        }};
    }

    // 编辑菜单项
    public static List<OptionBuilder> getEditMenuItems(){
        // Delegates entirely, so this list is the same three entries, EDIT, DELETE and CLOSE, with
        // the same index values as getEditDeleteCloseItems, built fresh on each call.
        return getEditDeleteCloseItems();
    }

    // 文件操作菜单项
    public static List<OptionBuilder> getFileOpItems(){
        return new ArrayList<OptionBuilder> (){{
            OptionBuilder item;
            // The assignment inside add both appends the entry and keeps a reference in item, so
            // the setIndex call on the next line changes the object already stored in the list;
            // reordering these two statements would need the reference kept some other way.
            add(item = new OptionBuilder(MenuAction.RENAME, "重命名"));
            // Index values are fixed literals repeated across methods for the same action, e.g.
            // DELETE always gets 2131165473 wherever it carries an index; a new entry that should
            // match an existing one must copy the same literal.
            item.setIndex(2131165475);
            add(item = new OptionBuilder(MenuAction.COPY, "复制文件路径"));
            item.setIndex(2131165471);
            add(item = new OptionBuilder(MenuAction.CUT, "移动"));
            item.setIndex(2131165481);
            add(item = new OptionBuilder(MenuAction.DELETE, "删除"));
            item.setIndex(2131165473);
        }};
    }

    // 导航菜单项
    public static List<OptionBuilder> getNavigationItems(){
        return new ArrayList<OptionBuilder> (){{
            // None of these four entries gets an index or enabled flag here, so they keep whatever
            // defaults the OptionBuilder constructor sets.
            add(new OptionBuilder(MenuAction.GOTO, "跳转到"));
            add(new OptionBuilder(MenuAction.SEARCH, "搜索"));
            add(new OptionBuilder(MenuAction.SORT, "排序"));
            add(new OptionBuilder(MenuAction.BOOKMARK, "添加书签"));
        }};
    }

    // 导出导入图标菜单项
    public static List<OptionBuilder> getExportImportIconItems(){
        return new ArrayList<OptionBuilder> (){{
            OptionBuilder item;
            add(item = new OptionBuilder(MenuAction.EXPORT_ICON, "导出小图标"));
            // The export and import entries here use the same two index values that
            // getExportPicItems uses for its picture entries.
            item.setIndex(2131165438);
            add(item = new OptionBuilder(MenuAction.IMPORT_ICON, "导入小图标"));
            item.setIndex(2131165450);
        }};
    }

    // 运行菜单项
    public static List<OptionBuilder> getRunItems(){
        return new ArrayList<OptionBuilder> (){{
            OptionBuilder item;
            add(item = new OptionBuilder(MenuAction.RUN_EXTENSION, "运行"));
            item.setIndex(2131165484);
            add(item = new OptionBuilder(MenuAction.DETAILS, "详情"));
            item.setIndex(2131165483);
            // DELETE and CLOSE reuse the index values from getEditDeleteCloseItems, so this list
            // ends with the same two entries that list ends with.
            add(item = new OptionBuilder(MenuAction.DELETE, "删除"));
            item.setIndex(2131165473);
            add(item = new OptionBuilder(MenuAction.CLOSE, "取消"));
            item.setIndex(2131165470);
        }};
    }

    // 脚本菜单项
    public static List<OptionBuilder> getScriptItems(){
        return new ArrayList<OptionBuilder> (){{
            add(new OptionBuilder(MenuAction.DOC, "脚本指令全解"));
            add(new OptionBuilder(MenuAction.UNDO, "撤销"));
            add(new OptionBuilder(MenuAction.REDO, "重做"));
            add(new OptionBuilder(MenuAction.SETTINGS, "设置"));
            add(new OptionBuilder(MenuAction.TRANS, "文本翻译"));
            // One MenuAction can carry different labels in different lists: SAVE is labelled 写入
            // here, 保存插件 in getDocItems and 保存 elsewhere, so the label alone does not identify the
            // action.
            add(new OptionBuilder(MenuAction.SEARCH, "搜索"));
            add(new OptionBuilder(MenuAction.CHECK, "检查"));
            add(new OptionBuilder(MenuAction.SAVE, "写入"));
            add(new OptionBuilder(MenuAction.ANALYSIS, "代码解释"));
        }};
    }

    // 反汇编菜单项
    public static List<OptionBuilder> getDisassemblyMenuItems(){
        return new ArrayList<OptionBuilder> (){{
            add(new OptionBuilder(MenuAction.ANALYSIS, "代码解释"));
            // SEARCH, GOTO, COPY, EXPORT and ANALYSIS also appear in getCopyExportItems, in a
            // different order and with a different GOTO label.
            add(new OptionBuilder(MenuAction.SEARCH, "搜索"));
            add(new OptionBuilder(MenuAction.EXPORT, "导出"));
            add(new OptionBuilder(MenuAction.COPY, "复制"));
            add(new OptionBuilder(MenuAction.GOTO, "跳转到地址"));
        }};
    }

    // 前往编辑菜单项
    public static List<OptionBuilder> getGotoEditItems(){
        return new ArrayList<OptionBuilder> (){{
            OptionBuilder item;
            add(item = new OptionBuilder(MenuAction.GOTO, "前往地图"));
            // The GOTO entry gets its own index before the shared entries are appended.
            item.setIndex(2131165479);
            // addAll appends a freshly built list, giving four entries in total: GOTO, then EDIT,
            // DELETE and CLOSE with their usual index values.
            addAll(MenuItemFactory.getEditDeleteCloseItems());
        }};
    }

    // 表格菜单项
    public static List<OptionBuilder> getTableMenuItems(){
        return new ArrayList<OptionBuilder> (){{
            OptionBuilder item;
            // RENAME and EDIT here carry different index values from RENAME in getFileOpItems and
            // EDIT in getEditDeleteCloseItems, so the index for an action is not fixed across all
            // lists.
            add(item = new OptionBuilder(MenuAction.RENAME, "重命名"));
            item.setIndex(2131165486);
            add(item = new OptionBuilder(MenuAction.EDIT, "编辑"));
            item.setIndex(2131165475);
            add(item = new OptionBuilder(MenuAction.CHECKER, "检查"));
            item.setIndex(2131165469);
            add(item = new OptionBuilder(MenuAction.EXPORT, "导出TXT"));
            item.setIndex(2131165478);
            // EXPORT_EXCEL gets the same index as EXPORT_CSV in getExportTxtCsvItems.
            add(item = new OptionBuilder(MenuAction.EXPORT_EXCEL, "导出EXCEL"));
            item.setIndex(2131165477);
            add(item = new OptionBuilder(MenuAction.DELETE, "删除"));
            item.setIndex(2131165473);
            add(item = new OptionBuilder(MenuAction.CLOSE, "取消"));
            item.setIndex(2131165470);
        }};
    }

    // 颜色菜单项
    public static List<OptionBuilder> getColorMenuItems(){
        return new ArrayList<OptionBuilder> (){{
            OptionBuilder item;
            add(item = new OptionBuilder(MenuAction.SORT, "调整颜色顺序"));
            item.setIndex(2131165416);
            add(item = new OptionBuilder(MenuAction.COUNT_COLORS, "重新统计颜色"));
            item.setIndex(2131165472);
            add(item = new OptionBuilder(MenuAction.REDUCE_COLOR, "智能压缩为16色"));
            item.setIndex(2131165485);
            // The two palette export entries receive the same index value, 2131165482, so the
            // index alone does not tell them apart; only the action and label differ.
            add(item = new OptionBuilder(MenuAction.EXPORT_MICROSOFT__PAL, "导出Microsoft-PAL调色板"));
            item.setIndex(2131165482);
            add(item = new OptionBuilder(MenuAction.EXPORT_JASC_PAL, "导出JASC-PAL调色板"));
            item.setIndex(2131165482);
            add(item = new OptionBuilder(MenuAction.EXPORT_ACT, "导出ACT调色板"));
            item.setIndex(2131165467);
            // This list ends with the same CLOSE entry and index value as the run, table and
            // edit-delete-close lists.
            add(item = new OptionBuilder(MenuAction.CLOSE, "取消"));
            item.setIndex(2131165470);
        }};
    }

    // 保存和刷新菜单项
    public static List<OptionBuilder> getSaveRefreshItems(){
        return new ArrayList<OptionBuilder> (){{
            // These two entries are the same as the first two of getMainMenuItems and
            // getSaveSettingsItems.
            add(new OptionBuilder(MenuAction.SAVE, "保存"));
            add(new OptionBuilder(MenuAction.REFRESH, "刷新"));
        }};
    }

    // 颜色参数菜单项
    public static List<OptionBuilder> getColorParamItems(){
        return new ArrayList<OptionBuilder> (){{
            OptionBuilder item;
            add(item = new OptionBuilder(MenuAction.COLOR_PARAMS, "调整颜色"));
            item.setIndex(2131165401);
            add(item = new OptionBuilder(MenuAction.COLOR_QUANTIZE, "索引颜色"));
            item.setIndex(2131165403);
            // SORT here reuses the index value given to SORT in getColorMenuItems.
            add(item = new OptionBuilder(MenuAction.SORT, "排序颜色"));
            item.setIndex(2131165416);
            add(item = new OptionBuilder(MenuAction.COLOR_ADD, "添加颜色"));
            item.setIndex(2131165378);
        }};
    }

    // 文件菜单项
    public static List<OptionBuilder> getFileMenuItems(){
        return new ArrayList<OptionBuilder> (){{
            // Only these first two entries are left without a setEnabled call; every later entry
            // in this list is explicitly disabled right after being added.
            add(new OptionBuilder(MenuAction.IMPORT_GBA, "打开gba文件"));
            add(new OptionBuilder(MenuAction.IMPORT_FILE, "打开其它文件"));
            // The reference is only declared here because the two entries above need no follow-up
            // call.
            OptionBuilder item;
            add(item = new OptionBuilder(MenuAction.COMPARE_FILE, "对比文件"));
            item.setEnabled(false);
            add(item = new OptionBuilder(MenuAction.GOTO, "跳转到地址"));
            item.setEnabled(false);
            add(item = new OptionBuilder(MenuAction.COPY, "复制"));
            item.setEnabled(false);
            add(item = new OptionBuilder(MenuAction.PASTE, "粘贴"));
            item.setEnabled(false);
            add(item = new OptionBuilder(MenuAction.SEARCH, "搜索"));
            item.setEnabled(false);
            add(item = new OptionBuilder(MenuAction.SAVE, "保存"));
            item.setEnabled(false);
            // SAVE_AS is disabled here, and it is also disabled in getDocItems.
            add(item = new OptionBuilder(MenuAction.SAVE_AS, "另存为"));
            item.setEnabled(false);
        }};
    }

    // 设置和翻译菜单项
    public static List<OptionBuilder> getSettingsTransItems(){
        return new ArrayList<OptionBuilder> (){{
            add(new OptionBuilder(MenuAction.SETTINGS, "设置"));
            add(new OptionBuilder(MenuAction.TRANS, "翻译"));
        }};
    }

    // 导入导出图片菜单项
    public static List<OptionBuilder> getExportItems(){
        return new ArrayList<OptionBuilder> (){{
            add(new OptionBuilder(MenuAction.IMPORT_PIC, "导入图片"));
            add(new OptionBuilder(MenuAction.EXPORT_PIC, "导出图片"));
        }};
    }

    // 导入导出菜单项
    public static List<OptionBuilder> getImportExportItems(){
        return new ArrayList<OptionBuilder> (){{
            add(new OptionBuilder(MenuAction.EXPORT_PIC, "导出图片"));
            add(new OptionBuilder(MenuAction.EXPORT_ICON, "导出小图标"));
            add(new OptionBuilder(MenuAction.IMPORT_PIC, "导入图片"));
            add(new OptionBuilder(MenuAction.IMPORT_ICON, "导入小图标"));
            add(new OptionBuilder(MenuAction.SAVE, "保存"));
        }};
    }

    // 保存设置菜单项
    public static List<OptionBuilder> getSaveSettingsItems(){
        return new ArrayList<OptionBuilder> (){{
            add(new OptionBuilder(MenuAction.SAVE, "保存"));
            add(new OptionBuilder(MenuAction.REFRESH, "刷新"));
            OptionBuilder item;
            // This entry uses the SETTINGS action with a different label and is disabled, while
            // SAVE and REFRESH above it keep their defaults.
            add(item = new OptionBuilder(MenuAction.SETTINGS, "进化类型"));
            item.setEnabled(false);
        }};
    }

    // 文本设置菜单项
    public static List<OptionBuilder> getTextSettingsItems(){
        return new ArrayList<OptionBuilder> (){{
            // Both entries pair general actions with settings labels, SEARCH being labelled as a
            // search-settings entry.
            add(new OptionBuilder(MenuAction.SETTINGS, "文本设置"));
            add(new OptionBuilder(MenuAction.SEARCH, "搜索设置"));
        }};
    }

    // 编辑删除关闭菜单项
    public static List<OptionBuilder> getEditDeleteCloseItems(){
        return new ArrayList<OptionBuilder> (){{
            OptionBuilder item;
            // The base list reused by getEditMenuItems and getGotoEditItems; its three entries and
            // their index values appear in all three results.
            add(item = new OptionBuilder(MenuAction.EDIT, "编辑"));
            item.setIndex(2131165475);
            add(item = new OptionBuilder(MenuAction.DELETE, "删除"));
            item.setIndex(2131165473);
            add(item = new OptionBuilder(MenuAction.CLOSE, "取消"));
            item.setIndex(2131165470);
        }};
    }

    // 复制导出菜单项
    public static List<OptionBuilder> getCopyExportItems(){
        return new ArrayList<OptionBuilder> (){{
            // Same five actions as getDisassemblyMenuItems, but GOTO comes first and carries the
            // shorter label.
            add(new OptionBuilder(MenuAction.GOTO, "跳转到"));
            add(new OptionBuilder(MenuAction.COPY, "复制"));
            add(new OptionBuilder(MenuAction.EXPORT, "导出"));
            add(new OptionBuilder(MenuAction.SEARCH, "搜索"));
            add(new OptionBuilder(MenuAction.ANALYSIS, "代码解释"));
        }};
    }

    // 只有跳转菜单项
    public static List<OptionBuilder> getGotoOnlyItems(){
        return new ArrayList<OptionBuilder> (){{
            // Even with one entry the result is a new mutable list, so callers can append to it.
            add(new OptionBuilder(MenuAction.GOTO, "跳转到"));
        }};
    }

    // 数据与图片素材菜单项
    public static List<OptionBuilder> getAllMenuItems(){
        return new ArrayList<OptionBuilder> (){{
            // Eleven entries whose actions are reused with asset-specific labels, e.g.
            // EXPORT_EXCEL as export-all-data and EDIT_BLOCK as editing the second image asset.
            add(new OptionBuilder(MenuAction.SAVE, "保存"));
            add(new OptionBuilder(MenuAction.EXPORT_EXCEL, "导出全部数据"));
            add(new OptionBuilder(MenuAction.IMPORT_FILE, "导入全部数据"));
            add(new OptionBuilder(MenuAction.EXPORT_PIC, "导出图片素材1"));
            add(new OptionBuilder(MenuAction.EXPORT_ICON, "导出图片素材2"));
            add(new OptionBuilder(MenuAction.EXPORT_ALL, "导出地图块图片"));
            add(new OptionBuilder(MenuAction.IMPORT_PIC, "导入图片素材1"));
            add(new OptionBuilder(MenuAction.IMPORT_ICON, "导入图片素材2"));
            add(new OptionBuilder(MenuAction.EDIT, "编辑图片素材1"));
            add(new OptionBuilder(MenuAction.EDIT_BLOCK, "编辑图片素材2"));
            // ADD is labelled as expanding the number of map blocks; it is the last entry and gets
            // no index or enabled call.
            add(new OptionBuilder(MenuAction.ADD, "扩容地图块数量"));
        }};
    }

    // 导出文本和CSV菜单项
    public static List<OptionBuilder> getExportTxtCsvItems(){
        return new ArrayList<OptionBuilder> (){{
            OptionBuilder item;
            // EXPORT gets the same index as the export-TXT entry in getTableMenuItems, while the
            // CSV and EXCEL entries share one value between them.
            add(item = new OptionBuilder(MenuAction.EXPORT, "导出TXT"));
            item.setIndex(2131165478);
            add(item = new OptionBuilder(MenuAction.EXPORT_CSV, "导出CSV"));
            item.setIndex(2131165477);
            add(item = new OptionBuilder(MenuAction.EXPORT_EXCEL, "导出EXCEL"));
            item.setIndex(2131165477);
        }};
    }

    // 导出导入图片菜单项
    public static List<OptionBuilder> getExportPicItems(){
        return new ArrayList<OptionBuilder> (){{
            OptionBuilder item;
            add(item = new OptionBuilder(MenuAction.EXPORT_PIC, "导出图片"));
            // These literals match getExportImportIconItems, so picture and icon import/export
            // entries carry the same index values.
            item.setIndex(2131165438);
            add(item = new OptionBuilder(MenuAction.IMPORT_PIC, "导入图片"));
            item.setIndex(2131165450);
        }};
    }

    // 文档菜单项
    public static List<OptionBuilder> getDocItems(){
        return new ArrayList<OptionBuilder> (){{
            add(new OptionBuilder(MenuAction.DOC, "开发文档"));
            add(new OptionBuilder(MenuAction.UNDO, "撤销"));
            add(new OptionBuilder(MenuAction.REDO, "重做"));
            add(new OptionBuilder(MenuAction.SEARCH, "搜索"));
            add(new OptionBuilder(MenuAction.SAVE, "保存插件"));
            // Declared only at this point because the first five adds need no follow-up call; only
            // SAVE_AS is disabled in this list.
            OptionBuilder item;
            add(item = new OptionBuilder(MenuAction.SAVE_AS, "另存为"));
            item.setEnabled(false);
        }};
    }
}

/*
 * Stores user-defined evolution types in a small local table database under the config directory,
 * and merges them into the ROM's list of evolution types. openDatabase creates the file and table
 * on first use; every reader and writer opens its own handle and closes it when done. Rows are
 * tagged with a group: a ROM file name ending in ".file", a game project name, or "ALL".
 * colorSpinner builds the group set for the current ROM, loadByGroups picks one row per code from
 * those groups, and applyCustomOrder swaps those rows into the given list. loadGrouped returns
 * every row, grouped and ordered by groupOrder.
 */
package app.core.editor.rom.evolution.custom;

import com.bralerex.tools.bean.EvolutionType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.cache.ExtensionFragment;
import app.cache.JsonList;
import app.core.tools.settings.AppPaths;
import app.gba.editor.core.rom.RomAccessor;
import app.db.insert.CustomDatabase;
import app.db.insert.InsertBuilder;
import app.db.insert.TileSet;
import app.db.insert.TableBuilder;
import app.db.insert.TableEditor;
import app.shared.editor.common.util.sort.SortUtils;

/**
 * 自定义进化方式
 */
public class MapInfo {

    /**
     * 加载数据库中保存的排序顺序,和现有的进化方式进行一次校对改写排序顺序和名称
     *
     * @param inList 原有的进化方式数据
     */
    public static void applyCustomOrder(RomAccessor romAccessor, List<EvolutionType> inList) {
        // Looks up custom rows only for this ROM's file, its game project and ALL.
        Map<Integer, EvolutionType> customMap = loadByGroups(colorSpinner(romAccessor));
        for (int i = 0; i < inList.size(); i++) {
            EvolutionType original = inList.get(i);
            EvolutionType custom = customMap.get(original.code);
            if (custom != null) {
                // Matching is by code, so each entry keeps its position in the list and only its
                // contents are replaced.
                inList.set(i, custom);
            }
        }
        // Priority is renumbered to the list position, which overwrites the packed value that
        // loadByGroups set on the custom entries.
        for (int i = 0; i < inList.size(); i++) {
            inList.get(i).priority = i;
        }
    }

    /** 以 uuid 为条件对自定义进化方式表执行一次编辑 */
    public static void saveType(EvolutionType et) {
        CustomDatabase db = openDatabase();
        TableEditor editor = db.edit("CUSTOM_EVOLUTION_TYPE");
        editor.where("_uuid", et.id);
        editor.delete();
        db.close();
        // The row is replaced: the old one under this uuid goes, the current values go in.
        insertType(et);
    }

    /**
     * 比较两个分组,排序值大的分组在前
     *
     * @param a 分组1
     * @param b 分组2
     * @return 0-相同, 正数表示 a 排在 b 之后
     */
    public static int compareGroup(String a, String b) {
        // The operands are reversed, so a higher groupOrder comes first. File groups (4) come
        // first, then RUBY, FIRE_RED and EMERALD, with ALL (0) last.
        return groupOrder(b) - groupOrder(a);
    }

    /**
     * The table is only built when the file did not exist yet. If createNewFile fails, the
     * exception is swallowed. The caller owns the returned handle and must close it.
     */
    public static CustomDatabase openDatabase() {
        File dbFile = new File(AppPaths.configsDir, "customEvolutionType.dat");
        CustomDatabase customDatabase = null;
        if (!dbFile.exists()) {
            if (!dbFile.exists()) {
                try {
                    dbFile.createNewFile();
                } catch (Exception ignored) {
                }
            }
            customDatabase = new CustomDatabase(dbFile);
            customDatabase.open();
            TableBuilder builder = customDatabase.builder("CUSTOM_EVOLUTION_TYPE");
            builder.addColumn("_uuid", String.class, true);
            builder.column("_group", String.class);
            builder.column("_id", Integer.class);
            builder.column("_name", String.class);
            builder.column("_attr_type", String.class);
            builder.column("_attr_name", String.class);
            builder.create();
        } else {
            customDatabase = new CustomDatabase(dbFile);
            customDatabase.open();
        }
        return customDatabase;
    }

    public static LinkedHashSet<String> colorSpinner(RomAccessor romAccessor) {
        LinkedHashSet<String> groups = new LinkedHashSet<>();
        // A trailing "(patched)" or "(patched-N)" is removed from the name first, so
        // "game(patched-2)" and "game" both map to the group "game.file".
        groups.add(romAccessor.getLayerName().replaceFirst("\\(patched(-\\d+)?\\)$", "") + ".file");
        groups.add(romAccessor.getGameVersion().getProjectName().name());
        groups.add("ALL");
        return groups;
    }

    /**
     * A null group, or a group equal to romFileName, is shown as the current-file label. Any other
     * unknown group is shown with every ".file" removed.
     */
    public static String displayName(String romFileName, String group) {
        if (group == null) {
            return "当前文件";
        }
        switch (group) {
            case "ALL":
                return "全部";
            case "FIRE_RED":
                return "火红叶绿";
            case "RUBY":
                return "红蓝宝石";
            case "EMERALD":
                return "绿宝石";
            default:
                if (group.equals(romFileName)) {
                    return "当前文件";
                }
                return group.replace(".file", "");
        }
    }

    public static Map<Integer, EvolutionType> loadByGroups(Set<String> groups) {
        Map<Integer, EvolutionType> customMap = new HashMap<>();
        CustomDatabase db = openDatabase();
        List<EvolutionType> loaded = new ArrayList<>();
        TileSet<JsonList> editor = db.select("CUSTOM_EVOLUTION_TYPE");
        for (String group : groups) {
            // Each group is added as an OR condition, so a row matches if it is in any of the
            // given groups.
            editor.where.or("_group", group);
        }
        JsonList stringList = editor.execute();
        for (int j = 0; j < stringList.length(); j++) {
            ExtensionFragment row = stringList.optWrapper(j);
            int id = row.getInt("_id", 0);
            // Rows whose _id is missing or 0 are skipped.
            if (id == 0) {
                continue;
            }
            String uuid = row.getString("_uuid");
            String group = row.getString("_group");
            String name = row.getString("_name");
            String attrType = row.getString("_attr_type");
            String attrName = row.getString("_attr_name");
            // Enum valueOf throws when the stored _attr_type does not name a ConditionType
            // constant.
            EvolutionType evolutionType = new EvolutionType(id, name, EvolutionType.ConditionType.valueOf(attrType), attrName, group);
            evolutionType.id = uuid;
            // Row index goes in the high bits and groupOrder in the low 8 bits. The index alone
            // makes every priority unique: row 0 in ALL gives 0, and row 1 in a file group gives
            // 256|4 = 260.
            evolutionType.priority = (loaded.size() << 8) | groupOrder(group);
            loaded.add(evolutionType);
        }
        db.close();
        // Sorted largest priority first, which is the reverse of read order.
        SortUtils.sort(loaded, MapInfo::comparePriority);
        for (EvolutionType type : loaded) {
            // When codes repeat, later puts overwrite earlier ones, so the row read first from the
            // database ends up in the map.
            customMap.put(type.code, type);
        }
        return customMap;
    }

    public static LinkedHashMap<String, List<EvolutionType>> loadGrouped() {
        Map<String, List<EvolutionType>> customMap = new HashMap<>();
        CustomDatabase db = openDatabase();
        JsonList stringList = db.select("CUSTOM_EVOLUTION_TYPE")
                .execute();
        for (int j = 0; j < stringList.length(); j++) {
            ExtensionFragment row = stringList.optWrapper(j);
            int id = row.getInt("_id", 0);
            if (id == 0) {
                continue;
            }
            String uuid = row.getString("_uuid");
            String group = row.getString("_group");
            String name = row.getString("_name");
            String attrType = row.getString("_attr_type");
            String attrName = row.getString("_attr_name");
            EvolutionType evolutionType = new EvolutionType(id, name, EvolutionType.ConditionType.valueOf(attrType), attrName, group);
            evolutionType.id = uuid;
            List<EvolutionType> eachGroup = customMap.get(group);
            if(eachGroup == null) {
                eachGroup = new ArrayList<>();
                customMap.put(group, eachGroup);
            }
            eachGroup.add(evolutionType);
        }
        db.close();
        // The groups come back in compareGroup order, while each group's list keeps database row
        // order.
        return SortUtils.sortByKey(customMap, MapInfo::compareGroup);
    }

    /**
     * A null group throws here, because Java switches on strings call hashCode.
     */
    public static int groupOrder(String group) {
        switch (group) {
            case "ALL":
                return 0;
            case "EMERALD":
                return 1;
            case "FIRE_RED":
                return 2;
            case "RUBY":
                return 3;
            default:
                return 4;
        }
    }

    public static int comparePriority(EvolutionType a, EvolutionType b) {
        // Sorts in descending order. Subtraction is safe for the small, non-negative packed values
        // that loadByGroups produces.
        return b.priority - a.priority;
    }

    public static void insertType(EvolutionType evolutionType) {
        CustomDatabase db = openDatabase();
        InsertBuilder exec = db.insert("CUSTOM_EVOLUTION_TYPE");
        exec.withValue("_uuid", evolutionType.id);
        exec.withNumber("_id", evolutionType.code);
        // The group is taken from the type's comment field, which is the same slot the loaders
        // fill with _group through the constructor.
        exec.withValue("_group", evolutionType.comment);
        exec.withValue("_name", evolutionType.label);
        exec.withValue("_attr_type", evolutionType.conditionType.name());
        exec.withValue("_attr_name", evolutionType.param);
        exec.execute();
        db.close();
    }
}

/*
 * Keeps plug-in user settings as a JSON object and converts them to and from a JavaScript line
 * that assigns them to user_plugin_configs. parse undoes the wrapping and escaping that
 * toConfigScript adds. getRootViewStyle creates the root and its "rootViewStyle" child on demand,
 * so setAttribute always writes into the stored tree.
 */
package app.bundle.io;

import android.text.TextUtils;

import app.cache.ExtensionFragment;

/** 插件用户配置管理器 */
public class AppActivityManager {
    /** 配置 JSON 根对象 */
    public ExtensionFragment root = null;

    /** 从 toConfigScript 生成的脚本解析配置：去掉 38 字符的前缀和 3 字符的后缀 */
    public static AppActivityManager parse(String data) {
        AppActivityManager manager = new AppActivityManager();
        // 41 is the 38-character prefix plus the 3-character suffix, so shorter input leaves root
        // null; that includes the 28-character empty form "var user_plugin_configs = {}".
        if (data != null && data.length() >= 41) {
            String json = data.substring(38, data.length() - 3);
            // Unescapes in the reverse order of toConfigScript: backticks first, then doubled
            // backslashes.
            json = json.replace("\\`", "`").replace("\\\\", "\\");
            manager.root = new ExtensionFragment(json);
        }
        return manager;
    }

    /** 确保根对象存在 */
    public final void ensureRoot() { if (root == null) root = new ExtensionFragment(); }

    /** 获取rootViewStyle JSON 对象 */
    public ExtensionFragment getRootViewStyle() {
        ensureRoot();
        ExtensionFragment style = root.getSafeJSONObject("rootViewStyle");
        // A missing child is attached to root, so values set on the returned object are kept.
        if (style == null) {
            style = new ExtensionFragment();
            root.put("rootViewStyle", style);
        }
        return style;
    }

    /** 配置rootViewStyle属性 */
    public void setAttribute(String name, String value) {
        ExtensionFragment style = getRootViewStyle();
        // A null or empty value deletes the key instead of storing an empty string.
        if (TextUtils.isEmpty(value)) style.remove(name);
        else style.put(name, value);
    }

    /** 转换JS配置结构 */
    public String toConfigScript() {
        // Backslashes are doubled before backticks are escaped; in the other order the backslash
        // added before each backtick would be doubled too, and the template literal would end
        // early.
        return root == null ? "var user_plugin_configs = {}" :
                "var user_plugin_configs = JSON.parse(`" + root.toString()
                .replace("\\", "\\\\")
                .replace("`", "\\`") + "`);";
    }
}

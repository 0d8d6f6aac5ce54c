package app.cache;

import org.json.JSONObject;

/**
 * Options of the ROM text search, saved as JSON by AppPreferences. A key missing from the JSON
 * keeps the default below, so "{}" gives the defaults.
 */
public class SearchOptions {

    // 使用高级匹配（通配符等）
    public boolean advanced = false;

    // 只匹配以 0xFF 结尾的完整文本
    public boolean endWithFF = false;

    // 到达末尾后从头继续查找
    public boolean wrap = true;

    public static SearchOptions fromJson(String json) {
        SearchOptions options = new SearchOptions();
        try {
            JSONObject object = new JSONObject(json);
            options.advanced = object.optBoolean("advanced", options.advanced);
            options.endWithFF = object.optBoolean("endWithFF", options.endWithFF);
            options.wrap = object.optBoolean("wrap", options.wrap);
        } catch (Exception e) {
            // Unreadable JSON gives the defaults.
        }
        return options;
    }

    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("advanced", advanced);
            object.put("endWithFF", endWithFF);
            object.put("wrap", wrap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}

/*
 * Update details read from a JSON string through ExtensionFragment, one field per key, with a
 * fallback passed for each. The four URL fields are not final, so they can be reassigned after
 * parsing.
 */
package app.cache;

public class UpdateInfo {
    public final String content;
    public final int versionCode;
    public final String versionName;
    public final long totalSize;
    public final int splitCount;
    public String apkUrl;
    public String apkUrlGitee;
    public String cloneApkUrl;
    public String cloneApkUrlGitee;
    public UpdateInfo(String json) {
        ExtensionFragment data = new ExtensionFragment(json);
        data.getString("title", "");
        content = data.getString("content", "");
        versionCode = data.getInt("versionCode", 0);
        versionName = data.getString("versionName", "");
        totalSize = data.getLong("totalSize", 0L);
        // The fallback passed for splitCount is 1, unlike the 0 passed for versionCode and
        // totalSize.
        splitCount = data.getInt("splitCount", 1);
        apkUrl = data.getString("apkUrl", "");
        // Each URL has a second key ending in _gitee, which is read into the matching Gitee field.
        apkUrlGitee = data.getString("apkUrl_gitee", "");
        cloneApkUrl = data.getString("cloneApkUrl", "");
        cloneApkUrlGitee = data.getString("cloneApkUrl_gitee", "");
    }
}

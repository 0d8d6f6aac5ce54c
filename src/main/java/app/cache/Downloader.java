/*
 * Holds three search-matching options, all false by default, and converts them to and from a JSON
 * string through ExtensionFragment.
 */
package app.cache;

import androidx.annotation.NonNull;

public class Downloader {

    /**
     * 是否循环
     */
    public boolean loop = false;

    /**
     * 匹配时是否忽略大小写
     */
    public boolean ignoreCase = false;

    /**
     * 是否匹配整个单词
     */
    public boolean wholeWord = false;

    @NonNull
    public static Downloader parse(String json) {
        ExtensionFragment map = new ExtensionFragment(json);
        Downloader sf = new Downloader();
        // A key missing from the JSON leaves its option false, as on a new instance.
        sf.loop = map.getBoolean("loop", false);
        sf.ignoreCase = map.getBoolean("ignoreCase", false);
        sf.wholeWord = map.getBoolean("wholeWord", false);
        return sf;
    }

    @NonNull
    public String toJson() {
        ExtensionFragment map = new ExtensionFragment();
        // These keys must match the ones read in parse, or the settings will not carry over
        // between saving and loading.
        map.put("loop", this.loop);
        map.put("ignoreCase", this.ignoreCase);
        map.put("wholeWord", this.wholeWord);
        return map.toString();
    }
}

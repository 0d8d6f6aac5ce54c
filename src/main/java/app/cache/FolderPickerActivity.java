/*
 * Plain mutable holder that pairs an Android Intent with the list of ResolveInfo entries given
 * with it; the getters return the stored references.
 */
package app.cache;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * 解析意图
 */
public class FolderPickerActivity {

    public Intent intent;

    public List<ResolveInfo> resolveList;

    public FolderPickerActivity(final Intent intent, final List<ResolveInfo> resolveList) {
        this.intent = intent;
        this.resolveList = resolveList;
    }

    public Intent getIntent() {
        return intent;
    }

    public List<ResolveInfo> getResolveList() {
        return resolveList;
    }
}

package app.activity.callbacks;

import com.bralerex.tools.activity.FileBrowserActivity;

import app.util.SizeComparator;
import app.util.StringUtils;

/**
 * Fixes the path and flag at construction, so a later click opens exactly that file through
 * FileBrowserActivity.
 */
public final class FileSelectCallback implements SizeComparator.ClickAction {
    public final FileBrowserActivity activity;
    public final String path;
    public final boolean flag;

    public FileSelectCallback(FileBrowserActivity activity, String str, boolean z) {
        this.activity = activity;
        this.path = str;
        this.flag = z;
    }

    @Override
    public void onAttach() {
        StringUtils.register(this);
    }

    @Override
    public final void onClick() {
        this.activity.openFile(this.path, this.flag);
    }
}

package app.editor.callback;

import java.util.Comparator;

import app.cache.DownloadTask;
import app.util.fn.compare.GbaColor;

public final class BaseListAdapter implements GbaColor {

    public final DownloadTask downloadTask;

    public BaseListAdapter(DownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        return Constants.compareEntries(this.downloadTask, (Constants) obj, (Constants) obj2);
    }

    @Override
    public GbaColor wrap(GbaColor gbaColor) {
        return app.util.fn.compare.BaseListAdapter.wrap(this, gbaColor);
    }

    @Override
    public Comparator comparator() {
        return app.util.fn.compare.BaseListAdapter.comparator(this);
    }
}

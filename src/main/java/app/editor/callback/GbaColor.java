package app.editor.callback;

import java.util.Comparator;

import app.cache.DownloadTask;

public final class GbaColor implements app.util.fn.compare.GbaColor {

    public final DownloadTask downloadTask;

    public GbaColor(DownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        return Constants.compareEntriesSecondary(this.downloadTask, (Constants) obj, (Constants) obj2);
    }

    @Override
    public app.util.fn.compare.GbaColor wrap(app.util.fn.compare.GbaColor gbaColor) {
        return app.util.fn.compare.BaseListAdapter.wrap(this, gbaColor);
    }

    @Override
    public Comparator comparator() {
        return app.util.fn.compare.BaseListAdapter.comparator(this);
    }
}

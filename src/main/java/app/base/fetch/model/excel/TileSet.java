/*
 * Relays download-listener callbacks to the held helper: a completed result is sent on as a
 * notification, while failure and progress keep the interface's default behaviour.
 */
package app.base.fetch.model.excel;

import app.excel.web.ExcelWebHelper;
import app.db.callback.DownloadListener;

/**
 * 脚本执行完毕
 */
public final class TileSet implements DownloadListener {

    // members defines
    public final ExcelWebHelper helper;

    /**
     * Constructs a completion listener
     * @param helper calling proxy
     */
    public TileSet(ExcelWebHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onCompleted(String type, String result) {
        // The order is swapped here, so the result goes before the type.
        helper.sendNotification(result, type);
    }

    @Override
    public void onFailure(String type, String message) {
        DownloadListener.super.onFailure(type, message);
    }

    @Override
    public void onProgress(String type, long current, long total) {
        DownloadListener.super.onProgress(type, current, total);
    }
}

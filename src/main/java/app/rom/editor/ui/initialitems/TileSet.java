/*
 * Routes file selections to an ExportImagePresenter, while completion falls back to the
 * ActivityDelegate default.
 */
package app.rom.editor.ui.initialitems;

import app.editor.callback.ActivityDelegate;
import app.initialitems.ui.ExportImagePresenter;
import app.editor.callback.FileEntry;

public final class TileSet implements ActivityDelegate {

	public final ExportImagePresenter bitmapUtils;

	public TileSet(ExportImagePresenter bitmapUtils) {
        this.bitmapUtils = bitmapUtils;
	}

	/**
	 * Each entry received is forwarded unchanged to bitmapUtils.
	 */
	@Override
	public void onFinished() {
		ActivityDelegate.super.onFinished();
	}

	@Override
    public final void onFileSelected(FileEntry entry$) {
        // The entry goes on as received, with no null check here.
        bitmapUtils.onFileSelected(entry$);
	}
}

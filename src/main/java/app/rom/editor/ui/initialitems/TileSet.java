package app.rom.editor.ui.initialitems;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.BlockEditorHelper;
import app.editor.callback.FileEntry;

public final class TileSet implements ActivityDelegate {

	public final BitmapUtils bitmapUtils;

	public TileSet(BitmapUtils bitmapUtils) {
        this.bitmapUtils = bitmapUtils;
	}

	/**
	 * Hands this delegate to BlockEditorHelper. Each entry received is forwarded unchanged to
	 * bitmapUtils.
	 */
	@Override
	public void register() {
		BlockEditorHelper.attach(this);
	}

	@Override
    public final void onEntry(FileEntry entry$) {
        bitmapUtils.apply(entry$);
	}
}

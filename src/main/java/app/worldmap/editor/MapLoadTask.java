package app.worldmap.editor;

import android.graphics.Bitmap;

import app.db.callback.OpenCloseAction;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Draws FlyPointEditor's region map background off the main thread (open) and shows it on the
 * map view when done (close). The bitmap is handed over in result.
 */
public class MapLoadTask implements OpenCloseAction {
    public final FlyPointEditor editor;
    public final AtomicReference<Bitmap> result;

    public MapLoadTask(FlyPointEditor editor, AtomicReference result) {
        this.editor = editor;
        this.result = result;
    }

    @Override
    public void open() {
        result.set(editor.renderBackground(512, 512));
    }

    @Override
    public void close() {
        Bitmap bitmap = result.get();
        if (bitmap != null) {
            editor.progressDialog = bitmap;
            editor.mapView.setImageBitmap(bitmap);
        }
        editor.postRefresh();
    }
}

/*
 * Declares the abstract presenter for the world-map editor activity, whose subclasses must supply
 * a titled preview bitmap, show map info and apply changes.
 */
package app.worldmap.editor;

import android.graphics.Bitmap;
import android.util.Pair;

import app.about.ui.ActivityPresenter;

import com.bralerex.tools.activity.WorldMapEditorActivity;

public abstract class BaseMapActivity
        extends ActivityPresenter<WorldMapEditorActivity>
{
    public abstract Pair<String, Bitmap> getPreview();

    public abstract void showMapInfo();

    public abstract void applyChanges();
}

package app.resources.colors.palette.builtin.plain;

import app.css.util.Track;
import app.resources.colors.palette.language.BaseListAdapter;
import app.resources.colors.palette.util.AppPaths;
import app.resources.colors.palette.util.TextChangedDefaults;

/**
 * Plain text: every line is one span of normal text.
 */
public class MapInfo implements BaseListAdapter, AppPaths.Spec {

    @Override
    public AppPaths.Spec getSpec() {
        return this;
    }

    @Override
    public void analyze(TextChangedDefaults text, Track result) {
        // Layer 0 starts with a normal-text span at column 0, and each later line carries it over.
        result.ensureBaseLayer();
        result.addLayers(text.getLines().size() - 1);
    }
}

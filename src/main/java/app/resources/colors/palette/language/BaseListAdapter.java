package app.resources.colors.palette.language;

import app.resources.colors.palette.util.AppPaths;

/**
 * A language of the code editor: gives the analysis that colours its text.
 */
public interface BaseListAdapter {
    AppPaths.Spec getSpec();
}

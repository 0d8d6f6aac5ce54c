/*
 * Records one flood-fill request: the fragment, terrain grid and start point are fixed at
 * construction. execute() fills from that point through the fragment, and dispatch() hands the
 * whole request to PaletteSlot.visit.
 */
package app.worldmap.editor;

import app.db.callback.OpenCloseAction;
import app.worldmap.editor.action.PaletteSlot;
import app.cache.bitmap.TerrainGrid;

public final class FloodFillTool implements OpenCloseAction {
    public final MapEditorFragment2 fragment;
    public final TerrainGrid grid;
    public final int x;
    public final int y;

    public FloodFillTool(MapEditorFragment2 mapEditorFragment2, TerrainGrid terrainGrid, int x, int y) {
        this.fragment = mapEditorFragment2;
        this.grid = terrainGrid;
        this.x = x;
        this.y = y;
    }

    @Override
    public void dispatch() {
        PaletteSlot.visit(this);
    }

    @Override
    public final void execute() {
        this.fragment.floodFill(this.grid, this.x, this.y);
    }
}

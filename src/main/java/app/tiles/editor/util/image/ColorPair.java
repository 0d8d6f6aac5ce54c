package app.tiles.editor.util.image;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.cache.codec.gba.color.GbaColor;
import app.tiles.editor.model.MapCell;

/**
 * The colours one pixel has in the primary and in the secondary picture, with every cell where
 * that pair occurs. Two pairs are equal when both colours are; the cells are not compared.
 */
public class ColorPair {
    public final GbaColor primaryColor;
    public final GbaColor secondaryColor;
    public final List<MapCell> primaryCells = new ArrayList<>();
    public final List<MapCell> secondaryCells = new ArrayList<>();

    public ColorPair(GbaColor primaryColor, GbaColor secondaryColor) {
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
    }

    public void addCell(int x, int y, boolean isPrimary) {
        if (isPrimary) {
            primaryCells.add(new MapCell(x, y));
        } else {
            secondaryCells.add(new MapCell(x, y));
        }
    }

    public GbaColor getPrimaryColor() {
        return primaryColor;
    }

    public List<MapCell> getPrimaryCells() {
        return primaryCells;
    }

    public List<MapCell> getSecondaryCells() {
        return secondaryCells;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ColorPair pair = (ColorPair) o;
        return Objects.equals(primaryColor, pair.primaryColor)
                && Objects.equals(secondaryColor, pair.secondaryColor);
    }

    @Override
    public int hashCode() {
        return Objects.hash(primaryColor, secondaryColor);
    }
}

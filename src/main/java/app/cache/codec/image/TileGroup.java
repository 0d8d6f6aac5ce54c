package app.cache.codec.image;

/**
 * Groups of tiles on a map grid. Holds the nested types the editors name as TileGroup.X.
 */
public class TileGroup {

    public static class Grid {

        /**
         * An area of the grid: its top-left tile (x, y) and its size in tiles.
         */
        public static class Rect2 {
            public int x;
            public int y;
            public int width;
            public int height;

            public Rect2(int x, int y, int width, int height) {
                this.x = x;
                this.y = y;
                this.width = width;
                this.height = height;
            }
        }
    }
}

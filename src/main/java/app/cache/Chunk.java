package app.cache;

import app.util.HexFormat;

public class Chunk {
    public final int id;
    public final int size;

    public final byte[] data;

    public Chunk(int id, int size, byte[] data) {
        this.id = id;
        // size is stored after HexFormat.reverseBytes, not as passed; id and the data array are
        // kept as given.
        this.size = HexFormat.reverseBytes(size);
        this.data = data;
    }
}

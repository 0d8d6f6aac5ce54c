package app.cache.codec.image;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import app.cache.Chunk;
import app.cache.ImportCallback;
import app.util.HexFormat;
import app.gba.editor.core.rom.RomAccessor;

public class ByteChunk {

  public final byte[] data;
  public final int maxSize;
  public final int start;
  public final boolean copy;
  public int mark;
  public Integer limit = null;
  @Nullable
  public Boolean stopOnEnd = null;
  
  public int writePos;
  public Object tag = null;

  public ByteChunk(int start, byte[] bytes, int size, boolean copy) {
    this.start = start;
    // Mark starts at 0 when the array is longer than size, otherwise at start.
    this.mark = bytes.length > size ? 0 : start;
    this.data = bytes;
    this.maxSize = size;
    this.copy = copy;
  }

  public ByteChunk(int start, byte[] bytes, int size) {
    this(start, bytes, size, false);
  }

  @NonNull
  public static ByteChunk create() {
    return new ByteChunk(0, new byte[0], 0, true);
  }
  
  public byte[] getData() {
    return data;
  }

  /** setLimit under the name the world map editors use. */
  public ByteChunk setCapacity(int value, boolean encode) {
    return setLimit(value, encode);
  }

  public ByteChunk setLimit(int value, boolean encode) {
    limit = encode ? HexFormat.alignTo4(value) : value;
    return this;
  }

  public int encode(RomAccessor dataSource, int maxPos, boolean lengthEnabled, boolean useAny) {
    return encode(dataSource, maxPos, lengthEnabled, useAny ? GbaColor.ALL : GbaColor.NONE);
  }
  
  /**
   * Order matters: a positive limit wins, then copy mode, then 0 while mark still equals a
   * positive start, else the data size.
   */
  /** The bytes this chunk takes when it is placed (resolveSize). */
  public int size() {
    return resolveSize();
  }

  public int resolveSize() {
    if (limit != null && limit > 0) {
      return limit;
    }
    if (isCopy()) {
      return dataSize();
    }
    if (start > 0 && start == mark) {
      return 0;
    }
    return dataSize();
  }
  
  public void setStopOnEnd(boolean value) {
    this.stopOnEnd = value;
  }

  public int getWritePos() {
    return writePos;
  }

  /** encodeDefault under the name the fly-point save uses. */
  public int write(RomAccessor dataSource, int maxPos, boolean cleanup) {
    return encodeDefault(dataSource, maxPos, cleanup);
  }

  /** Where the chunk was last written (getWritePos), under the name the fly-point save uses. */
  public int label() {
    return getWritePos();
  }

  /** The chunk's bytes, under the name the fly-point save uses. */
  public byte[] value() {
    return getData();
  }
  
  public int encodeDefault(RomAccessor dataSource, int maxPos, boolean cleanup) {
    return encode(dataSource, maxPos, cleanup, true);
  }

  /** encodeDefault under the name the world map editor uses: the bytes the chunk took at maxPos. */
  public int getOffset(RomAccessor dataSource, int maxPos, boolean cleanup) {
    return encodeDefault(dataSource, maxPos, cleanup);
  }

  /** getData under the name the world map editor uses. */
  public byte[] getTerminatedBytes() {
    return getData();
  }

  /** size under the name the world map editor uses. */
  public int getLength() {
    return size();
  }
  
  public int dataSize() {
    int dataSize = data.length;
    return this.copy ? HexFormat.alignTo4(dataSize) : dataSize;
  }
  
  public int encode(RomAccessor dataSource, int maxPos, boolean fillAll, GbaColor fill) {

    // A non-copy buffer with a mark is rewritten at its own start and returns 0; padding up to
    // maxSize needs a fill, a size between 0 and 33554432, and data shorter than it.
    if (mark > 0 && !isCopy()) {
      dataSource.writeAt(start, data);
      writePos = start;
      if (fill != GbaColor.NONE && maxSize > 0 && maxSize < 33554432 && data.length < maxSize) {
        dataSource.fillFF(writePos + data.length, maxSize - data.length);
      }
      return 0;
    }

    // Recording maxPos as mark sends a later call on a non-copy buffer to the first branch
    // whenever maxPos was positive.
    mark = maxPos;
    dataSource.writeAt(maxPos, data);
    writePos = maxPos;
    
    ImportCallback alloc = ImportCallback.createDefault();
    alloc.addEntry(start, maxPos);
    
    List<Chunk> chunks = dataSource.findChunks(alloc);
    if (start > 0 && fillAll) {
      for (Chunk chunk : chunks) {
        dataSource.writeAt(chunk.id, chunk.data);
      }
    }
    if (start > 0 && maxSize > 0 && maxSize < 33554432 && !chunks.isEmpty()) {
      // ONLY_ONE fills only when exactly one chunk came back; ALL fills whenever any did.
      if ((fill == GbaColor.ONLY_ONE && chunks.size() == 1) || fill == GbaColor.ALL) {
        dataSource.fillFF(start, maxSize);
      }
    }
    
    return dataSize();
  }

  public int getStart() {
    return start;
  }

  public Object getTag() {
    return tag;
  }


  /**
   * A null stopOnEnd counts as false; this is separate from the copy field.
   */
  public boolean isCopy() {
    return Boolean.TRUE.equals(stopOnEnd);
  }

  public void setTag(Object o) {
    tag = o;
  }

  public ByteChunk withLimit(int limit) {
    setLimit(limit, false);
    return this;
  }
}

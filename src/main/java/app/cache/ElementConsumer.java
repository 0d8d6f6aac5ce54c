/*
 * Gives one read interface over a byte sequence held as a primitive array, a boxed array or a
 * list. The checks prefer bytes, then boxedBytes, then boxedList.
 */
package app.cache;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * 统一解析 byte[]/List<Byte>/Byte[]/null 的取值与长度判断
 */
public class ElementConsumer {

    public byte[] bytes;          // 基本 byte 原型
    public Byte[] boxedBytes;     // 包装类型
    public List<Byte> boxedList;  // 集合类型

    public ElementConsumer(final byte[] payload) {
        bytes = payload;
    }

    public ElementConsumer(final List<Byte> payload) {
        boxedList = payload;
    }

    @Nullable
    public Byte byteAt(final int index) {
        // With no source set, byteAt returns null, isEmpty returns true and size returns zero; an
        // index out of range throws from the underlying array or list.
        if (bytes != null) return bytes[index];
        if (boxedBytes != null) return boxedBytes[index];
        if (boxedList != null) return boxedList.get(index);
        return null;
    }

    public boolean isEmpty() {
        if (bytes != null) return bytes.length == 0;
        if (boxedBytes != null) return boxedBytes.length == 0;
        if (boxedList != null) return boxedList.isEmpty();
        return true;
    }

    public byte byteValueAt(final int index) {
        Byte b = byteAt(index);
        // A missing source or a null element is read as zero.
        return b == null ? 0 : b;
    }

    public int size() {
        if (bytes != null) return bytes.length;
        if (boxedBytes != null) return boxedBytes.length;
        if (boxedList != null) return boxedList.size();
        return 0;
    }
}

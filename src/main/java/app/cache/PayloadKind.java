package app.cache;

/**
 * No explicit codes, so anything using ordinal depends on this order.
 */
public enum PayloadKind {
    NONE,   // 无数据
    OFFSET, // 偏移量
    DATA,   // 数据
    CHARS   // 字符串
}

package app.analytics.event;

/**
 * 元素类型枚举
 */
public enum ElementType {
    /**
     * Sent lowercased as "type"; renaming a constant changes reported values.
     */
    NONE,       // 无
    BUTTON,     // 按钮
    PAGE,       // 页面
    IMAGE,      // 图片
}

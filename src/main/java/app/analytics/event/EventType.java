package app.analytics.event;

/**
 * Sent lowercased as "event"; renaming a constant changes reported values.
 */
public enum EventType {
    CLICK,      // 点击事件
    VIEW,       // 展示事件
    LAUNCH,     // 启动事件
    INSTALL,    // 安装
    CRASH,      // 错误
}

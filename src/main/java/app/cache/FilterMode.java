package app.cache;

/**
 * 用途: 筛选模式
 */
public enum FilterMode {
    ALL,    // 全显示
    NORMAL, // 一般
    SHINY   // 闪光
    ;
}

package ui.banner.core;

/**
 * 页面信息：页面的位置和它的数据
 */
public class BannerPageInfo {
    public final int position;
    public final Object data;

    public BannerPageInfo(int position, Object data) {
        this.position = position;
        this.data = data;
    }
}

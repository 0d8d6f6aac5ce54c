package ui.banner.core.callback;

/**
 * 兼容老版本
 */
@Deprecated
public interface LegacyBannerCallback extends BannerCallback, BannerAttachListener {
}

package app.about.ui;

import app.cache.io.CoverSection;
import app.util.PermissionUtils;

/**
 * Opens a home page section once storage access is held; the section's editor reads the ROM file.
 */
public final class OpenSectionTask implements PermissionUtils.PermissionCallback {
    public final ProviderDialogHost host;
    public final CoverSection section;

    public OpenSectionTask(ProviderDialogHost host, CoverSection section) {
        this.host = host;
        this.section = section;
    }

    @Override
    public void onGranted() {
        host.onRomPicked(section);
    }
}

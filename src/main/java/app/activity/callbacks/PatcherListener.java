package app.activity.callbacks;

import com.bralerex.tools.activity.PatcherActivity;

import app.db.callback.DownloadListener;

/**
 * Passes both completion arguments, including unused, unchanged to the owning PatcherActivity.
 */
public final class PatcherListener implements DownloadListener {

    public final PatcherActivity owner;

    public PatcherListener(PatcherActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onCompleted(String unused, String apkFilePath) {
        owner.onPatchCompleted(unused, apkFilePath);
    }
}

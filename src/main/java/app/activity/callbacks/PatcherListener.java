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

    /**
     * The page builds the file itself, so there is no progress to show.
     */
    @Override
    public final void onProgress(String unused, long current, long total) {
    }

    /**
     * A failed save ends the saving dialog and shows the reason.
     */
    @Override
    public final void onFailure(String unused, String error) {
        owner.showToast(error);
    }
}

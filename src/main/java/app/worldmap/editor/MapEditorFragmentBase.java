/*
 * Reloads map state only when the host's current map differs from the one last loaded. The key for
 * that check is a map number paired with a level. refreshOrDefer drives the flow: with a host it
 * compares keys, calls reloadMapState and records the new key. Without a host it stores a retry
 * runnable, which onHostReady later posts on the handler. resetState clears the key so that the
 * next refresh always reloads.
 */
package app.worldmap.editor;

import android.os.Handler;
import android.util.Pair;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralerex.tools.activity.AdvanceMapActivity;
import com.bralerex.tools.widget.PokeMapImageView;

import java.util.ArrayList;
import java.util.List;

import app.worldmap.editor.base.Layer;
import app.cache.bitmap.MapBlock;
import app.cache.SaveDataType;

public abstract class MapEditorFragmentBase extends Layer<AdvanceMapActivity> {

    public final Handler handler = new Handler();
    public Runnable pendingRunnable = null;
    /**
     * Holds (savedMapNumber, flashLevel) of the last reload; null means nothing has been loaded
     * yet, or the state was reset.
     */
    public Pair<Integer, Integer> lastMapKey = null;

    public int getDefaultMode() {
        return 0;
    }

    /**
     * Runs as the deferred retry; refreshOrDefer repeats the same-map check and, if the host is
     * still missing, stores a fresh retry.
     */
    private void applyPendingState() {
        if (isSameMapAsLast()) return;
        refreshOrDefer();
        rememberCurrentMap();
        pendingRunnable = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued retry so it cannot run against a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
    }

    @CallSuper
    public void resetState() {
        lastMapKey = null;
    }

    /**
     * Both parts of the key must match: after loading map 3 at level 1, map 3 at level 2 returns
     * false and triggers a reload. A missing host or key also returns false.
     */
    public final boolean isSameMapAsLast() {
        if (host == null) return false;
        if (lastMapKey == null) return false;
        MapBlock mapBlock = new MapBlock(host.getMapInfo());
        int mapId = mapBlock.savedMapNumber();
        int level = mapBlock.flashLevel();
        return lastMapKey.first == mapId && lastMapKey.second == level;
    }

    @Override
    public void onHostReady() {
        // Posted rather than called directly, so the retry runs on a later handler turn.
        if (pendingRunnable != null) {
            handler.post(pendingRunnable);
        }
    }

    public void onStopped() {
    }

    @NonNull
    public List<SaveDataType> getSaveDataTypes() {
        return new ArrayList<>();
    }

    @CallSuper
    public void onDataLoaded(@Nullable List<SaveDataType> captureStates) {
        // Clearing the key forces the next refresh to reload even when the map number and level
        // are unchanged.
        resetState();
    }

    public abstract void reloadMapState();

    public final void rememberCurrentMap() {
        if (host == null) return;
        MapBlock mapBlock = new MapBlock(host.getMapInfo());
        int mapId = mapBlock.savedMapNumber();
        int level = mapBlock.flashLevel();
        lastMapKey = new Pair<>(mapId, level);
    }

    public final void refreshOrDefer() {
        if (host == null) {
            // No host yet: retry once it becomes available.
            pendingRunnable = () -> applyPendingState();
            return;
        }
        // Returns early, without reloading, when the key already matches.
        if (isSameMapAsLast()) return;
        reloadMapState();
        rememberCurrentMap();
    }

    @Nullable
    public PokeMapImageView getMapView() {
        return null;
    }

    @CallSuper
    public void syncScaleMatrix() {
        // Copies the host view's scale matrix into this fragment's view, so both views keep the
        // same scale; a view is skipped when it is the host's own.
        if (host == null) return;
        PokeMapImageView mapImageView = getMapView();
        if (mapImageView == null) return;
        PokeMapImageView hostView = host.getMapImageView();
        if (hostView != null && hostView != mapImageView) {
            mapImageView.setPreScaleMatrix(hostView.getScaleMatrix());
        }
    }
}

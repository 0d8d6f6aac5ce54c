package app.worldmap.core.ui.editor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralerex.tools.activity.AdvanceMapActivity;

import java.util.ArrayList;
import java.util.List;

import app.cache.SaveDataType;
import app.rom.tools.ui.page.MapTabPage;

/**
 * BaseMapEditorFragment - 地图编辑页的基类
 *
 * The page builds its view in onCreate through setContentView/findViewById, the way an activity
 * does; onCreateView hands that view to the fragment manager. The tab callbacks of MapTabPage are
 * passed on to the editor's own hooks: getChanged -> getTilesetTypes, afterSave ->
 * setAvailableTypes, onShow -> syncGridState + reloadMap, refresh -> syncGridState, onRefresh ->
 * refreshMap, getSelectedBlocks -> getSelectedTile.
 */
public abstract class BaseMapEditorFragment extends MapTabPage {
    /**
     * The AdvanceMapActivity the page is attached to; null while detached.
     */
    @Nullable
    public AdvanceMapActivity hostActivity;

    @Nullable
    public View contentView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        hostActivity = host;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hostActivity = null;
    }

    /**
     * Inflates the page's layout at once, so findViewById works right after this call.
     */
    public void setContentView(int layoutId) {
        contentView = LayoutInflater.from(requireContext()).inflate(layoutId, null, false);
    }

    public <T extends View> T findViewById(int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The same view is handed out again when the page's view is recreated, so it is taken off
        // its old parent first.
        if (contentView != null && contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        return contentView;
    }

    /**
     * A map loaded before the page had its view is shown now.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (hostActivity != null && hostActivity.getMapInfo() != null) {
            syncGridState();
            reloadMap();
        }
    }

    @Override
    public void onShow() {
        if (contentView != null && hostActivity != null && hostActivity.getMapInfo() != null) {
            syncGridState();
            reloadMap();
        }
    }

    @Override
    public void refresh() {
        if (contentView != null) {
            syncGridState();
        }
    }

    @Override
    public void onRefresh() {
        refreshMap();
    }

    @Override
    public void afterSave(@NonNull List<SaveDataType> saved) {
        setAvailableTypes(saved);
    }

    @NonNull
    @Override
    public List<SaveDataType> getChanged() {
        return getTilesetTypes();
    }

    @Override
    public int getSelectedBlocks() {
        return getSelectedTile();
    }

    /**
     * The parts of the map this page changed.
     */
    @NonNull
    public List<SaveDataType> getTilesetTypes() {
        return new ArrayList<>();
    }

    /**
     * Puts the page's tools back to the stored settings; subclasses add their own views.
     */
    public void applyPreferences() {
    }

    /**
     * Shows the host's current map.
     */
    public abstract void reloadMap();

    /**
     * Follows a grid setting changed on another page; subclasses compare it with their view.
     */
    public void syncGridState() {
    }

    /**
     * Called after a save with the parts written; null when nothing was.
     */
    public void setAvailableTypes(@Nullable List<SaveDataType> availableTypes) {
    }

    /**
     * Draws the current map again, keeping the page's tool state.
     */
    public abstract void refreshMap();

    public int getSelectedTile() {
        return 0;
    }
}

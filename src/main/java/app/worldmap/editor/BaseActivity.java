package app.worldmap.editor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralerex.tools.activity.AdvanceMapActivity;
import com.bralerex.tools.widget.PokeMapImageView;

import java.util.ArrayList;
import java.util.List;

import app.cache.SaveDataType;
import app.db.callback.OpenCloseAction;
import app.rom.tools.ui.page.MapTabPage;

/**
 * Base of the permission tab of AdvanceMapActivity. The page builds its views in tabSelected
 * (inflateLayout/findView) while it is created; the tab callbacks of MapTabPage are passed on to
 * its hooks: onShow / onViewCreated -> reloadMap, refresh -> syncGridState, onRefresh ->
 * refreshState, getChanged -> getTitleText, afterSave -> setTitleTexts, getMapView ->
 * getMapImageView.
 */
public abstract class BaseActivity extends MapTabPage {
    /**
     * The AdvanceMapActivity the page is attached to; null while detached.
     */
    @Nullable
    public AdvanceMapActivity activity;

    @Nullable
    public View rootView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = host;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabSelected(savedInstanceState);
    }

    /**
     * Builds the page's views; called once from onCreate.
     */
    public abstract void tabSelected(@Nullable Bundle bundle);

    public final void inflateLayout(int layoutId) {
        rootView = LayoutInflater.from(requireContext()).inflate(layoutId, null, false);
    }

    public final View findView(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView != null && rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A map loaded before the page had its view is shown now.
        if (activity != null && activity.getMapInfo() != null) {
            syncGridState();
            reloadMap();
        }
    }

    /**
     * Runs the action behind the host's loading dialog: open does the work, close finishes it.
     */
    public final void runOpenClose(@NonNull OpenCloseAction action) {
        if (activity != null) {
            activity.run(action);
        }
    }

    /**
     * Shows the host's map in the views, once both exist.
     */
    public void loadMap() {
    }

    /**
     * Shows a newly loaded map.
     */
    public abstract void reloadMap();

    /**
     * Puts the tools back to their start state.
     */
    public void refreshState() {
    }

    /**
     * Follows a grid setting changed on another page.
     */
    public void syncGridState() {
    }

    @NonNull
    public List<SaveDataType> getTitleText() {
        return new ArrayList<>();
    }

    /**
     * Called after a save with the parts written; null when nothing was.
     */
    public void setTitleTexts(@Nullable List<SaveDataType> texts) {
    }

    @Nullable
    public PokeMapImageView getMapImageView() {
        return null;
    }

    @Override
    public void onShow() {
        if (activity == null || activity.getMapInfo() == null) {
            return;
        }
        if (rootView != null) {
            syncGridState();
            reloadMap();
        } else {
            loadMap();
        }
    }

    @Override
    public void refresh() {
        if (rootView != null) {
            syncGridState();
        }
    }

    @Override
    public void onRefresh() {
        if (rootView != null) {
            refreshState();
        }
    }

    @Override
    public void afterSave(@NonNull List<SaveDataType> saved) {
        setTitleTexts(saved);
    }

    @NonNull
    @Override
    public List<SaveDataType> getChanged() {
        return getTitleText();
    }

    @Nullable
    @Override
    public PokeMapImageView getMapView() {
        return getMapImageView();
    }
}

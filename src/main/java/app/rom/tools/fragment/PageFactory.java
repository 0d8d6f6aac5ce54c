package app.rom.tools.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.rom.tools.ui.page.MapTabPage;

/**
 * Creates the tab pages of the map editor. After a restore the fragment manager already holds
 * them under their class name (the tag BaseActivity.switchFragment adds them with), so that
 * instance is taken instead of a new one.
 */
public final class PageFactory {

    private PageFactory() {
    }

    @NonNull
    public static <T extends MapTabPage> T create(@NonNull FragmentManager fm, @Nullable Bundle state, @NonNull Class<T> type) {
        if (state != null) {
            Fragment fragment = fm.findFragmentByTag(type.getName());
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        try {
            return type.newInstance();
        } catch (IllegalAccessException | InstantiationException e) {
            throw new IllegalStateException("cannot create page " + type.getName(), e);
        }
    }
}

package app.rom.tools.ui.page;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bralerex.tools.activity.AdvanceMapActivity;
import com.bralerex.tools.widget.PokeMapImageView;

import java.util.ArrayList;
import java.util.List;

import app.cache.SaveDataType;

/**
 * One tab of the map editor. AdvanceMapActivity keeps the five pages in TAB_TITLES order, asks
 * the visited ones for their unsaved parts and tells them when the map is shown, refreshed or
 * saved. host is the activity, set once the page is attached.
 */
public abstract class MapTabPage extends Fragment {
    @Nullable
    public AdvanceMapActivity host;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        host = (AdvanceMapActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    /**
     * Called before the page is switched to.
     */
    public void refresh() {
    }

    /**
     * Called when the page has become the visible one, or the map changed while it was.
     */
    public void onShow() {
    }

    /**
     * Called by the menu's refresh: cached data of the page is dropped and read again.
     */
    public void onRefresh() {
    }

    /**
     * Called when the editor's changes were written.
     */
    public void onSaved() {
    }

    /**
     * Called after a save with the parts that were written.
     */
    public void afterSave(@NonNull List<SaveDataType> saved) {
    }

    /**
     * The parts of the current map this page changed and that are not saved yet.
     */
    @NonNull
    public List<SaveDataType> getChanged() {
        return new ArrayList<>();
    }

    /**
     * The block selected on this page, given to the block editor; 0 when the page selects none.
     */
    public int getSelectedBlocks() {
        return 0;
    }

    /**
     * The map view of the page, or null when it shows none.
     */
    @Nullable
    public PokeMapImageView getMapView() {
        return null;
    }

    /** Takes the number a page's field holds. */
    public interface IntSetter {
        void set(int value);
    }

    /**
     * A number field showing value: each whole number typed goes to setter, while an unfinished
     * one keeps the last value.
     */
    public final EditText numberField(int value, int inputType, int minEms, IntSetter setter) {
        EditText edit = new EditText(getContext());
        edit.setInputType(inputType);
        edit.setMinEms(minEms);
        edit.setText(String.valueOf(value));
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    setter.set(Integer.parseInt(s.toString()));
                } catch (NumberFormatException ignored) {
                    // an unfinished number keeps the last value
                }
            }
        });
        return edit;
    }
}

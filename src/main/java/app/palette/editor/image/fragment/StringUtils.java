/*
 * Base page for the image import activity that holds a typed source and keeps the context it is
 * attached to, leaving release work to subclasses.
 */
package app.palette.editor.image.fragment;

import android.content.Context;

import androidx.annotation.NonNull;

import app.ui.base.BaseFragment;
import app.codec.lz77.PackableSource;
import com.bralerex.tools.activity.ImportImageProcessActivity;

public abstract class StringUtils<T extends PackableSource> extends BaseFragment<ImportImageProcessActivity> {

    public final T source;
    /**
     * The host activity's context, set once the page is attached.
     */
    public Context context;

    public StringUtils(PackableSource source) {
        // Unchecked cast: a source that is not a T fails only where it is later used as one.
        this.source = (T) source;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public abstract void onRelease();
}

package app.palette.editor.image.fragment;

import app.ui.base.BaseFragment;
import app.codec.lz77.PackableSource;
import com.bralerex.tools.activity.ImportImageProcessActivity;

public abstract class StringUtils<T extends PackableSource> extends BaseFragment<ImportImageProcessActivity> {

    public final T source;

    public StringUtils(PackableSource source) {
        // The cast is unchecked because of erasure, so a wrong source type only fails where source
        // is used as T.
        this.source = (T) source;
    }

    public abstract void onRelease();
}

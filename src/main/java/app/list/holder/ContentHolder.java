package app.list.holder;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bralerex.tools.R;
import app.drag.sort.ViewHolder;
import app.ui.list.state.ModuleState;

/**
 * Status row shown while the wrapped section loads: a progress bar and the state's message.
 */
public class ContentHolder extends ViewHolder<ModuleState> {

    public ContentHolder(@NonNull ViewGroup parent) {
        super(R.layout.layout_list_loading, parent);
    }

    @Override
    public void bindItem(ModuleState moduleState, int position, int adapterPosition) {
        TextView messageTv = findView(R.id.tv_loading_message);
        // No message leaves the text empty and only the progress bar shows.
        messageTv.setText(moduleState.getMessage() == null ? "" : moduleState.getMessage());
    }
}

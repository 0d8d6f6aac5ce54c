/*
 * View holder that caches findViewById results for its row by id in a SparseArray, so repeated
 * binds skip the view-tree search.
 */
package app.tree.adapter;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SparseViewHolder extends RecyclerView.ViewHolder {

    public final SparseArray<View> views = new SparseArray<>();

    public SparseViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        // The unchecked cast means a wrong target type fails with ClassCastException at the
        // caller.
        T view = (T) views.get(viewId);

        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }

        return view;
    }


}

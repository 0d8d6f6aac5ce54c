/*
 * Shows several sections as one RecyclerView list. Item count, view types and the mapping from
 * positions to sections are delegated to an ItemAdapter. Each bind finds the section that owns a
 * global position and converts it to a local index. It gives the holder that section's drag
 * callback, RecyclerView and click handlers, then binds the item. Holder creation goes to the
 * section that owns the view type, except view type -1, and window attach and detach events are
 * passed on to the holder.
 */
package app.drag.sort;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.list.contract.ItemAdapter;
import app.list.holder.SimplePositionHolder;

public class SectionAdapter extends RecyclerView.Adapter<ViewHolder> {
    /**
     * Read only by createItemAdapter, which the constructor calls; changing it later affects only
     * later calls.
     */
    public boolean grouped = false;
    public ItemAdapter itemAdapter;

    public SectionAdapter(BaseSectionAdapter... sectionAdapters) {
        itemAdapter = createItemAdapter(sectionAdapters);
    }

    @Override
    public int getItemCount() {
        return itemAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return itemAdapter.getItemViewType(position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Passes the layout manager present at attach time; a manager set afterwards is not
        // forwarded here.
        itemAdapter.setLayoutManager(recyclerView.getLayoutManager());
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    public ItemAdapter createItemAdapter(BaseSectionAdapter... sectionAdapters) {
        if (grouped) {
            return new GroupSectionManager(this, sectionAdapters);
        } else {
            return new SectionAdapter2(this, sectionAdapters);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        //Se está enviando de forma global por lo que se debe ubicar por la posición a que sección
        //corresponde.
        BaseSectionAdapter section = itemAdapter.getSection(position);
        // index counts within the section's own data; both it and the global position reach bind.
        int index = itemAdapter.getLocalPosition(section, position);
        Object item = section.getItem(index);

        //Se establecen los valores replicados a todos los items
        holder.setDragCallback(section.getDragCallback());
        holder.setRecyclerView(section.getRecyclerView());
        // The section's click and long-click handlers reach the holder here; bind attaches them
        // to the item view.
        holder.setClickBinder(section.getItemBinder());
        holder.setLongClickFilter(section.getItemFilter());

        // A null payload list asks the holder for a full bind.
        holder.bind(item, index, position, null);
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull ViewHolder holder) {
        return super.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onDetach();
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type -1 gets a SimplePositionHolder instead of asking a section.
        if (viewType == -1) {
            //Caso especial
            return new SimplePositionHolder(parent);
        } else {
            //Se obtiene la sección al que corresponde ese viewType
            return itemAdapter.getSectionForViewType(viewType)
                    .onCreateViewHolder(parent, itemAdapter.getPositionInSection(viewType));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Unlike the full bind, this path does not reassign the click binder or the long-click
        // filter.
        if (payloads != null && !payloads.isEmpty()) {
            BaseSectionAdapter section = itemAdapter.getSection(position);

            //Se establecen los valores replicados a todos los items
            holder.setDragCallback(section.getDragCallback());
            holder.setRecyclerView(section.getRecyclerView());

            int index = itemAdapter.getLocalPosition(section, position);
            Object item = section.getItem(index);
            holder.bind(item, index, position, payloads);
        } else {
            //Se re-rutea el enlace de datos
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Forwarded so the holder can react to becoming visible, paired with onDetach above.
        holder.onViewAttached();
    }
}

/*
 * Base for sections whose rows all inflate one layout resource. createViewHolder builds an
 * anonymous ViewHolder for layoutRes that forwards bindItem to onBind and bindPayload to
 * bindWithPayloads. By default a payload bind is a full onBind, so subclasses override
 * bindWithPayloads to apply partial updates.
 */
package app.drag.sort;

import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import java.util.List;

/**
 * Base adapter for layouts, using a convenient way to configure new adapters
 * and their data.
 */
public abstract class LayoutAdapter<T> extends BaseSectionAdapter<T> {
    public final int layoutRes;

    public LayoutAdapter(@LayoutRes int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public abstract void onBind(ViewHolder<T> holder, T item, int index, int position);

    public void bindWithPayloads(ViewHolder<T> holder, T item, int index, int position, List<Object> payloads) {
        //Configurado método compatible con las dos apis
        onBind(holder, item, index, position);
    }

    @Override
    public ViewHolder<T> createViewHolder(ViewGroup container, int viewType) {
        // viewType is ignored, since every row uses the same layout.
        return new ViewHolder<T>(layoutRes, container) {
            @Override
            public void bindItem(T item, int index, int position) {
                LayoutAdapter.this.onBind(this, item, index, position);
            }

            @Override
            public void bindPayload(T item, int index, int position, List<Object> payloads) {
                LayoutAdapter.this.bindWithPayloads(this, item, index, position, payloads);
            }
        };
    }
}

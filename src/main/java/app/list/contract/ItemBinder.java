/*
 * Binds one item's data, given its item position and adapter position.
 */
package app.list.contract;

public interface ItemBinder<T> {
    void bind(T itemData, int position, int adapterPosition);
}

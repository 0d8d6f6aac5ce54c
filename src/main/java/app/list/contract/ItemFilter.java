/*
 * Decides whether an item at its item and adapter positions is accepted.
 */
package app.list.contract;

public interface ItemFilter<T> {
    boolean accept(T itemData, int position, int adapterPosition);
}

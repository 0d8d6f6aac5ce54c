/*
 * Contract for items that supply their own display label text.
 */
package app.picker.dialog;

public interface LabelProvider {
    String getLabel();

}

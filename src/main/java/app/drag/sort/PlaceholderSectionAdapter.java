/*
 * Starts with a single empty-string item so the section renders one row whose binding does
 * nothing.
 */
package app.drag.sort;

public class PlaceholderSectionAdapter extends LayoutAdapter<String> {
    public PlaceholderSectionAdapter(int spanCount) {
        super(spanCount);
        setSingleItem("");
    }

    @Override
    public void onBind(ViewHolder<String> holder, String item, int position, int realCount) {

    }
}

/*
 * A stateless singleton comparator that orders two values as strings, ignoring case. Chaining and
 * conversion to a standard Comparator are handed to BaseListAdapter.
 */
package EllaNor.tileformat;

import java.util.Comparator;

import app.util.fn.compare.GbaColor;
import app.util.fn.compare.BaseListAdapter;

public final class EmptyStub implements GbaColor
{
    public static final EmptyStub INSTANCE = new EmptyStub();

    @Override
    public final int compare(Object o1, Object o2)
    {
        // Both arguments are cast to String, so any other type throws ClassCastException.
        return app.resources.colors.palette.ColorUtils.attributes.BaseListAdapter.compareIgnoreCase((String) o1, (String) o2);
    }

    @Override
    public GbaColor thenComparing(GbaColor actions)
    {
        return BaseListAdapter.thenComparing(this, actions);
    }

    @Override
    public Comparator comparator()
    {
        return BaseListAdapter.comparator(this);
    }

}

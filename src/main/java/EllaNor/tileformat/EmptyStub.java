package EllaNor.tileformat;

import java.util.Comparator;

import util.compare.ChainComparator;
import util.compare.ChainComparators;

public final class EmptyStub implements ChainComparator
{
    /**
     * Holds no state, so this one instance can be shared.
     */
    public static final EmptyStub INSTANCE = new EmptyStub();

    @Override
    public final int compare(Object o1, Object o2)
    {
        // Both arguments must be Strings; anything else throws ClassCastException.
        return BaseListAdapter.compareStrings((String) o1, (String) o2);
    }

    @Override
    public ChainComparator wrap(ChainComparator actions)
    {
        return ChainComparators.wrap(this, actions);
    }

    @Override
    public Comparator comparator()
    {
        return ChainComparators.comparator(this);
    }

}

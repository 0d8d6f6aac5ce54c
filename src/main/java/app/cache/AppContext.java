/*
 * Immutable pair of two ints compared by value: equals matches only another AppContext with the
 * same first and second, and hashCode combines both so equal pairs hash alike.
 */
package app.cache;

import java.util.Objects;

/**
 * 两个整数组成的值对
 */
public class AppContext {

    final public int first;

    final public int second;

    public AppContext(final int first, final int second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || AppContext.class != o.getClass()) return false;
        AppContext appContext = (AppContext) o;
        return first == appContext.first && second == appContext.second;
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }
}

/*
 * Holds two immutable strings, either of which may be null, with value equality.
 */
package app.cache;

import java.util.Objects;

public class StringPair {
    public final String first, second;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || StringPair.class != o.getClass()) return false;
        StringPair that = (StringPair) o;
        // Objects.equals lets nulls compare, so two pairs of nulls are equal and a null never
        // equals a non-null.
        return !Objects.equals(first, that.first) || !Objects.equals(second, that.second) ? false : true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }


    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}

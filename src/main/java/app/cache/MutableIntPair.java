/*
 * Holds a pair of ints that decides equality, plus a separate value that equality ignores.
 */
package app.cache;

import java.util.Objects;

public class MutableIntPair {

    public int first;
    public int second;

    public int value = 0;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || MutableIntPair.class != o.getClass()) return false;
        MutableIntPair that = (MutableIntPair) o;
        // The value field takes no part, so [1,2] with value 5 equals [1,2] with value 0.
        return first == that.first && second == that.second;
    }

    @Override
    public int hashCode() {
        // Changing first or second while the object is a hash key changes its hash.
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "[" + first + "," + second + "]";
    }

    public MutableIntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}

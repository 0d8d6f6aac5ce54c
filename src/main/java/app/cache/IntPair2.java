/*
 * Holds two mutable ints with value equality, so pairs can serve as map keys or set members.
 */
package app.cache;

import androidx.annotation.NonNull;

import java.util.Objects;

public class IntPair2 {
    public int first, second;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Matching the exact class keeps subclasses from ever equalling an IntPair2.
        if (o == null || IntPair2.class != o.getClass()) return false;
        IntPair2 intPair = (IntPair2) o;
        return first == intPair.first && second == intPair.second;
    }

    public boolean isSame() {
        return first == second;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps the two consistent.
        return Objects.hash(first, second);
    }

    @NonNull
    @Override
    public String toString() {
        return "IntPair{first=" + first + ", second=" + second + '}';
    }


    public IntPair2(int a, int b) {
        this.first = a;
        this.second = b;
    }

    public IntPair2(int a) {
        // Repeats the one value in both slots, so isSame returns true.
        this(a, a);
    }

    public IntPair2() {
        this(0);
    }
}

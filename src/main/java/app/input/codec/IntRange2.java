/*
 * Holds a pair of ints kept in ascending order and formats them, singly or as a comma-joined list,
 * in decimal or uppercase hex.
 */
package app.input.codec;

import java.util.List;

public class IntRange2 {
    public int start;
    public int end;

    public IntRange2(int start, int end) {
        // Swaps when needed so start <= end: (9, 3) gives start 3, end 9.
        if (start < end) {
            this.start = start;
            this.end = end;
        } else {
            this.start = end;
            this.end = start;
        }
    }

    /**
     * Null or empty yields ""; otherwise the hex forms are comma-joined, e.g. (10,15) and (3,3)
     * give "A-F,3".
     */
    public static String join(List<IntRange2> rangeList) {
        if (rangeList == null || rangeList.size() == 0)
            return "";

        StringBuilder builder = new StringBuilder();

        for (IntRange2 range : rangeList) {
            if (builder.length() > 0)
                builder.append(",");

            builder.append(range.toHexString());
        }

        return builder.toString();
    }


    @Override
    public String toString() {
        return start == end
                ? String.valueOf(start)
                : start + "-" + end;
    }

    public String toHexString() {
        return start == end
                ? Integer.toHexString(start).toUpperCase()
                : Integer.toHexString(start).toUpperCase() + "-" + Integer.toHexString(end).toUpperCase();
    }
}

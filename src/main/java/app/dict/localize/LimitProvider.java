/*
 * Supplies the number of valid positions for a given IndexRange.
 */
package app.dict.localize;

public interface LimitProvider {
    int getCount(IndexRange forwarder);
}

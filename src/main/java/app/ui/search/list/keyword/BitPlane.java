/*
 * Plain holder of four public mutable fields, without behavior or checks.
 */
package app.ui.search.list.keyword;

public class BitPlane {
    public int size;
    public boolean enabled;
    public int index;
    public int offset;
}

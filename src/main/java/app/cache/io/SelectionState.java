/*
 * Holds four state strings that start as the "-----" placeholder, a default label, and a set of
 * CoverSection listeners.
 */
package app.cache.io;

import java.util.HashSet;
import java.util.Set;

public class SelectionState {
    public String primaryState = "-----";
    public String secondaryState = "-----";
    public String tertiaryState = "-----";
    public String quaternaryState = "-----";
    public String defaultLabel = "文件未选择";

    /**
     * Being a HashSet, adding an equal listener twice keeps only one entry.
     */
    public final Set<CoverSection> listeners = new HashSet<CoverSection>();

    public void addListener(CoverSection l) { listeners.add(l); }
    public boolean contains(CoverSection l) { return listeners.contains(l); }
    /**
     * True once primaryState differs from the placeholder, and throws if it is null.
     */
    public boolean hasPrimaryState() { return primaryState.equals("-----") == false; }
}

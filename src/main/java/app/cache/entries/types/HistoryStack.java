/*
 * Keeps a linear undo/redo log of edits to EmptyStub entries in a TileSet. push opens a new entry,
 * drops any redoable tail and makes it current; recordChange then folds value changes into that
 * current entry, so a push must come first. undo and redo move index back and forth, replaying a
 * creation, a deletion or field edits by the entry key's prefix.
 */
package app.cache.entries.types;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.cache.bitmap.TileSet;
import app.cache.IntPair2;

/**
 * Linear undo/redo log over a TileSet. keys holds entry order; index points at the last applied
 * entry, or is -1 when none is applied.
 */
public class HistoryStack
{
    /**
     * Per-entry record: the affected entry and, per parameter name, its first old value and its
     * latest new value.
     */
    public static class EmptyHolder
    {
        public EmptyStub state = null;
        public Map<String, IntPair2> values = new HashMap<>();

        /**
         * Repeated sets of one parameter keep the first old value and overwrite only the new one,
         * e.g. set("x",1,2) then set("x",2,5) stores (1,5).
         */
        public void set(String param, int oldValue, int newValue)
        {
            IntPair2 pair = values.get(param);
            if (pair != null)
            {
                pair.second = newValue;
            }
            else
            {
                values.put(param, new IntPair2(oldValue, newValue));
            }
        }
    }

    public final Map<String, EmptyHolder> states = new HashMap<>();
    public final List<String> keys = new ArrayList<>();
    public final TileSet sheet;
    public EmptyHolder current = null;
    public int index = -1;

    public HistoryStack(TileSet sheet)
    {
        this.sheet = sheet;
    }

    public boolean canRedo()
    {
        return index < keys.size() - 1;
    }

    public boolean canUndo()
    {
        return index >= 0;
    }

    /**
     * With five entries and index 2 after two undos, the loop removes the last two keys and their
     * states, so the new key lands at index 3.
     */
    public void push(@Nullable EmptyStub state, String suffix)
    {
        // drop entries that could still be redone
        while (index < keys.size() - 1)
        {
            String key = keys.remove(keys.size() - 1);
            states.remove(key);
        }

        current = new EmptyHolder();
        current.state = state;
        // the key's leading text ("create", "delete" or none) selects how undo/redo replays the entry
        String key = suffix + UUID.randomUUID().toString();
        states.put(key, current);
        keys.add(key);
        index = keys.size() - 1;
    }

    public void recordChange(String param, int oldValue, int newValue)
    {
        // current is null until the first push and again after clear, so this needs a prior push.
        current.set(param, oldValue, newValue);
    }

    public void undo()
    {
        if (index < 0) return;

        String key = keys.get(index);
        EmptyHolder last = states.get(key);
        if (last == null) return;

        // Undoing a creation removes the entry, then resyncs that class's count to its list size.
        if (key.startsWith("create"))
        {
            sheet.removeEntry(last.state, false);
            sheet.setCount(last.state.getClass(), sheet.getListFor(last.state.getClass()).size(), false);
        }
        else if (key.startsWith("delete"))
        {
            sheet.addEntry(last.state, false);
            sheet.setCount(last.state.getClass(), sheet.getListFor(last.state.getClass()).size(), false);
        }
        else
        {
            // Plain edits are undone by restoring each parameter's first old value.
            last.values.forEach((key2, values) -> last.state.setNamedValue(key2, values.first));
        }

        index--;
    }

    public void push(@Nullable EmptyStub state)
    {
        push(state, "");
    }

    /**
     * Starts an edit entry for state, as the map-event panels name it: push(state).
     */
    public void markDirty(@Nullable EmptyStub state)
    {
        push(state);
    }

    public void clear()
    {
        // Resets to the empty state, where neither undo nor redo is possible.
        states.clear();
        keys.clear();
        current = null;
        index = -1;
    }

    public void redo()
    {
        if (index >= keys.size() - 1) return;

        // The pre-increment picks the entry just after the last applied one, and it counts as
        // applied from here on.
        String key = keys.get(++index);
        EmptyHolder last = states.get(key);
        if (last == null) return;

        if (key.startsWith("create"))
        {
            sheet.addEntry(last.state, false);
            sheet.setCount(last.state.getClass(), sheet.getListFor(last.state.getClass()).size(), false);
        }
        else if (key.startsWith("delete"))
        {
            sheet.removeEntry(last.state, false);
            sheet.setCount(last.state.getClass(), sheet.getListFor(last.state.getClass()).size(), false);
        }
        else
        {
            // Reapplies each parameter's latest new value.
            last.values.forEach((key2, values) -> last.state.setNamedValue(key2, values.second));
        }
    }
}

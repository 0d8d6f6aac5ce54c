/*
 * Keeps a stack of names, each paired by index with an integer level held in a parallel list. Push
 * and pop always change both lists together.
 */
package app.editor.callback;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class Layer {

    public final List<String> names = new ArrayList();
    public final List<Integer> levels = new ArrayList();

    // Pushing a name that is already present cuts the stack back to that entry.
    public void push(String str, int i) {
        int indexOf = this.names.indexOf(str);
        if (indexOf == -1) {
            this.names.add(str);
            this.levels.add(Integer.valueOf(i));
            return;
        }
        // The copies are needed because the loop reads the old entries after clearing. The
        // existing entry keeps its old level and i is dropped: with names [a,b,c], push("b",5)
        // leaves [a,b].
        ArrayList arrayList = new ArrayList(this.names);
        ArrayList arrayList2 = new ArrayList(this.levels);
        this.names.clear();
        this.levels.clear();
        for (int i2 = 0; i2 <= indexOf; i2++) {
            this.names.add((String) arrayList.get(i2));
            this.levels.add((Integer) arrayList2.get(i2));
        }
    }

    public boolean isEmpty() {
        return this.names.isEmpty();
    }

    public Pair<String, Integer> pop() {
        // On an empty stack this throws IndexOutOfBoundsException, so check isEmpty first.
        return new Pair<>(this.names.remove(this.names.size() - 1), this.levels.remove(this.levels.size() - 1));
    }
}

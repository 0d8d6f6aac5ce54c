/*
 * Keeps a set of distinct strings, and toList copies them into a new list whose order follows
 * hash-set iteration, not insertion.
 */
package app.jstype;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EmptyStub {
	public final Set<String> items = new HashSet<>();

	public void add(String item) {
		items.add(item);
	}

	public void clear() {
		items.clear();
	}

	public List<String> toList() {
		return new ArrayList<>(items);
	}
}

/*
 * Keeps Comparables in a binary min-heap laid out in a Vector, where slot i has its children at
 * 2i+1 and 2i+2 and is never greater than either. insert adds at the end and sifts up, and remove
 * takes slot 0 and sifts the former last element down from the root; both move a hole and write
 * the travelling element once.
 */
package c3d.util;

import java.util.Vector;

/**
 * A binary heap of Comparables; remove() takes out the least.
 */
public class Heap {
	private Vector items_ = new Vector();

	public boolean empty() {
		return items_.isEmpty();
	}

	public void reset() {
		items_.removeAllElements();
	}

	public void insert(Comparable c) {
		items_.addElement(c);
		int i = items_.size() - 1;
		while (i > 0) {
			// Parent of slot i, for example slot 4 gives (4-1)/2 = 1.
			int parent = (i - 1) / 2;
			// Stopping on equality leaves equal elements where they are.
			if (at(parent).compareTo(c) <= 0)
				break;
			items_.setElementAt(items_.elementAt(parent), i);
			i = parent;
		}
		items_.setElementAt(c, i);
	}

	/**
	 * @return the least element, or null when the heap is empty
	 */
	public Comparable remove() {
		int n = items_.size();
		if (n == 0)
			return null;
		Comparable least = at(0);
		Comparable last = at(n - 1);
		// The last slot is dropped before sifting, so n is now the size after removal.
		items_.removeElementAt(--n);
		if (n > 0) {
			int i = 0;
			for (;;) {
				int child = 2 * i + 1;
				if (child >= n)
					break;
				// Follow the smaller child, so the one promoted is never greater than its sibling.
				if (child + 1 < n && at(child + 1).compareTo(at(child)) < 0)
					child++;
				if (last.compareTo(at(child)) <= 0)
					break;
				items_.setElementAt(items_.elementAt(child), i);
				i = child;
			}
			items_.setElementAt(last, i);
		}
		return least;
	}

	private Comparable at(int i) {
		return (Comparable) items_.elementAt(i);
	}
}

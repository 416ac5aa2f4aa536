// Stand-in for ObjectSpace JGL's DList (a doubly linked list), which no
// registry serves: only the members this project calls, on java.util.Vector.
package com.objectspace.jgl;

import java.util.Enumeration;
import java.util.Vector;

public class DList {
    final Vector items = new Vector();

    public void pushBack(Object obj) {
        items.addElement(obj);
    }

    public void pushFront(Object obj) {
        items.insertElementAt(obj, 0);
    }

    // Removes every element equal to obj; returns how many went.
    public int remove(Object obj) {
        int n = 0;
        while (items.removeElement(obj))
            n++;
        return n;
    }

    public Object front() {
        return items.firstElement();
    }

    public Object back() {
        return items.lastElement();
    }

    public void clear() {
        items.removeAllElements();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public Enumeration elements() {
        return items.elements();
    }

    public DListIterator begin() {
        return new DListIterator(this, 0);
    }

    public DListIterator end() {
        return new DListIterator(this, items.size());
    }
}

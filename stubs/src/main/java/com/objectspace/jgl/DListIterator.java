// Stand-in for ObjectSpace JGL's DListIterator: a position in a DList,
// only the members this project calls.
package com.objectspace.jgl;

public class DListIterator {
    final DList list;
    int index;

    DListIterator(DList list, int index) {
        this.list = list;
        this.index = index;
    }

    public void advance() {
        index++;
    }

    public void retreat() {
        index--;
    }

    public boolean atBegin() {
        return index == 0;
    }

    public Object clone() {
        return new DListIterator(list, index);
    }

    public Object get() {
        return list.items.elementAt(index);
    }

    public boolean equals(Object o) {
        return o instanceof DListIterator
            && ((DListIterator) o).list == list
            && ((DListIterator) o).index == index;
    }

    public int hashCode() {
        return index;
    }
}

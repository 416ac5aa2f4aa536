// Stand-in for ObjectSpace JGL's ReverseIterator: walks a DList backwards
// from the given position, as an Enumeration.
package com.objectspace.jgl.util;

import com.objectspace.jgl.DListIterator;

import java.util.Enumeration;

public class ReverseIterator implements Enumeration {
    private final DListIterator it;

    public ReverseIterator(DListIterator position) {
        it = (DListIterator) position.clone();
    }

    public boolean hasMoreElements() {
        return !it.atBegin();
    }

    public Object nextElement() {
        it.retreat();
        return it.get();
    }
}

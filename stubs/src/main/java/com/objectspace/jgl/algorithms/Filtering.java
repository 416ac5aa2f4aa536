// Stand-in for ObjectSpace JGL's Filtering algorithms: select only.
package com.objectspace.jgl.algorithms;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.UnaryPredicate;

import java.util.Enumeration;

public final class Filtering {
    private Filtering() {
    }

    // A new DList of the elements that satisfy the predicate, in order.
    public static DList select(DList list, UnaryPredicate predicate) {
        DList result = new DList();
        for (Enumeration e = list.elements(); e.hasMoreElements(); ) {
            Object obj = e.nextElement();
            if (predicate.execute(obj))
                result.pushBack(obj);
        }
        return result;
    }
}

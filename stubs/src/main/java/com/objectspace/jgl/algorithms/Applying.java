// Stand-in for ObjectSpace JGL's Applying algorithms: forEach only.
package com.objectspace.jgl.algorithms;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.UnaryFunction;

import java.util.Enumeration;

public final class Applying {
    private Applying() {
    }

    // Applies the function to each element in order; returns the function.
    public static UnaryFunction forEach(DList list, UnaryFunction function) {
        for (Enumeration e = list.elements(); e.hasMoreElements(); )
            function.execute(e.nextElement());
        return function;
    }
}

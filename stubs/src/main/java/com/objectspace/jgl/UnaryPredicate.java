// Stand-in for ObjectSpace JGL's UnaryPredicate.
package com.objectspace.jgl;

public interface UnaryPredicate {
    boolean execute(Object obj);
}

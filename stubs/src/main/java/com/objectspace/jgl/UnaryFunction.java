// Stand-in for ObjectSpace JGL's UnaryFunction.
package com.objectspace.jgl;

public interface UnaryFunction {
    Object execute(Object obj);
}

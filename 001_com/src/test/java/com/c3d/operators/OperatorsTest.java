/*
 * Checks the Doperator binary operators on Numeric and Bool atoms: arithmetic and comparison on
 * numbers, PLUS and TIMES acting as or and and on booleans, undefined results for MINUS and DIVIDE
 * with a Bool, equality across types, plus Encode and SUBS on a non-structure.
 */
package com.c3d.operators;

import static org.junit.Assert.*;

import com.c3d.util.atomic.Bool;
import com.c3d.util.atomic.Numeric;
import com.c3d.util.atomic.Universal;

import org.junit.Test;

public class OperatorsTest {
    /**
     * Unwraps a result as a double; the cast throws ClassCastException when an operator returns
     * anything but a Numeric.
     */
    static double v(Universal u) { return ((Numeric) u).doubleValue(); }

    @Test
    public void numericArithmeticAndComparison() {
        Numeric six = new Numeric(6), two = new Numeric(2);
        assertEquals(8.0, v(Doperator.PLUS.apply(six, two)), 0);
        assertEquals(4.0, v(Doperator.MINUS.apply(six, two)), 0);
        assertEquals(12.0, v(Doperator.TIMES.apply(six, two)), 0);
        assertEquals(3.0, v(Doperator.DIVIDE.apply(six, two)), 0);
        // Division by zero yields infinity rather than an exception.
        assertTrue(Double.isInfinite(v(Doperator.DIVIDE.apply(six, new Numeric(0)))));
        assertEquals(Bool.True, Doperator.LT.apply(two, six));
        // Comparing a number with a Bool gives False, not the undefined value.
        assertEquals(Bool.False, Doperator.LT.apply(six, Bool.True));
        assertEquals(Bool.True, Doperator.EQ.apply(new Numeric(2.0), two));
        assertSame(six, new Identity().apply(six));
    }

    @Test
    public void boolLogicAndMixedOperands() {
        assertEquals(Bool.True, Doperator.PLUS.apply(Bool.False, Bool.True));
        assertEquals(Bool.False, Doperator.TIMES.apply(Bool.True, Bool.False));
        // A Numeric mixes with a Bool here: 1 acts as true under PLUS and 0 as false under TIMES.
        assertEquals(Bool.True, Doperator.PLUS.apply(new Numeric(1), Bool.False));
        assertEquals(Bool.False, Doperator.TIMES.apply(new Numeric(0), Bool.True));
        assertSame(Universal.undefinedValue, Doperator.MINUS.apply(Bool.True, Bool.False));
        assertSame(Universal.undefinedValue, Doperator.DIVIDE.apply(new Numeric(1), Bool.True));
        // equality follows the left operand
        assertEquals(Bool.True, Doperator.EQ.apply(Bool.True, new Numeric(1.7)));
        assertEquals(Bool.False, Doperator.EQ.apply(new Numeric(1), Bool.True));
    }

    @Test
    public void encodeAndSubscriptOfANonStructure() {
        assertEquals(Doperator.TIMES_code, Doperator.Encode(Doperator.TIMES));
        // A freshly made Plus encodes as NIL_code, while the TIMES constant gets its own code.
        assertEquals(Doperator.NIL_code, Doperator.Encode(new Plus()));
        // Subscripting a number returns the shared undefined value rather than throwing.
        assertSame(Universal.undefinedValue, Doperator.SUBS.apply(new Numeric(3), new Numeric(0)));
    }
}

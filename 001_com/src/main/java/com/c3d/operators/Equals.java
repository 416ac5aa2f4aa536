package com.c3d.operators;

import com.c3d.util.atomic.Bool;
import com.c3d.util.atomic.Universal;

/***************************************************************************
 ** test for equality: compares two Universals and
 ** returns true if equal else false
 **
 **************************************************************************/
public class Equals extends Doperator {

	/**
	 * Compares the two operands.
	 * 
	 * @param l the left operand
	 * @param r the right operand
	 * @return 		New "Bool" object (Universal) - a truth value with
	 *              the value True if the two Universal arguments are
	 *              equal.
	 */
	public Universal apply(Universal l, Universal r) {

		// The result depends on the left operand's equals. Bool(true) = Numeric(1) is true, but
		// Numeric(1) = Bool(true) is false.
		return new Bool(l.equals(r));
	}

	/**
	 * @return 		Comparison String
	 */
	public String toString() {

		return "=";
	}
}

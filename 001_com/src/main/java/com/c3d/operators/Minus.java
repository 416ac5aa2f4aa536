package com.c3d.operators;

import com.c3d.util.atomic.Universal;

/***************************************************************************
 ** 
 ** a subtraction.
 **
 **************************************************************************/
public class Minus extends Doperator {

	/**
	 * Subtracts the right operand from the left one.
	 * 
	 * @param l the minuend
	 * @param r the subtrahend
	 * @return the difference
	 */
	public Universal apply(Universal l, Universal r) {
		
		// Delegates to the left operand. For a Numeric minus a non-Numeric the result is
		// undefinedValue.
		return l.minus(r);
	}

	public String toString() {

		return "-";
	}
}

package com.c3d.operators;

import com.c3d.util.atomic.Universal;

/***************************************************************************
 **
 ** Dyadic division operator.
 **
 **************************************************************************/
public class Divide extends Doperator {

	/**
	 * Divides the left operand by the right one.
	 * 
	 * @param l the dividend
	 * @param r the divisor
	 * @return the quotient
	 */
	public Universal apply(Universal l, Universal r) {

		// The left operand's own divide decides the result, e.g. a Numeric divided by a Bool gives
		// undefinedValue.
		return l.divide(r);
	}

	/**
	 * @return the division sign
	 */
	public String toString() {

		return "\u00f7";
	}
}

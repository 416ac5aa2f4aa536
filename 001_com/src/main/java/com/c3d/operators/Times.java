package com.c3d.operators;

import com.c3d.util.atomic.Universal;

/***************************************************************************
 **  a multiplication: returns the product of the
 **  Universal arguments
 **
 **************************************************************************/
public class Times extends Doperator {

	/**
	 * Multiplies the two operands.
	 * 
	 * @param l the left operand
	 * @param r the right operand
	 * @return the product
	 */
	public Universal apply(Universal l, Universal r) {
		
		// A Numeric times a non-Numeric is passed to other.times(this), so the right operand's
		// type decides the result.
		return l.times(r);
	}

	/**
	 * @return the multiplication sign
	 */
	public String toString() {

		return "\u00d7";
	}
}

package com.c3d.operators;

import com.c3d.util.atomic.Universal;

/***************************************************************************
 **  addition. The universal objects are
 **  added to one another, and the result is returned.
 ***************************************************************************/
public class Plus extends Doperator {

	/**
	 * the apply routes the message down 
	 * 	   to the left operand's own implementation
	 *     of addition
	 * @param l the left operand
	 * @param r the right operand
	 * @return the sum
	 */
	public Universal apply(Universal l, Universal r) {

		// A Numeric plus a non-Numeric hands off to other.plus(this), so mixed types take the
		// right operand's rules.
		return l.plus(r);
	}

	/**
	 * @return the plus sign
	 */
	public String toString() {
		return "+";
	}
}

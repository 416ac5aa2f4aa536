package com.c3d.operators;

import com.c3d.structured.Subscriptable;
import com.c3d.util.atomic.Universal;

/**
 * Subscript operator: subscripts a Subscriptable left operand
 * with the right operand.
 **/
public class Subscript extends Doperator {

	/**
	 * Subscripts the left operand.
	 * 
	 * @param l the structure to subscript
	 * @param r the subscript
	 * @return the subscripted element, or Universal.undefinedValue if l is
	 *         not Subscriptable
	 */
	public Universal apply(Universal l, Universal r) {
		
		// A left operand that is not Subscriptable gives undefinedValue rather than an exception.
		// r goes to the Universal overload.
		if (l instanceof Subscriptable) {
			return ((Subscriptable) l).subscript(r);
		}
		else {
			return Universal.undefinedValue;
		}
	}

	/**
	 * @return the subscript symbol
	 */
	public String toString() {

		return "_";
	}
}

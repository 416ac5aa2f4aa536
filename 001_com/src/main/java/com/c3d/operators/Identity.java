package com.c3d.operators;

import com.c3d.util.atomic.Universal;

/***************************************************************************
 **
 ** Identity operator on primitive Universals.
 **
 **************************************************************************/
public class Identity extends Moperator {

	public Identity() {
	}

	/**
	 * Returns the argument unchanged.
	 * 
	 * @param x the operand
	 * @return the operand itself
	 */
	public Universal apply(Universal x) {

		// Returns the same instance, not a copy, so changes to the result affect the argument.
		return x;
	}
	
	/**
	 * @return the operator symbol
	 */
	public String toString() {

		return "\u00ef";
	}
}

package com.c3d.operators;

import com.c3d.util.atomic.Universal;

/**
 * Abstract class for monadic operators.
 */
abstract public class Moperator {

	/**
	 * applies the operator.
	 * 
	 * @param x the operand
	 * @return the result of applying the operator to the Universal argument
	 */
	abstract public Universal apply(Universal x);
}

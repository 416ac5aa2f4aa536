package com.c3d.operators;

import com.c3d.util.atomic.Universal;

/**
 * Abstract class for dyadic operators.
 *
 * Each operator has an integer encoding so that it can travel through PVM.
 */
abstract public class Doperator {

	/**
	 * Equality operator
	 *
	 *@see Equals
	 */
	public final static Doperator EQ	= new Equals();
   
	/**
	 * Equality code
	 */
	public final static int EQ_code	= 1;
   

	/**
	 * Addition operator
	 *
	 *@see Plus
	 */
	public final static Doperator PLUS	= new Plus();
	/**
	 * Plus code
	 */
	public final static int PLUS_code	= 2;

	/**
	 * Subtraction operator
	 * 
	 * @see Minus
	 */
	public final static Doperator MINUS	= new Minus();
	/**
	 * Minus code
	 */
	public final static int MINUS_code	= 3;

	/**
	 * Multiplication operator
	 * 
	 * @see Times
	 */
	public final static Doperator TIMES	= new Times();
	/**
	 * Times code
	 */
	public final static int TIMES_code	= 4;

	/**
	 * Division operator
	 * 
	 * @see Divide
	 */
	public final static Doperator DIVIDE	= new Divide();
	/**
	 * Divide code
	 */
	public final static int DIVIDE_code 	= 5;

	/**
	 * Less-than operator
	 * 
	 * @see LessThan
	 */
	public final static Doperator LT 	= new LessThan();
	/**
	 * LessThan code
	 */
	public final static int LT_code 	= 6;

	/**
	 * Subscript operator
	 * 
	 * @see Subscript
	 */
	public final static Doperator SUBS 	= new Subscript();
	/**
	 * Subscript code
	 */
	public final static int SUBS_code 	= 7;
	
	/**
	 * Project code
	 */
	public final static int PROJ_code 	= 8;

	/**
	 * Nil code
	 */
	public final static int NIL_code 	= 0;

	/**
	 * Returns the integer code of a known operator.
	 * 
	 * @param op the operator to encode
	 * @return the operator's code, or NIL_code if it is not a known operator
	 */
	public static int Encode(Doperator op) {
		
		// Matches by identity, so only the shared static instances encode. A freshly constructed
		// Plus yields NIL_code.
		if (op == EQ)
			return EQ_code;
		if (op == PLUS)
			return PLUS_code;
		if (op == MINUS)
			return MINUS_code;
		if (op == TIMES)
			return TIMES_code;
		if (op == DIVIDE)
			return DIVIDE_code;
		if (op == LT)
			return LT_code;
		// No projection instance exists here, so Encode never returns PROJ_code. Codes must stay
		// distinct, and 0 is reserved for unknown operators.
		if (op == SUBS)
			return SUBS_code;
		
		/* code not found, return NIL */
		return NIL_code;
	}
	
	/**
	 * applies the operator.
	 * 
	 * @param l the left operand
	 * @param r the right operand
	 * @return the result of applying an operator receiver to the 2
	 *         Universal arguments
	 */
	abstract public Universal apply(Universal l, Universal r);
}

package com.c3d.util.atomic;

/***************************************************************************
 **
 ** Universal
 **
 ** Generalised primitive types: the common interface of the library's
 ** values.
 ** 
 **************************************************************************/
public interface Universal {

	/**
	 * The undefined value (NaN)
	 */
	static Universal undefinedValue = new Numeric(Float.NaN);

	/**
	 * @param x the Universal to concatenate
	 * @return the concatenation
	 */
	Universal concat(Universal x);
	
	/**
	 * @param x the divisor
	 * @return the quotient
	 */
	Universal divide(Universal x);
	
	/**
	 * @return the modulus as a float
	 */
	float fmodulus();
	
	/**
	 * @param x the value to compare with
	 * @return true if this is less than x
	 */
	boolean lessthan(Universal x);
	
	/**
	 * @param x the value to subtract
	 * @return the difference
	 */
	Universal minus(Universal x);
	
	/**
	 * Method - return a new universal element that is the modulus of the
	 * present element.
	 * 
	 * @return the modulus
	 */
	Numeric modulus();
	
	/**
	 * 
	 * @return the number of sub elements of the Structure; ONE for
	 *         numeric.
	 */
	Numeric numberOfElements();
	
	/**
	 * @param x the value to add
	 * @return the sum
	 */
	Universal plus(Universal x);
	
	/**
	 * @param x the multiplier
	 * @return the product
	 */
	Universal times(Universal x);
	
	/**
	 * @return a string representation
	 */
	String toString();
	
	/**
	 * @param param a format character
	 * @return a string representation
	 */
	String toString(char param);
	
}

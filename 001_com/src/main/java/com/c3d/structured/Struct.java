package com.c3d.structured;

import com.c3d.operators.Doperator;
import com.c3d.operators.Moperator;
import com.c3d.util.atomic.Numeric;
import com.c3d.util.atomic.Universal;

import java.util.Enumeration;

/**
 * 
 * Struct:
 * 
 * Universal definition of a structure as something that can be Mapped
 * and Reduced
 */
public interface Struct {

	/**
	 * apply a monadic operator across the structure
	 * 
	 * @param op the operator to apply
	 * @return the resulting structure
	 */
	Universal Map(Moperator op);

	/**
	 * apply a diadic operator across the structure, the order is: lowest
	 * elements first, that is the operator goes right to left
	 * 
	 * @param x the initial argument
	 * @param op the operator to apply
	 * @return the accumulated result
	 */
	Universal Inject(Universal x, Doperator op);
    

	/**
	 * reduce is like an inject with no initial argument
	 * @param op the operator to apply
	 * @return the accumulated result
	 */
	Universal reduce(Doperator op);


	/** concatenate
	 * 
	 * @param s the Universal to append
	 * @return the concatenation
	 */
	Universal concat (Universal s);

	/**
	 * @return an enumeration of the members of the structure
	 */
	java.util.Enumeration members();

	/**
	 * @return the arity of the structure
	 */
	int arity();
	
	/**
	 * @return the modulus of the structure as a float
	 */
	float fmodulus();
	
	/**
	 * @return the number of elements of the structure
	 */
	Numeric numberOfElements();

	/**
	 * @return cardinality of the structure
	 */
	double cardinality();
	
	
	/**
	 * multiply each number element of the structure by r
	 * @param r the multiplier
	 * @return the resulting structure
	 */
	Universal times(double r);

	/**
	 * divide each number element of the structure by other
	 * 
	 * @param other the divisor
	 * @return the resulting structure
	 */
	Universal divide(double other);

	/**
	 * add the value r to each element of the structure.
	 */
	Universal plus(double r);

	/**
	 * subtract other from each element of the structure
	 * 
	 * @param other the value to subtract
	 * @return the resulting structure
	 */
	Universal minus(double other);
	

	

	/**
	 * return a new universal element that is the modulus of the present element.
	 * - blank method for products etc. Note that structure does not extend
	 * Entity.
	 * 
	 * @return the modulus
	 */
	Numeric modulus();
	
	/**
	 * @return the hash code of the structure
	 */
	int hashCode();
}

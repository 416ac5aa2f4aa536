package com.c3d.util.atomic;

import java.io.Serializable;

/***************************************************************************
 *
 * Bool - Class to represent a truth value as true or false
 * 
 **************************************************************************
 */
public class Bool extends Number implements Universal, Serializable {

	/**
	 * The truth value of this Bool
	 */
	public boolean value;
	
	/**
	 * A truth value with the value False
	 */
	public final static Bool False = new Bool(false);  /* as two possible */
																					
	/**
	 * A truth value with the value True
	 */
	public final static Bool True = new Bool(true);

	/**
	 * Constructor for the Bool object
	 * 
	 * @param b the truth value
	 */
	public Bool(boolean b) {

		value = b;
	}

	/**
	 * Method to convert a Bool to an 8-bit Byte value
	 * 
	 * @return 1 for true, 0 for false
	 */
	public byte byteValue() {

		return (byte) (value ? 1 : 0);
	}

	/**
	 * @param other the Universal to concatenate
	 * @return	Concatenation of two Universal objects;
	 * 			In this case, will result in a new Bool object, as concatenating
	 * 			to Bools will automatically generate a bool. eg
	 * 			True concat False = True
	 */
	public Universal concat(Universal other) {

		return plus(other);
	}
	
	
	/**
	 * @param other the divisor
	 * @return Universal.undefinedValue, as division is not defined for Bools
	 */
	public Universal divide(Universal other) {

		return undefinedValue;
	}

	/**
	 * @return 1.0 for true, 0.0 for false
	 */
	public double doubleValue() {

		return (value ? 1.0 : 0.0);
	}

	/**
	 * Another test for equality
	 * 
	 * @param arg the object to compare with
	 * @return True if arg is a number and
	 *         arg's integer value equals this Bool
	 *
	 */
	public boolean equals(Object arg) {

		// Any Number is compared after truncation, so Bool(true) equals Numeric(1.7).
		if (arg instanceof Number) {
			return intValue() == ((Number)arg).intValue();
		}
		else {
			return false;
		}
	}
	
	/**
	 * @return 1.0 for true, 0.0 for false
	 */
	public float floatValue() {

		return (float) (value ? 1.0 : 0.0);
	}
	
	/**
	 * @return the float value of the structure
	 */
	public float fmodulus() {

		return floatValue();
	}
	
	/**
	 * @return the integer value
	 */
	public int hashCode() {
		// Based on intValue, like equals, so equal values share a hash.
		return intValue();
	}
	
	/**
	 * @return 1 for true, 0 for false
	 */
	public int intValue() {

		return value ? 1 : 0;
	}

	/**
	 * @param other the value to compare with
	 * @return true if other is a number whose integer value is greater than
	 *         this Bool's
	 */
	public boolean lessthan(Universal other) {

		// The other value is truncated first: false < Numeric(0.5) is false, because 0.5 becomes
		// 0.
		if (other instanceof Number) {
			int v = ((Number) other).intValue();
			return intValue() < v;
		}
		else {
			return false;
		}
	}
	
	/**
	 * @return the long integer value of the structure
	 */
	public long longValue() {

		return value ? 1 : 0;
	}

	/**
	 * @param other the value to compare with
	 * @return the greater of the two values
	 */
	public Universal max(Universal other) {

		// On a tie or a non-number, this is returned.
		if (lessthan(other))
			return other;
		else
			return this;
	}

	/**
	 * @param other the value to compare with
	 * @return the lesser of the two values
	 */
	public Universal min(Universal other) {

		// On a tie or a non-number, other is returned.
		if (lessthan(other))
			return this;
		else
			return other;
	}
	
	/**
	 * @param other the value to subtract
	 * @return Universal.undefinedValue, as subtraction is not defined for Bools
	 */
	public Universal minus(Universal other) {

		return undefinedValue;
	}
	
	/**
	 * 
	 * @return a new universal element that is the modulus of the present element.
	 */
	public Numeric modulus() {

		// Gives Numeric 1.0 for true and 0.0 for false.
		return new Numeric(doubleValue());
	}
	
	/**
	 * @return Numeric.ONE
	 */
	public Numeric numberOfElements() {

		return Numeric.ONE;
	}

	/**
	 * Logical or.
	 * 
	 * @param other the other operand
	 * @return the disjunction, or Universal.undefinedValue if other is not a number
	 */
	public Universal plus(Universal other) {

		// True returns itself without looking at other, even when other is not a number.
		if (value) {
			return this;
		} else {
			if (other instanceof Bool) {
				return other;
			} else {
				if (other instanceof Number) {
					// Only an integer part of exactly 1 counts as true: Numeric(1.9) gives true,
					// Numeric(2) gives false.
					return new Bool(((Number) other).intValue() == 1);
				} else {
					return undefinedValue;
				}
			}
		}
	}
	
	/**
	 * @return 1 for true, 0 for false
	 */
	public short shortValue() {

		return (short) (value ? 1 : 0);
	}
	
	/**
	 * Logical and.
	 * 
	 * @param other the other operand
	 * @return the conjunction, or Universal.undefinedValue if other is not a number
	 */
	public Universal times(Universal other) {

		// False returns itself whatever other is.
		if (!value) {
			return this;
		} else {
			if (other instanceof Bool) {
				return other;
			} else {
				if (other instanceof Number) {
					// Same truncation rule as plus: Numeric(1.4) gives true, Numeric(2) gives
					// false.
					return new Bool(((Number) other).intValue() == 1);
				} else {
					return undefinedValue;
				}
			}
		}
	}
	
	/**
	 * @return "true" or "false"
	 */
	public String toString() {

		return String.valueOf(value);
	}
	
	/**
	 * @param charParam ignored
	 * @return "true" or "false"
	 */
	public String toString(char charParam) {

		return toString();
	}
	
}

package com.c3d.util.atomic;

import java.io.Serializable;

/**
 * 
 * 
 * Numeric:
 * 
 * Class for all the numbers. Note basic elements are: inf is real number
 * less than this, sup is real number greater than this.
 * epsilon is set to the double "epsilon" 2^(-52).
 * 
 */
public class Numeric extends Number implements Universal,Serializable{
  

  /**
   * epsilon is set to the double "epsilon" 2^(-52)
   */
  static public final double epsilon = .000000000000000222044604925;  /* */

  /**
   * The number one
   */
  public final static Numeric ONE = new Numeric(1);

  /**
   * Constructor - creates an undefined (NaN) Numeric
   */
  public Numeric() {
    // A default Numeric is NaN and prints as "?".
    value = Double.NaN;
  }

  /**
   * Constructor- Create a Numeric object with numeric value v.
   * 
   * @param v
   *                      the value
   */
  public Numeric(double v) {
    value = v;
  }

  /**
   * Constructor- create a Numeric object from a single precision value.
   * 
   * @param n
   *                      the value
   */
  public Numeric(float n) {
    value = n;
  }

  /**
   * Constructor- create a Numeric object from an integer value.
   * 
   * @param n
   *                      the value
   */
  public Numeric(int n) {
    value = n;
  }

  /**
   * @return 		The value of this Numeric object, as a byte
   */
  public byte byteValue() {
    return (byte) value;
  }

  /**
   * @param other
   *                      the Universal to concatenate
   * @return 		A new Universal object, formed by concatenating the current
   *                 		Universal object with the Universal object passed
   *                 		in the argument
   */
  public Universal concat(Universal other) {
    return plus(other);
  }

  /**
   * @param other
   *                      A divisor
   * @return 		The Universal object that results from dividing this
   *         		Numeric object by the Universal 'other', or
   *         		Universal.undefinedValue if the two objects are incompatible
   */
  public Universal divide(Universal other) {
    if (other instanceof Numeric) {
      // Uses plain double division, so Numeric(0) as divisor gives Infinity or NaN, never an
      // exception.
      return new Numeric(this.value / ((Numeric) other).value);
    } else {
      return undefinedValue;
    }
  }

  /**
   * @return 		The value of this Numeric object, as a double
   */
  public double doubleValue() {
    return value;
  }

  /**
   * Returns true if the given object arg is a Numeric
   * object and arg has the same value as this Numeric object
   * 
   * @param arg
   *                      the object to compare with
   * @return true if equal
   */
  public boolean equals(Object arg) {
    if (arg instanceof Numeric) {
      // Uses double ==, so NaN never equals itself, and 0.0 equals -0.0.
      return this.value == ((Numeric) arg).value;
    } else {
      return false;
    }
  }

  /**
   * @return 		The value of this Numeric object, as a single
   */
  public float floatValue() {
    return (float) this.value;
  }

  /**
   * @return 		The absolute value of this Numeric object, as a single
   */
  public float fmodulus() {
    return (float) (value < 0 ? -value : value);
  }

  /**
   * @return 	The integer value of this Numeric object
   */
  public int hashCode() {
    // Truncates: 1.2 and 1.7 share hash 1. This stays consistent with equals, because equal values
    // give equal ints.
    return intValue();
  }

  /**
   * @return 	The infimum of this Numeric object, as a double
   */
  public double inf() {
    if (this.value > 0) {
      // Moves the value away from its own sign by a relative epsilon, so the result is below the
      // value for both signs. For 1.0 it gives 1-epsilon, for -2 it gives -2-2*epsilon, and for 0
      // it stays 0.
      return this.value - (this.value * epsilon);
    } else {
      if (this.value <= 0) {
        return this.value + (this.value * epsilon);
      } else {
        // Reached only for NaN, where both comparisons are false.
        throw new RuntimeException("Error in inf  of Triplex");
      }
    }
  }

  /**
   * @return 		The value of this Numeric object, as an integer
   */
  public int intValue() {
    // The cast truncates toward zero: -1.7 gives -1, and NaN gives 0.
    return (int) value;
  }

  /**
   * @param other
   *                      A Universal object to compare with this Numeric
   *                      object
   * @return 	True if the argument is a Numeric object that is greater than
   * 						this Numeric object
   */
  public boolean lessthan(Universal other) {
    if (other instanceof Numeric) {
      // Any non-Numeric, including a Bool, compares as false.
      return this.value < ((Numeric) other).value;
    } else {
      return false;
    }
  }

  /**
   * @return 		The value of this Numeric object, as a long
   */
  public long longValue() {
    return (long) value;
  }

  /**
   * @return 		The value of this Numeric object, as a double
   */
  public double main() {
    return this.value;
  }

  /**
   * @param other A number with which to compare this Numeric object
   * @return 		The greater of the two values
   */
  public Universal max(Universal other) {

    // On a tie or a non-Numeric other, this is returned.
    if (lessthan(other))
      return other;
    else
      return this;
  }

  /**
   * @param other A number with which to compare this Numeric object
   * @return 		The lesser of the two values
   */
  public Universal min(Universal other) {

    // On a tie or a non-Numeric other, other is returned, e.g. min with a Bool returns the Bool.
    if (lessthan(other))
      return this;
    else
      return other;
  }

  /**
   * @param other
   *                      A Universal object to subtract from this Numeric
   *                      object
   * @return 		The Numeric object that results from subtracting 'other'
   *         		from this Numeric
   */
  public Universal minus(Universal other) {

    if (other instanceof Numeric) {
      return new Numeric(this.value - ((Numeric) other).value);
    } else {
      return undefinedValue;
    }
  }

  /**
   * @return The absolute value of this Numeric object
   */
  public Numeric modulus() {
    return new Numeric(value < 0 ? -value : value);
  }

  /**
   * @return 			A Numeric object with the value 1
   */
  public Numeric numberOfElements() {
    return ONE;
  }

  /**
   * @param 				other A number to add to this Numeric object.
   * @return 			This number, plus the number 'other'.
   */
  public Universal plus(Universal other) {

    if (other instanceof Numeric) {
      return new Numeric(this.value + ((Numeric) other).value);
    } else {
      // Operands are swapped for mixed types: Numeric(1) plus Bool(false) becomes
      // Bool(false).plus(Numeric(1)), which gives Bool(true).
      return other.plus(this);
    }
  }

  /**
   * extract the short value from the Numeric
   * 
   * @return the value as a short
   */
  public short shortValue() {
    return (short) value;
  }

  /**
   * Gives a real number not less than this value, widened by epsilon
   * relative to the value.
   * 
   * @return 		The supremum of the real value of the Numeric object
   */
  public double sup() {
    if (this.value > 0) {
      // The mirror of inf: the result is above the value for both signs. For -2 it gives
      // -2+2*epsilon; NaN throws.
      return this.value + (this.value * epsilon);
    } else {
      if (this.value <= 0) {
        return this.value - (this.value * epsilon);
      } else {
        throw new RuntimeException("Error in sup of Triplex");
      }
    }
  }

  /**
   * @param other A multiplier
   * @return 			The product
   */
  public Universal times(Universal other) {

    if (other instanceof Numeric) {
      return new Numeric(this.value * ((Numeric) other).value);
    } else {
      // Operands are swapped for mixed types: Numeric(0) times Bool(true) gives Bool(false).
      return other.times(this);
    }
  }	
	

  /**
   * @return 		the value printed as a double, or "?" if undefined
   */
  public String toString()
  {
    // Any character other than 'i' selects the double format.
    return this.toString('*');
  }

  /**
   * @param c  A version character - either 'i' or anything else to print the
   *                      value as an integer or double respectively
   * @return 		A String representation of this Numeric object
   */
  public String toString(char c)
  {
    if (Double.isNaN(this.value))
      return "?";
    // 'i' truncates: 2.9 prints as "2".
    if (c=='i')return Integer.toString((int)this.value);
    else return String.valueOf(this.value);
  }
        



  /**
   * Set only in the constructors of this class.
   */
  protected double   value;
        

}

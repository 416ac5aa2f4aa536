package c3d.util;

/**
 * Objects that a Heap can order.
 */
public interface Comparable {
	/**
	 * @return less than, equal to or greater than zero as this object is
	 * less than, equal to or greater than o
	 */
	int compareTo(Object o);
}

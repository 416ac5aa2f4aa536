/*
 * Indexed element access; the Subscript operator calls subscript(Universal) on Subscriptable left
 * operands.
 */
package com.c3d.structured;

import com.c3d.util.atomic.Universal;

public interface Subscriptable {
	Universal subscript(Universal n);
	
	float fsubscript(int n);
	Universal subscript(int n);
	
	int arity();
}

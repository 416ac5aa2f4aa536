package com.c3d.operators;

import com.c3d.util.atomic.Bool;
import com.c3d.util.atomic.Universal;

/***************************************************************************
 ** less than: compares Universal objects
 ** and returns true or false.
 **
 **************************************************************************/
public class LessThan extends Doperator {

	public LessThan() {

	}

	public Universal apply(Universal l, Universal r) {

		// Uses the left operand's lessthan. A Numeric compared with a non-Numeric gives false,
		// never undefined.
		return new Bool(l.lessthan(r));
	}
	
	public String toString() {

		return "<";
	}

}

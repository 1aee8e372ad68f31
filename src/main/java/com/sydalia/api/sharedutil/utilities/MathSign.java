/*
 * Returns -1, 0 or 1 for the sign of an int, long, float or double.
 */
package com.sydalia.api.sharedutil.utilities;

public class MathSign {

	protected  MathSign(){
	}
	
	public static final int sign(int val) { 
		return (val > 0 ? 1 : (val == 0 ? 0 : -1));
	}

	public static final int sign(long val) { 
		return (val > 0 ? 1 : (val == 0 ? 0 : -1));
	}

	/**
	 * NaN fails both comparisons and gives -1, while -0.0 equals 0 and gives 0.
	 */
	public static final int sign(float val) { 
		return (val > 0 ? 1 : (val == 0 ? 0 : -1));
	}
	
	public static final int sign(double val) { 
		return (val > 0 ? 1 : (val == 0 ? 0 : -1));
	}
	
}

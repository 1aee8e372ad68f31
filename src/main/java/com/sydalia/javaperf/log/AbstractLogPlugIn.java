/*
 * Lets classes outside this package extend LogPlugIn, whose constructor is package-private.
 */
package com.sydalia.javaperf.log;

public abstract class AbstractLogPlugIn extends LogPlugIn {
		
	protected AbstractLogPlugIn() {
		super();
	}

}

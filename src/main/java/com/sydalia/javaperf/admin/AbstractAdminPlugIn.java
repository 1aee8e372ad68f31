package com.sydalia.javaperf.admin;

/**
 * Base for concrete admin plug-ins, whose constructor is otherwise package-private in AdminPlugIn.
 */
public abstract class AbstractAdminPlugIn extends AdminPlugIn {

	
	/**
	 * Constructs a <code>AbstractAdminPlugIn</code> object.
	 **/
	protected AbstractAdminPlugIn() {
		// Do nothing
		return;
	}
		

}

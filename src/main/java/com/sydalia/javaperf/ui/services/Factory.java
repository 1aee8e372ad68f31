/*
 * Named, described factory contract; extending Cloneable adds no methods.
 */
package com.sydalia.javaperf.ui.services;

public interface Factory extends Cloneable {

	String getName();
	void setName(String name);
	
	String getDescription();
	void setDescription(String desc);	
	
}

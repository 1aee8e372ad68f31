/*
 * Checked exception without a message, thrown by SDKBuilder when a graph's type attribute is not
 * one of the types it accepts.
 */
package com.sydalia.portal.portlets.portletGenerator;

public class GraphTypeNotSupport extends Exception{

	/**
	 * default serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	
}

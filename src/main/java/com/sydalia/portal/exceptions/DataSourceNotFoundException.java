package com.sydalia.portal.exceptions;

/**
 * Thrown when a data source named by a portlet is not defined for its adapter; the message is the data source name.
 */
public class DataSourceNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataSourceNotFoundException(String msg) {
		super(msg);
	}
}

/*
 * Checked exception for cache and persistence failures, keeping the description and root cause for
 * toString.
 */
package com.sydalia.db.collector.shared.cache;

public class CacheException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	private String description;
	private Throwable rootException;

	public CacheException(String description, Throwable rootException) {
		super(description, rootException);

		this.description = description;
		this.rootException = rootException;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer(description);
		
		// The root exception is appended unconditionally, so toString throws NullPointerException
		// if the exception was built with a null rootException.
		sb.append(". Root exception:" + rootException.toString());
		return sb.toString();
	}
}

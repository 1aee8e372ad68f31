/*
 * Checked exception that keeps its description and root cause, and whose toString joins the two
 * into one readable message.
 */
package com.sydalia.db.collector.shared;

public class DBCollectorException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	private String description;
	private Throwable rootException;

	public DBCollectorException(String description, Throwable rootException) {
		super(description, rootException);

		this.description = description;
		this.rootException = rootException;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer(description);
		// The root cause is optional here: with a null rootException the message is the
		// description alone.
		if (rootException != null)
			sb.append(". Root exception:" + rootException.toString());
		return sb.toString();
	}
}

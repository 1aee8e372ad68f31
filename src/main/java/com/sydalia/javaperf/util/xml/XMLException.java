/*
 * Checked XML failure that keeps a wrapped cause in its own field, read back by
 * getParentThrowable; the constructors never pass it to Exception's cause.
 */
package com.sydalia.javaperf.util.xml;

public class XMLException extends Exception {

	Throwable parentThrowable = null;

	public XMLException() {
	}

	public XMLException(String message) {
		super(message);
	}

	public XMLException(Throwable parentThrowable) {

		this.parentThrowable = parentThrowable;

	}

	public XMLException(String message, Throwable parentThrowable) {

		super(message);

		this.parentThrowable = parentThrowable;

	}

	public Throwable getParentThrowable() {
		return parentThrowable;
	}

}

/*
 * Exception thrown by topic handlers and subscribers; each constructor forwards its message or
 * cause to DataLoaderException.
 */
package com.sydalia.api.dataloader.topic;

import com.sydalia.api.dataloader.utilities.DataLoaderException;

public class TopicException extends DataLoaderException {
	public TopicException() {
		super();
	}

	public TopicException(String msg) {
		super(msg);
	}

	public TopicException(Exception ex) {
		super(ex);
	}
}

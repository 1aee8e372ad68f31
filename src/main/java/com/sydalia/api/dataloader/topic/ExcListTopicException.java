/*
 * Collects several TopicException instances into one exception; getMessage joins their messages,
 * each followed by a newline, in the order they were added.
 */
package com.sydalia.api.dataloader.topic;

import java.util.Iterator;
import java.util.Vector;

public class ExcListTopicException extends TopicException {
	Vector<TopicException> exceptionsCol = new Vector<TopicException>();

	public ExcListTopicException() {
		super();
	}

	public ExcListTopicException(String msg) {
		super(msg);
	}

	public void addException(TopicException te) {
		exceptionsCol.add(te);
	}

	/**
	 * Returns an empty string when nothing was added.
	 */
	public String getMessage() {
		String errorMsg = "";
		Iterator<TopicException> exceptionIter = exceptionsCol.iterator();
		while (exceptionIter.hasNext())
			errorMsg += exceptionIter.next().getMessage() + '\n';
		return errorMsg;
	}
}

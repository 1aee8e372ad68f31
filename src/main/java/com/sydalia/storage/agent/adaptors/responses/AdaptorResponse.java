package com.sydalia.storage.agent.adaptors.responses;

/**
 * Base for adaptor responses; an adaptor that could not complete a request records the failure
 * here instead of throwing, and the caller checks it.
 */
public abstract class AdaptorResponse {

	protected Exception exception = null;

	/**
	 * Returns null when the request completed without a failure.
	 */
	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
}

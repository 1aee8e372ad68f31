package com.sydalia.infra.harvester.core;

import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

/**
 * represents a sub-request of a requests used by the manager
 */
public abstract class Request {
	/**
	 * Runs the request directly when the server is this machine.
	 */
	public abstract void localPerform() throws PssInternalException;

	public abstract Element toXml() throws PssInternalException;

	/**
	 * True when the server sends data back for this request.
	 */
	public abstract boolean returnStream();

	/**
	 * Used as the key in Requests, so equal ids replace each other.
	 */
	public abstract String getId();

	public abstract boolean doneOK();
}

package com.sydalia.javaperf.ui.services.webservices;

import java.rmi.Remote;

/**
 * A name and its value, passed to and returned by the web service (custom
 * factory parameters, localized strings). The no-argument constructor and the
 * setters let the web service runtime build it from a request.
 */
public class NameValuePair implements Remote {

	String name;
	String value;

	public NameValuePair() {
		super();
	}

	public NameValuePair(String name, String value) {
		this();
		setName(name);
		setValue(value);
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}

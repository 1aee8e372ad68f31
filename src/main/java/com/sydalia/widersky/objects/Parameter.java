package com.sydalia.widersky.objects;

/**
 * One named parameter of an API call.
 */
public class Parameter {
	private String name;
	private String value;

	public Parameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * The form the API executable reads from its command line: name=value.
	 */
	public String toStringC() {
		return name + "=" + value;
	}

	public String toString() {
		return name + ": " + value;
	}
}

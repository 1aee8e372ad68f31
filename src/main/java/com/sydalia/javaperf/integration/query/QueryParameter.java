package com.sydalia.javaperf.integration.query;

/**
 * A named value passed to an <code>InfrastructureQuery</code>; the default
 * request sends it to i3 FocalPoint as a parameter of the predefined query.
 */
public class QueryParameter {
	private String name;
	private String value;

	/**
	 * Create a <code>QueryParameter</code> object.
	 * @param name the name of the parameter in the query
	 * @param value the value of the parameter
	 */
	public QueryParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}

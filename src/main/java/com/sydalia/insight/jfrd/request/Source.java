package com.sydalia.insight.jfrd.request;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.StringUtils;

/**
 * This class represents a source (sensor) object in the query from clause
 */

public abstract class Source {
	protected String object;

	/**
	 * Must be called before using the source!
	 */
	public void checkValidity() throws InsightException {
		if (object == null || object.equals(""))
			throw new InsightException(StringUtils.replaceParam("3010024", "source"));
	}

	/**
	 * @return the source (sensor) name
	 */
	public String getObject() {
		return object;
	}

	/**
	 * @param object the source (sensor) name
	 */
	public void setObject(String object) {
		this.object = object;
	}
}

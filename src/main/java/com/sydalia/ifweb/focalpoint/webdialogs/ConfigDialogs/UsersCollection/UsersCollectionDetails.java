/*
 * Holds the name, type and collect text read from a method element and renders them as a short
 * text.
 */
package com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.UsersCollection;

import org.jdom.Element;

public class UsersCollectionDetails
{
	protected String methodName;
	protected String methodType;
	protected String collect;	
	
	public UsersCollectionDetails(Element methodElement)
	{
		methodName = methodElement.getChildText("name");
		methodType = methodElement.getChildText("type");
		collect = methodElement.getChildText("collect");
	}
	
	/**
	 * The collect text is not included, and the type is appended only when present; for example,
	 * "Method: M;Type: T".
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Method: " + methodName);
		if ((methodType != null))
		{
			sb.append(";Type: " + methodType);
		}
		return sb.toString();
	}
	
}

/*
 * Registry response whose getValue returns the text of the wrapped element. A null element makes
 * it throw NullPointerException.
 */
package com.sydalia.storage.agent.adaptors.responses;

import org.jdom.Element;

public class PreciseRegistryStoragreResponse extends PreciseRegistryAdaptorResponse
{

	public PreciseRegistryStoragreResponse (Element res)
	{
		super(res);
	}

	public String getValue ()
	{
		Element parameter = this.getRegistryValue();
		return parameter.getText();
	}

}

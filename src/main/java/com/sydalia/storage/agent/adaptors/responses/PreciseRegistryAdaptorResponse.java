/*
 * Wraps one JDOM Element holding a registry value. getElement and getRegistryValue read the same
 * field, and setElement and setRegistryValue write it, so either pair can be used.
 */
package com.sydalia.storage.agent.adaptors.responses;

import org.jdom.Element;

public class PreciseRegistryAdaptorResponse extends AdaptorResponse
{

	private Element registryValue;

	public PreciseRegistryAdaptorResponse (Element res)
	{
		this.setRegistryValue(res);
	}

	public void setRegistryValue (Element res)
	{
		this.registryValue = res;
	}

	public Element getRegistryValue ()
	{
		return registryValue;
	}

	public Element getElement ()
	{
		return registryValue;
	}

	public void setElement (Element res)
	{
		this.registryValue = res;
	}
}

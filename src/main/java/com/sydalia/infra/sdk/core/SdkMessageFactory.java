/*
 * Turns an XML message into an SdkMessage by its action attribute. The two ddml actions each yield
 * a SchemaScript with its own script name, and any other value throws InfraException.
 */
package com.sydalia.infra.sdk.core;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class SdkMessageFactory
{
	public static SdkMessage getMessage(Element message) throws PssInternalException
	{
		// Matching is exact and case-sensitive, so "Install ddml" falls through to the exception.
		if (message.getAttributeValue("action").equals("install ddml"))
			return new SchemaScript("pw-install-schema");
		else if (message.getAttributeValue("action").equals("uninstall ddml"))
			return new SchemaScript("pw-uninstall-schema");
		else throw new InfraException(new Exception(), "no valid message type" + 
				message.getAttributeValue("action"));
	}
}

/*
 * XML script detector that fixes the result filter to the servers\\server\\instances path and
 * reports values under the "instance-name" field; subclasses still supply the script and
 * connections.
 */
package com.sydalia.infra.setup.core.collection.entries.predefined.detectors;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class CollectionEntryDetectAutoDiscoveryScript extends CollectionEntryDetectXml
{

	public CollectionEntryDetectAutoDiscoveryScript(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
	}

	@Override
	protected final String getXmlFilter()
	{
		return "servers\\server\\instances";
	}

	
	@Override
	protected String getRequiredField() throws PssInternalException
	{
		return "instance-name";
	}
}

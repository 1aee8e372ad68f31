/*
 * Script detector whose connections come from the subclass with the XML filter applied on top;
 * getConnections is final, so the filter is set on every call.
 */
package com.sydalia.infra.setup.core.collection.entries.predefined.detectors;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class CollectionEntryDetectXml extends CollectionEntryDetectScript
{	
	public CollectionEntryDetectXml(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
	}

	protected abstract String getXmlFilter();
	
	protected abstract DetectorParametersConnections getXmlDetectorConnections() throws PssInternalException;
	
	@Override
	protected final DetectorParametersConnections getConnections() throws PssInternalException
	{
		DetectorParametersConnections result = getXmlDetectorConnections();
		// setFilter changes the object returned by getXmlDetectorConnections, so a reused instance
		// keeps the filter.
		result.setFilter(getXmlFilter());
		return result;
	}
}

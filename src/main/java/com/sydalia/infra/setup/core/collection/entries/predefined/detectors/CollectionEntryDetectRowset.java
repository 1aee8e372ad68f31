/*
 * Detector that builds its detected section from a subclass rowset and the connections via
 * UiResponseFormatter; getDetectedSection is final, so subclasses vary only the rowset and
 * connections.
 */
package com.sydalia.infra.setup.core.collection.entries.predefined.detectors;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public abstract class CollectionEntryDetectRowset extends CollectionEntryDetect
{
	protected abstract Element getRowset() throws PssInternalException;
	
	public CollectionEntryDetectRowset(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
	}

	@Override
	protected final Element getDetectedSection() throws PssInternalException
	{
		// getRowset runs before getConnections; table detectors build their table on whichever of
		// the two comes first.
		Element rowset = getRowset();
		DetectorParametersConnections connections = getConnections(); 
		return UiResponseFormatter.getDetectedResponse(rowset, connections);
	}
}

/*
 * Offers the web instances found by EntryDotNetDetectInstances as a rowset to pick from, carrying
 * each row's fields into the matching parameters. It does no detection of its own, so the rows
 * reflect the detect entry's most recent execute.
 */
package com.sydalia.dotnet.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectRowset;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.DetectorParametersConnections;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class EntryDotNetDetectWebInstances extends CollectionEntryDetectRowset
{
	/**
	 * Serves as both the required field and the complex connection, which keeps the two in step.
	 */
	private static final String DETECTED_WEB_INSTANCES = "detected-web-instances";

	public EntryDotNetDetectWebInstances(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
	}

	@Override
	protected Element getRowset() throws PssInternalException
	{
		// The lookup happens on each call, so it gets the detect entry's current rowset even after
		// resetResults has replaced it.
		EntryDotNetDetectInstances detectEntry = (EntryDotNetDetectInstances)getEntries().getFirstEntryByClass(EntryDotNetDetectInstances.class);
		
		return detectEntry.getWebDetectedInstances();
	}

	@Override
	protected String getRequiredField() throws PssInternalException
	{
		return DETECTED_WEB_INSTANCES;
	}

	@Override
	protected DetectorParametersConnections getConnections() throws PssInternalException
	{
		DetectorParametersConnections connection = new DetectorParametersConnections();	
		// The rows already carry instance-name, because the detect entry connected
		// default-instance-name to that key.
		connection.addImmediateConnection("instance-name");
		connection.addImmediateConnection("type");
		connection.addImmediateConnection("process-name");
		connection.addImmediateConnection("application-name");
		connection.addComplexConnection(DETECTED_WEB_INSTANCES);

		return connection;
	}
	
}

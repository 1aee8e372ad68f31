/*
 * Builds a selectable list of database instances for the Siebel setup. getRowset loads the
 * instances of the technology a subclass names, drops those that InterPointInstance does not allow
 * for Siebel, and emits one row per remaining instance. Each row's field name is the same
 * database-instance-name parameter returned by getRequiredField and declared as an immediate
 * connection, so those three must stay in step. Subclasses supply the technology and may append
 * extra columns to each row.
 */
package com.sydalia.siebel.setup.components.entries;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectRowset;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.DetectorParametersConnections;
import com.sydalia.infra.setup.core.instance.InterPointInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.siebel.setup.components.processes.SetupProcessTierSiebel;

import org.jdom.Element;

// this entry has no Oracle/Microsoft restriction, so it runs on both kinds of servers
public abstract class EntrySiebelGetDatabases extends CollectionEntryDetectRowset
{
	public EntrySiebelGetDatabases(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
		addScope("detected-proxy-id");
	}
	
	protected abstract TechnologyCode getDatabasesTechnology();
	/**
	 * Called once per kept row, after the instance-name element has been added, so an
	 * implementation can append further child elements to it.
	 */
	protected abstract void setDatabaseAdditionalDetails(Element row, DbInstance dbInstance) throws PssInternalException;
	
	@Override
	protected DetectorParametersConnections getConnections() throws PssInternalException
	{
		DetectorParametersConnections connections = new DetectorParametersConnections();
		connections.addImmediateConnection(SetupProcessTierSiebel.PARAMETER_SIEBEL_DATABASE_INSTANCE_NAME);
		return connections;
	}
	
	@Override
	protected String getRequiredField() throws PssInternalException
	{
		return SetupProcessTierSiebel.PARAMETER_SIEBEL_DATABASE_INSTANCE_NAME;
	}
	
	@Override
	protected final Element getRowset() throws PssInternalException
	{
		DbInstances dbInstances = DbInstances.loadByTechnology(getSetupProcess().getProxy(),getDatabasesTechnology(), false);
		
		// If no instance is loaded, or every instance is filtered out, the result is an empty
		// rowset element, not null.
		Element rowset = new Element("rowset");
		for (DbInstance dbInstance : dbInstances)
		{
			if (!InterPointInstance.isInterpointAllowed(dbInstance, RegisteredProductInfrastructure.TECHNOLOGY_SIEBEL))  		// skip instances that may not be connected to Siebel
				continue;
			
			Element row = new Element("row");
			row.addContent(new Element(SetupProcessTierSiebel.PARAMETER_SIEBEL_DATABASE_INSTANCE_NAME).setText(dbInstance.getName()));
			setDatabaseAdditionalDetails(row, dbInstance);
			rowset.addContent(row);
		}
		
		return rowset;
	}
}

/*
 * Syntax-priority checks for the SAP connection fields, which apply only when
 * install-sap-inter-point is true. isMandatory and execute both test that flag, so with SAP off
 * the entry is neither required nor validates anything. With SAP on, the name, server, user and
 * password must be non-empty, and the client id and system number must be integers.
 */
package com.sydalia.db2.setup.components.entries.apptier;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryDb2SapSyntax extends CollectionEntryNoResponse
{

public EntryDb2SapSyntax(SetupProcess setupProcess) throws PssInternalException
{
	super(setupProcess);
	this.addScope("install-sap-inter-point");
	this.addScope("db2-sap-default-application-server");
	this.addScope("db2-sap-user");
	this.addScope("db2-sap-encrypted-password");
	this.addScope("db2-sap-system-name");
	this.addScope("db2-sap-system-number");
	this.addScope("db2-sap-client-id");
}

@Override
public boolean isMandatory() throws PssInternalException
{
	/**
	 * Returns whether or not we should validate depend on UI Parameter
	 */
	if (!super.isMandatory())
	{
		return false;
	}

	// The entry is mandatory only when the base class agrees and the SAP flag is true; if the base
	// returns false, the flag is never read.
	if (this.getParameters().getParameterValueAsBoolean("install-sap-inter-point", true))
	{
		return true;
	}
	return false;
}

@Override
protected void execute() throws PssInternalException
{
	Parameters parameters = this.getParameters();

	// Tested again so that execute does nothing with SAP off, even if it is reached despite
	// isMandatory.
	if (parameters.getParameterValueAsBoolean("install-sap-inter-point", true))
	{
		parameters.validateNotEmpty("db2-sap-system-name");
		parameters.validateNotEmpty("db2-sap-default-application-server");
		parameters.validateNotEmpty("db2-sap-user");
		parameters.validateNotEmpty("db2-sap-encrypted-password");
		parameters.validateInteger("db2-sap-client-id");
		parameters.validateInteger("db2-sap-system-number");
	}
}

@Override
protected CollectionEntryPriority getPriority() throws PssInternalException
{
	return CollectionEntryPriority.SYNTAX;
}

}

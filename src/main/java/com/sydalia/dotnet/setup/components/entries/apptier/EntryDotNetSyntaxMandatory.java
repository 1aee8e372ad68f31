/*
 * Syntax-priority check of the instance fields: process-name and type must be set, type must be
 * one of the valid instance-type codes, and a web instance also needs application-name.
 */
package com.sydalia.dotnet.setup.components.entries.apptier;

import com.sydalia.dotnet.setup.components.types.DotNetInstanceType;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryDotNetSyntaxMandatory extends CollectionEntryNoResponse
{

	public EntryDotNetSyntaxMandatory(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
		this.addScope("type");
		this.addScope("process-name");
	}

	@Override
	protected void execute() throws PssInternalException
	{
		Parameters parameters = this.getParameters();
		String type;
		
		parameters.validateNotEmpty("process-name");
		parameters.validateNotEmpty("type");
		parameters.validateCollection("type", true, DotNetInstanceType.getValidCodes(), true);
		
		// application-name is not in this entry's scope but is still checked for web, so a web
		// instance with no application name fails here.
		type = parameters.getParameterValue("type", true);
		if(DotNetInstanceType.WEB.equals(type))
		{
			parameters.validateNotEmpty("application-name");
		}
	}
	
	/**
	 * Ranks this entry at the syntax level among the entries; CollectionEntryPriority defines the
	 * levels.
	 */
	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException
	{
		return CollectionEntryPriority.SYNTAX;
	}
}

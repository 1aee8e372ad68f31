/*
 * Acts as a syntax-priority trigger that does no work of its own, since execute is empty. invoke
 * returns null without running the base invocation unless the detected proxy's configuration is a
 * SQL Server environment.
 */
package com.sydalia.sqlserver.setup.components.entries.sap;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.configuration.ProxyConfiguration;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class EntrySqlServerSapSyntaxMandatory extends CollectionEntryNoResponse {

	public EntrySqlServerSapSyntaxMandatory(SetupProcess process) throws PssInternalException {
		super(process);
		
		addScope("detected-proxy-id");
	}

	@Override
	public Element invoke() throws PssInternalException {
		ProxyConfiguration configuration = new ProxyConfiguration(getSetupProcess().getProxy());
		// Outside SQL Server the entry is skipped entirely, returning null instead of an element.
		if (!configuration.isSqlServerEnvironment())
			return null;
		
		return super.invoke();
	}

	@Override
    protected void execute() throws PssInternalException {
		// dummy - just a trigger
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException {
		return CollectionEntryPriority.SYNTAX;
	}
	
}

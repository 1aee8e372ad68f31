/*
 * Syntax-priority entry that asks the user nothing and requires tuxedo-version to be non-empty and
 * to be one of the codes FactoryTuxedoVersion lists, which are the same codes EntryTuxedoVersion
 * offers as table rows.
 */
package com.sydalia.insight.setup.components.entries.apptier.tuxedo;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.insight.setup.components.types.versions.FactoryTuxedoVersion;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class EntryTuxedoVersionSyntax extends CollectionEntryNoResponse
{
	public EntryTuxedoVersionSyntax(SetupProcess parent) throws PssInternalException
	{
		super(parent);
		addScope("tuxedo-version");
	}
	
	@Override
	protected void execute() throws PssInternalException
	{
		// The empty check runs first, then the value is checked against the list of factory codes.
		getParameters().validateNotEmpty("tuxedo-version");
		FactoryTuxedoVersion factoryInsightTuxedoVersion = new FactoryTuxedoVersion();
		LinkedList<String> stringList = factoryInsightTuxedoVersion.getAllVersionsCodes();
		getParameters().validateCollection("tuxedo-version", true, stringList, true);
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException
	{
		// This is the same SYNTAX priority that EntryTuxedoInstanceSyntax uses.
		return CollectionEntryPriority.SYNTAX;
	}
}

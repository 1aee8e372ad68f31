/*
 * Rowset detector whose rows come from running a subclass-supplied I3DbQuery and taking the rowset
 * child of its result.
 */
package com.sydalia.infra.setup.core.collection.entries.predefined.detectors;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public abstract class CollectionEntryDetectDbQuery extends CollectionEntryDetectRowset
{

	public CollectionEntryDetectDbQuery(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
	}

	protected abstract I3DbQuery getQuery() throws PssInternalException;
	
	@Override
	protected Element getRowset() throws PssInternalException
	{
		Element resultSet = getQuery().getResult();
		// Returns null when the query result has no rowset child.
		return resultSet.getChild("rowset");	
	}

}

/*
 * Rowset detector that turns a string list into rows with one field named after the required
 * field, using one immediate connection on that field. When isDefaultMustBeFromList is true,
 * handleDefaults drops any default not found in the list.
 */
package com.sydalia.infra.setup.core.collection.entries.predefined.detectors;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.List;

import org.jdom.Element;

public abstract class CollectionEntryDetectList extends CollectionEntryDetectRowset
{
	protected boolean isDefaultMustBeFromList()
	{
		return false;
	}

	protected List<String> getList() throws PssInternalException
	{
		return null;
	}

	public CollectionEntryDetectList(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
	}

	@Override
	protected final DetectorParametersConnections getConnections() throws PssInternalException
	{
		DetectorParametersConnections result = new DetectorParametersConnections();
		result.addImmediateConnection(getRequiredField());
		return result;
	}

	@Override
	protected Element getRowset() throws PssInternalException
	{
		Element rowset = new Element("rowset");
		List<String> list = getList();
		// A null list means nothing detected, whereas an empty list yields an empty rowset.
		if (list == null)
		{
			return null;
		}
		for (String value : list)
		{
			Element row = new Element("row");
			Element field = new Element(getRequiredField());
			field.setText(value);
			row.addContent(field);
			rowset.addContent(row);
		}
		return rowset;
	}

	/**
	 * getList is called here and again in getRowset, so it should return the same values each
	 * time.
	 */
	@Override
	protected void handleDefaults() throws PssInternalException
	{
		if (!isDefaultMustBeFromList())
		{
			return;
		}
		List<String> list = getList();
		if (list == null)
		{
			return;
		}

		String defaultValue = getDefaults().getParameterValue(getRequiredField());
		if (defaultValue == null)
		{
			return;
		}

		// For list [a, b], a default of a is kept, while a default of c is removed.
		if (list.contains(defaultValue))
		{
			return;
		}
		getDefaults().removeDefaultValue(getRequiredField());
	}
}

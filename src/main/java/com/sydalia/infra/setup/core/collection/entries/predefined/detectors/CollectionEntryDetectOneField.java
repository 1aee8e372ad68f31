/*
 * Rowset detector for a single value: getValue supplies it both as the default of the required
 * field and as a one-row rowset, with one immediate connection on that field.
 */
package com.sydalia.infra.setup.core.collection.entries.predefined.detectors;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public abstract class CollectionEntryDetectOneField extends CollectionEntryDetectRowset
{

	protected String getValue() throws PssInternalException
	{
		return null;
	}

	public CollectionEntryDetectOneField(SetupProcess setupProcess) throws PssInternalException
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
	protected void handleDefaults() throws PssInternalException
	{
		String value = getValue();
		// A null value leaves any existing default untouched rather than clearing it.
		if (value != null)
		{
			getDefaults().setDefaultValue(getRequiredField(), value);
		}
	}

	@Override
	protected Element getRowset() throws PssInternalException
	{
		// Null means no rowset; otherwise value "x" for required field f gives rowset/row/f with
		// text x.
		String value = getValue();
		if (value == null)
		{
			return null;
		}
		Element rowset = new Element("rowset");
		Element row = new Element("row");
		Element field = new Element(getRequiredField());
		field.setText(value);
		rowset.addContent(row);
		row.addContent(field);
		return rowset;
	}
}

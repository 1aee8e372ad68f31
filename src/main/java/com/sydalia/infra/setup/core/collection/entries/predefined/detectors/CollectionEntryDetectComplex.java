/*
 * Rowset detector over a ComplexParameter. Its UI XML content is moved under a new rowset.
 * Connections pair a complex connection on the required field with one immediate connection per
 * named field, and selected rows are cleaned out of the detected rows.
 */
package com.sydalia.infra.setup.core.collection.entries.predefined.detectors;

import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public abstract class CollectionEntryDetectComplex extends CollectionEntryDetectRowset{

	protected abstract String[] getComplexParameterFieldsNames() throws PssInternalException;
	
	protected abstract ComplexParameter getComplexParameter() throws PssInternalException;
	
	public CollectionEntryDetectComplex(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
	}
	
	@Override
	protected Element getRowset() throws PssInternalException 
	{
		ComplexParameter parameter = getComplexParameter();
		if (parameter == null) return null;
		// A null parameter yields no rowset; removeContent detaches the children before
		// re-parenting, since JDOM rejects content that still has a parent.
		return new Element("rowset").addContent(parameter.toUiXmlFormat().removeContent());
	}

	@Override
	protected DetectorParametersConnections getConnections() throws PssInternalException
	{
		DetectorParametersConnections result = new DetectorParametersConnections();
		result.addComplexConnection(getRequiredField());
		
		for (String field : getComplexParameterFieldsNames())
		{
			result.addImmediateConnection(field);
		}
		return result;
	}
	
	@Override
	protected boolean isCleanDetectedByDefaultsRequired() throws PssInternalException {
		return true;
	}
}

/*
 * Maps setup parameter names to tags in a detector's result, so that stored defaults and detected
 * values can be written as UI rowset XML. Connections are keyed by parameter name, so adding the
 * same name twice keeps only the last tag, and a null tag marks a complex parameter. The order in
 * which columns are produced follows HashMap iteration and is unspecified.
 */
package com.sydalia.infra.setup.core.collection.entries.predefined.detectors;

import com.sydalia.infra.parameters.Parameter;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.parameters.complex.ComplexSubParameter;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlFlat;
import com.sydalia.shared.util.xml.syntax.XmlSyntaxRowset;

import java.util.HashMap;

import org.jdom.Element;

public class DetectorParametersConnections
{
	/**
	 * Tag value meaning the detected element's own name, not the text of one of its children.
	 */
	public static final String NAME = "$name";
	/**
	 * The key is the parameter name and the value is the detector tag. A null value is a complex
	 * connection, which updateRowByDetectResult skips.
	 */
	private HashMap<String, String> m_connections = new HashMap<String, String>();
	/**
	 * Path that UiResponseFormatter passes to XmlFlat.getElement to choose the element whose
	 * children become rows. When it is null, the whole result is used.
	 */
	private String m_filter;

	public void addConnection(String detectorTagName, String parameterName)
	{
		m_connections.put(parameterName, detectorTagName);
	}

	public void addImmediateConnection(String parameterName)
	{
		addConnection(parameterName, parameterName);
	}

	public void addComplexConnection(String parameterName)
	{
		addConnection(null, parameterName);
	}

	public void setFilter(String filter)
	{
		m_filter = filter;
	}

	public String getFilter()
	{
		return m_filter;
	}

	/**
	 * Only values which exist in defaults will be updated in rowset!
	 */
	@SuppressWarnings("unchecked")
	public boolean updateRowsetByParameters(Element rowset, Parameters defaults) throws PssInternalException
	{
		boolean found = false;
		Element row = null;
		for (String parameterName : m_connections.keySet())
		{
			Parameter parameter = defaults.getParameter(parameterName, false);
			if(parameter==null)
				continue;
			found = true;
			if(parameter instanceof ComplexParameter)
			{
				ComplexParameter complex = (ComplexParameter)parameter;
				// The UI XML content of a complex parameter is moved directly under the rowset
				// instead of into the shared row.
				rowset.addContent(complex.toUiXmlFormat().removeContent());
				continue;
			}
			// All simple parameters share one row. It is created only when first needed, so no
			// empty row is added when the defaults hold only complex parameters or none of the
			// connected ones.
			if(row==null)
			{
				row = new Element("row");
				rowset.addContent(row);
			}
			row.addContent(parameter.toXml(new XmlSyntaxRowset()));
		}
		return found;
	}

	public void updateRowByDetectResult(Element row, Element detectResult) throws PssInternalException
	{
		for (String parameterName : m_connections.keySet())
		{
			String detectorTag = m_connections.get(parameterName);
			if(detectorTag==null)
				continue;
			String value;
			if(detectorTag.equals(NAME))
				value = detectResult.getName();
			else
			{
				XmlFlat rowContainer = new XmlFlat(detectResult);
				value = rowContainer.getElementText(detectorTag);
			}
			// A missing tag gives an empty element, so each non-complex connection yields a column
			// in every row.
			if(value==null)
				value = "";
			row.addContent(new Element(parameterName).setText(value));
		}
	}

	public void updateSubParameter(ComplexSubParameter subParameter)
	{
		// The keys here are parameter names, which name the sub-parameter attributes.
		for (String connection : m_connections.keySet())
		{
			subParameter.addEmptyIfNotExists(connection);
		}
		//remove values for keys which are not in list
		subParameter.removeUnmatchingAttributes(m_connections.keySet());
	}
}

/*
 * Turns detector script output into the UI's XML reply. createXmlResult reduces a script's results
 * to one element. handleConnections then builds one row per child of that element, optionally
 * narrowed by the connection filter, through DetectorParametersConnections. getDetectedResponse
 * wraps the resulting rowset in a detected element, and getCombinedResponse joins a selected part,
 * the detected part and an enabled flag under a wrapper chosen by the caller.
 */
package com.sydalia.infra.setup.core.collection.entries.predefined.detectors;

import com.sydalia.infra.setup.core.scripts.Script;
import com.sydalia.infra.setup.core.scripts.result.ScriptResult;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultDetect;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultXml;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.xml.XmlFlat;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

/**
 * Class translates Run Result to UI Xml format
 *
 */
public class UiResponseFormatter
{
	public static final String DETECTED = "detected";
	public static final String ENABLED = "enabled";

	/**
	 * Created on the first call to getLogger and reused after that.
	 */
	private static Logger m_logger = null;

	public static Element getDetectedResponse(Script script, DetectorParametersConnections connections) throws PssInternalException
	{
		/**
		 * get script result
		 */
		Element result = createXmlResult(script.getScriptResults());
		// createXmlResult can return null only through a ScriptResultXml, and the overload below
		// then returns null as well.
		return getDetectedResponse(result, connections);
	}

	public static Element getDetectedResponse(Element detectedData, DetectorParametersConnections connections) throws PssInternalException
	{
		/**
		 * if result empty
		 */
		if(detectedData==null)
			return null;

		/**
		 * translate to UI xml syntax
		 */
		Element result = handleConnections(detectedData, connections);

		Element detected = new Element(DETECTED);
		detected.addContent(result);
		return detected;
	}

	@SuppressWarnings("unchecked")
	private static Element handleConnections(Element main, DetectorParametersConnections connections)	throws PssInternalException
	{
		/**
		 * Create empty element (in case no result exists)
		 */
		Element rowset = new Element("rowset");
		// With no connections there is no mapping, so an empty rowset is returned rather than
		// null.
		if(connections==null)
			return rowset;

		/**
		 * filter rows
		 */
		if(connections.getFilter()!=null)
		{
			XmlFlat rowContainer = new XmlFlat(main);
			main = rowContainer.getElement(connections.getFilter());
		}
		// A filter path that matches nothing also gives an empty rowset.
		if(main==null)
			return rowset;

		/**
		 * translate each row of the detector result
		 */
		List<Element> children = main.getChildren();
		for (Iterator<?> i = children.iterator(); i.hasNext();)
		{
			Element child = (Element)i.next();
			Element row = new Element("row");
			// Each direct child of the (filtered) result becomes exactly one row, filled column by
			// column from the connections.
			connections.updateRowByDetectResult(row, child);
			rowset.addContent(row);
		}

		return rowset;
	}

	public static Element createXmlResult(LinkedList<ScriptResult> scriptResults) throws PssInternalException
	{
		Element result = new Element("temp");
		for (ScriptResult scriptResult : scriptResults)
		{
			// The first XML result is returned at once, and detect results collected before it are
			// not included.
			if(scriptResult instanceof ScriptResultXml)
			{
				return ((ScriptResultXml)scriptResult).getXmlResult();
			}
			if(scriptResult instanceof ScriptResultDetect)
			{
				ScriptResultDetect detect = (ScriptResultDetect)scriptResult;
				String path = detect.getDetectedName();
				String value = detect.getDetectedValue();
				// Detect results are added by path into the temp element, so several of them build
				// up one tree.
				XmlUtility.addFlatContent(result, path, value, true);
			}
		}
		return result;
	}

	public static Element getCombinedResponse(String wrapper, Element selected, Element detected, boolean isEnabled)
	{
		Element combined = new Element(wrapper);
		// detach() removes each element from its current parent, which JDOM requires before the
		// element can be added under a new one.
		if(selected != null)
			combined.addContent(selected.detach());
		if(detected != null)
			combined.addContent(detected.detach());

		Element enabled = new Element(ENABLED);
		enabled.setText(Boolean.toString(isEnabled));
		combined.addContent(enabled);

		// The full combined response is logged at fine level.
		getLogger().fine("response is:\n" + new XmlPrinter(combined).toString());
		return combined;
	}

	private static Logger getLogger()
	{
		if(m_logger==null)
			m_logger = LogService.loadLogger("com.sydalia.shared.util.setup.core.collection.entries.predefined.detectors", null, "IN", "FP", null, null, false, null);
		return m_logger;
	}
}

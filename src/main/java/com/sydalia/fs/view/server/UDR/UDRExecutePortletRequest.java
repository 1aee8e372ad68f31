package com.sydalia.fs.view.server.UDR;

import com.sydalia.fs.loc.SimpleDictionary;
import com.sydalia.fs.repgen.udr.DataObject;
import com.sydalia.fs.repgen.udr.SubReport;
import com.sydalia.fs.repgen.udr.UDRException;
import com.sydalia.fs.repgen.udr.UDRReport;

import java.util.ArrayList;

import org.jdom.Element;

/**
 * Portlet variant. It skips the permission check, the saved-report load and the cartesian check,
 * and always runs a new empty report built from the request's sub reports.
 */
public class UDRExecutePortletRequest extends UDRExecuteRequest {

	/**
	 * Creates the XML responce.
	 * 
	 * @throws UDRExecRepException
	 */
	@Override
	public void createResponse() throws UDRExecRepException {
		initResponse();
		// m_contextId must parse as an integer. A NumberFormatException is not caught here, so it
		// propagates out of getResponse.
		m_report = new UDRReport(Integer.parseInt(m_contextId), 0);
		runReport();
		m_response.addContent(buildErrorElement(
				"0", null, null));
	}

	/**
	 * Initializes the xml.
	 */
	@Override
	public void initResponse() {
		// The root is "rowsets" and, unlike the base class, carries no id attribute.
		m_response = new Element("rowsets");
		m_subRepList = buildSubListElements(m_subRepList, true);
	}

	/**
	 * Creates the rowset element holding the data of the given subreport.
	 * 
	 * @throws UDRExecRepException
	 *             if errors occure
	 */
	@Override
	public Element getResponseSubElement(SubReport rep)
			throws UDRExecRepException {
		Element rowsetElm = new Element("rowset");
		rowsetElm.addContent(buildDataElement(rep, m_language));
		return rowsetElm;
	}

	/**
	 * Creates the external sub-element for data.
	 * 
	 * @param rep
	 * @return the created xml element.
	 */
	@Override
	protected Element buildDataElement(SubReport rep, String language) {
		Element rowsElm = new Element("rows");
		addContent(rowsElm, rep, language, true);
		return rowsElm;
	}

	/**
	 * Emits no row header in the portlet output.
	 */
	@Override
	protected void addRowHeader(Element mainNode, SimpleDictionary dict,
			ArrayList<Object[]> list, ArrayList<DataObject> selectedList) {
	}

	@Override
	protected void initSubReports() throws UDRException {
		// Sub reports must be attached here, because no cartesian step runs beforehand.
		m_report.setSubReports(m_subRepList, m_envId);
	}

}

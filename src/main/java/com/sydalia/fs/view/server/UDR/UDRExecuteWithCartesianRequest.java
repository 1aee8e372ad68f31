package com.sydalia.fs.view.server.UDR;

import com.sydalia.fs.repgen.udr.SubReport;
import com.sydalia.fs.repgen.udr.UDRException;

import org.jdom.Element;

/**
 * Runs the report even when its queries are cartesian. It skips checkCartesian.
 */
public class UDRExecuteWithCartesianRequest extends UDRExecuteRequest {
	/**
	 * Creates the XML responce.
	 * 
	 * @throws UDRExecRepException
	 */
	@Override
	public void createResponse() throws UDRExecRepException {
		initResponse();
		checkPermission();
		getReport();
		runReport();
		m_response.addContent(buildErrorElement(
				"0", null, null));
	}
	
	@Override
	protected void initSubReports() throws UDRException {
		// Sub reports are attached here because no cartesian check has set them up.
		m_report.setSubReports(m_subRepList, m_envId);
	}

	/**
	 * Initializes a new xml sub-element for data.
	 */
	@Override
	public void initSubReportElement(Element subElement, SubReport rep) {
		subElement.setAttribute("name", rep.getName());
		subElement.setAttribute("id", rep.getId());
	}

}

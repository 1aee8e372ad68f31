/*
 * Copies an existing report under a new name, possibly into another application tier or into the
 * environment. The source report is found through the context set from the request's attributes,
 * while the target context comes from the items element. After checking that the new name is free,
 * it reads the source parameters and opens the source report. It then registers a new report id
 * with the scheduler, saves the report file under that id, and saves the parameters with the new
 * name. Each failure returns a response holding one error code.
 */
package com.sydalia.fs.view.server;

import com.sydalia.fs.repgen.RepGenException;
import com.sydalia.fs.repgen.RepGenFactoryManager;
import com.sydalia.fs.repgen.RepGenReport;
import com.sydalia.fs.repgen.RepGenSession;
import com.sydalia.fs.scheduler.ReportScheduler;
import com.sydalia.fs.shared.ParameterList;
import com.sydalia.fs.shared.ReportLister;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.ReportUtil;
import com.sydalia.shared.util.exception.PssInternalException;

import org.apache.velocity.exception.ResourceNotFoundException;
import org.jdom.Element;

/**
 * <P>
 * com.sydalia.fs.view.server-
 * </P>
 * 
 * <P>
 * SetReportCopyRequest class.
 * </P>
 * 
 *
 */
public class SetReportCopyRequest extends AbstractRequester {

	/**
	 * Creates an instatce of the SetReportCopyRequest class.
	 */
	public SetReportCopyRequest() {
		super();
	}

	/**
	 * getResponse Method.
	 * 
	 * @param request
	 *            the request.
	 * @param userId
	 *            the user id.
	 * @return the response element.
	 * @throws PssInternalException
	 *             if any internal error occurs.
	 */
	@Override
	public Element getResponse(final Element request, final String userId)
			throws PssInternalException {
		
		String errorCode = "0";

		String id = request.getAttributeValue("id");
		String envId = request.getAttributeValue("env_id");
		String apptierId = request.getAttributeValue("apptier");
		
		// Sets the inherited m_contextId, which stays the source context for the report being
		// copied.
		setContextId(apptierId, envId);
		
		String newCtxId = m_contextId;
		String language = request.getAttributeValue("language");
		

		Element params = request.getChild("params");
		String reportId = params.getChild("report_id").getText();
		params.getChild("report_name").getText();
		
		Element items = request.getChild("items");
		
		String reportNewName = items.getChildText("report_new_name");
		String set = items.getChildText("set");
		String tech = items.getChildText("apptier");
		String appId = items.getChildText("apptier_id");
		// An apptier_id of -88 selects the environment id; without apptier_id the source context
		// stays the target.
		if(appId != null){
			newCtxId = (appId.equals("-88"))?envId:appId;
		}

		ForesightLogger.log(ForesightLogger.DEBUG, "2520018",
				"Creating a new report by coping report: " + reportId,
				new Object[] { reportId });

		// cross-application reports belong to the environment
		if (tech.equalsIgnoreCase("CA")) {
			// tech ALL also skips the category lookup below, so such copies keep set id 999.
			tech = "ALL";
			newCtxId = envId;
		}

		Element response = new Element("response");
		response.setAttribute("id", id);

		// check if report name exists
		try {
			ReportLister rl = new ReportLister(language);
			// Checked against the target context and tech, not the source.
			boolean exists = rl.checkReportName(newCtxId, tech, reportNewName);
			
			if (exists) {
				ForesightLogger.log(ForesightLogger.SEVERE,
						"2520041",
						"The new report name is already exists." , null);
				errorCode = "28032";
				Element error = buildErrorElement(errorCode, null, null);
				response.addContent(error);
				return response;
			}
		} catch (Exception exp) {
			// A failing lookup answers 28027, distinct from 28032 for a name already taken.
			ForesightLogger.log(exp, ForesightLogger.SEVERE, "2520019",
					"Error while trying to create a new report.", null);
			errorCode = "28027";
			Element error = buildErrorElement(errorCode, null, null);
			response.addContent(error);
			return response;
		}

		ParameterList parList = null;

		try {
			// The parameters and the report file are read from the source context m_contextId,
			// while the writes further down use newCtxId.
			parList = ParameterList.getParameters(m_contextId, reportId,"",language);
			RepGenSession session = RepGenFactoryManager.getInstance()
					.getFactory(reportId).openSession();
			RepGenReport report = session.openReport(ReportUtil.reportFileName(
					m_contextId, reportId));

			// 999 is kept when no set is given or the copy goes to ALL; otherwise the set name is
			// resolved for tech.
			String setId = "999";
			if (set != null && !tech.equalsIgnoreCase("ALL")) {
				try {
					setId = ReportLister.getCategoryId(set, tech);
				} catch (Exception e) {
					ForesightLogger
					.log(e, ForesightLogger.SEVERE, "2520010",
							"Error while trying to get set id for setFilter: "
									+ set + " and techFilter: " + tech,
							new Object[] { set, tech });
					errorCode = "28010";
					String[] name = { "set", "tech" };
					String[] value = { set, tech };
					// The error carries set and tech as name/value pairs matched by index.
					Element error = buildErrorElement(errorCode, name, value);
					response.addContent(error);
					return response;
				}
			}

			String oldName = report.getName();

			// create new report id
			int repId = ReportScheduler.getInstance().newReport(oldName,
					newCtxId,reportNewName, tech, setId, report.getReportType(), reportId);
			
			// The new id is registered before the file is written, so a failure in saveAs or in
			// the parameter save returns 28019 after the id exists.
			String rId = String.valueOf(repId);

			// save file
			String fileName = ReportUtil.reportFileName(newCtxId,rId);
			report.saveAs(fileName);
			

			// update parameters
			if(reportNewName == null || reportNewName.equals("")){
				// A null or empty name is stored as a single space.
				reportNewName = " ";
			}
			// The copy keeps the source parameter values; only report_name, when present, is
			// changed before saving under the new context and id.
			if (parList.getItem("report_name") != null) {
				parList.getItem("report_name").setValue(reportNewName);
			}
			parList.save(newCtxId, rId);
		} catch( ResourceNotFoundException exp){
			// Missing resources and report-generator errors both answer 28014 without logging; any
			// other exception is logged and answers 28019.
			errorCode = "28014";
			Element error = buildErrorElement(errorCode, null, null);
			response.addContent(error);
			return response;
		} catch (RepGenException exp) {
			errorCode = "28014";
			Element error = buildErrorElement(errorCode, null, null);
			response.addContent(error);
			return response;
		} catch (Exception exp) {
			ForesightLogger.log(exp, ForesightLogger.SEVERE, "2520019",
					"Error while trying to create new report.", null);
			errorCode = "28019";
			Element error = buildErrorElement(errorCode, null, null);
			response.addContent(error);
			return response;
		}

		response.addContent(buildErrorElement(errorCode, null, null));
		return response;
	}

}

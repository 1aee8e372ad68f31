/*
 * Applies one set of parameter changes to several reports in one request. The param elements name
 * the reports and also supply mode, category and language, but only the last element's values for
 * those three are kept. The shared items and distribution elements are then applied to each report
 * in turn. Before buildReportParameters and checkParams run for a report, the inherited rep,
 * parList and paramMap fields are reloaded for it. Processing stops at the first failure and
 * returns an error element, and in save mode reports saved before that failure stay saved.
 */
package com.sydalia.fs.view.server;

import com.sydalia.fs.loc.DictionaryManager;
import com.sydalia.fs.loc.MultiLevelDictionary;
import com.sydalia.fs.shared.Parameter;
import com.sydalia.fs.shared.ParameterList;
import com.sydalia.fs.shared.ReportLister;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.ReportUtil;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdom.Element;

/**
 * <P>
 * SetMultiReportParamsRequest class.
 * </P>
 * 
 * 
 */
public class SetMultiReportParamsRequest extends SetReportParamsRequest {

	/**
	 * Default Constructor
	 */
	public SetMultiReportParamsRequest() {
		super();
	}

	/**
	 * getResponse Method.
	 * 
	 * @param request
	 *            request as XML Element
	 * @param userId
	 *            logged in user id
	 * 
	 * @return response XML
	 */
	@Override
	public Element getResponse(final Element request, final String userId)
			throws PssInternalException {
		
		// Each entry is {envId, ctxId, reportId} in that order; the second loop reads indexes 2
		// and 1, so the order must not change.
		ArrayList<Object[]> reportList = new ArrayList<Object[]>();
		int reportCounter = 0;
		String envId = null;
		String ctxId = null;
		String reportId = null;
		Object[] reportDetails;

		String language = "en";
		String mode = "";
		String category = "";
		
		String id = request.getAttributeValue("id");
		Element params = request.getChild("params");
		List<Element> paramList = XmlUtility.getChildren(params, "param");
		Element response = new Element("response");
		response.setAttribute("id", id);
		// Mode, category and language are overwritten on each pass, so with two params whose lang
		// is fr and then en, every report is handled in en.
		for (Element paramElement : paramList) {
			envId = paramElement.getChild("env_id").getText();
			ctxId = paramElement.getChild("apptier").getText();
			reportId = paramElement.getChild("report_id").getText();
			mode = paramElement.getChild("mode").getText();
			category = paramElement.getChild("category").getText();
			language = paramElement.getChild("lang").getText();

			// reportCounter ends equal to the list size and bounds the second loop.
			reportList.add(reportCounter++, new Object[] { envId, ctxId,
					reportId });
			ForesightLogger.log(ForesightLogger.DEBUG, "2520020",
					"Changing report parameters for report: " + reportId,
					new Object[] { reportId });
		}

		Element items = request.getChild("items");
		ForesightLogger.log(ForesightLogger.DEBUG, "2520020",
				"Changing report parameters for report: " + reportId,
				new Object[] { reportId });

		// The dictionary is built once, for the last language read, and is shared by every report
		// below.
		repDict = new MultiLevelDictionary();
		repDict.setDict(language, DictionaryManager.getTheDictionary());

		// Java passes this string by value to buildReportParameters, so only the catch and save
		// branches here change it; a full success answers with code 0.
		String errorCode = "0";
		
		// The distribution element is read once, and its send flag and address names are handed to
		// every report's build call.
		Element dist = request.getChild("distribution");
		// detach the distribution mail recipients from the request
		dist.detach();
		String sendMail = dist.getAttributeValue("send");
		List<Element> distList = XmlUtility.getChildren(dist, "address");
		ArrayList<String> addressesList = new ArrayList<String>();
		for (Element address : distList) {
			String addName = address.getAttributeValue("name");
			addressesList.add(addName);
		}
		
		List<Element> parameters = XmlUtility.getChildren(items);
		for(int j =0; j<reportCounter; j++){
			reportDetails = reportList.get(j);
			
			// Fresh maps for each report, so changed parameters and checks never carry over from
			// one report to the next.
			HashMap<String,String> radioshash = new HashMap<String,String>();
			
			HashMap<String, Parameter> changedParamsList = new HashMap<String, Parameter>();
			HashMap<String, Parameter> allParamsList = new HashMap<String, Parameter>();
			
			HashMap<String,String> checkList = new HashMap<String,String>();
			try {
				ReportLister rl = new ReportLister(language);
				
				reportId = reportDetails[2].toString();
				ctxId = reportDetails[1].toString();
				// These assignments point the inherited fields at the current report before the
				// build call; ctxId and reportId come from the list built above.
				rep = rl.getReport(ReportUtil.reportFileName(ctxId, reportId));
				parList = ParameterList.getParameters(ctxId, reportId, mode, language);
				paramMap = parList.getParameterMap();
				
				buildReportParameters(rl, addressesList,sendMail,items,response,errorCode,parameters,changedParamsList, allParamsList, checkList, radioshash);
				
			} catch (Exception exp) {
				ForesightLogger.log(exp, ForesightLogger.SEVERE, "2520002",
						"Error while trying to get information for report: "
								+ reportId, new Object[] { reportId });
				errorCode = "28019";
				Element error = buildErrorElement(errorCode, null, null);
				response.addContent(error);
				return response;
			}
			
			
			// Only an element with a code child counts as a failure, and it ends the request.
			Element error = checkParams(allParamsList,radioshash,category);
			if(error.getChild("code") != null){
				response.addContent(error);
				return response;
			}
			
			
			// In any other mode nothing is saved here.
			if (mode.equals("save")) {
				try{
					parList.save(changedParamsList); 
				}catch(Exception exp){
					errorCode = "28007";
					response.addContent(buildErrorElement(errorCode, null, null));
					return response;
				}
			}
		}	

		// Reached only when every report passed, so errorCode is still 0.
		response.addContent(buildErrorElement(errorCode, null, null));
		return response;
	}
}

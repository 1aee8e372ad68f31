/*
 * Handles a save request for a user-defined report. It reads the ids, language and report name
 * from the request element, checks the caller's permission for the apptier or environment, and
 * validates the numeric report id and the name. An existing report whose name is unchanged is
 * opened, its stored sub-reports are merged with the removed and submitted ones, and it is saved
 * in place. Any other case registers a new report with the scheduler and saves the submitted
 * sub-reports to it. Each failure returns early with a response holding one error element; success
 * returns the report ids followed by an error element with code 0.
 */
package com.sydalia.fs.view.server.UDR;

import com.sydalia.fs.repgen.RepGenFactoryManager;
import com.sydalia.fs.repgen.RepGenSession;
import com.sydalia.fs.repgen.udr.UDRReport;
import com.sydalia.fs.scheduler.ReportScheduler;
import com.sydalia.fs.shared.Parameter;
import com.sydalia.fs.shared.ParameterList;
import com.sydalia.fs.shared.ReportLister;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.ReportUtil;
import com.sydalia.fs.view.server.AbstractRequester;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class UDRSaveRequest extends AbstractRequester {
	
	public Element getResponse(Element data_el, String userId) throws PssInternalException
	{
		String errorCode;
				
		String id = data_el.getAttributeValue("id");
		String envId = data_el.getAttributeValue("env_id");
		String apptierId = data_el.getAttributeValue("apptier");
		this.setContextId(apptierId, envId);
		String language = data_el.getAttributeValue("language");
		String repId = data_el.getAttributeValue("rep_id");
		errorCode = "0";		
		
		Element rep = data_el.getChild("report");
		String repName = rep.getAttributeValue("rep_name");
		String tech = rep.getAttributeValue("apptier");
		
		// An apptier value of "CA" on the report is stored and name-checked as "ALL"; any other
		// value is used unchanged.
		if(tech.equalsIgnoreCase("CA")) tech = "ALL"; 
		
	    ForesightLogger.log(ForesightLogger.DEBUG, "2520033", "Saving report: " + repName, new Object[] { repName});
		Element response = new Element("response");
		response.setAttribute("id",id);
		
		try{
			if(isApptierMode()){
				hasPermissionByApptier(userId, apptierId, getPermission());
			}else{
				hasPermissionByEnvironment(userId, envId, getPermission());
			}
		}catch(PssInternalException exp){
			ForesightLogger.log(exp, ForesightLogger.CONFIG,"2520048","User does not have permission to perform this operation.");
			Element error;
			errorCode = "28059";
			error = this.buildErrorElement(errorCode, null, null);
			response.addContent(error);
			return response;
		}	//end catch permission exception
		
		// rep_id stays -1 only when parsing fails, and then the method returns; a negative id sent
		// in the request leads to the new-report branch below.
		int rep_id = -1;
		String rep_name;
		
		try{
			// A missing or non-numeric rep_id throws here and yields error 28027.
			rep_id = Integer.parseInt(repId);
			rep_name = "";
		}catch(Exception exp){
			ForesightLogger.log(exp,ForesightLogger.SEVERE,"2520019",
			"Error while trying to create a new report.", null);
			
			Element error;
			errorCode = "28027";
			error = this.buildErrorElement(errorCode, null, null);
			response.addContent(error);
			return response;
		}
		
		try {
			ReportLister rl = new ReportLister(language);
			
			// For a negative id rep_name stays empty, so the id test alone decides the branch
			// below.
			if(rep_id >= 0)
			{	
				rep_name = ReportLister.getReportName(rep_id);
			}

			// The uniqueness check runs for new reports and for renames: with id 12 stored as
			// "Sales" and repName "Sales Q2" it runs, while "Sales" for "Sales" skips it. A name
			// that already exists gives error 28032.
			if(rep_id < 0 || ! rep_name.equals(repName)){	// if the new report name isn't like the original report name
			
				boolean exists = rl.checkReportName(m_contextId,tech,repName);
				
				if(exists){
				    ForesightLogger.log(ForesightLogger.SEVERE,"2520041",
				    "The new report name is already exists.", null);
					Element error;					
					errorCode = "28032";
					error = buildErrorElement(errorCode, null, null);
					response.addContent(error);
					return response;
				}
			}
		}catch(Exception exp){
			ForesightLogger.log(exp,ForesightLogger.SEVERE,"2520019",
			"Error while trying to create a new report.", null);
			
			Element error;
			errorCode = "28027";
			error = buildErrorElement(errorCode, null, null);
			response.addContent(error);
			return response;
		}
		
		List<Element> subRepList = XmlUtility.getChildren(data_el,"subreport");
		// The processed list replaces the raw subreport children and is what gets merged and saved
		// below.
		subRepList = buildSubListElements(subRepList,true);

		List<Element> removed = XmlUtility.getChildren(data_el,"removed");
		
		ParameterList parList = null;
		String reportId = "";
		UDRReport report = null;	
		Parameter report_name = null;
		ArrayList<Parameter> params = new ArrayList<Parameter>(1);
		int i,j,k,l;
		
		try{
			// This is the test above, inverted: only an existing id with an unchanged name updates
			// in place, while an existing id with a new name falls to the else branch and is saved
			// as a new report.
			if(rep_id >= 0 && rep_name.equals(repName))
			{	
				reportId = repId;
				RepGenSession session = RepGenFactoryManager.getInstance().getFactory(reportId).openSession();
				report = (UDRReport)session.openReport(ReportUtil.reportFileName(m_contextId, reportId));

				
				List<Element> subReportElements = report.getSubReportsElements();
				
				// Drops stored sub-reports whose id matches a removed element; the break stops
				// after the first match, so the inner loop never continues over a list that has
				// just shrunk.
				for(k=0; k<removed.size(); k++){
					Element rem = removed.get(k);
					String removedId = rem.getAttributeValue("id");
					for(l=0; l<subReportElements.size(); l++){
						Element elem = subReportElements.get(l);
						String subElemId = elem.getAttributeValue("id");
						if (subElemId.equals(removedId)){
							subReportElements.remove(elem);
							break;
						}
					}
				}
				
				for(i=0; i<subRepList.size(); i++){
					Element newSub = subRepList.get(i);
					Element selection = newSub.getChild("selection");
					// Submitted sub-reports with an empty selection are skipped, so they neither
					// replace nor add to the stored ones.
					if (selection.getChildren().size() > 0){
						String subId = newSub.getAttributeValue("id");
						boolean isRename = false;
						if (subId != null){
							for(j=0; j<subReportElements.size(); j++){
								Element subElem = subReportElements.get(j);
								String subElemId = subElem.getAttributeValue("id");
								// A matching id replaces the stored element at the same index and
								// keeps its position; an unmatched or absent id appends at the
								// end.
								if (subElemId.equals(subId)){
									subReportElements.set(j,newSub);
									isRename = true;
									break;
								}
							}
							if (! isRename){	//it is a new sub report
								subReportElements.add(newSub);
							}
						}else{
							subReportElements.add(newSub);
						}
					}
				}
				subRepList.clear();
				// JDOM lets an element have only one parent, so elements still attached to a
				// document (the stored report or the request) are cloned, while detached ones are
				// reused as they are.
				for(int m=0; m<subReportElements.size(); m++){
					//this loop clones the elements and prevent the disconnection of the removed elements
					Element el = subReportElements.get(m);
					if (el.getParent() != null){
						Element newEl = (Element)el.clone();
						subRepList.add(newEl);
					}else{
						subRepList.add(el);
					}
				}
				report.save(reportId,subRepList);
				
				// The report_name parameter is written only when it differs from repName; if none
				// is stored, a new one is built from repName before the comparison.
				parList = ParameterList.getParameters(m_contextId,reportId, "",language);
				report_name = parList.getItem("report_name");
				if (report_name == null){
					report_name = new Parameter("report_name", repName, false, "", false);
				}
				if(!repName.equals(report_name.getRealValue())){
					report_name.setValue(repName);
					params.add(report_name);
					parList.save(params);
				}
				
				// update the last time report run
				ReportScheduler.getInstance().updateJobLastTime(reportId,m_contextId,0,"",I3Time.getTime());
				
			}else{						
				// Registers a new report with the scheduler, which returns its numeric id; that id
				// names the report file and the parameter set opened under the "New" key.
				int repID = ReportScheduler.getInstance().newReport("NewDoc",m_contextId,repName,tech,"999","UD");
				
				report = new UDRReport(Integer.parseInt(m_contextId),repID);
				reportId = String.valueOf(repID);				
				report.save(reportId,subRepList);
				
				parList = ParameterList.getParameters(m_contextId,reportId,"New",language);
				report_name = new Parameter("report_name", repName, false, "", false);
				report_name.setId("8");		// 8 is the ID of the report name parameter
				params.add(report_name);
				parList.save(params);
				
			}
		}catch(Exception exp){
			ForesightLogger.log(exp,ForesightLogger.SEVERE,"2520019",
			"Error while trying to create a new report.", null);
			
			Element error;
			errorCode = "28027";
			error = buildErrorElement(errorCode, null, null);
			response.addContent(error);
			return response;
		}
		
		// On success the response carries the report id, its full file name and a code-0 error
		// element.
		Element reportElem = new Element("report");
		reportElem.setAttribute("rep_id",reportId);
		reportElem.setAttribute("full_rep_id",ReportUtil.reportFileName(m_contextId, reportId));
		response.addContent(reportElem);
		
		Element error = this.buildErrorElement(errorCode, null, null);
		response.addContent(error);
		
		return response;
    }

}

/*
 * Answers a request for the sub-reports of a stored user-defined report as a rowset. After the
 * permission check it opens the report file through a report-generation session and builds one row
 * per sub-report, holding its id, name, summary level, manual-update flag and query. A query
 * stored in the sub-report is moved into the row; otherwise one is generated by
 * UDRQueryRequest.getQuery. On success the rowset ends with an error element of code 0.
 */
package com.sydalia.fs.view.server.UDR;

import com.sydalia.fs.repgen.RepGenFactoryManager;
import com.sydalia.fs.repgen.RepGenSession;
import com.sydalia.fs.repgen.udr.UDRReport;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.ReportUtil;
import com.sydalia.fs.view.server.AbstractRequester;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;

import java.util.List;

import org.jdom.Element;

public class UDRSubReportRequest extends AbstractRequester {
	
	public Element getResponse(Element data_el, String userId) throws PssInternalException
	{
		String errorCode;
		
		String id = data_el.getAttributeValue("id");
		String envId = data_el.getAttributeValue("env_id");
		String apptierId = data_el.getAttributeValue("apptier");
		this.setContextId(apptierId, envId);
		
		errorCode = "0";		
		
		Element report = data_el.getChild("report");
		String rep_id = report.getAttributeValue("rep_id");
		
	    ForesightLogger.log(ForesightLogger.DEBUG, "2520034", "Getting sub reports names for report: " + rep_id,
	    new Object[] { rep_id});
	    
		UDRReport rep = null;
		List<Element> subReports = null;
		int i;
	    	
		Element response = new Element("rowset");
		response.setAttribute("id",id);

		try{
			if(isApptierMode()){
				hasPermissionByApptier(userId, apptierId,  getPermission());
			}else{
				hasPermissionByEnvironment(userId, envId,  getPermission());
			}
		}catch(PssInternalException exp){
			ForesightLogger.log(exp, ForesightLogger.CONFIG,"2520048","User does not have permission to perform this operation.");
			Element error;
			errorCode = "28059";
			error = this.buildErrorElement(errorCode, null, null);
			response.addContent(error);
			return response;
		}	//end catch permission exception
		

		
		// A negative id returns an empty rowset with code 0 without opening any file.
		if(Integer.parseInt(rep_id) < 0){
			Element error = this.buildErrorElement(errorCode, null, null);
			response.addContent(error);
			return response;
		}
		
		try{
			RepGenSession session = RepGenFactoryManager.getInstance().getFactory(rep_id).openSession();
			rep = (UDRReport)session.openReport(ReportUtil.reportFileName(m_contextId, rep_id));			
			subReports = rep.getSubReportsElements();
		}catch(Exception rgExp){
			errorCode = "28036";
			String[] name = {"rep_id"};
			String[] value = {rep_id};
			Element error = this.buildErrorElement(errorCode, name, value);
			response.addContent(error);
			return response;
		}
		
		for(i=0;i<subReports.size();i++){
			Element sub = subReports.get(i);
			Element queryElem = sub.getChild("query");
			String upMan = "false";
			// A stored query is detached so it can be moved into the response row. The stored flag
			// is kept, and it defaults to false when absent.
			if( queryElem != null ){
				upMan = queryElem.getAttributeValue("updated_manually", "false");
				queryElem.detach();
			}else{
				// When generating the query fails, getQuery returns an element named "error". That
				// element is returned as is, after any rows already added, and no code-0 element
				// follows.
				queryElem = UDRQueryRequest.getQuery(sub,envId);
				if(queryElem.getName().equals("error")){
					response.addContent(queryElem);
					return response;
				}
			}
			String sumLevel = sub.getAttributeValue("sum_level");

			Element row = new Element("row");
			row.setAttribute("updated_manually",upMan);
			row.setAttribute("sum_level",sumLevel);
			
			if (sub.getAttributeValue("id") != null)
				row.setAttribute("id",sub.getAttributeValue("id"));
			
			row.addContent(new Element("SUBREPORT_ID").setText(sub.getAttributeValue("name")));
			row.addContent(new Element("SUBREPORT_NAME").setText(sub.getAttributeValue("name")));
			row.addContent(queryElem);

			response.addContent(row);
		}
		
		Element error = this.buildErrorElement(errorCode, null, null);
		response.addContent(error);
		
		return response;
    }

	/**
	 * Both permission checks above pass this permission.
	 */
	protected Permission getPermission(){
		return UserPermissionsManager.MONITOR_EXECUTE;
	}
    
}

package com.sydalia.fs.fp;

import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.view.server.AbstractRequester;
import com.sydalia.fs.view.server.ApptierListRequest;
import com.sydalia.fs.view.server.GetApptierList;
import com.sydalia.fs.view.server.GetLaunchDetails;
import com.sydalia.fs.view.server.GetListOfEntValuesRequest;
import com.sydalia.fs.view.server.GetMailSettings;
import com.sydalia.fs.view.server.GetMultiProperties;
import com.sydalia.fs.view.server.GetMultiScheduling;
import com.sydalia.fs.view.server.GetNonSupportedTech;
import com.sydalia.fs.view.server.GetReportCopyRequest;
import com.sydalia.fs.view.server.GetReportParamsRequest;
import com.sydalia.fs.view.server.GetReportRequest;
import com.sydalia.fs.view.server.GetReportScheduleRequest;
import com.sydalia.fs.view.server.GetRoleReports;
import com.sydalia.fs.view.server.GetSettingsRequest;
import com.sydalia.fs.view.server.GetTitleRequest;
import com.sydalia.fs.view.server.ReportListRequest;
import com.sydalia.fs.view.server.ReportMultiListRequest;
import com.sydalia.fs.view.server.SetDeleteRequest;
import com.sydalia.fs.view.server.SetMailSettings;
import com.sydalia.fs.view.server.SetMultiReportParamsRequest;
import com.sydalia.fs.view.server.SetMultiSchedule;
import com.sydalia.fs.view.server.SetReportCopyRequest;
import com.sydalia.fs.view.server.SetReportParamsRequest;
import com.sydalia.fs.view.server.SetReportScheduleRequest;
import com.sydalia.fs.view.server.SetRoleReports;
import com.sydalia.fs.view.server.SetSettingsRequest;
import com.sydalia.fs.view.server.UDR.UDRExecutePortletRequest;
import com.sydalia.fs.view.server.UDR.UDRExecuteRequest;
import com.sydalia.fs.view.server.UDR.UDRExecuteWithCartesianRequest;
import com.sydalia.fs.view.server.UDR.UDRFilterRequest;
import com.sydalia.fs.view.server.UDR.UDRHeadersRequest;
import com.sydalia.fs.view.server.UDR.UDRListOfValuesRequest;
import com.sydalia.fs.view.server.UDR.UDRPortletsTreeRequest;
import com.sydalia.fs.view.server.UDR.UDRQueryRequest;
import com.sydalia.fs.view.server.UDR.UDRSaveRequest;
import com.sydalia.fs.view.server.UDR.UDRSubReportRequest;
import com.sydalia.fs.view.server.UDR.UDRTreeRequest;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Serves XML requests from the Foresight GUI through the communication framework.
 * serverClassFunction passes the request document to sendDoc. sendDoc finds the request element,
 * picks a requester by its name attribute and asks it for a response element. sendResponse wraps
 * the result in a new rowsets document and moves the error child in front of the response.
 * Exceptions in a requester are logged and turned into a response whose only content is an error
 * element with code 28021, and a null request document yields an empty rowsets document.
 */
public class ForesightGuiServerClass implements ServerClassInterface
{
	@Override
	public void serverClassFunction(ServerClassDataInterface data) throws CommunicationException
	{		
		// The reply document replaces the XML held by the same data object.
		Document doc =  sendDoc(data.getXml(), data);		
		data.putXml( doc );
	}
	
	private Document sendDoc(Document doc, ServerClassDataInterface data)
	{
		// No request: the reply is a rowsets root with no children.
		if (doc == null) {
			return sendResponse(null);
		}

		Element responseData = null;		
		Element root = doc.getRootElement();
		// The user id is read from the top-level root before root may be swapped for its request
		// child.
		String userId = root.getChildText("login-user-id");		
		
		// The root must be a request element or have a request child; otherwise root is null here
		// and the next line throws outside the try.
		if (!root.getName().equals("request"))
			root = root.getChild("request");
		
		// An unknown name gives a null requester; calling it below throws inside the try, which
		// yields the 28021 error reply.
		AbstractRequester requester = getRequestClass(root.getAttributeValue("name"));
				
		try {
			// The requester builds the response element from the request element and the user id.
			responseData = requester.getResponse(root, userId);
		} catch(Exception exp) {
			ForesightLogger.log(exp, ForesightLogger.SEVERE, "2510215", 
					"Error while trying to get the Response XML.");
			
			// The fallback holds only the error element, which is the child sendResponse moves
			// out.
			responseData = new Element("response");
			Element error = AbstractRequester.buildErrorElement("28021", null, null);
			responseData.addContent(error);
		}

		return sendResponse(responseData);
	}	

	private Document sendResponse(Element responseData) {
		// rowsets is the root of every reply, empty or not.
		Element rowsets = new Element("rowsets");
 		Document resp = new Document(rowsets);
 		
 		if (responseData != null) {
 			// Detached first, because JDOM will not add an element that still has a parent.
 			responseData.detach();
 			// Each response must have an error child. It is moved to the front, so for a response
 			// holding error and rows, rowsets ends up holding error, then the response holding
 			// rows.
 			Element error = responseData.getChild("error"); 
 			error.detach();
 			rowsets.addContent(error);
			rowsets.addContent(responseData);
 		}
 		
 		return resp;
	}
	
	private AbstractRequester getRequestClass(String request) 
	{	
		// Exact, case-sensitive match on the name attribute; the first match wins and each request
		// gets a new requester. For example, GetView maps to GetReportRequest and GetTree to
		// UDRTreeRequest. The name must be present, because equals is called on it.
		if (request.equals("GetReportList"))
			return (new ReportListRequest());
		if (request.equals("GetMultiReportList"))
			return (new ReportMultiListRequest());
		if (request.equals("GetMultiApptierList"))
			return (new ApptierListRequest());
		if (request.equals("GetMultiProperties"))
			return (new GetMultiProperties());
		if (request.equals("GetMultiScheduling"))
			return (new GetMultiScheduling());
		if (request.equals("SetMultiReportParams"))
			return (new SetMultiReportParamsRequest());
		if (request.equals("SetMultiSchedule"))
			return (new SetMultiSchedule());
		if (request.equals("GetTitle"))
			return (new GetTitleRequest());
		if (request.equals("GetReportParams"))
			return (new GetReportParamsRequest());
		if (request.equals("SetReportParams"))
			return (new SetReportParamsRequest());
		if (request.equals("GetSchedule"))
			return (new GetReportScheduleRequest());
		if (request.equals("SetSchedule"))
			return (new SetReportScheduleRequest());
		if (request.equals("GetReportCopy"))
			return (new GetReportCopyRequest());
		if (request.equals("SetReportCopy"))
			return (new SetReportCopyRequest());
		if (request.equals("GetSettings"))
			return (new GetSettingsRequest());
		if (request.equals("SetSettings"))
			return (new SetSettingsRequest());
		if (request.equals("SetDeleteReport"))
			return (new SetDeleteRequest());
		if (request.equals("GetView"))
			return (new GetReportRequest());
		if (request.equals("GetTree"))
			return (new UDRTreeRequest());
		if (request.equals("GetTreeFromPortlet"))
			return (new UDRPortletsTreeRequest());
		if (request.equals("GetSubReportName"))
			return (new UDRSubReportRequest());
		if (request.equals("GetHeaders"))
			return (new UDRHeadersRequest());
		if (request.equals("GetFilter"))
			return (new UDRFilterRequest());
		if (request.equals("GetListOfValues"))
			return (new UDRListOfValuesRequest());
		if (request.equals("GetListOfEntValues"))
			return (new GetListOfEntValuesRequest());
		if (request.equals("GetQuery"))
			return (new UDRQueryRequest());
		if (request.equals("Execute"))
			return (new UDRExecuteRequest());
		if (request.equals("ExecuteWithCartesian"))
			return (new UDRExecuteWithCartesianRequest());
		if (request.equals("ExecutePortlet"))
			return (new UDRExecutePortletRequest());
		if (request.equals("Save"))
			return (new UDRSaveRequest());
		
		if (request.equals("GetLaunchDetails"))
			return (new GetLaunchDetails());
		if (request.equals("GetRoleReports"))
			return (new GetRoleReports());
		if (request.equals("SetRoleReports"))
			return (new SetRoleReports());
		if (request.equals("GetMailSettings"))
			return (new GetMailSettings());
		if (request.equals("SetMailSettings"))
			return (new SetMailSettings());
		
		if (request.equals("GetNonSupportedTech"))
			return (new GetNonSupportedTech());
		if (request.equals("GetPermittedApptierList"))
			return (new GetApptierList());

		// Unmatched names return null; the try in sendDoc turns that into the error reply.
		return null;
	}
}

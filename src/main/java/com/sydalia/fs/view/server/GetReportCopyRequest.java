/*
 * Returns the translated name of one report after a permission check. Environment and apptier come
 * from the request attributes and set the context, while the report id and language come from
 * params. The permission is checked by apptier or by environment depending on the mode, and the
 * report is then loaded through ReportLister using m_contextId. On failure the response holds only
 * its error element: 28059 for permission, 28986 for a missing report, 28019 for anything else.
 */
package com.sydalia.fs.view.server;

import com.sydalia.fs.loc.DictionaryManager;
import com.sydalia.fs.loc.MultiLevelDictionary;
import com.sydalia.fs.repgen.RepGenException;
import com.sydalia.fs.shared.Report;
import com.sydalia.fs.shared.ReportLister;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.ReportUtil;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;

import org.jdom.Element;

public class GetReportCopyRequest extends AbstractRequester
{
	/**
	 * The dictionary map. 
	 */
	protected MultiLevelDictionary repDict=null;

	/**
	 * The code associated with this API call.
	 * @param request The request XML element
	 * @param userId The user id
	 * @return The response element
	 */
	@Override
	public Element getResponse (Element request, String userId) throws PssInternalException 
	{

		// Get the request id
		String id       = request.getAttributeValue("id");
		String envId    = request.getAttributeValue("env_id");
		String apptierId = request.getAttributeValue("apptier");
		
		// Called before the report lookup, which builds the file name from m_contextId.
		setContextId(apptierId,envId);
				
		// Get the request params
		Element params 		= request.getChild("params");
		String reportId   	= params.getChild("report_id").getText();
		String language		= params.getChild("lang").getText();

		ForesightLogger.log(ForesightLogger.DEBUG, "2520003", "Getting a copied report parameters",null);
		repDict= new MultiLevelDictionary();
		repDict.setDict(language,DictionaryManager.getTheDictionary());	     
		
		String errorCode = "0";		
		Element response = new Element("response");
		response.setAttribute("id", id);

		//Check for user role permissions
		try
		{
			// A failed check surfaces as PssInternalException, which is caught below and answered
			// with code 28059.
			if (isApptierMode()){
				hasPermissionByApptier(userId, apptierId, getPermission());
			} else {
				hasPermissionByEnvironment(userId, envId, getPermission());
			}
		}
		catch(PssInternalException exp)
		{
			ForesightLogger.log(exp, ForesightLogger.CONFIG, "2520048", "User does not have permission to perform this operation.");
			errorCode = "28059";
			Element error = buildErrorElement(errorCode, null, null);
			response.addContent(error);
			return response;
		}
		
	
		Report rep=null;
		try
		{
		   ReportLister rl= new ReportLister(language);
		   rep=rl.getReport(ReportUtil.reportFileName(m_contextId, reportId));
		   // A null report is turned into RepGenException so that it gets code 28986 instead of
		   // failing later at getTranName.
		   if(rep==null)
		   {
			   throw new RepGenException(ForesightLogger.getMSGTranslation("2510247"));
		   }
		}
		catch (RepGenException exp) 
		{
			ForesightLogger.log(exp, ForesightLogger.SEVERE, "2510247", "The report may deleted or got roles permissns.");
			errorCode = "28986";
			Element error = buildErrorElement(errorCode, null, null);
			response.addContent(error);
			return response;
		}
		catch (Exception exp) 
		{
			// Any other failure gets code 28019 and is not logged.
			errorCode = "28019";
			Element error = buildErrorElement(errorCode, null, null);
			response.addContent(error);
			return response;	
		}
		

		Element report_name = new Element("report_name");
		report_name.setText(rep.getTranName());
		response.addContent(report_name);	
		response.addContent(buildErrorElement(errorCode, null, null));
		return response; 
	}
	
	/**
	 * See superclass for non-null semantics.
	 * 
	 * @return A not null semantics.
	 */
	@Override
	protected Permission getPermission() {
	  // Returns MONITOR_FULL_CONTROL, the same permission passed to the explicit check above.
	  return UserPermissionsManager.MONITOR_FULL_CONTROL;
	}
	
}

/*
 * Stores a list of report ids for each role in each application tier. Each child of roles names a
 * role, each of its children names a tier, and that tier's all element lists reports by their id
 * attribute. For every role and tier pair, the ids go to ReportLister.insertRoleList with the tier
 * id and the role number. The first failed insert returns code 28010, and pairs handled before it
 * stay written.
 */
package com.sydalia.fs.view.server;

import com.sydalia.fs.shared.ReportLister;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class SetRoleReports extends AbstractRequester {

	public SetRoleReports() {
		super();
	}
	
	@Override
	public Element getResponse(Element request, String userId)
			throws PssInternalException {
		String id = request.getAttributeValue("id");
		String language = request.getAttributeValue("lang");
		String envId = request.getAttributeValue("env_id");

		Element roles = request.getChild("roles");
		List<Element> rolesChildren = XmlUtility.getChildren(roles);
		
		String errorCode = "0";
		Element response = new Element("rowset");
		response.setAttribute("id", id);
		// One lister, built for the request's lang attribute, serves every role.
		ReportLister rl = new ReportLister(language);
		String roleName,appId;
		int roleInt;
		List<Element> appChildren,reportChildren;
		for(Element role:rolesChildren){
			roleName = role.getName();
			// The first character of the element name is dropped and the rest must be an integer,
			// so r12 gives role 12; anything else throws NumberFormatException out of getResponse,
			// since it sits outside the try.
			roleName = roleName.substring(1);
			roleInt = Integer.parseInt(roleName);
			
			appChildren = XmlUtility.getChildren(role);
			for(Element apptier:appChildren){
				ArrayList<String> list = new ArrayList<String>();
				appId = apptier.getName();
				// _CA maps to the environment id; other names lose their first character, so _7
				// gives tier 7.
				if(!appId.equals("_CA")){
					appId = appId.substring(1);
				}else{
					appId = envId;
				}
				
				Element roleElem = apptier.getChild("all");
				reportChildren = XmlUtility.getChildren(roleElem);
				// Each report element under all adds its id attribute to the list.
				for(Element report:reportChildren){
					list.add(report.getAttributeValue("id"));
				}
				

				try{
					// The tier id is parsed inside the try, so a non-numeric tier name answers
					// 28010 like a failed insert.
					rl.insertRoleList(Integer.parseInt(appId),roleInt,list);
				}catch(Exception exp){
					ForesightLogger.log(ForesightLogger.SEVERE, "2520046", "Error while trying to update the report list of the role.");
					errorCode = "28010";
					Element error = buildErrorElement(errorCode, null, null);
					response.addContent(error);
					return response;
				}
			}
		}
		
		response.addContent(buildErrorElement(errorCode, null, null));
		return response;
	}

}

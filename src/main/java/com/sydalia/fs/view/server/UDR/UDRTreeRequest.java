/*
 * Answers a request for the object tree of an environment as a flat rowset. After checking the
 * caller's permission for the environment, it fetches the tree from ObjectTree in the requested
 * language, which defaults to "en". Its elements are moved into the response in order: general
 * entries first, then each apptier's entries in iterator order, then user entries. The response
 * ends with an error element: code 0 on success, or 28022 when building the tree fails.
 */
package com.sydalia.fs.view.server.UDR;

import com.sydalia.fs.repgen.udr.ObjectTree;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.view.server.AbstractRequester;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.jdom.Element;

public class UDRTreeRequest extends AbstractRequester{
	
	public Element getResponse(Element data_el, String userId) throws PssInternalException
	{
		String errorCode;
		
		ForesightLogger.log(ForesightLogger.DEBUG, "2520035", "Getting Objects tree.", null);
		
		String id = data_el.getAttributeValue("id");
		String envId = data_el.getAttributeValue("env_id");
		String language = data_el.getAttributeValue("language");
		if (language == null) {
			language = "en";
		}
		errorCode = "0";
		
		Element response = new Element("rowset");
		response.setAttribute("id",id);
		
		try{
			hasPermissionByEnvironment(userId, envId,  getPermission());			
		} catch(PssInternalException exp){
			ForesightLogger.log(exp, ForesightLogger.CONFIG,"2520048","User does not have permission to perform this operation.");
			Element error;
			errorCode = "28059";
			error = this.buildErrorElement(errorCode, null, null);
			response.addContent(error);
			return response;
		}	//end catch permission exception
		
		
		try{
			// buildTree appends to response itself, so rows added before a failure remain ahead of
			// the 28022 error.
			response = buildTree(envId, language, response);
		}catch(Exception exp){
			ForesightLogger.log(exp,ForesightLogger.SEVERE,"2520036",
			"Error while trying to get the Objects tree.", null);
			
			Element error;
			errorCode = "28022";
			error = buildErrorElement(errorCode, null, null);
			response.addContent(error);
			return response;
		}
		
		Element error = this.buildErrorElement(errorCode, null, null);
		response.addContent(error);
		
		return response;
    }
	
	/**
	 * Expects the map to hold "general" and "user" lists of elements and an "apptiers" list of
	 * such lists. Each element is detached first because JDOM allows only one parent, which also
	 * removes it from its place in the fetched tree.
	 */
	public static Element buildTree(String envId, String language, Element treeElm) throws Exception {
		HashMap<String, ArrayList<?>> rowsHash = null;
		try {
			rowsHash = ObjectTree.instance().getEnvironmentTree(envId, language);
			ArrayList<?> general = rowsHash.get("general");
			ArrayList<?> user = rowsHash.get("user");
			ArrayList<?> apptiers = rowsHash.get("apptiers");
			Element elem;
			
			for(int i=0; i<general.size(); i++){
				elem = (Element)general.get(i);
				elem.detach();
				treeElm.addContent(elem);
			}
			Iterator<?> itor = apptiers.iterator();
			while(itor.hasNext()){
				ArrayList<?> apptier = (ArrayList<?>)itor.next();
				for(int j=0; j<apptier.size(); j++){
					elem = (Element)apptier.get(j);
					elem.detach();
					treeElm.addContent(elem);
				}
			}
			for(int k=0; k<user.size(); k++){
				elem = (Element)user.get(k);
				elem.detach();
				treeElm.addContent(elem);
			}
			
		} catch (Exception exp) {
			throw exp;
		}
		
		return treeElm;
		
	}
	
	/**
	 * The environment check above uses this permission.
	 */
	protected Permission getPermission(){
		return UserPermissionsManager.MONITOR_EXECUTE;
	}
	
}

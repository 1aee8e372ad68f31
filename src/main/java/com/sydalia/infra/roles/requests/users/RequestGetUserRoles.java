/*
 * Answers an XML request by adding to the response a "rowset" with one "row" per role the given
 * user holds, carrying role id, name, scope and localized scope label. It uses the same permission
 * check and row layout as the non-user-roles request, so together the two requests split the full
 * role list into held and not held. The user id is read through RequestsCommonData rather than
 * from a mandatory "user-id" child.
 */
package com.sydalia.infra.roles.requests.users;

import com.sydalia.infra.roles.requests.RequestsCommonData;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.roles.core.roles.Role;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessageConstants;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

public class RequestGetUserRoles implements InterfaceRequestXml {

	public static final String REQUEST_TYPE = "get-user-roles";

	public void doWork(Element request, Element response) throws Throwable {

		User loginUser = RequestsCommonData.getUserLoggedIn(request);
		if(!loginUser.hasPermissionOnI3TechnologyAllProxies(UserPermissionsManager.ADMINISTRATE_VIEW)){
			throw new InfraException(17859, "you do not have permission to perform this operation");
		}

		UiLanguage language = new UiLanguage(request);		
		UiMessageConstants uiMessage = new UiMessageConstants(language);
		
		int userId = RequestsCommonData.getUserIdParameter(request);
		
		Element rowset = new Element("rowset");

		List<Role> userRoles = new LinkedList<Role>();
		
		// For the new-user id no user is loaded, so the rowset is added empty.
		if (User.NEW_USER_NO_ID != userId){
			User user = Users.getInstance().loadUserById(userId);
			userRoles = user.getUserRoles().getList();
		}
		
		for (Role role : userRoles){

			Element row = new Element("row");

			Element roleId = new Element("role-id");
			roleId.setText(role.getKey().toString());
			row.addContent(roleId);

			Element roleName = new Element("role-name");
			roleName.setText(role.getName());
			row.addContent(roleName);
			
			Element roleCategory = new Element("role-scope");
			roleCategory.setText(role.getResourceType().toString());
			row.addContent(roleCategory);
			
			Element categoryDisplay = new Element("role-scope-display");
			// The key is the scope text plus "_display", resolved in the request's language,
			// matching the labels of the non-user-roles list.
			categoryDisplay.addContent(uiMessage.getConstant(role.getResourceType().toString() + "_display"));
			row.addContent(categoryDisplay);
			
			rowset.addContent(row);
		}
		
		response.addContent(rowset);
	}

	public InputStream getReturnedStream() throws Throwable {
		// Returns null because all output is written into the response element by doWork.
		return null;
	}
}

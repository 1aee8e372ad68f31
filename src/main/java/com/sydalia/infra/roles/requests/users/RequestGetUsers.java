/*
 * Lists every user that DbUsers.loadAll returns as rowset rows of user-id and user-name. Only a
 * logged-in user with administrate-view permission on the I3 technology across all proxies gets
 * the list. Anyone else gets InfraException 17859 before any user is loaded.
 */
package com.sydalia.infra.roles.requests.users;

import com.sydalia.infra.db.DbUser;
import com.sydalia.infra.db.DbUsers;
import com.sydalia.infra.roles.requests.RequestsCommonData;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.users.User;

import java.io.InputStream;
import java.util.List;

import org.jdom.Element;

public class RequestGetUsers implements InterfaceRequestXml {

	public static final String REQUEST_TYPE = "get-users";

	public void doWork(Element request, Element response) throws Throwable {

		User loginUser = RequestsCommonData.getUserLoggedIn(request);
		if(!loginUser.hasPermissionOnI3TechnologyAllProxies(UserPermissionsManager.ADMINISTRATE_VIEW)){
			throw new InfraException(17859, "you do not have permission to perform this operation");
		}
		
		Element rowset = new Element("rowset");

		// Rows follow the order in which loadAll returns the users; no sorting or filtering is
		// done here.
		List<DbUser> users = DbUsers.loadAll();

		for (DbUser dbUser : users ){

			Element row = new Element("row");

			Element userId = new Element("user-id");
			// The key is written as its toString text, so the id reaches the client as a string
			// inside user-id.
			userId.setText(dbUser.getKey().toString());
			row.addContent(userId);

			Element userName = new Element("user-name");
			userName.setText(dbUser.getName());
			row.addContent(userName);
			
			rowset.addContent(row);
		}
		
		response.addContent(rowset);
	}

	public InputStream getReturnedStream() throws Throwable {
		return null;
	}
}

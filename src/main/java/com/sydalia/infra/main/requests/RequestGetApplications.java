/*
 * Returns a rowset of the applications, that is DB environments, that the requesting user may
 * view. The set covers one proxy, or every proxy when the id is -1. The environments are loaded,
 * filtered by the ADMINISTRATE_VIEW permission, and then written out behind a leading default
 * "all" row.
 */
package com.sydalia.infra.main.requests;

import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbEnvironments;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

/**
 * This request gets a list of available applications based on proxy.
 */
public class RequestGetApplications implements InterfaceRequestXml
{
	public static final String REQUEST_TYPE = "get-applications-list";
	/**
	 * This is the name of the mandatory child element; the value -1 selects every proxy.
	 */
	public static final String PROXY_ID = "proxy-id";
	
	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}

	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		//get the request parameters
		UserPermissionsManager user = new UserPermissionsManager(request);
		int proxyId = XmlUtility.getChildTextMandatoryAsInt(request, PROXY_ID);
		UiLanguage language = new UiLanguage(request);
		
		DbEnvironments dbEnvironments;
		dbEnvironments = getEnvironmentsByProxy(proxyId);
		
		//filter the list of the applications per user
		dbEnvironments = getPermittedEnvironments(dbEnvironments, user);
		
		//return the response
		response.addContent(getEnvironmentsXml(dbEnvironments, language));
	}

	/**
	 * The rowset always starts with the localized "all" row, which has id -1 and is marked as
	 * default. One row follows per environment, in the collection's order. For example, permitted
	 * environments A(3) and B(7) give the rows all(-1, default), A(3), B(7).
	 */
	private Element getEnvironmentsXml(DbEnvironments dbEnvironments, UiLanguage language) throws PssInternalException
	{
		Element rowset = new Element("rowset");
		//create the xml for 'all'
		rowset.addContent(getRow(Code.ALL.getResourceText(language), -1, true));
		
		//create the xml for all the other environments
		for(DbEnvironment dbEnvironment : dbEnvironments)
			rowset.addContent(getRow(dbEnvironment.getName(), dbEnvironment.getId(), false));
		
		return rowset;
	}

	private Element getRow(String name, int id, boolean isDefault)
	{
		Element row = new Element("row");
		row.addContent(new Element("APPLICATION_NAME").setText(name));
		row.addContent(new Element("APPLICATION_ID").setText(Integer.toString(id)));
		// Only the "all" row carries the default attribute; the other rows get no attribute at
		// all.
		if (isDefault)
		{
			row.setAttribute("default", Boolean.TRUE.toString());
		}
		return row;
	}

	private DbEnvironments getEnvironmentsByProxy(int proxyId) throws PssInternalException
	{
		DbEnvironments dbEnvironments;
		// -1 stands for all proxies
		if (proxyId == -1)
			dbEnvironments = DbEnvironments.loadAll();
		else
		{
			DbProxy dbProxy = DbProxy.loadById(proxyId, true);
			dbEnvironments = DbEnvironments.loadByProxy(dbProxy);
		}
		
		return dbEnvironments;
	}

	/**
	 * Each environment is checked on its own. With no permitted environments the result is empty,
	 * and the response holds only the "all" row.
	 */
	private DbEnvironments getPermittedEnvironments(DbEnvironments dbEnvironments, UserPermissionsManager user) throws PssInternalException
	{
		//keep only the environments the user may view
		DbEnvironments result = new DbEnvironments();
		for (DbEnvironment dbEnvironment : dbEnvironments)
			if (user.hasPermission(
					UserPermissionsManager.RESOURCE_TYPE_ENVIRONMENT, 
					dbEnvironment.getId(), 
					new Permission[]{UserPermissionsManager.ADMINISTRATE_VIEW}))
				result.add(dbEnvironment);
		
		return result;
	}

}

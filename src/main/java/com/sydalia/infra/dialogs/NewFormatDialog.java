/*
 * Filters a screen definition down to the categories the session user may see, and wraps a
 * directory's XML elements as a tab. selectRelevantConstants copies the SCREEN, row and category
 * levels and keeps a category only when isTechnologyEnabled accepts it. That check needs view
 * permission on the technology and then an I3 database match for the agents listed under the
 * category's SERVER_SIDE_DATA element. The logger field is assigned in selectRelevantConstants and
 * read by isTechnologyEnabled, so the filter must run before that check.
 */
package com.sydalia.infra.dialogs;

import com.sydalia.infra.dialogs.utils.DialogsUtils;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;
import com.sydalia.shared.util.roles.core.users.User;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * 
 * Create xml data for dialogs new format screen.
 * 
 */
public abstract class NewFormatDialog extends DialogsMain 
{
	/**
	 * Reassigned on every selectRelevantConstants call and null until the first one.
	 */
	private Logger logger;

	/**
	 * filter the data - take only the data that relevant for this user
	 * @param myConstants the screen constants
	 * @param sessionId the user id
	 * @return the filtered screen
	 * @throws PssInternalException
	 */
	protected Element selectRelevantConstants(Element myConstants, int sessionId) throws PssInternalException 
	{
		logger = LogService.loadLogger(this.loggerName, null, "IN", "FP", null, null, false, null);

		Element resultMyConstants = new Element("SCREEN");
    	final String name = myConstants.getAttributeValue("name");
    	resultMyConstants.setAttribute("name",name);
    	List<?> row = myConstants.getChildren();
    	Iterator<?> it = row.iterator();
    	while (it.hasNext())
    	{
    		Element rowEl = (Element)it.next();
    		// Each row keeps only its name attribute, and a row with no enabled category is still
    		// added, empty.
    		Element resultRowEl  = new Element(rowEl.getName());
    		resultRowEl.setAttribute("name", rowEl.getAttributeValue("name"));
    		List<?> listInTab = rowEl.getChildren();
    		Iterator<?> itInTab = listInTab.iterator();
    		while (itInTab.hasNext())
    		{
    			Element categoryEl = (Element)itInTab.next();
    			Element agentsElement = categoryEl.getChild("SERVER_SIDE_DATA");
    			logger.fine("relevant agents : ", new Object[]{agentsElement});
    			// The category's type attribute is the technology code, used both for the
    			// permission check and as the query's tech_code.
    			boolean isEnabled = isTechnologyEnabled(categoryEl.getAttributeValue("type"), agentsElement, sessionId);
    			if (isEnabled)
    			{
    				// The category is cloned because JDOM rejects adding an element that still has
    				// a parent, and this also leaves the input constants unchanged.
    				resultRowEl.addContent((Element)categoryEl.clone());
    			}
    		}
    		resultMyConstants.addContent(resultRowEl);
    	}
    	return resultMyConstants;
	}

	private boolean isTechnologyEnabled(String category, Element agentsElement, int sessionId) throws PssInternalException
	{
		logger.fine("technology : "+ category);
		
		//the user needs view permission on the technology.
		User user = User.loadById(sessionId);
		// A failed view check returns before any database query is run.
		if (!user.hasPermission(UserPermissionsManager.ADMINISTRATE_VIEW, ResourceTypeTechnology.getInstance().getResourceById(category)))
		{
			return false;
		}
		
		String queryName = "GetInstancesByInstallAndTech";
    	String queryLocation = "in_in_predefined_queries.xml";
    	Parameters parameter = new Parameters();
    	
    	boolean res=false;
		List<?> row = agentsElement.getChildren();
    	Iterator<?> it = row.iterator();
    	// One Parameters object is reused: tech_code is set once, while product_code and
    	// installation_code are overwritten for each agent child.
    	parameter.setParameter("tech_code", category);
    	// Children are checked in order until one succeeds. For example, a failing ALL_OF followed
    	// by an agent with two instance rows gives true on the second child.
    	while (!res && it.hasNext())
    	{
    		Element rowEl = (Element)it.next();
    		if(rowEl.getName().equals("ALL_OF"))
    		{
    			res = areAllTheAgentsConnected(category, rowEl); 
    		}
    		else
    		{
    			parameter.setParameter("product_code", rowEl.getAttributeValue("product"));
    			parameter.setParameter("installation_code", rowEl.getAttributeValue("installation"));

    			Element result;
				try 
				{
					result = I3DbQuery.runAndCheck(queryName, queryLocation, parameter);
					// A single agent child is enough when the query returns at least one instance
					// row for its product and installation.
					if(I3DbQuery.countAffectedRows(result) > 0)
					{
						res = true;
					}
				}
				catch (Exception ex) 
				{
					// A query failure is wrapped and rethrown rather than counted as not enabled.
					throw new InfraException(ex, "Unable to run " + queryName + " (file " + queryLocation + ") on I3DB");
				}
    		}
    	}
		return res;
	}

	private boolean areAllTheAgentsConnected(String category, Element agentsElement) throws PssInternalException
	{
		String queryName = "GetInstancesByInstallAndTech";
    	String queryLocation = "in_in_predefined_queries.xml";
    	Parameters parameter = new Parameters();
    	
    	List<?> row = agentsElement.getChildren();
		Iterator<?> it = row.iterator();
    	parameter.setParameter("tech_code", category);
    	while (it.hasNext())
    	{
    		Element rowEl = (Element)it.next();
    		
    		parameter.setParameter("product_code", rowEl.getAttributeValue("product"));
    		parameter.setParameter("installation_code", rowEl.getAttributeValue("installation"));

    		Element result;
    		try
    		{
    			result = I3DbQuery.runAndCheck(queryName, queryLocation, parameter);
    			// An ALL_OF group fails at the first agent with zero matching rows, so an ALL_OF
    			// with no children yields true.
    			if(I3DbQuery.countAffectedRows(result) == 0)
    			{
    				return false;
    			}
    		}
    		catch (Exception ex)
    		{
    			throw new InfraException(ex, "Unable to run " + queryName + " (file " + queryLocation + ") on I3DB");
    		}
    	}
		return true;
	}
	
	/**
	 * get a xml part in aspecific directory and wrap it <name object>
	 * @param rootElementName the tab name
	 * @param f_PathName the directory to read
	 * @return the tab element
	 * @throws PssInternalException
	 */
	protected Element getTab(String rootElementName, String f_PathName) throws PssInternalException
	{
		Element tabE = new Element("TAB");
		tabE.setAttribute("name", rootElementName);
		// The elements read from the directory are appended to the tab in the order the utility
		// returns them.
		List<Element> list = DialogsUtils.getXmlElementsInDirectory(f_PathName);
		tabE.addContent(list);
		return tabE;
	}

}

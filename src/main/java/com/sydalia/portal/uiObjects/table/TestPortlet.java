package com.sydalia.portal.uiObjects.table;

import java.io.IOException;

import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

public class TestPortlet extends GenericPortlet
{
	private final String TEXT_HTML = "text/html";
	 
	  public void doView(RenderRequest renderReq, RenderResponse renderResponse) throws IOException, PortletException 
	  {
		renderResponse.setContentType(TEXT_HTML);
		
		// Instantiate the table class named by the "class" init parameter and render it
		Object insTable;
		try
		{
			String strClassName = getInitParameter("class");
			// The class is looked up in this class's package,
			// com.sydalia.portal.uiObjects.table.
			Class clsTable = Class.forName("com.sydalia.portal.uiObjects.table." + strClassName);
			// Needs a public no-argument constructor; its toString output is written as the page.
			insTable = clsTable.newInstance(); 
		}
		catch (Exception ex)
		{
			// Any failure, including a missing parameter, writes only the exception message, which
			// may be null.
			renderResponse.getWriter().write(ex.getMessage());
			return;
		}

		renderResponse.getWriter().write(insTable.toString());
	  } 
}

/*
 * Servlet that runs the v9-to-v9.5 upgrade through UpgradeV9ToV95 on a GET request and replies
 * with the bare text "success" or "fail". The request parameters choose the path. When both
 * proxyIdOld and proxyIdNew are given, it runs only the i3v95-to-i3v95 upgrade with that id pair.
 * Otherwise, if a local i3v9 data source is configured, it runs the i3v9 upgrade and then the
 * i3v95 one, both with proxyId. Both data source names are read from the adapter data file on each
 * request.
 */
package com.sydalia.portal.upgrade;

import com.sydalia.portal.data.utility.AdaptersUtil;
import com.sydalia.portal.data.utility.Utils;
import com.sydalia.portal.portlets.upgrade.UpgradeHandledException;
import com.sydalia.portal.portlets.upgrade.v9tov95.UpgradeV9ToV95;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Element;

public class Upgrade95  extends HttpServlet{
	
	/**
	 * Shared static lock, so a GET on any instance waits until the previous upgrade has finished
	 * and two upgrades never overlap.
	 */
	private static Object sync = new Object();
	
	private static final long serialVersionUID = 1L;
	
	private static Logger m_logger = LogService.loadLogger("com.sydalia.portal.upgrade",null,"IN","FP",null,null,false,null); 
	
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
	    synchronized (sync ) {
    		String proxyId = req.getParameter("proxyId");
    		String proxyIdOld = req.getParameter("proxyIdOld");
    		String proxyIdNew = req.getParameter("proxyIdNew");
    		res.setContentType("text/html");
    		PrintWriter out = res.getWriter();
    		UpgradeV9ToV95 upgrader = new UpgradeV9ToV95();
    		
    		
    		String sourceDataSourceName = getSourceDataSourceName();
    		String sourceDataSourceNamev95 = getSourceDataSourceNamev95();
    		
    		// The id-pair path takes precedence and uses only the i3v95 source name; the i3v9
    		// lookup above has no effect on this branch.
    		if((proxyIdOld != null) && (proxyIdNew != null)) {
    			try {
    				upgrader.upgrade("i3v95", sourceDataSourceNamev95, "i3v95", "Precise v9.5", proxyIdOld, proxyIdNew);
    				out.print("success");
    			} catch (UpgradeHandledException e) {
    				out.print("fail");
    			}
    		}
    		else if(sourceDataSourceName != null) {
    			// Both upgrades share one try block, so if the first throws
    			// UpgradeHandledException the second is skipped and the reply is "fail"; other
    			// exception types are not caught here.
    			try {
    				/*
    				 * Upgrade v9 to v9.5
    				 */
    				upgrader.upgrade("i3v9", sourceDataSourceName, "i3v95", "Precise v9.5", proxyId);
    				/*
    				 * Upgrade v9.5 to v9.5
    				 */
    				upgrader.upgrade("i3v95", sourceDataSourceNamev95, "i3v95", "Precise v9.5", proxyId);
    				out.print("success");
    			} catch (UpgradeHandledException e) {
    				out.print("fail");
    			}
    		}
    		else {
    			// Reached when no id pair is given and no local i3v9 data source exists.
    			out.print("fail");
    		}
    		out.flush();
    		out.close();
		}
	}
	
	
	/**
	 * Returns the name attribute of the first i3v9 data source whose local attribute is exactly
	 * "true", or null when none matches; "TRUE" or a missing attribute does not count.
	 */
	private String getSourceDataSourceName() {
		AdaptersUtil adaptersUtilCurrent = new AdaptersUtil(Utils.STR_ABS_ADTAPTER_DATA_FILE_PATH);
		List<Element> datasources = adaptersUtilCurrent.getDataSourcesForAdapter("i3v9");
		for(Element datasource : datasources) {
			if("true".equals(datasource.getAttributeValue("local"))) {
				return datasource.getAttributeValue("name");
			}
		}
		return null;
		
	}
	
	/**
	 * Same first-local-match lookup as getSourceDataSourceName, for the i3v95 adapter.
	 */
	private String getSourceDataSourceNamev95() {
		AdaptersUtil adaptersUtilCurrent = new AdaptersUtil(Utils.STR_ABS_ADTAPTER_DATA_FILE_PATH);
		List<Element> datasources = adaptersUtilCurrent.getDataSourcesForAdapter("i3v95");
		for(Element datasource : datasources) {
			if("true".equals(datasource.getAttributeValue("local"))) {
				return datasource.getAttributeValue("name");
			}
		}
		return null;
		
	}


	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		
	}

	

}

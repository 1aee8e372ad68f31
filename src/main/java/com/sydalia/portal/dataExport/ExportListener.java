/*
 * Runs an export when the web application starts, but only when the factory returns the 2.2
 * export. The result is ignored, and context startup waits until the run finishes.
 */
package com.sydalia.portal.dataExport;

import com.sydalia.portal.data.utility.ExportFactory;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class ExportListener implements ServletContextListener {

	public ExportListener() {
		
	}
	
	@Override
	public void contextDestroyed(ServletContextEvent arg0) {
		//DO NOTHING
	}
	
	@Override
	public void contextInitialized(ServletContextEvent arg0) {
		
		Export exportASD = ExportFactory.getExport();
		if(exportASD instanceof ExportASD22){
			exportASD.executeAction();
		}
	}

}

/*
 * Request handler that runs whichever export the factory returns and writes the plain text
 * "success" or "failed" to the given writer, so a client reads the outcome from the body.
 */
package com.sydalia.portal.dataExport;

import com.sydalia.portal.data.utility.ExportFactory;
import com.sydalia.portal.data.utility.SynchronizedAuthenticatingServlet;

import java.io.PrintWriter;

public class ExportServlet extends SynchronizedAuthenticatingServlet {

	private static final long serialVersionUID = 1L;
	
	public ExportServlet() {
		super();
	}
	
	@Override
	protected void doWork(PrintWriter out) {
		
		Export exportASD = ExportFactory.getExport();
		if(exportASD.executeAction()){			
			out.print("success");
		}else{
			m_logger.info("Failed to finish export process");
			out.print("failed");
		}
	}
}

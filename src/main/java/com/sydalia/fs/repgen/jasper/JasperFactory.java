/*
 * Registers one shared factory under "jasper" with RepGenFactoryManager. It returns a new
 * JasperGenSession for both plain and GUI sessions.
 */
package com.sydalia.fs.repgen.jasper;

import com.sydalia.fs.repgen.RepGenException;
import com.sydalia.fs.repgen.RepGenFactory;
import com.sydalia.fs.repgen.RepGenFactoryManager;
import com.sydalia.fs.repgen.RepGenSession;

public class JasperFactory implements RepGenFactory
{
	private static JasperFactory	theFactory	= null;

	public static synchronized JasperFactory getInstance() {
		if (theFactory == null) {
			theFactory = new JasperFactory();
		}

		return theFactory;
	}


	private JasperFactory() {
	}


	public RepGenSession openSession() throws RepGenException {
		return new JasperGenSession();
	}


	public RepGenSession openGUISession() throws RepGenException {
		return new JasperGenSession();
	}


	public boolean isAvailable() {
		return true;
	}


	static {
		// This runs once when the class is initialized, so loading the class is enough to register
		// the factory.
		getInstance();
		RepGenFactoryManager.getInstance().register("jasper", theFactory);
	}


	public void duplicateReport(
			String orgReportName,
			String newReportName)
			throws RepGenException {
		
		// The report is copied unless its name starts with a digit and contains an underscore. For
		// example, "2_x" is skipped, while "A_x" and "2x" are copied.
		if (
				/* templates (name starts with a digit and contains the _ char) are not copied */
				Character.isDigit(orgReportName.charAt(0)) == false || orgReportName.indexOf('_') == -1) {
			JasperReport.saveAs(orgReportName, newReportName);
		}
	}
	
	public void deleteReport(
			String reportName) throws RepGenException {
		JasperReport.delete(reportName);
	}
}

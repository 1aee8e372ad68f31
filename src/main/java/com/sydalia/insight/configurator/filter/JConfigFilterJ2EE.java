/*
 * Filter for the "j2ee" technology with process ID 3; it writes only the general settings from
 * JConfigFilter, since its own writeMySettings adds nothing.
 */
package com.sydalia.insight.configurator.filter;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.configurator.JConfigXml;

import java.io.FileWriter;
import java.io.IOException;

class JConfigFilterJ2EE extends JConfigFilter{
	private static final int J2EE_PROCESS_ID= 3;

	JConfigFilterJ2EE(){
		super();
		this.processID = J2EE_PROCESS_ID;
	}

	int getProcessID(){
		return processID;
	}
	
	@Override
	void writeMySettings(FileWriter cfgFile, JConfigXml configXml)
			throws InsightException, IOException {
		//No J2EE specific settings are written.	
	}
}

/*
 * Filter for the "other" technology, process ID 33, which after the general settings adds only the
 * top-N size and the execution-over-service weight. Each is written unchanged when its trimmed
 * text is non-empty and skipped when empty or missing.
 */
package com.sydalia.insight.configurator.filter;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.InsightXMLException;
import com.sydalia.insight.configurator.JConfigXml;

import java.io.FileWriter;
import java.io.IOException;

import org.jdom.Element;

class JConfigFilterNetwork extends JConfigFilter {
	private static final int NETWORK_PROCESS_ID = 33;

	JConfigFilterNetwork(){
		super();
		this.processID = NETWORK_PROCESS_ID;
	}

	int getProcessID(){
		return processID;
	}
	
	@Override
	void writeMySettings(FileWriter cfgFile, JConfigXml configXml) 
			throws InsightException,IOException{
		Element elm = null;
		String value = null;
		String filterPath;

		//Top N Records (TOPN-RECORDS)
		try{
			filterPath = "rowset/row/TOPN-RECORDS";
			elm = configXml.getElement(filterPath);
			value = elm.getTextTrim();
			// An element holding only whitespace trims to "" and is skipped the same way as a
			// missing one.
			if(!value.equals("")){
				cfgFile.write("top_n_size=" + value + "\n");
			}
		}catch (InsightXMLException el){
		}

		//	ex_vs_avg_time (EX-VS-AVG-TIME-WEIGHT)
		try{
			filterPath = "rowset/row/EX-VS-AVG-TIME-WEIGHT";
			elm = configXml.getElement(filterPath);
			value = elm.getTextTrim();
			if(!value.equals("")){
				cfgFile.write("execution_over_service=" + value + "\n");
			}
		}catch (InsightXMLException el){
		}
	}
}

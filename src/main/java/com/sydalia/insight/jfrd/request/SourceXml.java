package com.sydalia.insight.jfrd.request;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.InsightXMLException;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.shared.SmartuneConstants;
import com.sydalia.shared.util.string.EnhancedString;

import org.jdom.Element;

/**
 * XML implementation of abstract Source request implementation
 * 
 * 
 */

public class SourceXml extends Source {
	/**
	 * Initializes the source object from the XML element, mapping it according to the SmarTune mode
	 */
	public void initial(Element sourceObject, String SmarTuneMode) throws InsightException {
		
		object = sourceObject.getText();
		if ("".equals(object))
			throw new InsightXMLException(StringUtils.replaceParam("3010024", new String[] { "source" }));
		
		// get the "real world" sensor name from jobConstant
		if (SmartuneConstants.getInstance().isTac(SmarTuneMode)) {
			// Under TAC, the special abstract sensors (entity lookup and backend) keep their names
			// unchanged.
			if (EnhancedString.lower(object).indexOf("dummy") > -1 || EnhancedString.lower(object).indexOf("inline") > -1 || object.indexOf("PS1_BACK") > -1
					|| object.indexOf("WW1_BACK") > -1) { // Special abstract sensors(entity lookup, backend)
				return;
			}
			
			//if sensor-technolog exists, change abstract sensor to : sensor_technology
			if (SmartuneConstants.getInstance().isTacTechnology(SmarTuneMode, object)) {
				// The technology is appended to the name, so object "X" in mode "M" becomes "X_M".
				object = object + "_" + SmarTuneMode;
			} else {  // Not a real technology, not an intelligent technology. 
					  // Unless it is the OS sensor, flag it as to be deleted.
				if (!object.equals("OS"))
					 object = "to_delete";	
			}
		}
		// Unlike the TAC branch, SPRUI has no exception for OS. A source without an SPRUI
		// technology is always marked for deletion.
		if (SmartuneConstants.getInstance().isSprui(SmarTuneMode)) { // get the "real world" sensor name from jobConstant form SPRUI		
			//if sensor-technolog exists, change abstract sensor to : sensor_technology
			if (SmartuneConstants.getInstance().isSprTechnology(object)) {
				object = object + "_" + SmarTuneMode;
			} else {
				object = "to_delete";	
			}
		}				
	}
}

package com.sydalia.oracle.v95updates;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.update.InterfaceUpdateClass;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;

import org.jdom.Element;

/**
 * The OraFpags update class extracts the ORACLE I4O resource file
 * to allow I4O ORA model and alarm.
 * 
 */

public class OraFpags implements InterfaceUpdateClass {
	
	/**
	 * Returns the amount of free disk space required in order to run the update.
	 * 
	 * @return 0
	 *   
	 **/
	public long getDiskSpaceRequirements(
			InterfaceUpdateClassUtilities utils)
			throws PssInternalException {
		// No extra disk space is requested, so the update runs whatever the free space.
		return 0;
	}  

	/**
	 * Optional initialization method which receives any additional
	 * configuration supplied for the update.
	 * 
	 * @param additionalConfig the additional configuration as an XML 
	 * 	Element.
	 *  
	 **/
	public void initialize(Element additionalConfig)
	throws PssInternalException {
		// do nothing   
	}  

	/**
	 * Called in order to rollback from a failed update 
	 * (optional implementation)
	*  
	 **/
	public void rollback(Throwable cause,
			InterfaceUpdateClassUtilities utils)
			throws PssInternalException { 
		// do nothing  
	}  

	/**
	 * May be used to create Action Items prior to initiating the actual 
	 * update (optional implementation).
	 * 
	 **/
	public void createPreActionItems(
			InterfaceUpdateClassUtilities utils)
			throws PssInternalException {
		// do nothing   	
	}  

	/**
	 * The actual update phase
	 **/
	public void install(InterfaceUpdateClassUtilities utils)
			throws PssInternalException { 

		// 1. Extract the following package
		// psor_i4o_<os flavor>.zip
		// psor_resources_ALL.zip and psst_resources_ALL.zip - will 
		// install the Oracle alarms and models
		
		extractPackage(utils);
		
	  }	
	

	private void extractPackage(InterfaceUpdateClassUtilities utils)
			throws PssInternalException {
		// Only the exact flavor "WIN" gets the Windows package; every other flavor value,
		// including unknown ones, falls through to the UNIX package.
		if (XmlTags.WIN.equals(utils.getServerDetailsCurrent().getOsFlavor()))			
			utils.packageExtractOnCurrentServer("psor_i4o_WIN.zip", true);
			else 
				utils.packageExtractOnCurrentServer("psor_i4o_UNIX.zip", true);
	
		// The two resources packages are extracted on every flavor, after the OS specific package,
		// and carry the Oracle alarms and models.
		utils.packageExtractOnCurrentServer("psor_resources_ALL.zip", true);
		utils.packageExtractOnCurrentServer("psst_resources_ALL.zip", true);
	}

	
}

/*
 * Holds the settings used to locate and run a platform-specific executable: database file path, OS
 * bit level, version and debug value. The executable name is derived once in the constructor from
 * the bit level and version, with an extra IA tag on HP-UX Itanium hosts. The getters only return
 * the stored values.
 */
package com.sydalia.widersky.symapi.datastructs.consts;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.os.LocalOsDetails;

public class ApiMethodsLocalMachineDetails {
	private String ExecutableName;
	private String osBitVersion;
	private String EMCVersion;
	private String dbfile;
	private String widerSkyDebug;
	public static final String ExcutableNamePrefix = "psst_emc";
	
	public ApiMethodsLocalMachineDetails(String dbfile, String osBitLevel , String EmcVersion, String debug,LogServices logger){
		this.dbfile = dbfile;
		this.osBitVersion = osBitLevel;
		this.EMCVersion = EmcVersion;
		
		LocalOsDetails localOsDetails = new LocalOsDetails();
		String osTypeExtention="";
		try {
			// HP-UX on Itanium uses a dedicated executable variant
			if(localOsDetails.getOsTypeString().equals(LocalOsDetails.TYPE_HP) && localOsDetails.getModel().equals("ia64"))
				osTypeExtention="IA";
		} catch (Throwable e) {
			// If the OS lookup throws, the error is logged under code 7900009 and the name is
			// still built, just without the IA tag.
			logger.log(1, "7900009",e);	
		}
		
		// For example, bit level 64 and version 71 give psst_emc.64.71, or psst_emc.IA64.71 when
		// the HP-UX ia64 check matched.
		this.ExecutableName = "psst_emc." + osTypeExtention + osBitVersion + "." + EMCVersion ;
		this.widerSkyDebug = debug;
	}

	public String getExecutableName() {
		return ExecutableName;
	}

	public String getOsBitVersion() {
		return osBitVersion;
	}

	public String getEMCVersion() {
		return EMCVersion;
	}

	public String getDbfile() {
		return dbfile;
	}

	public String getWiderSkyDebug() {
		return widerSkyDebug;
	}

}

/*
 * Holds a database launch's program name, id and group under fixed keys in the inherited params
 * map. The values are either given directly or parsed from a launch string together with the given
 * Parameters.
 */
package com.sydalia.sap.bi.services;

import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;

public class DBLaunchParameters extends LaunchParameters{
	/**
	 * The keys stored here must match the keys the getters read.
	 */
	public DBLaunchParameters(String programName, String programId, String programGroup) {
		super(6);
		params.put("ProgramName", programName);
		params.put("ProgramId", programId);
		params.put("ProgramGroup", programGroup);
	}
	
	public DBLaunchParameters(String launchParamsToParse, Parameters params) throws SapBiException{
		super(params);
		parseParameters(launchParamsToParse);
	}
	
	public String getProgramName() {
		return this.params.get("ProgramName");
	}
	
	public String getProgramId() {
		return this.params.get("ProgramId");
	}
	
	public String getProgramGroup() {
		return this.params.get("ProgramGroup");
	}
}

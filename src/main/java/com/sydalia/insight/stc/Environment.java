/*
 * Plain environment record with its type, correlation type, app tiers, ids, name and linked
 * environment id.
 */
package com.sydalia.insight.stc;

import java.util.ArrayList;

class Environment 
{
	public String envType;
	public String envCorrelationType;
	public int css;
	
	public ArrayList<Instances> apptiers;
	
	public String envId;
	public String envName;
	
	public String connectedToEnvId;
}

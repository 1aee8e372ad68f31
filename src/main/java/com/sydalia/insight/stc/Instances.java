/*
 * Plain record of one app tier: its tech types, TAC order and tier id, with its instance list and
 * a map of SAP instances keyed by string.
 */
package com.sydalia.insight.stc;

import com.sydalia.insight.shared.SAPInstance;

import java.util.ArrayList;
import java.util.HashMap;

//-----------------------------------------------------------------------------
class Instances
{
	public String techType;
	public int tacOrder;
	public String internalTechType;
	public int apptierId;
	public ArrayList<InstanceInfo> instancesList = new ArrayList<InstanceInfo>();
	public HashMap<String, SAPInstance> sapInstancesMap = new HashMap<String, SAPInstance>();
}

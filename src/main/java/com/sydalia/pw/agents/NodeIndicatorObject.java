/*
 * Process-wide store of indicators: setNodeIndicatorList adds each indicator in a list under a key
 * built from the indicator and the node, and getNodeIndicatorList exposes that same map for
 * reading.
 */
package com.sydalia.pw.agents;

import com.sydalia.pulse.pulsepoint.sampler.Indicator;
import com.sydalia.pulse.pulsepoint.sampler.JKMNode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stores indicators per node, keyed by indicator id, instance id and
 * technology id.
 */
public class NodeIndicatorObject 
{
	
	private static NodeIndicatorObject nodeInd;
	private HashMap<String, Indicator> nodeIndList = new HashMap<String, Indicator>();
	
	private NodeIndicatorObject() {}
	
	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static NodeIndicatorObject getInstance()
	{
		if(nodeInd == null)
		{
			nodeInd = new NodeIndicatorObject();
		}
		
		return nodeInd;
	}

	public void setNodeIndicatorList(JKMNode node, ArrayList<Indicator> list)
	{
		if (node == null || list == null)
		{
			return;
		}
		
		for (java.util.Iterator<com.sydalia.pulse.pulsepoint.sampler.Indicator> i=list.iterator(); i.hasNext();)
		{
			com.sydalia.pulse.pulsepoint.sampler.Indicator ind = i.next();
			// A key such as "7-12-3" comes from indicator 7, instance 12 and technology 3; a later
			// indicator with the same key replaces the earlier one.
			nodeIndList.put((ind.indicatorId + "-" + node.nodeInstanceId + "-" + node.nodeTechnologyId), ind);
		}
	}
	
	public HashMap<String, Indicator> getNodeIndicatorList()
	{
		// Returns the live map, not a copy.
		return nodeIndList;
	}
	
}

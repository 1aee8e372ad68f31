/*
 * Copies one instance description from a JDOM element's child texts: INSTANCE_ID, SERVER_ID and
 * TIME_OFFSET are parsed as numbers and throw NumberFormatException when missing or non-numeric,
 * while the other texts are kept as is, null when absent.
 */
package com.sydalia.insight.loading.fwr2;

import org.jdom.Element;

/** 
 * keeps information about the instance description
 */
public class Instance
{		
	public int id;
	public String name;
	public int serverId;
	public String serverName;
	public String techCode;
	public String techType; 
	public long timeOffset;	

		
	public Instance(Element instanceElm)
	{
		this.id = Integer.parseInt(instanceElm.getChildText("INSTANCE_ID"));
		this.name = instanceElm.getChildText("INSTANCE_NAME");
		this.serverId = Integer.parseInt(instanceElm.getChildText("SERVER_ID"));
		this.serverName = instanceElm.getChildText("SERVER_NAME");
		this.techCode = instanceElm.getChildText("TECH_CODE");
		this.techType = instanceElm.getChildText("TECH_TYPE");
		this.timeOffset = Long.parseLong(instanceElm.getChildText("TIME_OFFSET"));
	}
	
}

package com.sydalia.insight.dashboard.configuration;

import java.util.HashMap;

import org.jdom.Element;

/**
 * Each direct child of the breakdown registry is one tech, keyed by its element name.
 */
public class BreakdownConfiguration {

	private HashMap<String, String> techColorMap = new HashMap<String, String>();
	private HashMap<String, String> subTechMap = new HashMap<String, String>();
	private HashMap<String, Integer> orderMap = new HashMap<String, Integer>();

	public BreakdownConfiguration(Element breakdownRegistry) {
		init(breakdownRegistry);
	}
	
	/**
	 * setting color for every technology/sub-technology
	 * 
	 * @param elm
	 * 			XML element containing for one tech/sub-tech setting
	 */
	private void setTechColorMap(Element elm) {
		String tech = elm.getName();
		String color = elm.getChildText("color");
		techColorMap.put(tech, color);
	}

	/**
	 * Creates mapping for technology/sub-technology using breadcrumbs
	 * 
	 * @param techElement
	 *            XML element containing for one tech in breadcrumbs
	 */
	private void setSubTechMap(Element techElement) {
		String tech = techElement.getName();
		subTechMap.put(tech, tech);

		if ( techElement.getChild("sub-tech") != null ) {
			for (Object tmp : techElement.getChild("sub-tech").getChildren() ) {
				Element subTech = (Element) tmp;
				// A plain sub-tech name keeps the tech of the last entry listing it. The
				// "{sub-tech}_{tech}" key keeps every pairing: "ftp" under "Network" and then
				// "Web" gives ftp→Web and ftp_Network→Network.
				subTechMap.put(subTech.getName(), tech);
				subTechMap.put(subTech.getName()+ "_" + tech, tech);
			}
		}
	}
	
	/**
	 * Initializing breakdown data by parsing XML.
	 */
	private void init(Element breakdownRegistry) {
		// Order is 1-based, in document order. A repeated tech name overwrites its earlier colour,
		// order and mapping.
		int index=1;
		for (Object tmp : breakdownRegistry.getChildren()) {
			setTechColorMap((Element) tmp);
			setSubTechMap((Element) tmp);
			orderMap.put( ((Element)tmp).getName(), index++);
		}
	}

	/**
	 * Gets real tech name for specified sub-tech
	 * 
	 * Used to avoid situation when there are two or more subtechs with same name for different techs (like "FTP Request" for Network/Web)
	 * @param subTech 
	 * 				Sub technology name to find real tech
	 * @param tech 
	 * 				Real technology from XML for possible check by {sub-tech}_{tech}
	 * @return
	 * 			Real tech for sub-tech name
	 */
	public String getRealTech(String subTech, String tech) {
		// The composite key is tried first so a shared sub-tech resolves to the given tech.
		// Unknown names come back unchanged.
		if ( subTechMap.containsKey(subTech + "_" + tech) ) {
			return subTechMap.get(subTech + "_" + tech);
		} else if ( subTechMap.containsKey(subTech) ) {
			return subTechMap.get(subTech);
		}
		return subTech;
	}
	
	/**
	 * Gets technology/sub-technology color
	 * 
	 * @param subTech
	 * 			Name of sub-technology. Could be technology.
	 * @param tech
	 * 			Not used. For equal interfaces
	 * @return Color for technology/sub-technology in chart
	 */
	public String getTechColor(String subTech, String tech) {
		// Only top-level techs get a colour, so other names yield null.
		return techColorMap.get(subTech);
	}
	
	public int getTechOrder(String tech) {
		// The Integer is unboxed, so tech must be a top-level registry name.
		return orderMap.get(tech);
	}
}

/*
 * Saves and loads a harvester cache as an XML file: a list of server properties becomes a
 * servers-properties root with one server-properties element per server, each field stored as an
 * attribute, and getCacheSrvList rebuilds the list from those attributes. Write failures are
 * logged as warnings, while read failures return null instead of throwing.
 */
package com.sydalia.infra.harvester.executive;

import com.sydalia.infra.harvester.core.HarvesterLogger;
import com.sydalia.shared.util.harvester.ServerProperties;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

class HarvesterCache {

	public HarvesterCache(){
	}

	/**
	 * The element becomes the root of a new document, so it must not already have a parent; any
	 * printing failure is logged rather than thrown.
	 */
	public void createCache(Element cacheElm, String cacheFilePath)
	{
		try {
			Document cacheDoc = new Document(cacheElm);
			XmlPrinter printer = new XmlPrinter(cacheDoc);
	        printer.print(cacheFilePath);
		}
		catch(Exception e) {
			HarvesterLogger.logWarning("1000949", new String[] {cacheFilePath}, e);
		}
	}

	/**
	 * Returns the root element of the parsed file, or null if the file is missing or cannot be
	 * parsed.
	 */
	public Element getRegistryCache(String cacheFilePath)
	{
		try {
			XmlBuilder xmlBuilder = new XmlBuilder(cacheFilePath);
			Document regDoc = xmlBuilder.getDocument();
			return regDoc.getRootElement();
		}
		catch (Exception ex) {
			return null;
		}
	}

	public void createCacheFromSrvList(List<ServerProperties> cachList, String cacheFilePath)
	{
		try {
			Element srvPropsElm = new Element("servers-properties");
			for (ServerProperties srvProp: cachList)
			{
				Element srvPropElm = new Element("server-properties");
				srvPropElm.setAttribute("server-name", srvProp.getServerName());
				srvPropElm.setAttribute("retries-num", String.valueOf(srvProp.getRetriesNum()));
				srvPropElm.setAttribute("destination-path", srvProp.getProperties().getDestinationPath());
				srvPropElm.setAttribute("source-path", srvProp.getProperties().getSourcePath());
				srvPropElm.setAttribute("data-post", srvProp.getProperties().getDataPostfix());
				srvPropElm.setAttribute("stamp-post", srvProp.getProperties().getStampPostfix());
				// Numbers are stored as strings and parsed back with Integer.parseInt on load, so
				// these attribute names must match the ones read in getCacheSrvList.
				srvPropElm.setAttribute("max-files", String.valueOf(srvProp.getProperties().getMaxFilesInFolder()));
				
				srvPropsElm.addContent(srvPropElm);
			}
			createCache(srvPropsElm, cacheFilePath);
		}
		catch(Exception e) {
			HarvesterLogger.logWarning("1000949", new String[] {cacheFilePath}, e);
		}
		
	}
	
	public List<ServerProperties> getCacheSrvList(String cacheFilePath)
	{
		
		List<ServerProperties> serversPropertiesList = new ArrayList<ServerProperties>();
		
		try {
			XmlBuilder xmlBuilder = new XmlBuilder(cacheFilePath);
			Document cacheDoc = xmlBuilder.getDocument();
			
			Element srvPropsElm = cacheDoc.getRootElement();
			List srvPropList = srvPropsElm.getChildren();
			
			for (int i=0; i<srvPropList.size(); i++) {
				Element srvPropElm = (Element)srvPropList.get(i);
				// The second constructor argument is not saved in the file, so each loaded entry
				// gets 0 there.
				ServerProperties srvProp = new ServerProperties(
						srvPropElm.getAttributeValue("server-name"), 
						0,
						Integer.parseInt(srvPropElm.getAttributeValue("retries-num")),
						srvPropElm.getAttributeValue("source-path"),
						srvPropElm.getAttributeValue("destination-path"),
						srvPropElm.getAttributeValue("data-post"),
						srvPropElm.getAttributeValue("stamp-post"),
						Integer.parseInt(srvPropElm.getAttributeValue("max-files"))						
						);
				serversPropertiesList.add(srvProp);
			}
			
			return serversPropertiesList;
		}
		catch (Exception ex) {
			// Any bad entry, such as a missing or non-numeric retries-num or max-files, discards
			// the whole list and returns null rather than a partial list.
			return null;
		}
	}

}

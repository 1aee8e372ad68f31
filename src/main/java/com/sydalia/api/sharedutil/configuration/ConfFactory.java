package com.sydalia.api.sharedutil.configuration;

import java.io.File;
import java.net.URL;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/*
 * <p>Title: ConfFactory.java</p>
 * <p>Description: Create configurations from different formats.</p>
 *
 */
public class ConfFactory {	
	/**
	 * XML file format.
	 *
	 * @param xmlFileName
	 * @return an I3 configuration from an XML based configuration file
	 * @throws ConfigurationException
	 */
	public static Conf createXMLConf(String xmlFileName) 
      throws ConfigurationException
   {
		return createXMLConf(new File(xmlFileName));
	}
	/**
	 * XML file format.
	 *  
	 * @param xmlFile 
	 * @return an I3 configuration from an XML based configuration file
	 * @throws ConfigurationException
	 */
	public static Conf createXMLConf(File xmlFile) 
			throws ConfigurationException {
		Conf c;
		try {
			SAXBuilder saxBuilder = new SAXBuilder();
			Document doc = saxBuilder.build(xmlFile);
			// Root references are resolved at construction, so include, ref or registry attributes
			// on the root are followed here.
			c = new Conf(doc.getRootElement());
		} 
		catch(Exception e) { throw new ConfigurationException(e); }
		return c;
	}

	  /**
	   * XML format. The xml is in URL format (the URL can include file://...
	   *  
	   * @param xmlURL 
	   * @return an I3 configuration from an XML based configuration file
	   * @throws ConfigurationException
	   */
	public static Conf createXMLConf(URL xmlURL) throws ConfigurationException 
   {
	    SAXBuilder saxBuilder = new SAXBuilder();
	    Document doc = null;
       try
       {
           doc = saxBuilder.build(xmlURL);
       }
       catch (Exception jdomex)
       {
           throw new ConfigurationException(jdomex);
       }
	   // Parse errors are wrapped before doc is used, so doc is never null at this point.
	   return new Conf(doc.getRootElement());
	}
	/**
	 *
	 * Create virtual configuration that will pull the values from I3 infra
	 * @param path 
	 * @return a configuration from I3 infra
	 * @throws ConfigurationException
	 */
	public static Conf createI3RegistryConf(String path) 
		throws ConfigurationException {
		Element elem = new Element("registry");
		Attribute regAtt = new Attribute("registry",path);
		elem.setAttribute(regAtt);
		// Resolution goes to the registry immediately, forced, with no backup file.
		return new Conf(elem);
	}
	/** Create conf from jdom element
	 * @param confRoot
	 * @return
	 */
	public static Conf createXMLConf(Element confRoot){
		return new Conf(confRoot);
	}
}

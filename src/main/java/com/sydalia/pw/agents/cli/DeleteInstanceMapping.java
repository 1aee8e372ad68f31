/*
 * Command-line driver that deletes one classification name/value pair from the agent mappings XML
 * registry and rewrites that file. doWork reads four arguments and passes them to the private
 * four-argument deleteInstanceMappingToRegistry. That method checks the tech code, parses the
 * registry, finds the mapping whose instance and techcode match, removes the matching
 * classification, removes the mapping too if none remain, and writes the document back. A public
 * two-argument overload removes the pair from every mapping and returns quietly when the file is
 * missing or nothing matches.
 */
package com.sydalia.pw.agents.cli;

import com.sydalia.infra.cli.drivers.ScriptDriver;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class DeleteInstanceMapping extends ScriptDriver
{
  
	/**
	 * Relative path, so it resolves against the process working directory; both overloads read and
	 * overwrite this same file.
	 */
	private static final String REGISTRY_PATH = "./products/i3fp/registry/products/pw/agent/mappings.xml";  
	/**
	 * Static so the static registry methods can log; every failure below is logged at SEVERE
	 * before it is thrown or returned.
	 */
	protected final static Logger logger = LogService.loadLogger("com.sydalia.pw.agents", null, "PW", "FP", null, null, false, null);
	
	@Override
	protected Permission getRequiredPermission() throws PssInternalException
	{
		return UserPermissionsManager.ADMINISTRATE_EXECUTE;
	}
	
	@Override
	public void doWork() throws PssInternalException
	{
		// The four names read here are the ones registered in addValidArguments; the values reach
		// the matching logic unchanged.
		String classificationName = getArguments().getArgument("classification-name", true);
		String classificationValue = getArguments().getArgument("classification-value", true);
		String instanceName = getArguments().getArgument("instance-name", true);
		String techCode = getArguments().getArgument("tech-code", true);
		// JDOMException and IOException are only printed, so doWork ends normally on parse or
		// write errors, while PssInternalException (bad tech code, no match) propagates to the
		// caller.
		try {
			deleteInstanceMappingToRegistry(instanceName, techCode, classificationName, classificationValue);
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void deleteInstanceMappingToRegistry(String inputInstanceName, String inputTechCode, 
														String classificationName, String classificationValue) 
														throws JDOMException, IOException, PssInternalException
	{
		// Validation runs before the file is opened, so an unknown code never touches the
		// registry; the check is case-sensitive, so "dn" is rejected.
		if (!(isValidTechCode(inputTechCode))) {
		    logger.log(Level.SEVERE, "-1", "The specified technology code is not valid. It should be one of these - "
				        			    + "DN Microsoft .NET, " +
				        				"JE J2EE, " + 
				        				"MQ WebSphere MQ, " +
				        				"OA Oracle Applications, " + 
				        				"OR Oracle, " + 
				        				"OS OS, " + 
				        				"OT Other, " + 
				        				"PS PeopleSoft, " + 
				        				"RS Sybase Replication Server, " +
				        				"SB Siebel, " + 
				        				"SI SAP Interpoint, " + 
				        				"SP SAP, " + 
				        				"SQ SQL Server, " + 
				        				"SM Storage, " + 
				        				"ST Storage, " + 
				        				"SY Sybase, " + 
				        				"TU Tuxedo, " + 
				        				"UD DB2, " +
				        				"VC vCenter Server, " +
				        				"VM vCenter Server (instance of the Virtual Server), " +
				        				"WW Web", null);

			throw new PssInternalException("The specified technology code is not valid. It should be one of these - " +
										   "DN, JE, MQ, OA, OR, OS, OT, PS, RS, SB, SI, SP, SQ, SM, ST, SY, TU, UD, VC, VM, WW");
		}
		
		// Only the general and parameter entity features are turned off; the rest of the parsing
		// setup is SAXBuilder's default.
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities while parsing the registry file
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		File xmlFile = new File(REGISTRY_PATH);
		Document doc = null;
		try {
			doc = builder.build(xmlFile);
		} catch (JDOMException e) {
			logger.log(Level.SEVERE, "-1", "mappings.xml is not structured properly", null);
			throw e;
		} catch (FileNotFoundException e) {
			logger.log(Level.SEVERE, "-1", "mappings.xml does not exist", null);
			throw e;
		} catch (IOException e) {
			logger.log(Level.SEVERE, "-1", "mappings.xml is not structured properly", null);
			throw e;
		}

		Element tree = doc.getRootElement();
		// Only direct "mapping" children of the root are searched.
		List<Element> mappings = XmlUtility.getChildren(tree, "mapping");
        boolean found = false;
        for(int k=0; k < mappings.size(); k++) {
        	Element mapping = mappings.get(k);
		    String instanceName = XmlUtility.getChildTextMandatory(mapping, "instance");
		    String techCode = XmlUtility.getChildTextMandatory(mapping, "techcode");

		    // Instance name and tech code must match exactly, while the classification pair below
		    // is compared ignoring case.
		    if (instanceName.equals(inputInstanceName) && techCode.equals(inputTechCode)) {
		    	found = true;
		    	boolean nameFound = false;
		    	List<Element> classifications = XmlUtility.getChildren(mapping, "classification");
		    	for (int j=0; j < classifications.size(); j++) {
				    Element classification = classifications.get(j);
				    String name = XmlUtility.getChildTextMandatory(classification, "name");
				    String value = XmlUtility.getChildTextMandatory(classification, "value");

				    // Case-insensitive: arguments "Env" and "PROD" match a classification with
				    // name "env" and value "prod".
				    if (classificationName.equalsIgnoreCase(name) && classificationValue.equalsIgnoreCase(value)) {
				    	nameFound = true;
				    	classification.removeChild("name");
				    	classification.removeChild("value");
				    	mapping.removeContent(classification); 
				    	// The list is fetched again after removal to count what is left; when it
				    	// is empty the whole mapping is detached from the root.
				    	classifications = XmlUtility.getChildren(mapping, "classification");
				    	// drop the whole mapping once its last classification is gone
				    	if (classifications.size() == 0) {
				    		tree.removeContent(mapping);
				    	}
				        // Stops at the first match, so a duplicate pair in the same mapping stays
				        // in the file.
				        break;
				    }
				}
			    
			    // The mapping exists but lacks the pair; throwing here means the file is never
			    // rewritten.
			    if (!nameFound) {
			    	logger.log(Level.SEVERE, "-1", "Classification name " + classificationName + " and value " + classificationValue + " pair is not found in " + REGISTRY_PATH, null);
			    	throw new PssInternalException("Classification name " + classificationName + " and value " + classificationValue + " pair is not found in " + REGISTRY_PATH);
			    }
			    // Only the first mapping with this instance and tech code is examined; any later
			    // duplicate is ignored.
			    break;
		    }
        }
				
		if (!found) {
			logger.log(Level.SEVERE, "-1", "Instance name " + inputInstanceName + " and tech code " + inputTechCode + " pair is not found in " + REGISTRY_PATH, null);
			throw new PssInternalException("Instance name " + inputInstanceName + " and tech code " + inputTechCode + " pair is not found in " + REGISTRY_PATH);
		}
		// The whole document is written back in pretty format, so the file's original whitespace
		// and layout are replaced.
		XMLOutputter xmlOutput = new XMLOutputter();
		xmlOutput.setFormat(Format.getPrettyFormat()); 
		xmlOutput.output(doc, new FileWriter(REGISTRY_PATH));
	}
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static void deleteInstanceMappingToRegistry(String classificationName, String classificationValue) throws JDOMException, IOException, PssInternalException
	{				
		Document doc = null;
		
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities while parsing the registry file
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		File xmlFile = new File(REGISTRY_PATH);
		try {
			doc = builder.build(xmlFile);
		} catch (JDOMException e) {
			logger.log(Level.SEVERE, "-1", "mappings.xml is not structured properly", null);
			throw e;
		} catch (FileNotFoundException e) {
			logger.log(Level.SEVERE, "-1", "mappings.xml does not exist", null);
			// A missing registry is logged and treated as nothing to delete, not as an error.
			return;
		} catch (IOException e) {
			logger.log(Level.SEVERE, "-1", "mappings.xml is not structured properly", null);
			throw e;
		}

		Element tree = doc.getRootElement();

		List<Element> mappings = XmlUtility.getChildren(tree, "mapping");
		
		boolean found = false;
		List<Element> mappingsToBeDeleted = new ArrayList<Element>();
		// Every mapping is scanned, and at most one matching classification is removed from each
		// because of the break below.
		for (int k=0; k < mappings.size(); k++) {
			Element mapping = mappings.get(k);
		    List<Element> classifications = XmlUtility.getChildren(mapping, "classification");
		    int j = 0;
		    // j only advances on a non-match; a match removes the classification and leaves the
		    // loop.
		    while (j <classifications.size()) {
			    Element classification = classifications.get(j);
			    String name = XmlUtility.getChildTextMandatory(classification, "name");
			    String value = XmlUtility.getChildTextMandatory(classification, "value");

			    if (classificationName.equalsIgnoreCase(name) && classificationValue.equalsIgnoreCase(value)) {
			    	found = true;
			    	
			    	classification.removeChild("name");
			    	classification.removeChild("value");
			    	mapping.removeContent(classification); 
			    	classifications = XmlUtility.getChildren(mapping, "classification");
			    	if (classifications.size() == 0) {
			    		// Emptied mappings are collected here and detached after the scan, so the
			    		// root is not changed while mappings is being walked by index.
			    		mappingsToBeDeleted.add(mapping);
			    	}
			    	break;
			    } 
			    j++;
			}  
		}
		
		// With no match the method returns before any write, so the file stays byte-for-byte as it
		// was.
		if (!found) {
			return;
		} else {
			for (int i=0; i < mappingsToBeDeleted.size(); i++) {
				tree.removeContent(mappingsToBeDeleted.get(i));
			}
		}
		XMLOutputter xmlOutput = new XMLOutputter();
		xmlOutput.setFormat(Format.getPrettyFormat()); 
		xmlOutput.output(doc, new FileWriter(REGISTRY_PATH));
	}
	
	@Override
	protected void addValidArguments() throws PssInternalException
	{
		getArguments().addValidArgument("classification-name");
		getArguments().addValidArgument("classification-value");
		getArguments().addValidArgument("instance-name");
		getArguments().addValidArgument("tech-code");

		// The base driver adds its own arguments after these four.
		super.addValidArguments();
	}
	
	private static boolean isValidTechCode(String inputTechCode)
	{
		// Accepts exactly these 21 two-letter codes, compared case-sensitively; a null argument
		// fails every equals call and returns false.
		if (!("DN".equals(inputTechCode)) &&
			!("JE".equals(inputTechCode)) &&
			!("MQ".equals(inputTechCode)) &&
			!("OA".equals(inputTechCode)) &&
			!("OR".equals(inputTechCode)) &&
			!("OS".equals(inputTechCode)) &&	
			!("OT".equals(inputTechCode)) &&
			!("PS".equals(inputTechCode)) &&
			!("RS".equals(inputTechCode)) &&
			!("SB".equals(inputTechCode)) &&
			!("SI".equals(inputTechCode)) &&
			!("SP".equals(inputTechCode)) &&
			!("SQ".equals(inputTechCode)) &&
			!("SM".equals(inputTechCode)) &&
			!("ST".equals(inputTechCode)) &&
			!("SY".equals(inputTechCode)) &&
			!("TU".equals(inputTechCode)) &&
			!("UD".equals(inputTechCode)) &&
			!("VC".equals(inputTechCode)) &&
			!("VM".equals(inputTechCode)) &&
			!("WW".equals(inputTechCode))) {
			return false;
		} else {
			return true;
		}
	}
}

/*
 * Records in the mappings XML registry which value of a classification applies to an instance,
 * identified by instance name and technology code. doWork reads four arguments and calls
 * addInstanceMappingToRegistry, which first checks that the classification pair exists, that the
 * tech code is in a fixed list and whether the instance is known in the database, then loads or
 * creates the mappings file. It then updates the first mapping whose instance and tech code match
 * exactly, by replacing or adding its classification, or appends a new mapping, and rewrites the
 * file pretty-printed.
 */
package com.sydalia.pw.agents.cli;

import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.drivers.ScriptDriver;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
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
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class AddInstanceMapping extends ScriptDriver {

	/**
	 * A separate file from classifications.xml in the same directory, resolved against the working
	 * directory.
	 */
	private static final String  REGISTRY_PATH = "./products/i3fp/registry/products/pw/agent/mappings.xml";

	
	/**
	 * Custom logger
	 */
	protected static final Logger logger = LogService.loadLogger(
			"com.sydalia.pw.agents", null, "PW",
			"FP", null, null,
			false, null);

	// Set required permissions for CLI
	@Override
	protected Permission getRequiredPermission() throws PssInternalException {
		return UserPermissionsManager.ADMINISTRATE_EXECUTE;
	}

	/**
	 * Do actual work of CLI
	 */
	@Override
	public void doWork() throws PssInternalException {
		String classificationName = getArguments().getArgument(CliConstants.ARGUMENT_CLASSIFICATION_NAME, true);
		String classificationValue = getArguments().getArgument(CliConstants.ARGUMENT_CLASSIFICATION_VALUE, true);
		String instanceName = getArguments().getArgument(CliConstants.ARGUMENT_INSTANCE_NAME, true);
		String techCode = getArguments().getArgument(CliConstants.ARGUMENT_TECHNOLOGY_CODE, true);
		
		try {
			// As in the other drivers, JDOMException and IOException are printed here, while
			// PssInternalException from the validations propagates out of doWork.
			addInstanceMappingToRegistry(instanceName, techCode, classificationName, classificationValue);
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The two hard checks run before the mappings file is opened, so a rejected call never writes.
	 * The pair check reads classifications.xml and rethrows FileNotFoundException when it is
	 * absent, so no mapping can be added before that file exists.
	 */
	private static void addInstanceMappingToRegistry(String inputInstanceName, String inputTechCode, String classificationName,
			String classificationValue)
			throws JDOMException, IOException, PssInternalException {
		
		
		// validate if the classification name and value exist
		if ( !AddClassification.existsClassificationInRegistry(classificationName, classificationValue) ) {
			logger.log(Level.SEVERE, "-1", "The specified classification name value pair does not exist in classifications.xml", null);
			throw new PssInternalException("The specified classification name value pair does not exist in classifications.xml");
		}
		
		// validate tech code
		if( !isValidTechCode(inputTechCode) ) {
			logger.log(Level.SEVERE, "-1", "The specified technology code is not valid. It should be one of these - DN Microsoft .NET, JE J2EE, MQ WebSphere MQ, OA Oracle Applications, OR Oracle, OS OS, OT Other, PS PeopleSoft, RS Sybase Replication Server, SB Siebel, SI SAP Interpoint, SP SAP, SQ SQL Server, SM Storage, ST Storage, SY Sybase, TU Tuxedo, UD DB2, VC vCenter Server, VM vCenter Server (instance of the Virtual Server), WW Web", null);
			throw new PssInternalException("The specified technology code is not valid. It should be one of these - DN, JE, MQ, OA, OR, OS, OT, PS, RS, SB, SI, SP, SQ, SM, ST, SY, TU, UD, VC, VM, WW");
		}
		
		// validate instance name
		if( !isValidInstanceName(inputInstanceName, inputTechCode) ) {
			// An unknown instance only warns, both in the log and on screen, and the mapping is
			// still written below.
			logger.log(Level.WARNING, "-1", 
					"WARNING: The specified instance name does not exist for the specified technology code. The entry will still be added.", null);
			CliLogger.infoToScreen("WARNING: The specified instance name does not exist for the specified technology code. The entry will still be added.");
		}
		
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		File xmlFile = new File(REGISTRY_PATH);
		Document doc = null;
		try {
			// A missing mappings.xml is logged at INFO and leaves doc null, so a new file with an
			// empty mappings root is created.
			doc = builder.build(xmlFile);
		} catch ( JDOMException e) {
			logger.log(Level.SEVERE, "-1", "mappings.xml is not structured properly", null);
			throw e;
		} catch ( FileNotFoundException e) {
			logger.log(Level.INFO, "-1", "mappings.xml does not exist", null);
		} catch ( IOException e) {
			logger.log(Level.SEVERE, "-1", "mappings.xml is not structured properly", null);
			throw e;			
		}
		
		if ( doc == null ) {
			xmlFile.createNewFile();
			Element element = new Element("mappings");
			doc = new Document(element);
			doc.setRootElement(element);
		}
		
		Element tree = doc.getRootElement();
		
		// get all mapping element
		List<Element> mappings = XmlUtility.getChildren(tree, "mapping");
		boolean found = false;
		for ( int k=0; k < mappings.size(); k++) {
			Element mapping = mappings.get(k);
			String instanceName = XmlUtility.getChildTextMandatory(mapping , "instance");
			String techCode = XmlUtility.getChildTextMandatory(mapping , "techcode");
			// Both fields are compared case-sensitively, so "db1" with "OR" does not match a
			// stored "DB1" with "OR" and a second mapping would be appended.
			if ( !instanceName.equals(inputInstanceName) || !techCode.equals(inputTechCode) ) continue;
			found = true;  // this mapping exists
			
			// update the classification tag with this name, if present
			List<Element> classifications = XmlUtility.getChildren(mapping , "classification");
			
			boolean nameFound = false;
			
			for ( int j=0; j < classifications.size(); j++) {
				Element classification = classifications.get(j);
				String name = XmlUtility.getChildTextMandatory(classification , "name");
				// Classification names ignore case here, unlike instance and tech code; the first
				// match has its value overwritten, so mapping name region to east and then to west
				// leaves only west.
				if ( !classificationName.equalsIgnoreCase(name) ) continue;
				nameFound =  true; // this classification name exists
				XmlUtility.getChildMandatory(classification , "value").setText(classificationValue);
				break;
			}
			
			// classification name does not exist then create one
			if ( !nameFound ) {
				Element classification = new Element("classification");
				classification.addContent(new Element("name").setText(classificationName));
				classification.addContent(new Element("value").setText(classificationValue));
				mapping.addContent(classification);				
			}
			// Only the first mapping that matches is updated; any later duplicates stay unchanged.
			break;
		}

		// add new mapping
		if ( !found ) {
			// Builds mapping > instance, techcode, classification > name and value, the same shape
			// the search loop above reads back.
			Element mapping = new Element("mapping");
			Element instance = new Element("instance").setText(inputInstanceName);
			Element techCode = new Element("techcode").setText(inputTechCode);
			Element classification = new Element("classification");
			classification.addContent(new Element("name").setText(classificationName));
			classification.addContent(new Element("value").setText(classificationValue));			
			mapping.addContent(instance);
			mapping.addContent(techCode);
			mapping.addContent(classification);
			tree.addContent(mapping);
		}

		XMLOutputter xmlOutput = new XMLOutputter();

		// pretty-print the output
		xmlOutput.setFormat(Format.getPrettyFormat());
		// Rewrites the whole file, so every existing entry is reformatted as well.
		xmlOutput.output(doc, new FileWriter(REGISTRY_PATH ));
	}
	
	/**
	 * Turns the tech code into a TechnologyCode through RegisteredProducts, loads the local proxy
	 * by its id, and asks DbInstance for a unique instance with that technology and name under the
	 * proxy; a non-null result counts as existing.
	 */
	private static boolean isValidInstanceName(String inputInstanceName, String inputTechCode) throws PssInternalException {
		TechnologyCode technologyCode = RegisteredProducts.getInstance().produceTechnology(inputTechCode);
		int proxy_id = PmdbManager.getLocalProxyId();
		DbProxy proxy = DbProxy.loadById(proxy_id, true);
		DbInstance dbInstance = DbInstance.loadByProxyTechnologyAndNameUnique(proxy, technologyCode, inputInstanceName, true, false);
		return dbInstance != null;
	}
	
	private static boolean isValidTechCode(String inputTechCode) {
		// Accepts exactly 21 two-letter codes, matched case-sensitively, so "or" is rejected while
		// "OR" passes, and null is rejected because every equals call returns false.
		if ( !"DN".equals(inputTechCode) && !"JE".equals(inputTechCode) && !"MQ".equals(inputTechCode) 
				&& !"OA".equals(inputTechCode) && !"OR".equals(inputTechCode) && !"OS".equals(inputTechCode) 
				&& !"OT".equals(inputTechCode) && !"PS".equals(inputTechCode) && !"RS".equals(inputTechCode) 
				&& !"SB".equals(inputTechCode) && !"SI".equals(inputTechCode) && !"SP".equals(inputTechCode) 
				&& !"SQ".equals(inputTechCode) && !"SM".equals(inputTechCode) && !"ST".equals(inputTechCode) 
				&& !"SY".equals(inputTechCode) && !"TU".equals(inputTechCode) && !"UD".equals(inputTechCode) 
				&& !"VC".equals(inputTechCode) && !"VM".equals(inputTechCode) && !"WW".equals(inputTechCode) ) {
			return false;
		}
		return true;
	}

	@Override
	protected void addValidArguments() throws PssInternalException {
		// Registers the four argument names read in doWork before the base class adds its own.
		getArguments().addValidArgument(CliConstants.ARGUMENT_CLASSIFICATION_NAME);
		getArguments().addValidArgument(CliConstants.ARGUMENT_CLASSIFICATION_VALUE);
		getArguments().addValidArgument(CliConstants.ARGUMENT_INSTANCE_NAME);
		getArguments().addValidArgument(CliConstants.ARGUMENT_TECHNOLOGY_CODE);
		super.addValidArguments();
	}

}

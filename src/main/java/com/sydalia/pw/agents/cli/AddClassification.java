/*
 * Adds a value to a named classification in the classifications XML registry, creating the file,
 * the classification or the value as needed. doWork reads two arguments and hands them to
 * addClassificationToRegistry, which parses the file, looks for a classification whose name
 * matches ignoring case, and then either stops because the value is already present, appends the
 * value, or appends a whole new classification before rewriting the file pretty-printed.
 * existsClassificationInRegistry is a read-only lookup over the same file, and AddInstanceMapping
 * calls it to validate a pair before mapping it.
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
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class AddClassification extends ScriptDriver {

	/**
	 * Relative path, resolved against the process working directory; DeleteClassification keeps
	 * its own copy of this path, so both must change together.
	 */
	private static final String  REGISTRY_PATH = "./products/i3fp/registry/products/pw/agent/classifications.xml";
	/**
	 * DEFAULT is compared with the classification name and UNCLASSIFIED with the classification
	 * value, both ignoring case, in addClassificationToRegistry.
	 */
	private static final String DEFAULT = "DEFAULT";
	private static final String UNCLASSIFIED = "UNCLASSIFIED";
	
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
		// Both keys are the ones registered in addValidArguments, so renaming a constant in
		// CliConstants changes the command-line argument name.
		String classificationName = getArguments().getArgument(CliConstants.ARGUMENT_CLASSIFICATION_NAME, true);
		String classificationValue = getArguments().getArgument(CliConstants.ARGUMENT_CLASSIFICATION_VALUE, true);
		
		// JDOMException and IOException are printed here and not rethrown, while
		// PssInternalException from the reserved-word check propagates out of doWork.
		try {
			addClassificationToRegistry(classificationName, classificationValue);
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private static void addClassificationToRegistry(String classificationName, String classificationValue)
			throws PssInternalException, IOException, JDOMException {
		
		// Runs before any file access, so a rejected pair leaves the registry untouched; for
		// example name "default" or value "Unclassified" is refused whatever the other argument
		// is.
		if ( DEFAULT.equalsIgnoreCase(classificationName) || UNCLASSIFIED.equalsIgnoreCase(classificationValue) ) {
			logger.log(Level.SEVERE, "-1", "'Default' and 'Unclassified' cannot be used as classification name and classification value.", null);
			throw new PssInternalException("'Default' and 'Unclassified' cannot be used as classification name and classification value.");
		}
		
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		File xmlFile = new File(REGISTRY_PATH);
		Document doc = null;
		try {
			// FileNotFoundException is a subclass of IOException, so its catch must come before
			// the IOException one; a missing file is not an error here and leaves doc null for the
			// branch below.
			doc = builder.build(xmlFile);
		} catch ( JDOMException e) {
			logger.log(Level.SEVERE, "-1", "classifications.xml is not structured properly", null);
			throw e;
		} catch ( FileNotFoundException e) {
			logger.log(Level.INFO, "-1", "classifications.xml does not exist", null);
		} catch ( IOException e) {
			logger.log(Level.SEVERE, "-1", "classifications.xml is not structured properly", null);
			throw e;			
		}
		
		if ( doc == null ) {
			// Creates an empty file; the real content is written by the outputter at the end of
			// the method.
			xmlFile.createNewFile();
			Element element = new Element("classifications");
			doc = new Document(element);
			doc.setRootElement(element);
		}
		
		Element tree = doc.getRootElement();
		
		// get all classification element
		List<Element> classifications = XmlUtility.getChildren(tree, "classification");
		boolean found = false;
		// Only the first classification whose name matches is handled, because the break after
		// appending ends the loop.
		for ( int k=0; k < classifications.size(); k++) {
			Element classification = classifications.get(k);
			String name = XmlUtility.getChildTextMandatory(classification , "name");
			// Matching ignores case, so an argument "Region" selects an existing "region" element
			// and the new value lands under the stored spelling.
			if ( !name.equalsIgnoreCase(classificationName)) continue;
			found = true;  // this classification name exists
			List<Element> values = XmlUtility.getChildren(classification , "values");
			// A matching classification without a values element aborts before any write, so the
			// file keeps its old content.
			if ( values.size() == 0 ) {
				logger.log(Level.SEVERE, "-1", "Missing <values> tag with parent tag <classification>", null);
				throw new JDOMException("Missing <values> tag with parent tag <classification>");
			}
			// Only the first values element is searched and extended, even if the classification
			// has several.
			Element singleValues = values.get(0);
			List<Element> valuesE = XmlUtility.getChildren(singleValues , "value");
			for ( int i=0; i < valuesE.size(); i++ ) {
				Element value = valuesE.get(i);
				// return back if this classification value exists
				if ( classificationValue.equalsIgnoreCase(value.getText())) {
					// Returning here skips the write below, so adding an existing value such as
					// "EAST" when "east" is stored does not rewrite the file.
					return;
				}
			}
			// if classification value does not exists, then add it
			singleValues.addContent(new Element("value").setText(classificationValue));
			break;
		}

		// add new classification
		if ( !found ) {
			// Builds classification > name plus classification > values > value, the same shape
			// the lookup loops expect, and appends it after the existing children of the root.
			Element element = new Element("classification");
			Element name = new Element("name");
			Element values = new Element("values");
			Element value = new Element("value").setText(classificationValue);
			element.addContent(name.setText(classificationName));
			element.addContent(values.addContent(value));
			tree.addContent(element);
		}

		XMLOutputter xmlOutput = new XMLOutputter();

		// pretty-print the output
		xmlOutput.setFormat(Format.getPrettyFormat());
		// The whole document replaces the previous file content, so the entire file comes out
		// pretty-printed, not just the new entry.
		xmlOutput.output(doc, new FileWriter(REGISTRY_PATH ));
	}
	
	/**
	 * Returns true when the first classification whose name matches ignoring case holds a value
	 * that also matches ignoring case; unlike the add method, a missing file is logged and
	 * rethrown.
	 */
	public static boolean existsClassificationInRegistry(String classificationName, String classificationValue)
			throws JDOMException, IOException, PssInternalException {
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		File xmlFile = new File(REGISTRY_PATH);
		Document doc = null;
		try {
			doc = builder.build(xmlFile);
		} catch ( JDOMException e) {
			logger.log(Level.SEVERE, "-1", "classifications.xml is not structured properly", null);
			throw e;
		} catch ( FileNotFoundException e) {
			logger.log(Level.SEVERE, "-1", "classifications.xml does not exist", null);
			throw e;
		} catch ( IOException e) {
			logger.log(Level.SEVERE, "-1", "classifications.xml is not structured properly", null);
			throw e;			
		}
		
		Element tree = doc.getRootElement();
		
		// get all classification element
		List<Element> classifications = XmlUtility.getChildren(tree, "classification");
		for ( int k=0; k < classifications.size(); k++) {
			Element classification = classifications.get(k);
			String name = XmlUtility.getChildTextMandatory(classification , "name");
			if ( !name.equalsIgnoreCase(classificationName)) continue;
			List<Element> values = XmlUtility.getChildren(classification , "values");
			if ( values.size() == 0 ) {
				logger.log(Level.SEVERE, "-1", "Missing <values> tag with parent tag <classification>", null);
				// Thrown without a message, so only the log entry above describes the cause.
				throw new JDOMException();
			}
			Element singleValues = values.get(0);
			List<Element> valuesE = XmlUtility.getChildren(singleValues , "value");
			for ( int i=0; i < valuesE.size(); i++ ) {
				Element value = valuesE.get(i);
				// return back if this classification value exists
				if ( classificationValue.equalsIgnoreCase(value.getText())) {
					return true;
				}
			}
			// The first classification whose name matches decides the result; later
			// classifications with the same name are not examined.
			return false;
		}
		return false;
		
	}

	@Override
	protected void addValidArguments() throws PssInternalException {
		// Registers the two argument names read in doWork, then lets the base class add its own.
		getArguments().addValidArgument(CliConstants.ARGUMENT_CLASSIFICATION_NAME);
		getArguments().addValidArgument(CliConstants.ARGUMENT_CLASSIFICATION_VALUE);
		super.addValidArguments();
	}

}

/*
 * Removes one value from a named classification in the classifications XML registry and drops the
 * classification element when that was its last value. The file must already exist and hold the
 * pair; otherwise the method logs and throws before writing anything. After the file is rewritten,
 * the same pair is passed to DeleteInstanceMapping so that mappings using it are removed too.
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

public class DeleteClassification extends ScriptDriver {
	
	/**
	 * Must stay equal to the path in AddClassification, since both drivers edit the same file.
	 */
	private static final String  REGISTRY_PATH = "./products/i3fp/registry/products/pw/agent/classifications.xml";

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
		
		try {
			deleteClassificationToRegistry(classificationName, classificationValue);
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private static void deleteClassificationToRegistry(String classificationName, String classificationValue)
			throws JDOMException, IOException, PssInternalException {
		
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		File xmlFile = new File(REGISTRY_PATH);
		Document doc = null;
		try {
			// Unlike AddClassification, a missing file is rethrown here because there is nothing
			// to delete.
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
		
		// Getting the root element
		Element tree = doc.getRootElement();
		
		// get all classification element
		List<Element> classifications = XmlUtility.getChildren(tree, "classification");
		boolean found = false;
		// Only the first classification whose name matches ignoring case is examined; the break
		// after the inner loop ends the search whether or not the value was found.
		for ( int k=0; k < classifications.size(); k++) {
			Element classification = classifications.get(k);
			String name = XmlUtility.getChildTextMandatory(classification , "name");
			if ( !name.equalsIgnoreCase(classificationName)) continue;
			
			List<Element> values = XmlUtility.getChildren(classification , "values");
			// Leaving the loop with found still false leads to the not-found exception below, so
			// this case also ends without a write.
			if ( values.size() == 0 ) {
				// the xml file is not structured properly, have to edit it manually
				logger.log(Level.INFO, "-1", "Missing <values> tag with parent tag <classification>", null);
				break;
			}
			Element singleValues = values.get(0);
			List<Element> valuesE = XmlUtility.getChildren(singleValues , "value");
			for ( int i=0; i < valuesE.size(); i++ ) {
				Element value = valuesE.get(i);
				// look for the classification value to delete
				if ( classificationValue.equalsIgnoreCase(value.getText())) {
					// delete the classification value
					found = true;
					singleValues.removeContent(value);
					// re-get list of classification values
					valuesE = XmlUtility.getChildren(singleValues , "value");
					// if no values under the classification tag, remove this classification tag
					if ( valuesE.size() == 0 ) {
						tree.removeContent(classification);
					}
					break;
				}
			}
			break;
		}

		// A missing name or value reaches this point with found false, so the exception is thrown
		// before the file or any mapping is touched.
		if ( !found ) {
			logger.log(Level.SEVERE, "-1", "Classification name " + classificationName + 
					" and value " + classificationValue + " pair is not found in " + REGISTRY_PATH, null);
			throw new PssInternalException("Classification name " + classificationName + 
					" and value " + classificationValue + " pair is not found in " + REGISTRY_PATH);
		}

			XMLOutputter xmlOutput = new XMLOutputter();

			// pretty-print the output
			xmlOutput.setFormat(Format.getPrettyFormat());
			// The classification file is rewritten before the mapping cleanup runs, so if that
			// next call throws, the removal of the value is already saved.
			xmlOutput.output(doc, new FileWriter(REGISTRY_PATH ));
			
			// delete mapping associated with the deleted classification
			DeleteInstanceMapping.deleteInstanceMappingToRegistry(classificationName, classificationValue);
	}

	@Override
	protected void addValidArguments() throws PssInternalException {
		// Registers the two argument names read in doWork, then lets the base class add its own.
		getArguments().addValidArgument(CliConstants.ARGUMENT_CLASSIFICATION_NAME);
		getArguments().addValidArgument(CliConstants.ARGUMENT_CLASSIFICATION_VALUE);
		super.addValidArguments();
	}

}

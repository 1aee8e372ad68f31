/*
 * Builds the ordered list of load steps for a file type from XML. Each step element names a
 * LoadStep class, which is instantiated reflectively and then configured through construct with
 * its params child, the file type configuration and the logger.
 */
package com.sydalia.db.loader.conf.steps;

import com.sydalia.db.loader.XMLUtils;
import com.sydalia.db.loader.conf.FileTypeConfiguration;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class LoadStepFactory {
	private static final String FAIL_LOAD_STEP_CONFIG_MSG = "5500516";

	Logger log = null;

	FileTypeConfiguration typeConf;

	public LoadStepFactory(FileTypeConfiguration typeConf, Logger log) {
		this.log = log;
		this.typeConf = typeConf;
	}

	public List loadStepsConfiguration(Element fileTypeConf,
			String stepsElementName) {
		List stepsList = new ArrayList();
		// Only direct step children of the named element are read, and their document order
		// becomes the execution order.
		List stepsListConf = fileTypeConf.getChild(stepsElementName).getChildren("step");
		Iterator i = stepsListConf.iterator();
		while (i.hasNext()) {
			Element stepConf = (Element) i.next();
			LoadStep step = null;
			try {
				step = loadStepConfiguration(stepConf);
				stepsList.add(step);
			} catch (Exception e) {
				this.log.config(FAIL_LOAD_STEP_CONFIG_MSG, null,
						new Object[] { this.typeConf.type() }, e);
			}
		}
		return stepsList;
	}

	private LoadStep loadStepConfiguration(Element stepConf) {
		String stepName = XMLUtils.getAttribute(stepConf, "name", false, true);
		if (this.log.isLoggerLevelEnabled(Level.FINE)) {
			this.log.fine("Loading configuration for step " + stepName
					+ " for type " + this.typeConf.type());
		}

		Element params = stepConf.getChild("params");

		try {
			// The name attribute is a class name; any failure to load, instantiate or construct it
			// ends in the IllegalArgumentException below.
			Class c = Class.forName(stepName);
			LoadStep ls = (LoadStep) c.newInstance();
			ls.construct(params, this.typeConf, this.log);
			return ls;
		} catch (Exception e) {
		}
		throw new IllegalArgumentException("Step " + stepName
				+ " is not supported.");
	}
}

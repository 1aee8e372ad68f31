package com.sydalia.ifweb.ivp.function;

import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.ivp.Result;

import java.io.File;

import org.jdom.input.SAXBuilder;

/**
 * Checks if an xml file is valid<br>
 * <p>
 * Simply tries to parse the file.<br>
 * 
 */
public class CheckXML extends AbstractFileFunction {

	@Override
	public Result check() {
		try {
			SAXBuilder saxBuilder = new SAXBuilder();
			// do not resolve external entities or DTDs while parsing
			saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// The parsed document is discarded; success means only that it parsed.
			saxBuilder.build(new File(path));
		} catch (Exception jdomex) {
			Logger.severe("6570004", path, jdomex);
			return processResult(false);
		}
		return processResult(true);
	}
}

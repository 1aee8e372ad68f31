package com.sydalia.shared.util.registry;

import com.sydalia.shared.util.exception.ExceptionHandler;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.requests.RequestsUtils;

import java.io.File;

import org.jdom.Element;

/**
 * Common values of the registry requests: the location of the registry files and the result
 * elements returned for each request.
 */
public class ReqParameters {

	/**
	 * The folder holding the registry files, relative to the root folder. A registry path starts
	 * with "/registry", so "/registry/products/infrastructure" is in
	 * "products/i3fp/registry/products/infrastructure".
	 */
	public static final String REGISTRY_ROOT_PATH = "products/i3fp/";

	/**
	 * @return the file separator of the local operating system
	 */
	public static char getSystemSeparator() {
		return File.separatorChar;
	}

	/**
	 * @return an error element with code 0, meaning success
	 */
	public static Element getSucceededElement() {
		return RequestsUtils.makeError(0, null);
	}

	/**
	 * @param message the description of the success
	 * @return an error element with code 0, meaning success, and the given description
	 */
	public static Element getSucceededElement(String message) {
		return RequestsUtils.makeError(0, message);
	}

	/**
	 * Logs the failure and returns it as an error element.
	 * @param e the failure
	 * @param logger the logger to log the failure to
	 * @return the error element
	 */
	public static Element getErrorElement(Throwable e, Logger logger) {
		return ExceptionHandler.logAndReturnXmlError(e, logger);
	}
}

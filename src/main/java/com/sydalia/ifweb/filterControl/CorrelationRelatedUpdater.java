/*
 * Reads the correlation method and the maximum cookie size from the instance registry in the
 * constructor. update() then writes both into a template string by replacing the correlationMethod
 * and maxI4WebCookieSize script variables. Any failure while reading the registry falls back to
 * "no-cookie" or 2048, so update() always has values to insert.
 */
package com.sydalia.ifweb.filterControl;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CorrelationRelatedUpdater {
	private String correlationMethod;
	private int maxI4WebCookieSize;
	private final String tplStr;
	AppLogger logger = FilterControl.getLogger();

	public CorrelationRelatedUpdater(String tplStr, WebInstanceInfo instance) {
		logger.fine("starting CorrelationMethodUpdater...");

		// correlation method
		try {
			String regPath = "general\\correlation-method";
			correlationMethod = instance.getRegistry().getString(regPath,
					"no-cookie");
		} catch (Throwable e) {
			correlationMethod = "no-cookie";
			logger.config("6530197", "Unable to read registry path",
						  "general/correlation-method", correlationMethod);
		}

		// max cookie size, only relevant for cookie based correlation
		try {
			// For "no-cookie" the size is set to 0 without reading the registry. Otherwise the
			// registry default and the failure fallback are both 2048.
			if (correlationMethod.equals("no-cookie")) {
				this.maxI4WebCookieSize = 0;
			} else {
				String regPath = "server-side\\max-i4w-cookie-size";
				maxI4WebCookieSize = (int) instance.getRegistry().getNumber(
						regPath, 2048L);
			}
		} catch (Throwable ex) {
			this.maxI4WebCookieSize = 2048;
			logger.config("6530197", "Unable to read registry path",
					"server-side/max-i4w-cookie-size", 2048);
		}

		this.tplStr = tplStr;
	}

	public String update() {
		// For example, method "cookie" with size 2048 yields var correlationMethod="cookie"; and
		// var maxI4WebCookieSize=2048;.
		String clientCorrelationStringToInsert = Constants.JS_VAR_CORRELATION_METHOD
				+ "\"" + correlationMethod + "\";";

		String maxCookieSizeStringToInsert = Constants.MAX_COOKIE_SIZE
				+ maxI4WebCookieSize + ";";

		String newTplStr = replaceAll(tplStr,
				Constants.CORRELATION_METHOD_REG_EXP,
				clientCorrelationStringToInsert);

		newTplStr = replaceAll(newTplStr, Constants.MAX_COOKIE_SIZE_REG_EXP,
				maxCookieSizeStringToInsert);

		if (logger.isDebugLevelFine()) {
			logger
					.fine("Writing the following final Tpl string:"
							+ Constants.NEW_LINE_STR + newTplStr);
		}
		return newTplStr;
	}

	private String replaceAll(String tplStr, String oldString,
			String stringToInsert) {
		Pattern p = Pattern.compile(oldString);
		Matcher m = p.matcher(tplStr);

		// A template lacking the pattern comes back unchanged, so the two replacements do not
		// depend on each other. The first match found here is only used for the fine-level log.
		if (!m.find()) {
			if (logger.isDebugLevelFine()) {
				logger.fine("Did not find '" + oldString + "'");
			}
			return tplStr;
		}

		if (logger.isDebugLevelFine()) {
			logger.fine("Found - '" + tplStr.substring(m.start(), m.end())
					+ "'.");
		}
		return m.replaceAll(stringToInsert);
	}
}

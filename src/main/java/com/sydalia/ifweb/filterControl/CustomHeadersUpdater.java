package com.sydalia.ifweb.filterControl;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;

import java.io.IOException;

public class CustomHeadersUpdater {

	private CustomHeadersData customHeaderData;
	private String[] tplFileNames;

	AppLogger logger = FilterControl.getLogger();

	public CustomHeadersUpdater(String[] tplFileNames,
			CustomHeadersData customHeaderData) {
		super();

		this.customHeaderData = customHeaderData;
		this.tplFileNames = tplFileNames;

		this.logger = FilterControl.getLogger();
	}

	public void updateTpls() throws IOException {

		String str = constructJsString();
		
		updateTplsWithString(str);
	}

	private String constructJsString() {

		StringBuffer sb = new StringBuffer();

		CustomHeader[] customHeaders = customHeaderData.getCustomHeaders();

		/*
		 * template will look like: var i4w_SSNumber=new Array("ccif","ssn");
		 */

		// if we got here and there are no custom headers
		if (customHeaders == null) {
			// Empty string still goes to the templates, clearing any text between the
			// placeholders.
			return "";
		}

		for (int i = 0; i < customHeaders.length; i++) {
			sb.append("var i4w_");
			// Hyphens become underscores so the name is a valid JavaScript identifier, e.g.
			// user-defined-transaction-name becomes i4w_user_defined_transaction_name.
			sb.append(customHeaders[i].getName().replaceAll("-", "_"));
			sb.append("=new Array(\"" + customHeaders[i].getCollectionType()
					+ "\",\"" + customHeaders[i].getCollectionVal() + "\");");
		}
		
		String retStr = sb.toString();
		
		// let's clear the memory
		sb = null;
		
		logger.fine("Built the following javascript string:"
				+ Constants.NEW_LINE_STR + retStr);

		return retStr;
	}

	private void updateTplsWithString(String str) throws IOException {
		for (int i = 0; i < tplFileNames.length; i++) {
			String tplFileName = tplFileNames[i];

			String tplStr = E2EUtils.readFileToString(tplFileName);

			logger.fine("Read from the file '" + tplFileName + "':"
					+ Constants.NEW_LINE_STR + tplStr);

			try {
				// replace the text between the place holders with the built string
				// newTplStr is *the same instance* as tplStr if nothing was
				// replaced. E2EUtils.replaceStringBetweenStrings()
				// assumes the strings exist.
				String newTplStr = E2EUtils.replaceStringBetweenStrings(tplStr,
						Constants.CUSTOM_HEADERS_PLACE_HOLDER_START,
						Constants.CUSTOM_HEADERS_PLACE_HOLDER_STOP, str);

				// check if replacement succeeded.
				if (newTplStr != tplStr) {
					logger.fine("Writing the following final Tpl string:"
							+ Constants.NEW_LINE_STR + newTplStr);

					E2EUtils.saveToFile(newTplStr, tplFileName);

					logger.fine(tplFileName + " written !");
				}
			} catch (Exception e) {
				logger.warning("6530184",
				        "Unable to find custom headers place holder",
				        e.getMessage(), tplFileName);
			}
		}

	}

}

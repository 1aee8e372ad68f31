/*
 * Returns the stored values of one environment free-text column. The column name in the request is
 * mapped to a predefined query, which runs with the do-not-change parameter for the request
 * language. The checked result is added to the response.
 */
package com.sydalia.infra.sitemap.requests.freetext;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.sitemap.core.FreeTextColumns;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestGetApplicationsFreeText implements InterfaceRequestXml {

	public static final String REQUEST_TYPE = "get-environments-free-text-values";

	@Override
	public void doWork(Element request, Element response) throws Throwable {
		// column_name is mandatory, and its exact text chooses the query.
		String columnName = XmlUtility.getChildTextMandatory(request, "column_name");
		UiLanguage language = new UiLanguage(request);
		Parameters queryParameters = new Parameters();
		FreeTextColumns.addDoNotChangeParam(language, queryParameters);
		Element partialResponse = FreeTextColumns.runAndCheck(getQueryName(columnName), queryParameters);
		response.addContent(partialResponse);
	}

	private String getQueryName(String columnName) {
		// Only ENVIRONMENT_FREE_TEXT1 to ENVIRONMENT_FREE_TEXT5 are mapped, and matching is exact
		// and case-sensitive. Any other name, such as environment_free_text1, leaves the empty
		// string.
		String queryName = "";
		if (columnName.equals("ENVIRONMENT_FREE_TEXT1"))
			queryName = "GetEnvironmentsFreeText1Values";
		else if (columnName.equals("ENVIRONMENT_FREE_TEXT2"))
			queryName = "GetEnvironmentsFreeText2Values";
		else if (columnName.equals("ENVIRONMENT_FREE_TEXT3"))
			queryName = "GetEnvironmentsFreeText3Values";
		else if (columnName.equals("ENVIRONMENT_FREE_TEXT4"))
			queryName = "GetEnvironmentsFreeText4Values";
		else if (columnName.equals("ENVIRONMENT_FREE_TEXT5"))
			queryName = "GetEnvironmentsFreeText5Values";
		return queryName;
	}

	@Override
	public InputStream getReturnedStream() throws Throwable {
		return null;
	}

}

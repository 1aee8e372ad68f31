/*
 * Returns the values offered for one instance column. CODE answers with the criticality filter for
 * the request language. The instance free-text columns run a predefined query with the
 * do-not-change parameter, and its checked result is added to the response.
 */
package com.sydalia.infra.sitemap.requests.freetext;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.sitemap.core.Criticality;
import com.sydalia.infra.sitemap.core.FreeTextColumns;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestGetInstancesFreeTextValues implements InterfaceRequestXml {

	public static final String REQUEST_TYPE = "get-instances-free-text-values";

	@Override
	public void doWork(Element request, Element response) throws Throwable {
		String columnName = XmlUtility.getChildTextMandatory(request, "column_name");
		UiLanguage language = new UiLanguage(request);
		// CODE is handled before the query mapping because getQueryName has no entry for it.
		if (columnName.equals("CODE"))
			response.addContent(Criticality.printFilter(language));
		else {
			Parameters queryParameters = new Parameters();
			FreeTextColumns.addDoNotChangeParam(language, queryParameters);
			Element partialResponse = FreeTextColumns.runAndCheck(getQueryName(columnName), queryParameters);
			response.addContent(partialResponse);
		}

	}

	private String getQueryName(String columnName) {
		// Maps INSTANCE_FREE_TEXT1 to INSTANCE_FREE_TEXT4 by exact match. There is no fifth
		// instance column, so INSTANCE_FREE_TEXT5, like any unknown name, leaves the empty string.
		String queryName = "";
		if (columnName.equals("INSTANCE_FREE_TEXT1"))
			queryName = "GetInstancesFreeText1Values";
		else if (columnName.equals("INSTANCE_FREE_TEXT2"))
			queryName = "GetInstancesFreeText2Values";
		else if (columnName.equals("INSTANCE_FREE_TEXT3"))
			queryName = "GetInstancesFreeText3Values";
		else if (columnName.equals("INSTANCE_FREE_TEXT4"))
			queryName = "GetInstancesFreeText4Values";
		return queryName;
	}

	@Override
	public InputStream getReturnedStream() throws Throwable {
		return null;
	}
}

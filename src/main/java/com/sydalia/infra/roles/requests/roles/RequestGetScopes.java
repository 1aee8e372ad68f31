/*
 * Builds a rowset listing the role scopes returned by Roles.getScopes, in descending name order.
 * Each row holds the raw scope name plus two localized labels. The labels are looked up in the UI
 * message constants for the request's language, under the scope name with "_display" or "_plural"
 * appended.
 */
package com.sydalia.infra.roles.requests.roles;

import com.sydalia.infra.roles.core.Roles;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessageConstants;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import org.jdom.Element;

public class RequestGetScopes implements InterfaceRequestXml{

	public static final String REQUEST_TYPE =  "get-scopes" ;

	public InputStream getReturnedStream() throws Throwable {
		return null;
	}

	public void doWork(Element request, Element response) throws Throwable {

		Element rowset = new Element("rowset");
		
		UiLanguage language = new UiLanguage(request);
		UiMessageConstants uiMessage = new UiMessageConstants(language);
		
		List<String> roleScopes = Roles.getScopes();
		// Sorting and then reversing gives descending string order, so ["group","user"] becomes
		// ["user","group"]; both calls modify the list that getScopes handed back rather than a
		// copy.
		Collections.sort(roleScopes);
		Collections.reverse(roleScopes);
		
		for (String categoryName : roleScopes){
			Element row = new Element("row");
			
			Element category = new Element("role-scope");
			category.addContent(categoryName);
			row.addContent(category);
			
			Element categoryDisplay = new Element("role-scope-display");
			// A scope named "user" is looked up under the key "user_display", and two lines down
			// under "user_plural".
			categoryDisplay.addContent(uiMessage.getConstant(categoryName + "_display"));
			row.addContent(categoryDisplay);
			
			Element categoryPlural = new Element("role-scope-plural");
			categoryPlural.addContent(uiMessage.getConstant(categoryName + "_plural"));
			row.addContent(categoryPlural);
			
			rowset.addContent(row);
		}
		response.addContent(rowset);
	}
}

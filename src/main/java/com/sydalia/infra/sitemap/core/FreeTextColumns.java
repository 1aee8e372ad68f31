/*
 * Helpers for requests that set free-text fields and criticality on groups of instances or
 * environments. Ids arrive as child elements of an XML element and each one is checked for
 * administrate-execute permission. Each field is changed only when its change attribute is not
 * "false": the value is validated, set in the shared query parameters, and written by a named
 * query from in_free_text_columns.xml. CODE is sent as an integer and the others as text. Each
 * query result is detached and appended to the response.
 */
package com.sydalia.infra.sitemap.core;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.resources.types.ResourceType;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessageConstants;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

public class FreeTextColumns {
	public static final String COLUMN_NAME = "column_name";
	public static final String CHANGE_ATTRIBUTE = "change";
	/**
	 * Request element for criticality; setFreeText parses its text as an int.
	 */
	public static final String CRITICALITY_GUI = "CODE";
	
	public static final String CRITICALITY = "CRITICALITY";
	public static final String INSTANCE_FREE_TEXT1 = "INSTANCE_FREE_TEXT1";
	public static final String INSTANCE_FREE_TEXT2 = "INSTANCE_FREE_TEXT2";
	public static final String INSTANCE_FREE_TEXT3 = "INSTANCE_FREE_TEXT3";
	public static final String INSTANCE_FREE_TEXT4 = "INSTANCE_FREE_TEXT4";
	public static final String ENVIRONMENT_FREE_TEXT1 = "ENVIRONMENT_FREE_TEXT1";
	public static final String ENVIRONMENT_FREE_TEXT2 = "ENVIRONMENT_FREE_TEXT2";
	public static final String ENVIRONMENT_FREE_TEXT3 = "ENVIRONMENT_FREE_TEXT3";
	public static final String ENVIRONMENT_FREE_TEXT4 = "ENVIRONMENT_FREE_TEXT4";
	public static final String ENVIRONMENT_FREE_TEXT5 = "ENVIRONMENT_FREE_TEXT5";

	
	public static Element runAndCheck(String queryName, Parameters queryParameters) throws Throwable
	{
		Element response=I3DbQuery.runAndCheck(queryName,"in_free_text_columns.xml",queryParameters);
		// Detached because JDOM refuses to add an element that still has a parent to another
		// element.
		response.detach();
		return response;
		
	}
	
	public static LinkedList<Integer> getIds(Element values)
	{
		LinkedList<Integer> ids = new LinkedList<Integer>();
		
		Iterator<?> idsList = values.getChildren().iterator();
		
		while(idsList.hasNext())
		{
			Element childXml = (Element) idsList.next();
			// Each child's text must be a bare integer; surrounding spaces or other text throw
			// NumberFormatException. Child element names are not checked.
			int value =Integer.parseInt(childXml.getText());
			ids.add(value);
		}
		
		return ids;
		
	}
	
	public static String getConcatenatedValues(Element values)
	{
		EnhancedSet<Integer> ids = new  EnhancedSet<Integer>(getIds(values));
    return ids.toNiceString(",");
	}
	
	public static void verifyPermission(Element request, ResourceType resourceType, Element resourcesId) throws Throwable
	{
		int userId = XmlUtility.getChildTextMandatoryAsInt(request, "login-user-id");
		
		UserPermissionsManager user = new UserPermissionsManager(userId);

		List<?> idsList = resourcesId.getChildren();
		
		for (int iVal=0; iVal<idsList.size(); iVal++)
		{
			// Ids are checked as text, exactly as the request gives them.
			String id = ((Element) idsList.get(iVal)).getText();
			user.verifyPermission(resourceType, id, new Permission[] {UserPermissionsManager.ADMINISTRATE_EXECUTE});
		}
	}
	
	public static void setFreeText(Element request, Element response, Parameters queryParameters, String fieldName, String requestName)throws Throwable
	{
		// The field element is mandatory. If its change attribute is absent, getAttributeValue
		// returns null and the equals call below throws NullPointerException.
		String change = XmlUtility.getChildMandatory(request, fieldName).getAttributeValue(CHANGE_ATTRIBUTE);

		// Only the literal "false" skips the field; any other value, including an empty one,
		// applies it.
		if (!change.equals("false"))
		{
			String value = XmlUtility.getChildTextMandatory(request, fieldName);
			validate(value);
			
			// Non-numeric criticality text throws NumberFormatException before any query runs.
			if(fieldName.equals(CRITICALITY_GUI))
				queryParameters.setParameter(fieldName, Integer.parseInt(value));
			else
				queryParameters.setParameter(fieldName, value);
			
			Element partialResponse = runAndCheck(requestName, queryParameters);
			
			response.addContent(partialResponse);
		}
	}
	
	private static void validate(String value) throws PssInternalException
	{
		
		String name = "free text";
		Parameters parameters = new Parameters ();
		// The value goes into a throwaway Parameters under the key "free text" so validateLength
		// can check it against 1024.
		parameters.setParameter(name, value);
		final int MAX_FREE_TEXT = 1024;
		parameters.validateLength(name, true, MAX_FREE_TEXT);
		DbField.isValidDbTextField(value, true);
	}
	
	public static void addDoNotChangeParam (UiLanguage language, Parameters queryParameters) throws Throwable 
	{
		UiMessageConstants constants = new UiMessageConstants (language);
		String message = constants.getConstant("DO_NOT_CHANGE");
		// Gives the queries the localized "do not change" text for the user's language.
		queryParameters.setParameter("DO_NOT_CHANGE", message);
	}
}

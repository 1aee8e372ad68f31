/*
 * Holds one form-capture record of four strings (url, form name, action type, field name) that can
 * be kept in a hash set and compared by value. Every setter turns null into an empty string, so no
 * field is null after construction, and equals and hashCode can call methods on the fields
 * directly. Two records are equal only when all four strings match, case-sensitively.
 */
package com.sydalia.ifweb.Shared.ConfigurationManager.UserCollection;

import java.io.Serializable;

public class FormRecord implements Serializable
{
	private static final long serialVersionUID = 492730363377572325L;
	
	private String url = "";
	private String formName = "";
	private String actionType = "";
	private String fieldName = "";
	
	public FormRecord(String url, String formName, String actionType,
			String fieldName) {
		super();
		// Each argument goes through its setter so the null-to-empty rule applies; the order of
		// the four calls does not matter because each touches a separate field.
		this.setUrl(url);
		this.setFieldName(fieldName);
		this.setActionType(actionType);
		this.setFormName(formName);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		if (url == null)
		{
			this.url = "";
		}
		else
		{
			this.url = url;
		}
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		if (formName == null)
		{
			this.formName = "";
		}
		else
		{
			this.formName = formName;
		}
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		if (actionType == null)
		{
			this.actionType = "";
		}
		else
		{
			this.actionType = actionType;
		}
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		if (fieldName == null)
		{
			this.fieldName = "";
		}
		else
		{
			this.fieldName = fieldName;
		}
	}

	/* *******************************************************
	 * Name: equals
	 * Description: Override original method.
	 * Parameters: obj = comparing object.
	 * Return Value: if two objects are equal, true, otherwise false.
	 * Scope: public
	 ******************************************************* */
	@Override
	public boolean equals(Object obj) 
	{
		FormRecord otherRecCast = (FormRecord)obj;
		// The getters on the other record never return null, so each equals call compares two real
		// strings.
		return (url.equals(otherRecCast.getUrl())
				&& (fieldName.equals( otherRecCast.getFieldName())
				&& (formName.equals( otherRecCast.getFormName())
				&& (actionType.equals(otherRecCast.getActionType())))));
	}
	
	/* *******************************************************
	 * Name: hashCode
	 * Description: Override original method.
	 * Parameters: none
	 * Return Value: int value for object hash.
	 * Scope: public
	 ******************************************************* */
	@Override
	public int hashCode()
	{
		// Hashes the concatenation of the four fields, so equal records always hash alike;
		// different splits of the same text, such as url "ab" with field "c" against url "a" with
		// field "bc", share a hash, but equals still tells them apart.
		return (url + fieldName + formName + actionType).hashCode();
	}
}

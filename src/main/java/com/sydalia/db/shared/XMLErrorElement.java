package com.sydalia.db.shared;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jdom.Element;

/**
 * Used for marshalling and unmarshalling errors for XML messages.
 * 
 */
public class XMLErrorElement {
	/**
	 * Shared and not final, so any caller can replace it; it carries code 0 and the default "No
	 * Error" description.
	 */
	public static XMLErrorElement NO_ERROR = new XMLErrorElement();

	private int errorCode = 0;
	private String description = "No Error";
	private String[] parmNames = null;
	private String[] parmValues = null;
	private String extCode = null;
	private String extDesc = null;

	/**
	 * The only child an error element must contain; any other child names are accepted, and a
	 * repeated name is rejected by the validator.
	 */
	static final private Set errorMandatoryElementTags = new HashSet(Arrays
			.asList(new String[] { "code" }));

	/**
	 * Creates an empty no error object
	 */
	public XMLErrorElement() {

	}

	/**
	 * Creates error object
	 * 
	 * @param errorCode
	 * @param errorMsg
	 */
	public XMLErrorElement(int errorCode, String errorMsg) {
		this.errorCode = errorCode;
		this.description = errorMsg;
	}

	/**
	 * Creates error object from an exception
	 * 
	 * @param errorCode
	 * @param t
	 */
	public XMLErrorElement(int errorCode, Throwable t) {
		this.errorCode = errorCode;
		this.description = t.getMessage();
	}

	/**
	 * Creates an error object with parameter name/value pairs
	 * 
	 * @param errorCode
	 * @param errorMsg
	 * @param parmNames
	 * @param parmValues
	 */
	public XMLErrorElement(int errorCode, String errorMsg, String[] parmNames,
			String[] parmValues) {
		this.errorCode = errorCode;
		this.description = errorMsg;
		this.parmNames = parmNames;
		this.parmValues = parmValues;
	}

	/**
	 * Creates an error object from an error XML element in a reponse. Checks
	 * for the appearance of "error"
	 * 
	 * @param parentElement
	 */
	public XMLErrorElement(Element parentElement) {
		// Reads the "error" child of the given element, not the element itself, so pass the
		// enclosing response element.
		Element errorElement = parentElement.getChild("error");

		if (errorElement == null)
			throw new IllegalArgumentException("Null error elment");

		// Runs before parsing so a missing "code" child is reported as IllegalArgumentException
		// rather than failing inside parseInt.
		XMLUtils.validateElements(errorMandatoryElementTags, errorElement
				.getChildren());

		// A non-numeric code throws NumberFormatException; description and the external fields
		// become null when their children are absent.
		errorCode = Integer.parseInt(errorElement.getChildText("code"));
		description = errorElement.getChildText("description");
		extCode = errorElement.getChildText("external-code");
		extDesc = errorElement.getChildText("external-description");
	}

	/**
	 * 
	 * @return JDOM Element
	 */
	public Element toElement() {
		return toElement(0);
	}

	public int errorCode() {
		return this.errorCode;
	}

	public String description() {
		return this.description;
	}

	public String extCode() {
		return this.extCode;
	}

	public String extDescription() {
		return this.extDesc;
	}

	/**
	 * 
	 * @param codeOffset
	 * @return JDOM element
	 */
	public Element toElement(int codeOffset) {

		Element errorElement = new Element("error");

		Element errorCodeElement = new Element("code");

		// The offset is applied only to real errors, so code 0 stays 0 and keeps meaning "no
		// error"; for example code 5 with offset 100 is written as 105.
		if (errorCode != Constants.ERR_SUCCESS)
			errorCodeElement.setText(Integer.toString(errorCode + codeOffset));
		else
			errorCodeElement.setText(Integer.toString(0));

		errorElement.addContent(errorCodeElement);

		Element errorDescriptionElement = new Element("description");
		errorDescriptionElement.setText(description);
		errorElement.addContent(errorDescriptionElement);

		// Parameters are written only when both arrays are set; the loop follows parmNames, so a
		// shorter parmValues array throws ArrayIndexOutOfBoundsException.
		if ((parmNames != null) && (parmValues != null)) {
			Element parmElement = null;
			Element parmsElement = new Element("parameters");
			errorElement.addContent(parmsElement);

			for (int i = 0; i < parmNames.length; i++) {
				parmElement = new Element("parameter");
				parmsElement.addContent(parmElement);

				parmElement.setAttribute("name", parmNames[i]);
				parmElement.setAttribute("value", parmValues[i]);
			}
		}

		return errorElement;
	}

	/**
	 * 
	 * @return String representation of object
	 */
	public String toString() {
		// No separator is added before the external parts, so they run straight on after the
		// description text.
		return "Error code = " + errorCode + " description = " + description
				+ ((extCode != null) ? "external code = " + extCode : "")
				+ ((extDesc != null) ? "external description = " + extDesc : "");
	}
}

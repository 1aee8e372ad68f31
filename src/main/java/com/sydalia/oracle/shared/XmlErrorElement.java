package com.sydalia.oracle.shared;

import com.sydalia.db.shared.PssInspectRunTimeErrorException;
import com.sydalia.db.shared.PssInspectRunTimeException;

import org.jdom.Element;

/**
 * Builds the error element for all applications from the numeric error code and a description .
 * Validates and extracts information from the error element .
 */

public final class XmlErrorElement
{

	//All error element fields
	private static final String[] errorElementTags = {"code"};

	/**
	 * Parallel to errorElementTags: the same index gives the tag and whether it is required.
	 */
	private static final boolean[] errorElementsMandatoryFlags = {true};

	/**
	 * Creates an error element from an error code and error description.
	 */
	public static Element getErrorElement(int errorCode, String errorMsg)
	{
		PssOracleFpLoggers.mainLogger.fine("errorCode=" +
									Integer.toString(errorCode) +
									" errorMsg=" + errorMsg + "\n");
		// <error>
		//  <code></code>
		//  <description></description>
		// </error>
		Element errorElement = new Element("error");

		//Set error code
		Element errorCodeElement = new Element("code");
		// Stored as decimal text, so getErrorCode can read it back with Integer.parseInt.
		errorCodeElement.setText(Integer.toString(errorCode));
		errorElement.addContent(errorCodeElement);

		//Set error description
		Element errorDescriptionElement = new Element("description");
		errorDescriptionElement.setText(errorMsg);
		errorElement.addContent(errorDescriptionElement);

		return errorElement;
	}

	public static Element getErrorElement(PssInspectRunTimeErrorException e)
	{
		// The exception itself is passed so its message becomes the description.
		Element errorElement = getErrorElement(e.getErrorCode(), e);
		// Parameters are written only when both arrays are present; names drive the loop, so a
		// shorter values array throws ArrayIndexOutOfBoundsException.
		if(e.getParmNames() != null && e.getParmValues() != null)
		{
			//<parameters>
			Element parmElement = null;
			Element parmsElement = new Element("parameters");
			errorElement.addContent(parmsElement);

			for(int i = 0; i < e.getParmNames().length; i++)
			{
				//<parameter name="" value="" />
				parmElement = new Element("parameter");
				parmsElement.addContent(parmElement);
				parmElement.setAttribute("name", e.getParmNames()[i]);
				parmElement.setAttribute("value", e.getParmValues()[i]);
			}
		}

		return errorElement;
	}

	public static Element getErrorElement(int errorCode,
			PssInspectRunTimeErrorException e)
	{
		return getErrorElement(errorCode, e.getMessage());
	}

	/**
	 * Get the error element and validate its fields.
	 */
	public static Element getAndValidateErrorElement(Element errorParentElement)
	{
		// Throws when the parent has no <error> child; only "code" is validated as mandatory.
		Element errorElement = errorParentElement.getChild("error");
		if(errorElement == null)
		{
			//Element does not contain error element
			throw new PssInspectRunTimeException("XmlErrorElement:getAndValidateErrorElement Element " +
										 errorParentElement.getName() +
										 " does not contain <error> element");
		}

		//Validate the error element
		XmlUtilities.validateElements(errorElementTags,
									  errorElementsMandatoryFlags,
									  errorElement.getChildren());

		return errorElement;
	}

	public static int getErrorCode(Element errorElement)
	{
		Element codeElement = errorElement.getChild("code");
		// Throws NumberFormatException for non-numeric text and NullPointerException when <code>
		// is absent.
		int errorCode = Integer.parseInt(codeElement.getText());

		PssOracleFpLoggers.mainLogger.fine("errorCode=" + errorCode);

		return errorCode;
	}

}

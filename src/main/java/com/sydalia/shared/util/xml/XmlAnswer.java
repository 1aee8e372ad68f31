/*
 * Inspects XML answers for an error element and turns one with a nonzero code into a thrown
 * XMLAnswerException, whose message, log parameter, parameters and internal data come from that
 * error's children. The check can cover one element, its direct rowset children, or the whole
 * tree, while getErrorCode reads the code without throwing.
 */
package com.sydalia.shared.util.xml;

import com.sydalia.infra.parameters.Parameter;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.shared.util.exception.ExceptionHandler;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Iterator;

import org.jdom.Element;

public class XmlAnswer
{
	public static void checkNoError(Element element) throws PssInternalException
	{
		checkNoError(element, Tags.ERROR);
	}
	
	public static void checkNoErrorAllRowsets(Element rootElement) throws PssInternalException
	{
		checkNoError(rootElement, Tags.ERROR);
  	
		for(Element rowsetElement :XmlUtility.getChildren(rootElement, Tags.ROWSET)){
			checkNoError(rowsetElement, Tags.ERROR);
		}
	}
	
	public static void checkNoErrorAllLevels(Element element) throws PssInternalException
	{
		checkNoErrorAllLevels(element, Tags.ERROR);
	}
	
	public static void checkNoErrorAllLevels(Element element, String errorText) throws PssInternalException
	{
		checkNoError(element, errorText);
		
		// Depth first: the element is checked before its children, and the first error found
		// anywhere stops the walk by throwing.
		Iterator<?> it = element.getChildren().iterator();
		while (it.hasNext())
		{
			Element child = (Element) it.next();
			checkNoErrorAllLevels(child, errorText);
		}
	}
	
	public static void checkNoError(Element element, String errorText) throws PssInternalException
	{
		// The error child is always looked up by Tags.ERROR, so errorText only becomes the start
		// of the message; an element that is itself named error is treated as the error.
		Element error = element.getChild(Tags.ERROR);
		
		if (error == null)
		{
			if (!element.getName().equals(Tags.ERROR))
			{
				return;
			}
			error = element;
		}
		
		// retrieve error code and build error message based on error text and code
		String errorCode = error.getChildText(Tags.CODE);
		
		// A missing, empty or zero code means success and nothing is thrown; any other code must
		// parse as an integer, as must a nonzero external code, or new Integer throws
		// NumberFormatException instead of the answer exception.
		if (errorCode == null || errorCode.equals("") || errorCode.equals("0"))
		{
			return;
		}
		
		String errorMessage = errorText;
		if (errorMessage.length() > 0)
		{
			errorMessage += " ";
		}

		// retrieve external error code and build error message based on error text and code
		String logMessage = null;
		String externalCode = error.getChildText(Tags.EXTERNAL_CODE);
		
		if (externalCode == null || externalCode.equals("") || externalCode.equals("0"))
		{
			externalCode = "0";
		}
		else
		{
			String message = "External code: " + externalCode;
			errorMessage += "\n" + message;
			logMessage = message;
		}
		
		String externalDescription = error.getChildText(Tags.EXTERNAL_DESCRIPTION);
		if (externalDescription != null && !externalDescription.equals(""))
		{
			String message = "External description: " + externalDescription;
			errorMessage += "\n" + message;
			logMessage = (logMessage == null) ? message : logMessage + "\n" + message;
		}

		// The code is appended after any external lines; for example, errorText Load failed, code
		// 12 and no externals give Load failed 12, followed by a colon and the description as
		// converted by ExceptionHandler.toMsgString.
		errorMessage += errorCode;
		String errorDescription = error.getChildText(Tags.DESCRIPTION);
		if (errorDescription != null && !errorDescription.equals(""))
		{
			errorMessage += ": " + ExceptionHandler.toMsgString(errorDescription);
		}
		
		// throw the exception
		
		XMLAnswerException e = new XMLAnswerException(new Integer(errorCode).intValue(), new Integer(externalCode).intValue(), errorMessage);
	
		if (logMessage != null)
			e.addLogAdditionalParameter(logMessage);

		addParameters(e, error);
		setInternal(e, error);
		throw e;
	}

	private static void setInternal(XMLAnswerException e, Element error) throws PssInternalException
	{
		// Each parameter under an internal child becomes internal data on the exception, and an
		// error with no internal child leaves the exception unchanged.
		final Element internal = error.getChild("internal");
		
		if (internal == null)
			return;
		
		Parameters parameters = ParametersXml.produce(internal, false);
		for (Parameter parameter : parameters.getParameters().values())
		{
			e.setInternalData(parameter.getName(), parameter.getValue());
		}
	}
	
	public static Parameters analyzeParameters(Element parametersXml) throws PssInternalException
	{
 		Parameters parameters = new Parameters();
		
		if (parametersXml == null)
			return parameters;

 		Iterator<?> parametersIteator = parametersXml.getChildren(Tags.PARAMETER).iterator();
 		while (parametersIteator.hasNext())
 		{
 			Element parameter = (Element) parametersIteator.next();
 			analyzeParameter(parameters, parameter);
 		}
		
		return parameters;
	}
	
	private static void analyzeParameter(Parameters parameters, Element parameterXml) throws PssInternalException
	{
 		// Attribute values win over child elements with the same tag; a parameter with no name at
 		// all is skipped, while a missing value becomes an empty string.
 		String name = parameterXml.getAttributeValue(Tags.NAME);
 		if (name == null)
 			name = parameterXml.getChildText(Tags.NAME);
 		
 		if (name == null)
 			return;
 		
 		String value = parameterXml.getAttributeValue(Tags.VALUE);
 		if (value == null)
 			value = parameterXml.getChildText(Tags.VALUE);
 		
 		if (value == null)
 			value = "";
 		
 		parameters.setParameter(name, value);
	}
	
	private static void addParameters(PssInternalException e, Element error) throws PssInternalException
	{
		Element parametersXml = error.getChild(Tags.PARAMETERS);
		Parameters parameters = analyzeParameters(parametersXml);
		
		e.setParameters(parameters);
	}
	
	public static int getErrorCode(Element element) throws XMLAnswerException
	{
		// Unlike checkNoError, this returns 0 when there is no error element and -1 when the code
		// is missing or empty, and otherwise returns the parsed code, so an explicit 0 also yields
		// 0.
		Element error = element.getChild(Tags.ERROR);
		
		if (error == null)
		{
			if (element.getName().equals(Tags.ERROR))
				error = element;
			else
				return 0;
		}
		
		// retrieve error code
			
		Element errorCode = error.getChild(Tags.CODE);
	
		if (errorCode == null || errorCode.getText().equals(""))
			return -1;
		else
			return Integer.parseInt(errorCode.getText());
	}
	
}

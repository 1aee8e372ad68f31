/*
 * Method-list builder for a single imported instance. It offers the method names posted in the
 * request and preselects the imported instance's method when that name is among them; otherwise it
 * flags a warning.
 */
package com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.UsersCollection;

import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.ConfigDialogConsts;
import com.sydalia.shared.util.logger.Logger;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import org.jdom.Element;

public class MethodListAfterImportBuilder extends MethodListBuilder
{
	public MethodListAfterImportBuilder(Element requestElement, Logger logger) throws Exception
	{
		super(requestElement, logger);
	}

	@Override
	public LinkedHashSet<String> buildMethodsSet(Element requestElement) 
	{
		// The request names one instanceId, parsed as a long. Its stored method is converted to
		// display text so it can be matched against the posted names.
		String importInstanceId = requestElement.getChildText("instanceId");
		
		WebInstanceInfo instInfo = webInstancesManager.getByID(new Long(importInstanceId).longValue());
		String impInstanceMethod = instInfo.getUserCollectionData().getMethodName();
		String impInstanceMethodUI = ConfigDialogConsts.getUserCollectionModeForDisplay(impInstanceMethod);
		
		@SuppressWarnings("unchecked")
		LinkedList<Element> methodList = new LinkedList<Element>(requestElement.getChild("methods").getChildren("METHOD"));

		LinkedHashSet<String> methodsSet = new LinkedHashSet<String>();
		
		for (Element methodElem : methodList)
		{
			methodsSet.add(methodElem.getText());
		}
		
		
		// The posted names are display texts, so the converted method is what gets matched. If it
		// is absent, no default is chosen and error 3355 is flagged.
		if (methodsSet.contains(impInstanceMethodUI))
		{
			selectedMethod = impInstanceMethodUI;
		}
		else
		{
			shouldWarn = true;
			errorCode = "3355";
		}
		
		return methodsSet;
	}
	
	@Override
	protected String getMethodNameForDisplay(String methodName)
	{
		// The values are already display texts, so they are returned unconverted.
		return methodName;
	}
	
	@Override
	protected void addDisabledMethodLast(ArrayList<String> sortedMethodsList) 
	{
		// Appends the display text "Do not collect" rather than "disabled"; the base class has
		// already removed both spellings before sorting.
		sortedMethodsList.add(sortedMethodsList.size(), "Do not collect");
	}
}

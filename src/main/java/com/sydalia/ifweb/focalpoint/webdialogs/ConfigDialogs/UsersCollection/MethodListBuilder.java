/*
 * Builds the method choice list for the selected instances. buildMethodsSet intersects the
 * user-collection modes available to every instance and tracks whether their current methods
 * agree. buildResposeFromSet then writes the sorted result as rows and marks the common method as
 * default. The two methods share selectedMethod, shouldWarn and errorCode, so buildMethodsSet must
 * run first; handleMethodRequest evaluates it as an argument before the response is written.
 * Subclasses override how names are displayed and which disabled entry is appended last.
 */
package com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.UsersCollection;

import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.AbstractInfoBuilder;
import com.sydalia.shared.util.string.IgnroeCaseComparator;
import com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.ConfigDialogConsts;
import com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.ConfigDialogUtils;
import com.sydalia.shared.util.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import org.jdom.Document;
import org.jdom.Element;

public class MethodListBuilder extends  AbstractInfoBuilder
{
	/**
	 * Ends up holding the last instance's method, or "Automatic" when the methods differ. The row
	 * that equals it, ignoring case, becomes the default.
	 */
	protected String selectedMethod = null;
	protected boolean shouldWarn = false;
	protected String errorCode = "0";
	
	public MethodListBuilder(Element requestElement, Logger logger) throws Exception
	{
		super(requestElement, logger);
	}

	public Document handleMethodRequest()
	{
		Document responseDoc = new Document();
		ConfigDialogUtils.initResponseDocument(requestElement, responseDoc);

		buildResposeFromSet( buildMethodsSet(requestElement), responseDoc, "METHOD" );
				
		return responseDoc;
	} 
	
	protected LinkedHashSet<String> buildMethodsSet(Element requestElement)
	{
		String prevInstanceMethod = null;
		String currInstanceMethod = null;
		LinkedHashSet<String> returnMethodsSet = null;
		LinkedHashSet<String> currMethodsSet = new LinkedHashSet<String>();
		boolean isDiffMethods = false;
		boolean isDiffSelectedMethod = false;
		
		@SuppressWarnings("unchecked")
		LinkedList<Element> instancesList = new LinkedList<Element>(requestElement.getChild("instances").getChildren("INSTANCE_ID"));
		Iterator<Element> instancesElemIter = instancesList.iterator();

		while (instancesElemIter.hasNext())
		{
			long instanceID = new Long(instancesElemIter.next().getText()).longValue();

			WebInstanceInfo instInfo = webInstancesManager.getByID(instanceID);

			currInstanceMethod = instInfo.getUserCollectionData().getMethodName();
			// Overwritten for every instance; when nothing differs, the last instance's method
			// equals the first's.
			selectedMethod = currInstanceMethod;
			
			currMethodsSet.clear();
			currMethodsSet.addAll(instInfo.getUserCollectionModeOptions()) ;
			
			if (returnMethodsSet == null)
			{
				returnMethodsSet = new LinkedHashSet<String>();
				returnMethodsSet.addAll(currMethodsSet);
				
				prevInstanceMethod = currInstanceMethod;
			}
			else 
			{
				// retainAll returns true when it removes anything. For example, {A,B,C} followed
				// by {A,C} leaves {A,C} and flags a difference.
				if (returnMethodsSet.retainAll(currMethodsSet))
				{
					isDiffMethods = true;
				}
				// Compares only against the first instance's method, because prevInstanceMethod is
				// never reassigned.
				if (! prevInstanceMethod.equals(currInstanceMethod))
				{
					isDiffSelectedMethod = true;
				}
			}
		}
		
		if (isDiffSelectedMethod)
		{
			shouldWarn = true;
			errorCode = "3353";
			selectedMethod = "Automatic";
		}
		// Checked after the method mismatch, so when both apply, 3352 replaces 3353 while
		// selectedMethod stays "Automatic".
		if (isDiffMethods)
		{
			shouldWarn = true;
			errorCode = "3352";
		}
		
		// Returns null when the request lists no instances.
		return returnMethodsSet;
	}
	
	protected void buildResposeFromSet(LinkedHashSet<String> valuesSet , Document responseDoc , String columnName)
	{
		Element rowsetsElement = responseDoc.getRootElement();
		
		if (shouldWarn)
			rowsetsElement.addContent(ConfigDialogUtils.createErrorElement(errorCode));

		// Both disabled spellings are removed from the caller's set before sorting, so that
		// addDisabledMethodLast can put one back at the end.
		valuesSet.remove("Do not collect");
		valuesSet.remove("disabled");
		
		Element rowsetElement = rowsetsElement.getChild("rowset");
		
		ArrayList<String> sortedValuesList = new ArrayList<String>(valuesSet);
		Collections.sort(sortedValuesList,new IgnroeCaseComparator());
		
		addDisabledMethodLast(sortedValuesList);
		
		Iterator<String> valIter = sortedValuesList.iterator();

		while (valIter.hasNext())
		{
			String methodValue = valIter.next();
			Element singleColumnElem = new Element(columnName).setText(getMethodNameForDisplay(methodValue));
			// The default is matched on the raw value, while the row text uses its display form.
			if (! (methodValue.equalsIgnoreCase(selectedMethod)))
			{
				ConfigDialogUtils.addRowElement(rowsetElement, singleColumnElem);
			}
			else
			{
				ConfigDialogUtils.addRowElementWithAttr(rowsetElement, singleColumnElem,"default","true");
			}	
		}
	}
	
	protected String getMethodNameForDisplay(String methodName)
	{
		return ConfigDialogConsts.getUserCollectionModeForDisplay(methodName);
	}
	
	protected void addDisabledMethodLast(ArrayList<String> sortedMethodsList) 
	{
		// Added after sorting, so the disabled entry always comes last.
		sortedMethodsList.add(sortedMethodsList.size(), "disabled");
	}
	
}

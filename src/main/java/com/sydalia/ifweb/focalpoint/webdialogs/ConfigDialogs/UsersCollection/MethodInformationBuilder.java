/*
 * Builds the XML responses for the user-collection method details dialog from the instances named
 * in the request. buildUserCollectionData looks up each INSTANCE_ID through the inherited
 * webInstancesManager. It yields their shared UserCollectionData, or an "Automatic" record when
 * any of them differs, and it sets shouldWarn in that case. The user-defined handler turns that
 * data into three extract-from rows and marks the stored source as default; the forms handler
 * turns the data's form records into table rows. Both handlers build the data before writing rows,
 * so the warning flag is already decided when the response is written.
 */
package com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.UsersCollection;

import com.sydalia.ifweb.Shared.ConfigurationManager.UserCollection.FormRecord;
import com.sydalia.ifweb.Shared.ConfigurationManager.UserCollection.UserCollectionData;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.AbstractInfoBuilder;
import com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.ConfigDialogConsts;
import com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.ConfigDialogUtils;
import com.sydalia.shared.util.logger.Logger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import org.jdom.Document;
import org.jdom.Element;

public class MethodInformationBuilder	extends  AbstractInfoBuilder
{
	/**
	 * Set by buildUserCollectionData when the instances disagree. Nothing clears it, so it stays
	 * true for any later call on the same builder.
	 */
	protected boolean shouldWarn = false;
	
	public MethodInformationBuilder(Element requestElement, Logger logger) throws Exception
	{
		super(requestElement, logger);
	}

	public Document handleMethodUserDefinedRequest()
	{
		Document responseDoc = new Document();
		ConfigDialogUtils.initResponseDocument(requestElement, responseDoc);

		String method = requestElement.getChildText("method");		
		// The data argument is evaluated before buildResponseForExtractFromCombo runs, so
		// shouldWarn is already final when that method checks it.
		buildResponseForExtractFromCombo(responseDoc,buildUserCollectionData(requestElement), method );
		
		return responseDoc;
	}
	
	public Document handleMethodFormsRequest()
	{
		Document responseDoc = new Document();
		ConfigDialogUtils.initResponseDocument(requestElement, responseDoc);

		// This path never reads shouldWarn, so a mismatch between instances is not reported in the
		// forms response.
		buildResponseForFormsTable( responseDoc , buildUserCollectionData(requestElement) );
			
		return responseDoc;
	} 
	private void buildResponseForExtractFromCombo(Document responseDoc, UserCollectionData userColData , String method)
	{
		// The rowset child is fetched from the root prepared by initResponseDocument, and any
		// warning element is appended to the root beside it.
		Element rowsetsElement = responseDoc.getRootElement();
		
		if (shouldWarn)
			rowsetsElement.addContent(ConfigDialogUtils.createErrorElement("3353"));

		Element rowsetElement = rowsetsElement.getChild("rowset");
		
		String[] extractFromValues;
		
		// The third choice depends on the method, compared ignoring case. "User Defined Server"
		// offers Request Header, and every other method offers DOM Element.
		if (method.equalsIgnoreCase("User Defined Server"))
			extractFromValues = new String[] {"URL Parameter","Cookie","Request Header"};
		else
			extractFromValues = new String[] {"URL Parameter","Cookie","DOM Element"};
		
		for (String val : extractFromValues)
		{
			Element extractFromColElement = new Element("EXTRACT_FROM").setText(val);
			Element collectColElement = new Element("COLLECT_TEXT");
			Element dummyColumnElement = new Element("DUMMY_COLUMN");

			Element rowElement = new Element("row");
			rowElement.addContent(extractFromColElement);
			rowElement.addContent(collectColElement);
			rowElement.addContent(dummyColumnElement);

			// The stored extract-from value is converted to display text for each row. A null
			// result matches no row, so no default is marked.
			String extractFrom = ConfigDialogConsts.getUserDefinedCollectionTypeForDisplay(userColData.getExtractFrom());
			
			// Only the row whose label equals the stored source gets default="true" and the
			// current collect text; the other rows keep an empty COLLECT_TEXT.
			if (extractFrom != null && val.equalsIgnoreCase(extractFrom))
			{
				rowElement.setAttribute("default","true");
				collectColElement.setText(userColData.getCollect());
			}
			
			rowsetElement.addContent(rowElement);
		}
	}

	/**
	 * Returns the data shared by all listed instances. As soon as one instance differs from the
	 * first, it returns an "Automatic" record with null details. With no INSTANCE_ID elements it
	 * returns null.
	 */
	public UserCollectionData buildUserCollectionData(Element requestElement)
	{
		UserCollectionData currUserColData = null;
		UserCollectionData prevUserColData = null;

		@SuppressWarnings("unchecked")
		LinkedList<Element> instancesList = new LinkedList<Element>(requestElement.getChild("instances").getChildren("INSTANCE_ID"));
		Iterator<Element> instancesElemIter = instancesList.iterator();

		while (instancesElemIter.hasNext())
		{
			// Each id must parse as a long; otherwise a NumberFormatException propagates to the
			// caller.
			long instanceID = new Long(instancesElemIter.next().getText()).longValue();

			WebInstanceInfo instInfo = webInstancesManager.getByID(instanceID);

			currUserColData = instInfo.getUserCollectionData();

			// Each instance is compared with the first instance's data, because prevUserColData is
			// assigned only once.
			if (prevUserColData == null)
			{
				prevUserColData = currUserColData;
			}
			else if (! (prevUserColData.equals(currUserColData)))
			{
				shouldWarn = true;
				return new UserCollectionData("Automatic",null,null,null);
			}
		}
		
		// Every instance matched the first, so the last instance's data stands for all of them.
		return currUserColData;
	}
	
	/**
	 * Writes one row per FormRecord with URL, FIELD_NAME, ACTION_TYPE and FORM_NAME columns. Row
	 * order follows HashSet iteration and is not fixed.
	 */
	private void buildResponseForFormsTable(Document responseDoc , UserCollectionData userColData) 
	{
		Element rowsetElement = responseDoc.getRootElement().getChild("rowset");

		HashSet<FormRecord> recSet = userColData.getFormsDataSet();

		for (FormRecord record : recSet)
		{
			Element urlElement = new Element("URL").setText(record.getUrl());
			Element fieldNameElement = new Element("FIELD_NAME").setText(record.getFieldName());
			Element actionTypeElement = new Element("ACTION_TYPE").setText(record.getActionType());
			Element formNameElement = new Element("FORM_NAME").setText(record.getFormName());

			Element rowElement = new Element("row");
			rowElement.addContent(urlElement);
			rowElement.addContent(fieldNameElement);
			rowElement.addContent(actionTypeElement);
			rowElement.addContent(formNameElement);

			rowsetElement.addContent(rowElement);
		}
	}
}

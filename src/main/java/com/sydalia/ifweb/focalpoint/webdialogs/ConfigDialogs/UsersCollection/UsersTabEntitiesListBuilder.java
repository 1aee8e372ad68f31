/*
 * Supplies the users-tab details text for each configuration entity in the entity list. The text
 * is built from the instance's user-collection method and extract source.
 */
package com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.UsersCollection;

import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.AbstractConfigEntityListBuilder;
import com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.ConfigDialogConsts;
import com.sydalia.shared.util.logger.Logger;

import org.jdom.Element;

public class UsersTabEntitiesListBuilder extends AbstractConfigEntityListBuilder
{
	public UsersTabEntitiesListBuilder(Element requestElement, Logger logger) throws Exception
	{
		super(requestElement, logger);
	}
	
	@Override
	public String getEntitiesDetails(WebInstanceInfo instInfo)
	{
		
		String methodName = instInfo.getUserCollectionData().getMethodName();
		
		// The method is shown in its display form, as produced by ConfigDialogConsts.
		String detailsText = "Method: " + ConfigDialogConsts.getUserCollectionModeForDisplay(methodName);
		
		String extract = ConfigDialogConsts.getUserDefinedCollectionTypeForDisplay(
				instInfo.getUserCollectionData().getExtractFrom());
		
		// The extract part is appended only when its display text is non-empty, giving for example
		// "Method: M;Extarct From: Cookie".
		if (extract.length()>0)
		{
			detailsText += ";Extarct From: " + extract;
		}
		
		return detailsText;
	}
}

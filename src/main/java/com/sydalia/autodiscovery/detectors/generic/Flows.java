/*
 * Groups Flow commands and produces no output itself. Its job is to collect each product's
 * instance primary keys, which GenericDetector hands to Context before the flows run.
 */
package com.sydalia.autodiscovery.detectors.generic;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;

public class Flows extends AbstractCommand 
{
	public Flows(AbstractCommand parentCommand, Element commandElement,
			int commandChildIndex) throws GenericDetectorException 
	{
		super(parentCommand, commandElement, commandChildIndex);
	}

	@Override
	protected CommandOutput run0(String targetHostName, String targetOSType, int currInstanceIndex) 
	{
		//does nothing
		return null;
	}
	
	public Map<String, String[]> getInstancesPrimaryKeys()
	{
		Map<String, String[]> instancesPrimaryKeys = new HashMap<String, String[]>();
		AbstractCommand[] children = getChildren();

		for (int i=0; i<children.length; i++)
		{
			// Every child is cast to Flow, so any other child type throws ClassCastException.
			Flow currChild = (Flow)children[i];
			String[] currInstancePrimaryKey = currChild.getInstancePrimaryKey();
			// Flows without a key or a product name are left out, and a repeated product name
			// keeps the last flow's key.
			if ((currInstancePrimaryKey != null) && (currInstancePrimaryKey.length > 0))
			{
				String currProduct = currChild.getTemplateParam(Flow.PRODUCT_NAME);
				if (currProduct != null)
				{
					instancesPrimaryKeys.put(currProduct, currInstancePrimaryKey);
				}
			}
		}
		
		return instancesPrimaryKeys;
	}
}

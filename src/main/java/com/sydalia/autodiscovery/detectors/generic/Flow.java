/*
 * Turns a flow's productName and instancePrimaryKey parameters into global properties of its
 * command output. Context then removes the product name from the globals and stamps it on every
 * instance detected afterwards.
 */
package com.sydalia.autodiscovery.detectors.generic;

import org.jdom.Element;

public class Flow extends AbstractCommand
{
	public static final String PRODUCT_NAME = "productName";
	public static final String INSTANCE_PRIMARY_KEY = "instancePrimaryKey";
	/**
	 * The underscore prefix marks the property as temporary, so Context strips it before the
	 * global properties reach the detector response.
	 */
	public static final String INSTANCE_PRIMARY_KEY_GLOBAL_PROPERTY = Context.TEMP_PROPERTY_PREFIX + INSTANCE_PRIMARY_KEY;
	
	public Flow(AbstractCommand parentCommand, Element commandElement, 
			int commandChildIndex) throws GenericDetectorException
	{
		super(parentCommand, commandElement, commandChildIndex);
	}

	@Override
	protected CommandOutput run0(String targetHostName, String targetOSType, int currInstanceIndex) 
	{
		CommandOutput commandOutput = getNewCommandOutput();
		
		String productName = getParam(PRODUCT_NAME);
		String instancePrimaryKeyStr = getParam(INSTANCE_PRIMARY_KEY);
		
		commandOutput.addGlobalProperty(PRODUCT_NAME, productName);
		commandOutput.addGlobalProperty(INSTANCE_PRIMARY_KEY_GLOBAL_PROPERTY, instancePrimaryKeyStr);
		
		return commandOutput;
	}
	

	public String[] getInstancePrimaryKey()
	{
		String[] instancePrimaryKey = null;
		String instancePrimaryKeyStr = getTemplateParam(INSTANCE_PRIMARY_KEY);
		
		// A null or empty parameter yields null rather than an empty array; for example,
		// "host,port" splits into two key names.
		if ((instancePrimaryKeyStr != null) && !instancePrimaryKeyStr.equals(""))
		{
			instancePrimaryKey = instancePrimaryKeyStr.split(",");
		}
		
		return instancePrimaryKey;
	}
	
}

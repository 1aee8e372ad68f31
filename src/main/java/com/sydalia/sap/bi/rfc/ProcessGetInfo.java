/*
 * Runs RSPC_API_PROCESS_GET_INFO in the constructor, and the getters read the type and variant
 * texts from its export parameters afterwards.
 */
package com.sydalia.sap.bi.rfc;

import com.sydalia.sap.bi.communication.ConnectionParameters;
import com.sydalia.sap.bi.communication.SapBiException;

public class ProcessGetInfo extends FunctionModuleHandler
{
	public ProcessGetInfo(ConnectionParameters params, String processType, String variant) throws SapBiException
	{	
		super(params);
		connect("RSPC_API_PROCESS_GET_INFO");
		
		this.send_parm("I_TYPE", processType);
		// I_VARIANT is sent only when a variant is given.
		if (variant != null)
			this.send_parm("I_VARIANT", variant);
		this.execute();
	}
	
	public String getVariantText()
	{
		return this.get_string("E_VARIANT_TEXT");
	}
	
	public String getTypeFriendlyName()
	{
		return this.get_string("E_TYPE_TEXT");
	}

}

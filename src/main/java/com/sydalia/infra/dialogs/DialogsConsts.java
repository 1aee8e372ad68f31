package com.sydalia.infra.dialogs;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

import org.jdom.Element;

/**
 * This class include constants for the Infra Dialogs system.
 * 
 * 
 */

public class DialogsConsts
{

	//-----------------------------------------------
	//	directories constants
	//-----------------------------------------------
	/**
	 * Infra Dialogs Persistency root path.
	 */
	public static final String ROOT_PATH						= "./products/i3fp/dialogs/etc/";
	/**
	 * Dialogs SLA definitions Persistency directory
	 */
	public static final String SLA_DIRECTORY 					= ROOT_PATH+"sla/";
	/**
	 * Dialogs SLA definitions availability persistency directory
	 */
	public static final String AVAILABILITY_SLA_DIRECTORY		= SLA_DIRECTORY+"availability/";
	/**
	 * Dialogs SLA definitions service persistency directory
	 */
	public static final String SERVICE_TIME_SLA_DIRECTORY		= SLA_DIRECTORY+"service/";
	/**
	 * Dialogs SLA definitions response persistency directory
	 */
	public static final String RESPONSE_TIME_SLA_DIRECTORY		= SLA_DIRECTORY+"response/";
	/**
	 * Dialogs grouping persistency directory.
	 */
	public static final String GROUPING_DIRECTORY				= ROOT_PATH+"grouping/";
	
	/**
	 * Dialogs DB methods persistency directory.
	 */
	public static final String DB_METHODS_DIRECTORY			= ROOT_PATH+"db/";
	
	//-------------------------------------------------
	//	registry constants
	//-------------------------------------------------
	protected static final String REGISTRY_PATH	= "/registry/products/infrastructure/dialogs/settings";
	
	/**
	 * 
	 * @return a list of the valid characters for the monikers/variables/etc.
	 * @throws PssInternalException
	 */
	public static char [] getValidChars() throws PssInternalException
	{
		// The result is the permitted special characters only, concatenated in registry child
		// order; duplicates are kept.
		StringBuffer characters = new StringBuffer();
		
		//adding the permitted special characters
		Element validCharsElement = QuickRegistry.getTree(REGISTRY_PATH+"/permitted-special-characters");
		// A missing registry tree is not guarded here, so getChildren would be called on whatever
		// getTree returns.
		for (Object o : validCharsElement.getChildren())
		{
			// Each child contributes its full text value, so one child may add several characters
			// at once.
			characters.append(((Element)o).getValue());
		}
		return characters.toString().toCharArray();
	}
}

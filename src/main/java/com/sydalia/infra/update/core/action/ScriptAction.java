/*
 * Runs a named update script through the setup API on the current server. actionInitialize reads
 * the mandatory name, product code and installation code; doWork passes them on with two empty
 * strings and a trailing 0.
 */
package com.sydalia.infra.update.core.action;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlUtility;

public class ScriptAction extends AbstractAction
{
    public static final String ACTION = "script";
	public static final	String SCRIPT_NAME = "name";
	
	private String m_productCode;
	private String m_installationCode;
	private String m_sequence;

	/**
	 * The script name read from the name element goes in the first, sequence, argument.
	 */
	public void doWork() throws PssInternalException
	{
		getUtilities().runUpdateScriptOnCurrentServerSetupApi(m_sequence, 
												   "",
												   "",
												   m_productCode,
												   m_installationCode,
												   0);
	}
	
	@Override
	public String toString()
	{
		StringBuilder dispaly = new StringBuilder();
		
		dispaly.append("Script :").append(m_sequence) 
			   .append(" for ").append(m_productCode)
			   .append(" ").append(m_installationCode);
		
		return dispaly.toString();
	}

	protected void actionInitialize() throws PssInternalException  
	{
		m_sequence= XmlUtility.getChildTextMandatory(getParameters(), SCRIPT_NAME);
				
		m_productCode = getProductCode();
		m_installationCode = getInstallationCode();
	}
	

}

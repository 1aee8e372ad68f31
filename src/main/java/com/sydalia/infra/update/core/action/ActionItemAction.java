/*
 * Raises an action item on the current server. actionInitialize reads a mandatory integer resource
 * id and the mandatory product and installation codes; doWork wraps the id in a UiMessage and
 * hands it, with the codes, to the utilities.
 */
package com.sydalia.infra.update.core.action;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.xml.XmlUtility;

public class ActionItemAction extends AbstractAction
{
	public static final String ACTION = "action-item";
	public static final	String RESOURCE = "resource";
	
    private int m_resourceId;
    private String m_productCode;
    private String m_installationCode;
    
	/**
	 * The codes are read again from the parameters here rather than taken from the cached fields;
	 * the cached copies are used only by toString.
	 */
	public void doWork() throws PssInternalException
	{
        UiMessage message = new UiMessage(m_resourceId);
        
        getUtilities().actionItemCreateForCurrentServer(getProductCode(),
        											  getInstallationCode(),
        											  message);
	}
	
	@Override
	public String toString()
	{
		StringBuilder dispaly = new StringBuilder();
		
		dispaly.append("Action Item :").append(m_resourceId) 
			   .append(" for ").append(m_productCode)
			   .append(" ").append(m_installationCode);
		
		return dispaly.toString();
	}

	protected void actionInitialize() throws PssInternalException  
	{
        m_resourceId = XmlUtility.getChildTextMandatoryAsInt(getParameters(), RESOURCE);
        
        m_productCode = getProductCode();
        m_installationCode = getInstallationCode();
	}
}

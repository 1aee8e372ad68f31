/*
 * Runs the v8.5 to v9 portlet upgrade. It reloads adapters, resolves the source and destination
 * data sources, then upgrades each portlet that Portlets selects and logs a success or failure
 * message for each. A handled failure does not stop the loop. Instead it is recorded and reported
 * as one exception after all portlets are tried.
 */
package com.sydalia.portal.portlets.upgrade.v85tov9;

import com.sydalia.portal.portlets.upgrade.UpgradeHandledException;
import com.sydalia.portal.portlets.upgrade.UpgradeWorker;
import com.sydalia.portal.portlets.upgrade.Utils;
import com.sydalia.portal.shared.communication.AdaptersUtil;

import java.util.HashMap;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class UpgradeV85ToV9 implements UpgradeWorker
{    
    protected static final Logger m_logger = Logger.getLogger(UpgradeV85ToV9.class.getName());
 
    public UpgradeV85ToV9() {}
    
    @Override
    public void upgrade(String sourceAdapterName, String sourceDataSourceName, String destinationAdapterName,
                        String destinationDataSourceName)
                                    throws UpgradeHandledException
    {
		AdaptersUtil.reload();    	

        Element destinationDataSource = AdaptersUtil.getDataSource(destinationAdapterName, destinationDataSourceName);

        Element sourceDataSource = AdaptersUtil.getDataSource(sourceAdapterName, sourceDataSourceName);

        boolean successfulUpgrade = true;
        
    	try
    	{
    		
    		for (Portlet portlet : Portlets.getPortletListForUpgrade(sourceAdapterName, sourceDataSource, 
    		                        destinationAdapterName, destinationDataSource))
    		{
        		HashMap<String, String> portletDetails;
    			// Only UpgradeHandledException is handled per portlet. Any other exception leaves
    			// the loop for the outer catch, and the remaining portlets are skipped.
    			try
    			{
    				portlet.upgrade();

    				portletDetails = portlet.getPortletDetailsMessage();
    				
    				m_logger.info(Utils.getResource().get("upgrade_succeed", new Object[]{
    				                            portletDetails.get("pageName"),
    					                        portletDetails.get("portletTitle"),
    					                        portletDetails.get("portletId")}));
    			}
    			catch (UpgradeHandledException e)
    			{
    			    // This flag is checked after the loop, so later portlets are still attempted.
    			    successfulUpgrade = false;
   			    
    			    // If this lookup throws, the exception escapes to the outer catch and ends the
    			    // whole run.
    			    portletDetails = portlet.getPortletDetailsMessage();
    			    
                    m_logger.info(Utils.getResource().get("upgrade_fail", new Object[]{
                		                        portletDetails.get("pageName"),
                    					        portletDetails.get("portletTitle"),
                    					        portletDetails.get("portletId")}));
                    // This logs the same message at debug level, adding the cause's stack trace.
                    m_logger.debug(Utils.getResource().get("upgrade_fail", new Object[]{
            		                            portletDetails.get("pageName"),
                					            portletDetails.get("portletTitle"),
                					            portletDetails.get("portletId")}), e);
    			}
    		}
    		
			// This is logged only when every portlet has been attempted.
			m_logger.info(Utils.getResource().get("upgrade_end"));
    	}
    	catch (Exception e)
    	{
            // The cause is wrapped, and its message is appended to the text.
            throw new UpgradeHandledException("Unexpected error - " + e.getMessage(), e);
    	}

    	// This is reached only after a complete loop, so it reports a partial failure.
    	if (successfulUpgrade == false)
    	{
    	    throw new UpgradeHandledException(Utils.getResource().get("unsuccessfully_upgraded"));
    	}
    }
}

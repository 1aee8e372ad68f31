/*
 * Runs a full portlet upgrade between a source and a destination adapter/data source pair as an
 * UpgradeWorker. It reloads the adapter configuration, resolves both data sources by name, gets
 * the list of portlets to upgrade from Portlets and upgrades each in turn. Success or failure is
 * logged per portlet. A handled failure in one portlet does not stop the loop; it only marks the
 * run unsuccessful, and that is reported after every portlet has been tried.
 */
package com.sydalia.portal.portlets.upgrade.v8tov85;

import com.sydalia.portal.portlets.upgrade.UpgradeHandledException;
import com.sydalia.portal.portlets.upgrade.UpgradeWorker;
import com.sydalia.portal.portlets.upgrade.Utils;
import com.sydalia.portal.shared.communication.AdaptersUtil;

import java.util.HashMap;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class UpgradeV8ToV85 implements UpgradeWorker {
    protected static final Logger m_logger = Logger.getLogger(UpgradeV8ToV85.class.getName());

    @Override
    public void upgrade(String sourceAdapterName, String sourceDataSourceName,
                        String destinationAdapterName,
                        String destinationDataSourceName) throws UpgradeHandledException {
        m_logger.info("upgrade_start");
        AdaptersUtil.reload();
        Element destinationDataSource =
            AdaptersUtil.getDataSource(destinationAdapterName,
                                       destinationDataSourceName);
        Element sourceDataSource =
            AdaptersUtil.getDataSource(sourceAdapterName, sourceDataSourceName);
        // Stays true only while no portlet throws UpgradeHandledException; it is checked after the
        // loop.
        boolean successfulUpgrade = true; 
        try {
            for (Portlet portlet : Portlets.getPortletListForUpgrade(sourceAdapterName, sourceDataSource, destinationAdapterName,
                                                                     destinationDataSource)) {
                HashMap<String, String> portletDetails = null;
                try {
                    portlet.upgrade();
                    portletDetails = portlet.getPortletDetailsMessage();
                    m_logger.info(Utils.getResource().get("upgrade_succeed",
                                                                           new Object
                                                                           [] { portletDetails.get("pageName"),
                                                                           portletDetails.get("portletTitle"),
                                                                           portletDetails.get("portletId") }));
                } catch (UpgradeHandledException e) {// Dont stop the upgrade, finish upgrading all that we can, but register that we did not finish successfully.
                    successfulUpgrade = false;
                    // Details are read again here because the assignment inside the try may not
                    // have run before the exception.
                    portletDetails = portlet.getPortletDetailsMessage();
                    m_logger.info(Utils.getResource().get("upgrade_fail",
                                                                           new Object[] { portletDetails.get("pageName"),
                                                                           portletDetails.get("portletTitle"),
                                                                           portletDetails.get("portletId") } ));

                    // The same message is logged twice: at info level for the summary, and at
                    // debug level with the exception, so the stack trace shows only when debug
                    // logging is on.
                    m_logger.debug(Utils.getResource().get("upgrade_fail",
                                                                           new Object[] { portletDetails.get("pageName"),
                                                                           portletDetails.get("portletTitle"),
                                                                           portletDetails.get("portletId") }  ),
                                                                           e);
                }
            }
            m_logger.info(Utils.getResource().get("upgrade_end"));
        } catch (Exception e) {
            throw new UpgradeHandledException("Unexpected error - " +
                                              e.getMessage(), e);
        }
        // This sits outside the try, so the generic handler above does not catch and rewrap this
        // exception.
        if (! successfulUpgrade) {
            throw new UpgradeHandledException(Utils.getResource().get("unsuccessfully_upgraded"));
        }

    }
}

/*
 * Runs the v9-to-v9.5 portlet upgrade between a source and a destination data source. It looks up
 * both data source elements, asks Portlets for the portlets to upgrade, and upgrades each one with
 * either an old/new proxy pair or a single proxy id. The result for each portlet is logged. Proxy
 * ids are instance fields, set through the setters or the longer overloads, and they stay set
 * between calls. One portlet failing does not stop the loop; failures are reported together at the
 * end.
 */
package com.sydalia.portal.portlets.upgrade.v9tov95;

import com.sydalia.portal.portlets.upgrade.UpgradeHandledException;
import com.sydalia.portal.portlets.upgrade.UpgradeWorker;
import com.sydalia.portal.portlets.upgrade.Utils;
import com.sydalia.portal.shared.communication.AdaptersUtil;

import java.util.HashMap;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class UpgradeV9ToV95 implements UpgradeWorker {
    protected static final Logger m_logger = Logger.getLogger(UpgradeV9ToV95.class.getName());

    /**
     * An empty string means "not set". The old/new pair is used only when both of its values are
     * non-empty; otherwise proxyId is passed, even if it is empty.
     */
    private String proxyId = "";
    private String proxyIdOld = "";
    private String proxyIdNew = "";

    public String getProxyId() {
        return proxyId;
    }

    public void setProxyId(String proxyId) {
        this.proxyId = proxyId;
    }

    public String getProxyIdOld() {
        return proxyIdOld;
    }

    public void setProxyIdOld(String proxyIdOld) {
        this.proxyIdOld = proxyIdOld;
    }

    public String getProxyIdNew() {
        return proxyIdNew;
    }

    public void setProxyIdNew(String proxyIdNew) {
        this.proxyIdNew = proxyIdNew;
    }

    @Override
    public void upgrade(String sourceAdapterName, String sourceDataSourceName, String destinationAdapterName, String destinationDataSourceName )
            throws UpgradeHandledException {

        AdaptersUtil.reload();

        // get connection details
        Element destinationDataSource = AdaptersUtil.getDataSource(destinationAdapterName, destinationDataSourceName);
        Element sourceDataSource = AdaptersUtil.getDataSource(sourceAdapterName, sourceDataSourceName);

        // This is cleared by any handled per-portlet failure. It is checked only after the loop,
        // so every portlet is still attempted.
        boolean successfulUpgrade = true;
        try {
            for (Portlet portlet : Portlets.getPortletListForUpgrade(sourceAdapterName, sourceDataSource, destinationAdapterName, destinationDataSource)) {
                HashMap<String, String> portletDetails;
                try{
                    // proxyIdOld and proxyIdNew, when given, take the place of proxyId.
                    if (!"".equals(proxyIdOld) && !"".equals(proxyIdNew)) {
                        portlet.upgrade(proxyIdOld, proxyIdNew);
                    } else {
                        portlet.upgrade(proxyId);
                    }
                    portletDetails = portlet.getPortletDetailsMessage();
                    m_logger.info(Utils.getResource().get("upgrade_succeed", new Object[]{portletDetails.get("pageName"), portletDetails.get("portletTitle"), portletDetails.get("portletId")}));
                } catch(UpgradeHandledException e){
                    successfulUpgrade = false;
                    // The details are fetched here as well, so the failure line names the page,
                    // title and id of the portlet that failed.
                    portletDetails = portlet.getPortletDetailsMessage();
                    m_logger.info(Utils.getResource().get("upgrade_fail", new Object[]{portletDetails.get("pageName"), portletDetails.get("portletTitle"), portletDetails.get("portletId")}));
                    // The same message is logged again with the exception attached, so the stack
                    // trace appears only when debug logging is on.
                    m_logger.debug(Utils.getResource().get("upgrade_fail", new Object[]{portletDetails.get("pageName"), portletDetails.get("portletTitle"), portletDetails.get("portletId")}), e);
                }
            }
            m_logger.info(Utils.getResource().get("upgrade_end"));

        } catch (Exception e) {
            // Any other exception, including one thrown while building the portlet list, ends the
            // run. It is rethrown with an "Unexpected error" message.
            throw new UpgradeHandledException("Unexpected error - " + e.getMessage(), e);
        }
        // This sits outside the try, so the summary exception is not wrapped again as an
        // unexpected error.
        if (!successfulUpgrade)
            throw new UpgradeHandledException(Utils.getResource().get("unsuccessfully_upgraded"));
    }

    public void upgrade(String sourceAdapterName, String sourceDataSourceName,
                        String destinationAdapterName, String destinationDataSourceName, String proxyId)
            throws UpgradeHandledException {
        // The id is kept on the instance. If an earlier call to the six-argument overload set a
        // non-empty pair, that pair is checked first and still takes precedence over this id.
        this.setProxyId(proxyId);
        this.upgrade(sourceAdapterName, sourceDataSourceName, destinationAdapterName, destinationDataSourceName);
    }

    public void upgrade(String sourceAdapterName, String sourceDataSourceName,
                        String destinationAdapterName, String destinationDataSourceName,
                        String proxyIdOld, String proxyIdNew)
            throws UpgradeHandledException {
        // Both values must be non-empty for upgrade to use them. If either is empty, it falls back
        // to proxyId.
        this.setProxyIdOld(proxyIdOld);
        this.setProxyIdNew(proxyIdNew);
        this.upgrade(sourceAdapterName, sourceDataSourceName, destinationAdapterName, destinationDataSourceName);
    }
}

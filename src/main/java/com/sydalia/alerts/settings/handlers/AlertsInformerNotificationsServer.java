package com.sydalia.alerts.settings.handlers;

import com.sydalia.alerts.settings.ScheduleNodesCombinationFromProxy;
import com.sydalia.alerts.settings.util.Utils;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.main.MainInformation;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.InputStream;
import java.util.Hashtable;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This service handles installation/un-installation notifications of product instances.<br>
 * Notifications whose source product code is <B>IN</B> (i3 Infrastructure) are ignored.<br>
 * 
 * Installation of an instance triggers a reload of the nodes combinations, uninstallation removes the
 * instance's node combinations.
 */

public class AlertsInformerNotificationsServer implements ServerClassInterface {

    /**
     * Service id under which this notification handler is reached.
     */
    public static final String SERVICE_ID = "in-alerts-settings-instance-notification";

    @Override
	public void serverClassFunction(ServerClassDataInterface clientData) throws Exception {
        /**
         * 1st:
         * 
         * only main MSI instance should reply. In this case there should be the settings update and the rest
         * servers will do nothing
         */
        if (!MainInformation.isMainServer()) {
            // Non-main servers return without writing any response, so only the main server
            // changes the shared settings.
            return;
        }

        /*
         * mark the current thread as "main thread"
         */
        MainThread.setMainThread(true);

        // Encoding used to turn the progress or failure text into the bytes written to the client.
        String encoding = "UTF-8";
        String result = null;

        InputStream is = clientData.getInputStream();
        XmlBuilder xmlBuilder = new XmlBuilder(is);
        Document xmlDoc = xmlBuilder.getDocument();
        Element rootElement = xmlDoc.getRootElement();

        String productCode = rootElement.getChildText("source-product-code");

        // The source product code must be present. Notifications from "IN" do nothing and are
        // answered with plain 100% progress.
        if (!(productCode.equals("IN"))) {
        String instanceId = rootElement.getChildText("source-instance-id");
        Element freeParameters = rootElement.getChild("free-parameters");
        String mode = rootElement.getChildText("mode");

        // On install, the id comes from "source-instance-id". On uninstall it comes from
        // free-parameters/instance-id instead, so an uninstall notification must carry a
        // free-parameters element.
        if (mode.equalsIgnoreCase("INSTALL")) {
            result = this.refreshInstanceNodes(instanceId);
        }

        else if (mode.equalsIgnoreCase("UNINSTALL")) {
            instanceId = freeParameters.getChildText("instance-id");
            result = this.removeInstanceSpecificSettings(instanceId); 
        }
        else {
            // An unknown mode is only logged. result stays null, so the client still receives 100%
            // progress.
            Utils.getLogger().info("1002968",
                    "Unexpected error: Illegal instruction for instance installation notification", new Object[0]);
        }
        }
        else {
            result = "";
        }

        /**
         * respond with "progress" message of 100%
         */
        if (result == null || result.equals("")) {
            // An empty or null result means success and is replaced by the 100% progress reply. A
            // non-empty result is a "+FAIL-RESOURCE" block and is sent as is.
            result = "+PROGRESS\n+100 100";
        }

        byte[] progressBytes = result.getBytes(encoding);
        clientData.getOutputStream().write(progressBytes);


        /*
         * remove the "main thread" mark from the thread
         */
        MainThread.setMainThread(false);
    }

    /**
     * Starts a refresh of the nodes combinations after an instance installation
     * 
     * @param instanceId - new instance ID
     */
    private String refreshInstanceNodes(String instanceId) throws PssInternalException {

        String rc = "";
        try {

            /**
             * For the combinations refresh - run the service as a standalone thread by itself.
             */
            ScheduleNodesCombinationFromProxy combinationsTask = new ScheduleNodesCombinationFromProxy();
            // The refresh runs on its own thread, so the reply is sent without waiting for it.
            // Only a failure to start the thread is reported; errors inside the task are not
            // reported here.
            Thread thread = new Thread(combinationsTask);
            thread.start();
        }
        catch (Exception e) {
            Utils.getLogger().severe("1002967",
                    "Failed to refresh nodes combinations after instance %s install / uninstall", new Object[] { instanceId }, e);
            // The failure text carries a message id, a message with a %instance_id% placeholder,
            // and a "+PARAM" line that supplies the placeholder value, in that order.
            rc = "+FAIL-RESOURCE\n";
            rc = rc + "+11914:Failed to refresh nodes combinations after instance %instance_id% install / uninstall.\n";
            rc = rc + "+PARAM instance_id=" + instanceId + "\n";
        }
        return rc;
    }

    /**
     * Removes the node combinations of an uninstalled instance
     * 
     * @param instanceId - the uninstalled instance ID
     */
    private String removeInstanceSpecificSettings(String instanceId) throws PssInternalException {
        String rc = "";

        // A missing free-parameters/instance-id is answered with a failure block instead of
        // running the delete.
        if (instanceId == null) {
            rc = "+FAIL-RESOURCE\n";
            rc = rc + "+11921:Instance id for uninstall is null.\n";
            return rc;
        }

        try {
            Utils.getLogger().fine("Removing instance combinations");
            removeInstanceNodeCombinationsFromSchema(instanceId);
        }
        catch (PssInternalException e) {
            Utils.getLogger().severe("1002966",
                    "Failed to delete special instance alerts settings for instance %s", new Object[] { instanceId }, e);
            rc = "+FAIL-RESOURCE\n";
            rc = rc + "+11913:Failed to remove specific instance alerts settings for instance %instance_id%.\n";
            rc = rc + "+PARAM instance_id=" + instanceId + "\n";
        }

        return rc;
    }

    private void removeInstanceNodeCombinationsFromSchema(String instanceId) throws PssInternalException {
        Hashtable<String, String> parameters = new Hashtable<String, String>();

        parameters.put("INSTANCE_ID", instanceId);

        // The query runs in the constructor. Its name and the query file together select the
        // delete, and INSTANCE_ID supplies its parameter.
        new I3DbQuery("DeleteNodeCombinationsByInstanceId", "in_alerts_settings.xml", parameters);
    }
}

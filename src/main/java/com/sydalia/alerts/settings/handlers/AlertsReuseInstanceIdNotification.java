package com.sydalia.alerts.settings.handlers;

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
 *This server class handles the reuse of a previous instance id by a main instance:
 *the alerts settings kept under the previous instance id are moved to the new one.
 */

public class AlertsReuseInstanceIdNotification implements ServerClassInterface {
	@Override
	public void serverClassFunction(ServerClassDataInterface clientData) throws Exception{
		
		/**
         * 1st:
         * 
         * only main MSI instance should reply. In this case there should be the settings update and the rest
         * servers will do nothing
         */
        if (!MainInformation.isMainServer()) {
            // Only the main server moves the settings. Other servers return without writing
            // anything.
            return;
        }

        /*
         * mark the current thread as "main thread"
         */
        MainThread.setMainThread(true);

        String encoding = "UTF-8";
        String result = null;

        InputStream is = clientData.getInputStream();
        XmlBuilder xmlBuilder = new XmlBuilder(is);
        Document xmlDoc = xmlBuilder.getDocument();
        Element rootElement = xmlDoc.getRootElement();

        // The notification must contain free-parameters holding both the new instance id and
        // "previous-main-instance-id".
        Element freeParameters = rootElement.getChild("free-parameters");
        String instanceId = freeParameters.getChildText("instance-id");
        String previousId = freeParameters.getChildText("previous-main-instance-id");
        
        // No failure text is produced here. A query failure propagates as an exception, and the
        // progress reply is then never written.
        this.changeAlertsTablesSettingsToNewInstanceId(instanceId, previousId); 
        
        /**
         * respond with "progress" message of 100%
         */
       
            result = "+PROGRESS\n+100 100";
        

        byte[] progressBytes = result.getBytes(encoding);
        clientData.getOutputStream().write(progressBytes);


        /*
         * remove the "main thread" mark from the thread
         */
        MainThread.setMainThread(false);
	}
	
    /**
     * This Method changes the alerts settings which are kept under the previous instance id
     * to the new instance id.
     * 
     * @param instanceId - the new instance id
     * @param previousId - the previous instance id
     */
    private void changeAlertsTablesSettingsToNewInstanceId(String instanceId,String previousId) throws PssInternalException {
      Hashtable<String, String> parameters = new Hashtable<String, String>();

      parameters.put("INSTANCE_ID", instanceId);
      parameters.put("PREVIOUS_ID",previousId);

      // Both queries use the same INSTANCE_ID and PREVIOUS_ID parameters. The instance settings
      // are moved first, then their actions. The query names must match the entries in
      // in_alerts_settings.xml exactly, spelling included.
      new I3DbQuery("reuseIntsnceIdSpecificInstanceSettings", "in_alerts_settings.xml", parameters);
      new I3DbQuery("reuseIntsnceIdSpecificInstanceSettingsActions", "in_alerts_settings.xml", parameters);
    }
}

/*
 * Deletes a customized metric for a user who has administrative execute permission. The request's
 * indicator_id is passed to three named delete queries in in_alerts_settings.xml, no response rows
 * are built, and the initial proxy request document is sent to all proxies.
 */
package com.sydalia.alerts.settings.handlers.metrics.settings;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestUpdateHandler;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.alerts.settings.proxy.ProxyDistributor;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Hashtable;

import org.jdom.Document;

public class DeleteCustomizedMetricHandler extends AlertsGUIRequestUpdateHandler {
    @Override    
    public boolean userHasPermission() throws PssInternalException {
        return AlertsSettingsPermissionsVerifier.userHasAdministrativeExecutePermission(getUserId());    
    }

    @Override
    public void absorb(JaxbRowset responseRowset) throws PssInternalException {
        // If the request has no indicator_id attribute, the value is null and Hashtable.put below
        // throws NullPointerException.
        String indicatorId = getRequestElement().getAttributeValue("indicator_id");
        Hashtable<String, String> parameters = new Hashtable<String, String>();
        parameters.put("INDICATOR_ID", indicatorId);
        
        // The metric's actions and settings are deleted before the metric itself, and all three
        // queries get the same INDICATOR_ID parameter.
        new I3DbQuery("DeleteMetricActions", "in_alerts_settings.xml", parameters);
        new I3DbQuery("DeleteMetricSettings", "in_alerts_settings.xml", parameters);
        new I3DbQuery("DeleteMetric", "in_alerts_settings.xml", parameters);
    }
    
    /**
     * Adds nothing to the response rowset.
     */
    @Override
    public void buildResponse(JaxbRowset responseRowset) throws PssInternalException {
    }

    @Override
    public void distributeToProxies() throws PssInternalException {
        ProxyDistributor.distributeToAllProxies(prepareProxyRequestDocument(), true);
    }

    @Override
    protected Document prepareProxyRequestDocument() {
        return prepareInitialProxyRequestDocument();
    }
}

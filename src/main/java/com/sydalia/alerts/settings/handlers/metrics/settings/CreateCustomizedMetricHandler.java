/*
 * Creates a customized metric from a settings request, but only for users with administrative
 * execute permission. absorb reads attributes and child texts from the request element, takes a
 * new metric id, derives the threshold values and runs two inserts. buildResponse reads the
 * created metric back by that id and adds it to the response rowset. prepareProxyRequestDocument
 * adds the same id to the request sent to every proxy. The id is passed between these methods
 * through a ThreadLocal, so absorb must run first on the same thread, or the later calls get null.
 */
package com.sydalia.alerts.settings.handlers.metrics.settings;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestUpdateHandler;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.alerts.settings.proxy.ProxyDistributor;
import com.sydalia.alerts.settings.util.Utils;
import com.sydalia.infra.message.entities.JaxbGetCustomizedMetricResponse;
import com.sydalia.infra.message.entities.JaxbRow;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.Hashtable;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public class CreateCustomizedMetricHandler extends AlertsGUIRequestUpdateHandler {
    
    /**
     * One value per thread, so requests handled at the same time on one handler instance each keep
     * their own new id.
     */
    private ThreadLocal<String> indicatorId = new ThreadLocal<String>();
    
    @Override    
    public boolean userHasPermission() throws PssInternalException {
        return AlertsSettingsPermissionsVerifier.userHasAdministrativeExecutePermission(getUserId());
    }

    @Override
    public void absorb(JaxbRowset responseRowset) throws PssInternalException {
        String technologyId = getRequestElement().getAttributeValue("technology_id");
        String isList = getRequestElement().getAttributeValue("is_list");
        String reversedThreshold = getRequestElement().getAttributeValue("reversed_threshold");
        String dataSource = getRequestElement().getAttributeValue("data_source");
        String indicatorName = getRequestElement().getChildText("indicator_name");
        String indicatorDescription = getRequestElement().getChildText("explanation");
        String programName = getRequestElement().getChildText("program");
        Hashtable<String, String> parameters = new Hashtable<String, String>();
        String newIndicatorId;
        String criticalThreshold;
        String warningThreshold;
        
        // The id is fixed before any insert, so both rows, the read-back query and the proxy
        // request all use the same value.
        newIndicatorId = Utils.getNextUDFMetricId();
        indicatorId.set(newIndicatorId);
        
        // The explanation is cut to its first 1024 characters: a 1500-character text is stored as
        // characters 0 to 1023. The explanation child must be present, since length() is called on
        // it directly.
        if(indicatorDescription.length() > 1024) {
                indicatorDescription = indicatorDescription.substring(0, 1024);
        }
            
        // The comparison is exact and case-sensitive, so "TRUE" or a missing value leads to the
        // else branch. A null attribute would fail here, because equals is called on it.
        if(reversedThreshold.equals("true")) {
                // If the reversed_threshold attribute was true set the warning and critical such as the following:
                // 0 (Critical) 1 (Warning)
                criticalThreshold = "0";
                warningThreshold = "1";
                // The flag is rewritten as "Y" or "N" before it goes into the parameter map.
                reversedThreshold = "Y";
        } else {
                // If the reversed_threshold attribute is anything but true we can assume it was false, and set
                // the warning and critical such as the following:
                // 2 (Critical) 1 (Warning)
                reversedThreshold = "N";
                criticalThreshold = "2";
                warningThreshold = "1";
        }
          
        // The same map feeds both inserts, so the metric row and its settings row receive the same
        // key and values.
        parameters.put("INDICATOR_ID", indicatorId.get());
        // Quotes are doubled so the texts stay inside their SQL literals and are stored as typed
        parameters.put("INDICATOR_NAME", new EnhancedString(indicatorName).replaceAll("\'","\'\'"));
        parameters.put("TECHNOLOGY_ID", technologyId);
        parameters.put("INDICATOR_DESCRIPTION", new EnhancedString(indicatorDescription).replaceAll("\'","\'\'"));
        parameters.put("IS_LIST", isList);
        parameters.put("DATA_SOURCE", new EnhancedString(dataSource).replaceAll("\'","\'\'"));
        parameters.put("API", new EnhancedString(programName).replaceAll("\'","\'\'"));
        parameters.put("REVERSED_THRESHOLD", reversedThreshold);
        parameters.put("WARNING_THRESHOLD", warningThreshold);
        parameters.put("CRITICAL_THRESHOLD", criticalThreshold);
        
        // The metric row is inserted first and its settings row next, both under the same
        // INDICATOR_ID.
        new I3DbQuery("InsertCustomizedMetric", "in_alerts_settings.xml", parameters);
        new I3DbQuery("InsertCustomizedMetricSettings", "in_alerts_settings.xml", parameters);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void buildResponse(JaxbRowset responseRowset) throws PssInternalException {
        JaxbGetCustomizedMetricResponse row = new JaxbGetCustomizedMetricResponse();
        List<JaxbRow> rows = responseRowset.getRow();
        Hashtable<String, String> parameters = new Hashtable<String, String>();
        parameters.put("INDICATOR_ID", indicatorId.get());
        // This query uses the thread's id from absorb. Without that earlier call on the same
        // thread, INDICATOR_ID would be null.
        I3DbQuery resultQuery = new I3DbQuery("GetCustomizedMetricResult", "in_alerts_settings.xml", parameters);
        // The cursor moves to the first result row, and only that row is read into the response.
        resultQuery.skipToNextRow();
        
        row.setGROUPID(resultQuery.getCurrentRowColumnValue("GROUP_ID"));
        row.setINDICATORID(resultQuery.getCurrentRowColumnValue("INDICATOR_ID"));
        row.setINDICATORNAME(resultQuery.getCurrentRowColumnValue("INDICATOR_NAME"));
        row.setINDICATORTYPE(resultQuery.getCurrentRowColumnValue("INDICATOR_TYPE"));
        // The row is added to the list returned by the rowset, which is how it reaches the
        // response.
        rows.add(row);
    }

    @Override
    public void distributeToProxies() throws PssInternalException {
        ProxyDistributor.distributeToAllProxies(prepareProxyRequestDocument(), true);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Document prepareProxyRequestDocument() {
        Document proxyRequestDocument = prepareInitialProxyRequestDocument();
        Element request = proxyRequestDocument.getRootElement().getChild("request");
        List<Attribute> attributes = XmlUtility.getAttributeList(request.getAttributes());
        
        // indicator_id is added to the request element's attributes, so each proxy receives the id
        // created in absorb.
        Attribute indicatorIdAttribute = new Attribute("indicator_id", indicatorId.get());
        attributes.add(indicatorIdAttribute);
        
        return proxyRequestDocument;
    }
}

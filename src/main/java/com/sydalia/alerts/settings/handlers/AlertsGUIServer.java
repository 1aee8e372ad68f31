/*
 * Dispatches XML requests from the GUI to per-request handlers and gathers their answers into one
 * marshalled reply. A static table, filled once when the class loads, maps each request id string
 * to a handler object. serverClassFunction checks that the caller is the GUI and walks the request
 * elements, handing each one to the handler registered for its id. It collects the returned
 * rowsets in a single Rowsets and writes it to the output stream. When exactly one rowset comes
 * back with a nonzero error code, that code is raised to the top level and the rowset is dropped.
 */
package com.sydalia.alerts.settings.handlers;

import com.sydalia.alerts.settings.handlers.common.GetApptiersByEnvironmentHandler;
import com.sydalia.alerts.settings.handlers.common.GetEnvironmentsHandler;
import com.sydalia.alerts.settings.handlers.common.GetInstancesByApptierMetricHandler;
import com.sydalia.alerts.settings.handlers.common.GetInstancesByApptierNodesHandler;
import com.sydalia.alerts.settings.handlers.general.GeneralSettingsGetHistoricalPeriodHandler;
import com.sydalia.alerts.settings.handlers.general.GeneralSettingsGetMaxRowsHandler;
import com.sydalia.alerts.settings.handlers.general.GeneralSettingsUpdateHandler;
import com.sydalia.alerts.settings.handlers.general.MOMSettingsGetHandler;
import com.sydalia.alerts.settings.handlers.general.MOMSettingsUpdateHandler;
import com.sydalia.alerts.settings.handlers.general.MailSettingsGetHandler;
import com.sydalia.alerts.settings.handlers.general.MailSettingsUpdateHandler;
import com.sydalia.alerts.settings.handlers.general.SCOMSettingsGetHandler;
import com.sydalia.alerts.settings.handlers.general.SCOMSettingsUpdateHandler;
import com.sydalia.alerts.settings.handlers.general.SNMPSettingsGetHandler;
import com.sydalia.alerts.settings.handlers.general.SNMPSettingsGetTrapVersionHandler;
import com.sydalia.alerts.settings.handlers.general.SNMPSettingsGetVersionHandler;
import com.sydalia.alerts.settings.handlers.general.SNMPSettingsUpdateHandler;
import com.sydalia.alerts.settings.handlers.instances.GetInstancesSettingsListHandler;
import com.sydalia.alerts.settings.handlers.instances.InstanceSettingsUpdateHandler;
import com.sydalia.alerts.settings.handlers.metrics.activities.DisableAllMetricsHandler;
import com.sydalia.alerts.settings.handlers.metrics.activities.EnableAvailabilityMetricsHandler;
import com.sydalia.alerts.settings.handlers.metrics.activities.GetMetricsAvailabilityByInstanceIdHandler;
import com.sydalia.alerts.settings.handlers.metrics.activities.UpdateMetricsActivationHandler;
import com.sydalia.alerts.settings.handlers.metrics.operations.CopyMetricsSettingsHandler;
import com.sydalia.alerts.settings.handlers.metrics.operations.GetInstancesFilterListHandler;
import com.sydalia.alerts.settings.handlers.metrics.operations.GetInstancesListForOperationHandler;
import com.sydalia.alerts.settings.handlers.metrics.operations.GetMetricCompactDetailsHandler;
import com.sydalia.alerts.settings.handlers.metrics.operations.GetMetricsListForOperationByInstanceIdHandler;
import com.sydalia.alerts.settings.handlers.metrics.properties.GetAgentsMetricThresholdsTabAgentsListHandler;
import com.sydalia.alerts.settings.handlers.metrics.properties.GetAgentsMetricThresholdsTabInstallationTypeListHandler;
import com.sydalia.alerts.settings.handlers.metrics.properties.GetAgentsMetricThresholdsTabServerInstanceExcludeHandler;
import com.sydalia.alerts.settings.handlers.metrics.properties.GetFocalsMetricThresholdsTabFocalsListHandler;
import com.sydalia.alerts.settings.handlers.metrics.properties.GetInstanceDefaultMailHandler;
import com.sydalia.alerts.settings.handlers.metrics.properties.GetLicensesMetricThresholdsTabLicensesListHandler;
import com.sydalia.alerts.settings.handlers.metrics.properties.GetMetricActionsDetailsHandler;
import com.sydalia.alerts.settings.handlers.metrics.properties.GetMetricActionsSummaryHandler;
import com.sydalia.alerts.settings.handlers.metrics.properties.GetMetricDescriptionTabHandler;
import com.sydalia.alerts.settings.handlers.metrics.properties.GetMetricSchedulingTabHandler;
import com.sydalia.alerts.settings.handlers.metrics.properties.GetMetricThresholdsTabHandler;
import com.sydalia.alerts.settings.handlers.metrics.properties.GetMetricThresholdsTableTabHandler;
import com.sydalia.alerts.settings.handlers.metrics.properties.UpdateMetricPropertiesHandler;
import com.sydalia.alerts.settings.handlers.metrics.settings.CreateCustomizedMetricHandler;
import com.sydalia.alerts.settings.handlers.metrics.settings.DeleteCustomizedMetricHandler;
import com.sydalia.infra.message.JaxbContext;
import com.sydalia.infra.message.entities.JaxbError;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.infra.message.entities.Rowsets;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This server class is the entry point of the GUI for all GUI compatible service requests
 */
public class AlertsGUIServer implements ServerClassInterface {

    public static final String SERVICE_ID = "in-alerts-settings";
    public static Logger logger = null;

    /**
     * Shared by every call and filled only by init. Keys are matched as exact strings, so "7004"
     * and "70041" are unrelated entries, not a prefix family.
     */
    private static Map<String, AlertsGUIRequestHandlerInterface> requestHandlers;

    static {
        // The map must exist before init runs, because init only calls put on it; reversing these
        // two lines would throw a NullPointerException while the class is loading.
        requestHandlers = new HashMap<String, AlertsGUIRequestHandlerInterface>();
        init();
    }

    /* In this Method we register all the Request GUI handlers */
    private static void init() {
        requestHandlers.put("7030", new GetEnvironmentsHandler());
        requestHandlers.put("7031", new GetApptiersByEnvironmentHandler());
        requestHandlers.put("7033", new GetInstancesByApptierMetricHandler());
        requestHandlers.put("7034", new GetInstancesByApptierNodesHandler());

        requestHandlers.put("7004", new GeneralSettingsGetHistoricalPeriodHandler());
        requestHandlers.put("70041", new GeneralSettingsGetMaxRowsHandler());
        requestHandlers.put("7005", new GeneralSettingsUpdateHandler());
        requestHandlers.put("7006", new MailSettingsGetHandler());
        requestHandlers.put("7007", new MailSettingsUpdateHandler());
        requestHandlers.put("7008", new SNMPSettingsGetHandler());
        requestHandlers.put("70081", new SNMPSettingsGetVersionHandler());
        requestHandlers.put("70082", new SNMPSettingsGetTrapVersionHandler());
        requestHandlers.put("70091", new SNMPSettingsUpdateHandler());
        requestHandlers.put("7010", new MOMSettingsGetHandler());
        requestHandlers.put("7012", new MOMSettingsUpdateHandler());
        requestHandlers.put("7013", new SCOMSettingsGetHandler());
        requestHandlers.put("7014", new SCOMSettingsUpdateHandler());

        requestHandlers.put("7032", new GetInstancesSettingsListHandler());
        requestHandlers.put("70021", new InstanceSettingsUpdateHandler());
        
        requestHandlers.put("113", new CreateCustomizedMetricHandler());
        requestHandlers.put("111", new DeleteCustomizedMetricHandler());
        
        requestHandlers.put("2001", new GetMetricsAvailabilityByInstanceIdHandler());
        requestHandlers.put("2002", new UpdateMetricsActivationHandler());
        requestHandlers.put("120", new EnableAvailabilityMetricsHandler());
        requestHandlers.put("119", new DisableAllMetricsHandler());
        requestHandlers.put("2011", new GetMetricsListForOperationByInstanceIdHandler());
        requestHandlers.put("2012", new GetInstancesListForOperationHandler());
        requestHandlers.put("2013", new GetMetricCompactDetailsHandler());
        requestHandlers.put("2014", new CopyMetricsSettingsHandler());
        requestHandlers.put("7040", new GetInstancesFilterListHandler());
        
        requestHandlers.put("1101", new GetMetricDescriptionTabHandler());
        requestHandlers.put("117", new GetMetricSchedulingTabHandler());
        requestHandlers.put("112", new GetMetricThresholdsTabHandler());
        requestHandlers.put("1122", new GetMetricThresholdsTableTabHandler());
        requestHandlers.put("114", new GetMetricActionsDetailsHandler());
        requestHandlers.put("773", new GetMetricActionsSummaryHandler());
        requestHandlers.put("774", new GetInstanceDefaultMailHandler());
        requestHandlers.put("114", new GetMetricActionsDetailsHandler());
        
        // Request 115 is the one id served by a handler from this package rather than from one of
        // the feature subpackages.
        requestHandlers.put("115", new AlertsGUIRequestAsIsRouteToProxyHandler());
        requestHandlers.put("118", new UpdateMetricPropertiesHandler());
        
        requestHandlers.put("779", new GetFocalsMetricThresholdsTabFocalsListHandler());
        requestHandlers.put("775", new GetAgentsMetricThresholdsTabAgentsListHandler());
        requestHandlers.put("776", new GetAgentsMetricThresholdsTabInstallationTypeListHandler());
        requestHandlers.put("777", new GetAgentsMetricThresholdsTabServerInstanceExcludeHandler());
        requestHandlers.put("778", new GetLicensesMetricThresholdsTabLicensesListHandler());      
    }

    /**
     * Produces at most one response per call. If the requestor is not the GUI, the method returns
     * before anything is marshalled, so the output stays empty. Otherwise it marshals a Rowsets,
     * which may be empty when no request id has a handler.
     */
    @Override
	public void serverClassFunction(ServerClassDataInterface data) throws Exception {
        Document requestDocument = data.getXml();
        Element root = requestDocument.getRootElement();

        // Everything the caller receives is written through this stream by the final marshal call.
        PrintStream output = new PrintStream(data.getOutputStream());

        // The comparison is exact and case-sensitive, so only a name attribute of precisely "GUI"
        // gets past this check.
        String requestor = root.getAttribute("name").getValue();
        if (!requestor.equals("GUI")) {
		// request is not from the GUI - ignore it
        	return;
        }

        // Read once and passed unchanged to every handler; it is null when the login-user-id
        // element is absent.
        String userId = root.getChildText("login-user-id");
        
        // Requests are handled one after another in the order this list gives them, and the
        // response rowsets keep that same order.
        List<Element> requests = XmlUtility.getList(root.getChildren("request"));
        Iterator<Element> requestsIter = requests.iterator();

        Rowsets responseRowsets = new Rowsets();
        while (requestsIter.hasNext()) {
            Element request = requestsIter.next();

            // A missing id attribute yields null, which finds no entry in the map and is skipped
            // like any unknown id.
            String requestId = request.getAttributeValue("id");

            AlertsGUIRequestHandlerInterface requestHandler = requestHandlers.get(requestId);
            if (requestHandler == null) {
                // no handler is registered for this id - skip this request
                continue;
            }
           // Each handler receives the whole request document as well as its own element, so it
           // can read root-level data besides its request.
           JaxbRowset responseRowset = requestHandler.handleRequest(userId,requestDocument, request);
            responseRowsets.getRowset().add(responseRowset);
            
            // The top-level error is replaced by a fresh code 0 after each handled request. It is
            // therefore set only when at least one handler ran; when none ran, no top-level error
            // is set here.
            responseRowsets.setError(new JaxbError());
        	responseRowsets.getError().setCode((short) 0);
           
        }
   
        // Holds the first rowset, or null when no request was handled; the next check only uses it
        // when exactly one rowset exists.
        JaxbRowset responseRowset = responseRowsets.getRowset().isEmpty() ? null : responseRowsets.getRowset().get(0) ;
        // The size check comes first, so the null case never reaches getError. Example: a single
        // request returns a rowset with error code 3. The top-level code becomes 3 and the rowset
        // list is cleared, so the reply carries only the error. With two or more rowsets, each
        // keeps its own code and the top-level code stays 0.
        if(responseRowsets.getRowset().size()==1 && responseRowset.getError().getCode()!=0)
        {
        	responseRowsets.getError().setCode(responseRowset.getError().getCode());
        	responseRowsets.getRowset().clear();
            
        }
        // Marshals through the shared JaxbContext instance.
        JaxbContext.getInstance().marshal(responseRowsets, output);   
    }
}

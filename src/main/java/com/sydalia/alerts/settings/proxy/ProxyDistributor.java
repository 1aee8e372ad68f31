/*
 * Translates ids between the main side and proxies, and sends alerts-settings XML requests to the
 * proxies. Static maps cache the id mappings built from three database queries. Every lookup runs
 * under lockObject; on a miss it reloads all the maps once, and it throws InfraException if the id
 * is still missing. The distribute methods rewrite the request document's instance_id attribute to
 * proxy-side ids, then stamp fixed code and product attributes and wrap the document in a
 * ProxyRequestMessage. RequestDispatcher then sends it to a proxy chosen by instance, environment,
 * proxy id or the local installation, or to all proxies. The NoQueue variants log any error code
 * in the response and return it, while a separate metric-to-technology map is loaded lazily on
 * first use.
 */
package com.sydalia.alerts.settings.proxy;

import com.sydalia.alerts.settings.util.Utils;
import com.sydalia.alerts.setup.components.RegisteredProductAlertsFocal;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.main.core.dispatch.ProxyRequestMessage;
import com.sydalia.infra.main.core.dispatch.ProxyResponseMessage;
import com.sydalia.infra.main.core.dispatch.RequestDispatcher;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

public class ProxyDistributor {
    private static Logger logger = Utils.getLogger();
    /**
     * Main instance id to proxy-local instance id. It also maps each proxy id to itself, so a
     * proxy id passed as a main id resolves unchanged.
     */
    private static Map<String, String> mainToProxyInstanceMap = new HashMap<String, String>();
    /**
     * Keys join the proxy-local id and the proxy id with "|"; values are main instance ids.
     */
    private static Map<String, String> proxyToMainInstanceMap = new HashMap<String, String>();
    /**
     * Main instance id to owning proxy id. Each proxy's own id also maps to itself.
     */
    private static Map<String, String> instanceToProxyMap = new HashMap<String, String>();
    /**
     * Main instance id to technology id. Proxy ids get the fixed value "AM" from the proxies
     * query.
     */
    private static Map<String, String> instanceToTechnologyMap = new HashMap<String, String>();
    private static Map<String, String> mainToProxyEnvMap = new HashMap<String, String>(); //keys - main env ids
    private static Map<String, String> mainEnvIdToProxyEnvIdMap = new HashMap<String, String>(); //<main env id, proxy env id>
    private static Map<String, String> proxyToMainEnvIdMap = new HashMap<String, String>(); // <proxy env id, main env id>
    /**
     * Metric id to technology id. Only getMetricTechnology fills it, and
     * reloadMainProxyInstanceMapping never clears it.
     */
    private static Map<String, String> m_metricTechnologyinstanceToTechnologyMap = new HashMap<String, String>();
    /**
     * Proxy id to the main instance ids and then the main environment ids it serves, in query row
     * order.
     */
    private static Map<String, List<String>> proxyInstancesMap = new HashMap<String, List<String>>();
    /**
     * Guards every map above except the metric map. Lookups call the reload while already holding
     * this monitor, which works because Java monitors are reentrant.
     */
    private static Object lockObject = new Object();
    
    /**
     * Loads the metric map on first use and returns the technology for metricId, or null for an
     * unknown id. If the query yields no rows the map stays empty, so every later call runs the
     * query again.
     */
    public static String getMetricTechnology(String metricId) throws PssInternalException {
    	if(m_metricTechnologyinstanceToTechnologyMap.size() == 0) {
    		synchronized(m_metricTechnologyinstanceToTechnologyMap) {
    			// The loaded map replaces the field as a whole instead of being filled in place.
    			m_metricTechnologyinstanceToTechnologyMap = loadMetricTechnologyConnection();
    		}
    	}
    	
    	return m_metricTechnologyinstanceToTechnologyMap.get(metricId);
    }
    
    private static Map<String, String> loadMetricTechnologyConnection() throws PssInternalException {
    	Map<String, String> rc = new HashMap<String, String>();
    	// Each row maps INDICATOR_ID to TECHNOLOGY_ID; when an indicator repeats, the last row
    	// wins.
    	I3DbQuery metricTechnologyQuery = new I3DbQuery("GetMetricTechnologyConnections", "in_alerts_settings.xml");
		 
    	while(metricTechnologyQuery.skipToNextRow()) {
    		rc.put(metricTechnologyQuery.getCurrentRowColumnValue("INDICATOR_ID"), metricTechnologyQuery.getCurrentRowColumnValue("TECHNOLOGY_ID"));
    	}
    	
    	return rc;
    }
    
    /**
     * Tries the cache, reloads every map once on a miss, and tries again. An id that is still
     * missing raises InfraException, so each lookup of an unknown id runs all three mapping
     * queries.
     */
    public static String getProxyInstanceIdByMainInstanceId(String mainEntityId) throws PssInternalException {
        synchronized (lockObject) {
            String proxyInstanceId = mainToProxyInstanceMap.get(mainEntityId);
            if (proxyInstanceId == null)
                reloadMainProxyInstanceMapping();

            proxyInstanceId = mainToProxyInstanceMap.get(mainEntityId);
            if (proxyInstanceId == null)
                throw new InfraException(null, "Internal error: no proxy instance id found for main instance id "
                        + mainEntityId);

            return proxyInstanceId;
        }
    }

    /**
     * Same miss, reload and retry steps as the instance lookup, applied to the environment map.
     */
    public static String getProxyEnvIdByMainEnvId(String mainEnvId) throws PssInternalException {
        synchronized (lockObject) {
            String proxyEnvId = mainEnvIdToProxyEnvIdMap.get(mainEnvId);
            if (proxyEnvId == null)
                reloadMainProxyInstanceMapping();

            proxyEnvId = mainEnvIdToProxyEnvIdMap.get(mainEnvId);
            if (proxyEnvId == null)
                throw new InfraException(null, "Internal error: no proxy env id found for main env id " + mainEnvId);

            return proxyEnvId;
        }
    }

    public static String getMainInstanceIdByProxyInstanceId(String proxyInstanceId, String proxyId)
            throws PssInternalException {
        // Proxy-side ids are only unique per proxy, so keys are the proxy-local id and the proxy
        // id joined by "|". For example, instance "5" on proxy "12" becomes key "5|12".
        synchronized (lockObject) {
            String mainInstanceId = proxyToMainInstanceMap.get(proxyInstanceId + "|" + proxyId);
            // When no instance matches, the same joined key is tried as an environment id, so
            // this method resolves both kinds.
            if (mainInstanceId == null)
                mainInstanceId = proxyToMainEnvIdMap.get(proxyInstanceId + "|" + proxyId);

            // The reload runs only when both maps miss. Afterwards both are tried again in the
            // same order, instances before environments.
            if(mainInstanceId == null){
                reloadMainProxyInstanceMapping();
                mainInstanceId = proxyToMainInstanceMap.get(proxyInstanceId + "|" + proxyId);
                if (mainInstanceId == null)
                    mainInstanceId = proxyToMainEnvIdMap.get(proxyInstanceId + "|" + proxyId);
            }

            // The message names only the proxy-local id, not the proxy id that formed the key.
            if (mainInstanceId == null)
                throw new InfraException(null, "Internal error: no main instance id found for proxy instance id "
                        + proxyInstanceId);

            return mainInstanceId;
        }
    }

    /**
     * Accepts proxy ids too, because the proxies query maps each of them to itself.
     */
    public static String getProxyIdByInstanceId(String mainInstanceId) throws PssInternalException {
        synchronized (lockObject) {
            String proxyId = instanceToProxyMap.get(mainInstanceId);
            if (proxyId == null)
                reloadMainProxyInstanceMapping();

            proxyId = instanceToProxyMap.get(mainInstanceId);
            if (proxyId == null)
                throw new InfraException(null, "Internal error: no proxy id found for main instance id " + mainInstanceId);
            return proxyId;
        }
    }

    /**
     * Proxy ids resolve to "AM"; other instances resolve to the TECHNOLOGY_ID of their mapping
     * row.
     */
    public static String getTechnologyByInstanceId(String instanceId) throws PssInternalException {
        synchronized (lockObject) {
            String technologyId = instanceToTechnologyMap.get(instanceId);
            if (technologyId == null)
                reloadMainProxyInstanceMapping();

            technologyId = instanceToTechnologyMap.get(instanceId);
            if (technologyId == null)
                throw new InfraException(null, "Internal error: no technology id found for instance id " + instanceId);
            return technologyId;
        }
    }

    /**
     * Unlike the other lookups, a proxy still unknown after the reload yields a new empty list
     * instead of an exception. A known proxy gets the list stored in the map itself, not a copy,
     * until the next reload replaces it.
     */
    public static List<String> getProxyInstancesAndEnvironments(String proxyId) throws PssInternalException {
        synchronized (lockObject) {
            List<String> proxyInstances = proxyInstancesMap.get(proxyId);
            if (proxyInstances == null)
                reloadMainProxyInstanceMapping();

            proxyInstances = proxyInstancesMap.get(proxyId);
            if (proxyInstances == null) {
                proxyInstances = new ArrayList<String>();
            }
            return proxyInstances;
        }
    }

    /**
     * Fills the caches up front; without this call, each lookup would still load them on its first
     * miss.
     */
    public static void initDistributor() throws PssInternalException {
        reloadMainProxyInstanceMapping();
    }

    /**
     * Clears every map and rebuilds them from three queries while holding lockObject. Readers take
     * the same lock, so they never see a reload in progress.
     */
    private static void reloadMainProxyInstanceMapping() throws PssInternalException {
        // One empty parameter table serves all three queries.
        Hashtable<String, String> parameters = new Hashtable<String, String>();

        synchronized (lockObject) {

            // Every map is cleared before the queries run. If a query throws, the maps stay partly
            // filled or empty until a later reload succeeds.
            mainToProxyInstanceMap.clear();
            proxyToMainInstanceMap.clear();
            instanceToProxyMap.clear();
            instanceToTechnologyMap.clear();
            mainToProxyEnvMap.clear();
            mainEnvIdToProxyEnvIdMap.clear();
            proxyToMainEnvIdMap.clear();
            proxyInstancesMap.clear();

            I3DbQuery query = new I3DbQuery("getProxiesList", "in_alerts_settings.xml", parameters);

            // Proxies are registered first as their own proxy and instance. Rows of the instance
            // mapping that reuse the same id overwrite these entries, because later puts win.
            while (query.skipToNextRow()) {
                String proxyId = query.getCurrentRowColumnValue("INSTANCE_ID");
                instanceToProxyMap.put(proxyId, proxyId);
                instanceToTechnologyMap.put(proxyId, "AM");
            }

            query = new I3DbQuery("getInstanceIdsMapping", "in_alerts_settings.xml", parameters);

            while (query.skipToNextRow()) {
                String mainInsId = query.getCurrentRowColumnValue("MAIN_INSTANCE_ID");
                String proxyInsId = query.getCurrentRowColumnValue("PROXY_INSTANCE_ID");
                String proxyId = query.getCurrentRowColumnValue("PROXY_ID");
                String technologyId = query.getCurrentRowColumnValue("TECHNOLOGY_ID");

                mainToProxyInstanceMap.put(mainInsId, proxyInsId);
                // Example: PROXY_INSTANCE_ID "7" with PROXY_ID "3" stores key "7|3".
                // getMainInstanceIdByProxyInstanceId rebuilds that key the same way.
                proxyToMainInstanceMap.put(proxyInsId + "|" + proxyId, mainInsId);

                mainToProxyInstanceMap.put(proxyId, proxyId); // if proxyInsId is AM proxy agent instance id

                instanceToProxyMap.put(mainInsId, proxyId);
                instanceToTechnologyMap.put(mainInsId, technologyId);

                // The per-proxy list is created on the first row for that proxy and reused after
                // that. A repeated row adds the same main id a second time.
                List<String> proxyInstances = proxyInstancesMap.get(proxyId);
                if (proxyInstances == null) {
                    proxyInstances = new ArrayList<String>();
                    proxyInstancesMap.put(proxyId, proxyInstances);
                }
                proxyInstances.add(mainInsId);
            }

            query = new I3DbQuery("getEnvsIdsMapping", "in_alerts_settings.xml", parameters);

            while (query.skipToNextRow()) {
                String mainEnvId = query.getCurrentRowColumnValue("MAIN_ENVIRONMENT_ID");
                String proxyEnvId = query.getCurrentRowColumnValue("PROXY_ENVIRONMENT_ID");
                String proxyId = query.getCurrentRowColumnValue("PROXY_ID");

                // Environment rows fill their own maps, but their main ids go into the same
                // per-proxy list as instances, after them.
                mainEnvIdToProxyEnvIdMap.put(mainEnvId, proxyEnvId);
                mainToProxyEnvMap.put(mainEnvId, proxyId);
                proxyToMainEnvIdMap.put(proxyEnvId + "|" + proxyId, mainEnvId);

                List<String> proxyInstances = proxyInstancesMap.get(proxyId);
                if (proxyInstances == null) {
                    proxyInstances = new ArrayList<String>();
                    proxyInstancesMap.put(proxyId, proxyInstances);
                }
                proxyInstances.add(mainEnvId);
            }
        }
    }

    /**
     * Rewrites the request's instance_id attribute in place, from main ids to proxy-side ids; a
     * missing or empty attribute leaves the document untouched. The technology_id attribute
     * decides the mapping: for "SMT" entries are resolved as environments, otherwise as instances.
     * A failed lookup throws before the attribute is written, so the document keeps its original
     * ids.
     */
    private static void translateInstanceIdToProxyInstanceId(Document requestDocument) throws PssInternalException {
        Element root = requestDocument.getRootElement();
        Element request = root.getChild("request");
        String mainInstanceIds = request.getAttributeValue("instance_id");
        String mainEnvironmentId = request.getAttributeValue("environment_id");
        String tech = request.getAttributeValue("technology_id");

        if (mainInstanceIds == null || mainInstanceIds.equals(""))
            return;

        // Entries are translated one by one, and their order is kept.
        List<String> mainInstancesList = Utils.getListFromCommaSeparatedString(mainInstanceIds);

        List<String> proxyInstancesList = new ArrayList<String>();
        Iterator<String> mainInstanceIter = mainInstancesList.iterator();
        if (tech.equals("SMT")){
            while (mainInstanceIter.hasNext()) {
                String mainInstanceId = mainInstanceIter.next();

                if (mainInstanceId.equals("**") || mainInstanceId.equals("-99")) // special ids are passed through unchanged
                    proxyInstancesList.add(mainInstanceId);
                else {
                    // When an environment_id attribute is present, each non-special entry is
                    // replaced by the proxy-side id of that one environment.
                    if (mainEnvironmentId == null)
                        mainEnvironmentId = mainInstanceId;

                    proxyInstancesList.add(ProxyDistributor.getProxyEnvIdByMainEnvId(mainEnvironmentId));
                }
            }
        } else {
            while (mainInstanceIter.hasNext()) {
                String mainInstanceId = mainInstanceIter.next();

                // "88" is passed through only in this branch, not for "SMT".
                if (mainInstanceId.equals("**") || mainInstanceId.equals("-99") || mainInstanceId.equals("88")) // special ids are passed through unchanged
                    proxyInstancesList.add(mainInstanceId);
                else {

                    proxyInstancesList.add(ProxyDistributor.getProxyInstanceIdByMainInstanceId(mainInstanceId));
                }
            }
        }
        // The translated ids overwrite the original attribute, so each document must go through
        // this method only once.
        String proxyInstanceIds = Utils.getStringFromList(proxyInstancesList, false);
        request.setAttribute("instance_id", proxyInstanceIds);
    }

    /**
     * Sets fixed code and product attributes on the caller's document and wraps the document in a
     * message for the focal product. Callers run translation first, so the message carries
     * proxy-side ids.
     */
    private static ProxyRequestMessage getProxyRequestMessage(Document requestDocument) throws PssInternalException {
        Element root = requestDocument.getRootElement();
        Element request = root.getChild("request");
        request.setAttribute("code", "pu-focal");
        request.setAttribute("product", "PF/FP");

        ProxyRequestMessage proxyMessage = new ProxyRequestMessage("pu-focal",
                RegisteredProductAlertsFocal.PRODUCT_CODE, InstallationCode.FOCAL, requestDocument);
        return proxyMessage;
    }

    /**
     * Sends each list of prepared documents to the proxy named by its map key, one message at a
     * time in list order. The documents skip id translation, so they must already carry proxy-side
     * ids. A key that does not parse as an int throws NumberFormatException and stops the loop
     * partway. The dispatcher's results are discarded.
     */
    public static void distributeToMultipleProxies(Map<String, List<Document>> requestDocuments, boolean queue)
            throws PssInternalException {
        Map<String, List<ProxyResponseMessage>> responses = new HashMap<String, List<ProxyResponseMessage>>();

        Iterator<String> proxyIter = requestDocuments.keySet().iterator();
        while (proxyIter.hasNext()) {
            String proxyId = proxyIter.next();
            List<Document> proxyDocuments = requestDocuments.get(proxyId);
            List<ProxyResponseMessage> proxyResponces = new ArrayList<ProxyResponseMessage>();
            responses.put(proxyId, proxyResponces);
            Iterator<Document>documentIter = proxyDocuments.iterator();
            while (documentIter.hasNext()){
                Document document = documentIter.next();

                ProxyRequestMessage proxyRequestMessage = ProxyDistributor.getProxyRequestMessage(document);
                // Logged before sending, so the exact message is recorded even if the send fails.
                Utils.getLogger().finer(
                        "The following message is going to be sent to proxy " + proxyId + ":\n"
                                + proxyRequestMessage.toString());

                RequestDispatcher.sendAndReceive(Integer.parseInt(proxyId), proxyRequestMessage, queue);
            }
        }
    }

    /**
     * No single proxy is picked here. The dispatcher's response map is returned without
     * analyzeProxyResponse being run on it.
     */
    public static Map<Integer, ProxyResponseMessage> distributeToAllProxies(Document requestDocument, boolean shouldQueueMessage) throws PssInternalException {
        translateInstanceIdToProxyInstanceId(requestDocument);

        ProxyRequestMessage proxyRequestMessage = ProxyDistributor.getProxyRequestMessage(requestDocument);

        return RequestDispatcher.sendAndReceive(proxyRequestMessage, shouldQueueMessage, false);
    }

    /**
     * Routes to the proxy of the instance's server, loaded from the database by instanceId; that
     * parameter is separate from the ids inside the document. Sends with the queue flag set to
     * true and discards the result.
     */
    public static void distributeToProxyByInstanceId(int instanceId, Document requestDocument)
            throws PssInternalException {
        translateInstanceIdToProxyInstanceId(requestDocument);

        ProxyRequestMessage proxyRequestMessage = ProxyDistributor.getProxyRequestMessage(requestDocument);

        DbInstance dbInstance = DbInstance.loadById(instanceId, true);
        int proxyId = dbInstance.getServer().getProxy().getId();
        boolean useMessageQueue = true;

        RequestDispatcher.sendAndReceive(proxyId, proxyRequestMessage, useMessageQueue);
    }
    
    /**
     * Same routing as distributeToProxyByInstanceId, but the queue flag is false. The response is
     * logged through analyzeProxyResponse and then returned, whatever its error code.
     */
    public static ProxyResponseMessage distributeToProxyByInstanceIdNoQueue(int instanceId, Document requestDocument)
            throws PssInternalException {
        translateInstanceIdToProxyInstanceId(requestDocument);

        ProxyRequestMessage proxyRequestMessage = ProxyDistributor.getProxyRequestMessage(requestDocument);

        DbInstance dbInstance = DbInstance.loadById(instanceId, true);
        int proxyId = dbInstance.getServer().getProxy().getId();
        ProxyResponseMessage response = RequestDispatcher.sendAndReceive(proxyId, proxyRequestMessage, false);
        
        // analyzeProxyResponse expects proxy id to a list of responses, so the single response is
        // wrapped in a one-entry map.
        List<ProxyResponseMessage> responces = new ArrayList<ProxyResponseMessage>();
        responces.add(response);
        Map<String,List<ProxyResponseMessage> > responsesForAnalyze = new HashMap<String,List<ProxyResponseMessage>>();
        responsesForAnalyze.put(String.valueOf(proxyId), responces);
        //analyze returned response and log errors
        ProxyDistributor.analyzeProxyResponse(responsesForAnalyze);
        
        return response;
    }

    /**
     * Routes by the environment's own proxy instead of a server's proxy, then logs and returns the
     * response as the instance variant does.
     */
    public static ProxyResponseMessage distributeToProxyByEnvironmentIdNoQueue(int environmentId, Document requestDocument)
            throws PssInternalException {
        translateInstanceIdToProxyInstanceId(requestDocument);

        ProxyRequestMessage proxyRequestMessage = ProxyDistributor.getProxyRequestMessage(requestDocument);

        DbEnvironment dbEnvironment = DbEnvironment.loadById(environmentId, true);
        int proxyId = dbEnvironment.getProxy().getId();
        ProxyResponseMessage response = RequestDispatcher.sendAndReceive(proxyId, proxyRequestMessage, false);
        
        List<ProxyResponseMessage> responces = new ArrayList<ProxyResponseMessage>();
        responces.add(response);
        Map<String,List<ProxyResponseMessage> > responsesForAnalyze = new HashMap<String,List<ProxyResponseMessage>>();
        responsesForAnalyze.put(String.valueOf(proxyId), responces);
        //analyze returned response and log errors
        ProxyDistributor.analyzeProxyResponse(responsesForAnalyze);
        
        return response;
    }

    /**
     * Queued counterpart of the method above; the dispatcher's result is discarded.
     */
    public static void distributeToProxyByEnvironmentId(int environmentId, Document requestDocument)
            throws PssInternalException {
        translateInstanceIdToProxyInstanceId(requestDocument);

        ProxyRequestMessage proxyRequestMessage = ProxyDistributor.getProxyRequestMessage(requestDocument);

        DbEnvironment dbEnvironment = DbEnvironment.loadById(environmentId, true);
        int proxyId = dbEnvironment.getProxy().getId();
        boolean useMessageQueue = true;

        RequestDispatcher.sendAndReceive(proxyId, proxyRequestMessage, useMessageQueue);
    }

    /**
     * The proxy id is used directly, with no database lookup.
     */
    public static void distributeToProxyByProxyId(int proxyId, Document requestDocument) throws PssInternalException {
        translateInstanceIdToProxyInstanceId(requestDocument);

        ProxyRequestMessage proxyRequestMessage = ProxyDistributor.getProxyRequestMessage(requestDocument);

        boolean useMessageQueue = true;

        RequestDispatcher.sendAndReceive(proxyId, proxyRequestMessage, useMessageQueue);
    }

    /**
     * No-queue form of the proxy id route, with the response logged and then returned.
     */
    public static ProxyResponseMessage distributeToProxyByProxyIdNoQueue(int proxyId, Document requestDocument) throws PssInternalException {
        translateInstanceIdToProxyInstanceId(requestDocument);

        ProxyRequestMessage proxyRequestMessage = ProxyDistributor.getProxyRequestMessage(requestDocument);

        ProxyResponseMessage response = RequestDispatcher.sendAndReceive(proxyId, proxyRequestMessage ,  false);
        
        List<ProxyResponseMessage> responces = new ArrayList<ProxyResponseMessage>();
        responces.add(response);
        Map<String,List<ProxyResponseMessage> > responsesForAnalyze = new HashMap<String,List<ProxyResponseMessage>>();
        responsesForAnalyze.put(String.valueOf(proxyId), responces);
        //analyze returned response and log errors
        ProxyDistributor.analyzeProxyResponse(responsesForAnalyze);
        
        return response;
    }
    
    /**
     * Targets the proxy of the server where the focal installation is recorded in the database.
     */
    public static void distributeToSelfProxy(Document requestDocument) throws PssInternalException {
        translateInstanceIdToProxyInstanceId(requestDocument);

        ProxyRequestMessage proxyRequestMessage = ProxyDistributor.getProxyRequestMessage(requestDocument);

        int selfProxyId = RegisteredProductInfrastructure.TYPE_FOCAL.getInstalledDbInstallationAnywhereInDb()
                .getServer().getProxy().getId();
        boolean useMessageQueue = true;

        RequestDispatcher.sendAndReceive(selfProxyId, proxyRequestMessage, useMessageQueue);
    }

    /**
     * Logs problems in each response rather than throwing for them. A root with no rowset child
     * counts as an error, and its whole text is logged as the description. Otherwise the value of
     * rowset/error/code is read, and anything other than "0" is logged. An InfraException while
     * reading one response is logged as a warning, and the loop moves on to the next response.
     */
    private static void analyzeProxyResponse(Map<String,List<ProxyResponseMessage>> responses) throws PssInternalException {
        Iterator<String>proxyIter = responses.keySet().iterator();
        while(proxyIter.hasNext()){
            String proxyId = proxyIter.next();
            List<ProxyResponseMessage> proxyResponse = responses.get(proxyId);
            Iterator<ProxyResponseMessage>responseIter = proxyResponse.iterator();
            while (responseIter.hasNext()){
                ProxyResponseMessage responce = responseIter.next();
                try {
                    Document responseDocument = responce.getResponseDocument();
                    Element root = responseDocument.getRootElement();
                    Element rowsets = root.getChild("rowset");
                    if( rowsets == null){
                        String errorDescription = root.getValue();
                        logger.config("1002951","Proxy %s Alerts FocalPoint (proxy id:"+proxyId+") returned error code %s as a response to distributed request",new Object[]{proxyId, errorDescription});
                    }else {
                        Element errorCodeElement = rowsets.getChild("error").getChild("code");
                        String errorCode = errorCodeElement.getValue();
                        if(!errorCode.equals("0")){
                            logger.config("1002951","Proxy %s Alerts FocalPoint returned error code %s as a response to distributed request",new Object[]{proxyId, errorCode});
                        }
                    }
                } catch (InfraException me) {
                    logger.warning("1002950","Failed to send alerts settings request to proxy Alerts FocalPoint agent %s",new Object[]{proxyId},me);
                }
            }
        }
    }
}

package com.sydalia.tpm.expert.j2ee.smartlink;

import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlUtility;
import com.sydalia.tpm.shared.FpLogger;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/*
 * This class is responsible to send a notification to the necessary collectors as defined in the system database:
 * the smartlink definitions are read from the database and every collector server that belongs to the given
 * instance or environment is notified.
 */
public class SmartlinkCollectorNotifierThread implements  Runnable{

	 private static final String COLLECTOR_NOTIFICATION = "je-smartlink-collector-notify";
 	 private String instanceId = null;
	 private String envId = null;
	
	 public SmartlinkCollectorNotifierThread(String instanceId, String envId){
		 this.instanceId = instanceId;
		 this.envId = envId;
	 }
	 /*
     * Send a smartlinks notification to the relevant collector servers
     */
    public void run() {
		// Runs on a task pool thread or a stand-alone thread, so any failure is only logged and
		// never reaches the Sync message that started it.
		FpLogger.getLogger().fine("Smartlink notification is running");
		sendNotificationsToRelevantCollectors();

    }
    
    /*
     * Send notifications to the relevant collectors for a smartlinks config update
     */
    private void sendNotificationsToRelevantCollectors(){
        try{
           	//1. get the collector servers related to the instance or environment
        	List<String> relevantCollectorServersList = getInstanceServers(instanceId, envId);
            //2. send an update notification to each collector
            for (int counter = 0; counter < relevantCollectorServersList.size(); counter++) {
                String collectorServerName =relevantCollectorServersList.get(counter); 
                try {
                    notifyCollector(collectorServerName);
                } catch (PssInternalException pie) {
                    // Already logged by notifyCollector; go on with the next collector server.
                }
            }
	    }
        catch(PssInternalException pie){
	    	FpLogger.getLogger().severe("7020068", "Failed to sent Smartlinik notifications to collectors for: " ,new String[] {SmartlinkConfigNotifier.getInstanceOrEnvDetails(instanceId,envId)});        	
        }
    }
    
    /*
     * Notify a given collector server name for a smartlinks config update
     */
	 private void notifyCollector(String collectorServerName) throws PssInternalException {

			// The request body is the shared static document parsed once from "<root />"; if that
			// parse failed it is null here.
			ClientData clientData = new ClientData(SmartlinkConfigNotifier.getCollectorNotificationRequestDoc());
			try {
			    // The destination path is "/server_n_code/" + server name + "/IN"; for example
			    // server "srv1" gives "/server_n_code/srv1/IN".
			    ClientRequestor clientRequestor = new ClientRequestor(COLLECTOR_NOTIFICATION, "/server_n_code/" + collectorServerName + "/" + "IN" );
	            //send the request to the collector destination. (waits for the response from the collector - results doc).
			    clientData = clientRequestor.sendAndReceive(clientData);
			    FpLogger.getLogger().fine("-1", "Sent Smartlink notification to collector server " + collectorServerName, null);
			} catch (CommunicationException ce) {
				FpLogger.getLogger().severe("7020051", "Cannot send notification to:", new String [] {collectorServerName}, ce);
			    // Rethrown so that sendNotificationsToRelevantCollectors knows this server failed
			    // and goes on with the remaining collector servers.
			    throw new PssInternalException(ce);
			}
		}
	 /*
     * Returns a list of all the unique servers that are related to the given instance or environment. 
     */
    private List<String> getInstanceServers(String instanceIdParam, String envIdParam) throws PssInternalException{

    	List<String> serversList = new ArrayList<String>();
    	Document doc;
    	
    	//read the smartlink definitions from the database
    	try{
            // The query returns every smartlink definition; the filtering by instance or
            // environment is done in the loop below.
            QueriesBuilder queriesBuilder = new QueriesBuilder("pw", true);
            queriesBuilder.addPreDefinedRequest("smartlinkId", "GetSmartlinkDefinitions", "tp_je_predefined_queries.xml", null, null, null);
            doc = queriesBuilder.sendRequestToFocal();
    		
            if (isErrorResponse(doc.getRootElement())){
                throw new PssInternalException("Unable to run predefined query.");
            }

                Element rowsets = doc.getRootElement();
                Element rowset = rowsets.getChild("rowset");
                List<Element> rows = XmlUtility.getChildren(rowset, "row");
                // These locals hide the instanceId and envId fields; the fields arrive here as the
                // two parameters.
                String serverName = null, envId = null, instanceId=null;
                boolean bAdd = false;
                
                for (int counter = 0; counter < rows.size(); counter++) {
                    Element row = rows.get(counter);
                    serverName = row.getChildText("SERVER_NAME");
                    instanceId = row.getChildText("INSTANCE_ID");
                    envId = row.getChildText("ENV_ID");
                    
                    bAdd = false;
                    
                    // A row matches on its instance ID first and on its environment ID otherwise;
                    // either match is enough, and a null parameter never matches.
                    if (instanceIdParam != null && instanceIdParam.equals(instanceId)){
                		bAdd = true;
                    }
                    else if (envIdParam != null && envIdParam.equals(envId)){
                		bAdd = true;
                    }
                    
                    // Several definitions can share one server, so the server is added once and
                    // keeps the order of its first match.
                    if (bAdd && !serversList.contains(serverName)){
                    	serversList.add(serverName);
                    }
                    
                }
                FpLogger.getLogger().fine("-1", "Got collectors servers list for sending Smartlink notifications", null);
                
                return serversList;
	    }
	    catch(Exception e){
	    	FpLogger.getLogger().severe("7020052","Problem in getting servers data",null,e);
	    	throw new PssInternalException(e);
	   }
    	
    }
    	
    	/*
         * Check the response from the DB for error.
         */
        private boolean isErrorResponse(Element response) {
            Element errorBlock = response.getChild("error");
            // The response must carry an error element with a numeric code; a missing element or a
            // non-numeric code throws instead of returning.
            String error = errorBlock.getChildText("code");
            // Any code other than 0 counts as an error.
            return (new Integer(error).intValue() != 0);
        }


}

package com.sydalia.j2ee.focalpoint.smartlink;

import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * We can send the notification for the collectors the Element which holds its data. Send 
 * notification to the collector : "je-smartlink-collector-notify"
 * 
 */
public class SmartlinkCollectorNotifierThread implements Runnable
{
  private static final String COLLECTOR_NOTIFICATION = "je-smartlink-collector-notify";
  private String instanceId = null;
  private String envId = null;

  /**
   * Constructor
   * @param instanceId
   * @param envId
   */
  public SmartlinkCollectorNotifierThread(String instanceId,String envId)
  {
    this.instanceId = instanceId;
    this.envId = envId;
  }
  
  /**
   * Main run function
   */
  public void run()
  {
    sendNotificationsToRelevantCollectors();
  }
  
  /**
   * Based on the given instanceId or envId, notify the appropriate collectors with the
   *   needed Smartlink collection details
   */
  private void sendNotificationsToRelevantCollectors()
  {
    try
    {
      /*
       * Get the relevant list of collector servers that need to be notified
       */
      List<String> relevantCollectorServersList = this.getInstanceServers(this.instanceId,this.envId);
      
      // Each server is notified in turn; a failure for one server is logged and the loop
      // continues, so servers later in the list still get the notification for this change.
      for(int counter=0;counter<relevantCollectorServersList.size();counter++)
      {
        String collectorServerName = relevantCollectorServersList.get(counter);
        
        /*
         * Send a notification to the collectors regarding the current change in instanceId or envId
         */
        try
        {
          notifyCollector(collectorServerName);
        }
        catch(PssInternalException pie)
        {
          // Already logged in notifyCollector; go on with the next server.
        }
      }
    }
    catch(PssInternalException pie)
    {
      // Failures are only logged here, because run() cannot throw checked exceptions and nothing
      // else watches this thread.
      FpLogger.getLogger().severe("7020068",
          "Failed to sent Smartlinik notifications to collectors for: ",
          new String[] {SmartlinkConfigNotifier.getInstanceOrEnvDetails(this.instanceId, this.envId)});
    }    
  }

  /**
   * Notify a collector server with the default collection data
   * @param collectorServerName
   * @throws PssInternalException
   */
  private void notifyCollector(String collectorServerName) throws PssInternalException
  {    
    // Every collector gets the same shared static request document from SmartlinkConfigNotifier.
    // If that document failed to parse at class load, this passes null.
    ClientData clientData = new ClientData(SmartlinkConfigNotifier.getCollectorNotificationRequestDoc());
    
    // The collector's service address is built from its server name, e.g. server "app1" gives
    // "/server_n_code/app1/IN".
    String serviceAddress = "/server_n_code/" + collectorServerName + "/IN";
    
    try
    {
      ClientRequestor clientRequestor = new ClientRequestor(COLLECTOR_NOTIFICATION,serviceAddress);
      
      // The reply is assigned but never inspected, so success means only that no
      // CommunicationException was thrown.
      clientData = clientRequestor.sendAndReceive(clientData);
      
      FpLogger.getLogger().fine("-1","Sent Smartlink notification to collector server " + collectorServerName,null); //$NON-NLS-1$
    }
    catch(CommunicationException ce)
    {
      FpLogger.getLogger().severe("7020051",
          "Cannot send notification to:",
          new String[] {collectorServerName},ce);
      // Wrapping the exception passes the failure up to sendNotificationsToRelevantCollectors,
      // which logs nothing more and goes on with the remaining notifications.
      throw new PssInternalException(ce);
    }
  }

  
  /**
   * Get a list containing the names of all collectors that are relevant to this definition
   * @param instanceIdParam
   * @param envIdParam
   * @return
   * @throws PssInternalException
   */
  private List<String> getInstanceServers(String instanceIdParam, String envIdParam) throws PssInternalException
  {
    List<String> serversList = new ArrayList<String>();
    
    try
    {
      QueriesBuilder queriesBuilder = new QueriesBuilder("hsql",true);
      
      // The query is not filtered by instance or environment, so every Smartlink definition row is
      // fetched and matched in the loop below.
      queriesBuilder.addPreDefinedRequest("smartlinkId",
            "GetSmartlinkDefinitions", //$NON-NLS-1$
            "in_je_predefined_queries.xml",null,null,null);
      
      Document doc = queriesBuilder.sendRequestToFocal();
      
      // isErrorResponse throws if the reply has no error/code child or has a non-numeric code.
      // That exception is caught below and wrapped like any other failure.
      if(this.isErrorResponse(doc.getRootElement()))
        throw new PssInternalException("Unable to run predefined query."); //$NON-NLS-1$
      
      Element rowsets = doc.getRootElement();
      Element rowset = rowsets.getChild("rowset");
      List<Element> rows = XmlUtility.getChildren(rowset,"row");
      
      String serverName = null;
      String envId = null;
      String instanceId = null;
      
      for(int counter=0;counter<rows.size();counter++)
      {
        Element row = rows.get(counter);
        
        serverName = row.getChildText("SERVER_NAME");  
        instanceId = row.getChildText("INSTANCE_ID");  
        envId      = row.getChildText("ENV_ID");
        
        boolean addServer = false;
        
        // A row is selected by its instance id first and by its environment id second. A null
        // parameter never matches, even when the row's column is missing.
        if (instanceIdParam!=null && instanceIdParam.equals(instanceId))
          addServer = true;
        else if(envIdParam!=null && envIdParam.equals(envId))
          addServer = true;
        
        // A server is added once even if several definitions match it. List.contains keeps the
        // first-seen order, at a cost of O(n) per row.
        if(addServer && (!serversList.contains(serverName)) )
          serversList.add(serverName);
      }
      
      FpLogger.getLogger().fine("-1","Got collectors servers list for sending Smartlink notifications",null); //$NON-NLS-1$
    }
    catch(Exception e)
    {
      FpLogger.getLogger().severe("7020052",
          "Problem in getting servers data",
          null,e);
      
      throw new PssInternalException(e);
    }
    
    return serversList;
  }
  
  
  /**
   * Check if the response is an error response of not
   * @param response
   * @return
   */
  private boolean isErrorResponse(Element response)
  {
    Element errorBlock = response.getChild("error");
    
    String error = errorBlock.getChildText("code"); //$NON-NLS-1$
    // Any non-zero code counts as an error. A missing code causes a NumberFormatException rather
    // than a false result.
    return ((new Integer(error)).intValue() != 0); 
  }
}

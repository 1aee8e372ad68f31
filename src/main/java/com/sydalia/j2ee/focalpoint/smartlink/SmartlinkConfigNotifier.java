package com.sydalia.j2ee.focalpoint.smartlink;

import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.DataProvider.DataInterface;
import com.sydalia.shared.util.sync.SyncComm.DstMsgHandler;

import java.io.StringReader;
import java.sql.Timestamp;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/**
 * This class implements the SYNC subscriber interface (DstMsgHandler)<br>
 * It is called whenever Smartlink related definitions (instance or environment) are
 *      inserted, updated or deleted.<br>
 *      <br>
 *      Based on the updated/inserted/deleted rows,
 *      this class will notify the correct servers
 *      to update their Smartlink collection plan .
 *      So basically, this class will call 
 *      SmartlinkCollectorNotifierThread to handle the collector notifications.
 *      Top level operations are :<br>
 *      1.Find relevant Smartlink collectors (by 
 *        executing focal point pre-defined query on FP 'hsql')<br>
 *      2. Notifying each one of the collector servers by sending them
 *         the collector notification request document.
 */
public class SmartlinkConfigNotifier extends DstMsgHandler
{
  private static final String INCE_ID = "INCE_ID"; //$NON-NLS-1$
  private static final String INEN_ID = "INEN_ID"; //$NON-NLS-1$
  private static final String INII_INCE_ID = "INII_INCE_ID"; //$NON-NLS-1$
  
  /**
   * The notification carries only an empty root element. Collectors receive no instance or
   * environment details in the body.
   */
  private static final String COLLECTOR_NOTIFICATION_REQUEST_DOC_XML = "<root />"; //$NON-NLS-1$
  
  private static Document collectorNotificationRequestDoc = null;

  /* (non-Javadoc)
   * Init the required XML template that will be sent as part of the
   * notification to the collectors
   */
  static
  {
    // This check is always true when the static initializer runs, so the document is parsed
    // exactly once per class load.
    if(collectorNotificationRequestDoc==null)
      initCollectorNotificationRequestDoc();
  }
  /**
   * Default constructor for this instance
   * @throws PssInternalException
   */
  public SmartlinkConfigNotifier() throws PssInternalException
  {
    
  }

  /**
   * Initialize the XML Document which will be used in this class
   * Right now the value for this document will be an empty document
   */
  private static void initCollectorNotificationRequestDoc()
  {
    try
    {
      SAXBuilder builder = new SAXBuilder();
      StringReader sr = new StringReader(COLLECTOR_NOTIFICATION_REQUEST_DOC_XML);
      collectorNotificationRequestDoc = builder.build(sr);
    }
    catch(Exception e)
    {
      FpLogger.getLogger().severe("7020050",
          "Could not parse the collector notification message document",
          null,e);      
    }
  }
  
  /**
   * Get the SmartlinkConfigNotifier's collector notification XML document
   * @return
   */
  public static Document getCollectorNotificationRequestDoc()
  {
    // One Document instance is shared across all notifier threads, so callers must not modify it.
    return collectorNotificationRequestDoc;
  }

  
  /**
   * Get the key column from the data object.<br>
   *   Start the thread that will send the notifications<br>
   *   This means, we are basically calling the SmartlinkCollectorNotifierThread 
   *     Thread to run the needed vertical actions
   */
  protected void handleUpdateEvent(DataInterface data) throws PssInternalException
  {
    String envId = null;
    String instanceId = null;
    
    /*
     * Get the parameters that we want to pass to the thread that will
     *   handle the collection details notification 
     */
    Object envIdObj = data.getFieldValue(INEN_ID);
    // INCE_ID takes precedence over INII_INCE_ID when both are present. The app-tiers column is
    // used only when INCE_ID is null.
    Object instanceIdObj = data.getFieldValue(INCE_ID);
    Object instanceIdObjFromAppTiersTable = data.getFieldValue(INII_INCE_ID);
    
    // The field values are expected to be Number instances. Any other type throws
    // ClassCastException out of the SYNC callback.
    if(envIdObj!=null)
      envId = ((Number)envIdObj).toString();
    if(instanceIdObj!=null)
      instanceId = ((Number)instanceIdObj).toString();
    else if(instanceIdObjFromAppTiersTable!=null)
      instanceId = ((Number)instanceIdObjFromAppTiersTable).toString();
    
    String logMsg = "Started handling SYNC update event for " + //$NON-NLS-1$
    SmartlinkConfigNotifier.getInstanceOrEnvDetails(instanceId, envId);
    
    FpLogger.getLogger().fine("-1",logMsg,null);
    
    /*
     * We should check if we should notify the collector servers
     */
    if((envId!=null) || (instanceId!=null))
    {
      SmartlinkCollectorNotifierThread smtCollectorNotifierThread = 
                   new SmartlinkCollectorNotifierThread(instanceId, envId);
      
      /*
       * Start the collector notifier thread
       */
      Thread t = new Thread(smtCollectorNotifierThread);
      // Notification runs on a new unmanaged thread, so the SYNC callback returns without waiting
      // for collectors. A burst of events starts one thread per event.
      t.start();
    }
    
    logMsg = "Completed handling SYNC update event for " + //$NON-NLS-1$
            SmartlinkConfigNotifier.getInstanceOrEnvDetails(instanceId, envId);
      
    FpLogger.getLogger().fine("-1",logMsg,null);
  }

  /**
   * Handles a SYNC insert message by notifying the relevant collectors<br>
   * 
   * @param data - source DB data
   * @return success code (always 1)
   */
  public int insert(DataInterface data) throws PssInternalException
  {
    FpLogger.getLogger().fine("-1","Got Smartlink insert message",null); //$NON-NLS-1$
    
    // Insert, delete and update are handled identically. The collectors are sent the same
    // notification whichever operation occurred.
    handleUpdateEvent(data);
    
    return 1;
  }
  
  /**
   * Handles a SYNC delete message by notifying the relevant collectors<br>
   * @param data - source DB data
   * @return success code (always 1)
   */
  public int delete(DataInterface data) throws PssInternalException
  {
    FpLogger.getLogger().fine("-1","Got Smartlink delete message",null); //$NON-NLS-1$
    
    handleUpdateEvent(data);
    
    return 1;
  }
    
  /**
   * Handles a SYNC update message by notifying the relevant collectors<br>
   * @param data - source DB data
   * @return success code (always 1)
   */
  public int update(DataInterface data) throws PssInternalException
  {
    FpLogger.getLogger().fine("-1","Got Smartlink update message",null); //$NON-NLS-1$
    
    handleUpdateEvent(data);
    
    return 1;
  }

  /**
   * Unsupported.<br>
   * @param timeStamp
   */
  public void setDstMaxUpdateTime(Timestamp timeStamp)
  {
  }
  
  /**
   * Unsupported.<br>
   */
  public void openTransaction()
  {
  }
  
  /**
   * Unsupported.<br>
   */
  public void commitTransaction() throws PssInternalException
  {
  }
  
  /**
   * Unsupported.<br>
   */
  public void cancelTransaction()
  {
  }
  
  /**
   * Unsupported.<br>
   */
  public void cleanup()
  {
  }
  
  /**
   * Unsupported.<br>
   */
  public int deleteAll()
  {
    return 0;
  }

  /**
   * Returns a zero (epoch) timestamp.<br>
   */
  public Timestamp getDstMaxUpdateTime()
  {
    // Returning epoch means this handler reports that it has never received updates.
    return new Timestamp(0);
  }
  
  /**
   * Returns true - this handler is valid.<br>
   */
  public boolean isValid()
  {
    return true;
  }
  
  /**
   * Unsupported.<br>
   */
  public boolean setDependencies(TaskParameters taskParameters)
  {
    return true;
  }
  
  /**
   * Get strings that describes the instance details
   * @param instanceId
   * @param envId
   * @return
   */
  static String getInstanceOrEnvDetails(String instanceId, String envId)
  {
    // The result is empty when both ids are null, and otherwise starts with a leading space, e.g.
    // " instanceId: 5 environmentId: 2".
    StringBuffer instanceOrEnvDetailsSbf = new StringBuffer();

    if (instanceId != null)
        instanceOrEnvDetailsSbf.append(" instanceId: ").append(instanceId);
    if (envId != null)
        instanceOrEnvDetailsSbf.append(" environmentId: ").append(envId);

    return instanceOrEnvDetailsSbf.toString();
  }

}

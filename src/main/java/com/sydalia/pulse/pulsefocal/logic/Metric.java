/*
 * Holds one monitored metric: its configuration, its latest sample, its item rows and the actions
 * defined for it, and turns samples into queued actions. A caller first feeds a sample to
 * updateSample, which shifts alert into prevStatus, counts how many samples in a row kept the same
 * alert and rebuilds metricItems. sendActions then asks isActionToBePerformed about each
 * ActionDefinition and builds an Action through createAction for the ones that pass. Each create
 * method expands $-placeholders in the action text through translateDynamicParam, whose output
 * format (plain table, HTML table, SNMP tokens or quoted program arguments) depends on the action
 * type. HistoricalData separately keeps a time window of past alerts and writes aggregate counts
 * back into the sample Elements.
 */
package com.sydalia.pulse.pulsefocal.logic;

import com.sydalia.pulse.pulsefocal.action.ActionsResourceContainer;
import com.sydalia.pulse.pulsefocal.action.ActionsTableHeader;
import com.sydalia.pulse.pulsefocal.action.TableConsts;
import com.sydalia.pulse.pulsefocal.action.mom.MomIntegrationManager;
import com.sydalia.pulse.pulsefocal.action.mom.MomStatus;
import com.sydalia.pulse.pulsefocal.control.FocalController;
import com.sydalia.pulse.pulsefocal.data.DataController;
import com.sydalia.pulse.pulsefocal.snmp.PulseSnmpConfig;
import com.sydalia.pulse.pulsefocal.util.IsChangedItemsContainer;
import com.sydalia.pulse.pulsefocal.util.PssException;
import com.sydalia.pulse.pulsefocal.util.Util;
import com.sydalia.pulse.pulsefocal.xml.Elements;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.time.PsDateFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.axis.types.UnsignedByte;

import www.microsoft.com.EnterpriseManagement.Mom.Connector.V2.AlertInsert;
import www.microsoft.com.EnterpriseManagement.Mom.Connector.V2.Severity;

/**
 * Instances form a two-level tree: a parent sample metric keeps its sub-metrics in m_sons, and
 * several formatters walk that map instead of the parent's own items.
 */
public class Metric {
    
   /**
    * Upper bound for item name columns; it sizes several lists and sets how many blank header
    * slots formatTableValues pre-fills.
    */
   public static final int NUMBER_OF_SUPPORTED_ITEMS = 10;
   public String sonsNames;
   /**
    * Keyed by String and walked in the map's iteration order by every son formatter, so row order
    * in tables and SNMP text follows that order, not insertion order.
    */
   protected Map<String, Metric> m_sons; // This is a map that holds the sons of the 
					 // metric.
    
   public int displayType = DISPLAY;
   public String serverMachineName;
   public String instanceName;
   public String instanceId;
   public String technologyId;
   public String technologyName;
   public String actionStatusChange;
   /**
    * Thresholds are kept as text and only substituted into action text and tables; alert levels
    * themselves come from each sample's alert field.
    */
   public String warningThreshold = "1";
   public String criticalThreshold = "2";
   /**
    * Only element 0 is read, by PrintAlertTracking, which fails if the list is empty while items
    * exist.
    */
   public ArrayList<String> itemNameTextIds = new ArrayList<String>(NUMBER_OF_SUPPORTED_ITEMS);
   public String itemValueTextId;
   public String groupName;
   public String groupId;
   public String minValue;
   public String samplingRate;
   public String samplingPeriod;
   public String dataSource;
   public String api;
   public String includeList;
   public String excludeList;
   public String isEnabled;
   public String isReversed;
   /**
    * One flag per item name column, shared by reference with every MetricItem built from this
    * metric; ItemForSet looks only at flagged columns when deciding whether two items are the
    * same.
    */
   public ArrayList<Boolean> isItemInfluenceChange = new ArrayList<Boolean>(NUMBER_OF_SUPPORTED_ITEMS);
   /**
    * Time fields hold epoch milliseconds as text; "0" means not set and getDateFormat renders it
    * as N/A.
    */
   public String timingBase = "0";
   public String actualSampleTime = "0";
   public String sampleRangeStart = "0";
   public String sampleRangeEnd = "0";
   public String sampleReason = "0";
   /**
    * Set by updateSample to the sample value truncated to two decimals and rendered with
    * Double.toString, e.g. "12.34" or "-9999.0".
    */
   public String value = "0";
   /**
    * Current alert level; starts at GRAY_ALERT (-1) until the first sample.
    */
   public int alert = -1;
   /**
    * Alert level of the sample before the current one; updateSample copies alert here before
    * overwriting alert.
    */
   public int prevStatus = -1;
   public String time = "0";
   /**
    * Created in the constructor and cleared, not dropped, by shutdown, so updateHistory can always
    * reach it.
    */
   protected HistoricalData historicalData = null;

   public String metricId;
   public String metricName;
   public String isList;
   /**
    * Order matters only for sendActions, which stops at the first action that fails to build;
    * later actions in the list are then not sent for that sample.
    */
   public List<ActionDefinition> actionDefinitions = new ArrayList<ActionDefinition>();
   /**
    * Rebuilt and sorted by updateSample when asked to build items; the formatters and tracking
    * read it as the item list of the last sample.
    */
   public List<MetricItem> metricItems = new ArrayList<MetricItem>();

   /**
    * Compared with String.equals against the type constants, so it must be set before any
    * formatter runs.
    */
   public String metricType;

   // Push Parent variables
    
   int ItemCount = 0;
   /**
    * Number of name columns per item row; updateSample allocates one array per column and reads
    * extra names from ITEM_NAME_COLUMN2 onward.
    */
   public int numOfItemNames;
   /**
    * Column-major storage: ItemNames.get(c)[i] is name column c of item i, so item 3 with two
    * columns is get(0)[3] and get(1)[3].
    */
   public ArrayList<String[]> ItemNames = new ArrayList<String[]>(NUMBER_OF_SUPPORTED_ITEMS);
   /**
    * Parallel to the ItemNames arrays; both have ItemCount entries, value already truncated to two
    * decimals and status as the raw numeric text.
    */
   public String[] ItemValue = null;
   public String[] ItemStatus = null;
   
   
   // Tracking data
   final String METRIC_REC = "1";
   final String ITEM_REC = "2";
   final String TRAILER_REC = "9";
   final String DELIMITER = "|";
   /**
    * Fixed labels returned by the apptier and environment lookups for the one special instance id
    * they check.
    */
   private static final String CROSS_APP = "Cross Apptier";
   private static final String CROSS_I3_ENV = "I3 Status";
   /**
    * Reassigned by PrintAlertTracking before each record is written, so it only reflects the last
    * record type written.
    */
   String RecordType = " ";
   String MetricPrevStatus;
   String IsListMetric = "Y";
   String ItemTypeName = "TestItemTypeName";
   String ItemUnitsName = "TestItemUnitsName";
   /**
    * Must be set before tracking, program or message box actions run; each of them reads
    * parentNode.nodeId directly.
    */
   Node parentNode;

   // Send stuff
   long unChangedStatusCounter = 0;
   
   /**
    * Kept in step with actionDefinitions by addActionDefinition and clearActionsOfType;
    * updateSample compares item sets only when it is above zero.
    */
   private int countActionsTriggeredOnItems = 0;
   /**
    * Written by testItemsForAction and read by isActionToBePerformed for actions triggered on
    * items; both keep their value until the next item comparison.
    */
   private boolean yellowItemChanged = false;
   private boolean redItemChanged = false;
   
  
   // Alert levels
   public static final int GRAY_ALERT = -1;
   /**
    * Levels are ordered numerically from gray -1 up to red 2; isActionToBePerformed compares them
    * with <= and setHandledActions with >=, so the numeric order is part of the logic.
    */
   public static final int GREEN_ALERT = 0;
   public static final int YELLOW_ALERT = 1;
   public static final int RED_ALERT = 2;
   public static final int PDT_ALERT = -3;
   public static final int ADT_ALERT = -4;
   public static final int PC_ALERT = -5;
   
   //Metric Item Constants
   public static final int ITEM_NAME_COLUMN = 0;
   /**
    * Column layout of one row in Elements.items: first name, value, status, then further names
    * from index 3; with three name columns the names sit at 0, 3 and 4.
    */
   public static final int ITEM_VALUE_COLUMN = 1;
   public static final int ITEM_STATUS_COLUMN = 2;
   public static final int ITEM_NAME_COLUMN2 = 3;
   
   // Every 60000 ms == 1 minute.
   public static final long MIN_TO_MILISEC = 60000;
    
   // Query const
   public static final int INSERT_MSGBOX_QUERY = 28;

   // display
   public static final int DONT_DISPLAY = 0;
   /**
    * DISPLAY is the default for displayType; IMPORTANT_DISPLAY adds a key-metric marker to mail
    * subjects and message box text.
    */
   public static final int DISPLAY = 1;
   public static final int IMPORTANT_DISPLAY = 2;
  
    
       // actions
   public static final String SNMP_ACTION = "SNMP";
   /**
    * Action type names; createAction and repParam match them case-insensitively, while
    * formatMetricThresholds and getValueStringForActions use exact equals.
    */
   public static final String MAIL_ACTION = "MAIL";
   public static final String MOM_ACTION = "MOM";
   public static final String SCOM_ACTION = "SCOM";
   public static final String PP_PROGRAM_ACTION = "PP_PROGRAM";
   public static final String PF_PROGRAM_ACTION = "PF_PROGRAM";
   public static final String MSGBOX_ACTION = "MSGBOX";
   
   /**
    * Public, static and mutable.
    */
   public static String ITEMS_DELIMITER = "_" ;
   
   // metric types
   public static final String REGULAR = "REGULAR";
   /**
    * sendActions upper-cases metricType and skips any type starting with "SON", so sons never
    * queue actions themselves.
    */
   public static final String UDF_REGULAR = "UDF_REGULAR";
   public static final String PARENT_SAMPLE = "PARENT_SAMPLE";
   public static final String PARENT_SON_SAMPLE = "PARENT_SON_SAMPLE";
   public static final String SON = "SON";
   
   // In Process Status
    
   public static final int IN_PROCESS_STATUS_CLOSE = 0;
   /**
    * sendActions queues actions only while inProcessStatus is neither IN_PROCESS nor CLOSE; with
    * the default OPEN they run.
    */
   public static final int IN_PROCESS_STATUS_IN_PROCESS = 1;
   public static final int IN_PROCESS_STATUS_OPEN = 2;
   
   public int inProcessStatus = IN_PROCESS_STATUS_OPEN;
   /**
    * In-process fields are copied from each sample and written back into every sample by
    * HistoricalData.updateHistory.
    */
   public String inProcessUpdateTime = "0";
   public String inProcessUpdatingUser = "N/A";
   public String inProcessEstimatedTime = "30";
   public String inProcessEventId = null;
   
   public List<?> oldMetricItems = new ArrayList<Object>();
   
   /**
    * Shared with FocalController, so the finerActive checks here follow that logger's level.
    */
   private static LogServices rLogger = FocalController.rLogger; 
   
    /*
     * Constructor
     */
   public Metric() {
	   // Initial capacity 11; setSons may later replace the map entirely.
	   m_sons = new HashMap<String, Metric>(11);
	   historicalData = new HistoricalData();
   }
   
   /**
    * Writes one metric record and, when items exist, one items record, both pipe-delimited,
    * through Util.Track.
    */
   public void PrintAlertTracking() 
   {
	   // The flag passed with the metric record is false only when the last sample reported items;
	   // the items record always passes true.
	   boolean PassToNextFile = true;
	   //Metric Object
	   RecordType = METRIC_REC;
	   
	   if(ItemCount != 0) {
			   PassToNextFile = false;
	   } else {
		   PassToNextFile = true;
	   }
	   
	   String newStatus = "Unsampled";
	   // Same labels as getStatusAlertString, except that unknown levels fall back to "Unsampled"
	   // rather than "UNSAMPLED".
	   switch (alert)
	   {
	   case GRAY_ALERT:
		   newStatus = "Unsampled";
		   break;
	   case GREEN_ALERT:
		   newStatus = "Normal";
		   break;
	   case YELLOW_ALERT:
		   newStatus = "Near Critical";
		   break;
	   case RED_ALERT:
		   newStatus = "Critical";
		   break;
       default:
		   newStatus = "Unsampled";   
       }
	   
	   String oldStatus = "Unsampled";
	   switch (prevStatus)
	   {
	   case GRAY_ALERT:
		   oldStatus = "Unsampled";
		   break;
	   case GREEN_ALERT:
		   oldStatus = "Normal";
		   break;
	   case YELLOW_ALERT:
		   oldStatus = "Near Critical";
		   break;
	   case RED_ALERT:
		   oldStatus = "Critical";
		   break;
       default:
		   oldStatus = "Unsampled";   
       }
	   
	   // Field order: type, formatted time, machine, technology id and name, instance id and name,
	   // group, node id, metric id and name, value, both thresholds, new and old status, list
	   // flag, item count; the time is the sample epoch plus Util.syncI3Time(), and time must
	   // parse as a long.
	   Util.Track(
			   RecordType + DELIMITER + 
			   PsDateFormat.format(new Date(Long.parseLong(time) + Util.syncI3Time())) + DELIMITER +
			   serverMachineName + DELIMITER + 
			   technologyId + DELIMITER + 
			   technologyName + DELIMITER + 
			   instanceId + DELIMITER + 
			   instanceName + DELIMITER + 
			   groupName + DELIMITER + 
			   parentNode.nodeId + DELIMITER +
			   metricId + DELIMITER + 
			   metricName + DELIMITER + 
			   value + DELIMITER + 
			   warningThreshold + DELIMITER + 						 
			   criticalThreshold + DELIMITER + 
			   newStatus + DELIMITER + 
			   oldStatus + DELIMITER + 
			   isList + DELIMITER +
			   metricItems.size() + DELIMITER 
			   		  , PassToNextFile); 
	   
	   // The gate is metricItems.size(), while PassToNextFile above is based on ItemCount; the two
	   // can differ when items were not rebuilt.
	   if (metricItems.size() > 0)
	   {
		   //Metric Item object
		   RecordType = ITEM_REC;
		   StringBuffer ItemString = new StringBuffer();
		   ItemString.append(RecordType + DELIMITER);
		   // Header of the items record: type, first item-name text id, value text id, then one
		   // field per item.
		   ItemString.append(itemNameTextIds.get(0) + DELIMITER);
		   ItemString.append(itemValueTextId + DELIMITER);

		   // Each item is rendered by getTrackingItem with the same pipe delimiter, so an item
		   // contributes several pipe-separated fields.
		   for (int i = 0; i < metricItems.size(); i++)
			   
		   {
			   String itemNames = getTrackingItem(i ,this ,DELIMITER);
			   ItemString.append(itemNames + DELIMITER);
		   }
		   String itemsStr = ItemString.toString();
		   // Newlines become spaces so each record stays on one line.
		   itemsStr = itemsStr.replace('\n',' ');
		   
		   Util.Track(itemsStr, true);
		   

	   }
   }
   
   /**
    * This method submits a cleanup (information) alert for each MOM action of this metric.
    */
   public void cleanup() {
     //Iterate over the metric's action definitions
     Iterator<ActionDefinition> iter = actionDefinitions.iterator();
     // The type check here is case-sensitive "MOM", unlike createAction.
     while (iter.hasNext()) {
       ActionDefinition actionDefinition = iter.next();
       if (actionDefinition.getActionType().equals("MOM")) {
         MomIntegrationManager momManager = LogicController.actionManager.getMim();
         // When insertion is not possible at all, the method logs and returns, so the remaining
         // actions are not tried.
         if (!momManager.canRunInsertion()) {
           rLogger.log(LogServices.WARNING, "3590035" , "", new Object[]{metricName});
           return;
         }
         AlertInsert alertInsert = MomAction.createAlertInsert(this);
         alertInsert.setSeverity(Severity.Information);
         alertInsert.setResolutionState(new UnsignedByte(255L));
         int status = momManager.insertAlert(alertInsert);
         // A failed insert for one action is logged and the loop moves on to the next MOM action.
         if (status != MomStatus.MOM_CONNECTED) {
           rLogger.log(LogServices.WARNING, "3590035" , "", new Object[]{metricName});
           continue;
         }

         rLogger.config("3590036" , "", new Object[]{metricName});
       }
     }
   }

    /** 
     * Adds a new action to the metric.
     **/
   void addActionDefinition(ActionDefinition actionDefinition) {
	    // For a list metric with an entry in Util.metricsWithActionsTriggeredOnItems, every added
	    // action is forced to trigger on items; the counter then counts every flagged action,
	    // forced or set beforehand. isList must be non-null.
	    IsChangedItemsContainer container = Util.metricsWithActionsTriggeredOnItems.get(metricId);
	    if (isList.equalsIgnoreCase("Y") && container != null)
	    	actionDefinition.m_triggeredOnItems = true;
	    if (actionDefinition.m_triggeredOnItems)
	    	countActionsTriggeredOnItems++;
        actionDefinitions.add(actionDefinition);
    }

    /** 
     * Analyzes a test action - creates it and sends it to the
     * action manager's priority queue.
     **/
    public void handleTestAction(ActionDefinition actionDefinition) {
     	// Queues the action as urgent and skips isActionToBePerformed, the SON check and the
     	// in-process check; build or queue failures are only logged.
     	Action action = null;

        try {
            action = createAction(actionDefinition);
        } catch (Exception ex) {
            rLogger.log(LogServices.INFO, "3570027" , ex);
            return;
        }

        // in case of exception while creating the action.
        if (action == null) {
            return;
        }
	
	 try {
	     LogicController.actionManager.addAction(action,true);
	     if (FocalController.rLogger.finerActive()){
	         rLogger.finer("3570028: added an action to the queue");
	     }
	       
	 } catch (Exception ex) {
	     rLogger.log(LogServices.INFO, "3570029" , ex);
	 }    
     
    }
    
    /** Iterate over the metric's actions and sends them to be
     * analyzed.
     * @param isUrgent - in case of urgent action, will be added to the
     * actionManager's priority queue, otherwise will be added to the 
     * normal queue. 
     **/ 
    protected synchronized void sendActions(boolean isUrgent) {
        // Type test is on the upper-cased value, so "son" or "SON_X" also skip all actions.
        if (! EnhancedString.upper(metricType).startsWith("SON")) {
            // Metrics marked in process or closed send nothing, including no tracking record.
            if (inProcessStatus != IN_PROCESS_STATUS_IN_PROCESS && inProcessStatus != IN_PROCESS_STATUS_CLOSE) {
                Action action = null;
	        // iterating over the actions.
                Iterator<ActionDefinition> iter = actionDefinitions.iterator();
                while (iter.hasNext()) {
                    ActionDefinition actionDefinition = iter.next();
                    
		            // in case the action shouldn't be performed.
		            if (false == isActionToBePerformed(actionDefinition)) {
		                continue;
		            }
		
		            // Marked handled before the build, so a definition whose build yields null,
		            // such as a disabled mail type, still counts as handled until
		            // setHandledActions resets it.
		            actionDefinition.m_actionHandled = true ;
                    try {
                        action = createAction(actionDefinition);
                    } catch (Exception ex) {
                        rLogger.log(LogServices.INFO, "3570030" ,
                                new Object[]{actionDefinition.m_actionType, metricName, instanceName,
                                        ex.getMessage()},
                                ex);
                        // An exception ends the whole call: later definitions are not sent and the
                        // tracking record is skipped for this sample.
                        return; // stop running the loop on the first failure.
                    }
                
                    // in case of exception while creating the action.
                    if (action == null) {
                        // createAction returns null for unknown types and for types switched off
                        // in Util.
                        continue;
                    }
                
                    try {
                        if (rLogger.finerActive()) {
                            rLogger.finer("3570031" + ": Adding action to Action manager - " + action);
                        }

                        // Queue failures are only logged at finer level, and the loop goes on with
                        // the next definition.
                        LogicController.actionManager.addAction(action,isUrgent);
                    } catch (Exception ex) {
                        if (rLogger.finerActive()) {
                            rLogger.finer("3570032" + ": Error adding an Action to the queue  - queue might be full");
                        } 
                    }    
                }
                // print alert printTracking
                if (true == Util.pulseTracking) PrintAlertTracking();
            }
        }    
    }    
      
   
   /**
    * This method creates the right action class as the type of action
    * implies.
    * @throws PssException - in case the action can't be created.
    **/
   protected Action createAction(ActionDefinition actionDefinition)
           throws PssException {
       // Dispatches on the definition's type, matched case-insensitively; an unmatched type leaves
       // action null, which sendActions and handleTestAction skip.
       String actionType;
       Action action = null;
   
       actionType = actionDefinition.getActionType();
       
       if (actionType.equalsIgnoreCase(MAIL_ACTION)) {
	      action = createMailAction(actionDefinition);
       } else if (actionType.equalsIgnoreCase(PF_PROGRAM_ACTION)) {
	      action = createProgramAction(actionDefinition);
       } else if (actionType.equalsIgnoreCase(PP_PROGRAM_ACTION)) {
	      action = createInstanceAction(actionDefinition);
       } else if (actionType.equalsIgnoreCase(MSGBOX_ACTION)) {
	      action = createMsgBoxAction(actionDefinition);
	   } else if (actionType.equalsIgnoreCase(SNMP_ACTION)) {
          action = createSNMPAction(actionDefinition);
	   } else if (actionType.equalsIgnoreCase(MOM_ACTION)) {
          action = createMOMAction(actionDefinition);
       } else if (actionType.equalsIgnoreCase(SCOM_ACTION)) {
          action = createSCOMAction(actionDefinition);
       } 
       return action;
   }

   /**
    * This method creates an mail action/
    * @throws SecurityException - in case of a security violation.
    * @throws PssException - in case the action can't be created.
    **/
   protected MailAction createMailAction(ActionDefinition actionDefinition)
           throws SecurityException, PssException {
       // Returns null rather than throwing when mail is switched off, so the caller just skips it.
       MailAction mailAction = null;
       // in case that running mail is prohibited.
       if (false == Util.pulseRunMail) {
	      if (rLogger.finerActive()) {
              rLogger.finer("3570033" + ": User isn't allowed to send mail. (see registry mail permissions) ");
          } 
	      return null;
       }

       // The recipient list comes straight from the definition's parameters.
       String from = Util.mailFrom;
       String to = actionDefinition.m_parameters;
       String subject; 
	   // For test actions the lasting-period field carries the subject text; metrics whose
	   // technology name is exactly "SMT" use the application-metric subject.
	   if (actionDefinition.m_alertStatus.equalsIgnoreCase("TEST")) {
	 	  subject = actionDefinition.m_lastingPeriod;
	   } else if (technologyName.equals("SMT")) {
	 	  subject = Util.mailSubjectForApplicationMetrics;
	   } else {
	 	  subject = Util.mailSubject;
	   }
       // The marker is added before translation, so it passes through placeholder expansion with
       // the rest of the subject.
       if (displayType == IMPORTANT_DISPLAY) subject = subject + " - Key Metric !";
 
       try {
           // Subject and body are both expanded with MAIL_ACTION rules, so values go in verbatim
           // without quoting or blank replacement.
           subject = translateDynamicParam(subject, this, MAIL_ACTION);
	   String msgText = translateDynamicParam(actionDefinition.m_definitionText, this, MAIL_ACTION);
       // For HTML mail, newlines become break tags and the body is wrapped in one styled
       // paragraph; plain text is left as is.
       if (Util.contentType.equals("text/html")) {
     	   // Replace Newline characters with the HTML break tag
     	   msgText = msgText.replaceAll("\n", "<br />");
           msgText = "<p style=\"font-family: Arial, sans-serif; font-size=9pt\">" + msgText + "</p>";
	   }
       String host = Util.mailServer;
		 // The empty-host exception is thrown inside the try, so callers receive it as
		 // PssException 99075 like any other failure here.
		 if (host.equals("")) {
		     rLogger.log(LogServices.WARNING, "3570034" );
		     throw new IllegalArgumentException("Error getting host mail server: No host");
		 }
		 
		 String port = Util.mailPort;
		 String ssl = Util.mailSsl;

		 // Create Mail Action
		 mailAction = new MailAction(msgText, from, to, subject, host, port, instanceName, metricName,
								serverMachineName, ssl);
       return mailAction;
       } catch (Exception e) {
	       rLogger.log(LogServices.WARNING, "3570035" , e);
	       throw new PssException(99075,
			                      "Metric: createMailAction",
			                      "Error creating Mail action.");
       }
   }


   /**
    * This method creates a program action.
    * @throws SecurityException - in case of a security violation.
    * @throws PssException - in case the action can't be created.
    **/
   protected ProgramAction createProgramAction(ActionDefinition
                                                 actionDefinition) throws SecurityException,
													   	  PssException {
       // Every failure, including the permission check below, is turned into PssException 99075 by
       // the catch.
       ProgramAction programAction = null;
       try {
           // in case that running program is prohibited.
           if (false == Util.allowRunFocalPrograms) {
               if (rLogger.finerActive()) { 
                   rLogger.finer("3570036" + ": User isn't allowed to run program on the "+
                		   "InformFocal server:" +actionDefinition.getDefinitionText());
               }
               // Thrown inside the try, so the caller sees a PssException, not a
               // SecurityException.
               throw new SecurityException("User isn't allowed to run program on"+
            		   " the InformFocal server:" + actionDefinition.getDefinitionText());
}
           
           String program = actionDefinition.getDefinitionText();
           // Expansion uses program rules, which quote each value; Util.securityCheck runs after
           // expansion, so the substituted values pass through it too before the path prefix is
           // added.
           program = translateDynamicParam(program, this, PF_PROGRAM_ACTION);
           program = Util.securityCheck(program);
           programAction = new ProgramAction(Util.USER_PROGRAM_PATH+program, instanceName, metricName, serverMachineName);
	   return programAction;
       } catch (Exception e) {
           rLogger.log(LogServices.WARNING, "3570037" , e);
           throw new PssException(99075,
                                  "Metric: createProgramAction",
                                  "Error creating Program action.");
       }
   }

   /**
    * This method creates an instance action.
    * @throws SecurityException - in case of a security violation.
    * @throws PssException - in case the action can't be created.
    **/
   protected InstanceAction
              createInstanceAction(ActionDefinition
                                    actionDefinition) throws SecurityException, PssException {
       // Unlike createProgramAction, a disabled permission here leaves as a SecurityException,
       // because the check sits outside the try.
       InstanceAction pointProgramAction = null;
       String program = "";

       // in case that running point program is prohibited.
       if (false == Util.allowRunPointPrograms) {
	      if (rLogger.finerActive()) {
	          rLogger.finer("3570038" + ": User isn't allowed to run program on instance-(" + instanceName + "):" +
                       actionDefinition.getDefinitionText());
	      }
	      // sendActions catches this as a general Exception and stops its loop.
	      throw new SecurityException("User isn't allowed to run program on " +
				  "instance-(" + instanceName + "):" + actionDefinition.getDefinitionText());
       }

       // Only the expansion is guarded; a null parentNode below throws an unchecked exception to
       // the caller.
       try {
           program = actionDefinition.getDefinitionText();
	        program = translateDynamicParam(program, this, PP_PROGRAM_ACTION);
       } catch (Exception e) {
              rLogger.log(LogServices.WARNING, "3570039" , e);
                throw new PssException(99071,
                              "Metric: createPointProgramAction",
                             "Error creating PointProgram action.");
       }

       // Create Point Program Action
       pointProgramAction = new InstanceAction(program, instanceName,
			       	                          metricName, serverMachineName,
			       	                          metricId, parentNode.nodeId);
       return pointProgramAction;
   }

   /**
    * Builds an Elements record holding the expanded text plus ids and the alert, then wraps it in
    * a MessageAction; failures become PssException 98071.
    */
   protected MessageAction createMsgBoxAction(ActionDefinition
                                              actionDefinition) throws PssException {
      MessageAction messageAction = null;
      Elements element = new Elements();
      
      try {
	 // Build message box text.
	 String msgbox = "";
         // Key-metric header goes before the expanded definition text.
         if (displayType == IMPORTANT_DISPLAY) msgbox = msgbox + "\n  -- Key Metric Alert --\n";
         msgbox = msgbox + translateDynamicParam(actionDefinition.getDefinitionText(), this, MSGBOX_ACTION);
	 element.indicator_id = metricId;
	 element.instance_id = String.valueOf(instanceId);
	 // Stamped with the current time, not the sample time.
	 element.actual_sample_time = Long.toString(Util.getCurrentTime());
	 element.alert = String.valueOf(alert);
	 element.node_id = parentNode.nodeId;
	 // message box text
	 element.text = msgbox;
      } catch (Exception e) {
	 rLogger.log(LogServices.WARNING, "3570040" ,
		                new Object[] {element.indicator_id, element.node_id}, e);
	 throw new PssException(98071,
	       	                "Metric: createMsgBoxAction",
	       	                "Error creating message box action.");
      }

      // Create message box action.
      messageAction = new MessageAction(element, actionDefinition.m_definitionText,
	 	                                    instanceName, metricName, serverMachineName);
      return messageAction;
   }
   
   /**
    * Create SNMP action.
    */
   protected SnmpAction createSNMPAction(ActionDefinition actionDefinition) {
       // No permission check here; whether SNMP actions fire is decided only by
       // isActionToBePerformed.
       SnmpAction snmpAction = null;
       snmpAction = new SnmpAction(this); 
       
       return snmpAction;
   
   }
   
   /**
    * Create MOM action.
    */
   protected MomAction createMOMAction(ActionDefinition actionDefinition) {
       // Null when MOM is not enabled, which callers treat as nothing to send.
       if (false == Util.pulseRunMom) {
  	      if (rLogger.finerActive()) {
  	          rLogger.finer("Mom is not integrated. Go to alerts general settings, mom tab, and integrate mom to alerts ");
  	      } 
  	      return null;
        }

       MomAction momAction = null;
       momAction = new MomAction(this);

       return momAction;
   }

   /**
    * Create SCOM action.
    */
   protected ScomAction createSCOMAction(ActionDefinition actionDefinition) {
       
       // Null when SCOM is not enabled, which callers treat as nothing to send.
       if (false == Util.pulseRunScom) {
           if (rLogger.finerActive()) {
               rLogger.finer("SCOM is not integrated to alerts. Go to alerts general settings, scom tab, and integrate SCOM to alerts ");
           } 
           return null;
        }
       
       return new ScomAction(this);
   }
   
   /**
    * This method checks whether the given action supposed to be performed.
    * 
    */
    protected boolean isActionToBePerformed(ActionDefinition actionDefinition) {
        // Two rule sets: SNMP, MOM and SCOM actions fire on alert changes, while the other types
        // fire when a threshold level is reached and has lasted long enough.
        String actionType = actionDefinition.getActionType();
        rLogger.finer("In Metric isActionToBePerformed(). actionType = " + actionType);
        // in case snmp trap action
	// check if to send trap action only if the alert status changed or all the times
	// according to trap-send-by-alert pulse param
        if (actionType.equalsIgnoreCase(SNMP_ACTION) || actionType.equalsIgnoreCase(MOM_ACTION) ||
            actionType.equalsIgnoreCase(SCOM_ACTION))
        {
        	// The first move from unsampled (-1) to normal (0) never fires a change action.
        	if (-1 == prevStatus && 0 == alert)
        	return false;
        	// MOM actions also need MOM enabled and MomAction.shouldRunForTechnology to accept the
        	// lower-cased technology id.
        	if (actionType.equalsIgnoreCase(MOM_ACTION)) {
        		if (false == Util.pulseRunMom) {
        	    	if (rLogger.finerActive()) {
        	            rLogger.finer("3570033" + ": User isn't integrated with MOM server. (see registry MOM permissions) ");
        	        } 
        	            return false;
        	     }
        		String technology = EnhancedString.lower(technologyId);

        	    if (!MomAction.shouldRunForTechnology(technology)) return false;
        	}
        	// A change action that has not fired since its last reset fires regardless of whether
        	// the alert changed.
        	if (!actionDefinition.m_actionHandled)
        	{
        		return true;
        	}
        	if (actionType.equalsIgnoreCase(SNMP_ACTION))
        	{
		    // For SNMP, an unchanged alert blocks a repeat only when traps are configured to go
		    // out on alert changes; otherwise every sample sends a trap.
		    if (PulseSnmpConfig.getTrapSendByAlert() == PulseSnmpConfig.SEND_TRAP_WHEN_ALERT_CHANGES && getAlert() == getPrevStatus()) {
		        return false;
		    }
        	}
        	else if (actionType.equalsIgnoreCase(MOM_ACTION))
        	{
        		// MOM and SCOM repeat only when the alert differs from the previous sample, e.g.
        		// prev 1 and alert 2 fires, while 2 and 2 does not.
        		if (getAlert() == getPrevStatus())
        		{
        			return false;
        		}
        	}
        	else if (actionType.equalsIgnoreCase(SCOM_ACTION))
        	{
        		if (getAlert() == getPrevStatus())
        		{
        			return false;
        		}
        	}
       
			// Reached by handled actions whose alert changed, and by SNMP when traps go out on
			// every sample.
			return true;
        }

        // Threshold actions need a numeric m_alertStatus; parseInt throws on anything else.
        int alertStatus = Integer.parseInt(actionDefinition.m_alertStatus);
        // Send alerts when possible items get bad
        if (actionDefinition.m_triggeredOnItems)
        	if (alertStatus == Metric.RED_ALERT)
        		return redItemChanged;
        	else
        		return yellowItemChanged;
        // Item-triggered actions return before this point, so alert level, handled flag and
        // lasting period below apply only to the others.
        boolean actionAlertStatusReached = false;

        // The default "true" fires at the action's level or above, e.g. a level-1 action at alert
        // 2; otherwise the alert must equal the level exactly.
        if (Util.getParam("actions/", "consider-critical-as-warning", "true").equals("true")) {
            if (alertStatus <= alert) {
                actionAlertStatusReached = true;
            } else {
               actionAlertStatusReached = false;
            }
        } else {
            if (alertStatus == alert) {
                actionAlertStatusReached = true;
            } else {
                actionAlertStatusReached = false;
            }

        }        

        // in case of a matching alerts 
        if (actionAlertStatusReached) {
            // get the action's lasting period.
            int lastingPeriod = Integer.parseInt(actionDefinition.getLastingPeriod());
            
            // if the action was already activated.
            if (true == actionDefinition.m_actionHandled) {
                    // Once fired, a threshold action stays silent until updateSample sees an alert
                    // change and setHandledActions clears its flag.
                    return false;
            }
            
            // if the lastingPeriod equals to 0 - there's no check. 
            if (lastingPeriod == 0) {
                // A lasting period of 0 fires on the first sample that reaches the level.
                return true;
            }
          
            // else - check if the sample was shown for the required amount
            // of time.
            if (unChangedStatusCounter >= lastingPeriod) {
                // The counter counts samples in a row with the same alert, starting at 1 on a
                // change; with lasting period 3 the action fires on the third such sample.
                return true;
            }
        }
        return false;
    }
        
    // ===========================================================
    // Compares the previous items with the current ones and records
    // whether the set of red items or of yellow items has changed.
    public void testItemsForAction(List<MetricItem> old_MetricItems) {
      // insert items to sets
      // sets are divided by items changing affecting yellow or red alert
      HashSet<ItemForSet> oldSetYellow = new HashSet<ItemForSet>(old_MetricItems.size());
      // Items are split by status: red goes to the red set and every other status, green included,
      // to the yellow set.
      HashSet<ItemForSet> oldSetRed =  new HashSet<ItemForSet>(old_MetricItems.size());
      Iterator<MetricItem> iter = old_MetricItems.iterator();

      // the iterated Elements of items will be put as entries in the hashmaps.
      while(iter.hasNext()) {
        MetricItem item = iter.next();
        // Same split for the previous items.
        if(item.m_itemStatus == Metric.RED_ALERT)
        	oldSetRed.add(new ItemForSet(item));
        else
        	oldSetYellow.add(new ItemForSet(item));
      }
      
      // Same split for the current items.
      HashSet<ItemForSet> newSetYellow = new HashSet<ItemForSet>(metricItems.size());
      HashSet<ItemForSet> newSetRed = new HashSet<ItemForSet>(metricItems.size());
      iter = metricItems.iterator();

      // the iterated Elements of items will be put as entries in the hashmaps.
      while(iter.hasNext()) {
        MetricItem item = iter.next();
        if(item.m_itemStatus == Metric.RED_ALERT)
        	newSetRed.add(new ItemForSet(item));
        else
        	newSetYellow.add(new ItemForSet(item));
      }
      
      // True when some current red item was not red before, judged by ItemForSet equality; items
      // leaving the red set do not set it.
      redItemChanged = !oldSetRed.containsAll(newSetRed);
      // Also true whenever the red set changed, so a new red item raises both flags, e.g. old red
      // {A}, new red {A, B}.
      yellowItemChanged = !oldSetRed.containsAll(newSetRed) ||  !oldSetYellow.containsAll(newSetYellow);
    }
	
  /**
   * Gives a MetricItem set identity based only on its influencing name columns; value and status
   * are ignored.
   */
  class ItemForSet
  {
	  private MetricItem m_item;
	  public ItemForSet (MetricItem item)
	  {
		  m_item = item;
	  }
	  
	  /**
	   * Product of the hash codes of the non-null names in flagged columns; int overflow just
	   * wraps, which keeps the result stable.
	   */
	  @Override
	  public int hashCode()
	  {
		if(m_item == null)
		  return 0;
		  
        // calculate the hash code by multiplying the hashCode's of the keys with
        // each others.
    	int calculatedHash = 1, nullCounter = 0;
    	
 	    // If no column is flagged the product stays 1; the result is 0 only when every column is
 	    // flagged and null.
 	    int numOfItems = m_item.getnumOfItems();
   	    for(int itemIdx=0; itemIdx<numOfItems; itemIdx++)
 	    {
    	  // for numeric properties, such as number of context-switches -
    	  // we don't want a change in them to cause an alert, since it
    	  // changes constantly
 		  if(m_item.getItemiInfluenceChange(itemIdx))
 		  {
    		// Null names are counted rather than multiplied in.
    		if(m_item.getItemName(itemIdx) != null)
    				calculatedHash *= m_item.getItemName(itemIdx).hashCode();
    		else
    				nullCounter++;
 		  }
 	    }
   	      
    	
    	// in case all the keys are null - return 0.
    	if(nullCounter == numOfItems)
    		return 0;
    	else
    		return calculatedHash;
 	  }
	  
	  /**
	   * Casts without a type check, so only ItemForSet arguments are expected.
	   */
	  @Override
	  public boolean equals(Object o)
	  {
		  ItemForSet b = (ItemForSet) o;
		  
		  int numOfItems = m_item.getnumOfItems();
		  // Items with different column counts never match.
		  if(numOfItems != b.m_item.getnumOfItems())
			  return false;
		  
		  // Compares only columns flagged on the other item where both names are non-null; a null
		  // on either side counts as a match.
		  boolean itemEqual = true;
 	      for(int itemIdx=0; itemIdx<numOfItems; itemIdx++)
 	      {
 	    		// for numeric properties, such as number of context-switches -
 	    		// we don't want a change in them to cause an alert, since it
 	    		// changes constantly
 	    	  if(b.m_item.getItemiInfluenceChange(itemIdx))
 	    	  if(b.m_item.itemNames.get(itemIdx) != null)
 	    	  if(m_item.getItemName(itemIdx) != null)
 	    		  itemEqual &= b.m_item.getItemNamei(itemIdx).equals(
 	    				     m_item.getItemNamei(itemIdx));
 	      }
 		
 		  return itemEqual;
	  }
		  
  }
	  
  // ===================================================================
  public String getEnvironmentName(boolean fullList) {
	  // gets the environment names of the instance from the instance cache
	  StringBuffer environmentName = new StringBuffer("");
	  // Joins the instance's environment names from InstanceAppCache; an unknown instance or an
	  // empty list yields an empty string.
	  String environmentNameStr = "";
    
	  // for alert metrics
	  if (instanceId.equals("88")) {
		  return Metric.CROSS_I3_ENV;
	  }
    
	  // Any other id must parse as an int.
	  int instanceIdKey = Integer.parseInt(instanceId);
	  List<String> envs = InstanceAppCache.getInstance().getInstanceEnvironments(instanceIdKey);
	  if (envs != null && envs.size() > 0) {
		  // Full list joins all names with commas, e.g. [A, B] gives "A,B"; otherwise only the
		  // first name is returned.
		  if (fullList) {
			  for (int i = 0; i < envs.size(); i++) {
				  environmentName.append(envs.get(i) + ',');
			  }
			  // Drops the trailing comma left by the loop.
			  environmentName.deleteCharAt(environmentName.lastIndexOf(","));
		  }
		  else {
			  environmentName.append(envs.get(0));			  
		  }
	  }

	  environmentNameStr = environmentName.toString();
	  return environmentNameStr;

  }
  
  // ===================================================================
  public String getApptierName(boolean fullList) {
	  // gets the apptier names of the instance from the instance cache
	  StringBuffer apptierName = new StringBuffer("");
	  // Same shape as getEnvironmentName, but for apptier names from the same cache.
	  String apptierNameStr = "";
    
	  // for alert metrics
	  if (instanceId.equals("88")) {
		  return Metric.CROSS_APP;
	  }
    
	  int instanceIdKey = Integer.parseInt(instanceId);
	  List<String> apps = InstanceAppCache.getInstance().getInstanceApptiers(instanceIdKey);
	  if (apps != null && apps.size() > 0) {
		  if (fullList) {
			  for (int i = 0; i < apps.size(); i++) {
				  apptierName.append(apps.get(i) + ',');
			  }
			  apptierName.deleteCharAt(apptierName.lastIndexOf(","));
		  }
		  else {
			  apptierName.append(apps.get(0));			  
		  }
	  }

	  apptierNameStr = apptierName.toString();
	  return apptierNameStr;

  }
 // ===================================================================
  
  public int getFirstEnvironmentId() {
	  // Needs a numeric instanceId; the id comes straight from InstanceAppCache.
	  int instanceIdKey = Integer.parseInt(instanceId);
	  return InstanceAppCache.getInstance().getInstanceFirstEnvironmentId(instanceIdKey);
  }

  // ===================================================================
   /**
    *  This method translates the dynamic parameters (i.e $METRIC_NAME..) 
    * to the real metric/action value.
    */
    public String translateDynamicParam(String srcStr, Metric metric, String actionType) {
    // Each replacement runs on the output of the previous one, so text inserted by an earlier step
    // is scanned again by the later ones.
    try {
    	// $FORMATTED_ITEMS goes first because its bracketed argument uses $ITEM_VAL_n tokens that
    	// formatTableValues handles itself.
    	srcStr = replaceFormattedItemsParam(srcStr, metric, actionType);
        srcStr = repParam(srcStr, "$METRIC_ID",metric.metricId,actionType);
	    srcStr = repParam(srcStr, "$INSTANCE_ID",metric.instanceId,actionType);
	    srcStr = repParam(srcStr, "$METRIC_NAME",metric.metricName,actionType);
	    srcStr = repParam(srcStr, "$SERVER_MACHINE_NAME",metric.serverMachineName,actionType);
	    srcStr = repParam(srcStr, "$INSTANCE_NAME",metric.instanceName,actionType);
	    srcStr = repParam(srcStr, "$TECHNOLOGY_NAME",metric.technologyName,actionType);
	    srcStr = repParam(srcStr, "$NEAR_CRITICAL_THRESHOLD",metric.warningThreshold,actionType);
	    srcStr = repParam(srcStr, "$CRITICAL_THRESHOLD",metric.criticalThreshold,actionType);
	    srcStr = repParam(srcStr, "$METRIC_SET",metric.groupName,actionType);
	    // Every replacement value is computed before repParam looks for its token, so the cache
	    // lookups and table formatting run even when the text has none of these tokens.
	    srcStr = repParam(srcStr, "$APPTIER_NAME",getApptierName(false),actionType);
	    srcStr = repParam(srcStr, "$APPTIERS_NAME",getApptierName(true),actionType);
	    srcStr = repParam(srcStr, "$METRIC_VALUE",getValueStringForActions(metric,actionType),actionType);
	    srcStr = repParam(srcStr, "$METRIC_ALERT",getStatusAlertString(metric.alert),actionType);
	    srcStr = repParam(srcStr, "$METRIC_STATUS", getStatusAlertString(metric.alert),actionType);	    
	    srcStr = repParam(srcStr, "$METRIC_PROGRESS", getInProcessStatusString(metric.inProcessStatus),actionType);
	    srcStr = repParam(srcStr, "$PROGRESS_UPDATING_USER", metric.inProcessUpdatingUser,actionType);
	    srcStr = repParam(srcStr, "$PROGRESS_UPDATE_TIME", getDateFormat(metric.inProcessUpdateTime),actionType);
	    srcStr = repParam(srcStr, "$METRIC_TIME",	getDateFormat(metric.time),actionType);
	    
	    srcStr = repParam(srcStr, "$ACTUAL_TIME_MS",metric.actualSampleTime,actionType);
	    // Array values are used in turn, one per occurrence of the token.
	    srcStr = repParam(srcStr, "$ITEM_VALUE",metric.ItemValue,actionType);
	    srcStr = repParam(srcStr, "$ITEM_STATUS",metric.ItemStatus,actionType);
	    srcStr = repParam(srcStr, "$ITEMS",getValueStringForActions(metric,actionType),actionType);
	    srcStr = repParam(srcStr, "$ENVIRONMENT_NAME",getEnvironmentName(false),actionType);
	    srcStr = repParam(srcStr, "$ENVIRONMENTS_NAME",getEnvironmentName(true),actionType);
	    srcStr = repParam(srcStr, "$SAMPLING_RATE",metric.samplingRate,actionType);
	    srcStr = repParam(srcStr, "$SAMPLING_PERIOD",metric.samplingPeriod,actionType);
	    srcStr = repParam(srcStr, "$MIN_VALUE",metric.getMinValue(),actionType);
	    srcStr = repParam(srcStr, "$ACTUAL_SAMPLE_TIME",getDateFormat(metric.actualSampleTime),actionType);
	    srcStr = repParam(srcStr, "$SAMPLE_RANGE_START_TIME",getDateFormat(metric.sampleRangeStart),actionType);
	    srcStr = repParam(srcStr, "$SAMPLE_RANGE_END_TIME",getDateFormat(metric.sampleRangeEnd),actionType);
	    srcStr = repParam(srcStr, "$SAMPLE_REASON",metric.getSampleReason(),actionType);
	    srcStr = repParam(srcStr, "$TIMING_BASE",metric.timingBase,actionType);
	    srcStr = repParam(srcStr, "$METRIC_TOKEN",metric.getMetricTokenOid(),actionType);
	    srcStr = repParam(srcStr, "$THRESHOLDS", formatMetricThresholds(metric ,actionType), actionType);
		srcStr = repParam(srcStr, "$URL_PREFIX",Util.GUIUrlPrefix,actionType);
		srcStr = repParam(srcStr, "$LAUNCH_IN_CONTEXT",generateLaunchInContext(metric),actionType);
    } catch (Exception e) {
          // Any exception stops the chain; the text returned keeps whatever replacements were done
          // so far.
          rLogger.log(LogServices.WARNING, "3570242",
                		"Dynamic parameters translation failed to translate all parameters. "+
                         "Some of parameters will remain untranslated. Partial string is %s. "+
                		"See Inform Alerts FocalPoint trace file for more details.",
          				 new Object[]{srcStr});
          rLogger.log(LogServices.CONFIG, "3570242", "", new Object[]{srcStr}, e);
    }
		
    return srcStr;
  }
  
  /**
   * Starts with the table constants' closing text, then adds a last-sample link line and an
   * exceeded-threshold link line for each environment of the instance.
   */
  private String generateLaunchInContext(Metric metric) {
	String launchInContext = "";
	// HTML constants are always used here, whatever the action type.
	TableConsts tConst = new TableConsts(true);
	launchInContext = tConst.whatToDoNext;
	List<String> envs = InstanceAppCache.getInstance().getInstanceEnvironments(Integer.parseInt(metric.instanceId));
	if (envs != null) {
		// A null environment list leaves only the opening text.
		for (String env : envs) {
			launchInContext = launchInContext + tConst.lineBreak + tConst.lineLaunchPrefix+"Investigate <a href=\""+getLaunchInContextUrl(false,metric.instanceId,env,metric) + "\">last sample </a> metric values in application " + env + tConst.lineLaunchPostfix;
			launchInContext = launchInContext + tConst.lineLaunchPrefix+"Investigate <a href=\""+getLaunchInContextUrl(true,metric.instanceId,env,metric) + "\">exceeded threshold</a> at " + getDateFormat(metric.actualSampleTime) + " in application " + env + tConst.lineLaunchPostfix;
		}
	}
	return launchInContext;
}
  
/**
 * Builds a launch URL from the connection ids that InstanceAppCache holds for this instance and
 * environment.
 */
private String getLaunchInContextUrl(boolean withTimeSpecific, String instance_Id, String env, Metric metric) {
	InstanceAppCache.InstanceConnection con = InstanceAppCache.getInstance().getInstanceConnectionToEnvironment(instance_Id, env);
	int environmentId = con.getEnvironmentId();
	int mainEnvId = con.getMainEnvironmentId();
	int apptierId = con.getApptierId();
	String sampleIdClause;
	// The time-specific variant adds a sample id clause here and timeToSelect set to
	// sampleRangeEnd below.
	if (withTimeSpecific) {
		sampleIdClause = "&timeBar.SAMPLE_ID=44&";
	} else {
		sampleIdClause = "&";
	}
	float instanceIdInt = Integer.parseInt(instance_Id);
	// Tree key is instanceId times 1,000,000 plus metricId, computed as float, so instance 5 and
	// metric 123 give 5000123.0 in the URL.
	float selectedItemInTreeKey = instanceIdInt * 1000000.0f + Integer.parseInt(metric.metricId);
	String url;
	if (withTimeSpecific) {
		url = Util.GUIUrlPrefix+"/i3/launch.htm?u=1&lpc=TP&envid=" + mainEnvId + "&apptierID=" + apptierId + "&lwc=Alerts"+ sampleIdClause + "applicationId=" + environmentId + "&selectedItemInTree=" + selectedItemInTreeKey + "&setMoreSigns=true&selectedTreeItemType=metric&selectedTreeItemInstanceId="+instance_Id+"&selectedTreeItemApptierId="+apptierId+"&selectedTreeItemIndicatorId="+metric.metricId+"&timeToSelect="+metric.sampleRangeEnd+"&e=1";
	} else {
		url = Util.GUIUrlPrefix+"/i3/launch.htm?u=1&lpc=TP&envid=" + mainEnvId + "&apptierID=" + apptierId + "&lwc=Alerts"+ sampleIdClause + "applicationId=" + environmentId + "&selectedItemInTree=" + selectedItemInTreeKey + "&setMoreSigns=true&selectedTreeItemType=metric&selectedTreeItemInstanceId="+instance_Id+"&selectedTreeItemApptierId="+apptierId+"&selectedTreeItemIndicatorId="+metric.metricId+"&e=1";
	}
	return url;
}

/**
 * Expands one $FORMATTED_ITEMS[headers;params] block into an item table with extra columns.
 */
private String replaceFormattedItemsParam(String srcStr, Metric metric, String actionType) {
	if (srcStr.contains("$FORMATTED_ITEMS")) {
		String subString = srcStr.substring(srcStr.indexOf("$FORMATTED_ITEMS"));
		// The block runs from the token to the first ']' after it; headers lie between '[' and
		// ';', params between ';' and ']', e.g. "[Disk,Free;$ITEM_VAL_1,x]" gives headers Disk and
		// Free and params $ITEM_VAL_1 and x.
		String target = subString.substring(0,subString.indexOf("]")+1);
		String dynamicHeadersStr = target.substring(target.indexOf('[')+1,target.indexOf(';'));
		String[] dynamicHeaders = dynamicHeadersStr.split(",");
		String dynamicParamsStr = target.substring(target.indexOf(';')+1,target.length()-1);
		String[] dynamicParams = dynamicParamsStr.split(",");
		String manipulated = formatTableValues(metric, actionType, dynamicParams, dynamicHeaders);
		// Every identical copy of the block is replaced at once; a missing ']' or ';' throws,
		// which translateDynamicParam catches.
		srcStr = srcStr.replace(target,manipulated);
	}
	return srcStr;
}

/**
 * "0" means unset; other values must parse as epoch milliseconds and are shifted by
 * Util.syncI3Time() before formatting.
 */
public String getDateFormat(String date) {
      if (date.equals("0")) return "N/A";
      return PsDateFormat.format(new Date(Long.parseLong(date) + Util.syncI3Time()));
   }

private String getMinValue () {
	if (minValue == null) return "N/A";
	return minValue;
}

/**
 * Known reason codes become readable labels; any other code is returned unchanged.
 */
private String getSampleReason() {
	if(sampleReason.equalsIgnoreCase("RSP")) return "Resample";
	if(sampleReason.equalsIgnoreCase("SCH")) return "Scheduled";
	if(sampleReason.equalsIgnoreCase("RAS")) return "Resample-As-Startup";
	if(sampleReason.equalsIgnoreCase("STR")) return "Startup";
	if(sampleReason.equalsIgnoreCase("RBD")) return "Resample-By-Demand";
	return sampleReason;
}

/**
 * Builds one MetricItem per sampled row and returns them sorted, highest status first.
 */
public List<MetricItem> getAllItems(Metric metric) {
	List<MetricItem> returnVal = new ArrayList<MetricItem>();
	// Non-list metrics have no items.
	if (metric.isList.equalsIgnoreCase("N"))
	{
		return returnVal;
	}
	// Parent types gather every son's rows, each labelled with the son's name; other types use
	// their own rows.
	if(metric.metricType.equals(PARENT_SAMPLE) || metric.metricType.equals(PARENT_SON_SAMPLE))
	{
	Iterator<Metric> iter = metric.getSons().values().iterator();
	while (iter.hasNext())
	{
		Metric sonMetric =  iter.next();
		for (int i = 0; i < sonMetric.ItemCount; i++)
		{
           ArrayList<String> itemNames = new ArrayList<String>(NUMBER_OF_SUPPORTED_ITEMS);
           // Picks row i out of each column array to form the item's name list.
           for(int idx=0; idx<sonMetric.numOfItemNames; idx++) {
             itemNames.add(sonMetric.ItemNames.get(idx)[i]);
           }
		   MetricItem newItem = new MetricItem(sonMetric.metricName,	itemNames,
                                                sonMetric.numOfItemNames,
					        sonMetric.ItemValue[i], 
					        Integer.parseInt(sonMetric.ItemStatus[i]),
                                                sonMetric.isItemInfluenceChange);
	
		   returnVal.add(newItem);
		}
	}
	}
	else
	{
		for (int i = 0; i < metric.ItemCount; i++)
		{
            ArrayList<String> itemNames = new ArrayList<String>(NUMBER_OF_SUPPORTED_ITEMS);
            for(int idx=0; idx<metric.numOfItemNames; idx++) {
              itemNames.add(metric.ItemNames.get(idx)[i]);
            }
		    MetricItem newItem = new MetricItem(metric.metricName, itemNames, metric.numOfItemNames,
						        metric.ItemValue[i], Integer.parseInt(metric.ItemStatus[i]),
		                                        metric.isItemInfluenceChange);
	
		    returnVal.add(newItem);
		}
	}
	// Sorting order comes from MetricItem.compareTo.
	returnVal = sortItems(returnVal);
	return returnVal;
}
   
/**
 * Returns a fixed-size list backed by an array; callers only iterate it.
 */
private List<MetricItem> sortItems(List<MetricItem> MetricItems) {
	try {
	ArrayList<MetricItem> sortedItems = new ArrayList<MetricItem>();
	MetricItem[] mi = new MetricItem[MetricItems.size()];
	sortedItems.addAll(MetricItems);
	sortedItems.toArray(mi);
	// Parsing a non-numeric item value inside compareTo throws, which the catch handles.
	Arrays.sort(mi);
	return Arrays.asList(mi);
	} catch (Exception e) {
	   FocalController.rLogger.finer("Metric.sortItems: Internal Error while trying to sort $Items.");
	   // On failure the input is returned unsorted.
	   return MetricItems;
	}
}

/**
 * Produces blank-free tokens "name warning critical", one triple per son for parent types, with
 * spaces inside values swapped for the configured trap replacer.
 */
private String formatThresholdsForSnmp(Metric metric) {
	String result = "";
	if (!metric.metricType.equals(PARENT_SAMPLE) && !metric.metricType.equals(PARENT_SON_SAMPLE)) {
		result = result 
		       + metric.metricName.replace(' ', PulseSnmpConfig.getTrapDynamicParamBlankReplacer()) + " " 
		       + metric.warningThreshold.replace(' ', PulseSnmpConfig.getTrapDynamicParamBlankReplacer()) + " " 
		       + metric.criticalThreshold.replace(' ', PulseSnmpConfig.getTrapDynamicParamBlankReplacer());
	}
	else {
		// Each son's triple ends with a space; the final text is not trimmed.
		Iterator<Metric> iter = metric.getSons().values().iterator();
		while (iter.hasNext()) {
			Metric sonMetric = iter.next();
			result = result
			       + sonMetric.metricName.replace(' ', PulseSnmpConfig.getTrapDynamicParamBlankReplacer()) + " " 
			       + sonMetric.warningThreshold.replace(' ', PulseSnmpConfig.getTrapDynamicParamBlankReplacer()) + " " 
			       + sonMetric.criticalThreshold.replace(' ', PulseSnmpConfig.getTrapDynamicParamBlankReplacer()) + " ";
		}
	}
	return result;
}

/**
 * SNMP gets compact tokens; every other type gets a three-column table of name and thresholds.
 */
private String formatMetricThresholds(Metric metric, String actionType) {
	if (actionType.equals(SNMP_ACTION)) {
		return formatThresholdsForSnmp(metric);
	}

	// HTML only for mail actions when the mail content type is text/html; every other case gets
	// fixed-width plain text.
	boolean useHtml = (actionType.equals(MAIL_ACTION) && Util.contentType.equals("text/html"));
	TableConsts tConst = new TableConsts(useHtml);
	// The email stylesheet is prepended in both modes.
	String result = TableConsts.s_emailStylesheet + tConst.tblPrefix; 
	result = result 
		   + tConst.tblHeaderPrefix
		   + parseTableColumnString("Metric Name",30,useHtml) + tConst.tblHeaderDelim
		   + parseTableColumnString("Near Critical Threshold",25,useHtml) + tConst.tblHeaderDelim
		   + parseTableColumnString("Critical Threshold",25,useHtml)
		   + tConst.tblHeaderPostfix;
	result = result 
	       + parseTableColumnString(tConst.tblUnderline,30,useHtml) + tConst.tblUnderlineDelim
		   + parseTableColumnString(tConst.tblUnderline,25,useHtml) + tConst.tblUnderlineDelim 
		   + parseTableColumnString(tConst.tblUnderline,25,useHtml) + tConst.tblUnderlinePostfix;

	if (!metric.metricType.equals(PARENT_SAMPLE) && !metric.metricType.equals(PARENT_SON_SAMPLE)) {
		result = result + tConst.tblRowPrefix
				+ parseTableColumnString(metric.metricName,30,useHtml) + tConst.tblRowDelim
				+ parseTableColumnString(metric.warningThreshold,25,useHtml) + tConst.tblRowDelim 
				+ parseTableColumnString(metric.criticalThreshold,25,useHtml) 
				+ tConst.tblRowPostfix;
	}
	else {
		Iterator<Metric> iter = metric.getSons().values().iterator();
		boolean evenRow = false;
		String rowPrefixOddEven = "";
		while (iter.hasNext()) {
			Metric sonMetric = iter.next();
			// Son rows alternate between two row styles, each with a separate style for disabled
			// sons.
			if (evenRow) {
				if (sonMetric.isEnabled.equals("Y"))
					rowPrefixOddEven = tConst.tblRowPrefix2;
				else
					rowPrefixOddEven = tConst.tblRowPrefixDisabled2;
			}
			else {
				if (sonMetric.isEnabled.equals("Y"))
					rowPrefixOddEven = tConst.tblRowPrefix;
				else
					rowPrefixOddEven = tConst.tblRowPrefixDisabled;
			}
			evenRow =! evenRow;
			result = result + rowPrefixOddEven
				   + parseTableColumnString(sonMetric.metricName,30,useHtml) + tConst.tblRowDelim
				   + parseTableColumnString(sonMetric.warningThreshold,25,useHtml)+ tConst.tblRowDelim
				   + parseTableColumnString(sonMetric.criticalThreshold,25,useHtml) 
				   + tConst.tblRowPostfix;
		}
	}
	result = result + tConst.tblPostfix;
	// Program actions get newlines turned into underscores so the table stays on one argument
	// line.
	if (actionType.equals(PP_PROGRAM_ACTION)
		|| actionType.equals(PF_PROGRAM_ACTION))
		result = result.replace('\n', '_');
	
	return result;
}

/**
 * Hyphenated labels for table cells, unlike the spaced ones from getStatusAlertString.
 */
protected String figureAlertType(int alertType) {
	String result = null;
	switch (alertType) {
	case GREEN_ALERT:
		result = "Normal";
		break;
	case YELLOW_ALERT:
		result = "Near-Critical";
		break;
	case RED_ALERT:
		result = "Critical";
		break;
	default:
		result = "Alert Status Unknown";		
	}
	return result;
}

/**
 * Builds the value or item text for mail, message box, MOM and SCOM, using optional extra columns
 * from $FORMATTED_ITEMS.
 */
private String formatTableValues(Metric metric, String actionType, String[] dynamicParams, String[] dynamicHeaders) {
	boolean useHtml = (actionType.equals(MAIL_ACTION) && Util.contentType.equals("text/html"));
	TableConsts tConst = new TableConsts(useHtml);
	String result = "";
	if (useHtml) result = TableConsts.s_emailStylesheet;
	// Column headers come from ActionsResourceContainer by metric id; when missing, blank headers
	// are used.
	ActionsTableHeader headers = ActionsResourceContainer.getInstance().getHeader(metric.metricId);
	ArrayList<String> headersArr = new ArrayList<String>(Metric.NUMBER_OF_SUPPORTED_ITEMS);
	// Pre-filling ten blank headers means any column index below ten has a header.
	for (int idx = 0 ; idx < Metric.NUMBER_OF_SUPPORTED_ITEMS ; idx++) {
		headersArr.add(idx, " ");
	}
	if (headers == null) {
		if (metric.metricType.equals(Metric.UDF_REGULAR)) {
			// add(0) inserts, shifting the blanks, so UDF metrics get "Item" as the first header.
			headersArr.add(0, "Item");
			headers = new ActionsTableHeader(headersArr,"Value");
		}
		else {
			rLogger.log(LogServices.FINER, "3570242: Email action failed to find table headers for metric " +
					metric.metricId + ". Verify products/pulse/pulsefocal/actions.xml file exists and is a " +
					"valid Xml file.", "", null);
			headers = new ActionsTableHeader(headersArr,"Value");
		}
	}

	// Non-list regular metrics print just the value, or N/A when the alert is not 0 to 2.
	if(metric.isList.equalsIgnoreCase("N")) {
		result = result + tConst.tblPrefix;
		if (metric.metricType.equals(REGULAR) ||
		   (metric.metricType.equals(UDF_REGULAR))) {
			// The value printed is this metric's field, not one taken from a son.
			switch (metric.alert) {
			case GREEN_ALERT:
			case YELLOW_ALERT:
			case RED_ALERT:
				result = result + value;
				break;
			default:
				result = result + "N/A";
			}
		}
		else {
			result = result + tConst.tblPrefix;
			// Writes the fallback label into the shared header object, so it stays for later
			// calls.
			if (headers.Value.equals("") || headers.Value.equals("NULL")) {
				headers.Value="Value";
			}
			result = result 
				   + tConst.tblHeaderPrefix
				   + parseTableColumnString("Sub-metric name",30,useHtml) + tConst.tblHeaderDelim
				   + parseTableColumnString(headers.Value,10,useHtml)  + tConst.tblHeaderDelim
				   + parseTableColumnString("Alert Status",13,useHtml)
				   + tConst.tblHeaderPostfix;
			result = result 
				   + parseTableColumnString(tConst.tblUnderline,30,useHtml) + tConst.tblUnderlineDelim
				   + parseTableColumnString(tConst.tblUnderline,10,useHtml)  + tConst.tblUnderlineDelim
				   + parseTableColumnString(tConst.tblUnderline,13,useHtml)
				   + tConst.tblUnderlinePostfix;
			Iterator<Metric> iter = metric.getSons().values().iterator();
			boolean evenRow = false;
			String rowPrefixOddEven = "";
			while (iter.hasNext()) {
				Metric sonMetric = iter.next();
				if (evenRow) {
					if (sonMetric.isEnabled.equals("Y"))
						rowPrefixOddEven = tConst.tblRowPrefix2;
					else
						rowPrefixOddEven = tConst.tblRowPrefixDisabled2;
				}
				else {
					if (sonMetric.isEnabled.equals("Y"))
						rowPrefixOddEven = tConst.tblRowPrefix;
					else
						rowPrefixOddEven = tConst.tblRowPrefixDisabled;
				}
				evenRow =! evenRow;
				result = result + rowPrefixOddEven
					   + parseTableColumnString(sonMetric.metricName,30,useHtml) + tConst.tblRowDelim
					   + parseTableColumnString(sonMetric.value,10,useHtml)  + tConst.tblRowDelim
					   + parseTableColumnString(figureAlertType(sonMetric.alert),13,useHtml)
					   + tConst.tblRowPostfix;
			}
			result = result + tConst.tblPostfix;
		}
	}
	else { // List Table
		result = result + tConst.tblPrefix;
		boolean parentMetric = false;
		// An empty item list returns "No Items", without the stylesheet or table markup.
		if (metricItems.isEmpty()) {
			return "No Items";
		}
		if (metric.metricType.equals(PARENT_SAMPLE) || metric.metricType.equals(PARENT_SON_SAMPLE))
			parentMetric = true;

		if (parentMetric) {
			result = result + tConst.tblHeaderPrefix
				   + parseTableColumnString("Item Type",30,useHtml) + tConst.tblHeaderDelim;
			// Parent tables split 46 characters among the name columns, e.g. two columns get 23
			// each; the type column is 30 wide.
			for (int i = 0; i < metric.numOfItemNames; i++) {
				result = result 
				       + parseTableColumnString(headers.getHeader(i),46/metric.numOfItemNames,useHtml) 
				       + tConst.tblHeaderDelim;
			}
			result = result + parseTableColumnString(headers.getValueHeader(),10,useHtml)
				   + tConst.tblHeaderDelim + parseTableColumnString("Alert Status",13,useHtml)
				   + tConst.tblHeaderPostfix;
			result = result + parseTableColumnString(tConst.tblUnderline,30,useHtml) + tConst.tblUnderlineDelim
				   + parseTableColumnString(tConst.tblUnderline,46,useHtml) + tConst.tblUnderlineDelim
				   + parseTableColumnString(tConst.tblUnderline,10,useHtml) + tConst.tblUnderlineDelim
				   + parseTableColumnString(tConst.tblUnderline,13,useHtml)
				   + tConst.tblUnderlinePostfix;
		}
		else {
			result = result + tConst.tblHeaderPrefix;
			// Other tables split 63 characters among the name columns and another 63 among any
			// dynamic columns, which is why the underline below is 126 wide.
			for (int i = 0; i < metric.numOfItemNames; i++) {
				result = result 
				       + parseTableColumnString(headers.getHeader(i),63/metric.numOfItemNames,useHtml)
				       + tConst.tblHeaderDelim;
			}
			// Dynamic headers come only from a $FORMATTED_ITEMS block; plain $ITEMS passes null.
			if (dynamicHeaders != null) {
				for (int i = 0; i < dynamicHeaders.length; i++) {
					result = result 
				           + parseTableColumnString(dynamicHeaders[i], 63/dynamicHeaders.length, useHtml)
				           + tConst.tblHeaderDelim;
				}
			}
			result = result 
				   + parseTableColumnString(headers.getValueHeader(),10,useHtml) + tConst.tblHeaderDelim
				   + parseTableColumnString("Alert Status",13,useHtml) + tConst.tblHeaderPostfix;
			// The underline covers both name and dynamic columns with a single 126-character run.
			result = result 
				   + parseTableColumnString(tConst.tblUnderline,126,useHtml) + tConst.tblUnderlineDelim
				   + parseTableColumnString(tConst.tblUnderline,10,useHtml) + tConst.tblUnderlineDelim
				   + parseTableColumnString(tConst.tblUnderline,13,useHtml)
				   + tConst.tblUnderlinePostfix;
		}
		Iterator<MetricItem> iter = metricItems.iterator();
		boolean evenRow = false;
		String rowPrefixOddEven = "";
		while (iter.hasNext()) {
			// Rows alternate between two row styles.
			if (evenRow) {
				rowPrefixOddEven = tConst.tblRowPrefix2;
			}
			else {
				rowPrefixOddEven = tConst.tblRowPrefix;
			}
			evenRow =! evenRow;
			MetricItem item = iter.next();
			if (parentMetric) {
				result = result + rowPrefixOddEven
					   + parseTableColumnString(item.getMetricName(),30,useHtml) + tConst.tblRowDelim;
				for (int i = 1; i <= metric.numOfItemNames; i++) {
					result = result 
					       + parseTableColumnString(item.getItemName(i-1),46/metric.numOfItemNames,useHtml)
					       + tConst.tblRowDelim;
				}
				result = result + parseTableColumnString(item.getItemValue(),10,useHtml) 
					   + tConst.tblRowDelim
					   + parseTableColumnString(figureAlertType(item.getItemStatus()),13,useHtml)
					   + tConst.tblRowPostfix;
			}
			else {
				result = result + rowPrefixOddEven;
				for (int i = 0 ; i < metric.numOfItemNames; i++) {
					result = result 
						   + parseTableColumnString(item.getItemName(i),63/metric.numOfItemNames,useHtml) 
						   + tConst.tblRowDelim;
				}
				if (dynamicParams != null) {
					for (int i = 0; i < dynamicParams.length; i++) {
						// Each extra column is its param text with $ITEM_VAL_n replaced by that
						// row's name column n-1.
						result = result 
							   + parseTableColumnString(replaceItemNamesInText(dynamicParams[i], item, metric.numOfItemNames, actionType), 63/dynamicParams.length, useHtml)
							   + tConst.tblRowDelim;
					}
				}
				result = result
					   + parseTableColumnString(item.getItemValue(),10,useHtml) + tConst.tblRowDelim
					   + parseTableColumnString(figureAlertType(item.getItemStatus()),13,useHtml)
					   + tConst.tblRowPostfix;
			}
		}
		result = result + tConst.tblPostfix;
	}
	// Trimming removes the padding from plain-text output.
	result = result.trim();
	return result;
}

/**
 * Tokens are numbered from 1, so $ITEM_VAL_1 takes name column 0; values are inserted by repParam
 * with that action type's quoting.
 */
String replaceItemNamesInText(String origString, MetricItem item, int numOfItems, String actionType) {
	String replacedStr = origString;
	for (int i = 1; i <= numOfItems; i++) {
		replacedStr = repParam(replacedStr, "$ITEM_VAL_" + i, item.getItemName(i - 1), actionType);
	}
	return replacedStr;
}

/**
 * Plain text for program arguments: each item is "names value status" followed by the configured
 * delimiter and a space.
 */
private String formatValuesForProgram(Metric metric ) {
	String result = "";
	String addition = "";
	// Only metrics whose isList is not "N" go through the item branch.
	if (!metric.isList.equalsIgnoreCase("N")) {
		boolean parentMetric = false;
		if (metricItems.isEmpty()) {
			return result;
		}
		if(metric.metricType.equals(PARENT_SAMPLE) || metric.metricType.equals(PARENT_SON_SAMPLE))
			parentMetric = true;
		Iterator<MetricItem> iter = metricItems.iterator();
		while (iter.hasNext()) {
			MetricItem item = iter.next();
			// Parent items start with the son metric's name.
			if(parentMetric) {
				addition = item.getMetricName()+" ";
			    for(int idx=0; idx<item.getnumOfItems();idx++){
				  addition = addition + item.getItemName(idx)+" ";
			    }
			    addition = addition	+
                     	       item.getItemValue()+" "+
                     	       figureAlertType(item.getItemStatus())+
                     	       Util.itemsDelimiterForProgram+" ";
			}
			else {
				addition = "";
	            for(int idx=0; idx<item.getnumOfItems();idx++){
				  addition = addition + item.getItemName(idx)+" ";
			    }
			    addition = addition	+
					           item.getItemValue()+" "+
                     	       figureAlertType(item.getItemStatus())+
                     	       Util.itemsDelimiterForProgram+" ";
		    }
			// The first item that would exceed Util.actionManagerProgramLengthLimit ends the loop;
			// earlier items stay, e.g. limit 100, text 90 and item 20 stops there.
			if (result.length() + addition.length() > Util.actionManagerProgramLengthLimit) {
				if (FocalController.rLogger.finerActive()) { 
					rLogger.finer("3570041" + ": User Program action on instance-(" + instanceName +
						  		 "): $ITEMS exceeded its limit ("+Util.actionManagerProgramLengthLimit+
						  		 "). The rest of the items will be omitted.");
				} 
				break;
			}
			result = result + addition;
		}
	}
	else {
		if (metric.metricType.equals(REGULAR) ||
			(metric.metricType.equals(UDF_REGULAR))) {
			switch (metric.alert) {
			case GREEN_ALERT:
			case YELLOW_ALERT:
			case RED_ALERT:
				result = result + value;
				break;
			default:
				result = result + "N/A";
			}
		}
		else {
			// Non-list parents list each son as "name value status" and return untrimmed.
			result = "";
			Iterator<Metric> iter = metric.getSons().values().iterator();
			while (iter.hasNext()) {
				Metric sonMetric = iter.next();
				addition = addition + sonMetric.metricName + " "
					   + sonMetric.value + " "
					   + figureAlertType(sonMetric.alert) +
                       Util.itemsDelimiterForProgram+" ";
			}
			result = addition;
			return result;
		}
	}
	result = result.trim();
	return result;
}

/**
 * SNMP text for $ITEMS and $METRIC_VALUE: values are cut to whole numbers and spaces in names are
 * swapped for the trap replacer.
 */
public String formatValuesForSnmp(Metric metric ) {
	String result = "";
	String addition = "";
	if (!metric.isList.equalsIgnoreCase("N")) {
		boolean parentMetric = false;
		if(metric.metricType.equals(PARENT_SAMPLE) || metric.metricType.equals(PARENT_SON_SAMPLE))
			parentMetric = true;
   	       	Iterator<MetricItem> iter = metricItems.iterator();
   	       	// The "Items:" prefix counts against the trap size limit.
   	       	result = result +"Items:";
   	       	while (iter.hasNext()) {
   	       	   MetricItem item = iter.next();
   	       	   if(parentMetric) {
				addition = item.getMetricName().replace(' ', PulseSnmpConfig.getTrapDynamicParamBlankReplacer())+" ";
   	   	       		for(int itemIdx = 0 ; itemIdx <item.getnumOfItems(); itemIdx++){
   	   	   	   		addition = addition + item.getItemName(itemIdx).replace(' ', PulseSnmpConfig.getTrapDynamicParamBlankReplacer())
   	   	   	   		           + PulseSnmpConfig.getTrapItemNamesDelimiter();
   	   	   	   		}
					// Float parsing then intValue truncates, e.g. "12.75" gives 12; a non-numeric
					// value throws.
					addition = addition	+ ""+" "+
							   Float.valueOf(item.getItemValue()).intValue()+" "+
							   getStatusAlertSNMPString(item.getItemStatus())+" ";
   	   		} 
   	       	   else {
   	   	    	addition = "Item ";
   	   	       		for(int itemIdx = 0 ; itemIdx <item.getnumOfItems(); itemIdx++){
   	   	       			addition = addition + item.getItemName(itemIdx).replace(' ', PulseSnmpConfig.getTrapDynamicParamBlankReplacer())
   	   	       			           + PulseSnmpConfig.getTrapItemNamesDelimiter();
   	   	       		}
   	   	       	addition = addition	+ ""+" "+
   	   	       			   Float.valueOf(item.getItemValue()).intValue()+" "+
	                           getStatusAlertSNMPString(item.getItemStatus())+" ";
				}
   	       	   // Items beyond the configured trap size are dropped from that item on; everything
   	       	   // added before stays.
   	       	   if (result.length() + addition.length() > PulseSnmpConfig.getTrapSize()) {
   	       		   	if (FocalController.rLogger.finerActive()) { 
   	       		   	rLogger.finer("3570041" + ": Snmp Trap action on instance-(" + instanceName +
   	       		   			      "): $ITEMS exceeded its limit ("+PulseSnmpConfig.getTrapSize()+
   	       		   			      "). The rest of the items will be omitted.");
   	       		   	} 
   	       		   	break;
   	       	   }
   	       		   	result = result + addition;
   	       	}
	}
	else {
		// Non-list regular metrics yield "Value:" plus the value, or N/A when the alert is not 0
		// to 2.
		if (metric.metricType.equals(REGULAR) ||
			(metric.metricType.equals(UDF_REGULAR))) {
			switch (metric.alert) {
			case GREEN_ALERT:
			case YELLOW_ALERT:
			case RED_ALERT:
				result = result +"Value:" + value;
				break;
			default:
				result = result +"Value:N/A";
			}
		}
		else {
			// Non-list parents list sons; value and status label are joined with no space between
			// them.
			result = "Values:";
			Iterator<Metric> iter = metric.getSons().values().iterator();
			while (iter.hasNext()) {
				Metric sonMetric = iter.next();
				addition = addition + sonMetric.metricName + " "
					   + sonMetric.value
					   + getStatusAlertSNMPString(sonMetric.alert) +" ";	
			}
			result = result + addition;
		}
  }
  result = result.trim();
  return result;
}

/**
 * Concatenates a fixed prefix with technology, instance and metric ids.
 */
public String getMetricTokenOid() {
	  return ".1.3.6.1.4.1.2608.1000.8."+technologyId+"."+instanceId+"."+metricId;
}

/**
 * In HTML mode only escapes < and > and ignores the width; in plain text pads or truncates to the
 * width, e.g. "Disk" at 6 gives "Disk  " and "Processor" at 4 gives "Proc".
 */
private String parseTableColumnString(String originalString, int desiredLength, boolean useHtml) {
	if (useHtml) {
		originalString = new EnhancedString(originalString).replaceAll("<","&#60;");
		originalString = new EnhancedString(originalString).replaceAll(">","&#62;");
		return originalString;
	}
	int i=0;
	StringBuffer sb = new StringBuffer(desiredLength);
	for (i = 0; (i < originalString.length() && i < desiredLength); i++) {
		sb.append(originalString.charAt(i));
	}
	while (i < desiredLength) {
		sb.append(' ');
		i++;
	}
	return sb.toString();
}

/**
 * Unknown levels return upper-case "UNSAMPLED", unlike the gray case.
 */
public String getStatusAlertString(int status) {
   switch (status){
   case GRAY_ALERT:
      return "Unsampled";
   case GREEN_ALERT:
      return "Normal";
   case YELLOW_ALERT:
      return "Near Critical";
   case RED_ALERT:
      return "Critical";
   }
   return "UNSAMPLED";
}

/**
 * Same as getStatusAlertString but with an underscore, so each status is a single token in trap
 * text.
 */
public String getStatusAlertSNMPString(int status) {
   switch (status){
   case GRAY_ALERT:
      return "Unsampled";
   case GREEN_ALERT:
      return "Normal";
   case YELLOW_ALERT:
      return "Near_Critical";
   case RED_ALERT:
      return "Critical";
   }
   return "UNSAMPLED";
}

/**
 * The three -9999 spellings are matched as exact strings and shown as N/A whatever the status;
 * other values show only for levels 0 to 2.
 */
public String getValueStringByAlert(int status){
   if (value.equals("-9999.00"))
	   return "N/A";
   if (value.equals("-9999.0"))
	   return "N/A";
   if (value.equals("-9999"))
	   return "N/A";
   switch (status){
   case GREEN_ALERT:
   case YELLOW_ALERT:
   case RED_ALERT:
      return value;
   }
   return "N/A";
}

/**
 * Picks the SNMP, program or table formatter by exact type name; every other type, mail included,
 * gets the table.
 */
public String getValueStringForActions(Metric metric ,String actionType){
	if(actionType.equals(SNMP_ACTION)) {
		return formatValuesForSnmp(metric);
	}
	if (actionType.equals(PP_PROGRAM_ACTION)
			|| actionType.equals(PF_PROGRAM_ACTION)) {
		return formatValuesForProgram(metric);
	}
	return formatTableValues(metric, actionType, null, null);
}

public String getInProcessStatusString(int status) {
	switch (status) {
	case IN_PROCESS_STATUS_CLOSE:
		return "Closed";
	case IN_PROCESS_STATUS_IN_PROCESS:
		return "Investigation";
	case IN_PROCESS_STATUS_OPEN:
		return "Open";
	}
	return "N/A";
}

/**
 * Anything other than CLOSE or OPEN, in any case, maps to in process.
 */
public int getInProcessStatusNumber(String status) {

	if (status.equalsIgnoreCase("CLOSE")) {
		return IN_PROCESS_STATUS_CLOSE;
	}
	if (status.equalsIgnoreCase("OPEN")) {
		return IN_PROCESS_STATUS_OPEN;
	}

	return IN_PROCESS_STATUS_IN_PROCESS;

}

/**
 * Must run before sendActions for the same sample: it sets alert, prevStatus, the unchanged
 * counter, the handled flags and the item lists that the action checks read.
 */
public synchronized void updateSample(Elements elements, boolean builtItems) {
   // Saved before alert is overwritten, so the change tests below and in isActionToBePerformed
   // compare with the previous sample.
   prevStatus = alert;
   alert = Integer.parseInt(elements.alert);
   // A sample without a status leaves the current in-process status unchanged.
   if (elements.status != null) {
     inProcessStatus = Integer.valueOf(elements.status);
   }
   inProcessUpdateTime = elements.status_update_time;
   inProcessUpdatingUser = elements.updating_user;
   inProcessEventId = elements.event_id;

   // On a change the counter restarts at 1 and actions at or below the previous level are
   // re-armed, e.g. prev 2 re-arms levels 0 to 2 while prev -1 re-arms none.
   if (alert != prevStatus) {
      unChangedStatusCounter = 1;
     // zero all actions outstanding
      setHandledActions(prevStatus, false);
   } else  {
      unChangedStatusCounter++;
   }
   // time and actualSampleTime always hold the same value after a sample.
   time = actualSampleTime = elements.actual_sample_time;
   sampleRangeStart = elements.sample_range_start;
   sampleRangeEnd = elements.sample_range_end; 
   sampleReason = elements.sample_reason;
   // Parent non-list samples report the parent value instead of the raw value when one is given.
   if (elements.is_parent.equalsIgnoreCase("Y") && elements.is_list.equalsIgnoreCase("N") && elements.parentValue != null) {
      elements.value = elements.parentValue;
   }
   // Truncates toward zero at two decimals, e.g. 12.3456 gives 12.34 and -1.239 gives -1.23.
   double newdoubleval = Double.parseDouble(elements.value)*(double) 100;
   int newintval = new Double(newdoubleval).intValue();
   newdoubleval = (double) newintval / 100 ; 
   value = Double.toString(newdoubleval);
   // ItemCount decides the size of every item array below.
   ItemCount = Integer.parseInt(elements.total_items);
   String[] curr;
   ItemNames.clear();
   // Fresh arrays each sample, so old rows never leak into the new sample.
   for(int item=0; item<numOfItemNames;item++) {
     ItemNames.add(item, new String[ItemCount]);
   }
   ItemValue = new String[ItemCount];
   ItemStatus = new String[ItemCount];
   for(int i = 0; i < ItemCount; i++)
   {
       // Column 0 is filled from ITEM_NAME_COLUMN and columns 1 and up from index 3 onward; this
       // needs numOfItemNames of at least 1 whenever items exist.
       curr = ItemNames.get(0);
       curr[i] = elements.items[i][ITEM_NAME_COLUMN];
       for(int item=0; item<numOfItemNames-1; item++) {
    	   curr = ItemNames.get(item+1);
    	   curr[i] = elements.items[i][ITEM_NAME_COLUMN2 + item];
       } 
       newdoubleval = Double.parseDouble(elements.items[i][ITEM_VALUE_COLUMN])*(double) 100;
       int newItemintval = new Double(newdoubleval).intValue();
       newdoubleval = (double) newItemintval / 100 ; 
       ItemValue[i] = Double.toString(newdoubleval);
  
       ItemStatus[i] = elements.items[i][ITEM_STATUS_COLUMN];
   }
   // Item objects are rebuilt only on request, and the old list is compared with the new one only
   // when some action triggers on items.
   if (builtItems)
   {
      List<MetricItem> oldItems = metricItems;
	  metricItems = getAllItems(this);
      if (countActionsTriggeredOnItems > 0)
    	  testItemsForAction(oldItems);
   }
}

/**
 * Sets the flag on every action whose numeric level is at or below alertParameter.
 */
public synchronized void setHandledActions(int alertParameter , boolean handleFlag) {
   Iterator<ActionDefinition> actionDefinitionsIterator = actionDefinitions.iterator();
   while(actionDefinitionsIterator.hasNext()) {
      ActionDefinition actionDefinition = actionDefinitionsIterator.next();
      // Levels must parse as integers.
      if (alertParameter >= Integer.parseInt(actionDefinition.m_alertStatus)) {	
	 actionDefinition.m_actionHandled = handleFlag;
      }   
   }
}

/**
 * Wraps a single value so both forms share one replacement loop.
 */
private String repParam(String str, String ParamName, String ParamValue,String actionType){
	String[] val = { ParamValue};
	return repParam(str, ParamName, val,actionType);
}

/**
 * Replaces each occurrence of ParamName, using the values in turn and cycling back to the first,
 * e.g. ["5","7"] over three tokens gives 5, 7, 5.
 */
private String repParam(String str, String ParamName, String[] ParamValue,String actionType){
   int pos,i=0;
   
   // Matching is on the upper-cased text, so tokens are found in any case and ParamName must be
   // upper case.
   while ( (pos=EnhancedString.upper(str).indexOf(ParamName)) >=0 ) {
     // A missing or empty value array puts "???" in place of the token.
     if (null == ParamValue) {
      	ParamValue = new String[i+1];
        ParamValue[i] = "???";
      } else if (0 == ParamValue.length) {
       	ParamValue = new String[i+1];
        ParamValue[i] = "???";
      } 
      // SNMP values have spaces swapped for the trap replacer, except $ITEMS and $THRESHOLDS,
      // which are already formatted.
      if(actionType.equalsIgnoreCase(Metric.SNMP_ACTION)) {
    	  if(ParamName.equals("$ITEMS")|| ParamName.equals("$THRESHOLDS")) {
    		  str = str.substring(0,pos).concat(ParamValue[i]).concat(str.substring(pos+ParamName.length()));
    		  
    	  }
    	  else {
    		  str = str.substring(0,pos).concat(ParamValue[i].replace(' ', PulseSnmpConfig.getTrapDynamicParamBlankReplacer())).concat(str.substring(pos+ParamName.length()));
    	  }
      }
      else if (actionType.equalsIgnoreCase(Metric.MAIL_ACTION)
    		   || actionType.equalsIgnoreCase(Metric.MSGBOX_ACTION)
    		   || actionType.equalsIgnoreCase(Metric.MOM_ACTION)) {
    	  // Mail, message box and MOM insert values verbatim.
    	  str = str.substring(0,pos).concat(ParamValue[i]).concat(""+str.substring(pos+ParamName.length()));
      }
      else {
    	  // Every other type, program and SCOM included, wraps each value in double quotes and
    	  // adds a space after it.
    	  str = str.substring(0,pos).concat("\"" + ParamValue[i] + "\"").concat(" "+str.substring(pos+ParamName.length()));
      }
      // Advancing the index makes each later occurrence take the next value.
      i++;
      if (i >= ParamValue.length)
         i = 0;
   } 
   return str;
}

public int getDisplayType(){
    return displayType;
}

public int getAlert(){
    return alert;
}

public int getPrevStatus(){
    return prevStatus;
}

public String getEventID() {
	return inProcessEventId;
}
/**
 * In Process methods
 */

public int setInProcessStatus(Elements element) {

 // Status must parse as an integer; the method always returns 1.
 inProcessStatus = Integer.valueOf(element.status);
 inProcessUpdateTime = element.status_update_time;
 inProcessUpdatingUser = element.updating_user;
 inProcessEstimatedTime = element.estimated_process_time;
 

 return 1;

}

public void setMetricType(String metric_Type) {
  metricType = metric_Type;
}

public String getMetricType() {
  return metricType;
}

// sons methods
   /**
    * Sets the map that holds the sons.
    */
   public void setSons(Map<String, Metric> sons) {
      // Replaces the map, so callers share it with this metric.
      m_sons = sons;
   }

   /**
    * This method returns the map of the sons.
    */
   public Map<String, Metric> getSons() {
      return m_sons;
   }

   /**
    * Sets the alert back to unsampled and the value to "0", and empties the sample history.
    */
   void shutdown() {
       alert = -1;
       value = "0";
       if (historicalData != null)
          historicalData.clear();
   }
// ******************************************************************************************************

public static class Sample {	 

   /**
    * Epoch time of the sample's range end, compared against the history window.
    */
   protected long sampleTime = 0;
   protected byte alert = 0;

   public Sample(long sample_Time, byte alertParameter) {
      sampleTime = sample_Time;
      alert = alertParameter;
   }

   public long getSampleTime() {
      return sampleTime;
   }

   public byte getAlert() {
      return alert;
   }
}

   // ===========================================================
   public void updateHistory (Elements element, long currentTime) {
       // Delegates to the history, which also writes aggregate fields back into element.
       historicalData.updateHistory(currentTime, element);
   }

   // ===========================================================

   public class HistoricalData {
	   
       /**
        * Samples are appended in arrival order and pruned by age on each update.
        */
       protected List<Sample> samplesList = new LinkedList<Sample>();

       /**
        * Adds the new sample, drops those older than the window, counts the rest by level and
        * writes the counts, the worst level and the in-process fields into element.
        */
       public synchronized void updateHistory (long currentTime, Elements element) {
           
           byte severeHistory = -1;
           int numCriticalEvents = 0;
           int numNearCriticalEvents = 0;
           int numNormalEvents = 0;
           
           // The alert must fit in a byte and the range end must parse as a long.
           byte newSampleAlert = Byte.parseByte(element.alert);
           long sampleTime = Long.parseLong(element.sample_range_end);
           String elementSampleReason = element.sample_reason;

           // Resamples ("RSP") are not stored but still get aggregates for the current window.
           if(!elementSampleReason.equalsIgnoreCase("RSP")){
               addSample(sampleTime, newSampleAlert);
           }
        
           // Remove samples from list which are outdated and aggragate historical data.
           Iterator<Sample> iter = samplesList.iterator();
           while (iter.hasNext()) {
               Sample sample = iter.next();
               // The window is Util.historicalTimeFrame back from currentTime, which must use the
               // same unit as the sample times.
               if ( sample.getSampleTime() < (currentTime - Util.historicalTimeFrame) ){
                   iter.remove();
               } else {
                   byte currentSampleAlert = sample.getAlert();
                   // Gray and other levels are kept in the list but not counted.
                   switch (currentSampleAlert) {
                   case Metric.GREEN_ALERT: 
                       numNormalEvents++;
                       break; 
                   case Metric.YELLOW_ALERT: 
                       numNearCriticalEvents++;
                       break;
                   case Metric.RED_ALERT: 
                       numCriticalEvents++;
                       break;
                   } // end of switch
               }
           }

           // Determine aggragated, severe, historical data.
           if ( numCriticalEvents > 0 ) severeHistory = RED_ALERT;
           else if (numNearCriticalEvents > 0) severeHistory = YELLOW_ALERT;
           else if (numNormalEvents > 0) severeHistory = GREEN_ALERT;
           else severeHistory = -1;

           // The worst level seen, red over yellow over green, was picked above; -1 means no
           // counted samples.
           element.critical_event = String.valueOf(numCriticalEvents);
           element.near_critical_event = String.valueOf(numNearCriticalEvents);
           element.normal_event = String.valueOf(numNormalEvents);
           element.severe_history = String.valueOf(severeHistory);
           //"In Process" updates
           element.status = String.valueOf(inProcessStatus);
           element.updating_user = inProcessUpdatingUser;
           element.status_update_time = inProcessUpdateTime; 
           element.estimated_process_time = inProcessEstimatedTime; 
           element.event_id = inProcessEventId;
           // A missing event id is filled in by DataController.
           if (element.event_id == null) {
               DataController.setEventID(element);           
           } 
       }
       
       /**
        * Synchronized on the history object, like the update and clear methods.
        */
       public synchronized void addSample (long sampleTime, byte alertParameter) {
           Sample sample = new Sample(sampleTime, alertParameter);
           samplesList.add(sample);
       }

       public synchronized void clear () {
           samplesList.clear();
       }       
    }
  
   
/**
 * One row of a list metric: metric name, its name columns, value and status.
 */
class MetricItem implements Comparable<MetricItem> {
	  private String m_metricName;
	protected ArrayList<String> itemNames = new ArrayList<String>();
	  private int m_numOfItems;
	  private String im_temValue;
	  int m_itemStatus;
	  /**
	   * Shared by reference with the owning metric's flag list, not copied.
	   */
	  private ArrayList<Boolean> m_itemInfluenceChange;

	// sort method
	  public int compareTo(MetricItem b)
	  {
	     // Higher status sorts first; ties sort by higher value, cast to int, so values less than
	     // 1 apart compare equal, e.g. 2.5 and 2.1.
	     if(m_itemStatus == b.m_itemStatus)
	        return (int)(Double.parseDouble(b.im_temValue) - Double.parseDouble(im_temValue));
	     
	     return b.m_itemStatus - m_itemStatus;
 	  }
	
    /**
     * Copies only the first numOfItems names from the given list.
     */
    MetricItem(String metric_Name, ArrayList<String> itemNAmes, 
               int numOfItems, String itemValue, int itemStatus,
               ArrayList<Boolean> influenceChange)
	  {
	     m_metricName = metric_Name;
             for(int item=0; item<numOfItems; item++) {
                itemNames.add(item, itemNAmes.get(item));
             }
	     m_numOfItems = numOfItems;
	     im_temValue = itemValue;
	     m_itemStatus = itemStatus;
	     m_itemInfluenceChange = influenceChange;
	  }
	  
	  public String getMetricName() 
	  {
	      return m_metricName;
	  }
        
    /**
     * Same lookup as getItemName.
     */
    public String getItemNamei(int index) {
      return itemNames.get(index);
    }
    
    public boolean getItemiInfluenceChange(int index) {
      return m_itemInfluenceChange.get(index);
    } 
    
    public String getItemName(int idx) {
      return itemNames.get(idx);
    }
        
	  public int getnumOfItems() 
	  {
	      return m_numOfItems;
	  }
	  public String getItemValue() 
	  {
	      return im_temValue;
	  }
	  
	  public int  getItemStatus() 
	  {
	      return m_itemStatus;
	  }
	  
	}

/**
 * Renders one item for an SNMP get, using the get/set blank replacer and name delimiter.
 */
public String getSNMPGETItem(int itemNo, Metric metric) {
	String result = "";
	String addition = "";
	List<MetricItem> metricItemsParameter = metric.metricItems;
	boolean parentMetric = false;
	if (metricItemsParameter.isEmpty()) {
		return "No Items Found";
	}
	
	if(metricType.equals(PARENT_SAMPLE) || metricType.equals(PARENT_SON_SAMPLE))
		parentMetric = true;
	// An out-of-range index throws rather than reaching the null check.
	MetricItem item = metricItemsParameter.get(itemNo) ;
	if (item == null) {
		return null;
	}
	if(parentMetric) {
	   addition = item.getMetricName().replace(' ', PulseSnmpConfig.getGetSetDynamicParamBlankReplacer())+" ";
  	   for(int idx = 0 ; idx <item.getnumOfItems(); idx++) {
  	   	addition = addition + item.getItemNamei(idx).replace(' ', PulseSnmpConfig.getGetSetDynamicParamBlankReplacer())
  	   	         + PulseSnmpConfig.getGetSetItemNamesDelimiter();
  	   }
  	   addition = addition	+ ""+" "+
		      Float.valueOf(item.getItemValue()).intValue()+" "+
  	              getStatusAlertSNMPString(item.getItemStatus())+" ";
  	} else {
  	   addition = "Item ";
  	   for(int idx = 0 ; idx <item.getnumOfItems(); idx++) {
  	   	addition = addition + item.getItemName(idx).replace(' ', PulseSnmpConfig.getGetSetDynamicParamBlankReplacer())
  	   	         + PulseSnmpConfig.getGetSetItemNamesDelimiter();
  	   }
	   addition = addition	+ ""+" "+
		      Float.valueOf(item.getItemValue()).intValue()+" "+
	              getStatusAlertSNMPString(item.getItemStatus())+" ";
	}
	// An item over the trap size limit yields an empty string rather than a cut one.
	if (result.length() + addition.length() > PulseSnmpConfig.getTrapSize()) {
		if (FocalController.rLogger.finerActive()) { 
		   rLogger.finer("3570041" + ": Snmp Get item  on instance-(" + instanceName +
		                 "): exceeded its limit ("+PulseSnmpConfig.getTrapSize()+
		                 "). The rest of the items will be omitted.");
		} 
	} else {
	result = result + addition;
	}
    result = result.trim();
    return result;
}

/**
 * Renders one item for tracking: names joined by the tracking delimiter, then the given delimiter,
 * the whole-number value, the delimiter and the raw numeric status.
 */
public String getTrackingItem(int itemNo, Metric metric, String delimiter) {
	String result = "";
	String addition = "";
	List<MetricItem> metricItemsParameter = metric.metricItems;
	boolean parentMetric = false;
	if (metricItemsParameter.isEmpty()) {
		return "No Items Found";
	}
	
	if(metricType.equals(PARENT_SAMPLE) || metricType.equals(PARENT_SON_SAMPLE))
		parentMetric = true;
	MetricItem item = metricItemsParameter.get(itemNo) ;
	if (item == null) {
		return null;
	}
	if(parentMetric) {
	   addition = item.getMetricName().replace(' ', Util.getTrackDynamicParamBlankReplacer())+Util.getTrackItemNamesDelimiter();
  	   for(int idx = 0 ; idx <item.getnumOfItems(); idx++) {
  	   	addition = addition + item.getItemName(idx).replace(' ', Util.getTrackDynamicParamBlankReplacer())
  	   	         + Util.getTrackItemNamesDelimiter();
  	   }
  	   // Parent items start with the son metric's name, non-parent ones with "Item".
  	   addition = addition	+ delimiter +
		      Float.valueOf(item.getItemValue()).intValue()+delimiter+
  	              item.getItemStatus();
  	} else {
  	   addition = "Item"+Util.getTrackItemNamesDelimiter();
  	   for(int idx = 0 ; idx <item.getnumOfItems(); idx++) {
  	   	addition = addition + item.getItemName(idx).replace(' ', Util.getTrackDynamicParamBlankReplacer())
  	   	         + Util.getTrackItemNamesDelimiter();
  	   }
	   addition = addition	+ delimiter +
    		Float.valueOf(item.getItemValue()).intValue()+delimiter+
	          item.getItemStatus();
	}
	// Checked against the SNMP trap size; an item that is too long yields an empty string.
	if (result.length() + addition.length() > PulseSnmpConfig.getTrapSize()) {
		if (FocalController.rLogger.finerActive()) { 
		   rLogger.finer("3570152" + ": Tracking Get item  on instance-(" + instanceName +
		                 "): exceeded its limit ("+PulseSnmpConfig.getTrapSize()+
		                 "). The rest of the items will be omitted.");
		} 
	} else {
	result = result + addition;
	}
    result = result.trim();
    return result;
}

/**
 * Same rules as getValueStringByAlert.
 */
public String getValueString(int status){
	   if (value.equals("-9999.00"))
		   return "N/A";
	   if (value.equals("-9999.0"))
		   return "N/A";
	   if (value.equals("-9999"))
		   return "N/A";
	   switch (status){
	   case GREEN_ALERT:
	   case YELLOW_ALERT:
	   case RED_ALERT:
	      return value;
	   }
	   return "N/A";
	}


/**
 * Removes every action whose type ends with the given type and recounts the item-triggered ones.
 */
public void clearActionsOfType(String type) {
    if (type.equalsIgnoreCase("%PROGRAM%")) {
        type = "PROGRAM";
    }
    
    // Both program types end in "PROGRAM", so asking for either removes both.
    if (type.endsWith("PROGRAM")) {
        type = "PROGRAM";
    }
    List<ActionDefinition> tmpActionDefinitions = new ArrayList<ActionDefinition>();
    int tmpCountActionsTriggeredOnItems = 0;
    int size = actionDefinitions.size();
    for (int actionIndex = 0; actionIndex < size; actionIndex++) {
        ActionDefinition actionDefinition = actionDefinitions.get(actionIndex);
        String actionType = actionDefinition.getActionType();
        // The suffix match is case-sensitive.
        if (!actionType.endsWith(type)) {
            tmpActionDefinitions.add(actionDefinition);
            if (actionDefinition.m_triggeredOnItems)
            	tmpCountActionsTriggeredOnItems++;
        }
    }
    // The list is refilled in place, so other references to it see the change.
    actionDefinitions.clear();
    actionDefinitions.addAll(tmpActionDefinitions);
    countActionsTriggeredOnItems = tmpCountActionsTriggeredOnItems;
}

}

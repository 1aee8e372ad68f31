/*
 * Sends a metric's alert to a MOM server as an AlertInsert, unless per-technology configuration or
 * the severity map says to skip it. initTechnologySpecific fills a static map from the registry's
 * technology-specific element, and shouldRunForTechnology reads that map, so the init method has
 * to be called first. activate asks the integration manager whether inserts can run, builds the
 * alert through createAlertInsert, maps the metric's alert level to a MOM severity through
 * Util.momSeverityMap, and then inserts it and logs the returned status.
 */
package com.sydalia.pulse.pulsefocal.logic;

import com.sydalia.pulse.pulsefocal.action.ActionsResourceContainer;
import com.sydalia.pulse.pulsefocal.action.mom.MomIntegrationManager;
import com.sydalia.pulse.pulsefocal.action.mom.MomStatus;
import com.sydalia.pulse.pulsefocal.control.FocalController;
import com.sydalia.pulse.pulsefocal.util.Util;
import com.sydalia.shared.util.logger.wrapper.LogServices;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.axis.types.UnsignedByte;
import org.jdom.Element;

import www.microsoft.com.EnterpriseManagement.Mom.Connector.V2.AlertInsert;
import www.microsoft.com.EnterpriseManagement.Mom.Connector.V2.Severity;

public class MomAction extends Action
{
    /**
     * Shares the focal controller's logger, so MOM messages go to the same log as the rest of the
     * focal logic.
     */
    private static LogServices rLogger = FocalController.rLogger;
    /**
     * The insertion source set on every alert sent to MOM.
     */
    public static final String INSERTION_SOURCE = "i3 Inform Alerts";
    
    /**
     * Source of the alert level, display type, names and technology id that activate and
     * createAlertInsert put into the alert.
     */
    private Metric   m_metric;
    
    /**
     * The key is the technologyId, the value is a String regarding the yes/no property.
     */
    private static HashMap<String, String> m_technologySpecificEnable;
    
    public MomAction(Metric metric)
    {
        super(metric.instanceName, metric.metricName, metric.serverMachineName);
        m_actionType = "MOM";
        m_metric = metric;
    }

    
    /**
     * Replaces the map on every call, so entries from earlier runs are dropped. Each child element
     * is keyed by the technology id found for its tag name, and its enable-mom text is stored as
     * is. Children without enable-mom, and non-element content such as whitespace text, add
     * nothing, so shouldRunForTechnology treats those technologies as enabled.
     */
    public static void initTechnologySpecific()
    {
        m_technologySpecificEnable = new HashMap<>();
        Element techSpecificPath = Util.getExternalPath("registry/products/alerts/pulsefocal/",
                                                        "technology-specific");
        if(techSpecificPath != null)
        {
            List<?> techTags = techSpecificPath.getContent();
            Iterator<?> iter = techTags.iterator();
            while(iter.hasNext())
            {
                Object currentObj = iter.next();
                if(currentObj instanceof Element)
                {
                    Element currentElem = (Element)currentObj;
                    String technology = currentElem.getName();
                    String technologyId = Node.technologyIdHash.get(technology);
                    Element enableMomElement = currentElem.getChild("enable-mom");
                    if(enableMomElement != null)
                    {
                        String run_mom = enableMomElement.getText();
                        m_technologySpecificEnable.put(technologyId, run_mom);
                    }
                }
            }
        }
        else
        {            
            // With no technology-specific element the map stays empty, and every technology is
            // then allowed to run.
            rLogger.config("3590029");
        }
    }
    
    
    /**
     * 
     * @param technology
     * @return True if the action should be run, else False.
     */
    public static boolean shouldRunForTechnology(String technology)
    {
        Object run_mom = m_technologySpecificEnable.get(technology);
        // If it wasn't found, return true.
        if(run_mom == null)
            return true;
        
        String run_momStr = (String)run_mom;
        // Only the exact, case-sensitive text "no" disables the action: "No", "NO" or " no" all
        // return true.
        if(run_momStr.equals("no"))
            return false;
        else  // yes/how ever someone wrote it (ex. 1, truee, etc.)
            return true;
    }
    

    /**
     * 
     * @see com.sydalia.pulse.pulsefocal.logic.Action#activate()
     */
    @Override
    public void activate()
    {
        MomIntegrationManager momManager = LogicController.actionManager.getMim();
        // When the manager reports that inserts can't run, nothing is built or sent and the method
        // returns.
        if(!momManager.canRunInsertion())
        {
            if(rLogger.finerActive())
                rLogger.finer("3590040: MOM action for " + m_metricName + 
                              " won't run since Alerts is not registered to MOM server.");
            return;
        }
        
        AlertInsert alertInsert = createAlertInsert(m_metric);
        
        Severity momSeverity = null;
        // Picks the severity-map key from the alert color. A red alert on a metric whose display
        // type is IMPORTANT_DISPLAY uses "critical-key-metric", while other red alerts use
        // "critical". Any other alert value, such as not sampled, uses "not-sampled".
        switch(m_metric.alert)
        {
            case Metric.GREEN_ALERT:
                momSeverity = Util.momSeverityMap.get("normal");
                break;
            case Metric.YELLOW_ALERT:
                momSeverity = Util.momSeverityMap.get("near-critical");
                break;
            case Metric.RED_ALERT:
                if(m_metric.displayType == Metric.IMPORTANT_DISPLAY)
                    momSeverity = Util.momSeverityMap.get("critical-key-metric");
                else
                    momSeverity = Util.momSeverityMap.get("critical");
                break;
            default:
                // if not sampled or else...
                momSeverity = Util.momSeverityMap.get("not-sampled");
                break;
        }
        
        // A map entry configured as Unknown turns the action off for that alert level, and nothing
        // is inserted.
        if(momSeverity == Severity.Unknown)
        {
            if(rLogger.finerActive())
                rLogger.finer("3590038: MOM action for " + m_metricName + 
                              " won't run due to severity map setting of 'Unknown'.");
            return;
        }
        alertInsert.setSeverity(momSeverity);
        // Every insert starts with resolution state 0.
        alertInsert.setResolutionState(new UnsignedByte(0L));
        
        // Insert to MOM.
        int status = momManager.insertAlert(alertInsert);
        // Any status other than MOM_CONNECTED is logged at CONFIG level with the metric name. No
        // retry is made.
        if(status != MomStatus.MOM_CONNECTED)
            rLogger.log(LogServices.CONFIG, "3590037", "", new Object[]{m_metricName});
        else
        {
            if(rLogger.finerActive())
                rLogger.finer("3590038: MOM action for " + m_metricName + " ran successfuly.");
        }
    }

    /**
     * Creating the Alert Insert object which will be sent to MOM.
     * @param metric The metric the alert is about.
     * @return The alert to insert.
     */
    public static AlertInsert createAlertInsert(Metric metric)
    {
        // Being static, this can build an alert from a metric without an action instance. For
        // example, metric "CPU", technology "Oracle" and instance "db1" give the name "\"CPU\"
        // metric of Oracle, instance db1". The technology id goes into custom field 1, and
        // severity is left for the caller to set.
        AlertInsert alertInsert = new AlertInsert();
        alertInsert.setDescription(_generateDescription(metric));
        
        // setting name.
        String momMetricName = "\"" + metric.metricName + "\" metric of " + 
                               metric.technologyName + ", instance " + 
                               metric.instanceName;
        alertInsert.setName(momMetricName);
        alertInsert.setComputerName(metric.serverMachineName);
        
        alertInsert.setSource(INSERTION_SOURCE);
        
        // Setting the technologyId.
        alertInsert.setCustomField1(metric.technologyId);
        
        return alertInsert;
    }    
    
    /**
     * The description template is looked up by metric id and its dynamic parameters are filled for
     * the "MOM" target. If the actions resource is invalid, the method logs a warning and returns
     * a fixed error text, so the alert is still built with a description.
     */
    private static String _generateDescription(Metric metric)
    {
        ActionsResourceContainer actionsRes = ActionsResourceContainer.getInstance();
        String resultDescription = "";
        if(actionsRes.isValid())
        {
            resultDescription = actionsRes.getDescription(metric.metricId);
            resultDescription = metric.translateDynamicParam(resultDescription, metric, "MOM");

        }
        else
        {        
            rLogger.warning("3590039", "", new Object[]{metric.metricName});
            resultDescription = "ERROR: Unable to load actions resource.\nMake sure that the Inform/Alerts actions resource file is a valid XML file. File location: products/pulse/pulsefocal/etc/actions.xml";
        }
        
        return resultDescription;
    }

}

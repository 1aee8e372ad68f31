/*
 * Routes control commands for the Insight collector and starts its services. handleCommand first
 * lets the inherited parser and executor try each command. It then matches the remaining names
 * case-insensitively against collector, virtual-center and per-instance commands, most of which
 * act on the VMCenterManager singleton. doOnCollectorStartup starts, in this order, the
 * association server, the data processor manager, the input manager and all virtual-center work,
 * and starts the listener only in one collector context.
 */
package com.sydalia.insight.agents.collector.controlManager;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.collector.CollectorRunTime;
import com.sydalia.end2end.collector.ControlManager.AbstractControlManager;
import com.sydalia.end2end.collector.ControlManager.CommandSettings;
import com.sydalia.end2end.collector.ControlManager.ControlManagerSettings;
import com.sydalia.end2end.collector.DataProcessor.AbstractDataProcessorManager;
import com.sydalia.end2end.collector.InputManager.AbstractInputManager;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.insight.agents.collector.Constants;
import com.sydalia.insight.agents.collector.configuration.InsightConfigurationManager;
import com.sydalia.insight.agents.collector.configuration.InsightInstanceInfo;
import com.sydalia.insight.agents.collector.configuration.InsightInstancesManager;
import com.sydalia.insight.agents.collector.virtualization.VMCenterManager;
import com.sydalia.insight.associateInstance.server.InsightAssociations;
import com.sydalia.shared.util.communication.CommunicationConsts;

import java.io.File;
import java.util.Iterator;

/**
 * control manager
 */
public class ControlManager extends AbstractControlManager{
    /**
     * Null until getControlManagerSettings first runs; other code reads it only through that
     * method.
     */
    ControlManagerSettings settings = null;
    
    public ControlManager() throws Exception{
        super();
    }
    
    /**
     * gets the product Code we use for control communication
     */
    public String getProductCode(){
        // The Insight product constant identifies this collector in control communication.
        return CommunicationConsts.PRODUCTCODE_INSIGHT;
    }
    
    /**
     * gets the version of the collector for communication with control
     */
    public String getVersion(){
        return "1.0";
    }
    
    /**
     * handles a command and returns response
     * @param commandStr  the command to run
     * @return String response
     * @throws Exception
     */
    protected String handleCommand(String commandStr) throws Exception{
        InsightInstanceInfo instInfo = null;
        logger.fine("recevied: " + commandStr + " command");
        
        // A "refresh" command, after end-of-line removal and trimming, deletes the current config
        // file before parsing. The file is therefore gone even if parsing returns an error or the
        // superclass handles the command.
        if (E2EUtils.removeEndLine(commandStr).trim().equalsIgnoreCase("refresh")){
            File latestConfigFile = new File(Constants.CURRENT_CONFIG_PATH);
            
            // delete
            if (latestConfigFile.exists()) {
                latestConfigFile.delete();
            }
        }
        
        // A parse error is returned as the response text, and no command runs.
        CommandSettings commandSettings = parseCommand(commandStr);
        
        if (commandSettings.hasErrorMsg()){
            return commandSettings.getErrorMsg();
        }
        
        commandStr = commandSettings.getCommandName();
        // The superclass gets the first chance at every command. A non-null result means it
        // handled the command, so the local chains are skipped; null falls through to them.
        String responseStr = executeCommad(commandSettings);
        
        // handle in super class
        if (responseStr != null)
            return responseStr;
        
        // handle collector commands
        if (commandStr.equalsIgnoreCase("status")){
            return "status success";
        }
        else if (commandStr.equalsIgnoreCase("list_instances")){
            // Builds one numbered line per instance starting at 1, e.g. "1 - Tech: VC,
            // InstanceName:a, InstanceID:7" plus a newline; with no instances the reply is the
            // empty string.
            String str = "";
            
            InsightInstancesManager instances = (InsightInstancesManager)BasicConfigurationManager.getConfManagerInstance().instances();
            Iterator<InsightInstanceInfo> itr = instances.getInstances().iterator();
            int i = 1;
            
            while (itr.hasNext()){
                InsightInstanceInfo instance = itr.next();
                str = str.concat(String.valueOf(i) + " - Tech: " + instance.getTechCode() + ", InstanceName:" + instance.getInstanceName() + ", InstanceID:" + Long.toString(instance.getInstanceID()) + "\n");
                i++;
            }
            // The list is stored, not returned. The next chain starts with a separate if, so it is
            // still evaluated, but none of its names match "list_instances". Control reaches the
            // instance branch and finally returns this text.
            responseStr = str;
        }
        if (commandStr.equalsIgnoreCase("print_config_options")){
            // Replies with the option text held by the collector configuration.
            return ((InsightConfigurationManager)BasicConfigurationManager.getConfManagerInstance().getSpecificConfManager()).getCollectorConfig().getConfigOptions();
        }
        else if (commandStr.equalsIgnoreCase("start_all_vc")){
            VMCenterManager.getInstance().startAll();
            return "start_all_vc success";
        }
        else if(commandStr.equalsIgnoreCase("stop_all_vc")){
            VMCenterManager.getInstance().stop();
            return "stop_all_vc success";
        }
        else if (commandStr.equalsIgnoreCase("refresh_vc")){
            VMCenterManager.getInstance().refresh_all();
            return "refresh_vc success";
        }
        else if (commandStr.equalsIgnoreCase("install_server_vc")){
            // Install passes the agent and the "server-id" parameter, while uninstall passes null
            // for the server id. Both reply with the same "refresh_server_vc success" text.
            VMCenterManager.getInstance().refresh_server(commandSettings.getAgent(), commandSettings.getParameter("server-id"), "install");
            return "refresh_server_vc success";
        }
        else if (commandStr.equalsIgnoreCase("uninstall_server_vc")){
            VMCenterManager.getInstance().refresh_server(commandSettings.getAgent(), null, "uninstall");
            return "refresh_server_vc success";
        }
        else if (commandStr.equalsIgnoreCase("status_vc")){
            return "status_vc success";
        }
        else{
            // it may be a command which requires an InsightInstanceInfo
            instInfo = (InsightInstanceInfo)commandSettings.getInstanceInfo();
            if (instInfo != null){
                if (commandStr.equalsIgnoreCase("start_vc")){
                    VMCenterManager.getInstance().startInstance(instInfo);
                    return "start_vc success";
                }
		        else if (commandStr.equalsIgnoreCase("stop_vc")){
                    VMCenterManager.getInstance().stopInstance(instInfo);
                    return "stop_vc success";
                }
                else if (commandStr.equalsIgnoreCase("status_instance")){
                    // collector part
                    if (instInfo.getTechCode().equalsIgnoreCase("VC")){
                        return VMCenterManager.getInstance().statusInstance(instInfo);
                    }
                }
            }
        }     
        
        // Unhandled commands get an empty string rather than null, so the caller always receives
        // text.
        if (responseStr == null){
            return "";
        }
        else{
            return responseStr;
        }
    }
    
    /**
     * handles Insight Collector specific startup scenarios
     */
    protected void doOnCollectorStartup() throws Exception {    
        // Read before any service starts; it is compared to 1 only at the end.
        int collectorContext = BasicConfigurationManager.getConfManagerInstance().getCollectorContext();
                
        // Start ASSOCSERVER
        InsightAssociations.getAssocServerInstance().assocStart(((InsightConfigurationManager)BasicConfigurationManager.getConfManagerInstance().getSpecificConfManager()).getLocalI3Root());
        
        // Processing is started before input and before virtual-center work; the listener comes
        // last.
        AbstractDataProcessorManager dataProcessorManager = CollectorRunTime.getDataProcessorManager();
        dataProcessorManager.run();
        
        AbstractInputManager inputManager = CollectorRunTime.getInputManager();
        inputManager.run();
        
        // virtual servers
        VMCenterManager.getInstance().startAll();
        
        // The control listener starts only when the context is exactly 1; any other value skips
        // it.
        if (collectorContext == 1){
            logger.fine("starting listener");
            listen();
        }
    }
    
    /**
     * stops the collector
     */
    @Override
    public void stopAll() throws Exception{
        logger.config("stop insight collector");
        // The superclass does all the stopping; this override only adds the log line.
        super.stopAll();
    }

    /**
     * gets the settings for the control manager
     */
    protected ControlManagerSettings getControlManagerSettings(){
        if (settings == null) {
            // Created once, with the value 60000, and the same object is returned on every later
            // call.
            settings = new ControlManagerSettings(60000L);
        }

        return settings;
    }
    
    public void setLogger(){
        // Replaces the inherited logger field with one named for the control channel.
        logger = new AppLogger("insight.agents.collector.control");
    }
}

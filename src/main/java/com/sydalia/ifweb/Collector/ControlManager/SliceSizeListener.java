/*
 * Serves slice-size requests. When the mode is ENVIRONMENT_SETTINGS, it handles one instance id
 * from the free-parameters element; every other mode is delegated to
 * AbstractSliceSizeRequestHandler. For a single instance, it refreshes the slice-size data and all
 * control-manager configuration, then restarts the collector on the instance's server and the
 * instance's server-side agent. The environment-list overload reloads per-environment slice sizes
 * and restarts the collectors of those environments. Both overloads always return null, so in the
 * instance path the default progress reply is written whatever happened.
 */
package com.sydalia.ifweb.Collector.ControlManager;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.collector.CollectorRunTime;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebConfigurationManager;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstancesManager;
import com.sydalia.ifweb.Shared.I4WAgents;
import com.sydalia.shared.pw.AbstractSliceSizeRequestHandler;
import com.sydalia.shared.pw.SliceSizeDataManager;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.Arrays;

import org.jdom.Element;

public class SliceSizeListener extends AbstractSliceSizeRequestHandler {


	@Override
	public void serverClassFunction(ServerClassDataInterface myData) throws Exception
    {
        Element rootElement = myData.getXml().getRootElement();
        Element modeElement = rootElement.getChild("mode");


        // The mode comparison is exact and case-sensitive.
        if (modeElement.getText().equals("ENVIRONMENT_SETTINGS")) {
            Element freeParamsElement = rootElement.getChild("free-parameters");
            String instanceId =  freeParamsElement.getChildText("instance-id");

            String response = null;
            // Without an instance-id nothing is refreshed. A non-numeric id makes parseLong throw
            // out of this method before any reply is written.
            if (instanceId != null) {
                response = handleSliceSize(Long.parseLong(instanceId));
            }

            // Because handleSliceSize always returns null, this default reply is the one actually
            // sent.
            if (response == null) {
                response = "+PROGRESS\n+100 100\n";
            }

            myData.getOutputStream().write(response.getBytes("UTF-8"));

        } else {
            super.serverClassFunction(myData);
        }
    }

    /**
     * Reloads the slice sizes per environment and restarts the collectors of the given environments.
     */
	protected String  handleSliceSize(ArrayList<Integer> envList) {

        try {
            // The per-environment sizes are reloaded before the collectors are restarted. Any
            // failure is only printed to standard error, and the method still returns null.
            BasicConfigurationManager bcm = BasicConfigurationManager.getConfManagerInstance();
            WebConfigurationManager webConf = (WebConfigurationManager)bcm.getSpecificConfManager();
            AppLogger appLogger = bcm.getLogger();
            if (appLogger.isDebugLevelFine()) {
                // A null list is logged as null rather than being converted to an array.
                appLogger.fine("Got environments list that their slice size changed. restarting relevant collectors. envs: " + (envList == null ? null : Arrays.toString(envList.toArray())));
            }
            webConf.loadCssPerEnv();

            webConf.restartRelevantCollectors(envList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /*
     * The slice size of the given instance may have changed: refresh the configuration and restart
     * the instance's collector and server side agent.
     */
    protected String  handleSliceSize(long instanceId) {
    	// Declared outside the try so the catch can log through it. It stays null if getting the
    	// configuration manager or the instances fails, and then the error is only printed.
    	AppLogger appLogger = null;
    	try {
            BasicConfigurationManager bcm = BasicConfigurationManager.getConfManagerInstance();
            WebInstancesManager instManager = (WebInstancesManager)bcm.instances();
            appLogger = bcm.getLogger();
            if (appLogger.isDebugLevelFine()) {
                appLogger.fine("Got an instance id that its slice size may be changed. \nRefreshing FP configuration manasger and restarting relevant collector. instance id: " + instanceId);
            }

            // Both refreshes run before the instance lookup, so they happen even when the id turns
            // out not to be a web instance.
            SliceSizeDataManager.getInstance().refresh();

            CollectorRunTime.getControlManager().refreshAll();

            WebInstanceInfo instInfo = instManager.getByID(instanceId);
            if (instInfo == null) {
            	if (appLogger.isDebugLevelFine()) {
                    appLogger.fine("Got an instance id that is probably not a web instance. Ignoring. instance id: " + instanceId);
                }

            	return null;
            }
            I4WAgents.restartCollector(instInfo.getServerName(), appLogger);
            
            // A failed agent restart is only logged; the collector restart already done is not
            // undone, and null is still returned.
            try {
				I4WAgents.restartServerSideAgent(instInfo);
				appLogger.config("6551080", "agent restarted", 
						new Object[] { instInfo.getInstanceName(), 
						instInfo.getInstanceID(), 
						instInfo.getServerName() });
			} catch (PssInternalException ex) {
				appLogger.severe("6551079", "failed to restart agent", 
						new Object[] { instInfo.getInstanceName(), 
						instInfo.getInstanceID(), 
						instInfo.getServerName() });
			}
			
        } catch (Exception e) {
        	if (appLogger != null) {
        		appLogger.severe(e);
        	}
            e.printStackTrace();
        }

        return null;
    }
}

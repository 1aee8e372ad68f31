/*
 * Takes the command line from the service command of one service in a services probe result. It
 * reports no process name, so extraction uses the space-delimited style and never the java -D
 * form.
 */
package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.detectors.Service;
import com.sydalia.autodiscovery.probes.ProbeResult;
import com.sydalia.autodiscovery.probes.ServicesProbeResult;

import java.util.Map;

//Reads the command line of a service
public class CommandLineServicesHelper extends CommandLineHelper{

    public String getCommandLine(ProbeResult probeResult, int instanceIdx, Map<String, String> params){
        String commandLine = "";
        ServicesProbeResult servicesProbeResult = (ServicesProbeResult)probeResult;
        if (servicesProbeResult != null){
            Service[] services = servicesProbeResult.getServices();
            Service currService;
            // A negative index, such as -1, selects the first service.
            if (instanceIdx >= 0){
                 currService = services[instanceIdx];
            } else {
                 currService = services[0];
            }
            commandLine = currService.getServiceCommand();
        }
        return commandLine;
    }

    /**
     * An empty name makes isJavaProcess return false.
     */
    protected String getProcessName(ProbeResult probeResult, int instanceIdx, Map<String, String> params){
        return "";
    }

}

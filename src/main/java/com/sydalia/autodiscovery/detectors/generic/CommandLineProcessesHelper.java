/*
 * Reads the command line and process name of one entry in a processes probe result, using the
 * instance index as a position in its process list. A null result gives "" for both.
 */
package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.detectors.Process;
import com.sydalia.autodiscovery.probes.ProbeResult;
import com.sydalia.autodiscovery.probes.ProcessesProbeResult;

import java.util.List;
import java.util.Map;

public class CommandLineProcessesHelper extends CommandLineHelper{
    public String getCommandLine(ProbeResult probeResult, int instanceIdx, Map<String, String> params){
        ProcessesProbeResult result = (ProcessesProbeResult)probeResult;
        String cmdLine = "";
        if (result != null){
            List<Process> processes = result.getProcesses().getProcesses();
            // instanceIdx is used directly as a list index, so it must lie between 0 and the list
            // size minus one.
            Process process = processes.get(instanceIdx);
            cmdLine = process.getCommandLine();
        }
        return cmdLine;
    }

    /**
     * Like getCommandLine, a null result gives "".
     */
    protected String getProcessName(ProbeResult probeResult, int instanceIdx, Map<String, String> params){
        ProcessesProbeResult result = (ProcessesProbeResult)probeResult;
        if (result == null){
            return "";
        }
        List<Process> processes = result.getProcesses().getProcesses();
        Process process = processes.get(instanceIdx);
        return process.getProcessName();
    }

    /**
     * Adds no parameter metadata for this helper.
     */
    public void initMetaData(ParamsMetaData paramsMetaData, Map<String, String> parentParams){}
}

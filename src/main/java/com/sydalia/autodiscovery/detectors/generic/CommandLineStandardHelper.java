/*
 * Reads the command line from the "commandLine" parameter and ignores the probe result and the
 * index. The process name is derived from the command at the start of that line.
 */
package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.probes.ProbeResult;
import com.sydalia.autodiscovery.shared.util.FileUtils;

import java.util.Map;

public class CommandLineStandardHelper extends CommandLineHelper{

    public String getCommandLine(ProbeResult probeResult, int instanceIdx, Map<String, String> params){
        String commandLine = params.get("commandLine");
        return commandLine != null ? commandLine : "";
    }

    protected String getProcessName(ProbeResult probeResult, int instanceIdx, Map<String, String> params){
        String commandLine = params.get("commandLine");
        String processName = "";
        if (commandLine != null){
            // The process name is the file-name part of the full command, so a java launcher path
            // enables the -D parsing; an empty command gives "".
            String command = ScanProcesses.getFullCommandFromCommandLine(commandLine);
            if (!command.equals("")){
                processName = FileUtils.extractFileNameFromFullPath(command);
            }
        }
        return processName;
    }


   /**
    * Adds no parameter metadata for this helper.
    */
   public void initMetaData(ParamsMetaData paramsMetaData, Map<String, String> parentParams){

   }

}

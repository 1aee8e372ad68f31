/*
 * Turns a processes probe into discovered instances: updateProbeParams builds a ProcessFilter from
 * the command's filter parameters, runProbe0 asks the ProbesManager for a ProcessesProbeResult,
 * and run0 walks the probed processes, adding one Instance per process to a fresh CommandOutput.
 * For each process, a missing name and executable are derived from the command line through
 * getCommand, getCommandPath and getExecutable, in that order, because the executable path is
 * built from the name and directory the first two return. The static command-line parsers and
 * several property keys are also used by ScanServices.
 */
package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.detectors.Process;
import com.sydalia.autodiscovery.detectors.ProcessFilter;
import com.sydalia.autodiscovery.detectors.Processes;
import com.sydalia.autodiscovery.probes.ProbeParams;
import com.sydalia.autodiscovery.probes.ProbeResult;
import com.sydalia.autodiscovery.probes.ProbesManager;
import com.sydalia.autodiscovery.probes.ProcessesProbeParams;
import com.sydalia.autodiscovery.probes.ProcessesProbeResult;
import com.sydalia.autodiscovery.shared.util.FileUtils;
import com.sydalia.autodiscovery.shared.util.StringUtils;
import com.sydalia.autodiscovery.topology.Instance;

import java.util.List;

import org.jdom.Element;

public class ScanProcesses extends AbstractProbeCommand {

   /**
    * Parameter names read from the command element; any of them may be absent, and getParam's
    * result is then passed on to ProcessFilter as it is.
    */
   private static final String PROCESS_NAME_FILTER = "processNameFilter";
   private static final String COMMAND_LINE_FILTER = "commandFilter";
   private static final String COMMAND_LINE_EXCLUDE = "excludeCommandFilter";

   /**
    * Property keys written on each process Instance; PID_KEY, PROCESS_NAME and COMMAND_PATH are
    * also used by ScanServices, so service and process instances carry the same keys.
    */
   protected static final String PID_KEY = "pid";
   protected static final String PPID_KEY = "_ppid";
   protected static final String EXECUTABLE_PATH = "_executablePath";
   public static final String PROCESS_NAME = "_processName";
   public static final String COMMAND_PATH = "_commandPath";
   protected static final String USER = "_user";
   protected static final String WORKING_DIR = "_workingDir";
   protected static final String PARENT_PROCESS_EXISTS = "_parentProcessExists";

   public ScanProcesses(AbstractCommand parentCommand, Element commandElement, int commandChildIndex)  throws GenericDetectorException {
      super(parentCommand, commandElement, commandChildIndex);
   }

   /**
    * Returns null when no probe result is available; otherwise one instance per process, in list
    * order. The parent check is asked of the same Processes object that holds the list.
    */
   public CommandOutput run0(String targetHostName, String targetOSType, int currInstanceIndex) {

      CommandOutput commandOutput = null;

      ProcessesProbeResult result = (ProcessesProbeResult)getProbeResult();
      if(result != null) {

         commandOutput = getNewCommandOutput();
         Processes processes = result.getProcesses();
         List<Process> processesList = processes.getProcesses();
         int numOfProcesses = processesList.size();

         for (int i = 0; i < numOfProcesses; i++) {

            Process process = processesList.get(i);
            boolean indParentProcessExists = processes.parentProcessExists(process);
            createProcessInstance(commandOutput,targetHostName,process,indParentProcessExists);
         } // for
      }

      return commandOutput;
   }

   /**
    * Copies the process's own fields into an Instance, then replaces name and executable with
    * derived values and writes the derived name back into the Process, so callers of getProcess
    * see the same name as the instance. PID and parent PID are stored as decimal strings and the
    * parent flag as "true" or "false".
    */
   private void createProcessInstance(CommandOutput commandOutput,
                                             String hostName,
                                             Process process,
                                             boolean indParentProcessExists){

      long pid = process.getPID();
      long ppid = process.getParentPID();
      String executablePath = process.getExecutablePath();
      String processName = process.getProcessName();
      String commandPath = "";
      String user = process.getUser();
      String workingDir = process.getWorkingDir();
      String commandLine = process.getCommandLine();

      Instance currInstance = new Instance(hostName);
      currInstance.setProperty(PID_KEY, Long.toString(pid));
      currInstance.setProperty(USER,user);
      currInstance.setProperty(WORKING_DIR,workingDir);

      // The name must be resolved first, since getExecutable appends it to the derived directory.
      processName = getCommand(processName,commandLine);
      commandPath = getCommandPath(commandLine);
      executablePath = getExecutable(executablePath,workingDir,processName,commandPath);

      currInstance.setProperty(EXECUTABLE_PATH,executablePath);
      currInstance.setProperty(PROCESS_NAME,processName);
      if(executablePath != null && !executablePath.equals("")){
         currInstance.setProperty(EXECUTABLE_PATH,executablePath);
      }
      currInstance.setProperty(EXECUTABLE_PATH,executablePath);
      currInstance.setProperty(PROCESS_NAME,processName);
      process.setProcessName(processName);
      currInstance.setProperty(COMMAND_PATH,commandPath);

      currInstance.setProperty(PPID_KEY,Long.toString(ppid));
      currInstance.setProperty(PARENT_PROCESS_EXISTS,(Boolean.valueOf(indParentProcessExists).toString()));

      commandOutput.addInstance(currInstance);
   }

   /**
    * A reported executable path is kept. Otherwise, if FileUtils.getFilePrefix finds a prefix in
    * command path P, the result is P/command; if it finds none, the result is
    * workingDir/P/command, for example /home/u/bin/server for working directory /home/u, P bin and
    * command server. No working directory, or no command path, gives null.
    */
   private String getExecutable(String executablePath, String workingDir, String command, String commandPath){
      String rcExecutablePath = null;

      if(executablePath == null && commandPath != null){
         if(!(FileUtils.getFilePrefix(commandPath).equals(""))){
               rcExecutablePath = commandPath + "/" + command;
         }
         else{
            if(workingDir == null || workingDir.equals("")){
               rcExecutablePath = null;
            }else{
               rcExecutablePath = workingDir +"/" + commandPath + "/" + command;
            }
         }
      }else rcExecutablePath = executablePath;

      return rcExecutablePath;
   }

   /**
    * Returns the directory part of the command as FileUtils.getPathFromFullPath extracts it, or
    * null when the command line yields an empty command.
    */
   public static String getCommandPath(String commandLine){
      String rcCommandPath = null;
      String command = getFullCommandFromCommandLine(commandLine);
      if(!command.equals("")) {
         rcCommandPath = FileUtils.getPathFromFullPath(command);
      }
      return rcCommandPath;
   }

   /**
    * A name reported by the probe wins; only a null name falls back to the file name of the
    * command, and an empty command leaves the result null.
    */
   private String getCommand(String processName, String commandLine){

      String rcProcessName = null;
      if(processName == null){
          String command = getFullCommandFromCommandLine(commandLine);

         if(!command.equals("")) {
            rcProcessName = FileUtils.extractFileNameFromFullPath(command);
         }
      }
      else rcProcessName = processName;

      return rcProcessName;
   }

   /**
    * Takes everything before the first argument, located by StringUtils.indexOf as a space or
    * quote followed by a dash, trims it and drops one pair of enclosing quotes. Example:
    * "C:\Program Files\app.exe" -v is cut at " -", giving the quoted path and then C:\Program
    * Files\app.exe.
    */
   public static String getFullCommandFromCommandLine(String commandLine) {
      String rcFullCommand = "";
      String argPrefix1 = " -";
      String argPrefix2 = "\"-";
      int firstArgIdx = StringUtils.indexOf(commandLine, argPrefix1, argPrefix2, 0);

      // Any index not above 0, such as a marker at the very start, keeps the whole command line.
      if(firstArgIdx > 0) {
         rcFullCommand = (commandLine.substring(0, firstArgIdx)).trim();
      } else {
         rcFullCommand = commandLine;
      }

      // A quote is stripped only when it is present at both ends; a lone leading quote stays.
      if(rcFullCommand.startsWith("\"") && rcFullCommand.endsWith("\"")) {
         rcFullCommand = rcFullCommand.substring(1, rcFullCommand.length() - 1);
      }

      return rcFullCommand;
   }

   /**
    * runProbe0 casts the params back, so both methods must agree on the ProcessesProbeParams type.
    */
   protected ProbeParams createProbeParams(){
      return new ProcessesProbeParams();
   }

   protected void updateProbeParams(ProbeParams probeParams){
      ProcessesProbeParams processsesProbeParams = (ProcessesProbeParams)probeParams;
      String processNameFilter = getParam(PROCESS_NAME_FILTER);
      String commandLineFilter = getParam(COMMAND_LINE_FILTER);
      String commandLineExclude = getParam(COMMAND_LINE_EXCLUDE);
      // ProcessFilter takes the command-line filter first, then the name filter, then the
      // exclusion, an order that differs from the order the parameters are read in.
      ProcessFilter processFilter =  new ProcessFilter(commandLineFilter,processNameFilter,commandLineExclude);
      processsesProbeParams.setProcessFilter(processFilter);

   }

   protected ProbeResult runProbe0(ProbesManager probesManager, ProbeParams probeParams) throws ADException{
      return probesManager.getProcessesProbeResult((ProcessesProbeParams)probeParams);
   }

   /**
    * Indexes into the current probe result, so a probe result must exist and the index must lie
    * within the list; the Process returned carries any name createProcessInstance wrote back.
    */
   public Process getProcess(int processIdx) {

      ProcessesProbeResult result = (ProcessesProbeResult)getProbeResult();
      List<Process> processes = result.getProcesses().getProcesses();

      return processes.get(processIdx);
   }

   /**
    * Fixed message code identifying this probe.
    */
   public String getProbeMessageCode() {
   	  return "ad-processes-probe";
   }
}

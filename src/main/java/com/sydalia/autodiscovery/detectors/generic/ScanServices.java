/*
 * Runs a services probe filtered by service name and command, then either emits one Instance per
 * service or, when shouldGenerateInstances is false, adds the first service's name as a property
 * of the current instance. Command lines are parsed with ScanProcesses' static helpers and stored
 * under ScanProcesses' property keys, so service instances line up with process instances.
 */
package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.detectors.Service;
import com.sydalia.autodiscovery.probes.ProbeParams;
import com.sydalia.autodiscovery.probes.ProbeResult;
import com.sydalia.autodiscovery.probes.ProbesManager;
import com.sydalia.autodiscovery.probes.ServicesProbeParams;
import com.sydalia.autodiscovery.probes.ServicesProbeResult;
import com.sydalia.autodiscovery.shared.util.FileUtils;
import com.sydalia.autodiscovery.topology.Instance;

import org.jdom.Element;

public class ScanServices extends AbstractProbeCommand {

   /**
    * Optional parameter; when absent, instances are generated.
    */
   private static final String SHOULD_GENERATE_INSTANCES = "shouldGenerateInstances";

   public static final String SERVICE_COMMAND_FILTER_ATTRIBUTE = "commandFilter";
   public static final String SERVICE_NAME_FILTER_ATTRIBUTE = "serviceName";

   protected static final String SERVICE_NAME = "_serviceName";

   public ScanServices(AbstractCommand parentCommand, Element commandElement, int commandChildIndex)  throws GenericDetectorException {
      super(parentCommand, commandElement, commandChildIndex);
   }

   /**
    * Expects a probe result to be present and always returns a CommandOutput, left empty when the
    * services array is null.
    */
   public CommandOutput run0(String targetHostName, String targetOSType, int currInstanceIndex) {

      CommandOutput commandOutput = getNewCommandOutput();
      // processName is reset for each service, so a service with an empty command gets no
      // process name.
      String serviceName, serviceCommandLine, pid = null, commandPath, command, processName = null;
      ServicesProbeResult result = (ServicesProbeResult)getProbeResult();
      Service[] services = result.getServices();
      Instance currInstance;
      Integer pidInteger;
      boolean shouldGenerateInstances = getShouldGenerateInstances();

      if (services != null) {
         if (shouldGenerateInstances) {
            for (int i=0; i < services.length; i++) {
               serviceName = services[i].getServiceName();
               serviceCommandLine = services[i].getServiceCommand();
               pid = services[i].getServicePid();
               commandPath = ScanProcesses.getCommandPath(serviceCommandLine);
               command = ScanProcesses.getFullCommandFromCommandLine(serviceCommandLine);
               processName = null;
               if(!command.equals("")) {
                  processName = FileUtils.extractFileNameFromFullPath(command);
               }

               currInstance = new Instance(targetHostName);
               currInstance.setProperty(SERVICE_NAME, serviceName);
               currInstance.setProperty(ScanProcesses.COMMAND_PATH, commandPath);
               currInstance.setProperty(ScanProcesses.PROCESS_NAME, processName);

               // The pid string is parsed as a decimal integer; -1 leaves the pid property unset,
               // and a non-numeric string makes the constructor throw NumberFormatException.
               pidInteger = new Integer(pid);
               if (pidInteger.intValue() != -1) {
                  currInstance.setProperty(ScanProcesses.PID_KEY, pid);
               }
               commandOutput.addInstance(currInstance);
            }
         }
         else {
            // In this mode only the first service's name is used.
            serviceName = services[0].getServiceName();
            commandOutput.addCurrInstanceProperty(serviceName);
         }
      }

      return commandOutput;
   }

   /**
    * Boolean.valueOf is true only for "true" in any letter case, so a value such as "yes" or "1"
    * turns generation off.
    */
   private boolean getShouldGenerateInstances() {
      boolean rcShouldGenerate = true;
      String shouldGenerateInstances = getParam(SHOULD_GENERATE_INSTANCES);

      if (shouldGenerateInstances != null) {
         rcShouldGenerate = Boolean.valueOf(shouldGenerateInstances).booleanValue();
      }

      return rcShouldGenerate;
   }

   protected ProbeParams createProbeParams(){
      return new ServicesProbeParams();
   }

   /**
    * Both filters are added even when a parameter is absent, so ServicesProbeParams may receive a
    * null pattern or filter.
    */
   protected void updateProbeParams(ProbeParams probeParams){

      ServicesProbeParams servicesProbeParams = (ServicesProbeParams)probeParams;
      String servicesNameFilter = getParam(SERVICE_NAME_FILTER_ATTRIBUTE);
      String commandFilter = getParam(SERVICE_COMMAND_FILTER_ATTRIBUTE);

      servicesProbeParams.addServiceNamePattern(servicesNameFilter);
      servicesProbeParams.addServiceCommandFilter(commandFilter);
   }

   protected ProbeResult runProbe0(ProbesManager probesManager, ProbeParams probeParams) throws ADException{
      return probesManager.getServicesProbeResult((ServicesProbeParams)probeParams);
   }

   public String getProbeMessageCode() {
  	  return "ad-services-probe";
   }
}

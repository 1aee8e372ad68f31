/*
 * Runs a registry probe through the ProbesManager with RegistryProbeParams as constructed, taking
 * no parameters from the command element, while run0 produces no output from the result.
 */
package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.probes.ProbeParams;
import com.sydalia.autodiscovery.probes.ProbeResult;
import com.sydalia.autodiscovery.probes.ProbesManager;
import com.sydalia.autodiscovery.probes.RegistryProbeParams;

import org.jdom.Element;

public class ScanRegistry extends AbstractProbeCommand {

   public ScanRegistry(AbstractCommand parentCommand, Element commandElement, int commandChildIndex) throws GenericDetectorException {
      super(parentCommand, commandElement, commandChildIndex);
   }

  /**
   * Always returns null, whatever the probe found.
   */
  public CommandOutput run0(String targetHostName, String targetOSType, int currInstanceIndex) {
      return null;
   }

   protected ProbeParams createProbeParams(){
      return new RegistryProbeParams();
   }

   /**
    * No command parameters reach the probe.
    */
   protected void updateProbeParams(ProbeParams probeParams){
   }

   protected ProbeResult runProbe0(ProbesManager probesManager, ProbeParams probeParams) throws ADException{
      return probesManager.getRegistryProbeResult((RegistryProbeParams)probeParams);
   }

   public String getProbeMessageCode() {
  	  return "ad-registry-probe";
   }
}

/*
 * Declares the operations the sampler offers its caller: shutting down, adding, updating and
 * deleting indicators, triggering resamples, syncing the node list and passing on PDT updates. As
 * an IVPSupportable it also supplies IVP messages.
 */
package com.sydalia.pulse.pulsepoint.sampler;

import com.sydalia.pulse.pulseInfra.ivp.IVPMessage;
import com.sydalia.pulse.pulseInfra.ivp.IVPSupportable;
import com.sydalia.pulse.pulsepoint.RBDException;

import java.util.ArrayList;

import org.jdom.Element;

public interface SamplerServices extends IVPSupportable
{
  public boolean shutdown();

  public boolean deleteIndicator(String indicatorId);

  public boolean addIndicator(String nodeId, String indicatorId, Element xmlRequestElement);
  
  public boolean updateIndicatorSettings(String nodeId, String indicatorId, Element xmlRequestElement);

  public boolean resampleIndicator(String nodeId, String indicatorId);
  
  public boolean resampleAsStartup();
  
  public ArrayList<IVPMessage> generateSamplingIVPMessages();
  
  /**
   * Unlike the calls that return a boolean, this one reports failure by throwing RBDException.
   */
  public void resampleByDemand(NodeKey key, String indicatorId) throws RBDException;

  public boolean initSync();

  public void notifyPDTUpdate();
}

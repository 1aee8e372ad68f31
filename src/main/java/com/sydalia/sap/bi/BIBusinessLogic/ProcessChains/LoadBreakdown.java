/*
 * Plain time totals per load phase, one public field per Breakdown constant. Each starts at zero
 * and is summed directly by callers.
 */
package com.sydalia.sap.bi.BIBusinessLogic.ProcessChains;

//TODO probably rename
public class LoadBreakdown {
  public double transmissionTime = 0;
  public double extractTime = 0;
  public double transferRuleTime = 0;
  public double updatePSATime = 0;
  public double readPSATime = 0;
  public double updateRuleTime = 0;
  public double cubeUpdateTime = 0;
  public double maintenanceTime = 0;
}

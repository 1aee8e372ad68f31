/*
 * Holds a plan hash value and its cost, both fixed in the constructor and read back through
 * getters.
 */
package com.sydalia.db2.tuner.explain.logicalPlan;

public class PrePlanInfo
{
  private long m_planHV;
  private double m_cost;
  
  public PrePlanInfo(long HV, double cost)
  {
    m_planHV = HV;
    m_cost = cost;
  }
  
  public long getPlanHV()
  {
    return m_planHV;
  }
  
  public double getCost()
  {
    return m_cost;
  }
}

/*
 * Fails when the "IS-Instances-Table-IVP" predefined query returns any row, and succeeds when it
 * returns none. On failure, the check output holds the formatted error block followed by the
 * returned rows. Query errors go to errorRunningValidityCheck.
 */
package com.sydalia.insight.focalManager.controller;

import com.sydalia.insight.commonutils.QueryUtil;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Checks if there are no stuck instances in instance table
 */

public class InstancesTableValidityCheck extends ValidityCheck
{

  public InstancesTableValidityCheck()
  {
  }

  public InstancesTableValidityCheck(Element checkElm)
  {
    super(checkElm);
  }

  public void runCheck()
  {
    if (!super.checkDependencies())
      return;

    try
    {
      Document response = QueryUtil.execPredefinedQuery("IS-Instances-Table-IVP", "ps_is_predefined_queries.xml", "IS", true);
      //No stuck instances
      if (QueryUtil.rowCount(response) == 0)
      {
        this.setSuccessStatus();
      }
      else
      {
        this.setFailStatus();
        // This assignment replaces any earlier output, and the rows are appended after the error
        // text.
        this.checkOutput = getErrorBlock().formatLogErr() + ErrorConstants.CR;
        this.checkOutput += "The following are problematic instances:" + ErrorConstants.CR + QueryUtil.formatQueryResponse(response) + ErrorConstants.CR;
      }

    }
    catch (Exception e)
    {
      errorRunningValidityCheck(e);
    }
  }

  public boolean isRelevant()
  {
    return true;
  }

}

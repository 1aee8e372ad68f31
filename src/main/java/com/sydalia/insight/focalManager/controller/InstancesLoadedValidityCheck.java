package com.sydalia.insight.focalManager.controller;

import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.shared.util.time.PsDateFormat;

import java.util.Hashtable;

import org.jdom.Document;
import org.jdom.Element;

/**
 * <p/>
 * Runs a query to report the instances loaded since the last hour
 */
public class InstancesLoadedValidityCheck extends ValidityCheck
{
  public InstancesLoadedValidityCheck(Element checkElm)
  {
    super(checkElm);
  }

  /**
   * Only adds the report to checkOutput and never sets a success or fail status.
   */
  public void runCheck()
  {
    if (!super.checkDependencies())
      return;

    try
    {
      // last hour, rounded down to a quarter of an hour
      long queryLocalTime = ((System.currentTimeMillis() - 60 * 60 * 1000) / (15 * 60 * 1000)) * (15 * 60 * 1000);
      // A quarter hour is 900,000 ms. If now minus one hour is 10:07:30, the query date becomes
      // 10:00:00 GMT.
      String tmpDate = PsDateFormat.formatGMT(queryLocalTime);
      // in order to strip the fraction part from the date string
      tmpDate = tmpDate.substring(0, tmpDate.indexOf("."));

      Hashtable paramsHash = new Hashtable();
      paramsHash.put("~summary~", "T");
      // The date is sent without its fraction part, which is cut at the first '.'; a formatted
      // date with no '.' makes substring throw.
      paramsHash.put("~date~", tmpDate);

      Document response = QueryUtil.execPredefinedQuery("IS-instances-load-report", "ps_is_predefined_queries.xml", "IS", paramsHash, true);

      checkOutput = super.getCheckTitle("title2") + ErrorConstants.CR;
      checkOutput += QueryUtil.formatQueryResponse(response);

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

/*
 * Reports how many instances were aggregated in each period by running the
 * "IS-instances-summary-report" predefined query three times, with summary types D, W and M. A
 * titled, formatted result for each is concatenated into checkOutput. Each query gets a start time
 * two days, two weeks or 65 days back, rounded down to a multiple of 15 minutes and formatted in
 * GMT without its fraction part.
 */
package com.sydalia.insight.focalManager.controller;

import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.shared.util.time.PsDateFormat;

import java.util.Hashtable;

import org.jdom.Document;
import org.jdom.Element;

/**
 * <p>Runs queries to check if instances have been aggregated during the last days, weeks and months periods</p>
 */
public class InstancesSummarizedValidityCheck extends ValidityCheck
{

  public InstancesSummarizedValidityCheck(Element checkElm)
  {
    super(checkElm);

  }

  public void runCheck()
  {
    if (!super.checkDependencies())
      return;

    try
    {
      // two days
      long date = ((System.currentTimeMillis() - 24 * 60 * 60 * 1000 * 2) / (15 * 60 * 1000)) * (15 * 60 * 1000);
      // This first assignment replaces any output left from an earlier run; the later blocks are
      // appended to it.
      checkOutput = super.getCheckTitle("title2");
      checkOutput = StringUtils.replaceStringParam(checkOutput, "2 days:") + ErrorConstants.CR;
      checkOutput += execSummaryQuery("D", date) + ErrorConstants.CR;

      // two weeks
      date = ((System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000 * 2) / (15 * 60 * 1000)) * (15 * 60 * 1000);
      checkOutput += StringUtils.replaceStringParam(super.getCheckTitle("title2"), "2 weeks:") + ErrorConstants.CR;
      checkOutput += execSummaryQuery("W", date) + ErrorConstants.CR;

      // two months (65 days)
      date = ((System.currentTimeMillis() - 65L * 24 * 60 * 60 * 1000) / (15 * 60 * 1000)) * (15 * 60 * 1000);
      // The 65-day offset is 5,616,000,000 ms, which is beyond the int range, so that product uses
      // 65L. The two-day and two-week products, 172,800,000 and 1,209,600,000, still fit in an
      // int.
      checkOutput += StringUtils.replaceStringParam(super.getCheckTitle("title2"), "2 months:") + ErrorConstants.CR;
      checkOutput += execSummaryQuery("M", date) + ErrorConstants.CR;

    }
    catch (Exception e)
    {
      errorRunningValidityCheck(e);
    }
  }

  private String execSummaryQuery(String summary, long date) throws Exception
  {

    // If the formatted date has no ".", indexOf returns -1 and substring throws. The exception
    // then reaches runCheck's catch and errorRunningValidityCheck.
    String tmpDate = PsDateFormat.formatGMT(date);
    // in order to strip the fraction part from the date string
    tmpDate = tmpDate.substring(0, tmpDate.indexOf("."));

    Hashtable paramsHash = new Hashtable();
    paramsHash.put("~summary~", summary);
    paramsHash.put("~date~", tmpDate);

    Document response = QueryUtil.execPredefinedQuery("IS-instances-summary-report", "ps_is_predefined_queries.xml", "IS", paramsHash, true);

    return QueryUtil.formatQueryResponse(response);
  }

  public boolean isRelevant()
  {
    return true;
  }

}

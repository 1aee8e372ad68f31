/*
 * Decides whether one SQL statement, identified by its SHV, deviated from its performance
 * baselines on one instance during a from/to time frame. checkStatementAffected runs a predefined
 * PW query, derives a per-row average from the summed value and the execution count, totals
 * performance and baseline over all rows, and compares each row's average to a
 * PerformanceBaseline. It tracks the impact and the latest exception in the same way as the
 * collector state version. When an impact is found, it also fetches up to four affected program
 * names and decides whether the plan was created on or after the start of the time frame. The
 * getters expose these fields for reporting.
 */
package com.sydalia.smartune.effect;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.time.PsDateFormat;
import com.sydalia.smartune.util.Clocker;
import com.sydalia.smartune.util.Formula;
import com.sydalia.smartune.util.PwRowset;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * <code>AffectedStatement</code> is a value object (vo) of information about a statement that might have been affected
 * and the result of checking whether or not the statement has actually been affected.
 */

public class AffectedStatement {
  private static String _logger_name = "com.sydalia.smartune.effect";

  private String _statement_shv;
  private String _instance_id;
  private String _from_date;
  private String _to_date;
  private String _last_plan_create_date;
  private boolean _plan_changed;
  private double _last_avg_performance;
  private String _effect_impact_on_stmt = "none";
  private PerformanceBaseline _last_exception_baseline;
  private String _last_exception_date;
  private StringBuffer _report = new StringBuffer();
  /**
   * Stays empty unless an impact was found and the program query returned rows; any failure in
   * that query also resets it to empty.
   */
  private String _top_affected_programs = "";
  /**
   * Summed over every returned row, deviating or not, and never reset, so a second call to
   * checkStatementAffected adds to the first.
   */
  private double _total_performance = 0;
  private double _total_baseline = 0;
  private Element _rootElement;

  /**
   * @param planDate  will be null if no plan exist
   */
  public AffectedStatement(String instanceID, String fromDate, String toDate, String planDate){
    _instance_id = instanceID;
    _from_date = fromDate;
    _to_date = toDate;
    // Without a plan date, the epoch start is used so that the date sorts before any real time
    // frame.
    if (planDate == null){
      _last_plan_create_date = "1970-01-01 00:00:00.000";
    }
    else
      _last_plan_create_date = planDate;
  }

  /**
   * Keeps the whole element for getXMLData and replaces any plan date given to the constructor
   * with LAST_PLAN_CRE_DATE from the XML.
   */
  public void loadFromXML(Element pdRootElement){
    _rootElement = pdRootElement;
    _statement_shv = pdRootElement.getChildText("STATEMENT_SHV");
    //if we could not get the last_plan_create_date from the XML we make it go to the past, 01-JAN-70 
    _last_plan_create_date = pdRootElement.getChildText("LAST_PLAN_CRE_DATE");
    if (_last_plan_create_date == null){
      _last_plan_create_date = "01-JAN-70";
    }
    SmtLogger.getLogger(_logger_name, _instance_id).log(Level.FINEST,
      "-1", "loaded AffectedStatement from XML. Statement SHV: %s. Statement last plan create date: %s  Statement initialized " +
      "data is - instance: %s, from date: %s, to date: %s ",
      new Object[]{_statement_shv, _last_plan_create_date, _instance_id, _from_date, _to_date});
  }


  /**
   * Check whether the statement is actually affected.
   * We don't assume causality but actually check here whether the statement is indeed affected by examining its avg and total
   * performance against baseline and recording the effect impact that we have found
   */
  public void checkStatementAffected() throws SmtException{
    Clocker.getInstance().setStartTime("effect","physical collect",getClass().toString(),"checkStatementAffected");

    String filename = new String("psor_smt_effect_predefined_queries.xml");
    String queryName = new String("get_stat_perf_and_baseline");
    List list = new ArrayList();
    // Binds four variables: instance, SHV, from-date and to-date, in the positional order the
    // predefined query expects.
    list.add(new BindVariable(1, _instance_id,"Integer"));
    list.add(new BindVariable(2, _statement_shv,"String"));
    list.add(new BindVariable(3, _from_date,"timestamp"));
    list.add(new BindVariable(4, _to_date,"timestamp"));
    QueriesBuilder qb = new QueriesBuilder( "pw",true,false,false);

    qb.addPreDefinedRequest("301", queryName, filename, null, null,list);

    SmtLogger.getLogger(_logger_name, _instance_id).log(Level.FINER,
      "-1", "Calling PW with query: %s, filename: %s. Parameters are instance id: %s, statement SHV: %s, from_date: %s, to_date: %s",
      new Object[]{queryName, filename, _instance_id, _statement_shv, _from_date, _to_date});


    Document doc = null;
    // A query failure is logged with its message and rethrown as SmtException, before any total or
    // impact is touched.
    try{
      doc = qb.runRequestInFocal();
    }
    catch (Exception e){
      SmtLogger.getLogger(_logger_name, _instance_id).log(Level.WARNING,
        "5080023", null, new Object[]{_statement_shv, _instance_id, _from_date, _to_date, e.getMessage()});
      throw new SmtException("Exception occured while trying to get statement performance and baselines from the PW. " +
        "statement hash halue: " + _statement_shv  + ", Instance ID: " + _instance_id + ", timeframe: " +
         _from_date + "-" + _to_date + ". Message is: " + e.getMessage());
    }

    list = null;
    qb = null;
    PwRowset pwr = new PwRowset(doc.getRootElement());
    if (!pwr.hasRowsetsError() && !pwr.hasRowsetError()){
      Iterator i = pwr.getRowIterator();
       while (i.hasNext()){
        Element row = (Element) i.next();
        String runDate = row.getChildText("RUN_DATE");
        // H_SUM_VALUE and H_TOTAL_EXECUTIONS must both be numeric; Double.valueOf throws an
        // unchecked exception otherwise.
        double hSumValue = Double.valueOf(row.getChildText("H_SUM_VALUE")).doubleValue();
        double hExecutions = Double.valueOf(row.getChildText("H_TOTAL_EXECUTIONS")).doubleValue();
        //total it for the statement
        _total_performance = _total_performance + hSumValue;
        double performanceAvgValue;
        // A row with zero executions counts as an average of 0 instead of dividing by zero; for
        // example, a sum of 120 over 40 executions gives 3.0.
        if (hExecutions != 0){
          performanceAvgValue = hSumValue / hExecutions;
        }
        else
          performanceAvgValue = 0;

        PerformanceBaseline baseline = new PerformanceBaseline();
        baseline.loadFromXML(row);
        // The baseline total is added for every row, so both totals cover the same set of rows.
        _total_baseline = _total_baseline + baseline.getTotalBaseline();
        if (baseline.isDeviation("", performanceAvgValue)){
          if (_last_exception_baseline == null){
            _last_exception_baseline = baseline;
            _last_exception_date = runDate;
          }
          //if baseline deviation percent is positive then the statement was hit in a negative way, this is always the latest that get tracked for the report
          if ((baseline.getBaselineDeviationPercent() > 0) || _effect_impact_on_stmt.equals("negative")){
            SmtLogger.getLogger(_logger_name, _instance_id).log(Level.FINEST,
              "-1", "statement: %s - performance during date: %s is affected in a negative way. Its performance is %s percent worse than the corresponding baseline",
              new Object[]{_statement_shv, runDate, new Double(baseline.getBaselineDeviationPercent())});
            _effect_impact_on_stmt = "negative";
            if (baseline.getBaselineDeviationPercent() > 0){
              _last_exception_date = runDate;
              _last_exception_baseline = baseline;
              _last_avg_performance = performanceAvgValue;
            }
          }
          else{
            SmtLogger.getLogger(_logger_name, _instance_id).log(Level.FINEST,
              "-1", "statement: %s - performance during date: %s is affected in a positive way. Its performance is %s percent better than the corresponding baseline",
              new Object[]{_statement_shv, runDate, new Double(baseline.getBaselineDeviationPercent())});
            _effect_impact_on_stmt = "positive";
            _last_exception_date = runDate;
            _last_exception_baseline = baseline;
            _last_avg_performance = performanceAvgValue;
          }
        }
      }
    }
    else{
      SmtLogger.getLogger(_logger_name, _instance_id).log(Level.WARNING,
        "5080022", null, new Object[]{_instance_id, _from_date, _to_date, _statement_shv});
      _effect_impact_on_stmt = "none";
    }
    doc = null;

    //if the statement was affected get its top affected programs and check whether its plan changed
    if (!_effect_impact_on_stmt.equals("none")){
      getAffectedPrograms();
      Date fromDate = null;
      Date planCreateDate = null;
      // Both dates go through PsDateFormat.parse; a parse failure is logged at SEVERE and rethrown
      // as SmtException, so the plan flag stays unset.
      try{
        fromDate = new Date(PsDateFormat.parse(_from_date).getTime());
        planCreateDate = new Date(PsDateFormat.parse(_last_plan_create_date).getTime());
      }
      catch (ParseException e){
        SmtLogger.getLogger(_logger_name, _instance_id).log(Level.SEVERE,
          "5080100", null, new Object[]{_statement_shv, _instance_id}, e);
        throw new SmtException("Exception occured while trying to parse date of last explain for statement: " +
          _statement_shv  + ", Instance ID: " + _instance_id + ". Message is: " + e.getMessage());
      }
      // A plan created exactly at the start of the time frame also counts as changed.
      if (planCreateDate.compareTo(fromDate) >= 0){
        _plan_changed = true;
      }
      else _plan_changed = false;
    }

    pwr = null;
    Clocker.getInstance().setEndTime("effect","physical collect",getClass().toString(),"checkStatementAffected");
  }

  /**
   * Collects affected program names for the statement; every failure here is logged and swallowed,
   * so it can never fail checkStatementAffected.
   */
  private void getAffectedPrograms() {
    Clocker.getInstance().setStartTime("effect","physical collect",getClass().toString(),"getAffectedPrograms");

    String filename = new String("psor_smt_effect_predefined_queries.xml");
    String queryName = new String("get_affected_programs");
    List list = new ArrayList();
    list.add(new BindVariable(1, _statement_shv,"String"));
    list.add(new BindVariable(2, _instance_id,"Integer"));
    list.add(new BindVariable(3, _from_date,"Timestamp"));
    list.add(new BindVariable(4, _to_date,"Timestamp"));
    QueriesBuilder qb = new QueriesBuilder( "pw",true,false,false);

    qb.addPreDefinedRequest("302", queryName, filename, null, null,list);

    try{
      SmtLogger.getLogger(_logger_name, _instance_id).log(Level.FINER,
      "-1", "Calling PW with query: %s, filename: %s. Parameters are instance id: %s, statement SHV: %s, from_date: %s, to_date: %s",
      new Object[]{queryName, filename, _instance_id, _statement_shv, _from_date, _to_date});

      Document doc = qb.runRequestInFocal();

      list = null;

      qb = null;
      PwRowset pwr = new PwRowset(doc.getRootElement());

      if (!pwr.hasRowsetsError() && !pwr.hasRowsetError()){
        int n = 0;
        Iterator i = pwr.getRowIterator();
        // n is checked before it is incremented, so the loop reads up to four rows, with n running
        // from 1 to 4, in the order the query returns them.
        while (i.hasNext() && (n <=3)){
          n++;
          Element row = (Element) i.next();
          String affectedProgram = row.getChildText("PROGRAM_NAME");
          // The first name replaces any earlier value and later names are appended with commas,
          // giving for example "A,B,C,D".
          if (n == 1){
            _top_affected_programs = affectedProgram;
          }
          else
            _top_affected_programs = _top_affected_programs + ","+affectedProgram;
        }
      }
      else{
          //there was an error of some sort, go on anyway
        SmtLogger.getLogger(_logger_name, _instance_id).log(Level.WARNING,
          "5080024", null, new Object[]{_instance_id, _statement_shv, _from_date, _to_date});
       //declare there are no affected programs from the pw query
        _top_affected_programs = "";
      }

      doc = null;
      pwr = null;
    }
    catch (Exception e){
      //log the failure and go on without affected programs
      SmtLogger.getLogger(_logger_name, _instance_id).log(Level.WARNING,
        "5080025", null, new Object[]{_instance_id, _statement_shv, _from_date, _to_date, e.getMessage()});
      _top_affected_programs = "";
    }
    Clocker.getInstance().setEndTime("effect","physical collect",getClass().toString(),"getAffectedPrograms");
  }

  public String report(){
    _report.append("         Effect on statement hash value: " + _statement_shv + "\n");
    _report.append("            + Statement last exceeded baseline on date: " + _last_exception_date + " for day " + _last_exception_baseline.getBaselineDay() + " of the week, by " + Math.round(_last_exception_baseline.getBaselineDeviationPercent()) + "% \n");
    return _report.toString();
  }

  public String getStatementID(){
   return _statement_shv;
  }

  public void setStatementID(String statementSHV){
   _statement_shv = statementSHV;
  }

  /**
   * @return an indication whether the statement effect was negative, positive or none
   */
  public String getEffectImpactOnStmt(){
    return _effect_impact_on_stmt;
  }

  /**
   * Keeps three decimals through Formula.round; this needs a recorded exception baseline.
   */
  public double getAvgBaseline(){
     return Formula.round(_last_exception_baseline.getBaselineAvgValue(), 3);
  }

  public double getAvgPerformance(){
    return Formula.round(_last_avg_performance, 3);
  }

  /**
   * -99 is returned when no deviating row was recorded.
   */
  public long getBaselineDeviationPercent(){
    long retVal = -99;
    if (_last_exception_baseline != null){
      retVal = Math.round(_last_exception_baseline.getBaselineDeviationPercent());
    }
    return retVal;
  }

  /**
   * @return a comma separated list of the top affected programs
   */
  public String getTopAffectedPrograms(){
    return _top_affected_programs;
  }

  /**
   * The sum of H_SUM_VALUE over all returned rows.
   */
  public double getTotalInOracle(){
    return _total_performance;
  }

  /**
   * @return the sum of the total baselines of all day records for the statement
   */
  public double getTotalInOracleBaseline() {
    return _total_baseline;
  }

  /**
   * Stays "F" when the impact is "none", because the plan date is compared only for affected
   * statements.
   */
  public String getPlanChanged(){
    if (_plan_changed) return "T";
    return "F";
  }

  /**
   * A method for direct access to the loaded XML data.
   */
  public String getXMLData(String key) {
    // Reads from the element kept by loadFromXML, so that method must run first.
    return _rootElement.getChildText(key);  
  }
}

/*
 * Decides whether one collector state on one instance deviated from its baselines during a from/to
 * time frame, and keeps the latest deviating baseline for reporting. The constructor fixes the
 * instance and time frame, loadFromXML supplies the state name, and checkCollectorStateAffected
 * then runs a predefined PW query and passes each returned row through
 * CollectorStateBaseline.isDeviation. The outcome lives in shared fields: an impact string of
 * none, positive or negative, the last exception baseline and date, and that row's average
 * performance. The getters and report read these fields, so they reflect a result only after the
 * check has run.
 */
package com.sydalia.smartune.effect;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.util.Clocker;
import com.sydalia.smartune.util.PwRowset;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * <code>AffectedCollectorState</code> is a value object (vo) of information about a collector state that may have been affected
 * and the result of determining whether or not the collector state has actually been affected
 */

public class AffectedCollectorState {
  private static String _logger_name = "com.sydalia.smartune.effect";
  private String _collector_state_name;
  private String _instance_id;
  private String _from_date;
  private String _to_date;
  private double _last_avg_performance;
  /**
   * Stays "none" unless some returned row deviates from its baseline; once it becomes "negative"
   * no later row changes it back.
   */
  private String _effect_impact_on_state = "none";
  /**
   * Null until the first deviating row; getBaselineDeviationPercent tests for this and falls back
   * to -99.
   */
  private CollectorStateBaseline _last_exception_baseline;
  private String _last_exception_date;
  private StringBuffer _report = new StringBuffer();

  /**
   * Create an AffectedCollectorState object for a certain instance and time frame.
   */
  public AffectedCollectorState(String instanceID, String fromDate, String toDate){
    _instance_id = instanceID;
    _from_date = fromDate;
    _to_date = toDate;
  }

  /**
   * Only STATE_NAME is read, and it must be set before the check, because the name is bind
   * variable 13 and is also passed to isDeviation for every row.
   */
  public void loadFromXML(Element pdRootElement){
     _collector_state_name = pdRootElement.getChildText("STATE_NAME");
    SmtLogger.getLogger(_logger_name, _instance_id).log(Level.FINEST,
      "-1", "loaded AffectedCollectorState from XML. State is: %s. " +"State initialized data is - instance: %s, from date: %s, to date: %s ",
      null, new Object[]{_collector_state_name, _instance_id, _from_date, _to_date});
  }


  /**
   * Check whether the collector state is actually affected.
   * We don't assume causality but actually check here whether this collector state is indeed affected by examining
   * its avg performance against baseline and recording the effect impact that we have found
   */
  public void checkCollectorStateAffected() throws SmtException{
    Clocker.getInstance().setStartTime("effect","physical collect",getClass().toString(),"checkCollectorStateAffected");

    String filename = new String("psor_smt_effect_predefined_queries.xml");
    String queryName = new String("get_collector_state_perf_and_baseline");
    List list = new ArrayList();
    // The instance, from-date and to-date triple is bound four times at positions 1 to 12, with
    // the state name at 13; these positions must line up with the placeholders of the predefined
    // query.
    list.add(new BindVariable(1, _instance_id,"Integer"));
    list.add(new BindVariable(2, _from_date,"Timestamp"));
    list.add(new BindVariable(3, _to_date,"Timestamp"));
    list.add(new BindVariable(4, _instance_id,"Integer"));
    list.add(new BindVariable(5, _from_date,"Timestamp"));
    list.add(new BindVariable(6, _to_date,"Timestamp"));
    list.add(new BindVariable(7, _instance_id,"Integer"));
    list.add(new BindVariable(8, _from_date,"Timestamp"));
    list.add(new BindVariable(9, _to_date,"Timestamp"));
    list.add(new BindVariable(10, _instance_id,"Integer"));
    list.add(new BindVariable(11, _from_date,"Timestamp"));
    list.add(new BindVariable(12, _to_date,"Timestamp"));
    list.add(new BindVariable(13, _collector_state_name,"String"));

    QueriesBuilder qb = new QueriesBuilder( "pw",true,false,false);

    qb.addPreDefinedRequest("301", queryName, filename, null, null,list);

    SmtLogger.getLogger(_logger_name, _instance_id).log(Level.FINEST,
      "-1", "Calling PW with query: %s, filename: %s. Parameters are instance_ID: %s, from_date: %s, to_date: %s, collector_state: %s",
      new Object[]{queryName, filename, _instance_id, _from_date, _to_date, _collector_state_name});

    Document doc = null;

    // A query failure is logged and rethrown as SmtException with the state, instance and time
    // frame in the message; no result field is changed on this path.
    try{
      doc = qb.runRequestInFocal();
    }
    catch (Exception e){
      SmtLogger.getLogger(_logger_name, _instance_id).log(Level.WARNING,
        "5080021", null, new Object[]{_collector_state_name, _instance_id, _from_date, _to_date}, e);
      throw new SmtException("Exception occured while trying to get collector states performance and baselines from the PW. " +
        "collector state: " + _collector_state_name + ", Instance ID: " + _instance_id + ", timeframe: " +
         _from_date + "-" + _to_date + ". Message is: " + e.getMessage());
    }

    list = null;
    qb = null;
    
    PwRowset pwr = new PwRowset(doc.getRootElement());
    // When the rowset reports an error, the impact is forced back to "none" and the last exception
    // fields keep their previous values.
    if (!pwr.hasRowsetsError() && !pwr.hasRowsetError()){
      Iterator i = pwr.getRowIterator();
       while (i.hasNext()){
        Element row = (Element) i.next();
        String runDate = row.getChildText("RUN_DATE");
        // Each row must carry a numeric H_TIME; Double.valueOf throws an unchecked exception
        // otherwise, which leaves this method.
        double hAvgValue = Double.valueOf(row.getChildText("H_TIME")).doubleValue();

        // Each row builds its own baseline from that same row element, so the comparison is always
        // per run date.
        CollectorStateBaseline baseline = new CollectorStateBaseline();
        baseline.loadFromXML(row);
        //is there deviation from baseline?
        if (baseline.isDeviation(_collector_state_name, hAvgValue)){
          // The first deviating row is recorded whatever its sign, so a baseline and date exist
          // even before the branch below decides the impact.
          if (_last_exception_baseline == null){
            _last_exception_baseline = baseline;
            _last_exception_date = runDate;
          }
          //if baseline deviation percent is positive then the state was hit in a negative way, this is always the latest that get tracked for the report
          if ((baseline.getBaselineDeviationPercent() > 0) || _effect_impact_on_state.equals("negative")){
            SmtLogger.getLogger(_logger_name, _instance_id).log(Level.FINEST,
              "-1", "collector state: %s - performance during date: %s is affected in a negative way. Its performance is %s percent worse than the corresponding baseline",
              new Object[]{_collector_state_name, runDate, new Double(baseline.getBaselineDeviationPercent())});
            _effect_impact_on_state = "negative";
            if (baseline.getBaselineDeviationPercent() > 0){
              _last_exception_date = runDate;
              _last_exception_baseline = baseline;
              _last_avg_performance = hAvgValue;
            }
          }
          else{
            // Reached only while the impact is still "none" or "positive" and the percent is zero
            // or below, so each such row replaces the recorded one.
            SmtLogger.getLogger(_logger_name, _instance_id).log(Level.FINEST,
              "-1", "collector state: %s - performance during date: %s is affected in a positive way. Its performance is %s percent better than the corresponding baseline",
              new Object[]{_collector_state_name, runDate, new Double(baseline.getBaselineDeviationPercent())});
            _effect_impact_on_state = "positive";
            _last_exception_date = runDate;
            _last_exception_baseline = baseline;
            _last_avg_performance = hAvgValue;
          }
        }
      }
    }
    else{
      SmtLogger.getLogger(_logger_name, _instance_id).log(Level.WARNING,
        "5080020", null, new Object[]{_instance_id, _from_date, _to_date, _collector_state_name});
      _effect_impact_on_state = "none";
    }
    doc = null;
    Clocker.getInstance().setEndTime("effect","physical collect",getClass().toString(),"checkCollectorStateAffected");
  }


  public String report(){
    _report.append("         Effect on collector state name: " + _collector_state_name + "\n");
    _report.append("            + collector state last exceeded baseline on date: " + _last_exception_date + " for day " + _last_exception_baseline.getBaselineDay() + " of the week, by " + Math.round(_last_exception_baseline.getBaselineDeviationPercent()) + "% \n");
    return _report.toString();
  }

  public String getCollectorStateName(){
   return _collector_state_name;
  }

  public void setCollectorStateName(String collectorStateName){
   _collector_state_name = collectorStateName;
  }

  /**
   * @return an indication whether the collector state effect was negative, positive or none
   */
  public String getEffectImpactOnState(){
    return _effect_impact_on_state;
  }

  /**
   * Rounds to a whole number, unlike the statement version, which keeps three decimals.
   */
  public long getAvgBaseline(){
     return Math.round(_last_exception_baseline.getBaselineAvgValue());
  }

  public long getAvgPerformance(){
    return Math.round(_last_avg_performance);
  }

  /**
   * -99 is returned when no deviating row was recorded, including after a rowset error.
   */
  public long getBaselineDeviationPercent(){
    long retVal = -99;
    if (_last_exception_baseline != null){
      retVal = Math.round(_last_exception_baseline.getBaselineDeviationPercent());
    }
    return retVal;
  }

}

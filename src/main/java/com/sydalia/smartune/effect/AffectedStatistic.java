/*
 * Decides whether one named statistic on one instance strayed from its baseline between two dates,
 * and in which direction. A caller builds it with the instance and dates, sets the name with
 * setStatisticName, then calls checkStatisticAffected. That method queries the PW for one row per
 * day and lets a StatisticsBaseline built from each row judge that day. The scan fills the impact
 * string and the last exception date, baseline and average, which report and the getters then
 * read.
 */
package com.sydalia.smartune.effect;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.util.PwRowset;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 
 * Description: representing a statistic which was 
 * effected by an SmarTune effect. 
 *
 */

public class AffectedStatistic
{
    private static String _logger_name = "com.sydalia.smartune.effect";
    private String _statistic_name;
    private String _instance_id;
    private String _from_date;
    private String _to_date;
    /**
     * Rounded by getAvgPerformance; stays 0.0 until a deviating day records its H_ value.
     */
    private double _last_avg_performance;
    // the effect impact starts as none; once it is negative it is never overwritten with positive
    private String _effect_impact_on_stat = "none";  
    /**
     * Null until the scan finds a deviating day. report and getAvgBaseline read it without a null
     * check, so they need at least one deviation first, while getBaselineDeviationPercent falls
     * back to -99.
     */
    private StatisticsBaseline _last_exception_baseline;
    private String _last_exception_date;
    /**
     * Kept across calls, so each report call appends another block after what earlier calls wrote.
     */
    private StringBuffer _report = new StringBuffer();

    public AffectedStatistic(String instanceID, String fromDate, String toDate) {
      _instance_id = instanceID;
      _from_date = fromDate;
      _to_date = toDate; 
    }
    
    /**
     * Reads nothing from the element; it only writes a FINEST log line and leaves every field as
     * it was.
     */
    public void loadFromXML(Element pdRootElement)  {
        SmtLogger.getLogger(_logger_name, _instance_id).log(Level.FINEST, "-1",
                                                            "loading AffectedStatistic from XML -- This should never happen !!! ",null);
      }
    
    public void setStatisticName(String statisticName) {
        _statistic_name = statisticName;

        SmtLogger.getLogger(_logger_name, _instance_id).log(Level.FINEST, "-1",
                                                            "Initialized affected statistic from effect definition parameter. Statistic name: %s. Statistic initialized data is - instance: %s, from date: %s, to date: %s ",
                                                            null, new Object[]{_statistic_name,_instance_id,_from_date,_to_date});
    }

    /**
     * Runs one PW request and scans its rows in order, so the result depends on row order. Once
     * any day was negative, the day kept as last exception is the latest negative one; otherwise
     * it is the latest positive one.
     */
    public void checkStatisticAffected() throws SmtException {
        com.sydalia.smartune.util.Clocker.getInstance().setStartTime("effect", "physical collect", getClass().toString(), "checkStatisticAffected");
        
        String filename = new String("psor_smt_effect_predefined_queries.xml");
        String queryName = new String("get_statistic_perf_and_baseline");
      
        List list = new ArrayList(); 
        
        // Bind positions 1 to 3 follow the query's placeholders: instance ID as an Integer, then
        // the start and end of the range as Timestamps.
        list.add(new BindVariable(1, _instance_id, "Integer"));
        list.add(new BindVariable(2, _from_date, "Timestamp")); 
        list.add(new BindVariable(3, _to_date, "Timestamp"));
        
        QueriesBuilder qb = new QueriesBuilder("pw", true, false, false);
        qb.addPreDefinedRequest("301", queryName, filename, null, null, list);

        SmtLogger.getLogger(_logger_name, _instance_id).log(Level.FINER, "-1",
                                                            "Calling PW with query: %s, filename: %s for static %s. Parameters are instance id: %s, from_date: %s, to_date: %s",
                                                            new Object[]{queryName,filename,_statistic_name,_instance_id,_from_date,_to_date});
        
        Document doc = null;
        // Any failure of the request is logged at SEVERE and rethrown as an SmtException naming
        // the statistic, instance and range; the clock end time below is then not recorded.
        try {
          doc = qb.runRequestInFocal();
        }
        catch ( Exception e) {
          SmtLogger.getLogger(_logger_name, _instance_id).log(Level.SEVERE, "5080027", null,
                                                              new Object[]{_statistic_name,_instance_id,_from_date,_to_date},e);
          throw new SmtException("Exception occured while trying to get statistics performance and baselines from the PW. " +
                                 "Statistic name: " + _statistic_name + ", instance ID: " + _instance_id + ", timeframe: " + 
                                 _from_date + "-" + _to_date + ". Message is: " + e.getMessage());
        }
        list = null;
        qb = null;
        
        PwRowset pwr = new PwRowset(doc.getRootElement());
        // An error in the rowset set or in a single rowset skips the scan entirely and leaves the
        // impact at none, so the statistic counts as unaffected.
        if (pwr.hasRowsetsError() || pwr.hasRowsetError()) {
            SmtLogger.getLogger(_logger_name, _instance_id).log(Level.WARNING, "5080026", null,
                                                                new Object[]{_instance_id,_from_date,_to_date,_statistic_name});
            _effect_impact_on_stat = "none";
        } else {
            // each row in this rowset contains information per day during the from_date, to_date range
            // check for each day if statistic performance deviates from baseline, and in what way
            Iterator i = pwr.getRowIterator();
            while(i.hasNext()) {
              Element row = (Element)i.next();
              String runDate = row.getChildText("RUN_DATE");
              // The column is H_ followed by the statistic name, so the name must match the
              // query's column alias; a missing column or non-numeric text throws an unchecked
              // exception out of this method.
              double hAvgValue = Double.valueOf(row.getChildText("H_" + _statistic_name)).doubleValue();
  
              // check if value deviates from baseline for the runDate
              StatisticsBaseline baseline = new StatisticsBaseline();
              baseline.loadFromXML(row);
              if (baseline.isDeviation(_statistic_name,hAvgValue)) {
                  // The first deviating day fills the exception fields; either branch below then
                  // sets them again for that same day.
                  if (_last_exception_baseline == null) {
                      _last_exception_baseline = baseline;
                      _last_exception_date = runDate;
                  }
                  // Worked trace: days deviating by -30, +40 and -25 percent give positive on day
                  // one and negative on day two. On day three the impact stays negative and date,
                  // baseline and average remain those of day two, because the update inside is
                  // limited to positive deviations.
                  if (baseline.getBaselineDeviationPercent() > 0.0 || _effect_impact_on_stat.equals("negative")) { 
                       SmtLogger.getLogger(_logger_name, _instance_id).log(Level.FINEST, "-1",
                                                                          "Statistic: %s - performance during date: %s is affected in a negative way. " +
                                                                          "Its performance is %s percent worse than the corresponding baseline",
                                                                          new Object[]{_statistic_name,runDate,new Double(baseline.getBaselineDeviationPercent())});
                      _effect_impact_on_stat = "negative";
                      if (baseline.getBaselineDeviationPercent() > 0.0) {
                        _last_exception_date = runDate;
                        _last_exception_baseline = baseline; 
                        _last_avg_performance = hAvgValue;
                      }
                  } else {    
                      _effect_impact_on_stat = "positive";
                      SmtLogger.getLogger(_logger_name, _instance_id).log(Level.FINEST, "-1",
                                                                          "Statistic: %s - performance during date: %s is affected in a positive way. " +
                                                                          "Its performance is %s percent better than the corresponding baseline",
                                                                          new Object[]{_statistic_name,runDate,new Double(baseline.getBaselineDeviationPercent())});
                      _last_exception_date = runDate;
                      _last_exception_baseline = baseline;
                      _last_avg_performance = hAvgValue;
                  }
              } 
            } 
        }
        
        doc = null;
        pwr = null;
        com.sydalia.smartune.util.Clocker.getInstance().setEndTime("effect", "physical collect", getClass().toString(), "checkStatisticAffected");
    }
    
    /**
     * Needs a recorded exception baseline. The deviation percent is rounded to a whole percent, so
     * 12.5 prints as 13.
     */
    public String report() {
       _report.append("         Effect on statistic name: " + _statistic_name + "\n");
       _report.append("            + Statistic last exceeded baseline on date: " + _last_exception_date + " for day " + 
                      _last_exception_baseline.getBaselineDay() + " of the week, by " + 
                      Math.round(_last_exception_baseline.getBaselineDeviationPercent()) + "% \n");
       
       return _report.toString();
    }
    
    public String getStatisticName() {
      return _statistic_name;
    }
    
    public String getEffectImpactOnStat() {
      return _effect_impact_on_stat;
    }

    /**
     * Math.round turns the baseline average into a long, for example 99.6 into 100; needs a
     * recorded exception baseline.
     */
    public long getAvgBaseline() {
       return Math.round(_last_exception_baseline.getBaselineAvgValue());
    }

    public long getAvgPerformance() {
      return Math.round(_last_avg_performance);
    }

    /**
     * -99 marks that no deviating day was recorded; otherwise the stored percent is rounded, so
     * -0.4 becomes 0.
     */
    public long getBaselineDeviationPercent() {
      long retVal = -99;     
      
      if ( _last_exception_baseline != null ){
          retVal = Math.round(_last_exception_baseline.getBaselineDeviationPercent());
      }
      return retVal;
    }
}

/*
 * Collects threshold-exception alerts while a report runs and writes them to the alerts table at
 * the end. The constructor reads thresholds, direction and per-counter minimums from report
 * parameters and builds the query that lists the context's alertable instances. It also deletes
 * alerts stored earlier under this report's full id and marks the schedule row as not alerting.
 * Subclasses test values with isException and queue hits through sendAlert, which keys them by id
 * and metric so each pair is kept once with its latest timestamp. alert then flags the schedule
 * row and inserts one row per queued pair, so it must run after every sendAlert call.
 */
package com.sydalia.fs.reports.db;

import com.sydalia.fs.peri.PerformanceRetriever;
import com.sydalia.fs.shared.Environments;
import com.sydalia.fs.shared.Parameter;
import com.sydalia.fs.util.PWUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AlertableReporter extends PeriReporter{

	public static final int ALTR_COLOR_YELLOW = 1;
	public static final int ALTR_COLOR_RED = 2;
	
	public static final String repNameParam = "report_name";
    public static final String expPctParam = "exp_pct";
    public static final String expPct1Param = "exp_pct1";
    public static final String toAlertIdIndxParam = "toAlertIdIndx";
    public static final String compareToBaselineParam = "compareToBaseline";
    public static final String lastNTypeExpParam = "lastNExpType";
    public static final String lastNExpParam = "lastNExp";
    public static final String exceptionPeriodParam = "exceptionPeriod";
    public static final String directionParam = "expDir"; 
    public static final String technologyParam = "technology";

    /**
     * Marker id: a value equal to this passed to sendAlert expands the alert to every instance the
     * context query returns. Double.equals also compares the type, so an Integer 0 does not match.
     */
    protected static final Double alertAll = new Double(0);

    /**
     * Percent above the baseline that counts as overload; expPct1 is the percent below it for
     * underload, equal to expPct unless the direction is both.
     */
    protected float expPct = 0;
    protected float expPct1 = 0;
    protected boolean compareToBaseline = true;
	protected boolean overload = true;
	protected boolean underload = false;	
	/**
	 * 1-based position of the alert target among the entity ids; callers subtract one to index the
	 * id array.
	 */
	protected int toAlertIdIndx = 1; // default to alert on instance
	protected String m_technology = null;
    protected String reportFullId = null;
    protected String alertRepName = "reportName";
	/**
	 * Per-counter minimum, parallel to counters; a value below its counter's minimum never counts
	 * as an exception.
	 */
	protected double[] counterMin = null;
	
	private PreparedStatement alertInsertStmnt = null;
    private String allForAlertObjsQuery;
    private String techCondition = "";
	private String serverCondition = "";

    /**
     * Queued alerts keyed by id + "@" + metric; each value is {id, name, metric, color, date}.
     */
    private HashMap<String, Object[]> reportedToAlert = new HashMap<String,Object[]>();

    
    public AlertableReporter(Integer contextId, Integer reportId, Connection conn,
            Map<String, Object> parameters) throws SQLException {
    
    	super(contextId, reportId, conn, parameters);
    	
        String toAlertIdIndxStr = this.getParameterValue(toAlertIdIndxParam);
        if (toAlertIdIndxStr != null) {
            toAlertIdIndx = Integer.parseInt(toAlertIdIndxStr);
        }
        String expPctStr = this.getParameterValue(expPctParam);
        if (expPctStr != null) {
            this.expPct  = Float.parseFloat(this.getParameterValue(expPctParam));
            // Underload defaults to the same percentage as overload.
            this.expPct1 = expPct;
        }
        String compareToBaselineP = this.getParameterValue(compareToBaselineParam);
        if (compareToBaselineP != null && compareToBaselineP.equals("F")) {
            this.compareToBaseline = false;
        }
        String direction = this.getParameterValue(directionParam);
        if (direction != null) {
            if (direction.equals("overload")) {
                overload  = true;
                underload = false;
            }
            if (direction.equals("underload")) {
                overload  = false;
                underload = true;
            }
            if (direction.equals("both")) {
                overload  = true;
                underload = true;
                // In both mode a separate lower percentage is read; zero or a negative value falls
                // back to expPct.
                expPct1    = Float.parseFloat(this.getParameterValue(expPct1Param));
                if (expPct1 <= 0) {
                    expPct1 = expPct;
                }
            }
        }
		if (counters != null) {
			this.counterMin = new double[counters.size()];		
			for (int i = 0; i < counters.size(); i++) {
			    // The minimum comes from a parameter named after the counter followed by "-min"; a
			    // missing or unparsable value gives 0, which leaves no minimum.
			    String counterMinStr = 
				this.getParameterValue(counters.get(i) + "-min");
			    if (counterMinStr != null) { 
			        try {
			            counterMin[i] = Double.parseDouble(counterMinStr);
			        } catch (Exception ee) {
					    counterMin[i] = 0;
					}
				} else {
				    counterMin[i] = 0;
				}
			}
		}
		
		// Builds an OR group of LIKE tests against FSEC_INSTANCE_NAME, one per listed value, e.g.
		// [a%, b%] gives " and (upper('a%') LIKE upper(FSEC_INSTANCE_NAME) or upper('b%') LIKE
		// ...)". A % entry anywhere clears the part already built and stops, so all instances are
		// kept.
		String instanceCondition = "";
		if (reportParameters.containsKey("inst_id")) {
		    ArrayList<String> instWildCard = 
			    ((Parameter)reportParameters.get("inst_id")).getListValue();
		    for (int i = 0; i < instWildCard.size(); i++) {
			    String inst = instWildCard.get(i);
			    if (inst.equals("%")) {
			        instanceCondition = "";
			        break;
			    }
                if (i == 0){
                    instanceCondition = " and (upper('" + escapeQuotes(inst)
    				+ "') LIKE upper(FSEC_INSTANCE_NAME)";
                } else {
                    instanceCondition += " or upper('" + escapeQuotes(inst)
    				+ "') LIKE upper(FSEC_INSTANCE_NAME)";
                }
                // The group was opened with a parenthesis at the first entry, so it is closed
                // after the last one.
                if (i == instWildCard.size() - 1) {
                    instanceCondition += ")";
                }		    
            }
        }
		
        m_technology = this.getParameterValue(technologyParam);
        if (m_technology != null) {
            this.setTechCondition(m_technology);
        }
        
        // Display name written into each alert row, resolved through the report dictionary from
        // the report_name parameter.
        alertRepName = 
        	repDict.get(this.getParameterValue(repNameParam), reportParameters, null);
        	
        // Key shared by the delete below and every insert in alert, so a rerun replaces this
        // report's earlier alerts.
        reportFullId = Environments.getEnvironments().getFullContexID(ctxId) + "_" + repId;
        
        Statement deleteFromAlertStmnt = null;
        Statement updateRportStmnt = null;
        try {
            // Apptier contexts select instances by FSEC_APPTIER_ID, others by FSEC_ENV_ID;
            // sendAlert later appends the technology and server filters.
            if (Environments.getEnvironments().isApptierId(contextId)) {
                allForAlertObjsQuery = 
    		        "select FSEC_INSTANCE_ID,FSEC_INSTANCE_NAME from PS_FSEC_ENV_CONTENTS "
                    + "where FSEC_APPTIER_ID = " +
                    contextId;
            } else {
                allForAlertObjsQuery = 
    		        "select FSEC_INSTANCE_ID,FSEC_INSTANCE_NAME from PS_FSEC_ENV_CONTENTS "
                    + "where FSEC_ENV_ID = " +
                    contextId;
            }
            
            String deleteStmnt = 
                "delete from PS_FSPA_PULSE_ALERTS where FSPA_REPORT_ID = '" +
                reportFullId + "'";
            deleteFromAlertStmnt = m_connection.createStatement(); 
    	    deleteFromAlertStmnt.executeUpdate(deleteStmnt);
    	    allForAlertObjsQuery += instanceCondition;
            
    	    updateRportStmnt = m_connection.createStatement();
    	    // Clears the alert flag up front; alert sets it back to T only when something was
    	    // queued.
    	    updateRportStmnt.executeUpdate(
    	        "update PS_FSRS_REPORT_SCHEDULING " +
    	    	"set FSRS_ALERT = 'F' where FSRS_FSRP_ID = " +
    	    	reportId + " and FSRS_CTX_ID = " + contextId);
    	    updateRportStmnt.close();
        } finally {
	        if (deleteFromAlertStmnt != null) {
	        	deleteFromAlertStmnt.close();
	        }
        }
    }
	
	/**
	 * Thresholds are relative to baseValue: with base 200, expPct 10 and expPct1 20, overload
	 * fires above 220 and underload below 160. Either case also needs the value to be at least the
	 * counter's minimum.
	 */
	protected boolean isException(double value, double baseValue, int cntrIdx) {
	    double expThreshUp = baseValue * (1 + expPct / 100);
	    double expThreshDown = baseValue * (1 - expPct1 / 100);
		
    	if ((overload && value > expThreshUp ||
    		underload && value < expThreshDown) &&
    		value >= counterMin[cntrIdx]) {
    	    return true;
    	}
        return false;    	
	}
	
	protected void close() throws SQLException {
    	super.close();
        if (alertInsertStmnt != null) {
            alertInsertStmnt.close();
            alertInsertStmnt = null;
        }
	}
    
	/**
	 * Queues an alert instead of writing it. When toAlertId equals alertAll, the id and name come
	 * from each row of the instance query with the tech and server filters, and an empty result
	 * queues nothing.
	 */
	protected void sendAlert(Object toAlertId, Object toAlertName,
        String metric, int alertColor, Timestamp alertDate) 
        throws SQLException {
        Statement allIdsStmnt = null;
        ResultSet allIds = null;
        ResultSetMetaData allIdsMeta = null;
        try {
            if (toAlertId.equals(alertAll)) {
                allIdsStmnt = m_connection.createStatement();
        	    allIds = 
        	        allIdsStmnt.executeQuery(
                        allForAlertObjsQuery + techCondition + serverCondition);
        	    allIdsMeta = allIds.getMetaData();
                if (allIds.next()) {
    	            toAlertId = PerformanceRetriever.getObject(allIds, 1, allIdsMeta);
    	            toAlertName = PerformanceRetriever.getObject(allIds, 2, allIdsMeta);
    	        } else {
    	            return;
    	        }
            }
            // Runs once for a single id, or once per query row in all-instances mode.
            do {
                if (!reportedToAlert.containsKey(toAlertId.toString() + "@" + metric)) {
                    Object[] alertValue = new Object[]{toAlertId, toAlertName, metric, new Integer(alertColor), alertDate};
                    reportedToAlert.put(toAlertId.toString() + "@" + metric, alertValue);
                } else {
                    Object[] alertValue = reportedToAlert.get(toAlertId.toString() + "@" + metric);
                    Timestamp aDate = (Timestamp)alertValue[4];
                    if (aDate.before(alertDate)) {
                        alertValue[4] = alertDate;
                    }
                }
                if (allIds != null && allIds.next()) {
	            	toAlertId = PerformanceRetriever.getObject(allIds, 1, allIdsMeta);
    	            toAlertName = PerformanceRetriever.getObject(allIds, 2, allIdsMeta);
                } else {
                    break;
                }
            } while (true); 
        } finally {
	        if (allIds != null) {
	        	allIds.close();
	        }
	        if (allIdsStmnt != null) {
	        	allIdsStmnt.close();
	        }
        }
	}

	/**
	 * If anything is queued, FSRS_ALERT is set to T and committed first. A failure there is caught
	 * after the statement is closed, so the inserts still run.
	 */
	protected void alert() throws SQLException {
		Iterator<String> itor = reportedToAlert.keySet().iterator();
		if (itor.hasNext()) {
            Statement reportUpdateStmnt = null;
            try {
    			reportUpdateStmnt = m_connection.createStatement();
  	        	reportUpdateStmnt.executeUpdate(
        	    	    "update PS_FSRS_REPORT_SCHEDULING " +
  	                    "set FSRS_ALERT = 'T' where FSRS_FSRP_ID = " +
        	    	    repId + " and FSRS_CTX_ID = " + ctxId);
                reportUpdateStmnt.close();
                m_connection.commit();
            } catch (Exception exp) {
            	if (reportUpdateStmnt != null) {
            		reportUpdateStmnt.close();
            	}
            }
		}

        // The report id and escaped display name are fixed in the SQL text. The five placeholders
        // take date, metric, id, formatted name and color from each queued entry.
        alertInsertStmnt = m_connection.prepareStatement(
          "insert into PS_FSPA_PULSE_ALERTS values(?,'" + reportFullId
          + "','" + escapeQuotes(alertRepName) + "',?,?,?,?)");
		// The iterator was only tested with hasNext above, so this loop still sees every key.
		while (itor.hasNext()) {
			String key = itor.next();
			Object[] alertArray = reportedToAlert.get(key); 
			
			PWUtil.setTimestamp(alertInsertStmnt, 1, (Timestamp)alertArray[4]);
			alertInsertStmnt.setString(2,(String)alertArray[2]);
            alertInsertStmnt.setObject(3, alertArray[0]);
            alertInsertStmnt.setObject(4, 
            		formatInstanceName(repDict, alertArray[1].toString()));
            alertInsertStmnt.setInt(5,((Integer)alertArray[3]).intValue());

			alertInsertStmnt.executeUpdate();
		}
		alertInsertStmnt.close();
	}	

    /**
     * Only sendAlert's all-instances query uses this condition.
     */
    protected void setTechCondition(String technology) {
        techCondition = " and FSEC_TECHNOLOGY = '" + escapeQuotes(technology) + "'";
    }
	
	/**
	 * Like the technology filter, this is appended only when sendAlert expands an alert to all
	 * instances.
	 */
	protected void setServerCondition(String server) {
        serverCondition = " and FSEC_SERVER = '" + escapeQuotes(server) + "'";
	}

	// doubles single quotes so the value can sit inside an SQL string literal
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}

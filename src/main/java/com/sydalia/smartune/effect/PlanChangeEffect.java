/*
 * Checks whether a recorded execution-plan change on one statement changed that statement's
 * performance, then reports and stores what it found. Setup comes first, through the six-argument
 * constructor or initEffect, with the analysis window, the instance id and the plan-change object.
 * checkEffect builds one AffectedStatement from those values and the object's CHANGE_TIME. It
 * keeps that statement only when its impact is not "none", and sets the negative-impact flag on
 * "negative". report and saveResults then walk the kept list, so they show only a "no effects"
 * line, or store nothing, until checkEffect has run.
 */
package com.sydalia.smartune.effect;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.SmarTuneMain;
import com.sydalia.smartune.collection.CollectedObject;
import com.sydalia.smartune.util.Clocker;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;

import java.util.ArrayList;
import java.util.Iterator;

public class PlanChangeEffect implements Effect {
	/**
	 * Shared by every instance; the same name is passed to the main logger and to the per-instance
	 * logger.
	 */
	private static String _logger_name = "com.sydalia.smartune.effect";
	private String _name = "PlanChange";

	 // effect  type 
	 private String _effect_type;
	// from date of analysis (e.g. one week before a plan change)
	 private String _from_date;
	// to date of analysis (e.g. the date a plan change)
	private String _to_date;
	// id of instance being analyzed
	private String _instance_id;
	// parameter for effect (it will usually be a statistic name)
	private String _effect_param;
	// element holding the plan check change done on a statement
	private CollectedObject _plan_change;
	/**
	 * Text built by report; it is a field, so each call appends to whatever earlier calls wrote.
	 */
	private StringBuffer _report = new StringBuffer();
	// flag signifies if the plan change has negative impact
	private boolean _has_negative_impact = false;
	
	// list of effects (statements effected by plan change/schema change)
	private ArrayList _effects_list = new ArrayList();
	
	/**
	 * Default constructor
	 */
	public PlanChangeEffect() {
		// This constructor leaves every field null, so initEffect or the setters must supply an
		// instance id, dates and a plan change before checkEffect, report or saveResults
		// dereference them.
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST , "-1",
				"Creating new planCheckEffect instance without parameters" , null);
	}
	
	/**
	 * Constructor
	 * @param effectType
	 * @param fromDate
	 * @param toDate
	 * @param instanceID
	 * @param effectParam
	 * @param planChange
	 */
	public PlanChangeEffect(String effectType, String fromDate, String toDate, String instanceID, String effectParam, CollectedObject planChange) {
		// The log arguments read STATEMENT_SHV from planChange before any field is set, so a null
		// planChange throws NullPointerException here.
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST , "-1",
				"Creating new planCheckEffect instance with parameters: effect type: %s, from date: %s, to date: %s, instance id: %s, effect param: %s, statement: %s",
				new Object[] {effectType, fromDate, toDate, instanceID, effectParam,planChange.getFieldValue("STATEMENT_SHV")} );
		_effect_type = effectType;
		_from_date = fromDate;
		_to_date = toDate;
		_instance_id = instanceID;
		_effect_param = effectParam;
		_plan_change = planChange;
	}
	/**
	 * initialize 
	 */
	public void initEffect(String effectType, String fromDate, String toDate, String instanceID, String effectParam, CollectedObject planChange) {
		// Overwrites all six settings but keeps the effects list and the negative flag, so a
		// reused instance keeps results from earlier checks.
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST , "-1",
				"Initializing planCheckEffect instance with parameters: effect type: %s, from date: %s, to date: %s, instance id: %s, effect param: %s, statement: %s",
				new Object[] {effectType, fromDate, toDate, instanceID, effectParam,planChange.getFieldValue("STATEMENT_SHV")} );
		_effect_type = effectType;
		_from_date = fromDate;
		_to_date = toDate;
		_instance_id = instanceID;
		_effect_param = effectParam;
		_plan_change = planChange;
	}
	
	/**
	 * checkEffect
	 */
	public void checkEffect() throws SmtException {
		// Paired with setEndTime at the end; if checkStatementAffected throws, no end time is
		// recorded.
		Clocker.getInstance().setStartTime("check", "effect", getClass().toString(), "checkEffect");
		SmtLogger.getLogger(_logger_name,_instance_id).log(Level.FINER, "-1","Checking effects of plan change on statement: %s ",
				new Object[] {_plan_change.getFieldValue("STATEMENT_SHV")});
		// check to see if plan change cause statement performance deterioration
		AffectedStatement ast = new AffectedStatement(_instance_id,_from_date,_to_date, _plan_change.getFieldValue("CHANGE_TIME"));
		// The statement id must be set before checkStatementAffected, which works on that id.
		ast.setStatementID(_plan_change.getFieldValue("STATEMENT_SHV"));
		ast.checkStatementAffected();
		// Any impact other than "none" is kept; for example "positive" is added to the list but
		// leaves the flag false. A null impact string would throw here.
		if (!ast.getEffectImpactOnStmt().equals("none")) {
            this._effects_list.add(ast);
            // The flag is only ever set to true, never reset, so one negative result marks the
            // whole effect negative.
            if (ast.getEffectImpactOnStmt().equals("negative")) {
            	_has_negative_impact = true;
            }
		}else {
			ast = null;
		}	
		SmtLogger.getLogger(_logger_name,_instance_id).log(Level.FINER, "-1","Finished checking effects of plan change on statement: %s. Negative impact: %s",
				new Object[] {_plan_change.getFieldValue("STATEMENT_SHV"),new Boolean(_has_negative_impact).toString()});
		Clocker.getInstance().setEndTime("check", "effect", getClass().toString(), "checkEffect");
	}
	
	/**
	 * setEffectType
	 */
	 public void setEffectType(String effectType) {
		 _effect_type = effectType;
	 }
		
	/**
	 * setFromDate
	 */
	public void setFromDate(String fromDate) {
		_from_date = fromDate;
	}
	
	/**
	 * setToDate
	 */
	public void setToDate(String toDate) {
		_to_date = toDate;
	}
	
	/**
	 * setInstanceID
	 */
	public void setInstanceID(String instanceID) {
		_instance_id = instanceID;
	}
	
	/**
	 * set the object (schemachange/plan change) holding due to which the effect need to be checked
	 * @param schemaChange
	 */
	public void setSchemaChange(CollectedObject schemaChange) {
		// Despite the name, this replaces the plan-change object used by every later read of
		// STATEMENT_SHV, OPERATION and the other fields.
		_plan_change = schemaChange;
	}
	
	/**
	 * Report effect
	 * @return
	 */
	public String report() {
		Iterator i = _effects_list.iterator();
		if (i.hasNext()) {
			// The header naming the operation, explain time, statement name and hash is written
			// once, followed by each kept statement's own report.
			_report.append("      Effects of " + _plan_change.getFieldValue("OPERATION") +
				" at " + _plan_change.getFieldValue("CURR_EXPLAIN_TIME") +
				" on statement named: " + _plan_change.getFieldValue("STATEMENT_NAME") +
				", statement hash value=" + _plan_change.getFieldValue("STATEMENT_SHV") + "\n");
			while (i.hasNext()) {
				AffectedStatement ast = (AffectedStatement) i.next();
				String reportStr = ast.report();
				// A statement whose report is null adds nothing, but the header is already
				// written.
				if (reportStr != null)
					_report.append(reportStr);
			}
		}else {
			// An empty list, which includes the case where checkEffect was never called, gives a
			// single "No effects" line.
			_report.append("      - No effects for " + _plan_change.getFieldValue("OPERATION") +
					" at " + _plan_change.getFieldValue("CURR_EXPLAIN_TIME") +
					" on statement named: " + _plan_change.getFieldValue("STATEMENT_NAME") +
					", statement hash value=" + _plan_change.getFieldValue("STATEMENT_SHV") + "\n");
		}
		return _report.toString();
	}
	
	/**
	 * get the list of affected statements
	 * @return
	 */
	public ArrayList getEffectsList() {
		// Returns the live list, so changes made by a caller are seen by report and saveResults.
		return _effects_list;
	}
	
	/**
	 * getCollectedObjectId
	 */
	public String getCollectedObjectId() {
		// The effect is identified by the statement hash value, the same key used in the log
		// messages.
		return _plan_change.getFieldValue("STATEMENT_SHV");
		
	}

	/**
	 * hasNegativeImpact
	 */
	public boolean hasNegativeImpact() {
		return _has_negative_impact;
	}
	
	/**
	 * saveResults 
	 */
	public void saveResults(String result_id) throws SmtException {
		Clocker.getInstance().setStartTime("effect", "logical collect", getClass().toString(), "saveResults");
		SmtLogger.getLogger(_logger_name,_instance_id).log(Level.FINEST, "-1","Storing effects of change in plan for statement: %s. Result ID is: %s",
				new Object[] {_plan_change.getFieldValue("STATEMENT_SHV"), result_id});
		Iterator k = _effects_list.iterator();
		while (k.hasNext()) {
			AffectedStatement as = (AffectedStatement) k.next();
	        // Each numeric measure is converted with String.valueOf, so for example a deviation of
	        // 12.5 is passed as "12.5".
	        String effectID = as.getStatementID();
	        String avgBaseLine = String.valueOf(as.getAvgBaseline()); 
	        String avgPerformance = String.valueOf(as.getAvgPerformance());
	        String baselineDeviationPercent = String.valueOf(as.getBaselineDeviationPercent()); 
	        String affectedFunctionality = as.getTopAffectedPrograms();
	        String planChanged = as.getPlanChanged();

			// One addEffect call is made per kept statement under the same result id; the first
			// failure is logged, wrapped in SmtException with its message, and stops the loop, so
			// calls made for earlier statements stand and the end time is not recorded.
			try {
				SmarTuneMain.getPreciseInstance().addEffect(result_id, effectID, avgBaseLine, avgPerformance, 
						baselineDeviationPercent, affectedFunctionality,planChanged);
			}catch (Exception e) {
				SmtLogger.getLogger(_logger_name,_instance_id).log(Level.WARNING, "5080028", null, null, e);
				throw new SmtException ("Exception occured while trying to add effect to instance results. Message is: " + e.getMessage());
			}
		}
		Clocker.getInstance().setEndTime("effect", "logical collect", getClass().toString(), "saveResults");
	}

	/**
	 * getCollectedObject
	 */
	public CollectedObject getCollectedObject() {
		return _plan_change;
	}
	/*
	 * Get name
	 * @see com.sydalia.smartune.effect.Effect#getName()
	 */
	public String getName(){
		return _name;
	}
}

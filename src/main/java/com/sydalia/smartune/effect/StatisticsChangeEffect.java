/*
 * Checks whether a change to one statistic affected that statistic over a time window, then
 * reports and stores what it found. Setup comes first, through the six-argument constructor or
 * initEffect, with the window, the instance id, the statistic name (effectParam) and the collected
 * change object. checkEffect builds one AffectedStatistic whose window starts at the change's
 * CHANGE_TIME and falls back to the from date. It keeps that statistic only when its impact is not
 * "none", and sets the negative flag on "negative". report and saveResults then walk the kept list
 * and read OPERATION, STATISTIC_NAME and NAME from the change object.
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

/**
 * Class handling effects of a statistic change
 */
public class StatisticsChangeEffect implements Effect{
	/**
	 * Shared by every instance; used for both the main logger and the per-instance logger.
	 */
	private static String _logger_name = "com.sydalia.smartune.effect";
	private String _name = "StatisticsChangeEffect";

	 // effect  type
	 private String _effect_type;
	// from date of analysis (e.g. one week before statistic change)
	 private String _from_date;
	// to date of analysis (e.g. the date of a statistic change)
	private String _to_date;
	// id of instance being analyzed
	private String _instance_id;
	// parameter for effect (it will usually be a statistic name)
	private String _effect_param;
	// element holding the statistic change
	private CollectedObject _collectedObject;
	/**
	 * Text built by report; it is a field, so each call appends to what earlier calls wrote.
	 */
	private StringBuffer _report = new StringBuffer();
	// flag signifies if the statistic change has negative impact
	private boolean _has_negative_impact = false;
	
	// list of effects (statistics affected by statistic change)
	private ArrayList _effect_list = new ArrayList();
	
	/**
	 * Default constructor
	 */
	public StatisticsChangeEffect() {
		// Leaves every field null; initEffect or the setters must run before checkEffect, which
		// dereferences the collected object and the statistic name.
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST , "-1",
				"Creating new StatisticsChangeEffect instance without parameters" , null);
	}
	
	/**
	 * Unlike the plan-change variant, the log here does not read the collected object, so a null
	 * object is accepted and only fails later in checkEffect, report or getCollectedObjectId.
	 */
	public StatisticsChangeEffect(String effectType, String fromDate, String toDate, String instanceID, 
		String effectParam, CollectedObject collectedObject) {
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST , "-1",
				"Creating new PQDifferenceChangeEffect instance with parameters: effect type: %s, from date: %s, to date: %s, instance id: %s, effect param (checked statistic): %s. ",
				new Object[] {effectType, fromDate, toDate, instanceID, effectParam } );
		_effect_type = effectType;
		_from_date = fromDate;
		_to_date = toDate;
		_instance_id = instanceID;
		_effect_param = effectParam;
		_collectedObject = collectedObject;
	}
	
	
	/** (non-Javadoc)
	 * @see com.sydalia.smartune.effect.Effect#initEffect(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, com.sydalia.smartune.collection.CollectedObject)
	 */
	@Override
	public void initEffect(String effectType, String fromDate, String toDate, String instanceID, String effectParam,
			CollectedObject collectedObject) {
		// Replaces all six settings but keeps the effect list and the negative flag from any
		// earlier check.
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST , "-1",
				"Initializing PQDifferenceChangeEffect instance with parameters: effect type: %s, from date: %s, to date: %s, instance id: %s, effect param (checked statistic): %s. ",
				new Object[] {effectType, fromDate, toDate, instanceID, effectParam } );
		_effect_type = effectType;
		_from_date = fromDate;
		_to_date = toDate;
		_instance_id = instanceID;
		_effect_param = effectParam;
		_collectedObject = collectedObject;
	}

	/** (non-Javadoc)
	 * @see com.sydalia.smartune.effect.Effect#checkEffect()
	 */
	@Override
	public void checkEffect() throws SmtException {
		// Paired with setEndTime at the end; an exception from checkStatisticAffected skips the
		// end time.
		Clocker.getInstance().setStartTime("check", "effect", getClass().toString(), "checkEffect");
		SmtLogger.getLogger(_logger_name,_instance_id).log(Level.FINER, "-1","Checking effects of change on statistic: %s",
				new Object[] {_effect_param});
		// check estimated quality of statistic before and after change. 
		String checkFromDate = _collectedObject.getFieldValue("CHANGE_TIME");
		if (checkFromDate == null)
			checkFromDate = _from_date;
		// The end of the window is always _to_date, whichever start is chosen.
		AffectedStatistic as = new AffectedStatistic(_instance_id,checkFromDate,
				_to_date);
		// The statistic checked is the effect parameter, not the object's STATISTIC_NAME field
		// that report prints.
		as.setStatisticName(_effect_param);
		as.checkStatisticAffected();
		// Any impact other than "none" is kept. For example, "positive" is stored but leaves the
		// flag false, and a null impact throws here.
		if (!as.getEffectImpactOnStat().equals("none")) {
            this._effect_list.add(as);
            // The flag only ever goes from false to true, so one negative result marks the whole
            // effect negative.
            if (as.getEffectImpactOnStat().equals("negative")) {
            	_has_negative_impact = true;
            }
		}else {
			as = null;
		}	
		SmtLogger.getLogger(_logger_name,_instance_id).log(Level.FINER, "-1","Finished checking effects of a change on statistic: %s. Negative impact: %s",
				new Object[] {_effect_param,new Boolean(_has_negative_impact).toString()});
		Clocker.getInstance().setEndTime("check", "effect", getClass().toString(), "checkEffect");		
	}

	/** (non-Javadoc)
	 * @see com.sydalia.smartune.effect.Effect#setEffectType(java.lang.String)
	 */
	@Override
	public void setEffectType(String effectType) {
		_effect_type = effectType;

	}

	/** (non-Javadoc)
	 * @see com.sydalia.smartune.effect.Effect#setFromDate(java.lang.String)
	 */
	@Override
	public void setFromDate(String fromDate) {
		_from_date = fromDate;
	}

	/** (non-Javadoc)
	 * @see com.sydalia.smartune.effect.Effect#setToDate(java.lang.String)
	 */
	@Override
	public void setToDate(String toDate) {
		_to_date = toDate;		
	}

	/** (non-Javadoc)
	 * @see com.sydalia.smartune.effect.Effect#setInstanceID(java.lang.String)
	 */
	@Override
	public void setInstanceID(String instanceID) {
		_instance_id = instanceID;
	}

	/**
	 * set the object (e.g., statistic change) holding due to which the effect need to be checked
	 * @param schemaChange
	 */
	public void setSchemaChange(CollectedObject schemaChange) {
		// Despite the name, this replaces the change object read by checkEffect, report and
		// getCollectedObjectId.
		_collectedObject = schemaChange;
	}
	/** (non-Javadoc)
	 * @see com.sydalia.smartune.effect.Effect#report()
	 */
	@Override
	public String report() {
		Iterator i = _effect_list.iterator();
		if (i.hasNext()) {
			// The header is written once, followed by each kept statistic's report; null reports
			// add nothing.
			_report.append("      Effects of " + _collectedObject.getFieldValue("OPERATION") + " on statistic " +
					_collectedObject.getFieldValue("STATISTIC_NAME") + "\n");
			while (i.hasNext()) {
				AffectedStatistic as = (AffectedStatistic) i.next();
				String reportStr = as.report();
				if (reportStr != null)
					_report.append(reportStr);
			}
		}else {
			// An empty list, including when checkEffect never ran, yields a single "No effects"
			// line.
			_report.append("      - No effects for " + _collectedObject.getFieldValue("OPERATION") +
					" on " + _collectedObject.getFieldValue("STATISTIC_NAME") + "\n");
		}
		return _report.toString();
	}
		

	/** (non-Javadoc)
	 * @see com.sydalia.smartune.effect.Effect#getEffectsList()
	 */
	@Override
	public ArrayList getEffectsList() {
		// Returns the live list, not a copy, so a caller's changes reach report and saveResults.
		return _effect_list;
	}

	/** (non-Javadoc)
	 * @see com.sydalia.smartune.effect.Effect#getCollectedObjectId()
	 */
	@Override
	public String getCollectedObjectId() {
		// Identified by the object's NAME field, where the plan-change variant uses the statement
		// hash.
		return _collectedObject.getFieldValue("NAME");
	}

	/** (non-Javadoc)
	 * @see com.sydalia.smartune.effect.Effect#hasNegativeImpact()
	 */
	@Override
	public boolean hasNegativeImpact() {
		return _has_negative_impact;
	}

	/** (non-Javadoc)
	 * @see com.sydalia.smartune.effect.Effect#saveResults(java.lang.String)
	 */
	@Override
	public void saveResults(String result_id) throws SmtException {
		Clocker.getInstance().setStartTime("effect", "logical collect", getClass().toString(), "saveResults");
		SmtLogger.getLogger(_logger_name,_instance_id).log(Level.FINEST, "-1","Storing effects of change on statistic: %s. Result ID: %s",
				new Object[] {_effect_param,result_id });
		Iterator k = _effect_list.iterator();
		while (k.hasNext()) {
			AffectedStatistic as = (AffectedStatistic) k.next();
	        // String.valueOf turns a null statistic name into the text "null" rather than
	        // throwing.
	        String effectID = String.valueOf(as.getStatisticName());
	        String baselineDeviationPercent = String.valueOf(as.getBaselineDeviationPercent()); 
	        String avgBaseLine = String.valueOf(as.getAvgBaseline());
	        String avgPerformance = String.valueOf(as.getAvgPerformance()); 
			try {
				// The same addEffect call as for statements, with the two trailing positions
				// filled by an empty string for affected programs and "F" for plan changed.
				SmarTuneMain.getPreciseInstance().addEffect(result_id, effectID, avgBaseLine, avgPerformance, baselineDeviationPercent, 
						"", "F");
			}catch (Exception e) {
				// The first failure is logged and rethrown as SmtException, ending the loop with
				// earlier statistics already passed to addEffect and no end time recorded.
				SmtLogger.getLogger(_logger_name,_instance_id).log(Level.WARNING, "5080028", null, null, e);
				throw new SmtException ("Exception occured while trying to add effect to instance results. Message is: " + e.getMessage());
			}
		}
		Clocker.getInstance().setEndTime("effect", "logical collect", getClass().toString(), "saveResults");
	}

	/** (non-Javadoc)
	 * @see com.sydalia.smartune.effect.Effect#getCollectedObject()
	 */
	@Override
	public CollectedObject getCollectedObject() {
		return _collectedObject;
	}
	/*
	 * @see com.sydalia.smartune.effect.Effect#getName()
	 */
	public String getName(){
		return _name;
	}
}

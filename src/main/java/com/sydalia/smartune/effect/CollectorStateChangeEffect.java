/*
 * Checks whether a change recorded in a collected object affected one named collector state over a
 * date range, then reports and saves that effect. The effect param carries the collector state
 * name. checkEffect builds an AffectedCollectorState that runs from the object's CHANGE_TIME, or
 * from the from date when that is absent, up to the to date. It keeps that state only when its
 * impact is not "none", and raises a flag on a negative impact. report builds text from the list
 * that checkEffect filled, and saveResults passes each kept effect's baseline and performance
 * figures to the main instance's addEffect.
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

public class CollectorStateChangeEffect implements Effect {
	// - should store logger name as static attribute
	//
	private static String _logger_name = "com.sydalia.smartune.effect";
	// effect name
	//
	private String _name = "CollectorStateChange";
	// effect types - not in use
	// Effect type( effect system specific effect
	// classes for now)
	//
	private String _effect_type;
	private String _from_date;
	private String _to_date;
	private String _instance_id;
	/**
	 * Name of the collector state to check; checkEffect hands it to setCollectorStateName, and
	 * logging prints it as the collector state.
	 */
	private String _effect_param;
        /**
         * Must be set before checkEffect, report or getCollectedObjectId, since each reads its
         * fields; the no-argument constructor leaves it null until initEffect or setSchemaChange
         * supplies one.
         */
        private CollectedObject _collectedObject;
	private StringBuffer _report = new StringBuffer();
	/**
	 * Only ever set to true, in checkEffect, so once a negative impact is found a later check
	 * cannot clear it.
	 */
	private boolean _has_negative_impact = false;
	/**
	 * Holds only AffectedCollectorState objects, because report and saveResults cast every element
	 * to that type.
	 */
	private ArrayList _effect_list = new ArrayList(); 



	/**
	 * Leaves every field unset, so initEffect has to run before checkEffect.
	 */
	public CollectorStateChangeEffect() { 
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1", "Creating new CollectorStateChangeEffect instance without parameters", null);
	}

	public CollectorStateChangeEffect(String effectType, String fromDate, String toDate, String instanceID, String effectParam, CollectedObject collectedObject) { 
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1", "Creating new CollectorStateChangeEffect instance with parameters. effectType: %s, fromDate: %s, to_date: %s, instance_id: %s, Collector State: %s", 
			new Object[]{effectType, fromDate, toDate, instanceID, effectParam});
		_effect_type = effectType;
		_from_date = fromDate;
		_to_date   = toDate;
		_instance_id = instanceID;
		_effect_param = effectParam;	
                _collectedObject = collectedObject;
	}

	// define the function to initialize the effect
	//
	public void initEffect(String effectType, String fromDate, String toDate, String instanceID, String effectParam, CollectedObject collectedObject) {
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1", 
			"Initializing CollectorStateChangeEffect instance with parameters. effectType: %s, fromDate: %s, to_date: %s, instance_id: %s, collector state: %s", 
			new Object[]{effectType, fromDate, toDate, instanceID, effectParam});
		_effect_type = effectType;
		_from_date = fromDate;
		_to_date   = toDate;
		_instance_id = instanceID;
		_effect_param = effectParam;	

                _collectedObject = collectedObject;
	}

	// define the function to check the effect
	//
	public void checkEffect() throws SmtException {
		// The start and end timer calls use the same four keys so they pair up; an exception
		// thrown in between skips the end call.
		Clocker.getInstance().setStartTime("check", "effect", this.getClass().toString(), "checkEffect");
		SmtLogger.getLogger(_logger_name, _instance_id).log(Level.FINER, "-1", "Checking effects on collector state, for collector state: %s ", new Object[]{_effect_param});
		// 1. run collector state check from the change time (or from date) to the end date
		// 
                String checkFromDate = _collectedObject.getFieldValue("CHANGE_TIME");
                if( checkFromDate == null){
                    checkFromDate = _from_date;
                }
		AffectedCollectorState acs = new AffectedCollectorState(_instance_id, checkFromDate, _to_date);
                acs.setCollectorStateName(_effect_param);
		acs.checkCollectorStateAffected();
		// 2. if the state change has impact -> add its effect
		//
		if(!acs.getEffectImpactOnState().equals("none")) {
			_effect_list.add(acs);
			if( acs.getEffectImpactOnState().equals("negative") ) {
				_has_negative_impact = true;
			}
		} else {
			acs = null;		
		}
		SmtLogger.getLogger(_logger_name, _instance_id).log(Level.FINER, "-1", 
			"Finished checking effects on collector state: %s. negative impact: %s", 
			new Object[]{_effect_param, new Boolean(_has_negative_impact).toString()});
		Clocker.getInstance().setEndTime("check", "effect", this.getClass().toString(), "checkEffect");
	}


	// setters
	//
	public void setEffectType(String effectType) {
		_effect_type = effectType;
	}
	
	public void setFromDate(String fromDate) {
		_from_date = fromDate;
	}

	public void setToDate(String toDate) {
		_to_date = toDate;
	}
	
	public void setInstanceID(String instanceID) {
		_instance_id = instanceID;
	}
	
	/**
	 * Replaces the same collected object that initEffect sets and that checkEffect, report and
	 * getCollectedObjectId read.
	 */
	public void setSchemaChange(CollectedObject schemaChange) {
		_collectedObject = schemaChange;
	}



	// Used to get textual effect report
	//
	public String report() {
		// build textual report
		//
		Iterator i = _effect_list.iterator();
		// An empty list, as before checkEffect or after a "none" impact, yields the single
		// no-effects line instead.
		if (i.hasNext()) {
			_report.append("      Effects of change in " + _collectedObject.getFieldValue("OBJECT_NAME") + "are :\n");
			while (i.hasNext()) {
				AffectedCollectorState acs = (AffectedCollectorState) i.next();
				String reportStr = acs.report();
				// A state whose report is null adds nothing, but the heading line is still
				// written.
				if( reportStr != null ) {
					_report.append(reportStr);
				}
			}			
		}
		else {
			_report.append("      - No effects for " + _collectedObject.getFieldValue("OBJECT_NAME") + "change \n");
		}
		// _report is a field, so text appended here adds to whatever earlier calls left in the
		// buffer.
		return _report.toString();
	}
	
	// Used to get list of effects BecauseOfMe
	//
	public ArrayList getEffectsList() {
		// Returns the field itself, so changes made by callers change what report and saveResults
		// walk.
		return _effect_list;
	}
	
	// get collected object id
	//
	public String getCollectedObjectId() {
                return _collectedObject.getFieldValue("OBJECT_NAME");
	}

	/**
	 * @return Returns the _has_negative_impact.
	 */
	public boolean hasNegativeImpact() {
		return _has_negative_impact;
	}
	
	// saves results to db
	//
	public void saveResults(String resultID) throws SmtException{
		Clocker.getInstance().setStartTime("effect", "logical collect", this.getClass().toString(), "saveResults");
		SmtLogger.getLogger(_logger_name, _instance_id).log(Level.FINEST, "-1", "Storing effects of affected collector state: %s. Result ID is: %s",new Object[]{_effect_param, resultID});
		// loop on specific effect types
		//
		Iterator k = _effect_list.iterator();
		String effectID;
		while( k.hasNext() ) {
                        AffectedCollectorState acs = (AffectedCollectorState) k.next();
			// The collector state name becomes the effect id, and the three numeric figures are
			// turned into strings with String.valueOf.
			effectID = acs.getCollectorStateName();
			String baselineDeviationPercent = String.valueOf(acs.getBaselineDeviationPercent());
			String avgBaseLine = String.valueOf(acs.getAvgBaseline());
			String avgPerformance = String.valueOf(acs.getAvgPerformance());

			try {			
				// The empty string and "F" are fixed values for the reserved and effect-source
				// arguments.
				SmarTuneMain.getPreciseInstance().addEffect(resultID, // result id
                                                                            effectID, // effect id
											avgBaseLine,// baseline avg value
											avgPerformance,// performance avg value
											baselineDeviationPercent,// baseline deviation
											"",// reserved
											"F");// effect source 
                                               }
			catch (Exception e) {
				// The first failure is logged and rethrown as SmtException, which ends the loop;
				// effects already added for earlier states stay, and the end timer is not
				// recorded.
				SmtLogger.getLogger(_logger_name, _instance_id).log(Level.WARNING, "5080028", null,null, e);
				throw new SmtException("Exception occured while trying to add effect to instance results. Message is: " + e.getMessage());
			}     
		}
		Clocker.getInstance().setEndTime("effect", "logical collect", this.getClass().toString(), "saveResults");
	}

	//
	// Get collected object
	//
	public CollectedObject getCollectedObject() {
		return _collectedObject;
	}
	
	public String getName() {
		return _name;
	}



	
}

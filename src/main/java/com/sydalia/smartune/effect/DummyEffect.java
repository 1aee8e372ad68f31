/*
 * Implements Effect with no behaviour. checkEffect and saveResults do nothing, report always
 * returns "no effect", and hasNegativeImpact always returns true. The constructors and initEffect
 * only store their arguments. Of the stored values, only the collected object is read back,
 * through getCollectedObjectId and getCollectedObject.
 */
package com.sydalia.smartune.effect;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.collection.CollectedObject;
import com.sydalia.smartune.util.SmtLogger;

import java.util.ArrayList;

public class DummyEffect implements Effect {
	// - should store logger name as static attribute
	//
	private static String _logger_name = "com.sydalia.smartune.effect";
	// effect name
	//
	private String _name = "Dummy";
	// effect types
	// Effect type( effect system specific effect
	// classes for now)
	//
	private String _effect_type;
	private String _from_date;
	private String _to_date;
	private String _instance_id;
	private String _effect_param;
	private CollectedObject _schema_change;
	private StringBuffer _report = new StringBuffer();
	/**
	 * Starts true and nothing in this class changes it, so every instance reports negative impact.
	 */
	private boolean _has_negative_impact = true;
	/**
	 * Nothing adds to this list, so getEffectsList always returns an empty one.
	 */
	private ArrayList _effect_list = new ArrayList(); 


	/**
	 * Leaves _schema_change null, so getCollectedObjectId throws NullPointerException until
	 * initEffect or the full constructor supplies an object.
	 */
	public DummyEffect() { 
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1", "Creating new DummyEffect instance without parameters", null);
	}

	public DummyEffect(String effectType, String fromDate, String toDate, String instanceID, String effectParam,CollectedObject collectedObject) { 
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1", "Creating new DummyEffect instance with parameters. effectType: %s, fromDate: %s, to_date: %s, instance_id: %s, effect param: %s", 
			new Object[]{effectType, fromDate, toDate, instanceID, effectParam});
		_effect_type = effectType;
		_from_date = fromDate;
		_to_date   = toDate;
		_instance_id = instanceID;
		_effect_param = effectParam;	
                _schema_change = collectedObject;
	}

	// define the function to initialize the effect
	//
	public void initEffect(String effectType, String fromDate, String toDate, String instanceID, String effectParam,CollectedObject collectedObject) {
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1", "Initializing DummyEffect instance with parameters. effectType: %s, fromDate: %s, to_date: %s, instance_id: %s, effect param: %s", 
			new Object[]{effectType, fromDate, toDate, instanceID, effectParam});
		_effect_type = effectType;
		_from_date = fromDate;
		_to_date   = toDate;
		_instance_id = instanceID;
		_effect_param = effectParam;	
		_schema_change = collectedObject;
	}

	// dummy effect - nothing to check
        @Override
	public void checkEffect() {}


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
	
	
	// Used to get textual effect report
	//
	public String report() {
		// Constant text whatever the stored state; the _report buffer is never used.
		return "no effect";
	}
	
	// Used to get list of effects BecauseOfMe
	//
	public ArrayList getEffectsList() {
		return _effect_list;
	}
	
	// get collected object id
	//
        @Override
	public String getCollectedObjectId() {
		// Reads OBJECT_NAME, the same field CollectorStateChangeEffect returns as its id.
		return _schema_change.getFieldValue("OBJECT_NAME");
	}

	/**
	 * @return Returns the _has_negative_impact.
	 */
	public boolean hasNegativeImpact() {
		return _has_negative_impact;
	}
	
	// dummy effect - nothing to save
	//
        @Override
	public void saveResults(String resultID) {}
	
	public CollectedObject getCollectedObject() {
		return _schema_change;
	}
	
	public String getName() {
		return _name;
	}



	
}

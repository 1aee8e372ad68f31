package com.sydalia.smartune.effect;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.collection.CollectedObject;
import com.sydalia.smartune.util.SmtLogger;

import java.util.ArrayList;

/**
 * This is an implementation of the Effect interface for cases where no effect
 * on statements is checked or reported.
 */
public class NoEffect implements Effect
{
	/**
	 * Shares the logger name used by the other effect classes in this package.
	 */
	private static String
    _logger_name ="com.sydalia.smartune.effect";
	private String 
    _name = "NoEffect",
	  _effect_type,
	  _from_date,
	  _to_date,
	  _instance_id,
	  _effect_param;

	private CollectedObject
	  _schema_change;
	
	private StringBuffer
	  _report = new StringBuffer();
	/**
	 * Nothing in this class sets this flag, so hasNegativeImpact always returns false.
	 */
	private boolean 
	  _has_negative_impact = false;
	
	/**
	 * This list is never filled, so getEffectsList always returns an empty list.
	 */
	private ArrayList
	  _effect_list = new ArrayList();
 
  /**
   * Empty effect constructor
   */
	public NoEffect()
  {
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST,"-1", "Creating new NoEffect instance without parameters",null);
	}

 	/**
 	 * Effect constructor - gets objects.
 	 * @param effectType Effect type used to classify check algorithm.
 	 * @param fromDate effective time of change - start checks from it.
 	 * @param toDate End date for effect check
 	 * @param instanceID instance on which change occured 
 	 * @param effectParam parameter that was changed.
 	 * @param collectedObject (if applicable) details of schema change that needs to be checked
 	 */
	public NoEffect(String effectType, String fromDate, String toDate, String instanceID,String effectParam, CollectedObject collectedObject)
	{
		// Unlike the other effects, this does not read collectedObject, so null is accepted here.
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST,"-1","Creating new NoEffect instance with parameters. effectType: %s, fromDate: %s, to_date: %s, instance_id: %s, effect param: %s", new Object[] {effectType,fromDate,toDate,instanceID,effectParam});
		_effect_type = effectType;
        _from_date = fromDate;
		_to_date = toDate;
		_instance_id = instanceID;
		_effect_param = effectParam;
		_schema_change = collectedObject;
	}
	
	/**
	  * Initializes the effect class with one prepared for NoEffect.
	  */
	@Override
	public void initEffect(String effectType, String fromDate, String toDate,String instanceID, String effectParam, CollectedObject collectedObject) 
	{
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST,"-1","Initializing NoEffect instance with parameters. effectType: %s, fromDate: %s, to_date: %s, instance_id: %s, effect param: %s", new Object[] {effectType,fromDate,toDate,instanceID,effectParam});
		_effect_type = effectType;
    _from_date = fromDate;
		_to_date = toDate;
		_instance_id = instanceID;
		_effect_param = effectParam;
		_schema_change = collectedObject;
	}

   /**
    * Nothing to do for no effect
    */
   @Override
   public void checkEffect()
   {
	   // No effect on statements, so this check does not apply
   }
   /**
    * Sets Effect type
    * @param effectType effect type to be set
    */
   @Override
   public void setEffectType(String effectType)
   {
   	_effect_type = effectType;
   }
   /**
    * Sets from date to check statement executions from
    * @param fromDate the date to set as from date
    */
   @Override
   public void setFromDate(String fromDate)
   {
       _from_date = fromDate;
   }
   /**
    * Sets to date for checking statements executions up to
    * @param toDate the date to set as to date
    */
   @Override
   public void setToDate(String toDate)
   {
		_to_date = toDate;
   }
   /**
    * Set the instance ID this effect works on
    * @param instanceID the instance id for the effect class to analyze
    */
   @Override
   public void setInstanceID(String instanceID)
   {
		_instance_id = instanceID;
   }
   /**
    * Returns a string representing the description of the effect
    * @return string describing this effect
    */
   @Override
   public String report()
   {
   	// Returns a fixed text and ignores the stored dates, instance and collected object.
   	return "no effect";
   }
   /**
    * Returns a list of affected statements
    * @return list of affected statement for this effect class
    */
   @Override
   public ArrayList getEffectsList()
   {
	    return _effect_list;
   }
   /**
    * Returns a name of related collected object.
    * Non applicable here
    * @return name of collected object related to this effect
    */
   @Override
   public String getCollectedObjectId()
   {
		// Always null. Callers building identifiers from this must allow for it.
		return null;
   }
   
   /**
    * Returns true if there was a negative effect
    * Always false here
    * @return a boolean representing if a negative effect was found
    */
   @Override
   public boolean hasNegativeImpact()
   {
   	return _has_negative_impact;
   }
   /**
    * Nothing to store for no effect.
    * @param resultID The result ID as resulted from the logical problem collect for this effect
    */
   @Override
   public void saveResults(String resultID)
   {
   }
   /**
    * Returns the collected object this effect was initialized with (for example a change in a table during the effective period).
    * @return the object that was initialized with this effect
    */
	@Override
	public CollectedObject getCollectedObject() {
		// May be null when the effect was built with no collected object.
		return _schema_change;		
	}
 /**
  * Returns the name of the effect
  * @return the name of the effect
  */
 @Override
 public String getName() 
 {
  return _name;		
 }

 
}

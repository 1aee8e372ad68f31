package com.sydalia.smartune.effect;

import com.sydalia.smartune.collection.CollectedObject;
import com.sydalia.smartune.util.SmtException;

import java.util.ArrayList;

/**
 * Call order is initEffect (or a constructor with parameters), then checkEffect, then report or
 * saveResults.
 */
public interface Effect {
	
	
	// Initialize method, called with the relevant parameters upon effect creation
	//
	void initEffect(String effectType, String from_date, String to_date, String instance_id, String effect_param,CollectedObject collectedObject);
	
	// Run method, called to cause the effect to run
	//
	void checkEffect() throws SmtException;
		
	// Used to get textual effect report
	//
	String report();	
	
	
	// setter methods
	//
	void setEffectType(String effectType);
	void setFromDate(String from_date);
	void setToDate(String to_date);	
	void setInstanceID(String instance_id);


	
	// Used to get list of effects BecauseOfMe
	//
	ArrayList getEffectsList();

	// get collected object id
	//
	String getCollectedObjectId();

	

	/**
	 * Meaningful only after checkEffect has run.
	 */
	public boolean hasNegativeImpact();
	


	// saves results
	//
	void saveResults(String resultID) throws SmtException;
	
	/**
	 * Identifies the object whose change this effect describes.
	 */
	public CollectedObject getCollectedObject();
	
	public String getName();
	


}

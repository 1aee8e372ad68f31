/*
 * Pairs a shared SymptomDefinition with one instance's settings. The constructor copies the
 * definition's IDs, name and absolute indicator, and loadSymptomSettingsFromXML then adds the
 * instance ID and threshold. getThreshold returns this per-instance float threshold, not the
 * definition's double one.
 */
package com.sydalia.smartune.knowledgebase;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.SmartuneContext;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;

import java.util.Locale;

import org.jdom.Element;


public class SymptomDefinitionAndSettings {

	private int _instance_id;
	private int _problem_id;
	private int _symptom_id;
	private String _symptom_name;
	/**
	 * Kept by reference, so callers reach the formulas through getSymptomDefinition.
	 */
	private SymptomDefinition _symptom_definition;
	private static String _logger_name = "com.sydalia.smartune.knowledgebase";
	private boolean _absInd;
	/**
	 * Per-instance threshold; it stays 0.0 until the settings are loaded.
	 */
	private float _threshold;

	
	public SymptomDefinitionAndSettings(SymptomDefinition symptomDefinition) {
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST,
				"-1",
				"Creating new SymptomDefinitionAndSettings instance with parameters. Problem ID is: %s, Symptom ID is: %s, Symptom Name is: %s", 
				new Object[]{new Integer(symptomDefinition.getProblemID()).toString(),
						new Integer(symptomDefinition.getSymptomID()).toString(),
						symptomDefinition.getSymptomName()});
		
		_symptom_definition = symptomDefinition;		
		_problem_id = _symptom_definition.getProblemID();
		_symptom_id = _symptom_definition.getSymptomID();
		_symptom_name = _symptom_definition.getSymptomName();
		_absInd = _symptom_definition.getAbsInd();
	}

	/**
	 * Reads "<PREFIX>SS_SM_INSTANCE_ID" and "<PREFIX>SS_SM_THRESHOLD", where the prefix is the
	 * uppercased product code. An SmtException is logged and leaves both values as they were;
	 * parse failures propagate unchecked. The closing log goes to a logger keyed by the instance
	 * ID, which is 0 if it was never loaded.
	 */
	public void loadSymptomSettingsFromXML(Element pdRootElement){
	    try {
			String productCodePrefix = SmartuneContext.getInstance().getProductCode().toUpperCase(Locale.ENGLISH);
			_instance_id = Integer.parseInt(pdRootElement.getChildText(productCodePrefix + "SS_SM_INSTANCE_ID"));
			_threshold = Float.parseFloat(pdRootElement.getChildText(productCodePrefix + "SS_SM_THRESHOLD"));
		} catch (SmtException e) {
			SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE,"5080115",null,null, e);
		}    
	
		SmtLogger.getLogger(_logger_name, new Integer(_instance_id).toString()).
				log(Level.FINEST, "-1", "Loaded SymptomDefinitionAndSettings from XML for problem: %s, symptom: %s. Instance ID: %s, Threshold: %s", 
						new Object[]{new Integer(_problem_id),new Integer(_symptom_id),new Integer(_instance_id).toString(),new Float(_threshold).toString()});
	}
	    
    public int getProblemID() {
        return _problem_id;
    }

	public SymptomDefinition getSymptomDefinition() {
			return _symptom_definition;
	}

    public int getInstanceID() {
        return _instance_id;
    }

    public float getThreshold() {
        return _threshold;
    }

    public boolean getAbsInd() {
        return _absInd;
    }
    
}

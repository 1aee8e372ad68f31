/*
 * Holds one symptom definition parsed from a JDOM row element whose child names are prefixed by
 * the uppercased product code. loadFromXML must run before the getters; until then they return
 * zeros, null and false.
 */
package com.sydalia.smartune.knowledgebase;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.SmartuneContext;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;

import java.util.Locale;

import org.jdom.Element;

public class SymptomDefinition {

	private static String _logger_name = "com.sydalia.smartune.knowledgebase";
	private int _problem_id;
	private int _symptom_id;
	private String _symptom_name;  
	private String _formula;
	private double _threshold;
	private boolean _absInd;  
	private String _potential_gain_formula;
	/**
	 * Reads each field from a child named prefix plus suffix; for example, product code "or" reads
	 * "ORSD_SM_THRESHOLD". The absolute-formula indicator is true only for "Y" in any case. Only
	 * SmtException is caught and logged, which leaves the fields not yet read at their previous
	 * values. A missing or non-numeric ID or threshold, or a missing indicator, throws an
	 * unchecked exception to the caller. The FINEST log runs after the catch, so it can report
	 * partly loaded values.
	 */
	public void loadFromXML(Element sdRootElement){
		try {	    
			String productCodePrefix = SmartuneContext.getInstance().getProductCode().toUpperCase(Locale.ENGLISH);
			_problem_id = Integer.parseInt(sdRootElement.getChildText(productCodePrefix + "SD_SM_PROBLEM_ID"));
			_symptom_id = Integer.parseInt(sdRootElement.getChildText(productCodePrefix + "SD_SM_SYMPTOM_ID"));
			_symptom_name = sdRootElement.getChildText(productCodePrefix + "SD_SM_SYMPTOM_NAME");
			_formula = sdRootElement.getChildText(productCodePrefix + "SD_SM_FORMULA");
			_threshold = Double.parseDouble(sdRootElement.getChildText(productCodePrefix + "SD_SM_THRESHOLD"));
			String absInd = sdRootElement.getChildText(productCodePrefix + "SD_SM_ABS_FORMULA_IND");
			if(absInd.equalsIgnoreCase("Y"))
				_absInd = true;
			else
				_absInd = false;
			_potential_gain_formula = sdRootElement.getChildText(productCodePrefix + "SD_SM_POTENTIAL_GAIN_FORMULA");
		} catch (SmtException e) {
			SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE,"5080115",null,null, e);
		}
		
		SmtLogger.getMainLogger(_logger_name).
				log(Level.FINEST, "-1", "Created instance of SymptomDefinition and loaded from XML. Problem ID: %s, Symptom ID: %s, Symptom Name: %s, Formula: %s, Threshold: %s ", 
						new Object[]{new Integer(_problem_id).toString(),new Integer(_symptom_id).toString(),_symptom_name,_formula,new Double(_threshold).toString()});
    	
    	  
    }

    public int getProblemID() {
        return _problem_id;
    }

    public int getSymptomID() {
        return _symptom_id;
    }

    public String getSymptomName() {
        return _symptom_name;
    }
    public String getFormula() {
        return _formula;
    }

    public double getThreshold() {
        return _threshold;
    }

    public boolean getAbsInd() {
        return _absInd;
    }
    
    public String getPotentialGainFormula() {
        return _potential_gain_formula;
    }
    	
}

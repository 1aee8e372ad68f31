/*
 * Parses a detected name/value pair from the two script lines after the DETECTED tag, the first
 * starting with NAME and the second with VALUE.
 */
package com.sydalia.infra.setup.core.scripts.result;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class ScriptResultDetect extends ScriptResult{
	public static final String NAME = "NAME";
	public static final String VALUE = "VALUE";
	
	private String m_name;
	private String m_value;
	
	public boolean saveResult(){
		return true;
	}
	
	public ScriptResultDetect(){
	}
	
	/**
	 * The name must be non-empty after trimming, while an empty value is accepted; the name line
	 * is read first, so the order of the two lines is fixed.
	 */
	public void analyzeResult() throws PssInternalException{ 
		m_name = getDataFromLine(NAME);
		if (m_name.length()==0){
			throw new InfraException(null, "detected data name must be provided");
		}
		m_value = getDataFromLine(VALUE);
	}
	
	private String getDataFromLine(String dataName) throws PssInternalException{
		String line = getScript().readLine();
		if (line==null){
			throw new InfraException(null, "'" + dataName + "' must be provided");			
		}
		
		// Trimming happens both before and after the key is removed, so "  NAME  java " yields
		// "java".
		line = line.trim();
		
		if (!line.startsWith(dataName)){
			throw new InfraException(null, "detected data line must start with '" + dataName + "'" );
		}
		
		line = line.substring(dataName.length()).trim();
		
		return line;
	}
	
	public String getDetectedName(){
		return m_name;
	}
	
	public String getDetectedValue(){
		return m_value;
	}
	
	public void setDetectedName(String name){
		m_name = name;
	}
	
	public void setDetectedValue(String value){
		m_value = value;
	}
	
}

package com.sydalia.db.tuner.util.tunerRecordsBase;

/**
 * A class representing a single attribute of a record / entry, printed as name = "value".
 */
public class TunerAttributeField {

  	private final String m_name;
    private final String m_value;

    /**
     * Value is stored as given, including null, which prints as null.
     */
    public TunerAttributeField(String name, String value) {
        m_name = name;
        m_value = value;
    }

    /**
     * Integer values are stored as their decimal text, e.g. 42 becomes "42".
     */
    public TunerAttributeField(String name, int value) {
        m_name = name;
        m_value = Integer.toString(value);
    }
    
    @Override
    public String toString(){
   
    	StringBuffer result = new StringBuffer();
    	// Output looks like name = "value"; quotes inside the value are not escaped.
    	result.append(m_name).append(" = \"").append(m_value).append("\"");	
    	return result.toString();
    }
}

/*
 * Holds one named, unchangeable set of per-request instrumentation options (filter enable,
 * parsing, accumulation mode, footer script, target tag) together with the shared filter logger.
 * The values are fixed in the constructor, and toString renders them for log output.
 */
package com.sydalia.ifweb.instrumentation.filters;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * A class containing per-request instrumentation settings of the agent filter.
 */
public class RequestSettings {
	public final String       m_name;
	// request wide filter enable/disable
	public final boolean  	  m_enableFilter;
	
	public final boolean      m_useParsing;
	
	/**
	 * Integer mode code; toString turns it into text with Utils.accIntToStr and also prints the
	 * raw number.
	 */
	public final int          m_accumulationMode;
	
	public final boolean      m_insertSecondScript;
	
	public final String       m_instrumentAtTag;
	public final boolean      m_instrumentAfterTag;

	private final Logger      m_logger;
	
	
    /**
     * Copies each argument into its final field and binds FilterLogger.logger at construction
     * time.
     */
    public RequestSettings(String name, int acc, boolean enable, boolean parsing, boolean secondScript, String instrumentAtTag, boolean instrumentAfterTag) throws IOException {    	
        m_name 				 = name;
        m_accumulationMode   = acc;
        m_enableFilter 		 = enable;
        m_useParsing 		 = parsing;
        m_insertSecondScript = secondScript;
        m_instrumentAtTag	 = instrumentAtTag;
        m_instrumentAfterTag = instrumentAfterTag; 
        m_logger = FilterLogger.logger;
    }

    // safe toString() implementation
    @Override
    public String toString() {
        // The accumulation mode is printed twice, as text then number, e.g.
        // "accumulation=<text>(2)".
        return new StringBuffer().append("name=").append(m_name).
                                  append(", enable=").append(m_enableFilter).
                                  append(", parsing=").append( m_useParsing ).
                                  append(", accumulation=").append(Utils.accIntToStr( m_accumulationMode )).append("(").append(m_accumulationMode).append(")").
                                  append(", instrument at tag=").append(m_instrumentAtTag).
                                  append(", instrument after tag=").append(m_instrumentAfterTag).toString();           
    }
    
	public Logger getLogger() {
		return m_logger;
	}
}

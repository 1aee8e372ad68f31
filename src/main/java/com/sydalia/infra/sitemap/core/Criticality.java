/*
 * Fixed set of criticality levels, each a Code whose string code holds its numeric level and which
 * carries a matching dashboard Status. getValue parses the code back to a number, and produce maps
 * a number to the shared constant, so callers compare the same objects.
 */
package com.sydalia.infra.sitemap.core;

import com.sydalia.infra.dashboard.core.Status;
import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;

import org.jdom.Element;

public class Criticality extends Code{

	static private final int CRITICALITY_HIGH 								= 10;
	static private final int CRITICALITY_MEDIUM 							= 20;
	static private final int CRITICALITY_LOW 								= 30;
	public static final int CRITICALITY_DOWNTIME 								= 40;
	static private final int CRITICALITY_IGNORE 							= 50;
	
	/**
	 * The medium level, 20.
	 */
	public static final int CRITICALITY_DEFAULT								= CRITICALITY_MEDIUM;	
	
	public static final Criticality HIGH                      = new Criticality(String.valueOf(CRITICALITY_HIGH), Status.HIGH);
	public static final Criticality MEDIUM                    = new Criticality(String.valueOf(CRITICALITY_MEDIUM), Status.MEDIUM);
	public static final Criticality LOW                       = new Criticality(String.valueOf(CRITICALITY_LOW), Status.LOW);
	public static final Criticality DOWNTIME                  = new Criticality(String.valueOf(CRITICALITY_DOWNTIME), Status.DOWNTIME);
	public static final Criticality IGNORE                    = new Criticality(String.valueOf(CRITICALITY_IGNORE), Status.IGNORE);

	private Status m_status; 

	private Criticality(String code, Status status){
		super(code);
		m_status = status; 
	}

	public int getValue()
	{
		// Parsing fails with NumberFormatException for a code that is not numeric, such as the
		// "false" object made in printFilter.
		return Integer.valueOf(getCode());
	}

	@Override
	protected String getResourceTextPrefix() {
		return "IN_CRITICALITY_CODE_";
	}

	/**
	 * Print all criticalities allowed in the filter
	 * @param language
	 * @return
	 */
	public static Element printFilter (UiLanguage language) throws PssInternalException{
		// A throwaway object with code "false" and status OK; it is not among the constants, and
		// produce never returns it.
		Criticality CRITICALITY_NOT_CHANGING = new Criticality("false", Status.OK); 
		// Only HIGH, MEDIUM and LOW are offered in the filter; DOWNTIME and IGNORE are not.
		return Code.getRowset(null, language, CRITICALITY_NOT_CHANGING, CRITICALITY_NOT_CHANGING, HIGH, MEDIUM, LOW);
	}

	/**
	 * Produce criticality from integer value.
	 * @param criticality
	 * @return
	 * @throws PssInternalException
	 */
	public static Criticality produce (int criticality) throws PssInternalException {
		// IGNORE (50) has no case, so produce(50) throws like any unknown value.
		switch (criticality){
		case CRITICALITY_HIGH:
			return HIGH;
		case CRITICALITY_MEDIUM:
			return MEDIUM;
		case CRITICALITY_LOW:
			return LOW;
		case CRITICALITY_DOWNTIME:
			return DOWNTIME;
		}

		throw new InfraException(null,"Unrecognized criticality code");
	}

	public Status getStatus() {
		return m_status;
	}

}

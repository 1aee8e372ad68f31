package com.sydalia.fs.repgen.jasper;

import com.sydalia.fs.repgen.RepGenException;

import java.util.HashMap;

/**
 * Deals with statement data in addition to the normal exception report
 *
 */
public class ExceptionStmtReport extends ExceptionReport {
	/**Parameter containing Statement Report data map.*/
	protected static final String stmtTextDataMapParam = "stmtTextDataMap";

	/** Statement index in our beans list*/
	protected static int stmtIdx = 0;
	/** Statement text index in our beans list*/
	protected static int stmtTextIdx = 0;
	
	public ExceptionStmtReport(String repName) {
		super(repName);
	}
	
	/** 
	 * Override the default method as we should issue Statement Data request as well.
	 * 
	 * @throws RepGenException
	 */
	@Override
	protected void buildDataSource() throws RepGenException {
		super.buildDataSource();
		// Relies on the parent setting timestampIdx first; the statement text sits just before the
		// timestamp, e.g. a timestamp at 7 puts the text at 6 and the statement at 5.
		stmtTextIdx = timestampIdx - 1;
		// These indexes are static, so every instance shares them and the latest build wins.
		stmtIdx = stmtTextIdx -1;
		StmtReport stmtRep = new StmtReport(repDict);
		// "substr_value" must parse as an int, otherwise a NumberFormatException escapes this
		// method.
		HashMap<?,?> stmtTextDataMap = stmtRep.buildDataSource(allEntitiesMap, getParameterValue("stmt_text"), Integer.parseInt(getParameterValue("substr_value")));
		repParameters.put(stmtTextDataMapParam, stmtTextDataMap);
	}
}

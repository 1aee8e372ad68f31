/*
 * Picks the preparse object class from the type code of the current raw row and constructs it.
 * That constructor consumes the rows belonging to the object, leaving the cursor past them.
 */
package com.sydalia.oracle.tuner.explain.entities.preparse;

import com.sydalia.oracle.tuner.explain.util.ExplainException;

import java.sql.SQLException;
import com.sydalia.oracle.tuner.util.TunerErrorCodes;

/** 
 * Creates corresponding preparse objects 
 */
public class PreParseObjectFactory {
	/**
	 * Values compared with getType; column rows (1) are consumed inside loadColumns rather than
	 * dispatched here.
	 */
	public static final int PREPARSE_TYPE_TABLE   = 10;
	public static final int PREPARSE_TYPE_VIEW    = 12;
	public static final int PREPARSE_TYPE_SYNONYM = 25;
	public static final int PREPARSE_TYPE_COLUMN  = 1;
	
	/**
	 * 
	 * @param preParseRawData
	 * @throws ExplainException
	 */
	public static PreParseObject create(PreParseRawData preParseRawData) throws ExplainException
	{
		PreParseObject o;
		o = null;
		// Each constructor advances preParseRawData: table and view stop at the first row that is
		// not one of their columns, and synonym moves forward twice.
		try {
			switch (preParseRawData.getType()) {
			case PreParseObjectFactory.PREPARSE_TYPE_TABLE:
				o = new OracleTable(preParseRawData);
				break;
			case PreParseObjectFactory.PREPARSE_TYPE_VIEW:
				o = new OracleView(preParseRawData);
				break;
			case PreParseObjectFactory.PREPARSE_TYPE_SYNONYM:
				o = new OracleSynonym(preParseRawData);
				break;
			default:
				// Any other code, including a stray column row, is rejected.
				throw new ExplainException("unrecognized preparse type: " + preParseRawData.getType(),
						TunerErrorCodes.EC_ORACLE_ERROR_DURING_PREPARSE);
			}
		} catch (SQLException esql)
		{
			// SQLException from reading or advancing the cursor is wrapped with the preparse error
			// code and kept as the cause.
			throw new ExplainException("unable to load object columns information!!!",
					TunerErrorCodes.EC_ORACLE_ERROR_DURING_PREPARSE, esql,
					1);
		}
		return o;
	}
}

package com.sydalia.oracle.tuner.explain.entities.preparse;

import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.util.TunerErrorCodes;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.sql.SQLException;
import java.util.Locale;

/**
 * Oracle synonym metadata.
 */

public class OracleSynonym extends PreParseObject implements
		InterfaceCreateableDbObject {

	/*
	 * members
	 */
	// holds the base object information.
	private String m_baseObjectName;
	private String m_baseObjectOwner;

	/**
	 * A unique identifier for Serialization.
	 */
	private static final long serialVersionUID = 876432956843L;

	// **********************************************************************
	// * C'tor
	// **********************************************************************
	/**
	 * its mandatory to give a PreParseRawData record as the input to this Ctor.
	 */
	public OracleSynonym(PreParseRawData preParseRawData) throws SQLException,
			ExplainException {
		// The synonym header row is read first; its sequence number links it to the base-object
		// row that follows.
		super.init(preParseRawData.getObjectId(),
				preParseRawData.getObjectName(), preParseRawData
						.getObjectOwner());
		long seqNumber = preParseRawData.getSeqNumber();
		// move to synonyms dependency data. 
		preParseRawData.next();
		// sets all synonym information.
		setSynonymBase(preParseRawData, seqNumber);		
		// move to the next iteration record. 
		preParseRawData.next();
	}

	// **********************************************************************************************
	// * Accessors
	// **********************************************************************************************

	/**
	 * @return the full name of the base object key
	 */
	public String getBaseObjectKey() {
		// Returns null if either part is missing, so the create statement would then end in "for
		// null".
		if (m_baseObjectOwner != null && m_baseObjectName != null) {
			return m_baseObjectOwner.toUpperCase(Locale.ENGLISH)
					+ '.'
					+ m_baseObjectName.toUpperCase(Locale.ENGLISH);
		} else {
			return null;
		}
	}

	public String getBaseObjectName() {
		return m_baseObjectName;
	}

	public String getBaseObjectOwner() {
		return m_baseObjectOwner;
	}

	// **********************************************************************************************
	// * Private methods
	// **********************************************************************************************

	/**
	 * load all synonym information.
	 * 
	 * @param preParseRawData
	 * @param parentSeqNumber
	 * @throws ExplainException
	 * @throws SQLException
	 */
	private void setSynonymBase(PreParseRawData preParseRawData, long parentSeqNumber)
			throws SQLException, ExplainException {
		String resourceName = "getSynonymBase";

		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST,
				resourceName);

		// make sure we have a synonym base in the database
		// (it can be a synonym to non-existing object).
		if (preParseRawData.getParentSeqNumber() == parentSeqNumber) {
			// found the synonym base object
			// save it for later use as synonyms base key.
			m_baseObjectName = preParseRawData.getObjectName();
			m_baseObjectOwner = preParseRawData.getObjectOwner();
		}
		else
		{
			throw new ExplainException("Unable to set synonym base", TunerErrorCodes.EC_ORACLE_ERROR_DURING_PREPARSE);
		}
	}

	//*********************************************************************
	// * Public methods
	// *********************************************************************
	
	/**
	 * generates an SQL statement to create the synonym.
	 */
	@Override
	public String produceCreateStatement() {
		StringBuffer result = new StringBuffer(200);
		String   owner;

		// Create the synonym.
		result.append("-- Create the synonym \n");
		
		owner = getObjectOwner();
		// If the syn. owner is public, construct the "create public synonym" with no owner, 
		// otherwise add it. 
		if (owner.equalsIgnoreCase("PUBLIC")) {
			result.append("create or replace public synonym ");
		} else {
			// Unlike tables and views, the synonym names are not quoted.
			result.append("create or replace synonym ").append(getObjectOwner())
					.append('.');
		}
		// The base key is upper-cased, for example "scott.emp" becomes "SCOTT.EMP".
		result.append(getObjectName()).append(" for ").append(getBaseObjectKey()).append(";\n");

		return result.toString();
	}
}

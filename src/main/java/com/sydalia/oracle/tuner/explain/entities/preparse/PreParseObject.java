/*
 * Base for the preparse objects, holding the id, name and owner that identify a database object.
 * Subclasses call init once they have read their source row, and the setters allow later changes
 * without validation. getKey builds the upper-cased OWNER.NAME string, the same format
 * OracleSynonym uses for its base object key.
 */
package com.sydalia.oracle.tuner.explain.entities.preparse;

import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.io.Serializable;
import java.util.Locale;

/** 
 * This object represents all the data objects that can be processed by an FSS statement:
 *     tables, views, indexes, synonyms.
 */
public class PreParseObject implements Serializable {
	// **********************************************************************
	// * Members
	// **********************************************************************
	private long m_objectId;
	private String m_objectName;
	private String m_objectOwner;

	/**
	 * A unique identifier for Serialization.
	 */
	private static final long serialVersionUID = 36557204575L;

	// **********************************************************************
	// * C'tor
	// **********************************************************************
	protected PreParseObject() {
	}

	// **********************************************************************************************
	// * Protected methods
	// **********************************************************************************************

	/**
	 * 
	 * @param objectId
	 * @param objectName
	 * @param objectOwner
	 */
	protected void init(long objectId, String objectName, String objectOwner) {
		// Logs the raw arguments before assigning them, so null name or owner values show up in
		// the log.
		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "PreParseObject.init: id = " + objectId + " name= " + objectName + " owner=" + objectOwner);
		m_objectId = objectId;
		m_objectName = objectName;
		m_objectOwner = objectOwner;
	}

	// **********************************************************************
	// * Accessors
	// **********************************************************************

	public long getObjectId() {
		return m_objectId;
	}

	/**
	 * No checks are made; any id, including zero or negative, is stored.
	 */
	public void setObjectId(long objectId) {
		m_objectId = objectId;
	}

	public String getObjectName() {
		return m_objectName;
	}

	public void setObjectName(String name) {
		m_objectName = name;
	}

	public String getObjectOwner() {
		return m_objectOwner;
	}

	public void setObjectOwner(String owner) {
		m_objectOwner = owner;
	}

	/**
	 * Owner and name must both be non-null here, since toUpperCase is called on each; a null
	 * causes a NullPointerException. Locale.ENGLISH keeps the result the same under any default
	 * locale. Example: owner "scott" and name "emp" give "SCOTT.EMP".
	 */
	public String getKey() {
		StringBuffer key = new StringBuffer();

		key.append(m_objectOwner.toUpperCase(Locale.ENGLISH)).append('.')
				.append(m_objectName.toUpperCase(Locale.ENGLISH));
		return key.toString();
	}

	/**
	 * OracleTable and OracleView override this and call it first, then log their own fields.
	 */
	public void print() {
		TunerLoggerManager.getInstance().log(
				0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "objId : " + m_objectId + " objName : " + m_objectName
						+ " objOwner : " + m_objectOwner);
	}
}

package com.sydalia.db.shared;

import java.util.Hashtable;

/**
 * Create a simple request descriptor class and query its content in a "checked"
 * manner.
 * 
 * 
 */
public class FpRequestDescriptor implements IFpRequestDescriptor {

	// Holds the identifiers of the request and an internal key
	protected Hashtable m_identifiers = new Hashtable();

	/**
	 * Derived from the identifiers by calculateKey(); it is not recomputed if the identifier table
	 * is changed later.
	 */
	protected String m_internalKey;

	public FpRequestDescriptor(String sphere, String entity, String method, String summaryLevel,
			String parsingType, String requestNum) {
		// Hashtable rejects null values, so every argument here must be non-null or put throws
		// NullPointerException.
		m_identifiers.put("sphere", sphere);
		m_identifiers.put("entity", entity);
		m_identifiers.put("method", method);
		m_identifiers.put("summaryLevel", summaryLevel);
		m_identifiers.put("parsingType", parsingType);
		m_identifiers.put("requestNum", requestNum);

		// Must run after the identifiers are stored, since the key is built from them.
		calculateKey();
	}

	public FpRequestDescriptor(String sphere, String entity, String method, String summaryLevel) {
		m_identifiers.put("sphere", sphere);
		m_identifiers.put("entity", entity);
		m_identifiers.put("method", method);
		m_identifiers.put("summaryLevel", summaryLevel);

		calculateKey();
	}

	public FpRequestDescriptor(String className) {

		m_identifiers.put("className", className);

		calculateKey();
	}

	public FpRequestDescriptor(String userID, String requestID) {
		m_identifiers.put("userID", userID);
		m_identifiers.put("requestID", requestID);

		calculateKey();
	}

	public String getKey() {
		return this.m_internalKey;
	}

	/**
	 * Returns the live table, not a copy; changes made through it leave the stored key stale.
	 */
	public Hashtable getIdentifiers() {
		return m_identifiers;
	}

	// Builds the internal key from the identifiers: the class name if set,
	// otherwise user and request IDs, otherwise the joined request fields.
	protected void calculateKey() {

		StringBuffer sbReturn = new StringBuffer();

		// Check for classNames
		if ((m_identifiers.get("className")) != null) {
			// A class name takes precedence and is used as the key as is.
			m_internalKey = (String) (m_identifiers.get("className"));
			return;
		}

		// Check for user IDs
		if ((m_identifiers.get("userID")) != null) {
			// Example: userID "u1" and requestID "42" give key "u1_42".
			sbReturn.append((String) m_identifiers.get("userID")).append("_").append(
					(String) m_identifiers.get("requestID"));
			m_internalKey = sbReturn.toString();
			return;
		}

		// Regular (old) keys
		sbReturn.append((String) m_identifiers.get("sphere")).append("_").append(
				(String) m_identifiers.get("entity")).append("_").append(
				(String) m_identifiers.get("method")).append("_")
				.append((String) m_identifiers.get("summaryLevel"));

		// Example: "s_e_m_L" plus parsingType "p" and requestNum "7" gives "s_e_m_L_p_7".
		if ((m_identifiers.get("parsingType")) != null) {
			sbReturn.append("_").append((String) m_identifiers.get("parsingType")).append("_")
					.append((String) m_identifiers.get("requestNum"));
		}
		this.m_internalKey = sbReturn.toString();

		return;
	}

}

package com.sydalia.oracle.tuner.explain.FilterPredicate;

/**
 * Immutable record of one predicate on one plan step; all fields are set once in the constructor.
 */
public class PredicateItem {

	/**
	 * Private instance members
	 */

	private final long m_planId; // plan id
	private final String m_objectName; // object name
	private final String m_objectOwner; // object owner
	private final int m_stepId; // plan step ID
	private final int m_objInstance; // object instance of the plan step
	private final int m_statementId; // statement id of the plan step
	private final int m_instanceId; // instance id of the plan step
	/**
	 * Holds 'A' for access or 'F' for filter as set by ObjectAnalyze; any other char is stored
	 * unchanged.
	 */
	private final char m_type; // filter or access type
	private final String m_text; // filter or access predicate text

	/**
	 * 
	 * @param p_statementId - the statement id of the plan step
	 * @param p_planId - plan id
	 * @param p_instanceId - the instance id of the plan step
	 * @param p_objInstance - the object instance of the plan step
	 * @param p_stepId - the step id
	 * @param p_type - 'A' = access 'F' - filter type of predicate
	 * @param p_text - the predicate text
	 * @param p_objectName - the object name
	 * @param p_objectOwner - the object owner
	 */
	public PredicateItem(int p_statementId, long p_planId,
			int p_instanceId, int p_objInstance, int p_stepId, char p_type,
			String p_text,String p_objectName,String p_objectOwner) {

		m_statementId = p_statementId;
		m_planId = p_planId;
		m_instanceId = p_instanceId;
		m_objInstance = p_objInstance;
		m_stepId = p_stepId;
		m_type = p_type;
		m_text = p_text;
		m_objectName = p_objectName;
		m_objectOwner = p_objectOwner;
	}

	/**
	 * return the statement_id
	 * @return
	 */
	public final int getStatementId() {
		return m_statementId;
	}
	
	/**
	 * return just the instance_id
	 * @return
	 */
	public final int getInstanceId() {
		return m_instanceId;
	}

	/**
	 * return the step ID (orpn_stepno) 
	 * @return
	 */
	public final int getStepId() {
		return m_stepId;
	}

	/**
	 * return the object_instance (orpn_obj_ins)
	 * @return
	 */
	public final int getObjInstance() {
		return m_objInstance;
	}

	/**
	 * return the predicate text
	 * @return
	 */
	public final String getText() {
		return m_text;
	}

	/**
	 * return the predicate type 
	 * @return
	 */
	public final String getType() {
		// Returned as a one-character string, e.g. "A" or "F".
		return String.valueOf(m_type);
	}

	/**
	 * method to check if predicate is access type
	 * orpn_access_predicate
	 * @return
	 */
	public boolean isAccessType() {
		// Anything other than 'A' counts as not access, so an unexpected type reads as a filter
		// predicate.
		return m_type == 'A';
	}

	/**
	 * return the object owner
	 * @return
	 */
	public final String getObjectOwner() {
		return m_objectOwner;
	}

	/**
	 * return the object name
	 * @return
	 */
	public final String getObjectName() {
		return m_objectName;
	}
	
	/**
	 * return the plan ID
	 * @return
	 */
	public final long getPlanId() {
		return m_planId;
	}
}

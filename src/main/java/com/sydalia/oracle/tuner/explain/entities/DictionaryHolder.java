/*
 * Wraps one statement's dictionary so that object lookups can enrich the dictionary from that
 * statement, at most once.
 */
package com.sydalia.oracle.tuner.explain.entities;

import com.sydalia.oracle.tuner.explain.entities.preparse.PreParseObject;

public final class DictionaryHolder {

	private final SingleStatementInformation m_statementInfo;
	private final PreParseInformation m_dictionary;
	/**
	 * Becomes true after the first lookup miss or after avoidRefresh; from then on a miss simply
	 * returns null.
	 */
	private boolean m_refreshed;

	public DictionaryHolder(SingleStatementInformation p_statementInfo, PreParseInformation p_dictionary) {
		m_statementInfo = p_statementInfo;
		m_dictionary = p_dictionary;
		m_refreshed = false;
	}

	public PreParseInfoHolder getObject(String p_objectName, String p_objectOwner, String p_longTableName) {
		PreParseInfoHolder dictionaryObject = m_dictionary.getObjectPure(p_objectName, p_objectOwner, p_longTableName);
		// on the first miss, enrich the dictionary once and look again
		if (!m_refreshed && dictionaryObject == null) {
			m_refreshed = true;
			// If enrichment fails, the miss returns null and the flag stays set, so enrichment is
			// never retried.
			boolean isOk = m_dictionary.enrichDictionary(m_statementInfo);
			if (isOk) {
				dictionaryObject = m_dictionary.getObjectPure(p_objectName, p_objectOwner, p_longTableName);
			}
		}
		return dictionaryObject;
	}

	public SingleStatementInformation getStatementInfo() {
		return m_statementInfo;
	}

	/**
	 * Call this before any lookup to stop misses from triggering enrichment.
	 */
	public void avoidRefresh() {
		m_refreshed = true;
	}

	public String produceCreateStatements() {
		return m_dictionary.produceCreateStatements();
	}

	public void addObject(PreParseObject p_preParseTable) {
		m_dictionary.addObject(p_preParseTable);
	}
	
}

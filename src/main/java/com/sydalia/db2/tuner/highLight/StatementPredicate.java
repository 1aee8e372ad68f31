/*
 * Immutable predicate attached to an operator: its text, how it is applied, its id, and a start
 * and length stored as given.
 */
package com.sydalia.db2.tuner.highLight;

public class StatementPredicate {
	
	/** Predicate text */
	private final String m_text;

	/** Howapplied for predicate */
	private final String m_howApplied;
	
	private final int m_id;
	
	private final int m_start;
	
	private final int m_length;
	
	
	public StatementPredicate(String text, String howApplied, int id, int start, int length) {
		// A null text is stored as an empty string, so getText never returns null.
		if (text == null) {
			m_text = "";
		}
		else {
			m_text = text;
		}
		m_howApplied = howApplied;
		m_id = id;
		m_start = start;
		m_length = length;
	}

	/**
	 * @return the text
	 */
	public final String getText() {
		return m_text;
	}

	/**
	 * @return the howApplied
	 */
	public final String getHowApplied() {
		return m_howApplied;
	}
	
	public final int getId() {
		return m_id;
	}
	
	public final int getStart() {
		return m_start;
	}
	
	public final int getLength() {
		return m_length;
	}

	/**
	 * Only text and howApplied appear in the output; id, start and length are left out.
	 */
	public String toString() {
		StringBuffer str = new StringBuffer(200);
		str.append("text: ")
			.append(m_text)
			.append("\nhowApplied: ")
			.append(m_howApplied);
		return str.toString();
	}

}

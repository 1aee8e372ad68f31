/*
 * Wraps one character with formatting state that can change: a Formatter classification, an old
 * location, a break-point flag, two depth counts and a deleted flag. A new object starts as
 * ORDINARY_CHAR and not deleted, with the ints at 0 and the break-point flag false.
 */
package com.sydalia.db2.tuner.formatServices;

public class FormattedObject {
	private char m_char;
	private Formatter.clasifications m_type = Formatter.clasifications.ORDINARY_CHAR;
	private int m_oldLocation;
	private boolean m_breakPoints;
	private int m_hiddenDepths;
	private int m_depths;
	private boolean m_isDeleted = false;
	
	public FormattedObject(char theChar) {
		m_char = theChar;
	}
	
	public boolean getDeleted() {
		return m_isDeleted;
	}
	
	public void setDeleted(boolean status) {
		m_isDeleted = status;
	}
	
	public char getChar() {
		return m_char;
	}
	public void setChar(char m_char) {
		this.m_char = m_char;
	}
	public Formatter.clasifications getType() {
		return m_type;
	}
	public void setType(Formatter.clasifications type) {
		this.m_type = type;
	}
	public int getOldLocation() {
		return m_oldLocation;
	}
	/**
	 * The parameter name speaks of a new location, but the value is stored as the old location
	 * that getOldLocation returns.
	 */
	public void setOldLocation(int m_newLocation) {
		this.m_oldLocation = m_newLocation;
	}
	public boolean getBreakPoints() {
		return m_breakPoints;
	}
	public void setBreakPoints(boolean breakPoints) {
		this.m_breakPoints = breakPoints;
	}
	public int getHiddenDepths() {
		return m_hiddenDepths;
	}
	public void setHiddenDepths(int m_hiddenDepths) {
		this.m_hiddenDepths = m_hiddenDepths;
	}
	public int getDepths() {
		return m_depths;
	}
	public void setDepths(int m_depths) {
		this.m_depths = m_depths;
	}

}

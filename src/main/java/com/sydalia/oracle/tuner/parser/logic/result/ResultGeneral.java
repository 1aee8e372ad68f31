/*
 * Holds a statement type and its text as a result with no logic data or offset, and prints both on
 * two labelled lines.
 */
package com.sydalia.oracle.tuner.parser.logic.result;

public class ResultGeneral extends ResultBase {
	
	private final String m_statementType;
	
	private final String m_text;
	
	
	public ResultGeneral(String statementType, String text){
		super(null, null);
		m_statementType = statementType;
		m_text = text;
	}
	
	public String getStatementType(){
		return m_statementType;
	}
	
	public String getExpandedText() {
		return m_text;
	}
	
	@Override
	public String toString(){
		return "type: " + getStatementType() + "\n" + "text: "  + getExpandedText(); 
	}
	
}

/*
 * Copies what one bind variable reports into plain fields, so storage can read them through
 * getters.
 */
package com.sydalia.oracle.tuner.parser.application.bindtab;

import com.sydalia.oracle.tuner.parser.logic.result.ResultBindVariable;

public class BindTabLine {
	private int 
		m_bindPosition,
		m_bindLength, 
		m_bindSequence, 
		m_otherColumnInstance = 0,
		m_otherType;

	private String 
		m_bindName, 
		m_otherName, 
		m_otherTableName,
		m_otherSchemaName;

	public BindTabLine(ResultBindVariable bv) {
		buildBindVarLine(bv);
	}

	private void buildBindVarLine(ResultBindVariable bv) {
		m_bindPosition = bv.getOriginalPosition();
		m_bindSequence = bv.getBindSequence();

		// Length is the name's character count; a 5-character name gives 5.
		m_bindLength = bv.getName().length();
		m_bindName = bv.getName();

		// Only a bind used in a predicate has an other name, table, schema, type and column
		// instance. Any other bind gets empty strings and zeros, so no field is left null.
		if (bv.isInPredicate()) {
			m_otherName = bv.getOtherName();
			m_otherTableName = bv.getOtherTableName();
			m_otherSchemaName = bv.getOtherSchemaName();
			m_otherType = bv.getOtherType();			
			m_otherColumnInstance = bv.getOtherColIns(); 
		}
		else {
			m_otherName = "";
			m_otherTableName = "";
			m_otherSchemaName = "";
			m_otherType = 0;
			m_otherColumnInstance = 0;
		}

	}

	public int getBindLength() {
		return m_bindLength;
	}

	public String getBindName() {
		return m_bindName;
	}

	public int getBindPosition() {
		return m_bindPosition;
	}

	public int getBindSequence() {
		return m_bindSequence;
	}
	
	public int getOtherColumnInstance()
	{return m_otherColumnInstance;}

	public String getOtherName() {
		return m_otherName;
	}

	public int getOtherType() {
		return m_otherType;
	}
	
	public String getOtherSchemaName() {
		return m_otherSchemaName;
	}
	
	public String getOtherTableName() {
		return m_otherTableName;
	}
	
	public void print() {
		System.out.println("B.V. line: name=> " + m_bindName + " length=> " + m_bindLength + " pos=> " + m_bindPosition +
							" sequence=> " + m_bindSequence + " other name=> " + m_otherName + " other type=> " + m_otherType +
							" other col inst=> " + m_otherColumnInstance);
	}
}

/*
 * Holds two strings read from a JDOM row element: the text under PWIP_PARAM_VALUE as TopNValue and
 * the text under INCE_NAME as UnitId.
 */
package com.sydalia.storage.agent.adaptors.DBRsponse;

import com.sydalia.shared.util.communication.CommunicationException;

import org.jdom.Element;

public class  UnitTopNRow implements RowAPI{
	public static final String PARAMVALUE = "PWIP_PARAM_VALUE";
	public static final String UNITID = "INCE_NAME";

	private String TopNValue;
	private String UnitId;

	public String getTopNValue() {
		return TopNValue;
	}
	public void setTopNValue(String topNValue) {
		TopNValue = topNValue;
	}

	public String getUnitId() {
		return UnitId;
	}
	public void setUnitId(String unitId) {
		UnitId = unitId;
	}

	@Override
	public void RowToObject(Element row) throws CommunicationException {
		// Both fields are overwritten on each call and become null when the row lacks the matching
		// child; the values are kept as raw text with no parsing.
		TopNValue = row.getChildText(PARAMVALUE);
		UnitId = row.getChildText(UNITID);
	}

	@Override
	public String toString() {
		  StringBuffer buffer = new StringBuffer();
		  buffer.append("UnitTopNRow[");
		  buffer.append(" TopNValue = ").append(this.TopNValue);
		  buffer.append(" UnitId = ").append(this.UnitId);		  
		  buffer.append("]");
		  return buffer.toString();
	  }
}

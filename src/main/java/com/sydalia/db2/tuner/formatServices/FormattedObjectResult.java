/*
 * Pairs formatted text with an int array. The constructor copies tempMap element by element, so
 * later changes to the caller's array do not reach this object, while getMapOut returns the
 * internal copy itself.
 */
package com.sydalia.db2.tuner.formatServices;

public class FormattedObjectResult {
	private String m_formattedStringOutput;
	private int[] m_mapOut;
	
	public FormattedObjectResult(String formattedStringOutput, int[] tempMap)
	{
		m_formattedStringOutput = formattedStringOutput;
		m_mapOut = new int[tempMap.length];
		for(int ii = 0; ii < tempMap.length; ii++) {
			m_mapOut[ii] = tempMap[ii];
		}
	}
	
	public void setFormattedStringOutput(String formattedStringOutput) {
		m_formattedStringOutput = formattedStringOutput;
	}
	public String getFormattedString() {
		return m_formattedStringOutput;
	}
	public int[] getMapOut() {
		return m_mapOut;
	}
}

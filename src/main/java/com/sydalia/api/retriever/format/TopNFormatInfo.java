package com.sydalia.api.retriever.format;

import com.sydalia.api.retriever.query.InfoObject;

import org.jdom.Element;

public class TopNFormatInfo extends AFormatInfo {

	/** Number of rows to return */
	private int m_topN = -1;
	
	
	/**
	 * parse the given xml and return true if it was parsed successfully
	 * @param queryFormatterElement the formatter xml element
	 * @return true if parsed ok
	 */
	@Override
	public boolean parseFromXml(Element queryFormatterElement) {
		// The top N does not have an xml
		return true;
	}
	
	/**
	 * Creates & returns one more copy of this object 
	 * @return the object copyied
	 */
	@Override
	public InfoObject createCopy() {
		TopNFormatInfo cloned = new TopNFormatInfo();
		// This object holds no other state, so copying the count is a full copy.
		cloned.m_topN = this.m_topN;
		return cloned;
	}

	@Override
	public String dump(int Indent) {
		return "";
	}

	public int getTopN() {
		return m_topN;
	}

	public void setTopN(int topN) {
		m_topN = topN;
	}
}

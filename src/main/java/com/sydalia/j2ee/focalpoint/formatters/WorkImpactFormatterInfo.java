/*
 * Holds one value read from a formatter row, the element's text, which parseFromXml stores and
 * getServiceTimeSum returns.
 */
package com.sydalia.j2ee.focalpoint.formatters;

import com.sydalia.api.retriever.format.AFormatInfo;
import com.sydalia.api.retriever.query.InfoObject;

import org.jdom.Element;

@SuppressWarnings("unchecked")
public class WorkImpactFormatterInfo extends AFormatInfo{

	/**
	 * Stays empty until parseFromXml runs, and instances returned by createCopy start empty as
	 * well.
	 */
	private String serviceTimeSum = "";
	
	/* (non-Javadoc)
	 * @see com.sydalia.api.retriever.format.AFormatInfo#parseFromXml(org.jdom.Element)
	 */
	@Override
	public boolean parseFromXml(Element rowElement) {
		// Takes the element's whole text as it is, with no trimming or number check, and always
		// reports success.
		serviceTimeSum = rowElement.getText();
		return true;
	}

	/* (non-Javadoc)
	 * @see com.sydalia.api.retriever.query.InfoObject#dump(int)
	 */
	public String dump(int oLevel) {
		return "";
	}

	/* (non-Javadoc)
	 * @see com.sydalia.api.retriever.query.InfoObject#createCopy()
	 */
	public InfoObject createCopy() {
		return new WorkImpactFormatterInfo();
	}

	public String getServiceTimeSum() {
		return serviceTimeSum;
	}

}

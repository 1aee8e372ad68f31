/*
 * Holds one transfer as four complete file names, returned exactly as given with no extension
 * added. HarvesterManager passes empty strings for both stamp names.
 */
package com.sydalia.infra.harvester.core;

import org.jdom.Element;

public class HarvesterTransferDataSimple implements HarvesterTransferDataInterface {

	private String m_fromDataFile;
	private String m_fromStampFile;
	private String m_toDataFile;
	private String m_toStampFile;

	public HarvesterTransferDataSimple(String fromData, String fromStamp, String toData, String toStamp) {
		m_fromDataFile = fromData;
		m_fromStampFile = fromStamp;
		m_toDataFile = toData;
		m_toStampFile = toStamp;
	}

	public String getSourceDataFileName() {
		return m_fromDataFile;
	}

	public String getTargetDataFileName() {
		return m_toDataFile;
	}

	public String getSourceStampFileName() {
		return m_fromStampFile;
	}

	public String getTargetStampFileName() {
		return m_toStampFile;
	}

	public Element toXml() {
		// The simple-transfer element name keeps this form apart from the transfer element of
		// HarvesterTransferData, whose children hold base names and extensions instead.
		Element main = new Element("simple-transfer");
		main.addContent(new Element("from-data").setText(m_fromDataFile));
		main.addContent(new Element("to-data").setText(m_toDataFile));
		main.addContent(new Element("from-stamp").setText(m_fromStampFile));
		main.addContent(new Element("to-stamp").setText(m_toStampFile));
		return main;
	}
}

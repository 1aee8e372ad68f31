/*
 * Holds one transfer as source and target base paths plus a data and a stamp extension, from which
 * the four file names are assembled. It also holds a flag for delete-only handling on servers that
 * are not upgraded, which the short constructor sets to false.
 */
package com.sydalia.infra.harvester.core;

import org.jdom.Element;

public class HarvesterTransferData implements HarvesterTransferDataInterfaceHandleUpgrade {

	private String m_from;
	private String m_to;
	private String m_dataExtension;
	private String m_stampExtension;
	private boolean m_nonUpgradedServerDeleteOnly;

	public HarvesterTransferData(String sourceFileWithoutPrefix, String targetFileWithoutPrefix, String dataExtension, String stampExtension) {
		this(sourceFileWithoutPrefix, targetFileWithoutPrefix, dataExtension, stampExtension, false);
	}

	public HarvesterTransferData(String sourceFileWithoutPrefix, String targetFileWithoutPrefix, String dataExtension,
			String stampExtension, boolean nonUpgradedServerDeleteOnly) {
		m_from = sourceFileWithoutPrefix;
		m_to = targetFileWithoutPrefix;
		m_dataExtension = dataExtension;
		m_stampExtension = stampExtension;
		m_nonUpgradedServerDeleteOnly = nonUpgradedServerDeleteOnly;
	}

	/**
	 * Each name is the base path, a dot and an extension: base /logs/a with extension dat gives
	 * /logs/a.dat.
	 */
	public String getSourceDataFileName() {
		return m_from + "." + m_dataExtension;
	}

	public String getTargetDataFileName() {
		return m_to + "." + m_dataExtension;
	}

	public String getSourceStampFileName() {
		return m_from + "." + m_stampExtension;
	}

	public String getTargetStampFileName() {
		return m_to + "." + m_stampExtension;
	}

	public boolean getNonUpgradedServerDeleteOnly() {
		return m_nonUpgradedServerDeleteOnly;
	}

	/**
	 * The XML carries the base paths and extensions but not the delete-only flag.
	 */
	public Element toXml() {
		Element main = new Element("transfer");
		main.addContent(new Element("from").setText(m_from));
		main.addContent(new Element("to").setText(m_to));
		main.addContent(new Element("data-extension").setText(m_dataExtension));
		main.addContent(new Element("stamp-extension").setText(m_stampExtension));
		return main;
	}
}

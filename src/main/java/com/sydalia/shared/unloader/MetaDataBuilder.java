/*
 * Holds unloader settings passed through one of three constructors and renders them as a
 * "meta-data" XML element, with one child per setting and the value in a "value" attribute.
 * Integer settings use -1 to mean unset and are left out, as are a null path and flags that are
 * false. The suffix child is written every time.
 */
package com.sydalia.shared.unloader;

import org.jdom.Element;

public class MetaDataBuilder {

	
	/**
	 * Each int field starts at -1, the marker toElement treats as not set; any value of 0 or more
	 * is written out.
	 */
	private int m_fetchRows = -1;
	private int m_skipRows = -1;
	private int m_timeout = -1;
	private String m_path = null;
	private int m_rowsInFile = -1;
	private int m_LongVarcharMaxLength = -1;
	private boolean m_singleInserts = false;
	private boolean m_ignoreDuplicates = false;
	private boolean m_isUpgrade = false;
	private boolean m_gzipOutput = false;
	/**
	 * Defaults to ".dat", so the constructor that takes no suffix still gives toElement one to
	 * write.
	 */
	private String m_suffix = ".dat" ;
	
	public MetaDataBuilder (int fetchRows, int skipRows, int timeout, String path, int rowsInFile, boolean isUpgrade, boolean gzipOutput, String suffix
			, boolean singleInserts, boolean ignoreDuplicates) {
		m_fetchRows  = fetchRows;
		m_skipRows  = skipRows;
		m_timeout = timeout;
		m_path = path;
		m_rowsInFile = rowsInFile;
		m_isUpgrade   = isUpgrade;
		m_gzipOutput = gzipOutput;		
		m_suffix = suffix;
		m_singleInserts = singleInserts;
		m_ignoreDuplicates = ignoreDuplicates;
		
	}
	
	/**
	 * Shorthand for the full constructor with gzip, single inserts and ignore duplicates off and
	 * the ".dat" suffix; the long varchar length stays -1.
	 */
	public MetaDataBuilder (int fetchRows, int skipRows, int timeout, String path, int rowsInFile, boolean isUpgrade) { 
		 this(fetchRows, skipRows, timeout, path, rowsInFile, isUpgrade, false , ".dat", false, false); 
	}
	
	/**
	 * Sets its fields directly instead of delegating, so the upgrade and gzip flags stay false and
	 * the suffix keeps its ".dat" default.
	 */
	public MetaDataBuilder (int fetchRows, int skipRows, int timeout, String path, int rowsInFile,int LongVarcharMaxLength, boolean singleInserts, boolean ignoreDuplicates) {
		m_fetchRows  = fetchRows;
		m_skipRows  = skipRows;
		m_timeout = timeout;
		m_path = path;
		m_rowsInFile = rowsInFile;
		m_LongVarcharMaxLength = LongVarcharMaxLength;
		m_singleInserts = singleInserts;
		m_ignoreDuplicates = ignoreDuplicates;
	}

	
	/**
	 * Children come out in a fixed order: fetch-rows, skip-rows, timeout, rows-in-file,
	 * long-max-length, path, then ignore-duplicates, single-inserts, upgrade and gzip when true,
	 * then suffix. For example, fetchRows 100 with every other setting unset yields fetch-rows
	 * with value "100" followed by suffix.
	 */
	public Element toElement () {
		boolean newValue = false;
		Element metaData = new Element ("meta-data");
		
		if (m_fetchRows > -1) {
			metaData.addContent(new Element("fetch-rows").setAttribute("value", Integer.toString(m_fetchRows)));
			newValue = true;
		}
		if (m_skipRows > -1) {
			metaData.addContent(new Element("skip-rows").setAttribute("value", Integer.toString(m_skipRows)));
			newValue = true;	
		}
		if (m_timeout > -1) {
			metaData.addContent(new Element("timeout").setAttribute("value", Integer.toString(m_timeout)));
			newValue = true;
		}
		if (m_rowsInFile > -1) {
			metaData.addContent(new Element("rows-in-file").setAttribute("value", Integer.toString(m_rowsInFile)));
			newValue = true;
		}
		if (m_LongVarcharMaxLength > -1) {
			metaData.addContent(new Element("long-max-length").setAttribute("value", Integer.toString(m_LongVarcharMaxLength)));
			newValue = true;
		}
		if (m_path != null) {
			metaData.addContent(new Element("path").setAttribute("value", m_path));
			newValue = true;
		}
		if (m_ignoreDuplicates) {
			metaData.addContent(new Element("ignore-duplicates").setAttribute("value", "true"));
			newValue = true;
		}
		if (m_singleInserts) {
			metaData.addContent(new Element("single-inserts").setAttribute("value", "true"));
			newValue = true;
		}
		if ( m_isUpgrade ) {
			metaData.addContent(new Element("upgrade").setAttribute("value", "true"));
			newValue = true;
		}
		if ( m_gzipOutput ) {
			metaData.addContent(new Element("gzip").setAttribute("value", "true"));
			newValue = true;
		}

		// The suffix is added unconditionally, which sets newValue, so the element is what gets
		// returned.
		metaData.addContent(new Element("suffix").setAttribute("value", m_suffix));
		newValue = true;

		if ( newValue)  {
			return metaData;
		} else {
			return null;
		}
	}
}

/*
 * Load step that reads the text of a configured base field from each record and computes a
 * collapsed consistent hash of it with ConsistentHashValue. It writes that number as a string into
 * a second configured field. construct must run before execute to set both field names. It rejects
 * a base field that the file type configuration does not define.
 */
package com.sydalia.db.loader.conf.steps;

import com.sydalia.db.loader.DataField;
import com.sydalia.db.loader.DataRecord;
import com.sydalia.db.loader.LoadRequestContext;
import com.sydalia.db.loader.XMLUtils;
import com.sydalia.db.loader.conf.FileTypeConfiguration;
import com.sydalia.shared.loader.productDirectLoad.ProductDirectLoader;
import com.sydalia.shared.util.hash.ConsistentHashValue;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class ConsistentSQLHashingStep implements LoadStep {

	private FileTypeConfiguration typeConf = null;
	private String baseFieldName = null;
	private String newFieldName = null;

	private List<String> newFieldNameList = new ArrayList<String>();

	@SuppressWarnings("unchecked")
	public List columnList() {
		return newFieldNameList;
	}

	@SuppressWarnings("unchecked")
	public boolean execute(ProductDirectLoader productLoader,
			LoadRequestContext loadContext, DataRecord record, Logger log) {
		DataField baseField = (DataField)record.get(baseFieldName);
		
		String statementText = baseField.stringValue();
		
		if (log.isLoggerLevelEnabled(Level.FINE))
            log.fine("ConsistentSQLHashing - creating the consistent hash code for the statment ["+ 
            			statementText + "] .");
		
		long consistentHashValue = ConsistentHashValue.getCollapsedHashValue(statementText);
		
		if (log.isLoggerLevelEnabled(Level.FINE))
            log.fine("ConsistentSQLHashing - the consistent hash code is [" + consistentHashValue + "] .");
		
		// The long is stored as its decimal text under the output field name, e.g. 12345 becomes
		// "12345".
		record.put(newFieldName,consistentHashValue + "");
		
		return true;
	}

	@SuppressWarnings("unchecked")
	public void construct(Element params, FileTypeConfiguration typeConf,
			Logger log) {
		this.typeConf = typeConf;

		if (params == null)
			return;

		// Both names come from the name attributes of the base and field children of params.
		this.baseFieldName = XMLUtils.getAttribute(params.getChild("base"),"name", false, true);
		
		// Fails at configuration time with IllegalArgumentException, rather than at load time,
		// when the base field is not a known field of this file type.
		if (typeConf.getFieldConf(baseFieldName) == null)
			throw new IllegalArgumentException("Base field " + baseFieldName + " for consistent SQL hashing step is not defined.");
		
		this.newFieldName = XMLUtils.getAttribute(params.getChild("field"),"name", false, true);
		
		if (log.isLoggerLevelEnabled(Level.FINE))
            log.fine("ConsistentSQLHashing will handle the field "+ baseFieldName + 
            " and will write thr result to field " + newFieldName);
	}
}

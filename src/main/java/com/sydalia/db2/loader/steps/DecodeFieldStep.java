/*
 * A load step that rewrites one record field: it looks up the encoding for the code page stored in
 * a second field of the same record, decodes the base field with it, and writes the result back
 * under the base field's name. construct reads both field names from the step's XML params and
 * checks them against the file type configuration. execute then runs for each record.
 */
package com.sydalia.db2.loader.steps;

import com.sydalia.db.loader.DataField;
import com.sydalia.db.loader.DataRecord;
import com.sydalia.db.loader.LoadRequestContext;
import com.sydalia.db.loader.XMLUtils;
import com.sydalia.db.loader.conf.FileTypeConfiguration;
import com.sydalia.db.loader.conf.steps.LoadStep;
import com.sydalia.db2.shared.Db2CodePageConverter;
import com.sydalia.db2.shared.Utils;
import com.sydalia.shared.loader.productDirectLoad.ProductDirectLoader;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.jdom.Element;

public class DecodeFieldStep implements LoadStep {
	private String baseFieldName = null;
	private String codePageFieldName = null;

	public List columnList()
	{
		return null;
	}
	
	/**
	 * Both names come from the "name" attribute of the base and code-page child elements; a name
	 * that is not defined in typeConf throws IllegalArgumentException, so misconfiguration fails
	 * when the step is built rather than during a load.
	 */
	public void construct(Element params, FileTypeConfiguration typeConf, Logger log)
	{
		if (params != null) {
			baseFieldName = XMLUtils.getAttribute(params.getChild("base"), "name", false, true);
			if (typeConf.getFieldConf(baseFieldName) == null) {
				throw new IllegalArgumentException("Base field " + baseFieldName + " for decode field step is not defined.");				
			}
		
			codePageFieldName = XMLUtils.getAttribute(params.getChild("code-page"), "name", false, true);
			if (typeConf.getFieldConf(codePageFieldName) == null) {
				throw new IllegalArgumentException("Code page field " + codePageFieldName + " for decode field step is not defined.");				
			}
		}
		if (log.isLoggerLevelEnabled(Level.FINE)) {
			log.fine("DecodeFieldStep will decode and convert the field " + baseFieldName + " using the code page " + codePageFieldName);
		}
	}
	
	public boolean execute(ProductDirectLoader productLoader, LoadRequestContext loadContext, DataRecord record, Logger log)
	{
		String baseField = ((DataField)record.get(baseFieldName)).stringValue();
		String codePage = ((DataField)record.get(codePageFieldName)).stringValue();
		if (log.isLoggerLevelEnabled(Level.FINE)) {
			log.fine("DecodeFieldStep will try to convert and decode " + baseField + " using the code-page " + codePage);
		}
		
		try {
			// The code page value is mapped to an encoding name through Db2CodePageConverter, and
			// that encoding is then used to decode the base field.
			String encoding = Db2CodePageConverter.getConverter().getEncoding(codePage);
			String convertedBaseField = Utils.decode(baseField, encoding);
			record.put(baseFieldName, convertedBaseField);
		} catch (UnsupportedEncodingException e) {
			log.severe("5500001", null, null, e);
			return false;			
		}
		
		return true;

	}

}

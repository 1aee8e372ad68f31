/*
 * Counts the bind variables in an SQL statement held in one record field and stores the count, as
 * text, in another field. construct reads the base field name from the base element and the target
 * name from the field element. execute runs the SQL Formatter over the base value and writes its
 * bind count even when formatting reports failure, so every record gets a count.
 */
package com.sydalia.oracle.loader;

import com.sydalia.db.loader.DataField;
import com.sydalia.db.loader.DataRecord;
import com.sydalia.db.loader.LoadRequestContext;
import com.sydalia.db.loader.XMLUtils;
import com.sydalia.db.loader.conf.FileTypeConfiguration;
import com.sydalia.db.loader.conf.steps.LoadStep;
import com.sydalia.oracle.tuner.parserServices.formatter.Formatter;
import com.sydalia.shared.loader.productDirectLoad.ProductDirectLoader;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * This class is responsible for counting Bind variables used in SQL statement
 */

public class CountBindVariablesStep implements LoadStep
{
	private String baseFieldName = null;
	private List newFieldNameList = new ArrayList();
	private String newFieldName = null;
	
	public void construct(Element params, FileTypeConfiguration typeConf, Logger log) 
	{
		if (params != null)
		{
			baseFieldName = XMLUtils.getAttribute(params.getChild("base"), "name",
																false, true);
			// An undefined base field stops the step at construction with IllegalArgumentException
			// instead of failing on each record.
			if (typeConf.getFieldConf(baseFieldName) == null)
				throw new IllegalArgumentException("Base field "
																+ baseFieldName
																+ " for count bind"
																+ " variables step is not defined.");
		}
		newFieldName = XMLUtils.getAttribute(params.getChild("field"), "name", false, true);
		if (log.isLoggerLevelEnabled(Level.FINE))
			log.fine("CountBindVariables will handle the field "
										+ baseFieldName
										+ " and will write thr result to field "
										+ newFieldName);
	}
	
	public List columnList() 
	{
		return newFieldNameList;
	}

	public boolean execute(ProductDirectLoader loader,
							LoadRequestContext loadContext,
							DataRecord record,
							Logger log) 
	{
		DataField baseField = (DataField)record.get(baseFieldName);
		// A new Formatter is created for every record, so no formatting state carries over from
		// one record to the next.
		Formatter format = new Formatter();
		String baseValue = baseField.stringValue();
		if (log.isLoggerLevelEnabled(Level.FINE))
			log.fine("CountBindVariables will try to format the field "
								+ baseFieldName + " now.");
		format.doFormat(baseValue);
		// A formatting failure is only logged at FINE; the count from getBindCnt is still written
		// below.
		if (!format.isLastFormatOk())
		{
			if (log.isLoggerLevelEnabled(Level.FINE))
				log.fine("Failed to format the statement.");
		}
		int bindVariablesCount = format.getBindCnt();
		// The count is stored as a string, so a count of 3 is written as "3".
		record.put(newFieldName, bindVariablesCount
											+ "");
		return true;
	}
}

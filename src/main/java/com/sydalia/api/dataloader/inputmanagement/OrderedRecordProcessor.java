/*
 * Builds one Record per call from an input stream by running a named parser for each configured
 * column, in order. The column names come from configuration in init. process takes a fresh record
 * and a parser manager from the current record type settings. Each parser then reads its part of
 * the shared stream into that record, so the column order decides which bytes each parser sees.
 */
package com.sydalia.api.dataloader.inputmanagement;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.infra.record.recordTypes.RecordTypeSettings;
import com.sydalia.api.dataloader.parser.ParserInterface;
import com.sydalia.api.dataloader.parser.ParserManager;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.io.InputStream;

/**
 * Generic class which parses the requested record in the order specified in the configuration.
 * 
 * Some configuration parameters may reside in the record type. 
 * 
 */
public abstract class OrderedRecordProcessor 	extends AbstractRecordProcessor
												implements Configurable  {

	protected ParserManager m_parserManager;
	protected Record m_record;
	protected String m_columnOrder[];
	
	public OrderedRecordProcessor(Record record, ParserManager parserManager, String columnOrder[]) {
		m_record = record;
		m_parserManager = parserManager;
		m_columnOrder = columnOrder;
	}

	public OrderedRecordProcessor() {
		super();
	}

	public void init(final Conf conf) throws Exception {
		super.init(conf);
		
		m_columnOrder = conf.getStringArray("fields-order", "name");
	}

	/**
	 * {@inheritDoc}
	 */
	public Record process(Object in) throws Exception {
		return process((InputStream) in);
	}

	public Record process(InputStream in) throws Exception {
		try {
			final RecordTypeSettings recordTypeSettings =  getRecordTypesManager().getRecordTypeSetting();
			final Record newRecord = recordTypeSettings.getRecord();
			// Overwrites the parser manager given to the constructor with the one belonging to the
			// current record type.
			m_parserManager =  recordTypeSettings.getParserManager();
			
			for (int i = 0; i < m_columnOrder.length; i++) {
				final ParserInterface pi = m_parserManager.getParser(m_columnOrder[i]);
				if (pi != null){
					pi.parse(newRecord, in);
				}
				else{
					// A column with no parser is logged and skipped, and the remaining columns are
					// still parsed.
					Logger.severe("9010020", m_columnOrder[i]);
				}
			}
			return newRecord;
		}
		catch (Exception ioe) {
			// Any failure closes the stream and is rethrown wrapped in InputManagementException;
			// setting in to null only clears the local parameter.
			try {
				in.close();
				in = null;
			}
			catch (Exception ioe1) {
				in = null;
			}
			throw new InputManagementException(ioe);
		}
	}

}

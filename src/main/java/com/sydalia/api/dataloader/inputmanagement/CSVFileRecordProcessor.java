/*
 * Turns one line of a BufferedReader into one Record. process reads a line, splits it on the
 * configured field separator, and hands each token to the parser named by the column at the same
 * position in m_columnOrder. hasNext peeks ahead without consuming input. The parsers and the
 * empty record come from the record type settings current at each call.
 */
package com.sydalia.api.dataloader.inputmanagement;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.infra.record.recordTypes.RecordTypeSettings;
import com.sydalia.api.dataloader.parser.ParserInterface;
import com.sydalia.api.dataloader.parser.ParserManager;
import com.sydalia.api.sharedutil.configuration.Conf;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * 
 * FileRecordProcessor fot files formated as tab separated columns
 * with new lines dividing the records.
 *
 */
public class CSVFileRecordProcessor extends OrderedRecordProcessor{

	protected String fieldSeparator;
	
	protected String recordSeparator = "\r\n";
	
	protected StringTokenizer tokenizer;
	
	protected char[] buff = new char[4];
	
	public CSVFileRecordProcessor(Record record, ParserManager parserManager) {
		this.m_record = record;
		this.m_parserManager = parserManager;
	}
	public CSVFileRecordProcessor() {          
	}

	public void init(Conf conf) throws Exception{
		
		super.init(conf);
		// Each character of this string acts as a delimiter for StringTokenizer, and a run of
		// delimiters yields no empty token, so with "\t" the line "a\t\tb" gives two tokens and
		// "b" fills the second column.
		this.fieldSeparator = conf.getString("field-separator", "\t");		
	}

	/**
	 * @return returns the processed record 
	 * @see com.sydalia.api.dataloader.inputmanagement.RecordProcessor#process(java.lang.Object)
	 */
	public Record process(Object obj) throws Exception{
		return this.process((BufferedReader) obj);
	}
	/**
	 * @return returns the processed record
	 * @see #process(Object)
	 */
	public Record process(BufferedReader br) throws Exception{

	  	try {
	  		String sLine=br.readLine();
	  		
	  		RecordTypeSettings recordTypeSettings = getRecordTypesManager().getRecordTypeSetting();
	  		Record newRecord= recordTypeSettings.getRecord();
	  		// Replaces any parser manager passed to the constructor, so the per-call record type
	  		// settings decide which parsers run.
	  		m_parserManager = recordTypeSettings.getParserManager();

	  		tokenizer = new StringTokenizer(sLine, fieldSeparator);
	  		
	  		ParserInterface pi=null;
	  		int i=0;
	  		while(tokenizer.hasMoreTokens()){
	  		    try {
					pi = m_parserManager.getParser(this.m_columnOrder[i]);
		  			if (pi != null){
	  					pi.parse(newRecord, tokenizer.nextToken());
		  			}
	  		    } catch(Exception e)
	  		    {
	  		    	// Any failure while parsing a column is rethrown as an
	  		    	// InputManagementException naming that column, and the original exception is
	  		    	// dropped.
	  		    	throw new InputManagementException("record processing error - input field: " + m_columnOrder[i]);
	  		    }
	  		    i++;
	  		}
	  		return (newRecord);
	  	} catch (IOException ioe) {
				try { br.close(); br=null; } 
				catch (IOException ioe1) 
				{ 
					br=null; 
				}
				throw new InputManagementException(ioe);
		} 
	}

	
	/**
	 * @see com.sydalia.api.dataloader.inputmanagement.RecordProcessor#hasNext(java.lang.Object)
	 */
	public boolean hasNext(Object obj) throws Exception{
		return this.hasNext((BufferedReader) obj);
	}
	/**
	 * @see #hasNext(Object)
	 */
	public boolean hasNext(BufferedReader br) throws Exception{
		boolean result = false;
		if ( br.ready() ) {
		    // The 300-character mark limit covers the 4-character peek, and reset returns to the
		    // mark so process still reads the whole line; at end of stream read returns -1 and the
		    // result stays false.
		    br.mark(300);
			if (br.read(buff, 0, 4) > -1){
				br.reset();
				result = true;
			} 
		} 
		
		return result;
	}
}

/*
 * Splits a text file into records, parses each one with the record factory and hands the results
 * to the data processor manager. With no separator, each non-empty line is a record. With a
 * separator, a record is the block of lines before the next separator line, and any leading
 * separator lines and line breaks are skipped first. Read and parse failures are counted and mark
 * the file as failed, which processFile reports by returning false. The StringBuilder and help
 * buffer are instance state reused across calls.
 */
package com.sydalia.end2end.collector.InputManager;

import com.sydalia.end2end.collector.CollectorRunTime;
import com.sydalia.end2end.collector.records.AbstractCollectorRecord;
import com.sydalia.end2end.collector.records.AbstractRecordFactory;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EConstants;
import com.sydalia.end2end.shared.E2EUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class RecordsFileReader {

	private String sRecordSeparator;
	private AppLogger logger;
	private char[] cArrHelpBuffer;
	private StringBuilder sbRecord;
	private AbstractRecordFactory recordFactory;
	private DirectoryMonitorCounters counters; 	
	private boolean isErrorOnFile;
	private Charset charset;
	
	public RecordsFileReader(String sRecordSeparator, AbstractRecordFactory recordFactory, String charsetName, DirectoryMonitorCounters counters, AppLogger logger) throws Exception {
		this.sRecordSeparator = sRecordSeparator;
		this.logger = logger;
		if (sRecordSeparator != null)
			cArrHelpBuffer = new char[sRecordSeparator.length() + 10];
    	// The platform default charset is passed as the fallback argument for the configured name.
    	charset = E2EUtils.getCharsetByName(charsetName, Charset.defaultCharset(), logger);
    	logger.fine("charset resolved = '" + charset.name() + "'");
		this.counters = counters;
		sbRecord = new StringBuilder();
		this.recordFactory = recordFactory;
	}

	/**
	 * Marks before each read so that reset puts back the first character that is neither CR nor
	 * LF. An end-of-stream -1 also ends the loop and is reset in the same way.
	 */
	private void skipNewLine( BufferedReader buferredReader)  throws IOException
    {
        int c;
        do
        {           
            buferredReader.mark(1);
            c = buferredReader.read();
        } while( c == '\n' || c == '\r');            
        buferredReader.reset();
    }

    /**
     * Reads exactly separator-length characters; if they equal the separator, it skips the
     * following line breaks and tries again. Otherwise it resets, so readLine sees the data from
     * its start. Example: with separator "###" and input "###\n###\nabc", both separator lines are
     * consumed and the stream is left at "abc".
     */
    private void jumpToData(BufferedReader buferredReader , char[] cArrBuffer) throws Exception 
    {
    	int nSepLen = sRecordSeparator.length();

        if ( cArrBuffer.length < nSepLen ) {
            throw new Exception("cArrBuff.length < nSepLen");
        }

        int nBytesRead; 
        do {
            // The mark limit covers the separator read plus one character, so reset stays valid
            // after this block's reads.
            buferredReader.mark( nSepLen +1); // add a single character for the case that the reader is on new line just before start record.
            nBytesRead = buferredReader.read( cArrBuffer, 0, nSepLen );
            // At end of stream there is nothing to give back, so it returns without reset.
            if ( nBytesRead < 0 ) return;
            if ( ! new String( cArrBuffer, 0, nBytesRead ).equals(sRecordSeparator) ) {
                buferredReader.reset();
                return;
            }
            skipNewLine( buferredReader );      
        } while (buferredReader.ready());        
    }

    /**
     * Appends lines until the builder is non-empty, so empty lines are skipped and the record is
     * the first non-empty line. It returns 0 once the reader has no data ready, which ends the
     * loop in processFile.
     */
    private int readOneLineRecord(BufferedReader buferredReader, StringBuilder sbRecord) throws Exception 
    {           
        sbRecord.delete(0, sbRecord.length());
        while (buferredReader.ready()) 
        {
            String line = buferredReader.readLine();
            sbRecord.append(line);
            if (sbRecord.length() > 0)
                break;
        }                        
        return sbRecord.length();
    }    
        
    /**
     * Collects lines up to the next line equal to the separator and ends each with NEW_LINE_STR.
     * The separator line is consumed but not included, so "a\nb\n###" with separator "###" yields
     * "a", newline, "b", newline.
     */
    private int readMultiLineRecord(BufferedReader buferredReader, StringBuilder sbRecord) throws Exception
    {
        jumpToData(buferredReader, cArrHelpBuffer);
                        
        sbRecord.delete(0, sbRecord.length());
        while (buferredReader.ready()) {
            String line = buferredReader.readLine();
            if (line.equals(sRecordSeparator))
                break;
            sbRecord.append(line+E2EConstants.NEW_LINE_STR);                            
        }
                        
        return sbRecord.length();
    }

    /**
     * Any exception is logged, counted as a failed read and mapped to length 0, which stops
     * processFile's loop with the file flagged as failed. recordsRead is incremented on every call
     * that does not throw, including the final one that returns 0.
     */
    private int readRecord(BufferedReader buferredReader, StringBuilder sbRecord)
    {
        int len;
        try
        {
            if (sRecordSeparator == null)
                len = readOneLineRecord(buferredReader, sbRecord);
            else                        
                len = readMultiLineRecord(buferredReader, sbRecord);
        }
        catch (Exception ex) 
        {
        	logger.severe("9550200", "Error reading record from file");
            logger.fine( ex);
            isErrorOnFile = true;
            counters.recordsFailedRead.inc();
            return 0;
        }
        counters.recordsRead.inc();            
        return len;
    }
    
    public boolean processFile(File f) throws Exception
    {
    	AbstractCollectorRecord rec;
    	FileInputStream fis = new FileInputStream(f);
    	InputStreamReader isr = new InputStreamReader(fis, charset);
    	BufferedReader buferredReader = new BufferedReader(isr);    		
    	// Reset per file because the failure flag is instance state shared with readRecord.
    	isErrorOnFile = false;
    	// Every record from a file is created with an empty version string.
    	String sVersion = "";
    	try
		{
	    	while ( readRecord(buferredReader, sbRecord) > 0 ) 
	        {	    		
	    		rec = recordFactory.createRecord(sbRecord.toString().toCharArray(), sbRecord.length(), sVersion);
	    		// A null result counts as a parse failure; the file is marked as failed but the
	    		// remaining records are still read.
	    		if (rec != null) {
					counters.recordsParsed.inc();
					CollectorRunTime.getDataProcessorManager().addRecord(rec);
	    		}
	    		else 	
	    		{
					counters.recordsParseFailed.inc();
	    			isErrorOnFile = true;
	    		}	    			
	        }
		} catch (Exception ex) {
			// Closes the reader on any failure before rethrowing, so the file handle is released
			// on both paths.
			buferredReader.close();
			throw ex;
		}
    	buferredReader.close();
    	// True only when no record failed to read or parse.
    	return !isErrorOnFile;
    }
}

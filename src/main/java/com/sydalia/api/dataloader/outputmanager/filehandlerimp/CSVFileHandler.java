/*
 * Writes records as delimited text lines, one per record, with fields in the configured order
 * joined by a field separator. An optional header line of column titles comes first. The file is
 * named and opened lazily from the first record and appended to, and closing always resets the
 * writer so the next write reopens it.
 */
package com.sydalia.api.dataloader.outputmanager.filehandlerimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.outputmanager.OutputHandler;
import com.sydalia.api.dataloader.outputmanager.OutputterException;
import com.sydalia.api.dataloader.outputmanager.outputparser.OutputParserInterface;
import com.sydalia.api.sharedutil.configuration.Conf;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class CSVFileHandler extends AbstractFileHandler {

	/**
	 * A null writer means no file is open; writeRecord opens one when it finds null.
	 */
	protected Writer writer = null;
    protected String fieldSeparator;
    protected String recordSeparator;
    protected String outputEncoding;

	public CSVFileHandler() {
		super();
	}
	
	protected CSVFileHandler(CSVFileHandler handler) {
		super(handler);
		this.fieldSeparator = handler.fieldSeparator;
		this.recordSeparator = handler.recordSeparator;
		this.outputEncoding = handler.outputEncoding;
	}

    public void init(Conf conf) throws Exception {
    	super.init(conf);
    	// The defaults are a tab between fields and CRLF after each line.
    	this.fieldSeparator = conf.getString("field-separator", "\t");
    	this.recordSeparator = conf.getString("record-separator", "\r\n");
    	// A null or empty encoding makes openWriter fall back to FileWriter with the platform
    	// default.
    	this.outputEncoding = conf.getString("output-encoding");
    }

    /**
     * The copy carries configuration but starts with no writer and no file.
     */
    public OutputHandler createNew() {
		return new CSVFileHandler(this);
	}

	/**
	 * Joins the titles with the separator and adds none after the last. With titles id and name
	 * and the defaults, this gives "id\tname\r\n".
	 */
	protected void writeHeader() throws IOException {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < columnNames.length; i++) {
            sb.append(columnNames[i]);
            if (i < columnNames.length-1)
                sb.append(fieldSeparator);
        }
        sb.append(recordSeparator);

        writer.write(sb.toString());
    }

    public void writeRecord(Record record) throws OutputterException {
        // The first record after a sign or delete decides the file name for all records that
        // follow.
        if (outputFile == null) 
            outputFile = new File(this.outputDirectory 
                                    + File.separator 
                                    + getFileName(record));
        // Opening goes through openFile, so the header is written only when a new writer is
        // opened.
        if (writer == null)                                    
            openFile();

        StringBuffer sb = new StringBuffer();

        // Each value comes from the parser registered under that field name; a field with no
        // parser fails here.
        for (int i = 0; i < recOrder.length; i++) {
            OutputParserInterface outputParser = parserManager.getParser(recOrder[i]);
            sb.append(outputParser.parse(record));
            if (i < recOrder.length-1) {
                sb.append(fieldSeparator);
            }
        }

        sb.append(recordSeparator);
        try {
            writer.write(sb.toString());
        } catch (IOException ioex) {
            throw new OutputterException(ioex);
        }
    }
    
    protected void openWriter() throws IOException{
    	// Both branches open the file in append mode, so reopening after a close adds to the
    	// existing content.
    	Writer fWriter = (outputEncoding == null || outputEncoding.length() == 0)
    			? new FileWriter(outputFile.getCanonicalPath(),true)
    			: new OutputStreamWriter(new FileOutputStream(outputFile.getCanonicalPath(),true), outputEncoding);
        writer = new BufferedWriter(fWriter);
    }
    
    /**
     * Flush and close errors are dropped, and the writer is always cleared, so later writes reopen
     * the file.
     */
    protected void closeWriter() {
        if (writer != null) {
            try {
                writer.flush();
                writer.close();
            } catch (IOException ioe) {
            } finally {
                writer = null;
            }
        }
    }

}

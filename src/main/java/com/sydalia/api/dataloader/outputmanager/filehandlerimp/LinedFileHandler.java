/*
 * Writes each record as a block of "title=value" lines preceded by a separator banner, for reading
 * by eye. A failed write deletes the partial file before the error goes up. Naming, lazy opening,
 * append mode and writer reset follow the same pattern as the delimited text handler. No header is
 * written.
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

public class LinedFileHandler extends AbstractFileHandler {

	protected Writer writer = null;
    protected String fieldSeparator;
    protected String recordSeparator;
    protected String outputEncoding;

	public LinedFileHandler() {
		super();
	}
	
	protected LinedFileHandler(LinedFileHandler handler) {
		super(handler);
		this.fieldSeparator = handler.fieldSeparator;
		this.recordSeparator = handler.recordSeparator;
		this.outputEncoding = handler.outputEncoding;
	}

    public void init(Conf conf) throws Exception {
    	super.init(conf);
    	// A newline is always added after the configured field separator. The default empty value
    	// gives a plain newline after each field.
    	this.fieldSeparator = conf.getString("field-separator", "");
    	this.fieldSeparator = this.fieldSeparator + "\n";
    	// The banner is the configured text written twice, each time followed by a newline. For
    	// example, "--" becomes "--\n--\n".
    	this.recordSeparator = conf.getString("record-separator", "--------------------");
        this.recordSeparator = this.recordSeparator + "\n" + this.recordSeparator + "\n";
    	this.outputEncoding = conf.getString("output-encoding");
    }

    public OutputHandler createNew() {
		return new LinedFileHandler(this);
	}

	/**
	 * Deliberately empty, so the header flag has no visible effect for this format.
	 */
	protected void writeHeader() throws IOException {
    }

    public void writeRecord(Record record) throws OutputterException {
        if (outputFile == null) 
            outputFile = new File(this.outputDirectory 
                                    + File.separator 
                                    + getFileName(record));
        // Opening sits outside the try below, so a failure to open does not delete the file.
        if (writer == null)                                    
            openFile();

        try {
	        // For titles id and name with values 7 and x and the defaults, one record adds the
	        // banner twice and then "id=7\nname=x\n".
	        StringBuffer sb = new StringBuffer();
	        sb.append(this.recordSeparator);
	        for (int i = 0; i < this.recOrder.length; i++) {
	            OutputParserInterface outputParser = this.parserManager.getParser(this.recOrder[i]);
	            // columnNames and recOrder are read at the same index, matching how init fills
	            // them.
	            sb.append(this.columnNames[i]);
	            sb.append("=");
	            sb.append(outputParser.parse(record));
	            sb.append(this.fieldSeparator);
	        }
	        
            this.writer.write(sb.toString());
	    } catch (IOException ioex) {
            try {
                // The file is removed so no half-written record stays. Any error during deletion
                // is dropped in favour of the original one.
                deleteFile();
            } catch (Exception ex) {
                
            }
	        throw new OutputterException(ioex);
	    } catch (Throwable t) {
            try {
                deleteFile();
            } catch (Exception ex) {
                
            }
            if (t instanceof OutputterException) throw (OutputterException) t;
            if (t instanceof RuntimeException) throw (RuntimeException) t;
            if (t instanceof Error) throw (Error) t;
            throw new RuntimeException(t);
        }
    }
    
    protected void openWriter() throws IOException{
    	Writer fWriter = (this.outputEncoding == null || this.outputEncoding.length() == 0)
    	        ? new FileWriter(this.outputFile.getCanonicalPath(),true)
    	        : new OutputStreamWriter(new FileOutputStream(this.outputFile.getCanonicalPath(),true), this.outputEncoding);
        this.writer = new BufferedWriter(fWriter);
    }
    
    /**
     * Flush and close errors are dropped, and the writer is always cleared.
     */
    protected void closeWriter() {
        if (this.writer != null) {
            try {
                this.writer.flush();
                this.writer.close();
            } catch (IOException ioe) {
            } finally {
                this.writer = null;
            }
        }
    }
}

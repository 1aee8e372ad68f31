/*
 * Base for focal-point request handlers, where subclasses supply executeLogic. Requests arrive
 * through serverClassFunction, which takes the XML and output stream from the server data, or
 * through run, which reads an input file and writes an output file chosen from threadArgs. Both
 * paths go through processInput, which turns any Throwable from executeLogic into an error element
 * written as a rowsets document and then flushes the output. serverClassFunction also records
 * per-request statistics when enabled, using the start time taken at construction and the shared
 * StatsBreakdown, which it clears afterwards.
 */
package com.sydalia.oracle.fp;

import static com.sydalia.oracle.shared.PssOracleFpLoggers.mainLogFine;
import static com.sydalia.oracle.shared.PssOracleFpLoggers.mainLogger;

import com.sydalia.db.shared.FpRequestDescriptor;
import com.sydalia.db.shared.FpServerStatistics;
import com.sydalia.db.shared.PssInspectRunTimeErrorException;
import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.db.shared.StatsBreakdown;
import com.sydalia.oracle.shared.InspectConstants;
import com.sydalia.oracle.shared.PssHelperFileParams;
import com.sydalia.oracle.shared.SharedUtilities;
import com.sydalia.oracle.shared.XmlErrorElement;
import com.sydalia.oracle.shared.XmlUtilities;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public abstract class FpRequestHandler implements Runnable, ServerClassInterface {
	
    protected static final String pathSep = System.getProperty("file.separator");
    /**
     * This field is shared by all handlers. run picks files from its length: no entries gives
     * input.xml and output.out, one entry names the input, two name the input and output, and more
     * is rejected.
     */
    protected static String[] threadArgs = null;
    protected static final String defaultInputFileName = "input.xml";
	protected static final String defaultOutputFileName = "output.out";

	protected final String messageCode;
	/**
	 * The time is captured once at construction, so the recorded statistics measure from handler
	 * creation rather than from when processing begins.
	 */
	protected final long startTimeMillis;
	
	protected static final int processName = 5;

    protected abstract void executeLogic(Document inpDoc, OutputStream myOutputStream);

	/**
	 * This starts as a no-error element. processInput replaces it when executeLogic throws, and
	 * putErrorXmlOutput writes whatever it currently holds.
	 */
	protected Element errorElement = XmlErrorElement.getErrorElement(0, "No Error");

    private static void init() {
    	PssHelperFileParams.init();
    }
    
    public FpRequestHandler(String messageCode) {
    	
    	// A null message code is stored as Not implemented, so the statistics key passed to
    	// setStatistics is never null.
    	if (messageCode == null) {
    		this.messageCode = "Not implemented";
    	} else {
    		this.messageCode = messageCode;
    	}
    	
    	startTimeMillis = System.currentTimeMillis();
    	
    	
    }
    
    public FpRequestHandler() {
    	
    	this(null);

    }

    public void run() {
    	
 
       	if (mainLogFine) mainLogger.fine("Starting");

    	// Read params
    	
	    init();
	    
	    // constants, vars
	    
	    FileInputStream xmlInputFileStream = null;
	    FileOutputStream xmlOutputFileStream = null;
	    String inputFileName;
	    String outputFileName;
	    Document inputXmlDoc;
	 
	    // Take care of input and output files
	    
	    if (threadArgs.length == 0) {
	
	       inputFileName = defaultInputFileName;
	       outputFileName = defaultOutputFileName;
	
	    } else if (threadArgs.length == 1) {
	
	       inputFileName = threadArgs[0];
	       outputFileName = defaultOutputFileName;
	
	    } else if (threadArgs.length == 2)	{
	
	       inputFileName = threadArgs[0];
	       outputFileName = threadArgs[1];
	
	    } else {
	
	       throw new PssInspectRunTimeException("FpRequestHandler:main - Usage: FpRequestHandler [XML input_file [output_file] ]");
	    }
	
	    // Open input and output files
	
	    try {
	
	       xmlInputFileStream = new FileInputStream(inputFileName);
	
	    } catch  (FileNotFoundException fnfe) {
	
	       // Failures to open either file are rethrown as PssInspectRunTimeException naming the
	       // file, before any XML is parsed.
	       throw new PssInspectRunTimeException("FpRequestHandler:main - Can't open the input " + inputFileName, fnfe);
	    }
	
	    try {
	
	       xmlOutputFileStream = new FileOutputStream(outputFileName);
	
	    } catch (FileNotFoundException fnfe) {
	
	       throw new PssInspectRunTimeException("FpRequestHandler:main - Can't open the output file " + outputFileName, fnfe);
	    }
	
	    // Read XML document
	
	    try {
	
	       SAXBuilder  builder = new SAXBuilder();
	       // Do not resolve external entities
	       builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
	       builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	
	       inputXmlDoc = builder.build(xmlInputFileStream);            // returns a JDOM document
	
	    } catch (JDOMException jde) {
	
	       throw new PssInspectRunTimeException("FpRequestHandler:main - Can't read input XML document", jde);
	
	    } catch (IOException ioe) {
	
	       throw new PssInspectRunTimeException("FpRequestHandler:main - Can't read input XML document", ioe);
	    }
	    
	    // Failures inside executeLogic do not propagate from here. processInput writes them into
	    // the output file as an error document.
	    processInput(inputXmlDoc, xmlOutputFileStream);
       	
     	if (mainLogFine) mainLogger.fine("Done!");
	
    }

    /**
     * Statistics are recorded on both success and failure, and StatsBreakdown is cleared each
     * time. On failure the exception is logged as a warning and rethrown to the server. Because
     * processInput already absorbs executeLogic failures, this catch sees only the null-document
     * check, flush failures and statistics errors. inpDoc may still be null there, which
     * getRequestsDescriptors tolerates.
     */
    public void serverClassFunction(ServerClassDataInterface data) throws Exception
    {
    	Document inpDoc = null;
    	
    	try {
    		
	
            inpDoc = data.getXml();
    		
            if (inpDoc == null)
            {
            	throw new PssInspectRunTimeException("FpRequestHandler:serverClassFunction - Not valid XML input!");
            }
            	
            
            processInput(inpDoc, data.getOutputStream());
    	
            // Store query statistics with statistics mechanism    
        
            if (FpServerStatistics.isSumFormatEnabled() || FpServerStatistics.isXMLFormatEnabled()) {
            
            	FpServerStatistics.setStatistics(messageCode, getRequestsDescriptors(inpDoc), startTimeMillis, StatsBreakdown.get());
            	
            	// Init StatsBreakdown for reuse
            	
            	StatsBreakdown.clear();
            }
    		    	
            return;
            
    	} catch (Exception e) {
    		
            if(  FpServerStatistics.isSumFormatEnabled() || FpServerStatistics.isXMLFormatEnabled()) {
            	
            	FpServerStatistics.setStatistics(messageCode, getRequestsDescriptors(inpDoc), startTimeMillis, StatsBreakdown.get());
            	
            	// Init StatsBreakdown for reuse
            	
            	StatsBreakdown.clear();
            }
            
            mainLogger.warning("5000953", null, new Object[]{e.getMessage()}, e);
            
            throw e;
    	}
    	
    }
      
  
    /**
     * Any Throwable from executeLogic, including Errors, is reported and wrapped as an
     * internal-error PssInspectRunTimeErrorException unless it already is one. It is then
     * converted to the error element and written out. Output that executeLogic wrote before
     * failing stays ahead of the error document. The stream is flushed in both cases, and only a
     * flush failure escapes.
     */
    private void processInput(Document inpDoc, OutputStream myOutputStream) {
    	
        try {
            
        	if ( mainLogFine ) mainLogger.fine("Class "+this.getClass().getName()+" activated with input document:\n%s\n", new Object[]{XmlUtilities.getFormattedDocString(inpDoc)});
    	
			executeLogic(inpDoc, myOutputStream);
			
        	if ( mainLogFine ) mainLogger.fine("Done!");
			
		} catch (Throwable t) {
			
        	SharedUtilities.reportUnexpectedException(mainLogger, t);
        	if ( mainLogFine ) mainLogger.fine("RunTime Exception/Error thrown.", t);
			
			PssInspectRunTimeErrorException pssInspectErrorExc;
            if (!(t instanceof PssInspectRunTimeErrorException)){
                pssInspectErrorExc = new PssInspectRunTimeErrorException(
                			InspectConstants.ERR_INTERNAL_ERROR, t);
            }
            else {
                pssInspectErrorExc = (PssInspectRunTimeErrorException)t;
            }
            errorElement = XmlErrorElement.getErrorElement(pssInspectErrorExc);
            putErrorXmlOutput(myOutputStream);
        }

        try {

            myOutputStream.flush();

        } catch (IOException ioe) {

           throw new PssInspectRunTimeException("FpRequestHandler:processInput - Can't write to output", ioe);
        }   	
    }

	protected void putErrorXmlOutput (OutputStream myOutputStream) {
		
		if (mainLogFine) mainLogger.fine("Error element= " + XmlUtilities.getFormattedElementString(errorElement));
		
		// The PrintStream is not closed, so the caller's stream stays open for the flush in
		// processInput.
		PrintStream xmlOutputPrintStream = new PrintStream(myOutputStream);

		XmlUtilities.outputXmlStreamStartElement(xmlOutputPrintStream, "rowsets");
		XmlUtilities.outputXmlStreamElement(xmlOutputPrintStream, errorElement);
		XmlUtilities.outputXmlStreamEndElement(xmlOutputPrintStream, "rowsets");
	}

	/**
	 * Returns a one-element list describing the request by the concrete handler class name. inpDoc
	 * is not read, so a null document gives the same result.
	 */
	protected ArrayList getRequestsDescriptors(Document inpDoc){
    	
		ArrayList requestsDescriptors = new ArrayList();
		
		FpRequestDescriptor frd = new FpRequestDescriptor(this.getClass().getName());
		
		requestsDescriptors.add(frd);
		
		return requestsDescriptors;
	}
	
}

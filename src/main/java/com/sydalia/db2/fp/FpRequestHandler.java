package com.sydalia.db2.fp;

import com.sydalia.db.shared.FpRequestDescriptor;
import com.sydalia.db.shared.FpServerStatistics;
import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.db.shared.StatsBreakdown;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * This is the request handler for each request.<br>
 * it will handle the user request, execute it, and return to the <br>
 * front-end (using its output stream) all data elements gathered under user jobs.<br>
 * The request handler implements the <code>ServerClassInterface</code>, and implements the
 * <code>serverClassFunction(ServerClassDataInterface)</code> method to handle the request.
 *
 */

public abstract class FpRequestHandler implements Runnable, ServerClassInterface {



    protected static final String pathSep = System.getProperty("file.separator");
    /**
     * Must be assigned before run() is called; run() reads its length with no null check.
     */
    protected static String[] threadArgs = null;
    protected static final String defaultInputFileName = "input.xml";
    protected static final String defaultOutputFileName = "output.out";

    /**
     * Name under which request statistics are recorded; "Not implemented" when no code is given.
     */
    protected final String messageCode;
    protected final long startTimeMillis;




    /**
    * Attaches the message code to the class.
    * @param messageCode the message code, or null if not implemented
    */
    public FpRequestHandler(String messageCode) {
        if (null == messageCode) {
            this.messageCode = "Not implemented";
        } else {
            this.messageCode = messageCode;
        }

        // Taken once at construction, so request durations in the statistics are measured from
        // when the handler was created, not from when the request arrived.
        startTimeMillis = System.currentTimeMillis();
    }

    /**
    * Creates a handler without a message code.
    */
    public FpRequestHandler() {
        this(null);
    }

    
    abstract protected void executeLogic (Document inpDoc,
                                           OutputStream myOutputStream) throws Exception;


    /**
     * In case of running FpRequestHandler as a stand-alone application
     */
    public void run() {
        String inputFileName = defaultInputFileName;
        String outputFileName = defaultOutputFileName;

        FileInputStream xmlInputFileStream = null;
        FileOutputStream xmlOutputFileStream = null;

        // Zero, one or two arguments select the input and output files; more than two throws a
        // usage error.
        if (threadArgs.length == 0)
        // Use default files
        {
            inputFileName = defaultInputFileName;
            outputFileName = defaultOutputFileName;
        } else if (threadArgs.length == 1)
        // Use a different input file but default output
        {
            inputFileName = threadArgs[0];
            outputFileName = defaultOutputFileName;
        } else if (threadArgs.length == 2)
        // Use a different input and different output 
        {
            inputFileName = threadArgs[0];
            outputFileName = threadArgs[1];
        } else {
            throw new PssInspectRunTimeException("FpRequestHandler:main - Usage: FpRequestHandler [XML input_file [output_file] ]");
        }

        try {
            xmlInputFileStream = new FileInputStream(inputFileName);
        } catch (FileNotFoundException fnfe) {
            throw new PssInspectRunTimeException("FpRequestHandler:main - Can't open the input " +
                                                 inputFileName, fnfe);
        }

        try {
            // Opening the output creates or truncates the file even when the input later fails to
            // parse.
            xmlOutputFileStream = new FileOutputStream(outputFileName);
        } catch (FileNotFoundException fnfe) {
            throw new PssInspectRunTimeException("FpRequestHandler:main - Can't open the output file " +
                                                 outputFileName, fnfe);
        }

        Document inputXmlDoc = null;
        try {
            SAXBuilder builder = new SAXBuilder();
            // do not resolve external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            inputXmlDoc = builder.build(xmlInputFileStream);
        } catch (JDOMException jde) {
            throw new PssInspectRunTimeException("FpRequestHandler:main - Can't read input XML document",
                                                 jde);
        } catch (IOException ioe) {
            throw new PssInspectRunTimeException("FpRequestHandler:main - Can't read input XML document",
                                                 ioe);
        }

        processInput(inputXmlDoc, xmlOutputFileStream);
    }

    /**
     * Handles a request: processes the XML input and records the request statistics.
     * @exception Exception
     */
    public void serverClassFunction(ServerClassDataInterface data) throws Exception {
        Document inpDoc = null;
        try {
            inpDoc = data.getXml();
            if (null == inpDoc) {
                throw new PssInspectRunTimeException("FpRequestHandler:serverClassFunction - Not valid XML input!");
            }
            processInput(inpDoc, data.getOutputStream());
            // Statistics are recorded on both success and failure, and the per-thread breakdown is
            // cleared afterwards so the next request on the thread starts empty.
            if ((FpServerStatistics.isSumFormatEnabled()) ||
                (FpServerStatistics.isXMLFormatEnabled())) {
                FpServerStatistics.setStatistics(messageCode, getRequestsDescriptors(inpDoc),
                                                 startTimeMillis, StatsBreakdown.get());
                StatsBreakdown.clear();
            }
        } catch (Exception e) {
            // inpDoc can still be null here if getXml failed or returned null; the default
            // getRequestsDescriptors ignores it, but overrides must allow for null.
            if ((FpServerStatistics.isSumFormatEnabled()) ||
                (FpServerStatistics.isXMLFormatEnabled())) {
                FpServerStatistics.setStatistics(messageCode, getRequestsDescriptors(inpDoc),
                                                 startTimeMillis, StatsBreakdown.get());
                StatsBreakdown.clear();
            }
            throw e;
        }

    }

    ///////////////////////////Common methods//////////////////////////


    /**
    * Executes the logic implemented in the derived class and flushes the output.
    * This method is called by both the "server classes" and the run method
    */

    private void processInput(Document inpDoc, OutputStream myOutputStream) {

        //try to execute
        try {
            executeLogic(inpDoc, myOutputStream);
        } catch (Throwable th) {
            //no recovery at this point
        }

        try {
            myOutputStream.flush();
        } catch (IOException ioe) {
            throw new PssInspectRunTimeException("FpRequestHandler:processInput - Can't write to output",
                                                 ioe);
        }
    }


    /**
     * Subclasses can override this to report more than one request per message; the default
     * reports one descriptor named after the concrete class.
     */
    protected ArrayList getRequestsDescriptors(Document inpDoc) {
        ArrayList requestsDescriptors = new ArrayList();
        //the default behaviour: there is only one request for each message ID
        FpRequestDescriptor frd = new FpRequestDescriptor(this.getClass().getName());
        requestsDescriptors.add(frd);
        return requestsDescriptors;
    }
}

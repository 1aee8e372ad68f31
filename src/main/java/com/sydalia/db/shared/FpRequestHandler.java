package com.sydalia.db.shared;

import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;
import com.sydalia.shared.util.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Methods for handling FP input documents and building error output
 * 
 */
public abstract class FpRequestHandler implements Runnable, ServerClassInterface {

	/**
	 * Request message code
	 */
	protected String messageCode = null;

	protected Logger log = null;

	protected boolean isLogFine = false;

	protected String productCode = null;

	protected String productFolder = null;

	protected long startTimeMillis = 0L;

	/**
	 * Default value of  useStream field
	 */
	protected boolean useStream = true;

	/**
	 * Default value of  synchronizeThreads field
	 */
	protected boolean synchronizeThreads = false;

	/**
	 * Sync logic type
	 */
	protected String syncType = null;

	/**
	 * Thread identifier for synchronization
	 */
	protected String syncThreadId = null;

	/**
	 * Transient handle to the request ServerData
	 */
	protected ServerClassDataInterface serverData = null;

	/**
	 * Get a component (i.e. db) specific logger
	 * 
	 * @return the component specific logger
	 */
	public abstract Logger getLogger();

	/**
	 * Processes the given document and prints the response into the given
	 * stream.
	 * 
	 * @param doc
	 *            - The request's XML document
	 * @param outStream
	 *            - Stream to write the response into
	 * @return Error descriptive XML element or null if successful.
	 */
	public abstract XMLErrorElement executeLogic(final Document doc, final OutputStream outStream)
			throws Exception;

	/**
	 * Interface between various handlers and FP using ServerClass framework
	 * 
	 * @param serverData
	 *            Input and output of comm server
	 * @see com.sydalia.shared.util.communication.ServerClassInterface#serverClassFunction(com.sydalia.shared.util.communication.ServerClassDataInterface)
	 */
	public void serverClassFunction(ServerClassDataInterface serverData) throws Exception {
		// Rejects requests that carry no parsed XML before any state is changed.
		Document inpDoc = serverData.getXml();

		if (inpDoc == null) {
			throw new Exception("FpRequestHandler:serverClassFunction - Not valid XML input!");
		}
		messageCode = serverData.getServiceId();
            
		// Save reference to the data object
		this.serverData = serverData;

		// The finally block records statistics even when processing throws, and clears the
		// per-thread breakdown so it does not leak into the next request.
		try {
			if (useStream) {
				processInput(inpDoc, serverData.getOutputStream());
			}
			else {
				// With a null stream the response goes back through serverData.putXml in
				// outputXMLResponse.
				processInput(inpDoc, null);
			}
		}
		finally {
			if (FpServerStatistics.isSumFormatEnabled() || FpServerStatistics.isXMLFormatEnabled()) {
				FpServerStatistics.setStatistics(this.messageCode, getRequestsDescriptors(inpDoc),
				        this.startTimeMillis, StatsBreakdown.get());
				StatsBreakdown.clear();
			}
		}
	}

	/**
	 * The method gets an input XML document and writes the XML response in the
	 * given stream.
	 * 
	 * @param inputXml
	 *            - XML input to the specific request handler.
	 * @param outStream
	 *            - XML response to be printed out to this stream
	 * @throws CommunicationException
	 *             in case of communication error
	 */
	private void processInput(Document inputXml, OutputStream outStream) throws IOException,
	        CommunicationException {
		XMLErrorElement errorElement = null;

		boolean sync = false;
		try {

			// Before init() runs, isLogFine still holds its value from an earlier call on this
			// instance, false on the first.
			if (isLogFine)
				log
						.fine("Class "
								+ this.getClass().getName()
								+ " activated with input document:\n%s\n",
								new Object[] { "\n" + XMLUtils.getFormattedDocString(inputXml) });

			// init() sets the logger, so the catch below cannot log if getLogger() itself fails
			// here.
			init(inputXml);
			sync = synchronizeStart();

			// A returned error element is written like a thrown failure; null means the handler
			// wrote its own response.
			errorElement = executeLogic(inputXml, outStream);

			if (isLogFine)
				log.fine("Request " + this.messageCode + " handling done!");
		}
		catch (Throwable t) {
			// Any failure, including Errors, is converted into an error element with code 100
			// instead of propagating.
			log.warning("5500801", null, new Object[] { this.messageCode }, t);
			errorElement = new XMLErrorElement(Constants.ERR_INTERNAL_ERROR, t);
		}

		// Runs outside the try so a registered thread is unregistered on both success and failure.
		synchronizeEnd(sync);

		if (errorElement != null) {
			// Output the request document to help diagnostics
			log.config("5500803", null, new Object[] { "\n"
					+ XMLUtils.getFormattedDocString(inputXml) });
			outputErrorElement(errorElement, outStream);
		}

		if (outStream != null) {
			outStream.flush();
		}
	}

	/**
	 * Entry point for all initialization for the request handling
	 * 
	 * @param inputXml
	 *            - XML input to the specific request handler.
	 */
	protected void init(Document inputXml) {
		// The start time set here is what the statistics in serverClassFunction measure from.
		this.startTimeMillis = System.currentTimeMillis();
		this.log = getLogger();
		this.isLogFine = this.log.isLoggerLevelEnabled(Level.FINE);
		this.productCode = getProductCode();
		this.productFolder = getProductFolder();
	}

	/**
	 * Synchronization before potential parallel processing
	 * 
	 * @return true if registered
	 */
	protected boolean synchronizeStart() {
		// Only registers when a subclass enables synchronizeThreads and sets syncType and
		// syncThreadId.
		if (this.synchronizeThreads) {
			ThreadsSync.getInstance(this.syncType, this.log).registerThread(this.syncThreadId);
			return true;
		}

		return false;
	}

	/**
	 * Synchronization after processing
	 * 
	 * @param sync
	 *            value from synchronizeStart()
	 */
	protected void synchronizeEnd(final boolean sync) {
		if (sync) {
			ThreadsSync.getInstance(this.syncType, this.log).unregisterThread(this.syncThreadId);
		}
	}

	/**
	 * Building error message output
	 * 
	 * @param errorElement
	 *            - exception to analyze
	 * @param out
	 *            - Stream to write the response into
	 * @throws CommunicationException
	 *             in case of communication error
	 */
	protected void outputErrorElement(final XMLErrorElement errorElement, final OutputStream out)
	        throws IOException, CommunicationException {
		// The configured offset is passed to the error element when it builds its code.
		Element error = errorElement.toElement(getErrorCodeOffset());
		if (this.isLogFine)
			this.log.fine("Error element = " + XMLUtils.getFormattedElementString(error));

		Element root = new Element(getResponseRootTag());
		root.addContent(error);
		outputXMLResponse(new Document(root), out);
	}

	/**
	 * Building proper XML output
	 * 
	 * @param response
	 *            - XML output document
	 * @param out
	 *            - stream to output the document to. If null then transmitted
	 *            as data object
	 * @throws CommunicationException
	 *             in case of communication error
	 */
	protected void outputXMLResponse(final Document response, final OutputStream out)
	        throws IOException, CommunicationException {
		// The stream path is taken whenever useStream is true, even if out is null; serverData
		// receives the document only when out is null, serverData is set and useStream is false.
		if ((out != null) || (this.serverData == null) || this.useStream) {
			final PrintStream printStream = new PrintStream(out);
			printStream.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			XMLUtils.outputXmlStreamElement(printStream, response.getRootElement());
		}
		else {
			this.serverData.putXml(response);
		}
	}

	/**
	 * Create the request descriptors for the statistics
	 * 
	 * @param inpDoc
	 *            - the request's XML document
	 * @return list holding a single descriptor keyed by the handler class name
	 */
	protected ArrayList getRequestsDescriptors(final Document inpDoc) {
		ArrayList requestsDescriptors = new ArrayList();

		FpRequestDescriptor frd = new FpRequestDescriptor(this.getClass().getName());
		requestsDescriptors.add(frd);

		return requestsDescriptors;
	}

	/**
	 * Error code offset for the protocol in use.
	 */
	private static int errorCodeOffset = -1;

	/**
	 * Returns the result offset
	 * 
	 * @return the result offset
	 */
	public int getErrorCodeOffset() {
		// -1 marks "not yet read"; the parsed value is cached for all handlers in this JVM.
		if (errorCodeOffset == -1) {
			String errorCodeOffsetStr = GlobalParamsMgr.getParams().getParam(
					"error-code-offset", "0");
			try {
				errorCodeOffset = Integer.parseInt(errorCodeOffsetStr);
			} catch (Throwable t) {
				// A value that does not parse, such as "abc", falls back to offset 0.
				log.fine("Invalid value for error-code-offset parameter " + errorCodeOffsetStr, t);
				errorCodeOffset = 0;
			}
		}
		return errorCodeOffset;
	}

	/**
	 * Root tag to be used for the error response
	 * 
	 * @return the root tag name
	 */
	public String getResponseRootTag() {
		return "rowsets";
	}

	public String getProductCode() {
		if (this.productCode == null) {
			this.productCode = GlobalParamsMgr.getParams().getParam("product");
		}
		return this.productCode;
	}

	public String getProductFolder() {
		if (this.productFolder == null) {
			this.productFolder = GlobalParamsMgr.getParams().getParam("product-folder");
		}
		return this.productFolder;
	}

	
	
	//HANDLER DEBUG - START
	//=====================
	
	private String inputFileName = defaultInputFileName;

	private String outputFileName = defaultOutputFileName;
	
	protected final static String defaultInputFileName = "input.xml";
	
	protected final static String defaultOutputFileName = "output.out";
	
	private static final String usageString = "Usage: FpRequestHandler product-folder message-code [input-file [output_file]]";
	
	/**
	 * Command-line path: reads the request from a file, writes the response to another, and
	 * reports failures on stderr.
	 */
	public void run() {
		try {
			System.out.println("Running handler for " + this.messageCode);
			FileInputStream xmlInputFileStream = new FileInputStream(this.inputFileName);
			FileOutputStream xmlOutputFileStream = new FileOutputStream(this.outputFileName);
			SAXBuilder builder = new SAXBuilder();
			Document inputXmlDoc = null;

			  inputXmlDoc= builder.build(xmlInputFileStream);

			processInput(inputXmlDoc, xmlOutputFileStream);
		}
		catch (Throwable t) {
			System.err.println("Failed to execute request " + this.messageCode);
			t.printStackTrace();
		}
	}

	/**
	 * Runs a single request handler from the command line.
	 * 
	 * @param args
	 *            product-folder message-code [input-file [output_file]]
	 */
	public static void main(String[] args) {
		// Needs at least product-folder and message-code; input and output files are optional.
		if (args.length < 2) {
			System.err.println(usageString);
			System.exit(1);
		}

		try {
			FpRequestHandler handler = loadRequestHandler(args[0], args[1]);
			if (handler == null) {
				System.exit(1);
			}

			if (args.length > 2) {
				handler.inputFileName = args[2];
			}

			if (args.length > 3) {
				handler.outputFileName = args[3];
			}

	    	// ThreadGroup
			ThreadGroup testThreadGroup = new LogThreadGroupExtension(GlobalParamsMgr.getParams().getParam("product-logger-group"));

			// Runs the handler inside a logging thread group named by the product logger group.
			new Thread(testThreadGroup, handler).start();
		}
		catch (Throwable t) {
			System.err.println("Failed to execute request, args = " + Arrays.toString(args));
			t.printStackTrace();
			System.err.println(usageString);
			System.exit(1);
		}
	}

	private static FpRequestHandler loadRequestHandler(String productFolder, String msg)
			  throws IOException, JDOMException, ClassNotFoundException, IllegalAccessException, InstantiationException, RetrieverException {
		// The first two letters of the message code select the product, so codes shorter than two
		// characters throw here.
		String product = msg.substring(0, 2).toUpperCase(Locale.ENGLISH);
		// Parameters must be initialised before the handler class is loaded, as its logger setup
		// reads them.
		GlobalParamsMgr.init("products/" + productFolder + "/conf/global_params.xml", product);

		Document codes = new SAXBuilder().build(new File("infra/listener/etc/entries/"
		            + product.toUpperCase(Locale.ENGLISH) + ".xml"));
		Element msgDef = codes.getRootElement().getChild(msg);
		
		if (msgDef == null) {
			System.err.println("Message code " + msg + " not found for product " + product);
			System.err.println(usageString);
			return null;
		}
		
		String className = msgDef.getChildText("classname");
		if (className == null) {
			System.err.println("Message code " + msg + " is not associated to a Java class");
			System.err.println(usageString);
			return null;
		}
		
		// The named class needs a public no-argument constructor and must extend FpRequestHandler.
		FpRequestHandler handler = (FpRequestHandler) Class.forName(className).newInstance();
		handler.messageCode = msg;
		
		return handler;
	}
	
	//=====================
	//HANDLER DEBUG - END
}

package com.sydalia.api.retriever;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.FocalPoint.ResponseBuilder;
import com.sydalia.api.retriever.FocalPoint.TimeLogger;
import com.sydalia.api.retriever.execution.ExecutionManager;
import com.sydalia.api.retriever.execution.flow.FlowCache;
import com.sydalia.api.retriever.execution.flow.FlowCacheElement;
import com.sydalia.api.retriever.format.FormattersManager;
import com.sydalia.api.retriever.manager.ManagerInterface;
import com.sydalia.api.retriever.parsing.RequestInfoGenerator;
import com.sydalia.api.retriever.query.QueryInfo;
import com.sydalia.api.retriever.query.ReqInfo;
import com.sydalia.api.retriever.translation.TranslationManager;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.controller.Controller;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This is the ServerClass that receives requests to the api.
 * <p/>
 * The requests are processed according to a pre-defined path of functional
 * classes.<br>
 * The classes define for every request the input and output objects and forward
 * them amongst them until the final response is received in the api. <br>
 * <ul>
 * <li>RequestEntry
 * <li>RequestExit
 * <li>Managers - specific for every request type
 * </ul>
 * 
 * These classes are interchangeable for every functional part of the api.<br>
 * This allows specific processing for every type of the requests.
 */
public class RequestsHandler implements ServerClassInterface {

    /**
     * The context for the product specific logger<br><br>
     */
    private static final String DEFAULT_LOGGER_CONTEXT_PRODUCT = "api";
    /**
	 * The controller task name checked before processing a request<br><br>
	 */
    public static final String CONTROLLER_TASK_NAME = "retriever";
    /**
     * The map contain mappings between the product id and the product specific
     * logger context
     */
    private static Map<String, String> productLoggerContextsMap = new HashMap<String, String>();
    static {
	// The "api" entry is preset, so getProductLoggerContext returns this fixed context for it
	// without consulting Logger.
	productLoggerContextsMap.put(DEFAULT_LOGGER_CONTEXT_PRODUCT,
		"com.sydalia.api.retriever");
    }
    /**
     * Indicates whether the logger has been already initialized<Br><br>
     */
    private static boolean isLoggerInitialized = false;

    /**
     * For façade classes that implement ServerClassInterface<br><br>
     * This method is activated per call and encapsulates the processing that is
     * to be performed for the server side.<br>
     * A '<code>ServerClassDataInterface</code>' object is received as a
     * parameter.<br>
     * <br>
     * The method invokes the 'RequestHandler.processRequest' for the input data
     * (the library's functionality is primarily encapsulated in this method).<br>
     * After a response is received, it is wrapped in the
     * '<code>ServerClassDataInterface</code>' object received in the method.
     * 
     * @param data
     *                    The input/output data of the method.
     * @throws Exception
     */
    public void serverClassFunction(final ServerClassDataInterface data) throws Exception {
	// The request id is read before processing so that an error response can still carry it.
	Document in  = data.getXml();
	String requestId = getRequestId(in);
	Document response;
	
	// When the controller does not allow the task, an error document is returned instead of an
	// exception.
	if(Controller.getInstance().canRun(CONTROLLER_TASK_NAME)) {
		try{
			response = processRequest(in);
		} catch(Throwable t) {
			response = buildErrorResponse(requestId);
        	Logger.severe("9020621" , null , new Object[] {t});
        }
	} else {
		response = buildErrorResponse(requestId);
		Logger.severe("9020621");
	}
	data.putXml(response);
    }
    
    protected String getRequestId(final Document requestDoc) {
    	// Throws NullPointerException if there is no "request" child, and this happens before the
    	// try block.
    	return requestDoc.getRootElement().getChild("request")
				.getAttributeValue("id");
    }
    
    private Document buildErrorResponse(final String requestId) {
    	Element responses = new Element("rowsets");
    	Element errorElement = ResponseBuilder.createErroneousResponse(requestId);
		errorElement = ResponseBuilder.setResponseError(requestId, errorElement);
		responses.addContent(errorElement);
        return new Document(responses);
    }

    private String getProductId(final Document requestDoc) {
	String requestProductId = requestDoc.getRootElement().getChild(
		"request").getAttributeValue("product");

	// A missing attribute defaults to "psai"; otherwise the first two characters are lower-cased
	// after "ps", e.g. "SQL" gives "pssq". A value shorter than two characters throws
	// StringIndexOutOfBoundsException.
	if (requestProductId == null) {
	    requestProductId = "psai";
	} else {
	    requestProductId = "ps"
		    + EnhancedString.lower(requestProductId
			    .substring(0, 2));
	}
	return requestProductId;
    }

    private int startTimeLog(final RetrieverConfig productRetrieverConfig) {
	int timeLogId = 0;
	// The id stays 0 when performance logging is off, and endStartLog then ignores it.
	if (productRetrieverConfig.isNeedsPerformanceLog()) {
	    timeLogId = TimeLogger.start();
	}
	return timeLogId;
    }

    private void endStartLog(final RetrieverConfig productRetrieverConfig, int id,
	    final String logString, final StringBuffer buff) {
	if (productRetrieverConfig.isNeedsPerformanceLog()) {
	    TimeLogger.end(id, logString, buff);
	}
    }

    private ReqInfo buildRequest(final RetrieverConfig productRetrieverConfig,
	    final Document requestDoc, final StringBuffer performanceSbf,
	    final String requestProductId, final RequestEntryInterface requestEntry) throws Exception {
	
    	Logger.finest("perform request" , new Object[] {requestDoc.getRootElement()});
    	int timeLogId = startTimeLog(productRetrieverConfig);
    	
	ReqInfo request = requestEntry
		.build(requestDoc,
			requestProductId);
	
	// Attaches the buffer, which may be null, so later stages can append timings.
	request.m_performanceStr = performanceSbf;
	endStartLog(productRetrieverConfig, timeLogId,
		"Parser     : ", performanceSbf);
	
	return request;
    }

    private StringBuffer buildPerformanceSbf(final RetrieverConfig productRetrieverConfig,
	    final Document requestDoc) {
	// Stays null when performance logging is off; callers must check the flag before appending.
	StringBuffer performanceSbf = null;
	if (productRetrieverConfig.isNeedsPerformanceLog()) {
	    String reqId = requestDoc.getRootElement().getChild("request")
		    .getAttributeValue("id");
	    performanceSbf = new StringBuffer();
	    performanceSbf.append("Accepted Request " + reqId + "\n");
	    performanceSbf.append("Start Time : "
		    + Calendar.getInstance().getTime() + "\n");
	    performanceSbf.append("-------------------------------------------------------------------\n");
	}
	return performanceSbf;
    }
    
    /**
     * This function processes a request send to the api.<br>
     * All the request processing steps are performed within this method in the
     * following order:<br>
     * <li>the request entry functional class of the product flow creates the
     * internal request structure based on the received api request document
     * <li>if a request information object was successfully created then every
     * manager of the product flow is executed in turn on it, each one filling
     * in data of the request information object
     * <li>the request exit functional class builds the final response returned
     * by the handler.
     * 	  
     * @param requestDoc
     *                    The request details for the firm retriever.
     * @return The firm retriever response document.
     * @throws Exception
     */
    public Document processRequest(final Document requestDoc) throws Exception {
		int timeLogId = 0;
		StringBuffer performanceSbf = new StringBuffer();
		Document response = null;
	
		// The product id chooses both the config and the flow, so it has to be worked out first.
		String requestProductId = getProductId(requestDoc);
		RetrieverConfig productRetrieverConfig = RetrieverConfigurationsCache
			.getRetrieverConfig(requestProductId);
	
		try {
			// A missing config raises 9020623, which the catch at once wraps as 9020624.
			if (productRetrieverConfig == null) {
				throw new FocalPointException(9020623, Logger.getLogMSG(
						"9020623", new Object[]{requestProductId}),
						null);
			}
		}
		catch (Exception e) {
			throw new FocalPointException(9020624, e.toString(),
				e);
		}
		
		/**
		 * the logger must be initialized there because the request product
		 * attribute can be determined only here
		 */
		if (!isLoggerInitialized) {
			initializeLogger(requestProductId);
		} 
	
		try {
			FlowCacheElement flowElement = FlowCache.
				getInstance().getFlowElement(requestProductId);
			// Looked up again, so a config that changed since the first lookup is the one used
			// from here on.
			productRetrieverConfig = RetrieverConfigurationsCache
				.getRetrieverConfig(requestProductId);
			
			performanceSbf = buildPerformanceSbf(productRetrieverConfig,
				requestDoc);
			
			TimeLogger.initialize(requestProductId);
		
			timeLogId = startTimeLog(productRetrieverConfig);

			ReqInfo request = buildRequest(
					productRetrieverConfig, requestDoc,
					performanceSbf, requestProductId, flowElement.getRequestEntry());
				
			// A null request skips the managers and the exit step, and the method returns null.
			if (request != null) {
				// if exceptions are thrown during the execution
				// of the managers
				// then there is no final response created and the
				// error handler is called

				Logger.finest("The request after the parse step:",
						new Object[]{request});

				// A roll over is performed over all the managers
				// defined as for processing the request. Every manager
				// is called
				// and after he returns then the next is called in the
				// list
				// sending the request as a parameter to every manager
				// who in turn fills in data in the final response.
				Iterator<?> iter = flowElement.getFlowManagers().iterator();
				// Managers run in flow order on the same request object; each one sees what the
				// earlier ones wrote.
				while (iter.hasNext()) {
					ManagerInterface element = (ManagerInterface) iter.next();
					int managerTimeLogId = startTimeLog(productRetrieverConfig);
				
					element.execute(request);

					endStartLog(productRetrieverConfig, managerTimeLogId,
							element.getClass().getName() + ": "
							,performanceSbf);

					Logger.finest("The request after " + element.getClass().getName() + " :",
							new Object[]{request});
				}

				// The exit builds the response only after every manager has succeeded.
				response = flowElement.getRequestExit().build(request);
				Logger.finest("The final response returned:",
					new Object[] {response});
			}
		}
		// this is the main error handling module for the application:
		// the error is logged and propagated to the caller
		catch (Exception e) {
			
		    // Logs the request root along with the exception and then rethrows;
		    // serverClassFunction turns the exception into an error response.
		    if (requestDoc != null) {
				Logger.warning("9020606", null, new Object[] {requestDoc.getRootElement(), e});
		    } else {
		    	Logger.warning("9020606", null, new Object[] {requestDoc, e});
		    }
		    throw e;
		}
	
		// The total time is written only on the success path, and clear resets the TimeLogger
		// state for the next request.
		if (productRetrieverConfig.isNeedsPerformanceLog()) {
		    TimeLogger.end(timeLogId,
			    "Total      : ",
			    performanceSbf);
		    performanceSbf.append("\n");
		    TimeLogger.writeString(performanceSbf.toString());
		    TimeLogger.clear();
		}
		return response;
    }

    public ReqInfo buildRequestInfo(final Document ReqXML, final String productId) throws FocalPointException {
		RequestInfoGenerator reqInfoGenerator = new RequestInfoGenerator();
		Element e = ReqXML.getRootElement();
		return reqInfoGenerator.buildRequestInfo(e, productId);
	}

    public void performDictionaryProcessing(final ReqInfo Request) throws FocalPointException {
		TranslationManager translationMgr = new TranslationManager();
		translationMgr.execute(Request);
	}

    public void executeRequest(final ReqInfo Request) throws FocalPointException {
		ExecutionManager execMgr = new ExecutionManager();
		execMgr.execute(Request);
	}

	public void executeFormatters(final ReqInfo Request) throws FocalPointException {
		FormattersManager formattersManager = new FormattersManager();
		formattersManager.execute(Request);
	}

    public Document buildFinalResponse(final ReqInfo request) throws Exception {

		// Each result set is detached from its query document because a JDOM element can have only
		// one parent.
		Iterator<?> allRequestQueriesIterator = request.getAllQueriesIterator();
		Element responses = new Element("rowsets");
		
		RetrieverConfig productRetrieverConfig = null;
		
		while (allRequestQueriesIterator.hasNext()) {
		    QueryInfo query = (QueryInfo) allRequestQueriesIterator.next();
		    /*
		     * the result set of the query is added as is to the response
		     */
		    Element queryResultSetElement = query.getResultSet();
	
		    //remove reference to query xml when using as a response element
		    queryResultSetElement.detach();
		    productRetrieverConfig = RetrieverConfigurationsCache
			    .getRetrieverConfig(request.getProductId());
	
		    // The config is fetched per query from the request's product id; a null config would
		    // throw here.
		    if (productRetrieverConfig.isNeedsPerformanceLog()) {
				request.m_performanceStr.append("# Rows     : "
					+ queryResultSetElement.getChildren("row").size() + "\n");
		    }
		    responses.addContent(queryResultSetElement);
		}
	
		Document response = new Document(responses);
	
		return response;
    }
    
    /**
     * Returns the product specific logger context
     * 
     * @param productId
     * @return
     * @throws FocalPointException
     */
    protected String getProductLoggerContext(final String productId) throws FocalPointException {

	// The read is not synchronized while the put is, so concurrent reads and writes can race on
	// the HashMap.
	String productLoggerContext = productLoggerContextsMap
		.get(productId);
	if (productLoggerContext != null) {
	    return productLoggerContext;
	}

	// A product without an entry uses the current Logger context plus ".retriever" and is cached
	// for later calls.
	productLoggerContext = Logger.getContext() + ".retriever";

	synchronized (productLoggerContextsMap) {
	    productLoggerContextsMap.put(productId, productLoggerContext);
	}
	return productLoggerContext;
    }
    
    /**
     * Init the product specific logger handler
     * 
     * @param productId
     *                the product id
     * @throws FocalPointException
     */
    protected synchronized void initializeLogger(final String productId) throws FocalPointException {

    	String productLoggerContext = getProductLoggerContext(productId);
   	    Logger.init(productLoggerContext);
   	    isLoggerInitialized = true;
    }
}

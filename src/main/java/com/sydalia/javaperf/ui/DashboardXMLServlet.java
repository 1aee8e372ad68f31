/*
 * Answers front-end XML requests about the metrics back end, choosing one of four operations from
 * the op request parameter: listing metrics factories, localizing message keys, querying metrics
 * from a factory, or returning a factory's editable parameters. init fills the static list of
 * supported operation names that doGet checks first, so doGet relies on init having run. Each
 * branch yields one JDOM element, either real content or an error element from getErrorXml. doGet
 * then wraps it in a response root, serializes it and writes it as uncached UTF-8 XML.
 */
package com.sydalia.javaperf.ui;

import com.sydalia.javaperf.security.PermissionCacheFactory;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.services.MetricFactoryParameter;
import com.sydalia.javaperf.ui.services.MetricsFactory;
import com.sydalia.javaperf.ui.services.MetricsFactoryManager;
import com.sydalia.javaperf.ui.services.MetricsQueryRequest;
import com.sydalia.javaperf.ui.services.MetricsQueryResponse;
import com.sydalia.javaperf.ui.services.TimeFrame;
import com.sydalia.javaperf.ui.services.UIContext;
import com.sydalia.javaperf.ui.services.User;
import com.sydalia.javaperf.ui.services.localization.PropertiesManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Servlet used by the front-end interface to get
 * information about the back-end (metrics factories, actual metrics, etc.).
 * 
 */
public class DashboardXMLServlet extends BaseServlet
{
   
	private static final long serialVersionUID = 1L;
	private static Trace trace = Trace.getInstance(DashboardXMLServlet.class);
    
    /**
     * Request parameter names read by doGet; env and apptier go into the query context, and a
     * factory may declare further parameter names of its own.
     */
    private static final String OPERATION_PARAM = "op";
    private static final String FACTORY_PARAM = "factory";
    private static final String LANGUAGE_PARAM = "lang";
    private static final String KEYS_TO_LOCALIZE_PARAM = "key";
    private static final String I3_ENV_PARAM = "env";
    private static final String I3_APPTIER_PARAM = "apptier";
    private static final String START_TIME_PARAM = "startTime";
    private static final String END_TIME_PARAM = "endTime";
    private static final String HOST_PARAM = "host";
    private static final String JVMID_PARAM = "jvm";
    private static final String ARCHIVE_FOLDER_PARAM = "archive";
    
    /**
     * Archive folder used by doView when the request carries no archive parameter.
     */
    private static final String DEFAULT_ARCHIVE_FOLDER = "active";
    
    /**
     * Values accepted for the op parameter; each selects one branch of doGet.
     */
    private static final String DISCOVER_FACTORIES_OPERATION = "listFactories";
    private static final String DO_VIEW_OPERATION = "doView";
    private static final String DO_EDIT_OPERATION = "doEdit";
    private static final String LOCALIZE_STRINGS_OPERATION = "localize";

    /**
     * Static, so every instance shares it, and each init call replaces it with a fresh list. The
     * order of the add calls is the order shown in the invalid-operation message.
     */
    private static List supportedOperations;
    
    public void init() throws ServletException
    {
        super.init();
        
        supportedOperations = new ArrayList();
        supportedOperations.add(DISCOVER_FACTORIES_OPERATION);
        supportedOperations.add(LOCALIZE_STRINGS_OPERATION);
        supportedOperations.add(DO_VIEW_OPERATION);
        supportedOperations.add(DO_EDIT_OPERATION);
        

        trace.log(TraceLevel.INFO, "DashboardXMLServlet initialized.");
    }
    
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
    {
        // Read once so the debug log calls below skip building their strings when DEBUG is off.
        boolean debug = trace.isTraceLevelEnabled(TraceLevel.DEBUG);
        Element result = null;
 
        // figure out what operation was requested
        final String operation = request.getParameter(OPERATION_PARAM);
        if(debug) trace.log(TraceLevel.DEBUG, "Processing requested operation: " + operation);
        
        // A missing op, or one not in the list, gets an error naming every supported operation
        // rather than an HTTP error status.
        if (operation == null || !supportedOperations.contains(operation))
        {
        	trace.log(TraceLevel.WARNING, "unsupported operation requested: " + operation);
            result = getInvalidOperationXml(); 
        }
        else
        {
            if (DISCOVER_FACTORIES_OPERATION.equals(operation))
            {
                // generate XML which represents all available Metric Factories
                result = MetricsFactoryManager.getInstance().toXml();
            }
            else if (LOCALIZE_STRINGS_OPERATION.equals(operation))
            {
                // localize the requested String (or Strings)
                final String[] keys = request.getParameterValues(KEYS_TO_LOCALIZE_PARAM);
                final String language = request.getParameter(LANGUAGE_PARAM);
                PropertiesManager propertiesManager = PropertiesManager.getInstance();
                // A null Properties means the language is not supported; the error then lists the
                // languages the PropertiesManager knows.
                Properties props = propertiesManager.getProperties(language);
                
                if(props == null)
                {
                	// requested language is not supported
                	result = getUnsupportedLanguageXml();
                }
                else
                {
	                // build that part of the response as XML
	                result = new Element("localizations");
	                // One localization element per key, in request order; a key repeated in the
	                // request yields repeated elements, each carrying the key as an attribute and
	                // its localized text.
	                for(int i = 0; i < keys.length; i++)
	                {
	                    String key = keys[i];
	                    String localization = propertiesManager.localizeString(language, key);
	                    
	                    Element localizationElement = new Element("localization");
	                    localizationElement.setAttribute("key", key);
	                    localizationElement.setText(localization);
	                    result.addContent(localizationElement);
	                }
                }
            }
            else if (DO_VIEW_OPERATION.equals(operation))
            {
                // we're being asked for metrics to view; get hold of the specified factory
                String factoryName = request.getParameter(FACTORY_PARAM);
                MetricsFactory factory = MetricsFactoryManager.getInstance().getMetricFactory(factoryName, null);
               
                if (factory == null)
                {
                    result = getErrorXml("Requested Factory is not available; use listFactories for a list of Factories");
                }
                else
                {
                    // generate a request using the specified parameters
                    final String env = request.getParameter(I3_ENV_PARAM);
                    final String apptier = request.getParameter(I3_APPTIER_PARAM);
                    if(debug) trace.log(TraceLevel.DEBUG, "doView(): i3 env set to " + env);
                    
                    // -1 marks an unusable time. Long.parseLong throws NumberFormatException for
                    // null as well as for a non-numeric string, so a missing startTime and
                    // startTime=abc both leave -1 after an error is logged.
                    long startTime = -1;
                    try {
                    	startTime = Long.parseLong(request.getParameter(START_TIME_PARAM));
                    		if(debug) trace.log(TraceLevel.DEBUG, "doView(): startTime set to " + startTime);
                    } catch(NumberFormatException invalidNumber) {
                        trace.log(TraceLevel.ERROR, "Invalid startTime requested ('" + request.getParameter(START_TIME_PARAM) + "')", invalidNumber);
                    }
                    
                    long endTime = -1;
                    try {
                        endTime = Long.parseLong(request.getParameter(END_TIME_PARAM));
                        if(debug) trace.log(TraceLevel.DEBUG, "doView(): endTime set to " + endTime);
                    } catch(NumberFormatException invalidNumber) {
                        trace.log(TraceLevel.ERROR, "Invalid endTime requested ('" + request.getParameter(END_TIME_PARAM) + "')", invalidNumber);
                    }
                    
                    // Both times must be non-negative, so explicit negative values are rejected
                    // like missing ones; e.g. startTime=1000 with no endTime leaves endTime at -1
                    // and gives an error response.
                    if(startTime < 0 || endTime < 0)
                    {	//without valid start and end times we can't send results back
                        result = getErrorXml("Invalid start/end time requested (or not specified).");
                    }
                    else
                    {
                        final String host = request.getParameter(HOST_PARAM);
                        final String jvmId = request.getParameter(JVMID_PARAM);
                        String archiveFolder = request.getParameter(ARCHIVE_FOLDER_PARAM);
                        // Only a missing archive parameter gets the default; an empty value is
                        // passed through unchanged.
                        if (archiveFolder == null)
                        {
                            if(trace.isTraceLevelEnabled(TraceLevel.DEBUG)) 
                            	trace.log(TraceLevel.DEBUG, "Using default archive folder: " + DEFAULT_ARCHIVE_FOLDER);
                            archiveFolder = DEFAULT_ARCHIVE_FOLDER;
                        }

                        // The query runs as the user name PermissionCacheFactory takes from the
                        // request, together with env, apptier and the time frame.
                        User user = new User();
                        String userName = PermissionCacheFactory.getUser(request);
                        user.setUserId(userName);
                        UIContext queryContext = new UIContext(user, env, apptier, 
                        		new TimeFrame(startTime, endTime));
                        queryContext.setArchiveFolder(archiveFolder);
                        queryContext.setHost(host);
                        queryContext.setJvmId(jvmId);
                        
                    
                        // The request is built from the context first so the custom parameters
                        // below can be added before validation.
                        MetricsQueryRequest metricsRequest = new MetricsQueryRequest(queryContext);
                        
                        // identify any custom parameters that the factory requested and pass those in also
                        List customParams = factory.getCustomFactoryParameters();
                        // Only parameters the factory declares are copied, and only when present
                        // in the request; other request parameters are ignored, and a null list
                        // means none.
                        if(customParams != null)
                        {
                            Iterator iter = customParams.iterator();
                            while(iter.hasNext())
                            {
                                MetricFactoryParameter param = (MetricFactoryParameter)iter.next();
                                String paramName = param.getName();
                                String customValue = request.getParameter(paramName);
                                if(customValue != null)
                                {
                                    if(debug) trace.log(TraceLevel.DEBUG, "Setting custom param " + paramName + " = " + customValue);
                                    metricsRequest.addCustomParameter(paramName, customValue);
                                }
                            }
                        }
                        
                        // The factory decides whether the assembled request is complete;
                        // getMetrics is called only after it agrees.
                        if(!factory.isRequestValid(metricsRequest))
                        {
                            // something was wrong with the request :-(
                            result = getErrorXml("Not all required parameters were specified; unable to generate response.  Common causes are missing Host/JVM ID");
                        }
                        else
                        {
                            // generate the metrics
                            MetricsQueryResponse metricsResponse = factory.getMetrics(metricsRequest);
                            result = metricsResponse.toXml();
                        }
                    }
                }
            }
            else if (DO_EDIT_OPERATION.equals(operation))
            {
                // we're being asked for XML that can be used to let the user alter the view characteristics
                String factoryName = request.getParameter(FACTORY_PARAM);
                // Looked up the same way as in doView, but no times or context are needed; the
                // reply is the factory's own XML of its customizable parameters.
                MetricsFactory factory = MetricsFactoryManager.getInstance().getMetricFactory(factoryName, null);
              
                if (factory == null)
                {
                    result = getErrorXml("Requested Factory is not available; use listFactories for a list of Factories");
                }
                else
                {
                    // get all of the customizable parameters and render them back to the UI
                    result = factory.toXml();
                }
            }
        }
      
        // Each branch's element becomes the only child of a response root, so callers read the
        // same envelope for content and for errors.
        Element responseWrapper = new Element("response");
        responseWrapper.addContent(result);

        Document doc = new Document(responseWrapper);
        XMLOutputter outputter = new XMLOutputter();
        final String responseXML = outputter.outputString(doc);
        if(debug) trace.log(TraceLevel.DEBUG, "Returning XML: " + responseXML);
        
        // disable caching of the response
        response.setHeader("Cache-Control", "no-cache");
        response.setHeader("Pragma", "no-cache");
        // setDateHeader with -1 milliseconds gives a date just before the epoch, so caches treat
        // the reply as already expired; together with the two headers above it keeps browsers from
        // reusing old metrics.
        response.setDateHeader("Expires", -1);
        // The charset is set before getWriter is called, which is what makes the writer encode the
        // XML as UTF-8.
        response.setContentType("text/xml; charset=UTF-8");
        response.getWriter().write(responseXML);
    }
    
    /**
     * Joins the supported operation names with commas, checking hasNext after each so no separator
     * trails; e.g. listFactories, localize, doView, doEdit.
     */
    private Element getInvalidOperationXml()
    {
        StringBuffer errorMsg = new StringBuffer("Invalid Operation requested; valid operations are: ");
        Iterator iter = supportedOperations.iterator();
        while(iter.hasNext())
        {
            errorMsg.append(iter.next().toString());
            if(iter.hasNext())
            {
                errorMsg.append(", ");
            }
        }
        
        return getErrorXml(errorMsg.toString());
    }
    
    private Element getUnsupportedLanguageXml()
    {
        StringBuffer errorMsg = new StringBuffer("Requested localization for an unsupported language.  Supported languages are: ");
        // The supported languages are the keys of the PropertiesManager map, listed in that map's
        // iteration order.
        Iterator iter = PropertiesManager.getInstance().getPropertiesMap().keySet().iterator();
        while(iter.hasNext())
        {
            errorMsg.append(iter.next().toString());
            if(iter.hasNext())
            {
                errorMsg.append(", ");
            }
        }
        
        return getErrorXml(errorMsg.toString());
    }
    
    private Element getErrorXml(String message)
    {
        // Error replies are plain error elements whose text is the message; the HTTP status is
        // left unchanged, so callers must inspect the XML.
        Element result = new Element("error");
        result.setText(message);
        return result;
    }
}

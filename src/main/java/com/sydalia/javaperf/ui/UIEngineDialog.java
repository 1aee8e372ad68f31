package com.sydalia.javaperf.ui;

import com.sydalia.javaperf.analysis.AnalysisAgent;
import com.sydalia.javaperf.security.HttpSecurityProvider;
import com.sydalia.javaperf.security.SecurityProviderFactory;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.util.RequestUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * UIEngineDialog is a servlet that accepts requests from the UI and then
 * processes those requests.  XML and data are pulled either from the
 * local memory or from databases using XSL transformation rules to 
 * render the results in the appropriate view.  
 *
 */
public class UIEngineDialog extends BaseServlet {
	
	/**
	 * Serialization UID
	 */
	private static final long serialVersionUID = 1L;
	
	// SecurityProvider is used to check which user is currently logged in.
	private HttpSecurityProvider	securityProvider = null;
	
	// Static tracing setup
	private static final Trace trace = Trace.getInstance(UIEngine.class);
	private static final String NO_XSL_DIRECTIVE = "no_xsl_here";

	// Load the XML and XSL engines and set up the security provider.
	public void init()
		throws ServletException
	{
		super.init();
		
		log("Initializing the XML and XSL Engines...");
		// The priming call runs with null arguments and may fail. Any exception is ignored so that
		// startup continues.
		try
		{
			// Process a null file to load/prime the XML/XSL engine
			processTransformation((HttpServletRequest) null,
								  (HttpServletResponse) null,
								   (StreamSource) null, 
								   UITools.getDefaultXmlPath() + "/pcbrowser/home.xsl", 
								   (StreamResult) null,
								   false);
		}
		catch (Exception e)
		{
			/**
			 * This is a deliberate eat: this was a placeholder to 
			 * initialize the xml/xsl engine. It is not intended to
			 * actually perform the transformation.
			 */
		}
		
		// Set up our security provider.
		log("Initializing security provider...");
		// doGet cannot run without a security provider, so initialization fails here.
		try
		{
			securityProvider = SecurityProviderFactory.newInstance().getHttpSecurityProvider();
		}
		catch (Exception e)
		{
			String msg = "Failed to initialize security provider.";
			log(msg, e);
			throw new ServletException(msg);
		}
		
		log("UI Engine initialized.");
		addStatusDetail("UIEngine", 3000, "The User Interface has initialized.", "green");
		trace.log(TraceLevel.SYSTEM, "J2EE UI started successfully.");
	}

	/**
	 * Unlike UIEngine, this path has no authentication redirect, no missing-screen redirect and no
	 * option handling. The screen parameter goes straight to the XSL lookup.
	 */
	public void doGet(final HttpServletRequest request,
			          final HttpServletResponse response)
		throws ServletException, IOException
	{
		// Out-of-memory errors are reported in the status details before
		// being rethrown.
		try
		{
			// trace is registered under UIEngine.class, so these messages appear with UIEngine's
			// output.
			RequestUtil.dumpRequestInfo(request, trace, TraceLevel.VERBOSE, "Received request in UIEngine...");
			
			boolean debugging = configuration.getDebugging();
			
			// The screen name will let us know which XSL we need to process.
			boolean showRawData = false;
			// showRawData is never set to true here, so the XSL always comes from the screen
			// parameter and the output is always HTML.
			String screenName = request.getParameter("screen");
				
			// Get the name of the XSL file we need to apply.
			final String xslLogicalName = showRawData ? "rawdata" : getLogicalXSLFileName(screenName);

			if (null == xslLogicalName)
			{
				log("Using default (unspecified) logical XSL name (home)");
			}
	
			// Calculate the physical name of the XSL file.
			String category = getBrowserCategory(request);
			getBrowserLocale(request);
	
			String xslFileName = new StringBuffer(UITools.getDefaultXmlPath())
	    		.append("/")
	    		.append(category).append("/")
	    		.append(xslLogicalName != null ? xslLogicalName : "home")
	    		.append(".xsl").toString();
	
			// Prepare a place to hold our result after the XSL is applied.
			StringWriter sw = new StringWriter();
	
			// Create a new result stream based on the string writer.
			StreamResult result = new StreamResult(sw);
	
			/**
			 * If there isn't an XSL for this logical screen name, then we
			 * assume that the screen is processed by a JSP.
			 */
			if (NO_XSL_DIRECTIVE.equals(xslLogicalName))
			{
				// readLine drops line breaks, so the JSP output is joined into one line.
				BufferedReader jspResult = new BufferedReader(new InputStreamReader(AnalysisAgent.processRequest(request, false)));
				String line;
				while ((line = jspResult.readLine()) != null) 
				{
					sw.write(line);
				}
			}
			/**
			 * Perform the XML + XSL transformation and apply it to the XML.
			 */
			else if (false == processTransformation(request, response, xslFileName, result, debugging))
			{
		    	// A false result means processTransformation has already reported the failure.
		    	log("An error should have been reported; please check the logs for more info.");
		    	return;
			}

			// set up response (do this before you get a stream)
			if (showRawData)
			{
				// The content type and its charset must be set before getWriter.
				response.setContentType("text/xml; charset=UTF-8");
			}
			else
			{
				response.setContentType("text/html; charset=UTF-8");
			}
			
			response.setHeader("Cache-Control", "no-cache");
			response.setHeader("Pragma", "no-cache");
			response.setDateHeader("Expires", -1);
	
			// now send the result to the client
			PrintWriter out = response.getWriter();
			sw.close();
			String responseToClient = sw.toString(); 
			
			if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC)) 
			{
			    trace.log(TraceLevel.DIAGNOSTIC, "UIEngine sending response to client: ", new Object[]{responseToClient});
			}
	    	
			out.println(responseToClient);
		} 
		catch (OutOfMemoryError e)
		{
			// Only out of memory is recorded before the rethrow, because there is no
			// SecurityException handler here.
			addStatusDetail("UIEngine", 4001, "Out Of Memory", "red");
			log("Out of Memory!!!", e);
			throw e;
		}
	}
	
	public void doPost(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException
	{
		try
		{
			doGet(req, res);
		}
		catch (Throwable t)
		{
			log("Error while calling doGet from doPost!", t);
			// Rethrowing Throwable compiles because the try only throws ServletException,
			// IOException and unchecked types.
			throw t;
		}
	}
}

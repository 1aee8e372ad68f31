package com.sydalia.javaperf.ui;

import com.sydalia.javaperf.analysis.AnalysisAgent;
import com.sydalia.javaperf.security.AuthenticationToken;
import com.sydalia.javaperf.security.HttpSecurityProvider;
import com.sydalia.javaperf.security.SecurityProviderFactory;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.util.RequestUtil;
import com.sydalia.javaperf.util.StringUtilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * UIEngine is a servlet that accepts all requests from the UI and then
 * processes those requests.  XML and data are pulled either from the
 * local memory or from databases using XSL transformation rules to 
 * render the results in the appropriate view.  
 *
 */
public class UIEngine extends BaseServlet {
	
	/**
	 * Serialization UID
	 */
	private static final long serialVersionUID = 1L;
	
	// SecurityProvider is used to check which user is currently logged in.
	private HttpSecurityProvider	securityProvider = null;
	
	// Static tracing setup
	private static final Trace trace = Trace.getInstance(UIEngine.class);
	/**
	 * Logical XSL name meaning the screen is rendered by AnalysisAgent instead of an XSL
	 * transformation.
	 */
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
		// doGet cannot authenticate without a security provider, so initialization fails here.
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
		// Status code 3000 marks a working UI, and 4001 in doGet marks out of memory.
		addStatusDetail("UIEngine", 3000, "The User Interface has initialized.", "green");
		trace.log(TraceLevel.SYSTEM, "J2EE UI started successfully.");
	}

	public void doGet(final HttpServletRequest request,
			          final HttpServletResponse response)
		throws ServletException, IOException
	{
		// Out-of-memory errors are reported in the status details before
		// being rethrown.
		try
		{
			RequestUtil.dumpRequestInfo(request, trace, TraceLevel.VERBOSE, "Received request in UIEngine...");
			
			boolean debugging = configuration.getDebugging();

			// Check if user is authenticated.
			if (securityProvider.processAuthenticationRedirect(request, response))
			{
				log("Redirecting to authenticate the user...");
				return;
			}
			
			if (debugging)
			{
				// The token is fetched only for this debug log line.
				AuthenticationToken token = securityProvider.getAuthenticationToken(request);
				log("Processing request from user '" + token.getUserName() + "'...");
			}
	
			// The screen name will let us know which XSL we need to process.
			boolean showRawData = false;
			String screenName = request.getParameter("screen");
	
			// If screen name isn't set, redirect to home.
			if (null == screenName)
			{
				// A missing screen parameter redirects to the same URI with screen=home added,
				// keeping the other parameters. An empty screen value is not null and goes on.
				String newURI = request.getRequestURI();
				String queryString = request.getQueryString();
	
				if (null == queryString)
				{
					newURI = newURI + "?screen=home";
				}
				else
				{
					newURI = newURI + "?" + queryString + "&screen=home";
				}
	
				response.sendRedirect(newURI);
				return;
			}
	
			// If the screen name is home, then we may need to work out where to
			// go next. Recompute the screen name for missing screen names.
			if ("home".equals(screenName))
			{
				String startPage = configuration.getStartPage();
				
				// The start page is compared case-insensitively. Any value other than "activity",
				// or none, leads to the dashboard.
				if ((null != startPage) && ("activity".equals(StringUtilities.lower(startPage))))
				{
					screenName = "activity";
				}
				else
				{
					screenName = "dashboard";
				}
			}
			
			// Special Handling for Launch button. If no Db connection
			// is available.
			if ("launch".equals(screenName) &&
				!UITools.isDatabaseConnectionAvailable("Analysis Agent"))
			{

				// Without a database connection for the Analysis Agent, launch is redirected to
				// admin_fp with the rest of the query kept.
				String newURI = request.getRequestURI() + "?" +
								 UITools.replaceParameter(request.getQueryString(), "screen", "admin_fp");

				response.sendRedirect(newURI);
				return;
			}
	
			// Find out if we're being told to take some action.
			String option = request.getParameter("option");
			
			// See if we're re-initializing the GUI.
			if ("init".equals(option))
			{
				// Reload failures are only logged, and the request is still served with whatever
				// state remains.
				try
				{
					loadConfiguration();
					findDefaultBrowser();
					// A new empty map discards every cached XSL entry.
					setXSLCache(Collections.synchronizedMap(new HashMap<>()));
					debugging = configuration.getDebugging();
				}
				catch (Exception e)
				{
					log("Failed to re-initialize!", e);
				}
			}
			// Turn debugging on or off.
			else if ("debug".equals(option))
			{
				// Debugging lives in the shared configuration, so it affects every later request,
				// not just this user's.
				configuration.setDebugging(true);
			}
			else if ("nodebug".equals(option))
			{
				configuration.setDebugging(false);
			}
			else if ("toggle".equals(option))
			{
				// toggle
				// get refresh setting
				boolean isRefreshEnabled = getRefreshSetting(request);
				
				log("Refresh is currently "+ isRefreshEnabled);
				
				// toggle now
				isRefreshEnabled = !isRefreshEnabled;
				
				setRefreshSetting(request, isRefreshEnabled);
				
				log("Refresh is now " + isRefreshEnabled);
				
				// redirect
				String newURI = request.getRequestURI() + "?" +
							     UITools.replaceParameter(request.getQueryString(), "option", "none");
				
				log("redirecting to : " + newURI);
				
				// The option is replaced with "none" in the redirect, so a browser reload does not
				// toggle again.
				response.sendRedirect(newURI);
				
				// we are done
				return;
			}
			else if ("uri".equals(option))
			{
				// toggle
				// get URI display setting
				Boolean showURIs = (Boolean) request.getSession().getAttribute("show_uris");
				
				
				// A missing attribute counts as off, so the first toggle turns URIs on.
				if (Boolean.TRUE.equals(showURIs))
				{
					showURIs = Boolean.FALSE;
				}
				else
				{
					showURIs = Boolean.TRUE;
				}
				
				// toggle now
				request.getSession().setAttribute("show_uris", showURIs);
				
				// redirect
				String newURI = request.getRequestURI() + "?" +
							     UITools.replaceParameter(request.getQueryString(), "option", "none");
				
				log("redirecting to : " + newURI);
				
				response.sendRedirect(newURI);
				
				// we are done
				return;
			}
			else if ("chartdata".equals(option))
			{
				// Raw data uses the rawdata XSL and is sent as XML.
				showRawData = true;
			}
			else if ("showStackTrace".equals(option))
			{
				// showStackTraces is a servlet field, so this applies to every user of this
				// servlet.
				showStackTraces = true;
			}
			else if ("hideStackTrace".equals(option))
			{
				showStackTraces = false;
			}
			
			// Get the name of the XSL file we need to apply.
			final String xslLogicalName = showRawData ? "rawdata" : getLogicalXSLFileName(screenName);

			// A null logical name falls back to home.xsl when the path is built.
			if (null == xslLogicalName)
			{
				log("Using default (unspecified) logical XSL name (home)");
			}
	
			// Calculate the physical name of the XSL file.
			String category = getBrowserCategory(request);
			getBrowserLocale(request);
	
			// Path is defaultXmlPath/category/name.xsl, e.g. .../pcbrowser/home.xsl for the home
			// screen in category pcbrowser.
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
		    	// A false result means processTransformation has already reported the failure, and
		    	// nothing further is written here.
		    	log("An error should have been reported; please check the logs for more info.");
		    	return;
			}

			// set up response (do this before you get a stream)
			if (showRawData)
			{
				// The content type and its charset must be set before getWriter, or the charset
				// does not apply to the writer.
				response.setContentType("text/xml; charset=UTF-8");
			}
			else
			{
				response.setContentType("text/html; charset=UTF-8");
			}
			
			response.setHeader("Cache-Control", "no-cache");
			response.setHeader("Pragma", "no-cache");
			// Together with the no-cache headers, an expiry in the past keeps browsers and proxies
			// from reusing the page.
			response.setDateHeader("Expires", -1);
	
			// now send the result to the client
			PrintWriter out = response.getWriter();
			sw.close();
			String responseToClient = sw.toString(); 
			
			// The guard avoids building the argument array, which holds the whole page, when the
			// level is off.
			if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC)) 
			{
			    trace.log(TraceLevel.DIAGNOSTIC, "UIEngine sending response to client: ", new Object[]{responseToClient});
			}
	    	
			out.println(responseToClient);
		} 
		catch (com.sydalia.javaperf.security.SecurityException e)
		{
			log("Security Exception", e);
			throw new ServletException("Security Exception");
		}
		catch (OutOfMemoryError e)
		{
			// Out of memory is recorded in the status details and rethrown so that the container
			// still sees it.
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
			// POST gets exactly the same handling as GET.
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

/*
 * Serves as the shared base for servlets that turn analysis output into pages by XSL
 * transformation. init loads the UI configuration, the controller screen mapping and the default
 * browser; loading the configuration refreshes its StartPoint host and port from a setup document
 * and saves it back when they change. Requests then flow through the processTransformation
 * overloads. The request becomes an XML stream from AnalysisAgent, is buffered, and is transformed
 * with a cached compiled stylesheet plus parameters drawn from locale, session refresh setting and
 * configuration. Configuration, status and the stylesheet cache are static and shared by every
 * instance.
 */
package com.sydalia.javaperf.ui;

import com.sydalia.javaperf.analysis.AnalysisAgent;
import com.sydalia.javaperf.analysis.conf.ControllerConfiguration;
import com.sydalia.javaperf.analysis.conf.Screen;
import com.sydalia.javaperf.bootstrap.BootstrapProperties;
import com.sydalia.javaperf.status.Status;
import com.sydalia.javaperf.status.StatusDetail;
import com.sydalia.javaperf.status.StatusDetails;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.conf.Browser;
import com.sydalia.javaperf.ui.conf.Language;
import com.sydalia.javaperf.ui.conf.UIConfiguration;
import com.sydalia.shared.util.files.FilesHandler;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.Result;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

public class BaseServlet extends HttpServlet implements ErrorListener, ErrorHandler
{

	private static final long serialVersionUID = 1L;

	/**
	 * Severity strings used both for the overall component status and for each detail;
	 * addStatusDetail ranks them red over yellow over green.
	 */
	public final static String RED_STATUS = "red";
	public final static String YELLOW_STATUS = "yellow";
	public final static String GREEN_STATUS = "green";
	/**
	 * Path of ui.xml; when still null at first load it is built from
	 * UIConsts.I3_WEB_APP_J2EE_PATH, and saveConfiguration writes back to the same path.
	 */
	protected static String configurationFile = null;

	/**
	 * Compiled stylesheets keyed by the XSL file name after separator normalization; the
	 * synchronized wrapper lets concurrent requests read and store entries.
	 */
	protected static Map xslCache = Collections.synchronizedMap(new HashMap());
	/**
	 * Shared by all instances and also published to the servlet context as UI_CONF during init.
	 */
	protected static UIConfiguration configuration = null;
	/**
	 * Per instance, filled by loadControllerConfiguration; it stays null if controller.xml could
	 * not be read, and getLogicalXSLFileName depends on it.
	 */
	protected ControllerConfiguration controllerConfiguration = null;
	/**
	 * Created once by initializeStatus; later instances reuse it, so details from every servlet
	 * accumulate here.
	 */
	protected static Status status = null;
	protected static Browser defaultBrowser = null;
	protected TransformerFactory transformerFactory = null;
	private boolean cacheXSL = true; // xsl caching can be disabled via the
										// xsl.cache init parameter


	private static final Trace trace = Trace.getInstance(BaseServlet.class);
	/**
	 * When true, reportError adds showStackTrace=true to the error page redirect.
	 */
	protected static boolean showStackTraces = false;

	private static ServletContext sctx = null;

	/**
	 * Steps run in dependency order: the status exists before anything can report, and the
	 * configuration is loaded before it is published and before findDefaultBrowser reads it. Any
	 * exception, including a missing default browser, is logged and turned into a
	 * ServletException, so the container does not put the servlet in service.
	 */
	@Override
	public void init() throws ServletException
	{
		try
		{
			initializeStatus();
			loadConfiguration();
			//save the configuration in the servlet context so that it can be accessed easily through the pages
			sctx = super.getServletContext();
			sctx.setAttribute("UI_CONF", configuration);
			loadControllerConfiguration();
			findDefaultBrowser();
			// One factory per instance; getProcessedInstructions compiles stylesheets with it.
			transformerFactory = TransformerFactory.newInstance();
			// A missing parameter keeps the default of true; once present, only a case-insensitive
			// "true" keeps caching on, and any other text such as "yes" turns it off.
			cacheXSL = getBoolean(getInitParameter("xsl.cache"), true);
			log("Base engine initialized...");
			trace.log(TraceLevel.INFO, this, this.getClass().getName()
					+ " initialized.", new Object[0]);
		}
		catch (Exception e)
		{
			log("Failed to initialize " + this.getClass().getName(), e);
			throw new ServletException("Initialization Failure");
		}
	}

	/**
	 * Boolean.valueOf maps a case-insensitive "true" to true and every other non-null string to
	 * false, so the default applies only to null.
	 */
	private static boolean getBoolean(String value, boolean defaultValue)
	{
		if (value != null)
		{
			try
			{
				return Boolean.valueOf(value).booleanValue();
			}
			catch (Throwable t)
			{
			}
		}
		return defaultValue;
	}

	/**
	 * The null check lets a second servlet's init keep the status and details already collected;
	 * the starting state is green with an empty detail list.
	 */
	private final static void initializeStatus()
	{
		if (null == status)
		{
			status = new Status();
			status.setComponentStatus(GREEN_STATUS);
			status.setStatusDetails(new StatusDetails());
		}
	}

	public static Status getStatus()
	{
		return status;
	}

	public static void setComponentStatus(String componentStatus)
	{
		status.setComponentStatus(componentStatus);
	}

	/**
	 * Timestamps are whole seconds, e.g. 12345678 ms becomes 12345.
	 */
	protected void addStatusDetail(String sourceId, int statusCode,
			String description, String severity)
	{
		long timestamp = System.currentTimeMillis() / 1000;
		StatusDetail detail = new StatusDetail();
		detail.setTimestamp(timestamp);
		detail.setSourceId(sourceId);
		detail.setStatusCode(statusCode);
		detail.setDescription(description);
		detail.setSeverity(severity);
		addStatusDetail(detail);
	}

	/**
	 * The detail's severity must be non-null because it is compared with equals.
	 */
	protected void addStatusDetail(StatusDetail detail)
	{
		String itemSeverity = detail.getSeverity();
		String componentSeverity = status.getComponentStatus();
		log("Status (" + itemSeverity + "): " + detail.getDescription());
		// A count above 20 drops the oldest entry before appending, so the list holds at most 21
		// details: at 21 the first is removed and the new one brings it back to 21.
		int count = status.getStatusDetails().getStatusDetailCount();
		if (count > 20)
		{
			status.getStatusDetails().removeStatusDetailAt(0);
		}
		status.getStatusDetails().addStatusDetail(detail);
		// Severity only escalates: red always wins, yellow replaces only green, and a green detail
		// never lowers the component status. For example, component yellow plus a red item gives
		// red, while component red plus a yellow item stays red.
		if (!itemSeverity.equals(componentSeverity))
		{
			// if this is red then set the status overall
			if (RED_STATUS.equals(itemSeverity))
			{
				status.setComponentStatus(RED_STATUS);
			}
			else if (YELLOW_STATUS.equals(itemSeverity)
					&& (GREEN_STATUS.equals(componentSeverity)))
			{
				status.setComponentStatus(YELLOW_STATUS);
			}
		}
	}

	/**
	 * Static and synchronized on the class, like saveConfiguration, so loads and saves do not
	 * interleave on the shared configuration and file. Each call re-reads ui.xml as UTF-8 and
	 * replaces the shared configuration.
	 */
	public static synchronized void loadConfiguration() throws Exception
	{
		if (null == configurationFile)
		{
			String pebblesHome = UIConsts.I3_WEB_APP_J2EE_PATH;
			configurationFile = pebblesHome + "/config/ui.xml";
		}
		configuration = UIConfiguration.unmarshal(new InputStreamReader(
				new FileInputStream(configurationFile), "UTF-8"));

		/* Update the I3 (StartPoint) configuration based on query to I3 */
		boolean configUpdated = updateConfigurationBasedOnI3Query(configuration);

		// Set document builder factory
		String factory = configuration.getDocumentBuilderFactory();
		// The optional parser factory class names from the configuration are recorded in
		// BootstrapProperties under the standard JAXP property keys.
		if (null != factory)
		{
			BootstrapProperties.getInstance().setProperty(
					"javax.xml.parsers.DocumentBuilderFactory", factory);
		}
		// Set sax parser factory
		factory = configuration.getSaxParserFactory();
		if (null != factory)
		{
			BootstrapProperties.getInstance().setProperty(
					"javax.xml.parsers.SAXParserFactory", factory);
		}
		
		//If the configuration was update then it should be saved back out to disk
		if(configUpdated){
			// Writing back only when the host or port changed leaves the file untouched on
			// ordinary startups.
			saveConfiguration();
		}
	}


	/**
	 * Returns true only when a host and a numeric port were both read and at least one differs
	 * from the configured StartPoint, in which case both are copied in. A failure to read the
	 * setup document or a non-numeric port leaves the configuration as it was. Example: setup
	 * gives host-name "srv" and tomcat-port "8080" while the configuration has "srv" and 80, so
	 * the port becomes 8080 and true is returned.
	 */
	private static boolean updateConfigurationBasedOnI3Query(UIConfiguration configuration ) {
		boolean updateChangedSomething = false;

		Document doc = null;

		String host = "";
		String port = "";

		//First query I3 for the StartPoint Host and Port
		try {
			SAXBuilder builder1 = new SAXBuilder();
			doc = builder1.build(new FilesHandler()
					.getFileInputStream("infra/setup.xml"));
			host = getHostFromDocument(doc);
			port = getPortFromDocument(doc);
		} catch (Exception e) {
			trace.log(TraceLevel.WARNING, "Issue querying I3 for host/port of StartPoint.  Using default.", e);
			return updateChangedSomething;
		}

		// JDOM's getChildText returns null when the element is absent, so a missing host-name or
		// tomcat-port skips the update.
		if (host != null && port != null) {
			int portValue;
			try {
				portValue = Integer.parseInt(port);
			} catch (NumberFormatException nfe) {
				trace.log(TraceLevel.WARNING, "Non numberic port returned from I3/StartPoint query.  Using default.", nfe);
				return updateChangedSomething;
			}
			//Compare with the current configuration to see if an update is needed
			if (!host.equals(configuration.getI3().getStartPoint().getHost())
					|| portValue != configuration.getI3().getStartPoint()
					.getPort()) {
				//the host or port was changed so we need to update the configuration
				configuration.getI3().getStartPoint().setHost(host);
				configuration.getI3().getStartPoint()
				.setPort(portValue);
				updateChangedSomething = true;
			}
		}
		return updateChangedSomething;
	}

	/**
	 * Reads the text of the tomcat-port child of the setup document's root element.
	 */
	private static String getPortFromDocument(Document doc) {
		//TODO: Revisit hard-coding
		return doc.getRootElement().getChildText("tomcat-port");
	}

	private static String getHostFromDocument(Document doc) {
		//TODO: Revisit hard-coding
		return doc.getRootElement().getChildText("host-name");
	}

	/**
	 * Loads lazily on first use; a load failure is only printed, so callers can receive null.
	 */
	public static UIConfiguration getConfiguration()
	{
		if (null == configuration)
		{
			try
			{
				loadConfiguration();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return configuration;
	}

	/**
	 * Loads first when nothing is in memory so there is something to write; the file is then
	 * overwritten with the marshalled configuration.
	 */
	public static synchronized void saveConfiguration() throws Exception
	{
		if (null == configuration)
		{
			loadConfiguration();
		}
		PrintWriter pw = new PrintWriter(new FileWriter(
				configurationFile));
		configuration.marshal(pw);
		pw.close();
	}

	/**
	 * Returns the trimmed XSL name of the first screen whose name equals screenName exactly; an
	 * unknown screen falls back to "home".
	 */
	public String getLogicalXSLFileName(String screenName)
	{
		String logicalXslName = "home";
		Screen screens[] = controllerConfiguration.getScreen();
		for (int i = 0; i < screens.length; i++)
		{
			if (screens[i].getName().equals(screenName))
			{
				logicalXslName = (screens[i].getXslName()).trim();
				break;
			}
		}
		return logicalXslName;
	}

	/**
	 * Every request gets the same category, which processTransformation passes to the stylesheet
	 * as the category parameter.
	 */
	public static String getBrowserCategory(HttpServletRequest request)
	{
		return "pcbrowser";
	}

	/**
	 * Only the first Accept-Language entry is used, cut at its first hyphen and matched against
	 * the configured language codes. Example: "ja-JP,en;q=0.8" gives "ja" and Locale ja_JP;
	 * "fr-FR" matches nothing and falls back to English, as do a missing header and a null
	 * request.
	 */
	public static Locale getBrowserLocale(HttpServletRequest request)
	{
		String browserLang = (request == null) ? null : request
				.getHeader("Accept-Language");
		if (null != browserLang)
		{
			StringTokenizer tokenizer = new StringTokenizer(browserLang, ",");
			String currLang = tokenizer.nextToken();
			if (currLang.indexOf('-') != -1)
			{
				currLang = currLang.substring(0, currLang.indexOf('-'));
			}

			// now find the matching browser locale.
			if (request != null)
			{
				Language[] langs = getConfiguredLanguages();
				for (int i = 0; i < langs.length; i++)
				{
					if (currLang.equals(langs[i].getLangCode()))
					{
						return new Locale(langs[i].getLangCode(), langs[i]
								.getCountryCode());
					}
				}
			}
		}
		return Locale.ENGLISH; // If none of the above worked then use default
		// English
	}

	/**
	 * Builds a fresh two-entry list, English then Japanese, on every call; that order decides
	 * which entry matches first.
	 */
	private static Language[] getConfiguredLanguages()
	{

		Language enLang = new Language();
		enLang.setCountryCode("US");
		enLang.setLangCode("en");

		Language jaLang = new Language();
		jaLang.setCountryCode("JP");
		jaLang.setLangCode("ja");

		Language availableLanguages[] =
		{ enLang, jaLang };
		return availableLanguages;
	}

	/**
	 * Picks the first configured browser whose user agent is "default" in any letter case; without
	 * one the servlet cannot initialize.
	 */
	protected static void findDefaultBrowser() throws ServletException
	{
		defaultBrowser = null;
		Browser[] browsers = getConfiguration().getBrowser();
		for (int i = 0; i < browsers.length; i++)
		{
			String userAgent = browsers[i].getUserAgent();
			if ("default".equalsIgnoreCase(userAgent))
			{
				defaultBrowser = browsers[i];
				break;
			}
		}
		if (null == defaultBrowser)
		{
			throw new ServletException("No default browser specified!");
		}
	}

	/**
	 * Redirects to the relative "error" page with msgID and every hint as URL-encoded query
	 * values. Each hint value becomes text by string concatenation, so an exception hint turns
	 * into its toString. Parameter order follows Hashtable enumeration. A failed redirect becomes
	 * a ServletException.
	 */
	public void reportError(String msgID, HttpServletResponse response,
			Hashtable hints) throws ServletException
	{
		log("Error reported: " + msgID);
		try
		{
			StringBuffer sb = new StringBuffer("error").append("?msgID=").append(
					URLEncoder.encode(msgID));
			Enumeration keys = hints.keys();
			while (keys.hasMoreElements())
			{
				String key = (String) keys.nextElement();
				String value = "" + hints.get(key);
				sb.append("&").append(key).append("=").append(
						URLEncoder.encode(value));
			}
			if (showStackTraces)
			{
				sb.append("&showStackTrace=true");
			}
			response.sendRedirect(sb.toString());
		}
		catch (Exception e)
		{
			log("Internal error!", e);
			throw new ServletException("Unrecoverable error.");
		}
	}

	/**
	 * Asks isAsyncLoadingAllowed for the async flag, then delegates.
	 */
	public boolean processTransformation(HttpServletRequest request,
			HttpServletResponse response, String xslFileName,
			StreamResult result, boolean debugging) throws ServletException
	{
		return processTransformation(request, response, xslFileName, result,
				debugging, isAsyncLoadingAllowed(request));
	}

	// TODO: rename this to send output
	public boolean processTransformation(HttpServletRequest request,
			HttpServletResponse response, String xslFileName,
			StreamResult result, boolean debugging, boolean allowAsyncLoading)
			throws ServletException
	{
		// Passes no extra stylesheet parameters.
		return processTransformation(request, response, xslFileName, result,
				debugging, allowAsyncLoading, null);
	}

	// TODO: rename this to send output
	public boolean processTransformation(HttpServletRequest request,
			HttpServletResponse response, String xslFileName,
			StreamResult result, boolean debugging, boolean allowAsyncLoading,
			String[] additionalParameters) throws ServletException
	{

		// Prefer this mechanism of taking in an input parameter over the current
		// method of
		// getting request.getInputStream() deep in the bowels of
		// processTransformation so
		// we can chain Servlets if necessary
		StreamSource source = null;

		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
		{
			trace.log(TraceLevel.DEBUG, this, "process_transformation", new Object[]{"xsl", xslFileName, "async", Boolean.valueOf(allowAsyncLoading)});
		}

		// AnalysisAgent turns the request into the XML input stream, which is buffered before the
		// transformation reads it.
		source = new StreamSource(new BufferedInputStream(AnalysisAgent
				.processRequest(request, allowAsyncLoading)));
		return processTransformation(request, response, source, xslFileName,
				result, debugging, additionalParameters);
	}

	// TODO: rename this to take output
	public boolean processTransformation(HttpServletRequest request,
			HttpServletResponse response, StreamSource source,
			String xslFileName, StreamResult result, boolean debugging)
			throws ServletException
	{
		// A missing request or response yields false without transforming or redirecting.
		if (null == request || null == response)
		{
			return false;
		}
		else
		{
			return processTransformation(request, response, source,
					xslFileName, result, debugging, null);
		}
	}

	// TODO: rename this to take output
	public boolean processTransformation(HttpServletRequest request,
			HttpServletResponse response, StreamSource source,
			String xslFileName, StreamResult result, boolean debugging,
			String[] additionalParameters) throws ServletException
	{
		// Returns true only after the transformation completes. Any exception is logged with the
		// settings gathered so far and the buffered input, then redirected to the error page with
		// msgID xsl_transform_error, and false is returned.
		boolean success = false;
		if (debugging)
		{
			log("Initializing the XSL processor...");
		}

		// replace windows path separator with UNIX separator to use xsl
		if (BootstrapProperties.getInstance().getProperty("file.separator").equals("\\"))
		{
			xslFileName = xslFileName.replace('\\', '/');
		}

		String xslTransformSettings = "not Set yet";
		String xslInput = "xsl input is available on debug mode";
		try
		{
			// The whole input is read line by line into a string so it can be logged if the
			// transformation fails. Each line end becomes the platform line separator. The text is
			// then re-encoded as UTF-8 into a new source because the original stream has been
			// consumed.
			InputStream is = source.getInputStream();
			StringBuffer sb = new StringBuffer(); 
			// This reader decodes as UTF-8, the same charset the buffer is re-encoded with.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			xslInput = null;
	        while ( (xslInput = reader.readLine()) != null) {
	           sb.append(xslInput).append(System.getProperty("line.separator"));
	        }
	        xslInput = sb.toString();
	        is = new ByteArrayInputStream(xslInput.getBytes("UTF-8"));
	        source = new StreamSource(is);
			Templates processedInstructions = getProcessedInstructions(xslFileName); 
			Transformer transformer = processedInstructions.newTransformer();
			String category = getBrowserCategory(request);
			Locale locale = getBrowserLocale(request);
			// The logical name is the text between the last slash and the last dot, e.g.
			// "/ui/xsl/home.xsl" gives "home".
			String xslLogicalName = xslFileName.substring(xslFileName
					.lastIndexOf('/') + 1, xslFileName.lastIndexOf('.'));
			boolean isRefreshEnabled = getRefreshSetting(request);
			// Routes transformer warnings and errors to the logging callbacks below.
			transformer.setErrorListener(this);
			transformer.setParameter("category", category);
			transformer.setParameter("language", locale.getLanguage());
			transformer.setParameter("xmlPath", UITools.getDefaultXmlPath());
			transformer.setParameter("resourceName", xslLogicalName);
			transformer.setParameter("refresh_enabled", "" + isRefreshEnabled);
			// Refresh interval, top items and slice count come from the recentData section of the
			// shared configuration and are passed as strings.
			transformer.setParameter("refresh_frequency", ""
					+ configuration.getRecentData().getRefresh().getInterval());
			transformer.setParameter("recent_topitems", ""
					+ configuration.getRecentData().getCharting()
							.getTopItems());
			transformer.setParameter("recent_slices", ""
					+ configuration.getRecentData().getSlices());
			// settings are kept for logging in case the transformation fails
			xslTransformSettings = " category:"+category+
					" locale:"+locale+
					" xslLogicalName:"+xslLogicalName+
					" isRefreshEnabled:"+isRefreshEnabled+
					" refresh_enabled:"+isRefreshEnabled+
					" refresh_frequency:"+configuration.getRecentData().getRefresh().getInterval()+
					" recent_topitems:"+configuration.getRecentData().getCharting().getTopItems()+
					" recent_slices:"+configuration.getRecentData().getSlices();

			if (null != additionalParameters)
			{
				// additional parameters come as name/value pairs
				for (int i = 0; i < additionalParameters.length; i++)
				{
					// Names sit at even indexes and values at the following odd index; the loop's
					// own increment plus ++i advance by two. Example: {"a","1","b"} sets a=1 and
					// ignores "b", which has no value.
					String name = additionalParameters[i];
					if (++i < additionalParameters.length)
					{
						String value = additionalParameters[i];
						transformer.setParameter(name, value);
						xslTransformSettings = xslTransformSettings+
						" additional param - name:"+name+
						" value:" + value;
					}
				}
			}
			//XSL transformation happens - detailed log is added in case of errors
			callTransformer(transformer, source, result);
			
			// Reached only when the transformation returned without throwing.
			success = true;
		}
		catch (Exception e)
		{
			trace.log(TraceLevel.ERROR, " Unable to perform XSL Transformation:\n"
					+xslTransformSettings +"\nxsl input:"
					+ xslInput, e);
			log("XSL Transformation Error", e);
			Hashtable hints = new Hashtable();
			hints.put("exception", e);
			reportError("xsl_transform_error", response, hints);
		}
		return success;
	}

	private void callTransformer(Transformer transformer,
			StreamSource source, Result result) throws Exception
	{
		transformer.transform(source, result);
	}

	/**
	 * Returns the compiled stylesheet for the file, compiling and storing it when it is missing or
	 * when caching is off. With caching off the entry is still stored but always recompiled. Two
	 * threads missing at once both compile, and the later put replaces the earlier entry. JAXP
	 * Templates objects may be shared across threads, which lets one cached entry serve concurrent
	 * requests.
	 */
	private Templates getProcessedInstructions(String xslFileName) throws Exception
	{

		// check the cache
		Templates processedInstructions = (Templates) (getXSLCache().get(xslFileName));

		// if we are not caching, or it is not there, then creat the javax.xml.transform.Templates object
		if (!cacheXSL || (null == processedInstructions))
		{
			StreamSource styleSource = new StreamSource(new File(xslFileName)); 
			processedInstructions = transformerFactory.newTemplates(styleSource);

			// put it in the cache
			getXSLCache().put(xslFileName, processedInstructions);
		}

		return processedInstructions;
	}

	/**
	 * Rebuilds the request URI with every parameter not named in parameterNames, in the order the
	 * request reports them, with "?" before the first pair and "&" between the rest. Multi-valued
	 * parameters repeat the name once per value. Example: "/ui/page" with a=1 and b=2, stripping
	 * {"b"}, gives "/ui/page?a=1".
	 */
	public String stripParameters(HttpServletRequest request,
			String[] parameterNames)
	{
		String newURI = request.getRequestURI();
		boolean firstParam = true;
		Enumeration params = request.getParameterNames();
		while (params.hasMoreElements())
		{
			String name = (String) params.nextElement();
			boolean skip = false;
			for (int i = 0; i < parameterNames.length; i++)
			{
				if (parameterNames[i].equals(name))
				{
					skip = true;
					break;
				}
			}
			if (skip)
			{
				// skip this one
				continue;
			}
			String[] values = request.getParameterValues(name);
			for (int i = 0; i < values.length; i++)
			{
				if (firstParam)
				{
					firstParam = false;
					newURI = newURI + "?";
				}
				else
				{
					newURI = newURI + "&";
				}
				newURI = newURI + name + "=" + values[i];
			}
		}
		return newURI;
	}

	/**
	 * @return Returns the xslCache. This is static so that it is shared across
	 *         all instances of BaseServlet.
	 */
	public static Map getXSLCache()
	{
		return xslCache;
	}

	/**
	 * @param xslCache
	 *            The xslCache to set.
	 */
	public static void setXSLCache(Map xslCache)
	{
		// Replacing the map affects every instance, since the field is static.
		BaseServlet.xslCache = xslCache;
	}

	/**
	 * Reads controller.xml from the web app path; a failure is only logged and leaves
	 * controllerConfiguration unchanged.
	 */
	protected void loadControllerConfiguration()
	{
		String configurationFile = UIConsts.I3_WEB_APP_J2EE_PATH
				+ "/config/controller.xml";
		try
		{
			controllerConfiguration = ControllerConfiguration
					.unmarshal(new FileReader(configurationFile));
		}
		catch (Exception e)
		{
			log("Failed to load the configuration file " + configurationFile);
		}
	}

	/*
	 * Takes into account the auto-refresh setting in the UI configuration
	 * (config/ui.xml), and any user on/off preference for auto-refresh
	 * that may exist for the current session. Returns true if auto-refresh is
	 * currently set to ON.
	 */
	public boolean getRefreshSetting(HttpServletRequest request)
	{
		// The session value written by setRefreshSetting overrides the configured default, and
		// only the exact string "false" means off. getSession() creates a session when the request
		// has none.
		String currentRefreshSetting = (request == null) ? null
				: (String) request.getSession().getAttribute("refresh_enabled");
		if (null == currentRefreshSetting)
		{
			currentRefreshSetting = ""
					+ configuration.getRecentData().getRefresh().getEnabled();
		}
		return !"false".equals(currentRefreshSetting);
	}

	/* Stores a user refresh setting in the current session */
	public void setRefreshSetting(HttpServletRequest request,
			boolean isRefreshEnabled)
	{
		// Stores "true" or "false" as a string, the form getRefreshSetting compares against.
		request.getSession().setAttribute("refresh_enabled",
				"" + isRefreshEnabled);
	}

	/**
	 * These parser and transformer callbacks only log and never throw, so they do not themselves
	 * abort parsing or transformation.
	 */
	@Override
	public void error(SAXParseException e)
	{
		log("SAX Parser Error", e);
	}

	@Override
	public void fatalError(SAXParseException e)
	{
		log("SAX Parser Fatal Error", e);
	}

	@Override
	public void warning(SAXParseException e)
	{
		log("SAX Parser Warning", e);
	}

	@Override
	public void error(TransformerException e)
	{
		log("XSL Transformation Error", e);
	}

	@Override
	public void fatalError(TransformerException e)
	{
		log("XSL Transformation Fatal Error", e);
	}

	@Override
	public void warning(TransformerException e)
	{
		log("XSL Transformation Warning", e);
	}

	/*
	 * Async loading is disabled by async=false on the request or by a
	 * non-empty j2ee.ui.refresh.page.disabled property (forces sync loading)
	 */
	protected boolean isAsyncLoadingAllowed(HttpServletRequest request)
	{
		// The checks run in order: a null request returns true before the property is consulted,
		// and the property wins over any request parameter. An absent async parameter counts as
		// allowed.
		if (request == null)
		{
			return true;
		}
		String refreshDisabled = BootstrapProperties.getInstance().getProperty(
				"j2ee.ui.refresh.page.disabled");
		if (refreshDisabled != null && refreshDisabled.length() > 0)
		{
			return false;
		}
		String async = request.getParameter("async");
		return !("false".equals(async));
	}
	
	/**
	 * Runs the same read-then-re-encode round trip as processTransformation twice on a small XML
	 * string and prints both results. The input has no line break, so the first pass yields the
	 * text plus one line separator. The second pass reads that single line and appends the
	 * separator again, so both printouts show the same text.
	 */
	public static void main(String[] args){
		String text = "<xml><a>bbb</a><b aaa=\"bbbb\" /></xml>";
		try
		{
			InputStream is = new ByteArrayInputStream(text.getBytes("UTF-8"));
			StreamSource source = new StreamSource(is);
			is = source.getInputStream();
			StringBuffer sb = new StringBuffer(); 
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			text = null;
	        while ( (text = reader.readLine()) != null) {
	           sb.append(text).append(System.getProperty("line.separator"));
	        }
	        text = sb.toString();
	        System.out.println("one:"+text);  
	        
	        is = new ByteArrayInputStream(text.getBytes("UTF-8"));
			source = new StreamSource(is);
			is = source.getInputStream();
			sb = new StringBuffer(); 
			reader = new BufferedReader(new InputStreamReader(is));
			text = null;
	        while ( (text = reader.readLine()) != null) {
	           sb.append(text).append(System.getProperty("line.separator"));
	        }
	        System.out.println("two:"+sb.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}

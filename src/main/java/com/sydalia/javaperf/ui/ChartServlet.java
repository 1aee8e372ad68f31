/*
 * Serves chart images and chart-related files over HTTP GET. At startup, init builds a
 * locale-to-font table, warms up the JCChart engine, picks a PNG encoder by reflection (ImageIO,
 * or PngEncoderB if that fails), fills a colour palette and obtains the security provider; every
 * request then reads these fields. doGet first checks authentication, then takes the first
 * file-serving parameter present and streams that file, limited to the configured home folder.
 * Otherwise it reads chart options and either streams a cached JFreeChart or builds chart XML
 * through an XSL transformation (or from a data file). It then returns that XML, redirects an
 * image-map click to a drill-down screen, or renders the chart as a PNG.
 */
package com.sydalia.javaperf.ui;

import com.klg.jclass.chart.ChartDataModel;
import com.klg.jclass.chart.ChartDataView;
import com.klg.jclass.chart.ChartDataViewSeries;
import com.klg.jclass.chart.JCAxis;
import com.klg.jclass.chart.JCChart;
import com.klg.jclass.chart.JCChartStyle;
import com.klg.jclass.chart.JCDataCoord;
import com.klg.jclass.chart.data.JCStringDataSource;
import com.klg.jclass.chart.data.JCXMLDataInterpreter;
import com.klg.jclass.util.legend.JCLegend;
import com.klg.jclass.util.legend.JCMultiColLegend;
import com.sydalia.javaperf.bootstrap.BootstrapProperties;
import com.sydalia.javaperf.security.HttpSecurityProvider;
import com.sydalia.javaperf.security.SecurityProviderFactory;
import com.sydalia.javaperf.tomcat.startup.GuiLauncher;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.chart.cache.ChartMap;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.stream.StreamResult;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ChartServlet extends BaseServlet {

	private static final long serialVersionUID = 1L;
	/**
	 * Key under which the fallback font is stored in fontHash; getFontName uses it when the
	 * request locale has no entry of its own.
	 */
	private static final String DEFAULT_FONT_KEY = "default";
	private static final String DEFAULT_FONT = "Lucida Sans";
	/**
	 * Upper bound for the width and height request parameters; for example, width=10000 is reduced
	 * to 4096 before the image is allocated.
	 */
	private static final int MAX_CHART_DIMENSION = 4096;

	private static Trace trace = Trace.getInstance(ChartServlet.class);
	/**
	 * Set once in init and consulted on each request, but only when the servlet is registered
	 * under the name ChartServlet.
	 */
	private HttpSecurityProvider securityProvider = null;
	/**
	 * Twelve-entry palette filled in init; in non-print rendering, chart style i gets colors[i %
	 * 12].
	 */
	private Color[] colors = null;
	// line, fill and symbol styles cycled through when rendering for print
	private int[] linePatterns = new int[] { 1, 2, 3, 4, 5 };
	/**
	 * The three style arrays have lengths 5, 10 and 4, and each index wraps on its own, so a given
	 * line/fill/symbol combination comes back only every 20 series (the least common multiple).
	 */
	private int[] fillPatterns = new int[] { 1, 2, 9, 8, 5, 3, 4, 10, 7, 6 };
	private int[] symbolShapes = new int[] { 6, 7, 8, 5 };
	/**
	 * Maps a Locale.toString() value, such as "ja_JP", to a font name; after init it always holds
	 * an entry for DEFAULT_FONT_KEY.
	 */
	private HashMap fontHash = new HashMap();

	/**
	 * The three PngEncoderB reflection handles are filled only when the ImageIO lookup fails, and
	 * encodePNG uses them only in that case.
	 */
	private Class pngEncoderClass;
	private Constructor pngEncoderConstructor;
	private Method pngEncodeMethod;

	// Methods used to encode a PNG file using ImageIO
	private Class imageIOClass;
	/**
	 * A non-null value selects the ImageIO path in encodePNG; it is checked before the PngEncoderB
	 * handles.
	 */
	private Method imageIOWriteMethod;

	/**
	 * The steps run in order: font table, engine warm-up, PNG encoder, palette, security provider,
	 * then a status entry. A warm-up or encoder failure is only logged, so the servlet still
	 * starts and later requests cope with whatever was set.
	 */
	public void init() throws ServletException {

		super.init();

		/** 
		 * set default font in fontHash 
		 * 
		 * String key = locale.toString() -- for example "en_US" or "ja_JP"
		 * String value = the font name in JVM to use for messages
		 */
		fontHash.put( ChartServlet.DEFAULT_FONT_KEY, ChartServlet.DEFAULT_FONT );
		
		// Either a single font name, which replaces the default entry, or a comma-separated list
		// of key:font pairs. For example, "default:FontA,ja_JP:FontB" adds keys default and ja_JP.
		// A value with no comma always goes to the else branch whole, even if it contains a colon.
		String requestedFontName = BootstrapProperties.getInstance().getProperty("indepth.j2ee.chart.font");
		if (requestedFontName != null) {
			// Double quotes become spaces before trimming, so "\"FontA\"" ends up as FontA, while
			// a quote inside the value leaves a space.
			requestedFontName = requestedFontName.replace('"', ' ').trim();
		}
		if( null != requestedFontName ){
			if( requestedFontName.indexOf(',') > -1 ){
				StringTokenizer tok = new StringTokenizer(requestedFontName, ",");
				while( tok.hasMoreTokens() ){
					String fontDef = tok.nextToken();
					int ix = fontDef.indexOf(':');
					// Tokens without a colon are skipped; a token whose key is "default" overrides
					// the built-in fallback font.
					if( ix > -1 ){
						String key = fontDef.substring(0, ix);
						String value = fontDef.substring(ix+1, fontDef.length());
						fontHash.put(key, value);
					}
				}
			}
			else{
				fontHash.put( ChartServlet.DEFAULT_FONT_KEY, requestedFontName );				
			}
		}
		
		// render a throwaway chart so the charting engine is initialized before the first request
		log("Initializing the charting engine...");
		try{
			JCChart chart = new JCChart();
			// The snapshot result is discarded; only the side effect of rendering once matters,
			// and a failure is merely logged.
			BufferedImage img = (BufferedImage)chart.snapshot(BufferedImage.TYPE_BYTE_INDEXED);
			log("Charting engine initialized");
		}
		catch (Exception e) {
			log("Failed to initialize the charting engine.", e);
		}

		// If neither encoder can be set up, all reflection handles stay null and encodePNG later
		// returns null, which the render paths treat as an encoding failure.
		initializePNGEncoder();
		
		try {

			// set optional color table ..
			colors = new Color[12];
			// Palette order decides series colour: the first series gets colors[0], the thirteenth
			// wraps back to colors[0].
			colors[0] = new Color(61, 166, 224);
			colors[1] = new Color(228, 233, 146);
			colors[2] = new Color(231, 161, 10);
			colors[3] = new Color(130, 145, 252);
			colors[4] = new Color(7, 22, 133);
			colors[5] = new Color(208, 216, 79);
			colors[6] = new Color(73, 191, 181);
			colors[7] = new Color(32, 160, 149);
			colors[8] = new Color(92, 1, 122);
			colors[9] = new Color(236, 80, 216);
			colors[10] = new Color(251, 224, 141);
			colors[11] = new Color(153, 17, 110);

			// -- Initialize security check

			log("Initializing security provider...");
			try {
				// Exceptions from the factory are turned into a ServletException. Errors and other
				// non-Exception throwables fall to the second catch, which only prints them and
				// leaves securityProvider null.
				securityProvider = SecurityProviderFactory.newInstance()
						.getHttpSecurityProvider();
			} catch (Exception e) {
				e.printStackTrace();
				String msg = "Failed to initialize security provider.";
				log(msg, e);
				throw new ServletException(msg);			
			} catch (Throwable e) {
				e.printStackTrace();
			}

			log("Charting Engine initialized.");

			String servletName = getServletName();
			log(servletName + " Charting Engine initialized.");
			// The status entry, like the authentication check in doGet, applies only when the
			// servlet name is exactly ChartServlet.
			if (servletName.equals("ChartServlet"))
				addStatusDetail("ChartServlet", 3000, "The Charting Engine has initialized.", "green");
			
		} catch (Exception e) {
			log("Failed to load color table...", e);
			addStatusDetail("ChartServlet", 3001, "The Charting Engine failed to initialize.", "red");
		}
	}

	/**
	 * Attempts to intialize the class used to encode a buffered image into a PNG.
	 * 
	 * Note: ImageIO is tried first; if it is not available, the PngEncoderB
	 *       class is used instead.
	 */
	private void initializePNGEncoder() {
		
		// Both causes are kept so that they can be logged together, and only when neither encoder
		// could be set up.
		Throwable imageIOCause = null;
		Throwable encoderBCause = null;
		
		boolean initialized = false;
		if (!initialized) {
			try {
				initializeImageIO();
				initialized = true;
				log("Using ImageIO as PNG encoder");
			} catch (Throwable cause) {
				imageIOCause = cause;
			}
		}
		// PngEncoderB is tried only after the ImageIO lookup has thrown.
		if (!initialized) {
			try {
				initializePngEncoderB();
				initialized = true;
				log("Using default PngEncoder.");
			} catch (Throwable cause) {
				encoderBCause = cause;
			}
		}

		// When the fallback succeeds, the ImageIO failure is dropped without being logged.
		if (!initialized) {
			if (imageIOCause != null) {
				log("Could not initialize ImageIO as PNG encoder.", imageIOCause);
			}
			if (encoderBCause != null) {
				log("Could not initialize default PNG encoder.", encoderBCause);
			}
		}
	}
	
	/**
	 * Attempts to look up ImageIO and its write method by reflection.
	 * @throws Exception if the ImageIO class cannot be initialized
	 */
	private void initializeImageIO() throws Exception {
		this.imageIOClass = Class.forName("javax.imageio.ImageIO");
		// The exact parameter types select the static write(RenderedImage, String, OutputStream)
		// overload; encodePNG later invokes it with the class object as receiver, which reflection
		// ignores for static methods.
		this.imageIOWriteMethod = this.imageIOClass.getDeclaredMethod("write", 
				new Class[] {RenderedImage.class, String.class, OutputStream.class});
	}
	
	/**
	 * Attempts to look up the PngEncoderB class, its constructor and its
	 * pngEncode method by reflection.
	 * @throws Exception if the PngEncoderB class cannot be initialized
	 */
	private void initializePngEncoderB() throws Exception {
		this.pngEncoderClass = Class.forName("com.sydalia.javaperf.ui.PngEncoderB");
		// encodePNG creates an encoder through this (BufferedImage, boolean) constructor for every
		// image, passing Boolean.TRUE as the second argument.
		this.pngEncoderConstructor = this.pngEncoderClass.getConstructor(
				new Class[] {BufferedImage.class, boolean.class});
		// The no-argument pngEncode method is expected to return the PNG bytes; encodePNG casts
		// its result to byte[].
		this.pngEncodeMethod = this.pngEncoderClass.getDeclaredMethod( "pngEncode");
	}
	
	/**
	 * Handle the HTTP <code>GET</code> method and produce the charts.
	 * 
	 */
	
	public void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		
		try {
			// Enabling DIAGNOSTIC tracing forces debugging on, which turns on the verbose log
			// calls throughout the rest of the request.
			boolean debugging = configuration.getDebugging();

			if( trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) ){
				debugging = true;
			}

			/////////////////////////////////////////////////////////
			// -- Security check

			if( "ChartServlet".equals( getServletName() )){
				// When a redirect is required the method returns without writing anything, so the
				// client receives an empty response.
				if (securityProvider.requiresRedirect(request)) {
					log("Unauthenticated request for charting information!");
					return;
				}			
			}
			/////////////////////////////////////////////////////////
			// -- Request collection
			
			// Determine request parameters
			String qs = request.getQueryString();
			trace.log( TraceLevel.DEBUG , "debugging="+ debugging +" Processing request for "+qs );

			// The file-serving parameters are checked in a fixed order: getpng, getpngurl with
			// getpngxmlattr, getsvgxml, getxml, getpdf. The first one present handles the request
			// and the rest are ignored. getpng is decoded with the platform default charset; the
			// others use UTF-8.
			if( null != request.getParameter("getpng") ){
				String pngfile = java.net.URLDecoder.decode( request.getParameter("getpng")).trim();
				trace.log( TraceLevel.DEBUG,"getFileSystemPNGImage loading image PNG file="+pngfile);
				// isInsideHome compares canonical paths, so a name that resolves outside the home
				// folder through ".." or links is refused, and nothing is written.
				if( !isInsideHome( pngfile ) ) {
					log("getFileSystemPNGImage: file is outside the home folder file="+pngfile);
					return;
				}
				getFileSystemPNGImage(response, pngfile);
				return;
			}
			// This branch requires getpngurl, so the URL is always built from it. getpngmap only
			// decides, further down, whether the extracted file is sent as a PNG or as XML.
			if( null != request.getParameter("getpngurl") && null != request.getParameter("getpngxmlattr") ){
				String pngurl = java.net.URLDecoder.decode( request.getParameter("getpngurl"),"utf-8" ).trim();
				String pngmap = null == request.getParameter("getpngmap") ? null : java.net.URLDecoder.decode( request.getParameter("getpngmap"),"utf-8" ).trim();
				String pngxmltag = java.net.URLDecoder.decode( request.getParameter("getpngxmlattr"),"utf-8" ).trim();
				trace.log( TraceLevel.DEBUG,"getpngurl="+pngurl+" getpngmap="+pngmap+" getpngxmlattr="+pngxmltag);
				// get the first img file name from the URL
				try {
					URL urlObj = null;
					if( pngurl != null) {
						urlObj = new URL(new String(pngurl));
						trace.log( TraceLevel.DEBUG,"getpngurl URL urlObj = "+urlObj.toString());
					} else if( pngmap != null ) {
						urlObj = new URL(new String(pngmap));
						trace.log( TraceLevel.DEBUG,"getpngmap URL urlObj = "+urlObj.toString());
					} else {
						throw new Exception(" Unspecified getpngurl or getpngmap ");
					}
					// The connection is opened only for URLs whose scheme, address and port match
					// the connector this request arrived on.
					if( !isOwnServer( request, urlObj ) ) throw new Exception("the URL is not of this server "+urlObj);
					URLConnection urlConn = urlObj.openConnection();
					InputStream content = urlConn.getInputStream();
					StringBuffer contentDoc = new StringBuffer();
					// The fetched page is decoded with the platform default charset and
					// reassembled with "\n" line endings.
					BufferedReader contentBReader = new BufferedReader( new InputStreamReader(content) );
					String contentLine = null;
					while( (contentLine = contentBReader.readLine()) != null ){
						contentDoc.append( contentLine+"\n");
					}
					trace.log( TraceLevel.DEBUG,"load URL "+contentDoc.toString() );
					// The file name is cut out of the fetched text beginning at the first
					// occurrence of getpngxmlattr, so that value must be the start of the path and
					// must be followed by a double quote.
					int idx1 = contentDoc.indexOf( pngxmltag );
					int idx2 = contentDoc.indexOf( "\"", idx1 )-1;
					if( idx1 > idx2 && idx1 > -1 && idx2 > -1 ) throw new Exception("Cannot find getpngxmlattr \""+pngxmltag+"\" in URL doc");
					// use pngxml to get the filename
					String pngfile = contentDoc.substring( idx1, idx2 );
					trace.log( TraceLevel.DEBUG,"getFileSystemPNGImage loading image PNG file "+pngfile);
					if( !isInsideHome( pngfile ) ) throw new Exception("file is outside the home folder file="+pngfile);
					if( pngmap != null ) getFileSystemPNGImage( response, pngfile );
					else if( pngurl != null ) getFileSystemXml( response, pngfile );
				} catch(Exception e) {
					trace.log( TraceLevel.DEBUG,"getFileSystemPNGImage unexpected exception "+e.getMessage(), e);
				}
				return;
			}
			if( null != request.getParameter("getsvgxml") ){
				String svgfile = java.net.URLDecoder.decode( request.getParameter("getsvgxml")).trim();
				System.out.println("getFileSystemSVGImage loading image SVG file="+svgfile);
				if( !isInsideHome( svgfile ) ) {
					log("getFileSystemSvgXml: file is outside the home folder file="+svgfile);
					return;
				}
				getFileSystemSvgXml( response, svgfile );
				return;
			}
			if( null != request.getParameter("getxml") ){
				String mapfile = java.net.URLDecoder.decode( request.getParameter("getxml"),"utf-8" ).trim();
				System.out.println("getFileSystemXml loading map file="+mapfile);
				if( !isInsideHome( mapfile ) ) {
					log("getFileSystemXml: file is outside the home folder file="+mapfile);
					return;
				}
				getFileSystemXml( response, mapfile );
				return;
			}
			// Unlike the other parameters, getpdf is a path relative to the home folder;
			// getFileSystemPDF prefixes the folder and performs the containment check itself.
			if( null != request.getParameter("getpdf") ){
				String mapfile = java.net.URLDecoder.decode( request.getParameter("getpdf"),"utf-8" ).trim();
				System.out.println("getFileSystemPDF loading file="+mapfile);
				getFileSystemPDF( response, mapfile );
				return;
			}

			// Axis bounds use -1 as the "unset" marker checked later, so no bound can be set to
			// exactly -1. yMin starts at 0 and is therefore applied to the Y axis unless yMin=-1
			// is passed.
			int width = 300;
			int height = 200;
			int fontSize = 10;
			double xMin = -1;
			double xMax = -1;
			double yMin = 0;
			double yMax = -1;
			String yMinMax = null;
			String type = "bar3d";
			String dataFile = null;
			boolean vertical = true;
			boolean legend = false;
			boolean verticalL = false;
			int legendColumns = 1;
			int legendRows = 4;
			boolean timelabels = false;
			boolean print = false;
			int bgcolor = -1;
			boolean isMap = false;
			int clickX = 0;
			int clickY = 0;
			// Elevation, rotation and depth apply to every 3D type except pie3d, which uses its
			// own fixed values.
			int elevation = 20;
			int rotation = 30;
			int depth = 10;
			// A click on a server-side image map appends "?x,y" to the query string. For example,
			// "chart=cpu&ismap=1?12,34" gives clickX 12 and clickY 34; the first token, before the
			// "?", is discarded.
			if (qs != null && qs.indexOf('?') > -1) {
				isMap = true;
				StringTokenizer st1 = new StringTokenizer(qs, "?");
				st1.nextToken();
				String coords = st1.nextToken();
				StringTokenizer st2 = new StringTokenizer(coords, ",");
				clickX = Integer.parseInt(st2.nextToken());
				clickY = Integer.parseInt(st2.nextToken());
			}

			if (null != request.getParameter("lrows"))
				legendRows = Integer.parseInt(request.getParameter("lrows"));

			if (null != request.getParameter("lcols"))
				legendColumns = Integer.parseInt(request.getParameter("lcols"));

			// A non-numeric width throws NumberFormatException, which reaches the outer catch and
			// posts status 4000.
			if (null != request.getParameter("width"))
				width = Math.min(Integer.parseInt(request.getParameter("width")), MAX_CHART_DIMENSION);

			if (null != request.getParameter("height"))
				height = Math.min(Integer.parseInt(request.getParameter("height")), MAX_CHART_DIMENSION);

			if (null != request.getParameter("xMin"))
				xMin = Double.parseDouble(request.getParameter("xMin"));

			if (null != request.getParameter("xMax"))
				xMax = Double.parseDouble(request.getParameter("xMax"));

			if (null != request.getParameter("yMin"))
				yMin = Double.parseDouble(request.getParameter("yMin"));

			if (null != request.getParameter("yMax"))
				yMax = Double.parseDouble(request.getParameter("yMax"));

			if (null != request.getParameter("chart_type"))
				type = request.getParameter("chart_type");

			if (null != request.getParameter("fontSize"))
				fontSize = Integer.parseInt(request.getParameter("fontSize"));

			if (null != request.getParameter("vertical"))
				vertical = "true".equals(request.getParameter("vertical"));

			if (null != request.getParameter("legend"))
				legend = "true".equals(request.getParameter("legend"));

			if (null != request.getParameter("verticalL"))
				verticalL = "true".equals(request.getParameter("verticalL"));

			if (null != request.getParameter("timelabels"))
				timelabels = "true".equals(request.getParameter("timelabels"));

			if (null != request.getParameter("bgcolor"))
				bgcolor = Integer.parseInt(request.getParameter("bgcolor"));

			// An empty dataFile counts as absent; a non-empty one outside the home folder ends the
			// request with no output.
			dataFile = request.getParameter("dataFile");
			if (dataFile != null && dataFile.length() == 0)
				dataFile = null;
			if (dataFile != null && !isInsideHome(dataFile)) {
				log("dataFile is outside the home folder file="+dataFile);
				return;
			}

			if (null != request.getParameter("print"))
				print = "true".equals(request.getParameter("print"));

			// If a cached chart id is given, stream that chart instead of re-querying.
			String cacheId = request.getParameter("cacheId");
			// A cached chart is drawn at the requested width and height. If the id is numeric but
			// ChartMap has no such chart, processing falls through to the normal rendering path. A
			// non-numeric id ends the request.
			if( cacheId != null && ! "".equals(cacheId) ){
				long chartId = -1;
				JFreeChart chart = null;
				try {
					chartId = Long.parseLong(cacheId);
					chart = ChartMap.getInstance().getChart(chartId);
					if( chart != null ){
						response.setContentType("image/png");
						response.setHeader("Cache-Control", "no-cache");
						response.setHeader("Pragma", "no-cache");
						response.setHeader("Expires", "-1");
						// The buffer size is set before getOutputStream because the servlet API
						// does not allow resizing once content has been written.
						response.setBufferSize(102400);
						OutputStream out = response.getOutputStream();
						try {
							ChartUtilities.writeChartAsPNG(out, chart, width, height);
						} catch (Exception e) {
							trace.log(TraceLevel.ERROR, "Failed to stream cached chart to browser", e);
						}
						finally {
							try {
								out.flush();
								out.close();
							} catch (Exception e) {
								trace.log(TraceLevel.DEBUG, "Failed to flush/close cached chart response to browser; ignoring", e);
							}
						}
						return;						
					}
				} 
				catch (NumberFormatException invalidNumber) {
					trace.log(TraceLevel.WARNING, "Non-numeric cached chart (" + cacheId + ") requested; ignoring request", invalidNumber);
					return;
				} 
				catch (Exception unexpected) {
					trace.log(TraceLevel.ERROR, "Unexpected exception trying to send cached chart to browser", unexpected);
					return;
				}				
			}
			
			// Determine the logical name of the chart XSL

			String xslLogicalName = request.getParameter("chart");
			// The logical name becomes the XSL path <default xml path>/<browser
			// category>/chart/<name>.xsl; for example, category ie and chart=cpu give
			// .../ie/chart/cpu.xsl.
			if (null == xslLogicalName) {
				log("Using default (unspecified) logical XSL name (default)");
				xslLogicalName = "default";
			}
			else if( debugging ){
				log("Using chart XSL: " + xslLogicalName);
			}

			// Determine the category of browser and preferred locale

			String category = getBrowserCategory(request);
			getBrowserLocale(request);

			// Determine the current view XSL file name

			String xslFileName = new StringBuffer(UITools.getDefaultXmlPath())
			.append("/").append(category).append("/chart/")
			.append(xslLogicalName).append(".xsl").toString();

			// Generate data for viewing in the supplied measurement XSL

			StringWriter sw = new StringWriter();
			if (null == dataFile) {
				StreamResult result = new StreamResult(new BufferedWriter(sw));
				// The transformation writes the chart XML into sw through result. A false return
				// means an error was already reported, so the method just returns.
				if (false == processDataTransformation( 
						request, response, 
						xslFileName, result, 
						debugging, false)){
					// false == failed
					log("Error reported processing the chart.");
					return;
				}
			} else {
				PrintWriter out = new PrintWriter(sw);
				// The data file's lines are copied into sw with println, so its line endings
				// become the platform separator.
				BufferedReader in = new BufferedReader(new FileReader(dataFile));
				String line = null;
				while ((line = in.readLine()) != null) {
					out.println(line);
				}
			}

			// Parse chart data
			sw.close();
			String chartData = sw.toString();
			if( debugging ) log("Charting data ("+qs+"): "+chartData);

			// The options data and xml both return the raw chart XML without rendering; no PNG
			// headers are set.
			if ("data".equals(request.getParameter("option"))) {
				response.setContentType("text/xml; charset=UTF-8");
				response.setHeader("Cache-Control", "no-cache");
				response.setHeader("Pragma", "no-cache");
				response.setHeader("Expires", "0");
				response.getWriter().println(chartData);
				return;
			} else if ("xml".equals(request.getParameter("option"))) {
				response.setContentType("text/xml; charset=UTF-8");
				response.setHeader("Cache-Control", "no-cache");
				response.setHeader("Pragma", "no-cache");
				response.setHeader("Expires", "0");
				response.getWriter().println(chartData);
				return;				
			}

			JPanel panel = null;
			JCChart chart = null;
			// This indexed image only supplies a Graphics object to the chart while it is
			// configured. The PNG sent to the client comes from a separate ARGB snapshot.
			BufferedImage chartImage = new BufferedImage(width, height,
					BufferedImage.TYPE_BYTE_INDEXED);
			try {
				panel = new JPanel();
				panel.addNotify();
				panel.setSize(width, height);

				chart = new JCChart();
				chart.setGraphics(chartImage.getGraphics());
				// Batching defers the engine's updates while type, axes, data and styles are set;
				// batching is switched off once everything is in place.
				chart.setBatched(true);

				ChartDataView cdv = chart.getDataView(0);

				// Each 3D name uses the same type code as its flat counterpart plus the 3D view
				// settings; any unknown chart_type falls back to the "bar" code.
				if ("bar".equals(type)) {
					cdv.setChartType(9);
				} else if ("bar3d".equals(type)) {
					cdv.setChartType(9);
					chart.getChartArea().setElevation(elevation);
					chart.getChartArea().setRotation(rotation);
					chart.getChartArea().setDepth(depth);
				} else if ("area".equals(type)) {
					cdv.setChartType(8);
				} else if ("area3d".equals(type)) {
					cdv.setChartType(8);
					chart.getChartArea().setElevation(elevation);
					chart.getChartArea().setRotation(rotation);
					chart.getChartArea().setDepth(depth);
				} else if ("candle".equals(type)) {
					cdv.setChartType(7);
				} else if ("column".equals(type)) {
					cdv.setChartType(10);
				} else if ("column3d".equals(type)) {
					cdv.setChartType(10);
					chart.getChartArea().setElevation(elevation);
					chart.getChartArea().setRotation(rotation);
					chart.getChartArea().setDepth(depth);
				} else if ("line".equals(type)) {
					cdv.setChartType(0);
				} else if ("line3d".equals(type)) {
					cdv.setChartType(0);
					chart.getChartArea().setElevation(elevation);
					chart.getChartArea().setRotation(rotation);
					chart.getChartArea().setDepth(depth);
				} else if ("pie".equals(type)) {
					cdv.setChartType(11);
				} else if ("pie3d".equals(type)) {
					cdv.setChartType(11);
					chart.getChartArea().setElevation(40);
					chart.getChartArea().setRotation(30);
					chart.getChartArea().setDepth(20);
				} else if ("stock".equals(type)) {
					cdv.setChartType(6);
				} else if ("surface".equals(type)) {
					cdv.setChartType(3);
				} else if ("surface3d".equals(type)) {
					cdv.setChartType(4);
					chart.getChartArea().setElevation(elevation);
					chart.getChartArea().setRotation(rotation);
					chart.getChartArea().setDepth(depth);
				} else {
					cdv.setChartType(9);
				}

				JCXMLDataInterpreter interpreter = new JCXMLDataInterpreter();
				JCStringDataSource source = new JCStringDataSource(chartData,
						interpreter);

				chart.setSize(width, height);
				// The font name follows the request locale through getFontName; the size is fixed
				// at 10.
				Font font = new Font(getFontName(request.getLocale()), 0, 10);
				chart.setFont(font);

				JCAxis xAxis = cdv.getXAxis();
				JCAxis yAxis = cdv.getYAxis();
				if (!vertical)
					cdv.setInverted(true);

				if (timelabels) {
					// use the GUI's default time zone for the time-based axis labels
					TimeZone.setDefault(GuiLauncher.getDefaultTimeZone());
					
					// With timelabels, X values are shown as HH:mm times measured from the epoch,
					// new Date(0).
					xAxis.setAnnotationMethod(2);
					xAxis.setTimeFormat("HH:mm");
					xAxis.setTimeUnit(1000);
					xAxis.setTimeBase(new Date(0));
				}

				// Only bounds that differ from the -1 marker are applied; the others are left for
				// the engine to choose.
				if (xMin != -1)
					xAxis.setMin(xMin);

				if (xMax != -1)
					xAxis.setMax(xMax);

				if (yMin != -1)
					yAxis.setMin(yMin);

				if (yMax != -1)
					yAxis.setMax(yMax);

				// The data source is attached while still batched, so the engine does not
				// recompute until batching ends.
				cdv.setDataSource((ChartDataModel) source);

				if (legend) {
					JCLegend l = null;
					// More than one column replaces the chart's own legend with a multi-column
					// legend; otherwise the existing legend is just made visible.
					if (legendColumns > 1) {
						JCMultiColLegend mcl = new JCMultiColLegend();
						mcl.setNumColumns(legendColumns);
						l = mcl;
						chart.setLegend(l);
					} else {
						l = chart.getLegend();
					}
					l.setVisible(true);

					l.setAnchor(32);
					l.setOrientation(verticalL ? 1 : 0);
				}

				chart.setBackground(new Color(255, 255, 255, 255));

				// Print mode uses black throughout and separates series by pattern. For example,
				// the sixth style (index 5) gets fillPatterns[5]=3, linePatterns[0]=1 and
				// symbolShapes[1]=7.
				if (print) {
					int fillIndex = 0;
					int lineIndex = 0;
					int shapeIndex = 0;
					Iterator i = cdv.getChartStyle().listIterator();
					while (i.hasNext()) {
						JCChartStyle cs = (JCChartStyle) i.next();
						cs.setFillColor(Color.black);
						cs.setFillPattern(fillPatterns[fillIndex]);
						cs.setLineColor(Color.black);
						cs.setLinePattern(linePatterns[lineIndex]);
						cs.setSymbolColor(Color.black);
						cs.setSymbolShape(symbolShapes[shapeIndex]);
						fillIndex++;
						if (fillIndex == fillPatterns.length)
							fillIndex = 0;
						lineIndex++;
						if (lineIndex == linePatterns.length)
							lineIndex = 0;
						shapeIndex++;
						if (shapeIndex == symbolShapes.length)
							shapeIndex = 0;
					}
				} else if (colors != null) {
					int colorIndex = 0;
					// Any exception while colouring is swallowed, so styles not yet reached keep
					// the engine's own colours.
					try {
						Iterator i = cdv.getChartStyle().listIterator();
						while (i.hasNext()) {
							JCChartStyle cs = (JCChartStyle) i.next();
							cs.setFillColor(colors[colorIndex]);
							cs.setLineColor(colors[colorIndex]);
							cs.setSymbolColor(colors[colorIndex]);
							if( debugging ){
								Color c = cs.getFillColor();
								log("Set chart color to " + c);
							}
							colorIndex++;
							if (colorIndex == colors.length)
								colorIndex = 0;
						}
					} catch (Exception e) {
					}
				}

				// The chart is attached to the panel for rendering and detached again in the
				// finally block, whichever way the method leaves.
				panel.add(chart);

				// Ending the batch applies all the settings above; the image-map lookup below
				// depends on this, because map() converts pixels using the final layout.
				chart.setBatched(false);

				if (isMap) {
					// The click position becomes a data coordinate, and series 0 turns its X value
					// into the slice index that is passed to the drill-down XSL as selectedIndex.
					JCDataCoord coord = cdv.map(clickX, clickY);
					ChartDataViewSeries cdvs = cdv.getSeries(0);
					int sliceIndex = cdvs.getX(coord.getX());

					sw = new StringWriter();
					if( debugging ) log("Requesting  (sliceIndex: " + sliceIndex + ") slice data using '" + request.getQueryString() + "'");
					
					StreamResult result = new StreamResult(sw);
					// The drilldown parameter names the XSL that describes the clicked slice,
					// resolved under the same category folder as the chart XSL.
					String drilldownXSL = request.getParameter("drilldown");
					xslFileName = new StringBuffer(UITools.getDefaultXmlPath())
					.append("/").append(category).append("/chart/")
					.append(drilldownXSL).append(".xsl").toString();
					if( debugging ) log("Parsing drilldown data using " + xslFileName);
					if (false == processMapTransformation( request, response, 
							xslFileName, result, debugging, false, 
							new String[] { "selectedIndex", "" + sliceIndex})){
						// false == failed
						log("Error reported processing the chart.");
						return;
					}
					sw.close();
					chartData = sw.toString();
					String fileName = null;
					String newQueryString = null;
					try {
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						DocumentBuilder builder = null;
						Document doc = null;
						Element root = null;
						if( debugging ) log("Parsing drilldown request: " + chartData);
						// Validation and entity expansion are turned off, and external entities
						// are disabled where the parser supports those features.
						factory.setValidating(false); // unadorned XML in this case.
						// do not resolve external entities
						factory.setExpandEntityReferences(false);
						try {
							factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
							factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (ParserConfigurationException unsupported) {
							// parser does not support these features; keep its defaults
						}
						builder = factory.newDocumentBuilder();
						
						try {
							doc = builder.parse(new InputSource(new StringReader(chartData)));	
						}
						catch(SAXException se){
							log("Failed to parse chartData...", se);
							reportError("bad_drilldown_request", response, new Hashtable());
							return;
						}

						root = doc.getDocumentElement();

						// A missing attribute reads as "", so parseLong throws. The catch below
						// turns that into a ServletException, which the outer handler records as
						// status 4000.
						long timestamp = Long.parseLong(root.getAttribute("series_timestamp"));
						long timestamp_start = Long.parseLong(root.getAttribute("series_timestamp_start"));

						// Construct new query string for the Screen
						String originalQueryString = request.getQueryString();
						// Only the part before the "?" is kept, which drops the click coordinates
						// from the query string.
						StringTokenizer st1 = new StringTokenizer(originalQueryString, "?");
						String unmappedQueryString = st1.nextToken();
						String newScreen = request.getParameter("target");
						String newMeasurement = URLEncoder.encode( request.getParameter("target_measurement"));
						String newView = URLEncoder.encode( request.getParameter("target_view"));

						// The new time window comes from the drill-down XML: start_time from
						// series_timestamp_start and end_time from series_timestamp, with slices
						// set to 1.
						newQueryString = UITools.replaceParameter(unmappedQueryString,
								"slices", "1",
								"start_time", ""+timestamp_start,
								"end_time", ""+timestamp,
								"screen", newScreen,
								"measurement", newMeasurement);

						newQueryString = UITools.replaceParameter(newQueryString,
								"view", newView);

						// The following calls pass null values for the image-rendering, drill-down
						// and target parameters of this request, before the redirect to the ui
						// screen.
						newQueryString = UITools.replaceParameter(newQueryString,
								"ismap", null, "width", null, "height", null, "desc", null);

						newQueryString = UITools.replaceParameter(newQueryString,
								"subd", null, "timelabels", null, "verticalL", null,
								"chart_type", null, "fontSize", null);

						newQueryString = UITools.replaceParameter(newQueryString,
								"original_screen", null, "chart", null, "drilldown", null,
								"vertical", null, "legend", null);

						newQueryString = UITools.replaceParameter(newQueryString,
								"target", null, "target_measurement", null,
								"target_view", null);
						
						if( debugging ) log("Redirecting drilldown to " + newQueryString );

					} catch (Exception e) {
						log("Failed to retrieve time slice information...", e);
						throw new ServletException();
					}

					// The redirect is relative, so the ui servlet must sit beside this one.
					response.sendRedirect("ui?" + newQueryString);
					return;
				}

				response.setContentType("image/png");
				response.setHeader("Cache-Control", "no-cache");
				response.setHeader("Pragma", "no-cache");
				response.setHeader("Expires", "0");
				response.setBufferSize(102400);

				OutputStream out = response.getOutputStream();
				try {
					// The snapshot is taken at ARGB depth regardless of the indexed image used
					// while configuring the chart.
					BufferedImage img = (BufferedImage)chart.snapshot(BufferedImage.TYPE_INT_ARGB);
					byte[] data = encodePNG(img);
					// A null result means no encoder was set up. The ServletException is caught
					// just below and only logged, and the client receives PNG headers with an
					// empty body.
					if (data != null) {
						try {
							out.write(data);
						} catch (IOException cause) {
							// the client may already have left the page; not worth logging
						}
					} else {
						throw new ServletException("Failed to encode the PNG");
					}
				} catch (Exception e) {
					log("Failed to encode the PNG", e);
				} finally {
					try {
						out.flush();
						out.close();
					} catch (Exception e) {
					}
				}
			} finally {
				// This cleanup runs on every exit from the rendering block, including the
				// drill-down redirect and error returns.
				if (panel != null && chart != null) {
					panel.remove(chart);
				}
				panel = null;
			}

		} catch (Exception e) {
			// Ordinary exceptions become a yellow status 4000 and are logged; OutOfMemoryError is
			// recorded as a red status 4001 and rethrown to the container.
			addStatusDetail("ChartServlet", 4000, "Exception: "+e.getMessage(), "yellow");
			log("Charting Exception", e);
		} catch ( OutOfMemoryError e) {
			addStatusDetail("ChartServlet", 4001, "Out of Memory", "red");
			log( "Out of Memory in " + getClass().getName(), e);
			throw e;
		}
	}

	/**
	 * Serves the file at filepath, unchanged in path, as SVG. A missing file raises a
	 * ServletException that the outer catch logs, leaving an empty body behind the headers already
	 * set.
	 */
	public void getFileSystemSvgXml(HttpServletResponse response, String filepath) {
		response.setContentType("image/svg+xml");
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Expires", "0"); 
		OutputStream out = null;
		try {
			response.setBufferSize(102400);
			out = response.getOutputStream();
			try {
				File file = new File(filepath);
				if( !file.exists() ) {
					throw new ServletException("getFileSystemSvgXml: file does not exist file="+filepath );
				} else {
					// Each time the file is served, its modification time is set to the current
					// time.
					file.setLastModified( System.currentTimeMillis() );
				}
				BufferedReader br = new BufferedReader(new FileReader(file));
				while( br.ready() ) {
					// readLine strips line terminators, and the lines are written back without
					// them, using the platform default charset.
					out.write( br.readLine().getBytes() );	
				}
				br.close();
			} catch (IOException cause) {
				log("getFileSystemSvgXml: Failed to read or write data", cause);
				cause.printStackTrace();
			}
		} catch (Exception e) {
			log("Failed to load or write the xml file ", e);
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same streaming as getFileSystemSvgXml, but the content is labelled text/html.
	 */
	public void getFileSystemXml(HttpServletResponse response, String filepath) {
		response.setContentType("text/html");
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Expires", "0"); 
		OutputStream out = null;
		try {
			response.setBufferSize(102400);
			out = response.getOutputStream();
			try {
				File file = new File(filepath);
				if( !file.exists() ) {
					throw new ServletException("getFileSystemXml: file does not exist file="+filepath );
				} else {
					file.setLastModified( System.currentTimeMillis() );
				}
				BufferedReader br = new BufferedReader(new FileReader(file));
				while( br.ready() ) {
					out.write( br.readLine().getBytes() );	
				}
				br.close();
			} catch (IOException cause) {
				log("getFileSystemXml: Failed to read or write data", cause);
				cause.printStackTrace();
			}
		} catch (Exception e) {
			log("Failed to load or write the xml file ", e);
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * filepath is resolved against the home folder, checked to stay inside it, and copied to the
	 * response one byte at a time. A refused or missing file is logged, and the body stays empty.
	 */
	public void getFileSystemPDF(HttpServletResponse response, String filepath) {

		// If the home property is unset, the concatenation yields the text "null", and paths are
		// resolved against a folder of that name.
		String fname = ""+BootstrapProperties.getInstance().getProperty("indepth.j2ee.home");
		response.setContentType("application/pdf");
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Expires", "0"); 
		OutputStream out = null;
		try {
			response.setBufferSize(102400);
			out = response.getOutputStream();
			try {
				File file = new File(fname+File.separator+filepath);
				if( !isInsideFolder( new File(fname+File.separator), file ) ) {
					throw new ServletException("getFileSystemPDF: file is outside the home folder file="+filepath );
				}
				if( !file.exists() ) {
					throw new ServletException("getFileSystemPDF: file does not exist file="+fname+ File.separator+filepath );
				}
				FileInputStream br = new FileInputStream(file);
				int b = -1;
				while( (b=br.read()) != -1 ) {
					out.write( b );	
				}
				br.close();
			} catch (IOException cause) {
				log("getFileSystemPDF: Failed to read or write data", cause);
				cause.printStackTrace();
			}
		} catch (Exception e) {
			log("Failed to load or write the file ", e);
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Canonical paths resolve "..", "." and links before comparison. The trailing separator keeps
	 * /opt/home2/x from counting as inside /opt/home. getCanonicalPath may throw IOException,
	 * which callers must handle.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String folderPath = folder.getCanonicalPath();
		if (!folderPath.endsWith(File.separator)) {
			folderPath = folderPath + File.separator;
		}
		return file.getCanonicalPath().startsWith(folderPath);
	}

	/**
	 * True when the URL names this server: the protocol, address and port that the request came in on
	 * (a loopback address when the request came in on one).
	 */
	private static boolean isOwnServer(HttpServletRequest request, URL url) throws IOException {
		// getByName resolves the URL host, so an unknown host throws UnknownHostException, an
		// IOException. When the URL gives no port, the scheme default is compared; for example,
		// http with no port compares 80 against the local port.
		InetAddress host = InetAddress.getByName(url.getHost());
		InetAddress local = InetAddress.getByName(request.getLocalAddr());
		int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
		// && binds tighter than ||, so after scheme and port match, the host must equal the local
		// address or both must be loopback addresses.
		return url.getProtocol().equalsIgnoreCase(request.getScheme()) && port == request.getLocalPort()
				&& (host.equals(local) || host.isLoopbackAddress() && local.isLoopbackAddress());
	}

	private static boolean isInsideHome(String filepath) throws IOException {
		// A relative filepath is made absolute against the working directory, not the home folder,
		// so callers must pass absolute paths for the check to succeed.
		String home = ""+BootstrapProperties.getInstance().getProperty("indepth.j2ee.home");
		return isInsideFolder( new File(home+File.separator), new File(filepath) );
	}

	/**
	 * Decodes the PNG and re-encodes it with encodePNG before sending it. A missing file is
	 * replaced by the "image not found" placeholder under the home folder, and read, encode and
	 * write times are printed to standard output.
	 */
	public void getFileSystemPNGImage(HttpServletResponse response, String imgpath) {

		response.setContentType("image/png");
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Expires", "0");

		OutputStream out = null;
		try {
			response.setBufferSize(102400);
			out = response.getOutputStream();
			long begin = System.currentTimeMillis();
			File imgfile = new File(imgpath);
			if( !imgfile.exists() ) {
				trace.log( TraceLevel.DEBUG, "getFileSystemPNGImage: PNG does not exist file="+imgpath);
				// fall back to the "image not found" placeholder
				String fname = ""+BootstrapProperties.getInstance().getProperty("indepth.j2ee.home")
						+ File.separator
						+ "jakarta-tomcat"
						+ File.separator
						+ "webapps"
						+ File.separator
						+ "indepthj2ee"
						+ File.separator
						+ "images"
						+ File.separator 
						+ "en"
						+ File.separator
						+ "image_not_found.png";
				imgfile = new File( fname );
			}
			// The modification time is updated for the placeholder as well as for a real image.
			imgfile.setLastModified( System.currentTimeMillis() );
			// ImageIO.read returns null when no installed reader recognises the file, which is
			// turned into a ServletException here.
			BufferedImage img = javax.imageio.ImageIO.read( imgfile );
			if( img == null ) throw new ServletException("getFileSystemPNGImage: Failed to load the PNG file="+imgpath);
			System.out.println("getFileSystemPNGImage: Image read time msec = "+(System.currentTimeMillis()-begin) );
			begin = System.currentTimeMillis();
			byte[] data = encodePNG(img);
			if (data != null) {
				System.out.println("getFileSystemPNGImage: Image encodePNG size="+data.length+" time msec = "+(System.currentTimeMillis()-begin) );
				begin = System.currentTimeMillis();
				try {
					out.write(data);
				} catch (IOException cause) {
					log("getFileSystemPNGImage: Failed to write image", cause);
					cause.printStackTrace();
				}
				System.out.println("getFileSystemPNGImage: Image write time msec = "+(System.currentTimeMillis()-begin) );
			} else {
				throw new ServletException("getFileSystemPNGImage: Failed to encode the PNG file="+imgpath);
			}
		} catch (Exception e) {
			log("Failed to load or encode the PNG", e);
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * @return boolean true=success else error was reported or other bad conditions.
	 */
	public boolean processDataTransformation( HttpServletRequest request, 
			HttpServletResponse response, 
			String xslFileName, 
			StreamResult result, 
			boolean debugging, 
			boolean allowAsyncLoading)
	throws ServletException
	{
		// Delegates with no extra parameters; processMapTransformation is the variant that passes
		// them.
		return processTransformation( request, response, xslFileName, result, debugging, allowAsyncLoading, null);
	}

	/**
	 * @return boolean true=success else error was reported or other bad conditions.
	 */
	public boolean processMapTransformation(HttpServletRequest request, HttpServletResponse response,
			String xslFileName, StreamResult result, boolean debugging, boolean allowAsyncLoading,
			String[] additionalParameters)
	throws ServletException
	{
		// additionalParameters holds name/value pairs in sequence; doGet passes {"selectedIndex",
		// "<slice>"} for a drill-down click.
		return processTransformation(request, response, xslFileName, result, debugging, allowAsyncLoading, additionalParameters);
	}

	/**
	 * Encodes a buffered image to a PNG as a byte array.
	 * 
	 * @param image
	 *            the buffered image to encode.
	 * @return the encoded image as a byte array, or null if no encoder is available.
	 */
	private byte[] encodePNG(BufferedImage image) throws Exception {
		
		try {
			// ImageIO is used whenever its write method was found, writing into an in-memory
			// buffer so that callers can check the result before touching the response.
			if (this.imageIOWriteMethod != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				this.imageIOWriteMethod.invoke(this.imageIOClass, 
						new Object[]{image, "PNG", out});
				return out.toByteArray();
			} else {
				// fall back to the PngEncoderB encoder
				if (this.pngEncodeMethod == null) {
					return null;
				}
				Object pngEncoder = this.pngEncoderConstructor.newInstance(
						new Object[] {image, Boolean.TRUE});
				return (byte[])this.pngEncodeMethod.invoke(pngEncoder);
			}
		} catch (InvocationTargetException cause) {
			// Unwrapping the reflection exception passes the encoder's own failure on. For
			// example, an OutOfMemoryError reaches doGet's OutOfMemoryError handler rather than
			// its generic Exception catch.
			Throwable cause0 = cause.getTargetException();
			if (cause0 instanceof Error) {
				throw (Error)cause0;
			} else if (cause0 instanceof Exception) {
				throw (Exception)cause0;
			} else {
				throw cause;
			}
		}
	}

	/**
	 * Tries to retrieve the font for a given locale from the font table; if no mapping
	 * is found, the font of the default entry is returned
	 * @param locale the locale for which messages will be rendered
	 * @return the font name to use
	 */
	private String getFontName(Locale locale){
		// Only an exact Locale.toString() match is used, so "ja" does not match an entry for
		// "ja_JP" and falls back to the default entry, which init always sets.
		String s = (String)this.fontHash.get(locale.toString());
		if (s == null) {
			s = (String)this.fontHash.get(ChartServlet.DEFAULT_FONT_KEY);
		}
		return s;
	}
}

/*
 * Wraps a servlet response so that its body can pass through a filter stream that injects
 * instrumentation, while recording the status, content type, content encoding and content length
 * needed to decide whether to do so. getOutputStream and getWriter share one lazily created
 * DeferredFilterOutputStream, with the writer layered on it. The exception is getWriter when a
 * known type rules instrumentation out: it then returns the original writer.
 * getAppropriateOutputStream later picks the real handler from the recorded state: a dump,
 * transparent, on-the-fly (plain, gzip or deflate) or accumulating stream. The m_ignore flag turns
 * the wrapper into a pass-through; it is raised by a non-200 status, a redirect or a failed
 * choice. announceChainEnd and finishResponse complete instrumentation and close the streams.
 */
package com.sydalia.ifweb.instrumentation.filters;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public final class ResponseWrapper extends HttpServletResponseWrapper
{
	/**
	 * -1 means no length is held. A length given to setContentLength while instrumentation is
	 * still possible is kept here instead of reaching the wrapped response, and getContentLength
	 * exposes it.
	 */
	private int m_contentLength = -1;
	/**
	 * -1 means no status was set; shouldInstrument treats it the same as 200.
	 */
	private int m_status = -1;
	private String m_contentType = null;
	private String m_contentEncodingStr = null;
	private final Logger m_log;
	private DeferredFilterOutputStream	m_stream = null;
	private FilterPrintWriter			m_writer = null;
	/**
	 * Once true, the response is passed through uninstrumented. It is set by a non-200 status, a
	 * redirect, disabled instrumentation or a failed stream choice, and nothing in this class
	 * clears it, not even reset().
	 */
	private boolean						m_ignore;
	/**
	 * The first content type that Utils.isTextContentType rejects sets this, and no later type or
	 * reset() clears it.
	 */
	private boolean m_contentTypeNotTextHtml = false;
	/**
	 * Not final, like m_instStreamMethod, because shouldInstrument switches both when forced
	 * instrumentation applies.
	 */
	private boolean m_useParsing;
	private final int m_maxParsingBytes;
	private final boolean m_accumulateOnParsing;
	private final String m_accumulateOnParsingIgnoreFlush;
	private final boolean m_insertSecondScript ;
	private int m_instStreamMethod;
	private final boolean m_enableInstrumentation;
	private final boolean m_strictServletApi;
	private final boolean m_instNoContentType;
	private final boolean m_enableJsInstrumentation;
	private final boolean m_forceInstrumentation;
	/**
	 * Set to null after its first use, so the cookie is added at most once per response.
	 */
	private Cookie m_instanceIdCookie;
	
	private final IByteSetProvider m_ByteSetProvider;
	private final boolean m_shouldInstrumentBySuffixInclude;
	
	/**
	 * Set when an accumulating stream is chosen; flushBuffer then never flushes the wrapped
	 * response.
	 */
	private boolean m_usedAccStream = false;
	private String m_requestURI;
	private String m_instrumentAtTag;
	private boolean m_instrumentAfterTag;
	/**--------------------------------------**/
	/**------- Constructor & helpers --------**/
	/**--------------------------------------**/
	public ResponseWrapper(	HttpServletResponse theResponse,
							RequestSettings reqSettings,
							boolean forceInstrumentation,
							InstanceStartSettings settings,
							IByteSetProvider encodingByteSetProvider,
							boolean shouldInstrumentBySuffixInclude,
							Logger log,
							String requestURI
							)
  	{
  		// Parsing, accumulation mode, second script, tag and enable settings come from
  		// reqSettings; size limits, JS, strict API, no-content-type and cookie settings come from
  		// the instance settings.
  		super(theResponse);
  		
  	  	m_useParsing = reqSettings.m_useParsing;
  	  	m_maxParsingBytes = settings.m_maxParsingBytes;
  	  	m_accumulateOnParsing = settings.m_accumulateOnParsing;
  	  	m_accumulateOnParsingIgnoreFlush = settings.m_accumulateOnParsingIgnoreFlush;
  	  	m_insertSecondScript = reqSettings.m_insertSecondScript;
		m_instStreamMethod = reqSettings.m_accumulationMode;
		m_enableInstrumentation = reqSettings.m_enableFilter;
		m_forceInstrumentation = forceInstrumentation;
		m_enableJsInstrumentation =  settings.m_enableJsInstrumentation;
		m_strictServletApi = settings.m_strictServletApi;
		m_instNoContentType = settings.m_instNoContentType;
		m_log = log;
		m_ByteSetProvider = encodingByteSetProvider;
		m_shouldInstrumentBySuffixInclude = shouldInstrumentBySuffixInclude;
		m_instanceIdCookie = settings.m_instanceIdCookie;
		
		m_requestURI = requestURI;
		
		m_instrumentAtTag = reqSettings.m_instrumentAtTag;
	    m_instrumentAfterTag = reqSettings.m_instrumentAfterTag;
  	}

	@Override
	public void setContentLength(int theLength)
	{
		// Example: with m_ignore true and no stream yet, setContentLength(512) stores 512,
		// forwards it, then resets the local value to -1 so it is not forwarded twice. In any
		// other state the 512 is only held locally.
		boolean shouldContinue = setLocalContentLength(theLength);
		if ((shouldContinue) && m_ignore && (m_stream == null)) {
			setContentLengthOnResponse(theLength);
			m_contentLength = -1;
		}
    }

	/**
	 * Returns false and stores nothing when the wrapped response is committed, or when the local
	 * stream has committed while no length was held. setHeader and setIntHeader ignore this
	 * result.
	 */
	private boolean setLocalContentLength(int theLength) {
		if (super.isCommitted()) {
			if (m_log.isLoggable(Level.FINE)) {
				m_log.fine("WARNING: setContentLength("+theLength+") - original response is already comitted, ignoring this set");
			}
			return false;
		}
		if ((m_stream != null) && (m_contentLength == -1) && m_stream.isCommitted()) {
			if (m_log.isLoggable(Level.FINE)) {
				m_log.fine("WARNING: setContentLength("+theLength+") - local stream is already comitted, ignoring this set");
			}
			return false;
		}
		if (m_log.isLoggable(Level.FINE)) {
			m_log.fine("setLocalContentLength " + theLength);
		}
		m_contentLength = theLength;
		return true;
	}
	
	
	/**
	 * Also stores the length locally before forwarding; setContentLength clears it right after.
	 */
	protected void setContentLengthOnResponse(int theLength) {
		if (super.isCommitted()) {
			if (m_log.isLoggable(Level.FINE)) {
				m_log.fine("WARNING: setContentLengthOnResponse("+theLength+") - original response is already comitted, ignoring this set");
			}
			return;
		}
		
		m_contentLength = theLength;
		if (m_log.isLoggable(Level.FINE)) {
			m_log.fine("super.setContentLength " + theLength);
		}
		super.setContentLength(theLength);	
	}
	
	/**
	 * Goes through setContentLength, so the held length reaches the wrapped response only under
	 * that method's conditions: ignored and no local stream.
	 */
	private void setContentLengthIfNecessary() {
		if (m_contentLength != -1) {
			if (m_log.isLoggable(Level.FINE)) {
				m_log.fine("setting content length "+m_contentLength+" on response");
			}
			setContentLength(m_contentLength);
		}
	}
	
	@Override
	public void setContentType(String theType)
	{
		if (m_log.isLoggable(Level.FINE)) {
			m_log.fine("setContentType " + theType);
		}
		setLocalContentType(theType);
		super.setContentType(theType);
	}
	
	private void setLocalContentType(String contentType)
	{
		// The check runs only while the flag is clear, so one non-text type marks the response for
		// good, while m_contentType still follows the latest value.
		if (!m_contentTypeNotTextHtml) {
			if (!Utils.isTextContentType(contentType)) {
				if (m_log.isLoggable(Level.FINE)) {
					m_log.fine("content type '"+contentType+"' does not include '"+ "text/html" +"'. ignoring request");
				}
				m_contentTypeNotTextHtml = true;
			}
		}
		m_contentType = contentType;
	}
	
  @Override
  public ServletOutputStream getOutputStream()
    throws IOException
  {
    m_log.fine("getOutputStream");
    // Mixing the two APIs is refused only when m_strictServletApi is set; otherwise both share the
    // same deferred stream.
    if (m_writer != null) {
      if (m_strictServletApi) {
        throw new IllegalStateException("strict servlet API: cannot call getOutputStream() after getWriter()");
      }
      m_log.fine("Warning - getOutputStream() called after getWriter(). strict api is false");
    }
    // Created once and reused, so repeated calls return the same stream.
    if (m_stream == null) {
      initOutputStream();
    }
    return m_stream;
  }
  
private void initOutputStream() throws IOException
{
    m_log.fine("allocating new stream");
    m_stream = new DeferredFilterOutputStream(this, m_log);
}

@Override
    public PrintWriter getWriter() throws IOException
    {
	m_log.fine("getWriter");
	// A null content type never takes this early return; the writer is then built on the deferred
	// stream, leaving the choice to getAppropriateOutputStream.
	if ((m_contentType != null) && (! shouldInstrument()))
	{
	    if (m_log.isLoggable(Level.FINE))
	    {
		m_log.fine("returning original PrintWriter, "+
			   "contentType=" + m_contentType +
			   ", status code=" + m_status +
			   ", ignored=" + m_ignore); 
	    }
            // The held content length is pushed before the original writer is returned, since the
            // body now bypasses the filter.
            setContentLengthIfNecessary();
	    return super.getWriter();
	}
	if (m_writer == null)
	{
	    m_log.fine("allocating new writer");
	    if (m_stream != null) {
		    if (m_strictServletApi) {
		        throw new IllegalStateException("strict servlet API: cannot call getWriter() after getOutputStream()");
		    }
		m_log.fine("Warning - getWriter() called after getOutputStream(). strict api is false");
	    }
	    else {
	    	initOutputStream();
	    }
	    	    
	    String charEnc = super.getCharacterEncoding();
	    if (m_log.isLoggable(Level.FINE)) {
	    	m_log.fine("charEnc=" + charEnc);
	    }
	    // With a known charset, characters are encoded by an OutputStreamWriter on top of the
	    // deferred stream; without one, the writer is built directly on the stream.
	    if (charEnc != null) {
	    	m_writer = new FilterPrintWriter(new OutputStreamWriter(m_stream, charEnc), 
	    									false,
	    									m_log);
	    }
	    else {
		    m_writer = new FilterPrintWriter(m_stream, 
		    								false,
		    								m_log);
		  }
	   }
	 return m_writer;
    }

	@Override
	public void setHeader(String name, String value)
	{
		if (m_log.isLoggable(Level.FINE))
		{
			m_log.fine("setHeader "+name+"="+value);
		}
		
		// Delegated first, so the header reaches the wrapped response even when the local
		// bookkeeping below fails.
		super.setHeader(name, value);

		if ("Content-Encoding".equalsIgnoreCase(name)) {
			m_contentEncodingStr = value;
		}
		else if ("Content-Type".equalsIgnoreCase(name)) {
			setLocalContentType(value);
		}
		else if ("Content-Length".equalsIgnoreCase(name)) {
			// Integer.parseInt throws NumberFormatException on a non-numeric value, after the
			// header has already been set on the wrapped response.
			setLocalContentLength(Integer.parseInt(value));
		}
		
	}

	@Override
	public void addHeader(String name, String value)
	{
		if (m_log.isLoggable(Level.FINE))
		{
			m_log.fine("addHeader "+name+"="+value);
		}
		
		super.addHeader(name, value);

		if ("Content-Encoding".equalsIgnoreCase(name)) {
			// Values are joined with no separator. Adding "gzip" then "deflate" gives
			// "gzipdeflate", which getContentEncodig reports as gzip because gzip is tested first.
			m_contentEncodingStr = (m_contentEncodingStr==null) ? value : (m_contentEncodingStr+value);
		}
		else  if ("Content-Type".equalsIgnoreCase(name)){	
			// Content-Type is concatenated the same way and the joined string goes through the
			// text check. A Content-Length added here is not tracked locally.
			setLocalContentType(m_contentType==null ? value : (m_contentType+value));
		}

	}

	@Override
	public void setIntHeader(String name, int value)
	{
		if (m_log.isLoggable(Level.FINE)) {
			m_log.fine("setIntHeader "+name+"="+value);
		}
		
		super.setIntHeader(name, value);
		
		if ("Content-Length".equalsIgnoreCase(name)) {
			setLocalContentLength(value);
		}
		
	}

	@Override
	public void addIntHeader(String name, int value)
	{
		if (m_log.isLoggable(Level.FINE))
		{
			m_log.fine("addIntHeader "+name+"="+value);
		}
		
		super.addIntHeader(name, value);
	}

	@Override
	public void setStatus(int sc)
	{
		if (m_log.isLoggable(Level.FINE))
		{
			m_log.fine("setStatus "+sc);
		}
		
		// Recorded before delegating; checkStatus may then mark the response ignored.
		m_status = sc;
		super.setStatus(sc);
		checkStatus(sc);
	}

	@Override
	public void setStatus(int sc, String sm)
	{
		if (m_log.isLoggable(Level.FINE))
		{
			m_log.fine("setStatus "+sc+" "+sm);
		}
		
		m_status = sc;
		super.setStatus(sc, sm);
		checkStatus(sc);
	}
	
	/**
	 * Any status other than 200, including 304 and redirect codes, sets m_ignore, and a later
	 * setStatus(200) does not clear it.
	 */
	private void checkStatus(int status) {
		
		// if status is 304, add I4Web cookie 
		if (status != 200) {
			m_ignore = true;
		}		
		if (status == 304)
		{
			addI4WebCookie();
		}		
	}

	@Override
	public void setBufferSize(int bufferSize)
		throws IllegalStateException
	{
		if (m_log.isLoggable(Level.FINE))
		{
			m_log.fine("setBufferSize "+bufferSize);
		}
		
		super.setBufferSize(bufferSize);
	}

	@Override
	public int getBufferSize()
		throws IllegalStateException
	{
		int bufferSize = super.getBufferSize();
		
		if (m_log.isLoggable(Level.FINE))
		{
			m_log.fine("getBufferSize ("+ bufferSize +")");
		}
		
		return bufferSize;
	}

	@Override
	public void reset()
		throws IllegalStateException
	{
		m_log.fine("reset");
		super.reset();
		m_contentEncodingStr = null;
		// Only the recorded header state is cleared; m_ignore, the text-type flag and any
		// allocated stream or writer stay as they are.
		m_contentLength = -1;
		m_contentType = null;
		m_status = -1;
	}

	@Override
	public void resetBuffer()
	{
		m_log.fine("resetBuffer");
		super.resetBuffer();
	}

	@Override
	public void addCookie(Cookie cookie)
	{
		if (m_log.isLoggable(Level.FINE))
		{
			m_log.fine("addCookie "+cookie.getName()+"="+cookie.getValue());
		}
		super.addCookie(cookie);
	}

	@Override
	public boolean containsHeader(String name)
	{
		boolean containsHeader= super.containsHeader(name);
		
		if (m_log.isLoggable(Level.FINE))
		{
			m_log.fine("containsHeader "+name+" = "+containsHeader);
		}
		
		return containsHeader;
	}

	@Override
	public String encodeURL(String url)
	{
		if (m_log.isLoggable(Level.FINE))
		{
			m_log.fine("encodeURL "+url);
		}
		
		return super.encodeURL(url);
	}

	@Override
	public String encodeRedirectURL(String url)
	{
		if (m_log.isLoggable(Level.FINE))
		{
			m_log.fine("encodeRedirectURL "+url);
		}
		
		return super.encodeRedirectURL(url);
	}

	@Override
	public String encodeUrl(String url)
	{
		if (m_log.isLoggable(Level.FINE))
		{
			m_log.fine("encodeUrl "+url);
		}
		
		return super.encodeUrl(url);
	}

	@Override
	public String encodeRedirectUrl(String url)
	{
		if (m_log.isLoggable(Level.FINE))
		{
			m_log.fine("encodeRedirectUrl "+url);
		}
		
		return super.encodeRedirectUrl(url);
	}

	@Override
	public void sendError(int sc, String msg)
		throws IOException
	{
		if (m_log.isLoggable(Level.FINE))
		{
			m_log.fine("sendError "+sc+", "+msg);
		}
		
		super.sendError(sc, msg);
	}

	@Override
	public void sendError(int sc)
		throws IOException
	{
		if (m_log.isLoggable(Level.FINE))
		{
			m_log.fine("sendError "+sc);
		}
	
		super.sendError(sc);
	}

	@Override
	public void sendRedirect(String location)
		throws IOException
	{
		if (m_log.isLoggable(Level.FINE))
		{
			m_log.fine("sendRedirect "+location+", Ignoring instrumentation");
		}
	
		// Set before delegating, so no instrumenting stream is chosen for the redirect's body.
		m_ignore = true;
		super.sendRedirect(location);
	}

	@Override
	public void setDateHeader(String name, long date)
	{
		if (m_log.isLoggable(Level.FINE))
		{
			m_log.fine("setDateHeader "+name+"="+date);
		}
		
		super.setDateHeader(name, date);
	}

	@Override
	public void addDateHeader(String name, long date)
	{
		if (m_log.isLoggable(Level.FINE))
		{
			m_log.fine("addDateHeader "+name+"="+date);
		}
		
		super.addDateHeader(name, date);
	}

	@Override
	public void setLocale(Locale loc)
	{
		if (m_log.isLoggable(Level.FINE))
		{
			m_log.fine("setLocale "+loc.toString());
		}
		
		super.setLocale(loc);
	}

	@Override
	public Locale getLocale()
	{
		if (m_log.isLoggable(Level.FINE))
		{
			m_log.fine("getLocale");
		}
		
		return super.getLocale();
	}

	@Override
	public void flushBuffer() throws IOException {
		boolean commited = super.isCommitted();
		
		if (m_log.isLoggable(Level.FINE))
		{
			m_log.fine("flushBuffer " + (commited ? ", response is already commited." : ""));
		}
		
		// flush any buffered inst data and flush the local stream (instrument buffered)
		flushLocal();
		
		// Skips when an accumulating stream was chosen, or when a non-ignored local stream reports
		// accumulation. Example: after a transparent stream was chosen, m_ignore is true, so
		// super.flushBuffer runs and can commit the response.
		if (m_usedAccStream || (! (m_ignore || (m_stream == null) || (! m_stream.isStreamUsingAccumulation())))) {
			if (m_log.isLoggable(Level.FINE) ){
				m_log.fine( "using Accumulative stream, so ignoring this flushBuffer call" );
			}					
		}
		else {
			// flush on regular response stream
			super.flushBuffer();	
		}	
	}

	@Override
	public ServletResponse getResponse() {
		ServletResponse ret = super.getResponse();
		if (m_log.isLoggable(Level.FINE) ){
			m_log.fine( "getResponse() called !, returned " + ret.toString() );
		}			
		return ret;
	}

	@Override
	public void setResponse(ServletResponse response) {
		if (m_log.isLoggable(Level.FINE) ){
			m_log.fine( "setResponse("+ response.toString() + ") called !" );
		}			
		super.setResponse(response);
	}
	
	//---------------------------

	// our own method
	public void flushLocal() throws IOException
	{
		if (m_log.isLoggable(Level.FINE)) {
			m_log.fine("flushLocal");
		}
		
		// The writer is flushed first so its buffered characters reach the stream before the
		// stream itself is flushed.
		if (m_writer != null)
		{
			m_writer.flush();
		}

	
		if (m_stream != null)
		{
			m_stream.flush();
		}
	}

    public void finishResponse(long startTime)
    {
	m_log.fine("finishResponse");

	try {
	    // The writer is closed before the stream it wraps. Both fields are set to null, so a later
	    // getOutputStream or getWriter allocates fresh ones.
	    if (m_writer != null)
	    {
		m_log.fine("calling close writer post factum");
		m_writer.closePostFactum();
		m_writer = null;
	    }
	
	    if (m_stream != null)
	    {
		m_log.fine("calling close outputstream post factum");
		m_stream.closePostFactum();
		m_stream = null;
	    }
	}
	catch (Throwable t)
	{
	    // Any Throwable, errors included, is logged at FINE and swallowed, so the timing log below
	    // still runs.
	    m_log.log(Level.FINE, "WARN - Exception when closing wrapper stream", t);
	}
	
	if (m_log.isLoggable(Level.FINE))
	{
	    // Timing is logged only when a positive start time was passed and FINE logging is on.
	    if (startTime > 0)
	    {
		long timeTaken = System.currentTimeMillis() - startTime;
		m_log.fine("finishResponse ended, timeTaken="+timeTaken+"ms");
	    }
	    else
	    {
		m_log.fine("finishResponse ended");
	    }
	}
    }
    
    public int getContentLength()
    {
    	return m_contentLength;
    }

    

    // 0 = none, 1 = gzip, 2 = deflate, 8 = unknown
    public int getContentEncodig()
    {
	// Uses substring tests, so "x-gzip" counts as gzip. A value naming neither gzip nor deflate,
	// such as "br", is unknown, and getAppropriateOutputStream then refuses to instrument.
	if (m_contentEncodingStr == null)
	{
	    return Constants.CONTENT_ENCODIG_EMPTY;
	}
	if (m_contentEncodingStr.indexOf("gzip") != -1) {
		return Constants.CONTENT_ENCODIG_GZIP;
	}
	else if (m_contentEncodingStr.indexOf("deflate") != -1) {
		return Constants.CONTENT_ENCODIG_DEFLATE;
	}
	else {
		return Constants.CONTENT_ENCODIG_UNKNOWN;
	}
    }
    
    /**
     * Goes straight to the wrapped response's stream, bypassing this class's getOutputStream, so
     * no deferred stream is created or reused.
     */
    public ServletOutputStream getOriginalOutputStream() throws IOException
    {
    	ServletOutputStream ret = super.getOutputStream();

		if (m_log.isLoggable(Level.FINE) ){
			m_log.fine( "getOriginalOutputStream() called, rturning " + ret.toString() );
		}			
		
    	return super.getOutputStream();
    }

	/**
	 * The checks run in order and the first match wins: a known text type, then a JavaScript
	 * response, then forced instrumentation, then a missing type. A status other than -1 or 200,
	 * or a set m_ignore, yields false.
	 */
	private boolean shouldInstrument() {
		boolean shouldInstrument = false;
		if ((m_status == -1) || (m_status == 200)) {
			if (! m_contentTypeNotTextHtml && (m_contentType != null)) {
				shouldInstrument=true;
			}
			else if (m_enableJsInstrumentation && Utils.isJavascript(m_contentType, m_requestURI)) {
				shouldInstrument=true;
			}
			else if (m_forceInstrumentation) {
				// This branch switches the wrapper to parsing with forced accumulation for the
				// rest of the response, and getFilterServletOutputStream later reads both values.
				shouldInstrument=true;
				m_useParsing = true;
				m_instStreamMethod = Constants.INSTR_STREAM_METHOD_FORCE_ACCUMULATION;
				if (m_log.isLoggable(Level.FINE)) {
					m_log.fine("content type '"+m_contentType+"' does not include '"+ "text/html" +"'. Switching to accum&parsing due to forceInstrumentation flag.");
				}				
			}
			else if (m_contentType == null) {
				if (InstanceContext.isSuneOneServer() || InstanceContext.isOracleIplanetServer()) {
					shouldInstrument = m_shouldInstrumentBySuffixInclude;
				}
				else {
					shouldInstrument = m_instNoContentType;
				}
			}

		}
		if (m_ignore) {
			shouldInstrument = false;
		}

		if (m_log.isLoggable(Level.FINE)) {
			m_log.fine ("m_contentTypeNotTextHtml="+m_contentTypeNotTextHtml+", m_status="+m_status+", contentType='"+m_contentType+"'" +
					", forceInstrumentation='" + m_forceInstrumentation + "', shouldInstrumentBySuffixInclude=" + m_shouldInstrumentBySuffixInclude +", sunone=" + InstanceContext.isSuneOneServer() +
					", Oracle iPlanet=" + InstanceContext.isOracleIplanetServer() +
					", inst no content type =" + m_instNoContentType +
					", m_ignore =" + m_ignore + " : shouldInstrument="+shouldInstrument);
		}
		return shouldInstrument;
	}
	
		
	/**
	 * Adds only when instrumentation is enabled, then drops the field. A 304 and an instrumenting
	 * stream on the same response therefore add the cookie only once, and the call goes through
	 * the logging addCookie.
	 */
	private void addI4WebCookie()
	{
		if (m_instanceIdCookie != null) {

			if (m_enableInstrumentation) {				
				addCookie(m_instanceIdCookie);
				m_instanceIdCookie = null;  // add the cookie only once on response
			}
		}
	}

  	/**
  	 * Example: a text type, status 200, gzip encoding, known charset, parsing off, no second
  	 * script and JS off give a GzipUpdateFilterOutputStream with the cookie and tag settings. The
  	 * same response with encoding "br" ends at the TransparentFilterOutputStream below and sets
  	 * m_ignore.
  	 */
  	public IFilterOutputStream getAppropriateOutputStream()
		throws IOException
	{
		m_log.fine("First write - asking wrapper for appropriate handler stream");
		if (shouldInstrument())
		{
			int ce = getContentEncodig();
			// With instrumentation disabled, the body still goes through a dump stream, but
			// m_ignore is set so it is never instrumented. The charset is passed only for
			// uncompressed bodies.
			if (!m_enableInstrumentation) {
				if (m_log.isLoggable(Level.FINE)) {
					m_log.fine("Allocating dump stream - Instrumentation for UA is disabled & private log is enabled.");
				}
				// return a dump stream, to dump the UA traffic
				m_ignore = true; // we don't want to instrument.
				String charEnc = (Utils.isCompressedContentEncoding(ce)) ? null : getCharacterEncoding();
				return new DumpFilterOutputStream(getOriginalOutputStream(), charEnc, this, m_log);
			}
			
			if (ce != Constants.CONTENT_ENCODIG_UNKNOWN) {
				String charEnc = getCharacterEncoding();
				CharEncByteSet charEncByteSet = m_ByteSetProvider.getCharEncByteSet(charEnc, m_useParsing);
				 
			    if (charEncByteSet != null)
				{
					if (m_log.isLoggable(Level.FINE))
					{
						m_log.fine("response charEnc="+charEnc+", charEncByteSet="+charEncByteSet.m_charEnc+", charEnc matching Prefixs="+Utils.objectArrayToString(charEncByteSet.m_charEncNamesPrefix));
						m_log.fine("First write - asking wrapper for instrumenting stream");
					}
					// Parsing is also turned on when the content type is unknown, except on Sun
					// One or Oracle iPlanet servers.
					boolean useParsing = m_useParsing || ((m_contentType == null) && (!InstanceContext.isSuneOneServer()) && (!InstanceContext.isOracleIplanetServer())); 
					IFilterOutputStream result = getFilterServletOutputStream(charEncByteSet, ce, useParsing);
					// A null result, from no-accumulation mode with a body that cannot be handled
					// on the fly, falls through to the transparent stream below.
					if (result != null) {
						addI4WebCookie();
						result.setInstrumentAtTag(m_instrumentAtTag);
						result.setInstrumentAfterTag(m_instrumentAfterTag);
						return result;				
					}				
				}
				else {
					if (m_log.isLoggable(Level.FINE)) {
						m_log.fine("unrecognized character encoding - '"+charEnc+"'");
					}
				}
			}
			else
			{
				m_log.fine("Can't instrument - unknown contentEncodig="+m_contentEncodingStr);
			}
		}
		m_log.fine("First write - returning original outputStream.");
		// if we got here, we can't instrument, so we are ignoring this stream 
		m_ignore = true;
		return new TransparentFilterOutputStream(getOriginalOutputStream(), this, m_log);
	}
  	
  	private IFilterOutputStream getFilterServletOutputStream(CharEncByteSet charEncByteSet, int ce, boolean useParsing) throws IOException {
		
		// streams that instrument on the fly, without accumulating the whole response
		if ((m_instStreamMethod != Constants.INSTR_STREAM_METHOD_FORCE_ACCUMULATION) 
				&& ((!Utils.isCompressedContentEncoding(ce)) || (!useParsing && !m_insertSecondScript))
				&& (!m_enableJsInstrumentation)) 
		{
			if (ce == Constants.CONTENT_ENCODIG_GZIP) {					
				if (m_log.isLoggable(Level.FINE)) {
					m_log.fine("Allocating 'on-the-fly GZIP Update' stream");
				}
				return new GzipUpdateFilterOutputStream(this, m_log, m_ByteSetProvider.getScriptBlocksByteSet(useParsing));
			}
			else if (ce == Constants.CONTENT_ENCODIG_DEFLATE) {					
				if (m_log.isLoggable(Level.FINE)) {
					m_log.fine("Allocating 'on-the-fly Deflate Update' stream");
				}
				return new DeflateUpdateFilterOutputStream(this, m_log, m_ByteSetProvider.getScriptBlocksByteSet(useParsing));
			}
			else {
				if (m_log.isLoggable(Level.FINE)) {
					m_log.fine("Allocating 'on the fly' stream");
				}
				return new OnTheFlyInstFilterOutputStream(this, m_log, useParsing, m_maxParsingBytes, m_accumulateOnParsing, m_accumulateOnParsingIgnoreFlush, m_insertSecondScript, charEncByteSet);
			}
		}
		// Outside the on-the-fly case, no-accumulation mode leaves no stream to offer, and the
		// caller then passes the body through.
		if (m_instStreamMethod == Constants.INSTR_STREAM_METHOD_NO_ACCUMULATION)  {					
			if (m_log.isLoggable(Level.FINE))  {
				m_log.fine("Can't instrument, contentEncodig="+ce+"("+m_contentEncodingStr+")"+", contentLength="+m_contentLength+", instStreamMethod="+Utils.accIntToStr(m_instStreamMethod)+", parsing="+useParsing+", secondScript="+m_insertSecondScript);
			}
			return null;
		} 
		if (m_log.isLoggable(Level.FINE))  {
			m_log.fine("Allocating accumulative stream, accumulation method="+Utils.accIntToStr(m_instStreamMethod)+
					", ce="+ce+"("+m_contentEncodingStr+")"+", parsing="+useParsing+
					", max parsing bytes="+m_maxParsingBytes+", secondScript="+m_insertSecondScript+", contentLength="+m_contentLength);
		}
		// Recorded so flushBuffer stops forwarding flushes to the wrapped response.
		m_usedAccStream = true;
		return new AccFilterOutputStream(this, m_log, useParsing, m_maxParsingBytes, m_insertSecondScript, charEncByteSet, m_enableJsInstrumentation);
	}

  public void announceChainEnd() throws IOException
  {
	 // Example: a response that was ignored, or whose stream wrote 0 bytes, skips
	 // finishInstrumentation; only a non-ignored stream with at least one byte written is
	 // finished.
	 if (m_ignore || (m_stream == null) || (m_stream.getTotalBytesWritten() <= 0)) {
        if (m_log.isLoggable(Level.FINE)) {
        	m_log.fine("skipping instrumentation at the end: ignored="+m_ignore+", bytesWritten="+((m_stream==null) ? 0 : m_stream.getTotalBytesWritten()));
        }
     }		
  	else {
      m_stream.finishInstrumentation();		  			
	}
  }
  
  public String getRequestURI() 
  {
  	return m_requestURI;
  }

  /**
   * Returns the last recorded type, which may be a concatenation built by addHeader.
   */
  public String getSavedContentType() 
  {
    return m_contentType;
  }

}

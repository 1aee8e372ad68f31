/*
 * Servlet filter that instruments selected HTTP responses and answers its own management and
 * script requests. The first init call on an instance runs setup under a class-wide lock: logging,
 * parameter validation, lookup of the shared InstanceContext, registration with it, then an
 * attempt to start it. doFilter passes non-HTTP requests through unchanged. It answers URIs ending
 * in "www_instrument" directly as management requests, serves the two JavaScript files from the
 * active settings when enabled, and otherwise wraps the response in a ResponseWrapper around the
 * chain call. destroy undoes the registration and counters; m_initialized gates everything except
 * management requests.
 */
package com.sydalia.ifweb.instrumentation.filters;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class J2eeInstrFilter implements Filter {

	/**
	 * Stays null until setup gets past the logger and parameter steps, so a failure before that
	 * point lets a later init call retry; once set, further init calls skip setup entirely.
	 */
	private FilterConfig m_config = null;
	private ServletContext m_servletContext;
	private InstanceContext m_instanceContext = null;
	private String m_instanceIdStr = null;
	private String m_filterName;
	/**
	 * True only after setup completed up to registration; doFilter instruments nothing and destroy
	 * skips the initialized-count decrement while it is false.
	 */
	private boolean m_initialized = false;
	private boolean m_destroyed = false;	

	public void init(FilterConfig filterConfig) {
		//synchronized on the class in order to make sure that when this filter is loaded and instantiated by
		//multiple classes or threads only one will do a real initialization
		synchronized (this.getClass()) {
			// Cleared on every init call so that a destroy following a re-init is not skipped by
			// the early return in destroy.
			m_destroyed = false;
			//initialization sequence should occur only on first time calling init(), otherwise terminate.
			if (m_config == null) {
				// Counted before the try, so the total includes filters whose setup later fails;
				// destroy decrements it unconditionally.
				InstanceContext.incrementTotalFiltersCount();
				try {
					FilterLogger.setInitLog(filterConfig);
					// Every path out of this block unpins again: the success path below, and the
					// catch handler for any failure.
					ErrorDB.pinFutureMessages();
					m_filterName = filterConfig.getFilterName();
					FilterLogger.printOut(new StringBuilder().append("Initializing Filter ").append(m_filterName).append(" version ").append("9.6.3.98 (05/13/2015)").append("...").toString());
					m_config = filterConfig;
					m_servletContext = filterConfig.getServletContext();
					InitParams initParams = new InitParams(filterConfig);
					m_instanceIdStr = initParams.getInstanceIdStr();
					try {
						// Validation problems reported as InitWarningException are only recorded
						// as warnings and setup continues; other failures fall to the outer catch.
						initParams.validate();
					} catch (InitWarningException validationEx) {
						ErrorDB.warn("Exception trying to validate initialization parameters:", validationEx, m_servletContext.toString(), m_instanceIdStr);
					}
					FilterLogger.initLog(initParams, "pdiFilter_%g.log");

					m_instanceContext = InstanceContext.getInstanceContext(initParams, m_servletContext);

					// The filter count logged on the next lines is read from the context after
					// this registration, so it includes this filter.
					m_instanceContext.registerFilter(m_servletContext);
					FilterLogger.printOut(m_filterName + " - initialization finished successfully.");
					FilterLogger.printOut("instrument filters alive = " + m_instanceContext.getFilterCount() +", servlet context=" + m_servletContext + ", this=" + this.toString());
					m_initialized = true;
					InstanceContext.incrementTotalInitializedFiltersCount();
					ErrorDB.unPinFutureMessages();

					try {
						// A start failure is logged but does not undo initialization:
						// m_initialized is already true, so management requests can still start
						// the instance later.
						m_instanceContext.start(Constants.START_STATE_INIT);
					} catch (Exception ex) {
						ErrorDB.error(m_filterName + ": Unable to start.", ex, m_servletContext.toString(), m_instanceIdStr);
						FilterLogger.printOut(m_filterName + ": Unable to start.", ex);
					}					
				} catch (Throwable ex) {
					// Catches Throwable so that no failure escapes init; String.valueOf is used
					// because the servlet context may still be null here.
					FilterLogger.logger.log(Level.SEVERE, "Error in filter init", ex);
					ErrorDB.error("Error in filter init", ex, String.valueOf(m_servletContext), m_instanceIdStr);
					FilterLogger.printOut(filterConfig.getFilterName() + ": Error in filter init:", ex);
					ErrorDB.unPinFutureMessages();
				}
			}
		}
	}

	
	/**
	 * Locks both the instance and the class, the same class lock init uses, so init and destroy
	 * never run concurrently; repeat calls return early through m_destroyed.
	 */
	synchronized public void destroy(){
		synchronized (this.getClass()) {
			if (m_destroyed) {
				return;
			}
			if (m_servletContext != null){
				ErrorDB.clear(m_servletContext.toString());
			}
			// Mirrors the increments in init: the total always drops, the initialized count only
			// if setup completed.
			InstanceContext.decreaseTotalFilterCount();
			if (m_initialized) {
				InstanceContext.decreaseTotalInitializedFilterCount();
			}
			if (m_instanceContext != null) {
				Logger globalLog = FilterLogger.logger;
				globalLog.info("Destroying " + m_filterName + " filter on servlet context '" + m_servletContext + "'.");
				m_instanceContext.unregisterFilter(m_servletContext);
			}

			m_destroyed = true;
			m_initialized = false;
		}
		
	}    

	public FilterConfig getFilterConfig() {
		return m_config;
	}

	/**
	 * Delegates to init, so the once-only guard on m_config applies here too.
	 */
	public void setFilterConfig(FilterConfig cfg) {
		this.init(cfg);
	}

	/**
	 * Dispatch order matters: management requests are checked before m_initialized so a failed
	 * filter can still report its status, and the script files are checked before the started
	 * settings so they are served even when the instance is not started.
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

		//this is not an http request so not applicable to instrument
		if ( ! (request instanceof HttpServletRequest)) {
			chain.doFilter(request, response);
			return;
		}

		HttpServletRequest hreq = (HttpServletRequest) request;
		String uri = hreq.getRequestURI();

		//getting management request not depend on the filter started or not.
		if (uri.endsWith("www_instrument")) {
			// When setup failed there is no instance context, so the status page comes from
			// ManagementResponseHelper instead.
			Logger globalLog = FilterLogger.logger;
			//In case filter not initialized process the status response request here instead of process it in the instance context
			if ( ! m_initialized ) {
				sendFilterResponse((HttpServletResponse) response, ManagementResponseHelper.getFilterErrorStatus(hreq), globalLog);
			} else {
				InstanceStartSettings settings = m_instanceContext.getSettingsNoStartCheck();
				// The IP check uses settings read without the start check, so access is controlled
				// even while the instance is stopped.
				if (!settings.isAuthorizedIp(request.getRemoteAddr())) {
					sendFilterResponse((HttpServletResponse) response, "<html><head><title>Access Denied</title></head><body><h1>Access Denied<h1></body></html>", globalLog);
				} else {
					String strRequestURL = Utils.getUriWithQueryString(uri, hreq);
					if (globalLog.isLoggable(Level.CONFIG)) {
						globalLog.config ("---> Handling management request: '" + strRequestURL + "'");
					}
					handleManageRequest(hreq, (HttpServletResponse) response, strRequestURL, globalLog);
				}
			}
			return;
		}

		//If filter is not initialized process the request without instrumentation.
		if ( ! m_initialized ) {
			// just pass normal request through when not instumenting
			chain.doFilter(request, response);
			return;
		}

		// get currently active instance  settings without check for start flag
		// for the tmp javascript files handling operation.
		InstanceStartSettings settings = m_instanceContext.getSettingsNoStartCheck();
		// Any value from isFilterJsRequest other than the two cases falls out of the switch to
		// normal processing below.
		if (settings.m_filterEnabled && settings.m_canHandleJsFiles) {
			Logger globalLog = FilterLogger.logger;
			switch (Utils.isFilterJsRequest(uri)) {
			case Constants.FIRST_JS_REQUEST:
				if (globalLog.isLoggable(Level.FINE)) {
					globalLog.fine ("---> Handling first js request: '" + Utils.getUriWithQueryString(uri, hreq) + "'");
				}
				handleScriptRequest(settings.getFirstJsFile(), hreq, (HttpServletResponse) response, globalLog);
				return;
			case Constants.SECOND_JS_REQUEST:
				if (globalLog.isLoggable(Level.FINE)) {
					globalLog.fine ("---> Handling second js request: '" + Utils.getUriWithQueryString(uri, hreq) + "'");
				}

				handleScriptRequest(settings.getSecondJsFile(), hreq, (HttpServletResponse) response, globalLog);
				return;
			}
		}				

		
		// get currently active instance  settings
		InstanceStartSettings currentInstanceStartSettings = m_instanceContext.getCurrentStartSettings();
		// getCurrentStartSettings may return null, in which case the request is passed through
		// uninstrumented.
		if ((currentInstanceStartSettings != null) && currentInstanceStartSettings.m_filterEnabled){
			// filter is on do processing.
			RequestContext reqContext = currentInstanceStartSettings.shouldProcessRequest(hreq, uri);

			if (reqContext != null)
				processRequest((HttpServletResponse) response, chain, reqContext, currentInstanceStartSettings);
			else
				chain.doFilter(request, response);
		} else {
			// when not instumenting
			chain.doFilter(request, response);
		}

	}

	/**
	 * Answers a request for one of the filter's script files, sending it only when it changed
	 * after the client's cached copy, otherwise a 304 with no body.
	 */
	private void handleScriptRequest(JsFile jsFile, HttpServletRequest request, HttpServletResponse response, Logger globalLog) {
		long clientModified = 0;

		//getHeader may results in exception 
		try {
			// getDateHeader returns -1 when the header is absent, giving 999, so any real
			// modification time is newer. HTTP dates have whole-second precision, hence the extra
			// second: a file modified at 12:00:00.500 is cached with header 12:00:00.000, which
			// becomes 12:00:01.000 here and yields 304.
			clientModified = request.getDateHeader("If-Modified-Since") + 1000;
		} catch (Exception e) {
			clientModified = 0;
			if (globalLog.isLoggable(Level.FINE)) {
				globalLog.fine("Failed getting header If-Modified-Since");
			}
		}

		// A malformed date sets clientModified to 0 above, so the file is always resent in that
		// case.
		if (jsFile.m_fileLastModified > clientModified) {
			// need to send back file
			response.setDateHeader("Last-Modified", jsFile.m_fileLastModified);
			writeJsResponse(response, jsFile, globalLog);
		} else {
			if (globalLog.isLoggable(Level.FINE)) {
				globalLog.fine("Not modified: fileLastModified=" + jsFile.m_fileLastModified + ", clientModified=" + clientModified);
			}
			response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
		}		
	}

	/**
	 * Sends the file bytes through the output stream, falling back to the character writer with
	 * the string form only when the stream could not be obtained at all.
	 */
	private void writeJsResponse(HttpServletResponse response, JsFile jsFile, Logger globalLog) {
		ServletOutputStream os = null;
		PrintWriter pw = null;
		response.setStatus( HttpServletResponse.SC_OK);
		response.setHeader("Content-Type", jsFile.m_mimeType);

		try {
			os = response.getOutputStream();
			response.setContentLength(jsFile.m_fileBytes.length);
			os.write(jsFile.m_fileBytes);
			os.flush();
			globalLog.fine("Sent the file");
		} catch (Exception ex){
			// The stream was obtained but writing failed; the writer is not tried and the finally
			// block still closes the stream.
			if (os != null){
				if (globalLog.isLoggable(Level.FINE)) {
					globalLog.log(Level.FINE,"Warning - Error sending js file.", ex);
				}
				return;
			}

			//get here only when need to get the writer
			if (globalLog.isLoggable(Level.FINE)) {
				globalLog.fine("Warn - Caugth an exception when trying to get output stream from server: " + ex.getMessage());
				globalLog.fine("Trying to get a writer ...");
			}			
			try {
				pw = response.getWriter();
				// In this branch the length is the character count of the string form, not the
				// byte count used on the stream path.
				response.setContentLength(jsFile.m_fileStr.length());
				pw.write(jsFile.m_fileStr);
				pw.flush();
			} catch (Exception writerEx)  {
				if (globalLog.isLoggable(Level.FINE)) {	
					globalLog.log(Level.FINE,"Warning - Error sending js file.", writerEx);
				}
			} finally {
				if (pw != null){
					pw.close();
				}
			}		
		} finally {
			if (os != null){
				try{
					os.close();
				} catch (Exception e) {
				}
			}
		}
	}	

	/**
	 * Runs one management action, records any error, and always answers with the response text
	 * built by the instance context, which receives the error text and exception.
	 */
	private void handleManageRequest(HttpServletRequest request, HttpServletResponse response, String strRequestURL, Logger globalLog) {
		String errorStr = null;
		Exception exp = null;
		String action = request.getParameter("action");

		if (action == null) {
			//take the action from the last path segment of the management url
			int actionStartIndex = strRequestURL.lastIndexOf("/") + 1;
			int actionEndIndex = strRequestURL.length() - "www_instrument".length() - 1;
			// Too short a segment leaves action null; no action is run, but a response is still
			// sent with no error.
			if ((actionStartIndex != -1) && ((actionEndIndex > 0)) && (actionEndIndex > actionStartIndex)) {
				action = strRequestURL.substring(actionStartIndex, actionEndIndex);
			}
		}

		if (action != null){
			if (globalLog.isLoggable(Level.CONFIG)) {
				globalLog.config ("Handling a '" + action + "' request");
			}
			try{
				if (action.equals("start")){
					//explicitly start instance
					m_instanceContext.start(Constants.START_STATE_FORCE);
				} else if (action.equals("stop")){
					//explicitly stop instance
					m_instanceContext.stop();
				} else if (action.equals("trace_on")){
					// trace_on and trace_off change the level of the shared filter logger, so they
					// affect logging of all requests, not just this one.
					FilterLogger.logger.setLevel(Level.ALL);
				} else if (action.equals("trace_off")){
					FilterLogger.logger.setLevel(Level.INFO);
				} else if (action.equals("status")){
					//do nothing status response will be return.
				} else {
					// Unsupported actions and failing ones both end up in errorStr, which is
					// recorded in ErrorDB below and handed to the response builder.
					errorStr = "Action '" + action + "' not supported";
				}
			} catch (Exception ex) {
				errorStr = "Warning - Encountered an error while handling a '" + action + "' request";
				exp = ex;
			}
		}

		if (errorStr != null) {
			ErrorDB.error(errorStr, exp, m_servletContext.toString(), m_instanceIdStr);
			globalLog.log(Level.FINE, errorStr, exp);
		}
		String responseStr = m_instanceContext.getManagementResponseStr(request, errorStr, exp, strRequestURL);
		sendFilterResponse(response, responseStr, globalLog);

	}

	/**
	 * Writes an HTML response, preferring the writer and using the output stream only when
	 * getWriter throws IOException; any other failure is logged at FINE and the response is left
	 * as is.
	 */
	private void sendFilterResponse(HttpServletResponse res, String responseStr, Logger globalLog) {
		globalLog.fine ("Sending Status Response");
		res.setDateHeader("Last-Modified", System.currentTimeMillis() );
		res.setContentType("text/html");
		// The header is set from the character count, which matches the byte count only for
		// single-byte text.
		res.setContentLength(responseStr.length());
		PrintWriter out = null;

		try{
			// use stream only on IOException not on other exeptions
			try { 
				//first try to get a writer 
				out = res.getWriter();
			} catch (IOException writerEx)  {
				// try to get the output stream only on exception ...
				if (globalLog != null){
					globalLog.config("Warn - Caugth an exception when trying to get writer from server: " + writerEx.getMessage());
					globalLog.config("Trying to get an output stream ...");
				}
				out = new PrintWriter(res.getOutputStream());
			}
			out.print(responseStr);
			out.flush();
			if (globalLog.isLoggable(Level.FINE)) {
				globalLog.fine ("Status Response sent:" + Constants.NEW_LINE_STR + responseStr);
			}
		} catch (Exception e){
			if (globalLog.isLoggable(Level.FINE)) {
				globalLog.log(Level.FINE,"Warning - Error in sendStatusResponse:", e);
			}
		} finally {
			if (out != null){
				out.close();
			}			
		}
	}
	
    /**
     * Runs the chain with a ResponseWrapper so the wrapper can instrument the output, then flushes
     * it and signals the end of the chain; finishResponse runs in every case, including when the
     * chain throws.
     */
    private void processRequest(HttpServletResponse response, FilterChain chain, RequestContext reqContext, InstanceStartSettings currentInstanceStartSettings) throws ServletException, IOException {
        HttpServletRequest request = reqContext.m_request;
        RequestSettings reqSettings = reqContext.getRequestSettings();
        Logger log = reqSettings.getLogger();
        // Forces instrumentation for URIs the configuration lists as exempt from the content-type
        // check.
        boolean forceInstrumentation = currentInstanceStartSettings.getConfXml().shouldIgnoreContentTypeUrl(reqContext.m_requestUri);
        // log start of request processing
        long startTime = 0;
        // startTime stays 0 unless FINE logging is on; finishResponse receives it either way.
        if (log.isLoggable(Level.FINE)) {
            startTime = System.currentTimeMillis();
        	String strRequestURL = Utils.getUriWithQueryString(reqContext.m_requestUri, request);
            log.fine("----> " + m_filterName + ", Processing " + strRequestURL + "...");
            log.fine("Settings for current request: " + Constants.NEW_LINE_STR + reqSettings.toString());
            log.fine("request.toString() = " + request.toString());
            String reqHeaders = Utils.getRequestHeaders(request);
            log.fine("request headers: " + reqHeaders );
        }
		ResponseWrapper wrapper = new ResponseWrapper(response, reqSettings, forceInstrumentation, currentInstanceStartSettings, currentInstanceStartSettings, reqContext.isSuffixSpecificIncluded(), log, request.getRequestURI());
		if (log.isLoggable(Level.FINE)) {
            log.fine("Calling filter chain : " + chain.toString());
        }
		try {
            // flushLocal and announceChainEnd run only when the chain returns normally; on an
            // exception only finishResponse runs.
            chain.doFilter(request, wrapper);
            wrapper.flushLocal();
            wrapper.announceChainEnd();
        } catch (RuntimeException e) {
            logFilterError(log, request, e);
            throw e;
        } catch (IOException e) {
            logFilterError(log, request, e);
            throw e;
        } catch (ServletException e) {
            logFilterError(log, request, e);
            throw e;
        } finally {
            // Errors that are not exceptions skip the logging handlers above but still pass
            // through this finally block.
            wrapper.finishResponse(startTime);
        }
    }

    /**
     * Logs a chain failure at CONFIG with the full request URL; callers rethrow the exception
     * afterwards.
     */
    private static void logFilterError(Logger log, HttpServletRequest request, Throwable e) {
        String strRequestURL = Utils.getUriWithQueryString(request.getRequestURI(), request);
        log.log(Level.CONFIG, "Error while processing '" + strRequestURL + "': ", e);
    }		

}

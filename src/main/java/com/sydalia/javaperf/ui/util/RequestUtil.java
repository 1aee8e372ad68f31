/*
 * Helpers for servlet requests: one writes a request's URI, method, parameters, headers and
 * cookies to a trace log, and one turns posted parameters back into a query string. The builder
 * emits the fixed UI parameter names first so their order stays stable. It then appends every
 * other parameter the caller has not excluded.
 */
package com.sydalia.javaperf.ui.util;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class RequestUtil {

	/**
	 * Array order fixes where these names appear in the rebuilt query string.
	 */
	public final static String[] REQUIRED_UI_PARAMETERS = new String[] {
		"screen", "request_id", "progress_id", "view", "measurement", "start_time", "end_time", 
		"host", "jvmid", "jvm", "archive_folder", "slices", "env", "apptier", "type", "context", "port" };

	public static void dumpRequestInfo(HttpServletRequest request,Trace t,TraceLevel level,String msgPrefix) {
		// Returns before any string building, so a disabled level costs only this check.
		if (!t.isTraceLevelEnabled(level)) {
			return ;
		}

		StringBuffer buf = new StringBuffer( 512 );
		if (msgPrefix != null) {
			buf.append( msgPrefix+"\n" );
		}
		buf.append( "***Logging request: "+request.getRequestURI() );
		buf.append( "\n   query string = "+request.getQueryString() );
		buf.append( "\n   method = "+request.getMethod() );
		buf.append( "\n   remote address = "+request.getRemoteAddr() );
		buf.append( "\n   Session ID = "+request.getRequestedSessionId() );
		Enumeration paramNames = request.getParameterNames(); 
		while (paramNames.hasMoreElements()) {
			String name = (String)paramNames.nextElement();
			buf.append( "\n   ReqParam name=["+name+"] value=["+request.getParameter(name)+"]" ); 
		}
		buf.append( "\n" );
		Enumeration headerNames = request.getHeaderNames(); 
		while (headerNames.hasMoreElements()) {
			String name = (String)headerNames.nextElement();
			buf.append( "\n   Header name=["+name+"] value=["+request.getHeader(name)+"]" );
		}
		buf.append( "\n" );
		// The servlet API returns null rather than an empty array when the request carries no
		// cookies.
		Cookie[] cookies = request.getCookies();
		if(cookies != null) {
			for(int i=0;i<cookies.length;i++) {
				buf.append( "\n   Cookie name=["+cookies[i].getName()+"] value=["+cookies[i].getValue()+"] maxage=["+cookies[i].getMaxAge()+"] path=["+cookies[i].getPath()+"]" );
			}
		}
		buf.append("\n");
		buf.append( "\n***End of request" );

		t.log( level, buf.toString() );
	}
	
	/**
	 * Rebuilds a query string from POST parameters: known UI parameters first in fixed order, then
	 * the rest in request order. Values are URL encoded as UTF-8.
	 */
	public static String createQueryStringFromPost( HttpServletRequest request, List extraParamsToIgnore) { 
		// Copied so that adding the handled UI names below never changes the caller's list.
		ArrayList paramsToIgnore = null;
		if (extraParamsToIgnore != null) {
			paramsToIgnore = new ArrayList( extraParamsToIgnore );
		}
		else {
			paramsToIgnore = new ArrayList();
		}
		StringBuffer result = new StringBuffer();
		Enumeration enumer = request.getParameterNames();
		boolean firstParam = true;
		// Caller-supplied ignore names do not suppress these UI names, since this loop never
		// consults that list.
		for (int i=0; i < REQUIRED_UI_PARAMETERS.length; ++i) {
			// Each present UI name emits all its values, then joins the ignore list so the second
			// pass does not repeat it. Example: posted screen=s, foo=a b and view=v give
			// screen=s&view=v&foo=a+b.
			if (request.getParameter(REQUIRED_UI_PARAMETERS[i]) != null) {
				String[] values = request.getParameterValues(REQUIRED_UI_PARAMETERS[i]);
				for (int j=0; j < values.length; ++j) { 
					if (!firstParam) { 
						result.append("&");
					}
					else {
						firstParam = false;
					}
					result.append( REQUIRED_UI_PARAMETERS[i] ).append( "=" ).append( encodeValue( values[j] ) );
				}
				paramsToIgnore.add( REQUIRED_UI_PARAMETERS[i] );
			}
		}
		
		while (enumer.hasMoreElements()) {
			String param = (String) enumer.nextElement();
			if (!paramsToIgnore.contains( param ) ) {
				String[] values = request.getParameterValues(param);
				// Parameter names are appended unencoded; only the values pass through
				// encodeValue.
				for (int i = 0; i < values.length; i++ ) {
					if (!firstParam) { 
						result.append("&");
					}
					else {
						firstParam = false;
					}
					result.append(param).append("=").append(encodeValue(values[i]));
				}
			}
		}
		return result.toString();
	}

	/**
	 * URLEncoder turns spaces into '+' and escapes reserved characters; the Java platform must
	 * support UTF-8, so the raw-value fallback does not run on a conforming runtime.
	 */
	private static String encodeValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}

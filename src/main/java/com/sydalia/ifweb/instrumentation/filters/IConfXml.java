package com.sydalia.ifweb.instrumentation.filters;

import java.io.Writer;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * IConf.xml parser interface.
 */
public interface IConfXml {
	/**
	 * Read iConf.xml.
	 * @param confPath
	 * @throws Exception thrown on error.
	 */
	void readXml(final String confPath) throws Exception;
	
	public String toString();

	/**
	 * Get user agents & regular expressions to include.
	 * @return user agents & regular expressions to include.
	 */
	RequestSettings getSettingsForUserAgent(HttpServletRequest request);

	/**
	 * Get IP address & ranges to include.
	 * @param request http request.
	 * @return boolean flag indicating if need to instrument this request.
	 */
	boolean isIPIncluded(HttpServletRequest request);

	/**
	 * check if the Filter is enabled.<br>
	 * @return boolean indicating if the filter is enabled.
	 */
	boolean isFilterEnabled();
        
    	/**
    	 * Returns a RequestContext describing how to handle the given URL for this request.
    	 */
    	RequestContext shouldProcessUrl(String url, HttpServletRequest request);

	void createAndPrintXml(Writer writer);

	String[] getCharEncInclude();

	boolean isSecondScriptExpected();

	boolean canHandleJsFiles();

	RequestSettings[] getUserAgents();

	String[] getExcluedeUrls();

	String[] getIncludeUrlSuffix();

	String[] getIncludeUrlPrefix();

	boolean shouldIgnoreContentTypeUrl(String ctype);

	String getJsMimeType();

	String getPrologString();

	boolean isStrictServletApi();

	Logger getGlobalLog();

	String getInstanceId();

	int getWebgardenSamplingInterval();

	/**
	 * Addresses as long values, the same form IPRange compares against.
	 */
	long[] getAuthorizedIps();

	boolean isJsInstrumentation();

	boolean isInstNoContentType();

	/**
	 * Limit on how many bytes are parsed when looking for the insertion point.
	 */
	int getMaxParsingBytes();

	boolean getAccumulateOnParsing();

	String getAccumulateOnParsingIgnoreFlush();
	
}

/*
 * Holds the instrumentation filter's settings, the key names used to read them, and the
 * per-request checks built on them. Subclasses fill the protected fields, for example from an ini
 * file, and any key they leave unset keeps the initial value given here. At request time callers
 * use shouldProcessUrl to get a RequestContext or null for pass-through, and can also call
 * isIPIncluded, getSettingsForUserAgent and shouldIgnoreContentTypeUrl. m_userAgentConf must be
 * filled before getSettingsForUserAgent is called, and its last entry serves as the default.
 */
package com.sydalia.ifweb.instrumentation.filters;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * this class holds the configuration file data
 *
 */
public abstract class ConfBase implements IConfXml
{
    /**
     * Matched with plain endsWith and no dot, so "/a.gif" and also "/mygif" are passed through.
     * This check runs before every configured list.
     */
    protected final static String[] DEFAULT_EXTENSION_EXCLUDE = {"gif","jpg","jpeg","css"};

    //start xml node names
    protected static final String NODE_ROOT = "dynamic-inst";
    protected static final String NODE_WEBGARDEN = "webgarden";
    protected static final String NODE_WEBGARDEN_INTERVAL = "sampling-interval";
    protected static final String NODE_ENABLE = "enable";
    protected static final String NODE_ENABLE_JS_INSTRUMENTATION = "js-instrumentation";
    protected static final String NODE_HANDLE_JS = "handle-js";
    protected static final String NODE_PROLOG_STR = "prolog-string";
    protected static final String NODE_STRICT_SERVLET_API = "strict-servlet-api";
    protected static final String NODE_INST_NO_CONTENT_TYPE = "inst-no-content-type";
    protected static final String NODE_STDOUT_LOG = "stdout-log";
    protected static final String NODE_JS_MIME_TYPE = "js-mime-type";
    protected static final String NODE_INSTANCE_ID = "instance-id";
    protected static final String NODE_URL_EXCLUDE = "url-exclude";
    protected static final String NODE_URL_INCLUDE = "url-include";
    protected static final String NODE_URL_IGNORE_CONTENT_TYPE = "url-ignore-content-type";
    protected static final String NODE_IP_INCLUDE = "include-ip";
    protected static final String NODE_CHAR_ENC_INCLUDE = "include-char-encoding";
    protected static final String NODE_REQUEST_HEADER_EXCLUDE = "req-header-exclude";
    protected static final String NODE_USER_AGENTS = "user-agents";
    protected static final String NODE_USER_AGENT = "user-agent";
    protected static final String NODE_SUFFIX = "suffix";
    protected static final String NODE_PREFIX = "prefix";
    protected static final String NODE_RANGE = "range";
    protected static final String NODE_CHARE_ENC = "char-enc";
    protected static final String NODE_HEADER = "header";


    //node attributes
    protected static final String ATTR_NAME = "name";
    protected static final String ATTR_FROM = "from";
    protected static final String ATTR_TO = "to";
    protected static final String ATTR_VALUE = "value";

    protected static final String NODE_PRIVATE_LOG = "private-log";
    protected static final String NODE_ACCUMULATION = "accumulation";
    protected static final String NODE_PARSING = "parsing";

    protected static final String NODE_MAX_PARSING_BYTES = "max-parsing-bytes";
    protected static final String NODE_ACCUMULATE_ON_PARSING = "accumulate-on-parsing";
    protected static final String NODE_ACCUMULATE_ON_PARSING_IGNORE_FLUSH = "accumulate-on-parsing-ignore-flush";
    protected static final String NODE_SECOND_SCRIPT = "second-script";

    /**
     * Used both as the name of the default user-agent entry and as the accumulation value that
     * accStrToInt maps to on-the-fly-if-possible.
     */
    protected static final String USER_AGENT_DEFAULT = "default";

    protected static final String NODE_INSTRUMENT_AT_TAG = "instrument-at-tag";
    protected static final String NODE_INSTRUMENT_AT_TAG_POSITION = "instrument-at-tag-position";
    /**
     * ConfIni compares the configured position against this value case-insensitively, so "AFTER"
     * also means after.
     */
    protected static final String VALUE_AFTER = "after";

    protected static final String NODE_AUTHORIZED_IPS = "authorized-ips";
    //end xml node names


    protected boolean m_enableFilter = true;
    protected boolean m_enableJsInstrumentation = false;
    protected boolean m_handleJsFiles = true;
    protected boolean  m_strictServletApi = true;
    protected boolean  m_instNoContentType = false;
    protected boolean m_privateLog = false;
    protected boolean m_stdoutLog = false;

    protected int m_maxParsingBytes = 2048;
    protected boolean m_accumulateOnParsing = true;
    protected String m_accumulateOnParsingIgnoreFlush = USER_AGENT_DEFAULT;



    protected String m_jsMimeType = "application/x-javascript";
    protected String m_prologStr = null;
    protected String m_instanceId = null;

    /**
     * For the include lists, null and an empty array behave differently in shouldProcessUrl. With
     * an empty array nothing matches and the fallback branch is not taken, so every request passes
     * through.
     */
    protected String[] m_includeEncoding = null;
    protected String[] m_excludeURLs = null;
    protected String[] m_includeURLsPrefix = null;
    protected String[] m_includeURLsSuffix = null;

    protected IPRange[] m_includeIPs = null;
    protected HeaderItem[] m_excludeRequestHeaders = null;

    /**
     * Ordered by match priority, with the default entry last. It is dereferenced without a null
     * check by getSettingsForUserAgent.
     */
    protected RequestSettings[] m_userAgentConf = null;


    //for webgarden support
    protected int m_webgardenSamplingInterval = 2000;
    protected boolean m_secondScriptExpected = false;
    protected Logger m_log = FilterLogger.logger;

    /**
     * Each IP is stored as a long and converted back with Utils.convertIPLongToString only for
     * printing.
     */
    protected long[] m_authorizedIps;

    // URLs for which the content type is ignored
    protected String[] m_ignoreContentTypeURLsPrefix = null;

    protected String[] m_ignoreContentTypeURLsSuffix = null;

    /**
     * print the configuration
     */
    public String toString()
    {
        // Renders a readable dump that contains a bold HTML tag. The list sections appear only for
        // non-null fields.
        StringBuffer sb = new StringBuffer(1024);

        sb.append("<b>Global enable filter = " + m_enableFilter + "</b>" + Constants.NEW_LINE_STR);

        sb.append("Filter handles js files = " + m_handleJsFiles +  Constants.NEW_LINE_STR);

        sb.append("fallback js mime type = '" + m_jsMimeType + "'" +  Constants.NEW_LINE_STR);

        sb.append("instance id = '" + ((m_instanceId != null) ? m_instanceId : "null") + "'" +  Constants.NEW_LINE_STR);

        sb.append("prolog string = '" + Utils.escapeStr(m_prologStr) + "'" +  Constants.NEW_LINE_STR);

        sb.append("strict servlet api = " + m_strictServletApi +  Constants.NEW_LINE_STR);

        sb.append("instrument when no content type = " + m_instNoContentType +  Constants.NEW_LINE_STR);

        sb.append("log enabled = " + m_privateLog +  Constants.NEW_LINE_STR);

        sb.append("max parsing bytes = " + m_maxParsingBytes +  Constants.NEW_LINE_STR);
        sb.append("accumulate on parsing = " + m_accumulateOnParsing +  Constants.NEW_LINE_STR);
        sb.append("accumulate on parsing ignore flush= " + m_accumulateOnParsingIgnoreFlush +  Constants.NEW_LINE_STR);
        sb.append("Default Exclude url suffix list: " );
        sb.append(Utils.objectArrayToString(DEFAULT_EXTENSION_EXCLUDE));


        if (m_excludeURLs != null)
        {
            sb.append(Constants.NEW_LINE_STR);
            sb.append("Exclude url list: " );
            sb.append(Utils.objectArrayToString(m_excludeURLs));
        }

        if (m_includeURLsSuffix != null)
        {
            sb.append(Constants.NEW_LINE_STR);
            sb.append("Include url suffix list: " );
            sb.append(Utils.objectArrayToString(m_includeURLsSuffix));
        }
        if (m_includeURLsPrefix != null)
        {
            sb.append(Constants.NEW_LINE_STR);
            sb.append("Include url prefix list: " );
            sb.append(Utils.objectArrayToString(m_includeURLsPrefix));
        }
        if (m_includeIPs != null)
        {
            sb.append(Constants.NEW_LINE_STR);
            sb.append("Include ip list:");
            sb.append(Utils.objectArrayToString(m_includeIPs, Constants.NEW_LINE_STR));
        }
        if (m_excludeRequestHeaders != null)
        {
            sb.append(Constants.NEW_LINE_STR);
            sb.append("Exclude headers list:");
            sb.append(Utils.objectArrayToString(m_excludeRequestHeaders, Constants.NEW_LINE_STR));
        }

        if (m_includeEncoding != null)
        {
            sb.append(Constants.NEW_LINE_STR);
            sb.append("Include character encoding list: " );
            sb.append(Utils.objectArrayToString(m_includeEncoding));
        }

        if (m_userAgentConf != null)
        {
            sb.append(Constants.NEW_LINE_STR);
            sb.append("User agents settings:" );
            sb.append(Utils.objectArrayToString(m_userAgentConf, Constants.NEW_LINE_STR));
        }

        // Authorized IPs are printed between the user-agent settings and the ignore-content-type
        // lists.
        printAuthorizedIps(sb);
        if (m_ignoreContentTypeURLsSuffix != null)
        {
            sb.append(Constants.NEW_LINE_STR);

            sb.append("Ignore Content-Type url suffix list: ");
            sb.append(Utils.objectArrayToString(m_ignoreContentTypeURLsSuffix));
        }
        if (m_ignoreContentTypeURLsPrefix != null)
        {
            sb.append(Constants.NEW_LINE_STR);

            sb.append("Ignore Content-Type url prefix list: ");
            sb.append(Utils.objectArrayToString(m_ignoreContentTypeURLsPrefix));
        }

        return sb.toString();
    }

    private void printAuthorizedIps(StringBuffer sb)
    {
        // A local copy of the reference means the null check, the length and the loop all use the
        // same array.
        long[] authorizedIps = m_authorizedIps;
        if (authorizedIps != null && authorizedIps.length > 0)
        {
            sb.append(Constants.NEW_LINE_STR);
            sb.append( "Authorized ips: " );
            for (int i = 0; i < authorizedIps.length; i++)
            {
                sb.append(Utils.convertIPLongToString(authorizedIps[i])).append(", ");
            }
            // Removes the trailing ", " after the last entry; for two IPs "a, b, " becomes "a, b".
            // This runs only when at least one entry was appended, so the cut never removes
            // earlier text.
            sb.setLength(sb.length() - 2);
        }
    }
    /**
     * converts an accumulation setting string ("default", "true" or anything else) to its int value
     */
    protected static int accStrToInt(String accStr)
    {
        // accStr must be non-null. Example: "TRUE" gives force accumulation, while "false" or
        // "yes" give no accumulation.
        if (accStr.equalsIgnoreCase(USER_AGENT_DEFAULT))
            return Constants.INSTR_STREAM_METHOD_ON_THE_FLY_IF_POSSIBLE;
        else if (accStr.equalsIgnoreCase("true"))
            return Constants.INSTR_STREAM_METHOD_FORCE_ACCUMULATION;

        return Constants.INSTR_STREAM_METHOD_NO_ACCUMULATION;
    }

    private RequestSettings getSettingsForUserAgent(String userAgent)
    {

        if (userAgent == null)
        {
            m_log.config("Request from 'null' user agent. skipping instrumentation.");
            return null;
        }

        // The loop stops before endIndex, so the default entry is never matched by name and is
        // only the fallback.
        int endIndex = m_userAgentConf.length - 1;

        // the last entry holds the default settings
        for(int i =0 ; i < endIndex ; i++)
        {
            // This is a substring match, and the first entry in array order wins. With entries
            // "MSIE" then "Mozilla", a header "Mozilla/4.0 (compatible; MSIE 6.0)" picks the MSIE
            // entry.
            if (userAgent.indexOf(m_userAgentConf[i].m_name) != -1)
                return  m_userAgentConf[i];
        }

        // The guard skips building the message string when CONFIG is not loggable.
        if (m_log.isLoggable(Level.CONFIG))
            m_log.config("Request from unknown user agent: '" + userAgent + "' using default settings");

        return m_userAgentConf[endIndex];
    }

    /**
     * With a single entry, that entry is returned even for requests without a User-Agent header.
     * With more entries, a missing header yields null, so callers must handle null.
     */
    public RequestSettings getSettingsForUserAgent(HttpServletRequest hreq)
    {
        if (m_userAgentConf.length == 1)
            return m_userAgentConf[0];

        String userAgentStr = hreq.getHeader("User-Agent");

        return getSettingsForUserAgent(userAgentStr);
    }

    /**
     * check if the request IP in on the include IP list (or list is empty)
     */
    public boolean isIPIncluded(HttpServletRequest req)
    {
        // An absent or empty include list admits every remote address.
        if (m_includeIPs == null || m_includeIPs.length == 0)
            return true;

        // The remote address is converted to the same long form that IPRange.isInRange compares
        // against.
        long ip = Utils.convertIPStrToLong(req.getRemoteAddr());

        for (int i = 0; i < m_includeIPs.length; i++)
        {
            if (m_includeIPs[i].isInRange(ip))
                return true;
        }

        return false;
    }


    /**
     checks the url against the exclude and include lists and the exclude request headers.
     if it returns null it means the current request should be handled as a pass through request.
     @param url
     @param hreq
     @return  the request context of a request that should be processed, or null
     */
    public RequestContext shouldProcessUrl( String url, HttpServletRequest hreq)
    {
        //check exclude urls
        int i;

        // Exclusions are checked first, so a URL on an exclude list is passed through even when it
        // also matches an include list.
        for (i = 0; i < DEFAULT_EXTENSION_EXCLUDE.length; i++)
        {
            if (url.endsWith(DEFAULT_EXTENSION_EXCLUDE[i]))
                return null;
        }

        //check exclude urls
        if (m_excludeURLs != null)
        {
            for (i = 0; i < m_excludeURLs.length; i++)
            {
                if (url.endsWith(m_excludeURLs[i]))
                    return null;
            }
        }

        // Created only after both exclude checks have passed.
        RequestContext reqContext = new RequestContext(hreq, url);

        //check include urls
        if (m_includeURLsSuffix != null)
        {
            for (i = 0; i < m_includeURLsSuffix.length; i++)
            {
                if (url.endsWith(m_includeURLsSuffix[i]))
                {
                    // Only a suffix match sets this flag; a prefix match returns the context
                    // without it.
                    reqContext.setSuffixSpecificInclude(true);
                    return reqContext;
                }
            }
        }
        if (m_includeURLsPrefix != null)
        {
            for (i = 0; i < m_includeURLsPrefix.length; i++)
            {
                if (url.startsWith(m_includeURLsPrefix[i]))
                {
                    return reqContext;
                }
            }
        }
        //could be no filtering was declared
        if (m_includeURLsPrefix == null && (m_includeURLsSuffix == null || InstanceContext.isSuneOneServer() || InstanceContext.isOracleIplanetServer()))
        {
            //need to check for exclude headers
            if (m_excludeRequestHeaders != null)
            {
                // The header value is fetched again only when the header name differs from the
                // previous entry's. Adjacent entries for the same header share one getHeader call.
                String currentHeader = null;
                String currentHeaderVal = null;
                for (i = 0; i < m_excludeRequestHeaders.length; i++)
                {
                    if (! m_excludeRequestHeaders[i].m_header.equals(currentHeader))
                    {
                        currentHeader = m_excludeRequestHeaders[i].m_header;
                        currentHeaderVal = hreq.getHeader(currentHeader);
                    }
                    // A header that is absent from the request never causes exclusion.
                    if (currentHeaderVal != null)
                    {
                        //check if the header val matches - if true then need to return null (not instrument)
                        if (m_excludeRequestHeaders[i].doesValueMatch(currentHeaderVal))
                            return null;
                    }
                }
                // Header exclusion applies only in this fallback branch; URLs accepted by an
                // include list skip it.
                return reqContext;
            }
            return reqContext;
        }

        return null;

    }


    public boolean isFilterEnabled()
    {
        return m_enableFilter;
    }


    public boolean isJsInstrumentation()
    {
        return m_enableJsInstrumentation;
    }

    public String[] getCharEncInclude()
    {
        return m_includeEncoding;
    }


    public boolean isSecondScriptExpected()
    {
        return m_secondScriptExpected;
    }


    public boolean canHandleJsFiles()
    {
        return m_handleJsFiles;
    }


    public RequestSettings[] getUserAgents()
    {
        return m_userAgentConf;
    }

    public String[] getExcluedeUrls()
    {
        return m_excludeURLs;
    }

    public String[] getIncludeUrlSuffix()
    {
        return m_includeURLsSuffix;
    }

    public String[] getIncludeUrlPrefix()
    {
        return m_includeURLsPrefix;
    }

    public String getJsMimeType()
    {
        return m_jsMimeType;
    }

    public String getPrologString()
    {
        return m_prologStr;
    }

    public String getInstanceId()
    {
        return m_instanceId;
    }

    public boolean isStrictServletApi()
    {
        return m_strictServletApi;
    }

    public Logger getGlobalLog()
    {
        return m_log;
    }

    public int getWebgardenSamplingInterval()
    {
        return m_webgardenSamplingInterval;
    }

    /**
     * Returns the field's own array, so changes made by the caller affect this configuration.
     */
    public long[] getAuthorizedIps()
    {
        return m_authorizedIps;
    }

    public boolean isInstNoContentType()
    {
        return m_instNoContentType;
    }

    public int getMaxParsingBytes()
    {
        return m_maxParsingBytes;
    }

    public boolean getAccumulateOnParsing()
    {
        return m_accumulateOnParsing;
    }

    public String getAccumulateOnParsingIgnoreFlush()
    {
        return m_accumulateOnParsingIgnoreFlush;
    }

    /**
     * Suffixes are checked before prefixes. Because any match returns true, scanning from the end
     * does not change the result. Null lists are skipped, and the result is false when nothing
     * matches.
     */
    public boolean shouldIgnoreContentTypeUrl(String url)
    {
        String[] l;
        int i;
        if (m_ignoreContentTypeURLsSuffix != null)
        {
            l = m_ignoreContentTypeURLsSuffix;
            for (i = l.length - 1; i >= 0; i--)
            {
                if (url.endsWith(l[i]))
                {
                    return true;
                }
            }
        }
        if (m_ignoreContentTypeURLsPrefix != null)
        {
            l = m_ignoreContentTypeURLsPrefix;
            for (i = l.length - 1; i >= 0; i--)
            {
                if (url.startsWith(l[i]))
                {
                    return true;
                }
            }
        }
        return false;
    }



}

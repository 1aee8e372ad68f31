/*
 * Loads the filter's configuration once and shares it with every filter instance through final
 * fields. It first tries an XML handler created by reflection and falls back to an INI handler if
 * that fails. The second constructor also reads two template strings and builds byte sets for each
 * character encoding, plus compressed script blocks, in a plain and an optional prolog variant;
 * the first constructor leaves all of these null. Both constructors then read two JavaScript
 * files. At request time, shouldProcessRequest checks URL, nesting, user agent and IP in that
 * order, and the IByteSetProvider methods choose between the plain and prolog variants.
 */
package com.sydalia.ifweb.instrumentation.filters;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class InstanceStartSettings implements IByteSetProvider{
private final Logger               m_log;
private final String                 m_configurationPath;
/**
 * Holds the XML path at first and is replaced by the INI path on fallback, so getConfigurationFile
 * reports the file that was actually read.
 */
private String                       m_configurationFile;
private IConfXml             m_confXml;
//instance (filter) settings:
final boolean m_filterEnabled;
final boolean m_enableJsInstrumentation;
final boolean m_canHandleJsFiles;
final boolean m_strictServletApi;
final boolean m_instNoContentType;
final Cookie  m_instanceIdCookie;
final int     m_maxParsingBytes;
final boolean m_accumulateOnParsing;
final String  m_accumulateOnParsingIgnoreFlush;

/**
 * Default encoding groups fill the first DEFAULT_ENCODING_INCLUDE.length slots and each configured
 * extra encoding follows in order; this is null when built by the first constructor.
 */
private final CharEncByteSet[] m_charEncByteSet;
/**
 * Null unless a non-empty prolog string is configured; getCharEncByteSet and
 * getScriptBlocksByteSet fall back to the plain variants when it is null.
 */
private final CharEncByteSet[] m_charEncByteSetWithProlog;
private final CompBlockData    m_scriptBlocks;
private final CompBlockData    m_scriptBlocksWithProlog;
    
private JsFile m_firstJsFile;
private JsFile m_secondJsFile;

/**
 * Constructs the configuration data for all the servlet's instances,
 * without reading the template files.
 * @param configPath - the directory holding the configuration files
 * @param context - the servlet context provided by the servlet container.
 * @throws Exception - thrown when the configuration file won't parse.
 */
public InstanceStartSettings(String configPath, ServletContext context) throws Exception {

    // Must be assigned first, because getConfigurationFileHandler builds both configuration file
    // paths from it.
    m_configurationPath = configPath;
    m_confXml = getConfigurationFileHandler();
    // The logger comes from the loaded configuration, so it is only usable from here on;
    // readJsFiles logs through it.
    m_log = m_confXml.getGlobalLog();
    m_filterEnabled = m_confXml.isFilterEnabled();
    m_enableJsInstrumentation = m_confXml.isJsInstrumentation();
    m_canHandleJsFiles = m_confXml.canHandleJsFiles();
    m_strictServletApi = m_confXml.isStrictServletApi();
    m_instNoContentType = m_confXml.isInstNoContentType();
    m_instanceIdCookie = Utils.getI4webCookie(m_confXml.getInstanceId());
    m_maxParsingBytes = m_confXml.getMaxParsingBytes();
    m_accumulateOnParsing = m_confXml.getAccumulateOnParsing();
    m_accumulateOnParsingIgnoreFlush = m_confXml.getAccumulateOnParsingIgnoreFlush();

    readJsFiles(context);

    // no template byte sets are built in this mode
    m_charEncByteSetWithProlog = null;
    m_charEncByteSet = null;
    m_scriptBlocksWithProlog = null;
    // In this mode getScriptBlocksByteSet returns null for both parsing values.
    m_scriptBlocks = null;
}

/**
 * Constructs the configuration data for all the servlet's instances,
 * including the byte sets built from the template files.
 * @param context - the servlet context provided by the servlet container.
 * @param configPath - the directory holding the configuration files
 * @throws Exception - thrown when the configuration file won't parse.
 */
public InstanceStartSettings(ServletContext context, String configPath) throws Exception {

    m_configurationPath = configPath;
    m_confXml = getConfigurationFileHandler();
    m_log = m_confXml.getGlobalLog();
    m_filterEnabled = m_confXml.isFilterEnabled();
    m_enableJsInstrumentation = m_confXml.isJsInstrumentation();
    m_canHandleJsFiles = m_confXml.canHandleJsFiles();
    m_strictServletApi = m_confXml.isStrictServletApi();
    m_instNoContentType = m_confXml.isInstNoContentType();
    m_instanceIdCookie = Utils.getI4webCookie(m_confXml.getInstanceId());
    m_maxParsingBytes = m_confXml.getMaxParsingBytes();
    m_accumulateOnParsing = m_confXml.getAccumulateOnParsing();
    m_accumulateOnParsingIgnoreFlush = m_confXml.getAccumulateOnParsingIgnoreFlush();
    String tplsDirectory = m_configurationPath+File.separator+Constants.ETC_DIR;
    boolean readDynamicTpls = m_confXml.canHandleJsFiles();
    String firstTplString = TplFiles.getFirstTpl(tplsDirectory, readDynamicTpls, m_log);
    String prologString   = m_confXml.getPrologString();
    // The prolog is prepended only when it is non-null and non-empty; for example, prolog "<p>"
    // and template "T" give "<p>T". Otherwise the value is null, and every prolog variant below is
    // skipped.
    String firstTplStringWithProlog = (prologString!=null && !"".equals(prologString)) ? (prologString + firstTplString) : null;
    String secondTplString = TplFiles.getSecondTpl(tplsDirectory, readDynamicTpls, m_log);
    if (firstTplString==null||secondTplString==null) {
        throw new IllegalArgumentException("Unable to read template files. filter stopped");
    }
    String[] charEncs = m_confXml.getCharEncInclude();
    boolean initfooterBytes = m_confXml.isSecondScriptExpected();
    // One slot per default group plus one per configured encoding; for example, 3 default groups
    // and 2 configured names give size 5, filled at indices 0-2 and 3-4.
    int size = DEFAULT_ENCODING_INCLUDE.length + (charEncs!=null ? charEncs.length : 0);
    m_charEncByteSet = new CharEncByteSet[size];
    m_charEncByteSetWithProlog = (firstTplStringWithProlog!=null) ? (new CharEncByteSet[size]) : null;
    for (int i=0;i<DEFAULT_ENCODING_INCLUDE.length;i++) {
        // For a default group, the group's first name, after prefix translation, becomes the
        // prefix and the whole group becomes the name list.
        m_charEncByteSet[i] = new CharEncByteSet(this,
                translateCharEncPrefix(DEFAULT_ENCODING_INCLUDE[i][0]),DEFAULT_ENCODING_INCLUDE[i],initfooterBytes,firstTplString,secondTplString);
        if (firstTplStringWithProlog!=null && !"".equals(firstTplStringWithProlog)) {
            m_charEncByteSetWithProlog[i] = new CharEncByteSet(this,
                    translateCharEncPrefix(DEFAULT_ENCODING_INCLUDE[i][0]),DEFAULT_ENCODING_INCLUDE[i],initfooterBytes,firstTplStringWithProlog,secondTplString);
        }
    }
    // Here i continues after the default slots while j walks charEncs; when charEncs is null, size
    // equals the default count and this loop does not run.
    for (int i=DEFAULT_ENCODING_INCLUDE.length,j=0;i<size;i++,j++) {
        m_charEncByteSet[i] = new CharEncByteSet(this,
                translateCharEncPrefix(charEncs[j]),charEncs[j],initfooterBytes,firstTplString,secondTplString);
        if (firstTplStringWithProlog!=null && !"".equals(firstTplStringWithProlog)) {
            m_charEncByteSetWithProlog[i] = new CharEncByteSet(this,
                    translateCharEncPrefix(charEncs[j]),charEncs[j],initfooterBytes,firstTplStringWithProlog,secondTplString);
        }
    }
    m_log.config("Generating compressed blocks ...");
    // The prolog variant below shares the same second template and differs only in the first.
    m_scriptBlocks = new CompBlockData(firstTplString,secondTplString);
    m_scriptBlocksWithProlog = (firstTplStringWithProlog!=null) ? new CompBlockData(firstTplStringWithProlog,secondTplString) : null;
    // The guard avoids building the toString text of both block sets unless CONFIG logging is on.
    if (m_log.isLoggable(Level.CONFIG)) {
        m_log.config("compressed blocks: " + m_scriptBlocks.toString());
        if (m_scriptBlocksWithProlog!=null) {
            m_log.config("compressed blocks with prolog string: " + m_scriptBlocksWithProlog.toString());
        }
    }
    readJsFiles(context);
    m_log.config("Instance start settings read successfully.\n*************************************************************");
}

private void readJsFiles(ServletContext context) throws IOException {
    m_log.config("Reading first js file content ...");
    // Both scripts are read from a fixed subdirectory of the configuration path, using the MIME
    // type from the configuration.
    String scriptsDirectory = m_configurationPath+File.separator+"veritas_i4t_agents"+File.separator;
    m_firstJsFile = new JsFile(scriptsDirectory + "pssift_s1.js",context,m_confXml.getJsMimeType());
    m_log.config("Reading second js file content ...");
    m_secondJsFile = new JsFile(scriptsDirectory + "pssift_s2.js",context,m_confXml.getJsMimeType());
}

/**
 * Any Throwable from the XML attempt, including a missing class or a failed cast, switches to the
 * INI handler; a failure while reading the INI file propagates to the constructor.
 */
private IConfXml  getConfigurationFileHandler() throws Exception {
    IConfXml confXml = null;
    m_configurationFile = getXmlConfigurationFile();
    try {
        confXml = getXmlConfigurationFileHandler(m_configurationFile);
    }
    catch (Throwable e) {
        ErrorDB.warn("Warning: not using xml configuration file becuase of error, retrying with ini configuration file.",e);
        FilterLogger.printOut("Using ini configuration file.");
        confXml = new ConfIni();
        m_configurationFile = getIniConfigurationFile();
        confXml.readXml(m_configurationFile);
    }
    return confXml;
}

private static IConfXml getXmlConfigurationFileHandler(String xmlFile) throws Exception{
    IConfXml confXml = null;
    // The handler class is looked up by name at run time, and the cast below throws
    // ClassCastException if it does not implement IConfXml.
    Class confXmlClass = Class.forName("com.sydalia.ifweb.instrumentation.filters.ConfXml");
    Object o = confXmlClass.newInstance();
    confXml = (IConfXml)o;
    FilterLogger.printOut("Created configuration file handler using class loader.");
    confXml.readXml(xmlFile);
    return confXml;
}

private String getXmlConfigurationFile() {
    return m_configurationPath+File.separator+Constants.ETC_DIR+"Instrument.xml";
}

private String getIniConfigurationFile() {
    return m_configurationPath+File.separator+Constants.ETC_DIR+Constants.INSTRUMENT_INI_FILE_NAME;
}

public JsFile getFirstJsFile() {
    return m_firstJsFile;
}

public JsFile getSecondJsFile() {
    return m_secondJsFile;
}

public Logger getGlobalLog() {
    return m_log;
}

/**
 * Checks whether the charset is contained in one of the default encoding groups.
 * 
 * @param charset the charset name to look up
 * @return true if the charset is found in the default encodings list
 */
public static boolean isCharEncInDefault(String charset) {
    // Scans every default group and returns true on the first group whose names include the
    // charset.
    for (int i=0;i<DEFAULT_ENCODING_INCLUDE.length;i++) {
        if (Utils.doesStringArrayContainsStr(charset,DEFAULT_ENCODING_INCLUDE[i])) {
            return true;
        }
    }
    return false;
}


/**
 * Checks whether the filter should process the request, based on the configured
 * url, user agent and ip filters. Nested calls on the same request are ignored.
 *
 * @param hreq the client's http request.
 * @param uri the request url
 * @return a RequestContext holding the data of the request, or null if the request should be ignored.
 */

public RequestContext shouldProcessRequest(HttpServletRequest hreq, String uri) {
    // The URL check runs first, so a request for an ignored URL is never marked as nested.
    RequestContext reqContext = m_confXml.shouldProcessUrl(uri,hreq);
    if (reqContext==null) {
        if (m_log.isLoggable(Level.FINE)) {
            m_log.fine("ignoring url: "+uri);                        
        }
        return null;    
    }
    // The attribute marks the request object, so a second pass through the filter on the same
    // request, such as an include or forward, is skipped. The mark stays set even when a later
    // check returns null.
    if (hreq.getAttribute("J2EEINSTRFILTER_NESTED")!=null) {
        if (m_log.isLoggable(Level.FINE)) {
            m_log.fine("---> Nested call - ignoring url: "+uri);
        }
        return null;
    }
    hreq.setAttribute("J2EEINSTRFILTER_NESTED","true");
    RequestSettings currSettings = m_confXml.getSettingsForUserAgent(hreq);
    // A user agent whose filter is disabled still passes when the global log is at FINE, so the
    // request continues to the IP check and can be traced.
    if (currSettings==null || (!currSettings.m_enableFilter && !m_log.isLoggable(Level.FINE))) {
        return null;
    }
    Logger log = currSettings.getLogger();
    // From here on, log messages go to the logger of the matched user-agent settings rather than
    // the global log.
    if (!m_confXml.isIPIncluded(hreq)) {
        if (log.isLoggable(Level.FINE)) {
            log.fine("ignoring ip: "+hreq.getRemoteAddr()+", for uri='"+uri+"'");
        }
        return null;
    }
    reqContext.setRequestSettings(currSettings);
    return reqContext;
}

@Override
public String toString() {
    return "Filter start settings read from: '" + m_configurationPath+"'" + Constants.NEW_LINE_STR +
           "The following settings has been read by the filter: " + Constants.NEW_LINE_STR + m_confXml.toString() +
           Constants.NEW_LINE_STR;
}

public String getConfXmlFileAsString() {
    // The initial capacity of 2048 only sizes the buffer, and the writer grows as the handler
    // prints its configuration.
    StringWriter sw = new StringWriter(2048);
    m_confXml.createAndPrintXml(sw);
    return sw.toString();
}

@Override
public CharEncByteSet getCharEncByteSet(String charEncName,boolean parsing) {
    // The prolog variant is used only when not parsing and a prolog was configured; parsing always
    // uses the plain set.
    return (parsing||m_charEncByteSetWithProlog==null) ?
            getCharEncByteSet(charEncName,m_charEncByteSet) : getCharEncByteSet(charEncName,m_charEncByteSetWithProlog);
}

private static CharEncByteSet getCharEncByteSet(String charEncName,CharEncByteSet[] charEncByteSet) {
    // The name is uppercased before prefix matching. The first matching slot wins, so default
    // groups take precedence over configured encodings, and null is returned when nothing matches.
    charEncName = charEncName.toUpperCase();
    for (int i=0;i<charEncByteSet.length;i++) {
        if (Utils.doesStringArrayContainsStrPrefix(charEncName,charEncByteSet[i].m_charEncNamesPrefix)) {
            return charEncByteSet[i];
        }
    }
    return null;
}

public static String translateCharEncPrefix(String prefix) {
    // Exact lookup in the first column of a two-column table; a prefix with no entry is returned
    // unchanged.
    for (int i=0;i<ENCODING_PREFIX_TRANSLATION.length;i++) {
        if (prefix.equals(ENCODING_PREFIX_TRANSLATION[i][0])) {
            return ENCODING_PREFIX_TRANSLATION[i][1];
        }
    }
    return prefix;
}

@Override
public CompBlockData getScriptBlocksByteSet(boolean parsing) {
    // Same rule as getCharEncByteSet: the prolog blocks are used only outside parsing and only
    // when they exist.
    return (parsing||m_scriptBlocksWithProlog==null) ? m_scriptBlocks : m_scriptBlocksWithProlog;
}

public boolean isAuthorizedIp(String ipStr) {
    // A null list means no restriction and authorizes every address, whereas an empty list
    // authorizes none.
    long[] authorizedIps = m_confXml.getAuthorizedIps();
    if (authorizedIps==null) {
        return true;
    }
    // The address string is converted to a long and compared exactly against each configured
    // entry.
    long ip = Utils.convertIPStrToLong(ipStr);
    for (int i=0;i<authorizedIps.length;i++) {
        if (ip == authorizedIps[i]) {
            return true;
        }
    }
    return false;
}

public String getConfigurationFile() {
    return m_configurationFile;
}

public IConfXml getConfXml() {
    return m_confXml;
}

}

/*
 * Fills the inherited settings from an ini file through IniManager, reading every key from the
 * NODE_ROOT section, and then builds a single default RequestSettings entry. readXml must run
 * before the configuration is used. The private lookup helpers work only while readXml holds the
 * manager. createAndPrintXml does nothing.
 */
package com.sydalia.ifweb.instrumentation.filters;

import com.sydalia.ifweb.Shared.IniManager;

import java.io.Writer;
import java.util.logging.Level;

public class ConfIni extends ConfBase
{

    /**
     * Non-null only during readXml.
     */
    private IniManager iniManager;
    /**
     * reads the configuration from an ini file, falling back to defaults if it cannot be read
     * @param confFileName
     * @throws Exception
     */

    public void readXml(String confFileName) throws Exception
    {
        iniManager = new IniManager();
        try
        {
            iniManager.loadFromFile(confFileName);
        }
        catch (Exception e)
        {
            // A failed load is only logged, and the lookups below still run against the manager.
            ErrorDB.warn("Error reading from ini file, using default settings", e);
        }

        // we have to fill the global settings first
        //we want to set up all the global vars

        fillGlobalSettings();

        int acc = accStrToInt(getStringGlobalValue(NODE_ACCUMULATION,USER_AGENT_DEFAULT));

        boolean parsing = getBooleanGlobalValue(NODE_PARSING,false);

        String instrumentAtTagStr = getStringGlobalValue(NODE_INSTRUMENT_AT_TAG,"html");
        boolean instrumentAfterTag = getStringGlobalValue(NODE_INSTRUMENT_AT_TAG_POSITION, VALUE_AFTER).equalsIgnoreCase(VALUE_AFTER);

        // With only one entry, ConfBase.getSettingsForUserAgent(hreq) returns it without reading
        // the User-Agent header.
        m_userAgentConf = new RequestSettings[1];

        m_userAgentConf[0] = new RequestSettings(USER_AGENT_DEFAULT,acc,m_enableFilter,parsing,false,instrumentAtTagStr,instrumentAfterTag);


        // After this point the lookup helpers would dereference null.
        iniManager = null;
    }

    private void fillGlobalSettings()
    {

        m_privateLog = getBooleanGlobalValue(NODE_PRIVATE_LOG, m_privateLog);

        if (m_privateLog)
            m_log.setLevel(Level.ALL);

        m_stdoutLog= getBooleanGlobalValue(NODE_STDOUT_LOG,m_stdoutLog);

        m_enableFilter = getBooleanGlobalValue(NODE_ENABLE, m_enableFilter);
        m_handleJsFiles = getBooleanGlobalValue(NODE_HANDLE_JS, m_handleJsFiles);
        m_strictServletApi = getBooleanGlobalValue(NODE_STRICT_SERVLET_API,m_strictServletApi);
        m_jsMimeType = getStringGlobalValue(NODE_JS_MIME_TYPE, m_jsMimeType);
        m_prologStr = getStringGlobalValue(NODE_PROLOG_STR, m_prologStr);
        m_instanceId = getStringGlobalValue(NODE_INSTANCE_ID, m_instanceId);
        m_maxParsingBytes = getIntGlobalValue(NODE_MAX_PARSING_BYTES,m_maxParsingBytes);
        m_accumulateOnParsing = getBooleanGlobalValue(NODE_ACCUMULATE_ON_PARSING, m_accumulateOnParsing);
        m_accumulateOnParsingIgnoreFlush = getStringGlobalValue(NODE_ACCUMULATE_ON_PARSING_IGNORE_FLUSH, m_accumulateOnParsingIgnoreFlush);

    }
    private String getStringGlobalValue(String key, String defVal)
    {
        //will return null if not exist
        String val = iniManager.getKeyValue(NODE_ROOT,key);
        // An empty string also yields the default, as a missing key does.
        return (val == null) ? defVal: (val.equals("")) ? defVal : val;
    }

    private int getIntGlobalValue(String key, int defVal)
    {
        //will return null if not exist
        String val = iniManager.getKeyValue(NODE_ROOT,key);
        try
        {
            // Text that is not a number falls back to the default; for max parsing bytes, "2k"
            // keeps 2048.
            return (val == null) ? defVal: (Integer.parseInt(val));
        }
        catch (NumberFormatException e)
        {
            return defVal;
        }
    }

    private boolean getBooleanGlobalValue(String key, boolean defVal)
    {
        String val = iniManager.getKeyValue(NODE_ROOT,key);
        // Boolean.valueOf gives true only for "true" in any case. "yes" or an empty value gives
        // false even when the default is true.
        return (val == null) ? defVal : Boolean.valueOf(val).booleanValue();
    }
    public void createAndPrintXml(Writer sw)  {}
}

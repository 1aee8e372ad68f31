package com.sydalia.api.retriever;

import com.sydalia.api.retriever.FocalPoint.FocalPointConfig;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.api.sharedutil.utilities.StringReplacementInfo;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * the Retriever Configuration Class<br>
 * used for retrieving configuration information.
 */
public class RetrieverConfig
{
  /**
   * path to the Retriever's Configuration folder
   */
  public static final String RETRIEVER_CONFIG_DIR = "products" + File.separator + "api"
      + File.separator + "retriever" + File.separator + "config";

  /**
   * Retriever's configuration file ending (used when creating Retriever's configuration file name)
   */
  private static final String RETRIEVER_CONFIG_FILE_ENDING = "-retriever-config.xml";
  
  /**
   * the API code used for retriever configuration instantiation in case that the product ID was <br>
   * not provided when instantiating a RetrieverConfig instance.
   */
  public static final String API_PRODUCT_ID = "psai";
  
  /**
   * The Default Retriever configuration file (used by the API code)
   */
  private static final File API_RETRIEVER_CONFIG_FILE = new File(getDefaultApiRetrieverConfigFileName());

  /**
   * retriever xml configuration: condition operand values replacements section tag name
   */
  public static final String TAG_COND_OPERAND_VAL_REPLACE = "cond-operand-values-replace";

  /**
   * retriever xml configuration - replacements section: replacement tag name
   */
  public static final String TAG_REPLACEMENT = "replacement";

  /**
   * retriever xml configuration - replacements section: pattern tag name
   */
  public static final String TAG_PATTERN = "pattern";

  /**
   * retriever xml configuration - replacements section: replace-by tag name
   */
  public static final String TAG_REPLACE_BY = "replace-by";
  
  /**
   * default logger prefix
   */
  public static final String DEFAULT_LOGGER_PREFIX = "api";
  
  /**
   * run mode: regular
   */
  public static final int REGULAR_MODE = 0;
  
  /**
   * run mode: JUnit
   */
  public static final int JUNIT_MODE = 1;
  
  /**
   * the product ID this RetrieverConfig serves
   */
  private String m_productId;

  /**
   * true - will log retrieval performance
   */
  private boolean m_needsPerformanceLog = false;

  /**
   * will specify the type of retrieval by timeframe
   */
  private String m_timeSliceType;

  /**
   * true - date grouping should be performed
   */
  private boolean m_needsDateGrouping = false;

  /**
   * true - will configure remote execution
   */
  private boolean m_needsRemoteExecution = false;

  /**
   * true - will specify that result should be rounded
   */
  private boolean m_needsRoundResult = false;

  /**
   * the filter value
   */
  private String m_filterValue = "";

  /**
   * will specify the product code
   */
  private String m_productCode;

  /**
   * will specify the installation code
   */
  private String m_installationCode;

  /**
   * the instance name
   */
  private String m_instanceName;
  
  /**
   * will specify the technology code
   */
  private String m_technologyCode;

  /**
   * will specify the timestamp field that the retriever will<br>
   * utilize for filtering response records according to the time-range that was specified in the<br>
   * request.
   */
  private String m_timeframeField;

  /**
   * will specify a custom log prefix
   */
  private String m_loggerPrefix = null;

  /**
   * will specify a custom log filename for the retriever to use
   */
  private String m_loggerFileName = null;

  /**
   * will specify a custom logger name to use by the retriever's loggers
   */
  private String m_loggerName = null;
  
  /**
   * holds all data-source short names that are enabled (configuration)
   */
  private HashMap<String, Boolean> m_enabledDatasourcesMap = new HashMap<>();
  
  /**
   * will specify the start character from which commas will be ignored<br>
   * used for retrieval queries that holds "IN" operands<br>
   * default value: empty string 
   */
  private String m_ignoreCommasStartChar = "";
  
  /**
   * will specify the end character from which commas will be ignored<br>
   * used for retrieval queries that holds "IN" operands<br>
   * default value: empty string 
   */
  private String m_ignoreCommasEndChar = "";
  
  /**
   * true - will indicate commas should be ignored (enabled in configuration)<br>
   * used for retrieval queries that holds "IN" operands
   */
  private boolean m_ignoreCommas = false;

  /**
   * true - will utilize bind variables<br>
   * false - will not utilize bind variables
   */
  private boolean m_useBindVariables = false;
  
  /**
   * holds initialization of values to be replaced in query's condition operand values
   */
  private List<StringReplacementInfo> m_condOperandValuesReplacementsList = null;

  /**
   * true - if {useFullName} should be ignored when creating retriever queries <br>
   * false - if {useFullName} should be respected when creating retriever queries <br>
   * true is the default value.
   */
  private boolean m_ignoreUseFullNamesInResourceLogic = true;
  
  /**
   * constructor for regular mode
   * 
   * @param productId the product ID this RetrieverConfig should serve
   */
  public RetrieverConfig(String productId)
  {
    this(REGULAR_MODE, productId);
  }
  
  /**
   * RetrieverConfig constructor
   * 
   * @param initializationMode the initialization
   * @param productId the product ID this RetrieverConfig should serve
   */
  public RetrieverConfig(int initializationMode, String productId)
  {
    // A null product ID falls back to the API product ID, so the instance always has a non-null ID
    // and the file name built from it never contains "null".
    if (productId != null)
    {
      m_productId = productId;
    }
    else
    {
      m_productId = API_PRODUCT_ID;
    }
    
    // Runs only after the product ID is set, because the config file name is built from it.
    initialize(initializationMode);
  }

  /**
   * initializes an instance of retriever config<br>
   * synchronized to prevent concurrent modifications of its members
   * 
   * @param initializationMode the initialization mode according to current run mode 
   */
  private synchronized void initialize(int initializationMode)
  {
    if (initializationMode == JUNIT_MODE)
    {
      initializeForJUnit();
    }
    else
    {
      // FocalPointConfig.getConfig() is called again on the next line, so the null check tests a
      // second call and not this local value.
      FocalPointConfig focalPointConfig = FocalPointConfig.getConfig();
  
      // When a FocalPointConfig exists, its values are used and the retriever's config file is
      // never read.
      if (FocalPointConfig.getConfig() != null)
      {
        // a Focal Point Config is available 
        initializeFromFocalPointConfig(focalPointConfig);
      }
      else
      {
        // we don't have FP config, the data is taken from the retriever's config file
        initializeFromRetrieverConfigFile();
      }
    }
  }

  /**
   * initializes the retriever configuration for JUnit mode
   */
  private synchronized void initializeForJUnit()
  {
    // Fixed values for JUnit runs; nothing is read from XML, so the replacements list stays null
    // and shouldReplaceWildCards() returns false.
    m_needsPerformanceLog = false;
    m_timeSliceType = "T5";
    m_needsDateGrouping = true;
    m_needsRemoteExecution = false;
    m_needsRoundResult = false;
    m_filterValue = null;
    m_productCode = "ai";
    m_installationCode = null;
    m_instanceName = null;
    m_technologyCode = null;
    m_timeframeField = null;
    m_loggerPrefix = null;
    // Logger file name and name are empty strings here, not null, and unlike file loading they are
    // not replaced by the logger prefix.
    m_loggerFileName = "";
    m_loggerName = "";
    m_useBindVariables = true;
    m_ignoreCommas = false;
    
    // by default add "pw" to enabled data sources (for JUnits)
    m_enabledDatasourcesMap.put("pw", Boolean.TRUE);
  }

  /**
   * initialize retriever config members from a FocalPointConfig instance
   * 
   * @param focalPointConfig a FocalPointConfig instance
   */
  private synchronized void initializeFromFocalPointConfig(FocalPointConfig focalPointConfig)
  {
    m_needsPerformanceLog = focalPointConfig.logPerformance();
    m_timeSliceType = focalPointConfig.getTimeSliceType();
    m_needsDateGrouping = focalPointConfig.performDateGrouping();
    m_needsRemoteExecution = focalPointConfig.getRemoteExecution();
    m_needsRoundResult = focalPointConfig.getRoundResult();
    m_filterValue = focalPointConfig.getFilterValue();
    m_productCode = focalPointConfig.getProductCode();
    m_installationCode = focalPointConfig.getInstallationCode();
    // The instance name is taken from the installation code, so both fields hold the same value in
    // this path.
    m_instanceName = focalPointConfig.getInstallationCode();
    m_technologyCode = focalPointConfig.getTechnologyCode();
    m_timeframeField = focalPointConfig.getTimeframeField();
    m_loggerPrefix = focalPointConfig.getLoggerPrefix();
    m_loggerFileName = focalPointConfig.getLoggerFilename();
    m_loggerName = focalPointConfig.getLoggerName();
    // Each of these helpers reads the same root element; initEnabledDataSourcesMap needs a
    // "data-sources" child or it throws.
    initEnabledDataSourcesMap(focalPointConfig.getConfigRootElement());
    initIgnoreCommasData(focalPointConfig.getConfigRootElement());
    m_useBindVariables = focalPointConfig.isUseBindVariables();
    initCondOperandValuesReplacements(focalPointConfig.getConfigRootElement());
    m_ignoreUseFullNamesInResourceLogic = focalPointConfig.isIgnoreUseFullNamesInResourceLogic();
  }

  /**
   * attempts to initialize the retriever config from retriever's config file<br>
   * basic data like filename etc, is taken by RetrieverConfig and not FocalPointConfig, since this <br>
   * method activates when FocalPointConfig is not available.
   */
  private synchronized void initializeFromRetrieverConfigFile()
  {
    // The product file name is computed before the try block so the catch block can log it.
    String retrieverConfigFileName = getProductRetrieverConfigFileName();
    
    try
    {
      SAXBuilder sax = new SAXBuilder();
      // do not resolve external entities or load external DTDs
      sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
      sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      sax.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

      // the config file will be the configuration file of the product since FP was not initialized.
      File retrieverConfigFile = new File(retrieverConfigFileName);
      
      // A product without its own file falls back to the default API file; if that file is missing
      // too, the build below throws.
      if (!retrieverConfigFile.exists())
      {
        // configuration file does not exist, we'll use the default file
        retrieverConfigFile = API_RETRIEVER_CONFIG_FILE;
      }
      
      // Any parse or read failure is caught below; the instance then keeps its field defaults and
      // some string fields stay null.
      Document doc = sax.build(retrieverConfigFile);
      
      initFromRootXMLElement(doc.getRootElement());
    }
    catch (Exception e)
    {
      // The error is logged with the product's file name even when the default API file was the
      // one that failed.
      Logger
          .severe("9020601", new Object[] { retrieverConfigFileName }, null);
    }
  }

  /**
   * gets the product's retriever configuration file name
   * 
   * @return the retriever's configuration file name
   */
  private String getProductRetrieverConfigFileName()
  {
    // For example, product "psai" gives "products/api/retriever/config/psai-retriever-config.xml"
    // on a system whose separator is "/".
    return RETRIEVER_CONFIG_DIR + File.separator + m_productId + RETRIEVER_CONFIG_FILE_ENDING;
  }
  
  /**
   * returns the default API retriever config file name
   * 
   * @return the default API retriever config file name
   */
  private static String getDefaultApiRetrieverConfigFileName()
  {
    return RETRIEVER_CONFIG_DIR + File.separator + API_PRODUCT_ID + RETRIEVER_CONFIG_FILE_ENDING;
  }
  
  /**
   * getter<br>
   * will also return the default logger prefix if current m_loggerPrefix is not set or an empty string
   * 
   * @return get the logger prefix
   */
  public String getLoggerPrefix()
  {
    // Both null and empty count as unset, so callers never get an empty prefix.
    if (m_loggerPrefix == null || m_loggerPrefix.equals(""))
    {
      return DEFAULT_LOGGER_PREFIX;
    }
    
    return m_loggerPrefix;
  }

  /**
   * getter
   * 
   * @return get the logger name
   */
  public String getLoggerName()
  {
    return m_loggerName;
  }

  /**
   * getter
   * 
   * @return gets the logger filename
   */
  public String getLoggerFilename()
  {
    return m_loggerFileName;
  }

  /**
   * Parse Config
   * 
   * @param tagName the name of the tag
   * @param configRootElement the root element
   * 
   * @return the tag's value
   */
  private String getSingleConfigValue(String tagName, Element configRootElement)
  {
    // Returns "" for a missing tag, so callers may call equals on the result without a null check.
    Element elem = configRootElement.getChild(tagName);
    String val = "";

    if (elem != null)
    {
      val = configRootElement.getChild(tagName).getText();
    }

    return val;
  }

  /**
   * get the configuration folder full path
   * 
   * @return the configuration folder full path
   */
  public String getConfigFolder()
  {
    return RETRIEVER_CONFIG_DIR + File.separator;
  }

  /**
   * initialize the enabledDatasourcesMap from values inside the configuration's "data-sources" tag<br>
   * each value will be represented by a key in the HashMap
   * 
   * @param configRootElement
   */
  private void initEnabledDataSourcesMap(Element configRootElement)
  {
    // Keys are lower-cased, and a duplicate entry just overwrites the same key; entries accumulate
    // and are never removed.
    Iterator<?> iter = configRootElement.getChild("data-sources").getChildren().iterator();

    while (iter.hasNext())
    {
      Element el = (Element) iter.next();

      m_enabledDatasourcesMap.put(EnhancedString.lower(el.getText()), new Boolean(true));
    }
  }

  /**
   * checks whether current dataSourceName is one of the data sources represented by the HashMap
   * 
   * @param dataSourceName the data source short name
   * 
   * @return true if current dataSourceName was found as a key in the HashMap or false otherwise
   */
  public boolean isDataSourceEnabled(String dataSourceName)
  {
    // Lower-cased the same way as on insertion, so the lookup ignores case.
    return m_enabledDatasourcesMap.containsKey(EnhancedString.lower(dataSourceName));
  }

  /**
   * initialize whatever data that relates to ignore commas<br>
   * <ol>
   * <li>should commas be ignored</li>
   * <li>from which char should the commas be ignored</li>
   * <li>to which char should the commas be ignored</li>
   * 
   * @param configRootElement
   */
  private void initIgnoreCommasData(Element configRootElement)
  {
    initIsIgnoreCommas(configRootElement);
    initIgnoreCommasStartAndEndChars(configRootElement);
  }
  
  /**
   * reads from retriever-config.xml whether commas should be ignored
   * 
   * @param configRootElement
   */
  private void initIsIgnoreCommas(Element configRootElement)
  {
    // Reset first so a missing section or a missing "enabled" child means commas are not ignored.
    m_ignoreCommas = false;
    
    if (configRootElement.getChild("ignore-nested-comma-in-in-operator") != null)
    {
      Iterator<?> iter = configRootElement.getChild("ignore-nested-comma-in-in-operator").getChildren().iterator();

      // Stops at the first "enabled" child whose text is "true"; other "enabled" children after it
      // are not read.
      while (m_ignoreCommas == false && iter.hasNext())
      {
        Element el = (Element) iter.next();

        if (el.getName().equalsIgnoreCase("enabled"))
        {
          if (el.getText().equalsIgnoreCase("true"))
          {
            m_ignoreCommas = true;
          }
        }
      }
    }
  }

  /**
   * reads from retriever-config.xml the start and end characters chars from which commas should be ignored<br>
   * used when parsing queries with the IN operator
   * 
   * @param configRootElement
   */
  private void initIgnoreCommasStartAndEndChars(Element configRootElement)
  {
    Element nestedCommasELement = configRootElement.getChild("ignore-nested-comma-in-in-operator");
    
    if (nestedCommasELement != null)
    {
      Iterator<?> iter = nestedCommasELement.getChildren().iterator();
      
      while (iter.hasNext())
      {
        Element el = (Element) iter.next();
        
        // If several start-char or end-char children exist, the last of each wins; a missing one
        // leaves the field at its default "".
        if (el.getName().equalsIgnoreCase("start-char"))
        {
          m_ignoreCommasStartChar = el.getText();
        }
        else if (el.getName().equalsIgnoreCase("end-char"))
        {
          m_ignoreCommasEndChar = el.getText();
        }
      }
    }
  }

  /**
   * getter
   * 
   * @return true if commas should be ignored or otherwise false
   */
  public boolean isIgnoreCommas()
  {
    return m_ignoreCommas;
  }
  
  /**
   * getter
   * 
   * @return the character that should specify the beginning of the area where commas should be<br>
   * ignored
   */
  public String getIgnoreCommasStartChar()
  {
    return m_ignoreCommasStartChar;
  }
  
  /**
   * getter
   * 
   * @return the character that should specify the end of the area where commas should be<br>
   * ignored
   */
  public String getIgnoreCommasEndChar()
  {
    return m_ignoreCommasEndChar;
  }
  
  /**
   * initialize members from a given root XML element
   * 
   * @param configRootElement the root XML element (of configuration file)
   */
  private void initFromRootXMLElement(Element configRootElement)
  {
    // Only the text "true", in any case, enables a flag; any other value or a missing tag leaves
    // it off.
    m_needsPerformanceLog = getSingleConfigValue("log-performance", configRootElement)
        .equalsIgnoreCase("true");

    m_timeSliceType = getSingleConfigValue("time-slice-type", configRootElement);

    // A missing or empty time-slice-type falls back to "T5", the same value JUnit mode uses.
    if (m_timeSliceType.equals(""))
    {
      m_timeSliceType = "T5";
    }

    String val = getSingleConfigValue("date-grouping", configRootElement);

    if (val.equalsIgnoreCase("true"))
    {
      m_needsDateGrouping = true;
    }

    val = getSingleConfigValue("remote-execution", configRootElement);

    if (val.equalsIgnoreCase("true"))
    {
      m_needsRemoteExecution = true;
    }

    val = getSingleConfigValue("round-numbers", configRootElement);

    if (val.equalsIgnoreCase("true"))
    {
      m_needsRoundResult = true;
    }

    m_filterValue = getSingleConfigValue("filter-value", configRootElement);

    m_productCode = getSingleConfigValue("product-code", configRootElement);

    if (m_productCode.equals(""))
    {
      m_productCode = "SP";
    }

    m_installationCode = getSingleConfigValue("installation-code", configRootElement);

    if (m_installationCode.equals(""))
    {
      m_installationCode = "FP";
    }

    m_instanceName = getSingleConfigValue("instance-name", configRootElement);

    if (m_instanceName.equals(""))
    {
      // An empty instance name is kept as null, unlike the other codes, which get fixed defaults.
      m_instanceName = null;
    }
    
    m_technologyCode = getSingleConfigValue("technology-code", configRootElement);

    if (m_technologyCode.equals(""))
    {
      m_technologyCode = "SP";
    }

    m_timeframeField = getSingleConfigValue("timeframe-field", configRootElement);

    if (m_timeframeField.equals(""))
    {
      m_timeframeField = "DATESTAMP";
    }

    // The prefix may stay empty here; getLoggerPrefix() then supplies the default "api".
    m_loggerPrefix = getSingleConfigValue("log-prefix", configRootElement);

    m_loggerFileName = getSingleConfigValue("log-filename", configRootElement);

    // With no log-filename, the file name becomes the logger prefix, e.g. "api" when log-prefix is
    // also missing.
    if (m_loggerFileName.equals(""))
    {
      m_loggerFileName = getLoggerPrefix();
    }

    m_loggerName = getSingleConfigValue("log-name", configRootElement);

    if (m_loggerName.equals(""))
    {
      m_loggerName = getLoggerPrefix();
    }

    String useBindVariablesStr = getSingleConfigValue("bind-variables", configRootElement);
    // This flag is switched on by "ON", not "true", in any case.
    if (useBindVariablesStr.equalsIgnoreCase("ON"))
    {
      m_useBindVariables = true;
    }
    
    String ignoreUseFullNamesInResourceLogicStr = getSingleConfigValue("ignore-use-full-names-in-resource-logic", configRootElement);
    // Only the text "false" turns this off; a missing tag keeps the default true.
    if (ignoreUseFullNamesInResourceLogicStr.equalsIgnoreCase("false"))
    {
      m_ignoreUseFullNamesInResourceLogic = false;
    }
    
    // These run after the scalar fields; the data-sources section must exist or this throws and
    // the catch in initializeFromRetrieverConfigFile logs it.
    initEnabledDataSourcesMap(configRootElement);
    initIgnoreCommasData(configRootElement);
    initCondOperandValuesReplacements(configRootElement);
  }

  /**
   * getter
   * 
   * @return the value of a flag that specifies whether we should support date grouping
   */
  public boolean isNeedsDateGrouping()
  {
    return m_needsDateGrouping;
  }

  /**
   * getter
   * 
   * @return the filter value
   */
  public String getFilterValue()
  {
    return m_filterValue;
  }

  /**
   * getter
   * 
   * @return the installation code
   */
  public String getInstallationCode()
  {
    return m_installationCode;
  }

  /**
   * getter
   * 
   * @return the instance name
   */
  public String getInstanceName()
  {
    return m_instanceName;
  }

  /**
   * getter
   * 
   * @return the value of a flag that specifies whether we should log performance
   */
  public boolean isNeedsPerformanceLog()
  {
    return m_needsPerformanceLog;
  }

  /**
   * getter
   * 
   * @return the product ID of this RetrieverConfig instance
   */
  public String getProductId()
  {
    return m_productId;
  }

  /**
   * getter
   * 
   * @return the value of a flag that specifies whether we should perform remote execution
   */
  public boolean isNeedsRemoteExecution()
  {
    return m_needsRemoteExecution;
  }

  /**
   * getter
   * 
   * @return the value of a flag that specifies whether we should perform round results
   */
  public boolean isNeedsRoundResult()
  {
    return m_needsRoundResult;
  }

  /**
   * getter
   * 
   * @return the timeframe field
   */
  public String getTimeframeField()
  {
    return m_timeframeField;
  }

  /**
   * getter
   * 
   * @return the type of time slice
   */
  public String getTimeSliceType()
  {
    return m_timeSliceType;
  }

  /**
   * getter 
   * 
   * @return the product code
   */
  public String getProductCode()
  {
    return m_productCode;
  }

  /**
   * getter
   * 
   * @return get the technology code
   */
  public String getTechnologyCode()
  {
    return m_technologyCode;
  }

  /**
   * getter
   * 
   * @return true - if we should utilize bind variables<br>
   * false - if we should not.
   */
  public boolean isUseBindVariables()
  {
    return m_useBindVariables;
  }

  /**
   * setter 
   * 
   * @param bindVariables
   */
  public void setUseBindVariables(boolean bindVariables)
  {
    m_useBindVariables = bindVariables;
  }
  
  /**
   * gets all the replacements that should be performed on _v in resource configuration
   * 
   * @param configRootElement the configuration file's root element
   */
  private void initCondOperandValuesReplacements(Element configRootElement)
  {
    // find the root element for the replacements lists
    Element replacementsElem = configRootElement.getChild(TAG_COND_OPERAND_VAL_REPLACE);
    
    // Without the section the list stays null; with an empty section it is an empty list, and
    // shouldReplaceWildCards() returns false for both.
    if (replacementsElem != null)
    {
      // find all the elements that represent a single replacement
      List<?> replacementElementsList = replacementsElem.getChildren(TAG_REPLACEMENT);
      
      // initialize a list in the size of replacements list
      m_condOperandValuesReplacementsList = new ArrayList<>(replacementElementsList.size());
      Iterator<?> replacementsIterator = replacementElementsList.iterator();
      
      while (replacementsIterator.hasNext())
      {
        Element replacementElem = (Element) replacementsIterator.next();
        
        // getChildText yields null for a missing child, so a replacement may hold a null pattern
        // or replace-by value.
        String pattern = replacementElem.getChildText(TAG_PATTERN);
        String replaceBy = replacementElem.getChildText(TAG_REPLACE_BY);
        
        m_condOperandValuesReplacementsList.add(new StringReplacementInfo(pattern, replaceBy));
      }
    }
  }
    
  /**
   * checks whether we should replace any wildcards or not
   * 
   * @return true - if there are any replacements in the list or otherwise false
   */
  public boolean shouldReplaceWildCards()
  {
    // Null and empty both mean no replacements, so callers should check this before using
    // getOperandReplacements().
    return m_condOperandValuesReplacementsList != null && !m_condOperandValuesReplacementsList.isEmpty();
  }
  
  /**
   * gets all replacements that should be performed on _v in resource configuration
   * 
   * @return the list of replacements
   */
  public List<StringReplacementInfo> getOperandReplacements()
  {
    // Returns the field itself, which may be null when no replacements section was read.
    return m_condOperandValuesReplacementsList;
  }

  /**
   * get whether {useFullName} should be ignored in resource logic or not
   * 
   * @return true if {useFullName} should be ignored or otherwise false
   */
  public boolean isIgnoreUseFullNamesInResourceLogic()
  {
    return m_ignoreUseFullNamesInResourceLogic;
  }
}

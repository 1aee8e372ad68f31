/*
 * Removes a product's database schema. Connection settings come either from console prompts
 * (manual mode) or from a parameter stream or the installed-parameters manager. An XML control
 * file then lists the DDML files, uninstall classes and service commands to process. removeSchema
 * runs the steps in a fixed order: read parameters, read the control file, drop objects over JDBC,
 * then rename the control file. Each step returns false to stop the run. The DDML entries are kept
 * in four parallel lists that getObjects appends to together and removeEntireSchema reads by
 * index, and progress goes to m_outputHandler on a 0 to 100 scale.
 */
package com.sydalia.shared.dbms.install;

import com.sydalia.shared.connectionpool.ConnectionPoolsDefinition;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.dbms.dbUtility.DBUtility;
import com.sydalia.shared.dbms.utils.DBTypes;
import com.sydalia.shared.dbms.utils.InstallParamsManager;
import com.sydalia.shared.dbms.utils.InvalidDbmsTypeException;
import com.sydalia.shared.dbms.utils.JdbcUrlBuilder;
import com.sydalia.shared.ddml.DdmlFileReader;
import com.sydalia.shared.ddml.exceptions.SqlDetailException;
import com.sydalia.shared.ddml.tables.Tables;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.install.ParametersReader;
import com.sydalia.shared.util.install.PasswordReader;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.setup.ScriptOutputHandler;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.string.StringUtil;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * This class is an implementation of the I3 schema uninstaller.
 * It fetches the DDML and removes the tables/triggers/procedures/functions that were
 * defined in them from the database.
 *
 */
public class SchemaUnInstaller {
  
  //Parameters
  private InputStream m_in;
  /**
   * Passed only to ParametersReader together with m_in, so it is used only when a parameter stream
   * was supplied.
   */
  private PrintStream m_out;

  /**
   * Connection settings are filled by one of the two parameter methods and later combined into
   * JDBC URLs by removeEntireSchema and getConnectionFromDriver.
   */
  private String m_host = null;
  /**
   * Database name: getConnectionFromDriver uses it only for the oracle and udb types, while
   * removeEntireSchema always passes it as the database.
   */
  private String m_sid = null;
  private String m_srvName = null;
  /**
   * Kept as text and parsed with Integer.parseInt when a URL is built. For MSSQL neither parameter
   * method sets it, so removeEntireSchema uses port 0.
   */
  private String m_port = null;
  /**
   * Set for MSSQL in both parameter paths and, in the non-interactive path, also for udb.
   */
  private String m_instanceName = null;
  /**
   * Both parameter methods copy these from m_userid and m_password. They stay separate fields so
   * that DBA-owned DDML entries and the oracle branch of getConnectionFromDriver can select them.
   */
  private String m_dbaUserid = null;
  private String m_dbaPassword = null;
  private String m_userid = null;
  /**
   * The MSSQL and udb checks in the parameter methods ignore case. getConnectionFromDriver uses
   * equals, so only the exact values "oracle" and "udb" select its port and SID branch. The value
   * also becomes part of the control-file name exactly as given.
   */
  private String m_dbmsType = null;
  private String m_password = null;
  /**
   * removeServices runs service commands only when this equals "Windows", ignoring case.
   */
  private String m_osFlavor = null;
  /**
   * May arrive null from the constructor. Manual mode then asks the user through getProduct, and
   * the non-interactive path replaces it with the stream's "product" value when there is one.
   */
  private String m_requestedProduct = null;
  /**
   * Starts true and is replaced by a DBUtility query before any DDML file is read. Each
   * DdmlFileReader receives it.
   */
  private boolean m_usePartitions = true;
  /**
   * Only setInputParameters queries this, so in manual mode it is still null when handed to
   * DdmlFileReader.
   */
  protected String m_dbmsVersion = null;
  /**
   * Optional in manual mode and never set by setInputParameters, so it can reach DdmlFileReader
   * and the drop calls as null.
   */
  private String m_installationType = null;

  //DDML properties
  private String m_ddmlName = null;
  /**
   * Lower-case in manual mode and upper-case in the non-interactive path. Its later uses are
   * equalsIgnoreCase("pw"), a lower-cased file name, and the product argument given to uninstall
   * classes.
   */
  private String m_shortDdmlName = null;
  /**
   * Map returned by the parameter source. The parameter methods add pwd and file_separator to it,
   * and it is then passed to every DdmlFileReader.
   */
  private Map<String, String > m_parameters = null;
  
  //flags
  private boolean m_dbaConnected = false;
  
  /**
   * Loaded and registered with DriverManager at the start of removeEntireSchema.
   */
  private Driver m_driver = null;
  /**
   * Built once in removeEntireSchema and reused for every connection opened there, including the
   * reconnects when the DDML user changes.
   */
  private String m_url = null;
  /**
   * Chosen by the caller. True reads settings interactively through setManualInputParameters,
   * false uses setInputParameters.
   */
  private boolean m_manualMode = false;
  private Logger m_logger;
  
  //containers
  private ArrayList<Tables> m_tables;
  /**
   * Index i in m_tables, this list, m_users and m_products always describes the same DDML element,
   * because getObjects appends to all four together.
   */
  private ArrayList<String> m_uninstall_descriptions;
  /**
   * Each entry is exactly "DBA" or "regular", as normalized in getObjects.
   */
  private ArrayList<String> m_users;
  /**
   * Holds the element's product-name attribute, or "?" when it is absent.
   */
  private ArrayList<String> m_products;
  
  /**
   * uninstall-class elements from the control file. Their count is part of the divisor used to
   * split progress in removeEntireSchema.
   */
  private List<Element> m_uninstallClasses;
  /**
   * uninstall-service elements, run as OS commands by removeServices.
   */
  private List<Element> m_serviceClasses;
  
  /**
   * Default DBMS version handed to the drop calls. removeEntireSchema overwrites it from the
   * registry, and because it is static the value is shared by every instance.
   */
  private static String m_dbVersion = "9.0";
  
  private static final String UNINSTALL_DESC_ATTR = "uninstall-description";
  private static final String STEP_UNINSTALL = "DROP";
  private static final String EVENT_UNINSTALL = "UNINSTALL";
  private static final String UNINSTALL_CALSS_TAG = "uninstall-class";
  private static final String UNINSTALL_SERVICE_TAG = "uninstall-service";

  /**
   * SAX parser class given to each DdmlFileReader. readDdmlFiles passes the same class name as a
   * literal to its own builder.
   */
  private static final String DEFAULT_SAX_DRIVER_CLASS = "org.apache.xerces.parsers.SAXParser";
  
  //XML document builder
  private SAXBuilder m_builder;
  
  /**
   * Reports the progress status of the uninstall command.
   */
  protected ScriptOutputHandler m_outputHandler = new ScriptOutputHandler(Boolean.valueOf(true));
  
  /**
   * Constructor
   * @param iIn - input stream
   * @param iOut - output streamm
   * @param iManualMode - manual mode
   * @param requestedProduct - requeste product
   */
  public SchemaUnInstaller(InputStream iIn, PrintStream iOut, boolean iManualMode,
      String requestedProduct) {
    // m_uninstallClasses and m_serviceClasses are not created here. Only readDdmlFiles assigns
    // them, so removeEntireSchema must run after it.
    m_manualMode = iManualMode;
    m_in = iIn;
    m_out = iOut;
    m_tables = new ArrayList<>();
    m_uninstall_descriptions = new ArrayList<>();
    m_users = new ArrayList<>();
    m_requestedProduct = requestedProduct;
    m_products = new ArrayList<>();
      // One logger is loaded per instance and shared by every step.
      m_logger =
        LogService.loadLogger("com.sydalia.shared.dbms.install", null, "IN", "INBA", null, null,
            false, null);
    m_outputHandler.setSetupMode(true);
  }
  
  /**
   * Method to report error messages.
   * 
   * @param message The message indicating the error.
   */
  private void reportError(UiMessage message) {
    
    // Every failure path in this class calls this before returning false, so the user sees why the
    // run stopped.
    m_outputHandler.reportProgressError(message);
  }
  
  /**
   * Reads the parameters of the UI and creates a configuration map.
   * @return true if the parameters read OK.
   */
  private boolean setManualInputParameters() {
    m_logger.fine("inside setManualInputParameters");
    try {
      // InstallParamsManager can throw PssInternalException here or inside getProduct. That
      // failure is reported as message 8532 with a fixed registry file path.
      InstallParamsManager ipm = new InstallParamsManager(true);
      m_parameters = ipm.getParams();
      
      // The product is chosen interactively only when the constructor received none.
      if (m_requestedProduct == null) {
        m_requestedProduct = getProduct();
        m_logger.fine("setManualInputParameters - product: " + m_requestedProduct);
      }
      else {
        m_logger.fine("setManualInputParameters - product: " + m_requestedProduct);
      }
    }
    catch (PssInternalException re) {
      UiMessage message = new UiMessage(8532, "Unable to create new installation file %file%");
      message.setParameterSafe("file", "products/i3fp/registry/products/pw/focalpoint.xml");
      reportError(message);
      return false;
    }
    
    if (m_parameters == null) {
      m_logger.fine("setManualInputParameters - null parameters");
      return false;
    }
    
    // Both values come from JVM system properties and overwrite any entries of the same name in
    // the map.
    m_parameters.put("pwd", System.getProperty("user.dir"));
    m_parameters.put("file_separator", System.getProperty("file.separator"));
    
    
    // Each setting below follows one pattern. A value present in the map is echoed and used as is,
    // and a missing one is prompted for. Only a typed dbms value is passed through
    // EnhancedString.upper, so a value taken from the map keeps its original case.
    if ((m_dbmsType = m_parameters.get("dbms")) == null) {
      String prompt = getPrompt("Dbms Type(MSSQL\\ORALCE): ");
      m_dbmsType = EnhancedString.upper(prompt);
    } else {
      System.out.println("Dbms Type: " + m_dbmsType);
    }
    m_logger.fine("setManualInputParameters - dbmsType: " + m_dbmsType);

    // There is no prompt for installation type, so it stays null when the map lacks it.
    if ((m_installationType = m_parameters.get("installation_type")) != null) {
      System.out.println("Installation Type: " + m_installationType);
    }
    m_logger.fine("setManualInputParameters - installationType: " + m_installationType);

    if ((m_host = m_parameters.get("db_server")) == null) {
      m_host = getPrompt("Host: ");
    } else {
      System.out.println("Host: " + m_host);
    }
    m_logger.fine("setManualInputParameters - host: " + m_host);

    if ((m_sid = m_parameters.get("sid")) == null) {
      m_sid = getPrompt("Database Name: ");
    }
    else {
      System.out.println("Database Name: " + m_sid);
    }
    
    // The service name is optional and never prompted for.
    m_srvName = m_parameters.get("service_name");
    
    // MSSQL asks for an instance name and leaves m_port null. Every other type asks for a port
    // instead.
    if (m_dbmsType.equalsIgnoreCase("MSSQL")) {
      if ((m_instanceName = m_parameters.get("instanceName")) == null) {
        m_instanceName = getPrompt("Instance Name: ");
      } else {
        System.out.println("Instance Name: " + m_instanceName);
      }
    } else {
      if ((m_port = m_parameters.get("port")) == null) {
        m_port = getPrompt("Port: ");
      } else {
        System.out.println("Port: " + m_port);
      }
    }

    if ((m_userid = m_parameters.get("userid")) == null) {
      m_userid = getPrompt("User: ");
    }
    else {
      System.out.println("User: " + m_userid);
    }

    // A typed password is read twice and checked for a match. A stored one is passed through
    // I3Encrypt.decrypt, and if decryption throws, the stored text is used unchanged.
    if ((m_password = m_parameters.get("password")) == null) {
      m_password = PasswordReader.readAndVerifyPassword("Please enter password: ", "Please retype Password: ",
              "Passwords do not match!");
    }
    else {
      System.out.println("Password: *********");
      
      try {
        m_password = new I3Encrypt().decrypt(m_password);
      }catch(Exception e) {
        //nothing to do
      }
    }
    
    // Both paths use the same account for DBA and regular entries.
    m_dbaUserid = m_userid;
    m_dbaPassword = m_password;
    
    if ((m_osFlavor = m_parameters.get("os_flavor")) == null) {
      m_osFlavor = getPrompt("Operating System (W-Windows/O-Other): ");
      // An empty answer is asked for again. An "O" answer is
      // kept exactly as typed rather than normalized to a single word.
      while (m_osFlavor.isEmpty() || (!m_osFlavor.substring(0,1).equalsIgnoreCase("W") && !m_osFlavor.substring(0,1).equalsIgnoreCase("O"))) {
        m_osFlavor = getPrompt("Invalid Operating System.\nOperating System (W-Windows/O-Other): ");
      }
      // Only typed answers are normalized. For example, "w" or "win" becomes "Windows", while a
      // map value must already read "windows" in some case for removeServices to run.
      if (m_osFlavor.substring(0,1).equalsIgnoreCase("W")) {
        m_osFlavor = "Windows";
      }
    }
    else {
      System.out.println("OS Flavor: " + m_osFlavor);
    }
    
    //get the connection from the driver directly
    Connection tempConn = null;
    try {
      // A short-lived connection is opened only to ask whether partitioning is in use. Any failure
      // returns false, including the connection error that getConnectionFromDriver has already
      // reported, and the finally block always closes the connection.
      tempConn = getConnectionFromDriver();
      DBUtility dbUtill = DBUtility.handlerFactory(m_dbmsType);
      m_usePartitions = dbUtill.isUsedPartition(tempConn);
    }
    catch(Exception e) {
      return false;
    }
    finally {
      if (tempConn != null) {
        try {
          tempConn.close();
          tempConn = null;
        }catch(Exception e) {
          //nothing to do
        }
      }
    }
    
    if (m_usePartitions)
      System.out.println("The installation was made with the partitioning option");
    else
      System.out.println("The installation was made without the partitioning option");
    
    // For product "pw" and dbms "MSSQL", the name becomes m_ddmlFolder + "pw_MSSQL_ddmls.xml". The
    // product is lower-cased, but the dbms keeps the case it was given.
    m_ddmlName = EnhancedString.upper(m_requestedProduct);
    m_shortDdmlName = EnhancedString.lower(m_ddmlName);
    
    m_ddmlName = BaseSchemaInstaller.m_ddmlFolder+m_shortDdmlName + "_" + m_dbmsType + "_" + "ddmls.xml";
    
    System.out.println("Ddml Name: " + m_ddmlName);
    return true;
  }
 
  /**
   * Reads the parameters of the UI and creates a configuration map.
   * @return true if the parameters read OK.
   */
  protected boolean setInputParameters() {
    m_logger.fine("starting setInputParameters for SchemaUnInstaller");
    String inputStreamProduct = null;
    // Two sources are possible. ParametersReader parses the supplied stream, which may also name a
    // product. Without a stream, the installed parameters are used as in manual mode.
    if (m_in != null) {
      m_logger.fine("input stream is not null");
      m_parameters = ParametersReader.getParameterAsMap(m_in, m_out);
      inputStreamProduct = m_parameters.get("product");
    }
    else {
      m_logger.fine("input stream is null");
      try {
        InstallParamsManager ipm = new InstallParamsManager(true);
        m_parameters = ipm.getParams();
      }
      catch (PssInternalException e) {
        m_logger.fine("unable to create the parameters object");
        UiMessage message = new UiMessage(8532, "Unable to create new installation file %file%");
        message.setParameterSafe("file", "products/i3fp/registry/products/pw/focalpoint.xml");
        reportError(message);
        return false;
      }
    }

    if (m_parameters == null) {
      m_logger.fine("the parameters are null - exit");
      return false;
    }

    // These three entries are always added after reading, overwriting any values of the same name
    // from the source.
    m_parameters.put("pwd", System.getProperty("user.dir"));
    m_parameters.put("file_separator", System.getProperty("file.separator"));
    m_parameters.put("pwVersion", "PW-I3V80-20070101");

    
    // Unlike manual mode, there are no prompts here. Each missing required value is reported as
    // message 11100 with a detail text and ends the method with false. Note that the host key here
    // is "host", not "db_server".
    if ((m_dbmsType = m_parameters.get("dbms")) == null) {
      UiMessage message = new UiMessage(11100);
      message.setParameterSafe("details", "Error getting dbms for installing schema");
      reportError(message);
      return false;
    }
    m_logger.fine("DBMS: " + m_dbmsType);

    if ((m_host = m_parameters.get("host")) == null) {
      UiMessage message = new UiMessage(11100);
      message.setParameterSafe("details", "Error getting host for installing schema");
      reportError(message);
      return false;
    }
    m_logger.fine("HOST: " + m_host);

    if ((m_sid = m_parameters.get("sid")) == null) {
      UiMessage message = new UiMessage(11100);
      message.setParameterSafe("details", "Error getting sid for installing schema");
      reportError(message);
      return false;
    }
    m_logger.fine("SID: " + m_sid);
    
    m_srvName = m_parameters.get("service_name");
    // udb needs an instance name here and then also falls into the port branch below, so a udb run
    // requires both instanceName and port.
    if (m_dbmsType.equalsIgnoreCase("udb")) {
      
      if ((m_instanceName = m_parameters.get("instanceName")) == null) {
        UiMessage message = new UiMessage(11100);
        message.setParameterSafe("details", "Error getting instanceName for uninstalling schema");
        reportError(message);
        return false;
      }
      m_logger.fine("INSTANCE_NAME: " + m_instanceName);
    }
    
    if (m_dbmsType.equalsIgnoreCase("MSSQL")) {
      if ((m_instanceName = m_parameters.get("instanceName")) == null) {
        UiMessage message = new UiMessage(11100);
        message.setParameterSafe("details", "Error getting instanceName for installing schema");
        reportError(message);
        return false;
      }
      m_logger.fine("INSTANCE_NAME: " + m_instanceName);
    }
    else {
      if ((m_port = m_parameters.get("port")) == null) {
        UiMessage message = new UiMessage(11100);
        message.setParameterSafe("details", "Error getting port for installing schema");
        reportError(message);
        return false;
      }
      m_logger.fine("PORT: " + m_port);
    }

    if ((m_userid = m_parameters.get("userid")) == null) {
      UiMessage message = new UiMessage(11100);
      message.setParameterSafe("details", "Error getting userid for installing schema");
      reportError(message);
      return false;
    }
    m_logger.fine("USERID: " + m_userid);

    // The password is used exactly as read, with no decryption step in this path.
    if ((m_password = m_parameters.get("password")) == null) {
      UiMessage message = new UiMessage(11100);
      message.setParameterSafe("details", "Error getting password for installing schema");
      reportError(message);
      return false;
    }

    //the dba userid and password are the same as the userid and password
    m_dbaUserid = m_userid;
    m_dbaPassword = m_password;

    if ((m_osFlavor = m_parameters.get("os_flavor")) == null) {
      UiMessage message = new UiMessage(11100);
      message.setParameterSafe("details", "Error getting os_flavor for installing schema");
      reportError(message);
      return false;
    }

    //now we need to override the product to uinstall
    m_logger.fine("inputStreamProduct: " + inputStreamProduct);
    m_logger.fine("m_requestedProduct: " + m_requestedProduct);
    // A product named in the stream overrides the constructor's product. For example, stream
    // product "pw" gives m_requestedProduct "pw" and m_shortDdmlName "PW", and the file name below
    // is built from its lower-case form.
    if (inputStreamProduct != null) {
      m_shortDdmlName = EnhancedString.upper(inputStreamProduct);
      m_requestedProduct = inputStreamProduct;
    }
    else {
      m_shortDdmlName = EnhancedString.upper(m_requestedProduct);
    }
    m_logger.fine("m_shortDdmlName: " + m_shortDdmlName);
    
    //get the connection from the driver directly
    Connection tempConn = null;
    // As in manual mode, a temporary connection decides partitioning. It also reads the DBMS
    // version for DdmlFileReader, and the connection is closed in finally whether or not these
    // calls succeed.
    try {
      tempConn = getConnectionFromDriver();
      DBUtility dbUtill = DBUtility.handlerFactory(m_dbmsType);
      m_usePartitions = dbUtill.isUsedPartition(tempConn);
      m_dbmsVersion = ConnectionPoolsDefinition.getInstance().getDbmsVersion(tempConn, m_dbmsType);
    }
    catch(Exception e) {
      return false;
    }
    finally {
      if (tempConn != null) {
        try {
          tempConn.close();
          tempConn = null;
        }catch(Exception e) {
          //nothing to do
        }
      }
    }

    m_logger.fine("USE_PARTITIONS: " + m_usePartitions);
    m_logger.fine("DBMS_VERSION: " + m_dbmsVersion);

    //The ddml file name is built from the product, the dbms and the ddml file suffix
    String sn = EnhancedString.lower(m_shortDdmlName);
    m_ddmlName = BaseSchemaInstaller.m_ddmlFolder+sn + "_" + m_dbmsType + "_" + "ddmls.xml";
    m_logger.fine("m_ddmlName: " + m_ddmlName);
    
    //prepare password exclusion set
    HashSet<String> exclude = new HashSet<>();
    exclude.add("dbapassword");
    exclude.add("password");
    
    return true;
  }

  /**
   * Builds a prompt with one label per installed product key, in key-set order, then reads a
   * number that selects a key by position. The labels carry no numbers, so the first label is 0.
   * For example, with two installed keys, typing 1 returns the second key in the same iteration
   * order used for the prompt. Any InstallParamsManager failure propagates as
   * PssInternalException.
   */
  public String getProduct() throws PssInternalException {
    int productNumber = 0;
    String prompt = new String("product ( ");
    InstallParamsManager ipm = new InstallParamsManager(true);
    HashMap<String, String> installedProducts = ipm.getInstalled();
    for (String name : installedProducts.keySet()) {
      if (name.startsWith("pw"))
        prompt += "-PMDB ";
      else if (name.startsWith("pu") || name.startsWith("pf"))
        prompt += "-Inform/Alerts ";
      else if (name.startsWith("fs"))
        prompt += "-Foresight ";
      else if (name.startsWith("or"))
        prompt += "-Indepth/Oracle ";
      else if (name.startsWith("sq"))
        prompt += "-Indepth/SQL Server ";
      else if (name.startsWith("sp"))
        prompt += "-Indepth/SAP ";
      else if (name.startsWith("ww"))
        prompt += "-Indepth/Web ";
      else if (name.startsWith("je"))
        prompt += "-Indepth/J2EE ";
      else if (name.startsWith("is_"))
        prompt += "-Insight ";
      else if (name.startsWith("isor"))
        prompt += "-Insight/Oracle ";
      else if (name.startsWith("issq"))
        prompt += "-Insight/SQL server ";
      else if (name.startsWith("issp"))
        prompt += "-Insight/SAP ";
      else if (name.startsWith("isww"))
        prompt += "-Insight/Web ";
      else
        prompt += "-" + name.substring(0,2) + " ";
    }
    prompt += " ): ";
    boolean ok = false;
    while (!ok) {
      // getPrompt returns "" at end of input. parseInt then throws, the exception is swallowed,
      // and the prompt is shown again.
      String productNo = getPrompt(prompt);
      try {
        productNumber = Integer.parseInt(productNo);
        // The number picks a key by position in the key set. The loop repeats until the input parses
        // to a value from 0 to size-1, so with no installed products it never ends.
        if (productNumber >= 0 && productNumber < installedProducts.size())
          ok = true;
      }
      catch (Exception e) {}
    }
    // A new list over the same unchanged key set keeps the order used for the labels, so the index
    // matches the label the user counted.
    return new ArrayList<>(installedProducts.keySet()).get(productNumber);
  }

  /**
   * Reads ddml file specified in the property file and stores the results to be used
   * later as input
   */
  private boolean readDdmlFiles() 
  {
    
    // A new builder is created on each call, using the named SAX parser class.
    m_builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
    
    Document doc = null;
    try {
      File ddmlFile = null;
      ddmlFile = new File(m_ddmlName);

     // A missing control file is reported as a completed removal at 100% and then returns false.
     // removeSchema therefore stops without touching the database, which is also what a repeat run
     // sees after removeControlFiles has renamed the file.
     if(!ddmlFile.exists()){
          
          m_outputHandler.reportProgress(100, 100, STEP_UNINSTALL, "END", "Schema removal completed successfully.");
          return false;
      } 
      doc = m_builder.build(ddmlFile);
    }
    catch (PssInternalException exp) {
      // Only the reportProgress call in the try block throws PssInternalException. When it does,
      // the run stops without a message.
      return false;
    }
    catch (JDOMException e) {        
        //an unparsable control file is reported as a completed removal
        try {
          m_outputHandler.reportProgress(100, 100, STEP_UNINSTALL, "END", "Schema removal completed successfully.");
        } catch (PssInternalException exp) {
          
        }
        return false;
    }
    catch (IOException e) {
      // I/O failures are reported as message 8533, with newlines in the exception text replaced by
      // spaces so the message stays on one line.
      UiMessage message = new UiMessage(8533, "Unable to read installation control file: %file%. The following error occurred: %message%.");
      message.setParameterSafe("file", m_ddmlName);
      message.setParameterSafe("message", StringUtil.findAndReplace(e.getMessage(), "\n", " "));
      reportError(message);
      return false;
    }
    
    //create the document's root element
    Element root = doc.getRootElement();
    // The control file must have ddml-files as its root. Any other root ends the run with message
    // 8534.
    if (!root.getName().equals("ddml-files")) {
      UiMessage message = new UiMessage(8534, "Invalid root element found in installation control file: %file%.");
      message.setParameterSafe("file", m_ddmlName);
      reportError(message);
      return false;
    }
    
    //create the schema element list
    List<Element> filesList = XmlUtility.getChildren(root, "pw-ddml-file");
        
    //now read all the ddml files and extract the required data from them
    if (!getObjects(filesList)) {
      return false;
    }
    
    // pw-ddml-file entries are read before ps-ddml-file entries. Their entries therefore come
    // first in the parallel lists and are dropped first by removeEntireSchema.
    filesList.clear();
    filesList = XmlUtility.getChildren(root, "ps-ddml-file");
    
    //now read all the ddml files and extract the required data from them
    if(!getObjects(filesList)){
      return false;
    }    
    
    // Neither list is checked for null before removeEntireSchema uses its size.
    m_uninstallClasses = XmlUtility.getChildren(root, UNINSTALL_CALSS_TAG);
    
    m_serviceClasses = XmlUtility.getChildren(root, UNINSTALL_SERVICE_TAG);
    
    return true;
  }
  
  /**
   * 
   * @param filesList - the list of files
   * @return - true on success false of failure
   */
  private boolean getObjects(List<Element> filesList) 
  {
  
    // Each element is kept when its event attribute is missing or equals "UNINSTALL" in any case.
    // For example, event="INSTALL" is skipped, while a missing attribute is processed.
    Iterator<Element> i = filesList.iterator();
    Element element;
    DdmlFileReader reader;
    ByteArrayOutputStream ddmlLog;
    String event;
    boolean skip;
    while (i.hasNext()) {
      element = i.next();
      
      //check the 'event' attribute. Use only elements that have the needed value...
      skip = false;
      event = element.getAttributeValue("event");
      if (event != null && !event.equalsIgnoreCase(EVENT_UNINSTALL)) {
        skip = true;
      }
      if (!skip) {
        reader = null;
        ddmlLog = null;
        try {
          // Each element gets its own reader, whose diagnostics are written into an in-memory
          // buffer. That buffer is read only to build the invalid-tables error text. The file path
          // is m_ddmlFolder plus the element's name attribute.
          reader = new DdmlFileReader(DEFAULT_SAX_DRIVER_CLASS, m_parameters, m_dbmsType, m_usePartitions, m_installationType, m_dbmsVersion);
          ddmlLog = new ByteArrayOutputStream();
          PrintStream ddmlPrint = new PrintStream(ddmlLog);
          reader.read(BaseSchemaInstaller.m_ddmlFolder+element.getAttributeValue("name"), null, ddmlPrint);
        }
        catch (Exception e) 
        {
          // Any exception while reading one DDML file stops the whole collection. Entries already
          // appended stay in the lists, but removeSchema never reaches the drop step.
          UiMessage message = new UiMessage(11100);
          message.setParameterSafe("details", "Error: Encountered the following exception while reading the DDML file \"" + element.getAttributeValue("name") + "\":" + e.getMessage());
          reportError(message);
          return false;
        }
        
        //invalid tables mean the ddml file could not be read correctly
        if( !reader.getTables().isValid() )
        {
           // Invalid tables are reported together with the reader's buffered output, which is the
           // only place the read diagnostics surface.
           UiMessage message = new UiMessage(11100);
           message.setParameterSafe("details", "Error: Encountered the following error while reading the DDML file \"" + element.getAttributeValue("name") + "\": " + ddmlLog.toString());
           reportError(message);
           return false;
        }
        
        // A missing description becomes "". The user value "dba" in any case becomes "DBA", and a
        // missing or any other user value becomes "regular".
        String uninstall_description = element.getAttributeValue(UNINSTALL_DESC_ATTR);
        if (uninstall_description == null) uninstall_description = "";
        String user = element.getAttributeValue("user");
        if (user != null && user.equalsIgnoreCase("DBA")) {
          user = "DBA";
        }
        else {
          user = "regular";
        }
        
        String productName = element.getAttributeValue("product-name");
        if (productName == null) productName = "?";
        
        // All four appends happen together, or none do, which keeps index i aligned across the
        // lists.
        m_tables.add(reader.getTables());
        m_uninstall_descriptions.add(uninstall_description);
        m_users.add(user);
        m_products.add(productName);
      }
        
    }
    
    // Returns true even when every element was skipped. In that case nothing is added and no
    // tables are dropped later.
    return true;
  }
    
  /**
   * Removes the entire schema from the database
   */
  private boolean removeEntireSchema() 
  {
    
    String useWinAuth = null;
    try {
      // The driver class is looked up by dbms type and registered. If that fails, the lookup is
      // repeated inside a catch-all only to name the driver in message 8528, falling back to
      // "Unknown" when the lookup itself throws.
      m_driver = (Driver)Class.forName(JdbcUrlBuilder.getDriverClassName(m_dbmsType)).newInstance();
      DriverManager.registerDriver(m_driver);
    } catch (Exception e) {
       UiMessage message = new UiMessage(8528, "Unable to load JDBC driver %driver% beacuse %message%");
       try {
          message.setParameter("driver", JdbcUrlBuilder.getDriverClassName(m_dbmsType));
       } catch (Throwable th){
          message.setParameterSafe("driver", "Unknown");
       }
       if(e.getMessage() != null)
          message.setParameterSafe("message", StringUtil.findAndReplace(e.getMessage(), "\n", " "));
       else
          message.setParameterSafe("message", e.getMessage());
       reportError(message);
       return false;
     }
     try {
       // Reads the Windows-authentication flag and the DBMS version from the registry backup. When
       // getTree throws PssInternalException, useWinAuth stays null, so user and password login is
       // used, and m_dbVersion keeps its previous value.
       Element pwFpElement = QuickRegistry.getTree("registry/products/pw/focalpoint/", "products/dbms/files/tmp/pw_params.backup");
       Element databaseElement = pwFpElement.getChild("database");
       useWinAuth = databaseElement.getChildText("use_win_authentication");
       //set db version keep the default value(9.0) in case of error
       m_dbVersion = databaseElement.getChildText("version");
     } catch (PssInternalException e) {
       //nothing to do
     }

     try {
       // Port 0 is used when no port was set, as for MSSQL. Unlike getConnectionFromDriver, the
       // database passed here is always m_sid.
       int portInt = 0;
       if (m_port != null)
         portInt = Integer.parseInt(m_port);
       m_url = JdbcUrlBuilder.getJdbcUrl(DBTypes.getDBType(m_dbmsType), m_host, portInt, m_sid, null, null,
         m_instanceName, m_userid, m_password, m_srvName, useWinAuth);

     }  catch (InvalidDbmsTypeException e) {
      UiMessage message = new UiMessage(8529, "Unable to connect to url %url%. reason %message%");
       message.setParameterSafe("url", m_url);
       message.setParameterSafe("message", StringUtil.findAndReplace(e.getMessage(), "\n", " "));
       reportError(message);
       return false;
     }

    ConnectionTimestamp conn = null;
    int currentWeight = 0;
    int weightIncrement;
    // Splits 98 progress points among all classes, DDML entries and services. The division is on
    // ints before Math.round, so the fraction is dropped. For example, 5 tables, 1 class and 1
    // service give 98/7 = 14, while 3 tables alone give 32, so the last step ends at 96. Zero
    // units sets the increment to 0 and avoids dividing by zero.
    if ((m_tables.size() + m_uninstallClasses.size() + m_serviceClasses.size()) == 0)
      weightIncrement = 0;
    else
      weightIncrement = Math.round((98 - currentWeight)/(m_tables.size() + m_uninstallClasses.size() + m_serviceClasses.size()));

    try {
      Connection conn1 = null;
      // Only the exact string "true" switches to integrated login, where the URL alone carries the
      // identity.
      if (useWinAuth != null && useWinAuth.equals("true")) {
        conn1 = DriverManager.getConnection(m_url);
      } else {
        conn1 = DriverManager.getConnection(m_url, m_userid, m_password);
      }
      conn = new ConnectionTimestamp(conn1, "pw", 4, 15, "Uninstall", 0, false);
    }catch(Exception e) {
      UiMessage message = new UiMessage(8537, "Unable to connect to URL: %url% with user: %user%. The following error occurred: %message%.");
      message.setParameterSafe("url", m_url);
      message.setParameterSafe("user", m_userid);
      if(e.getMessage() != null)
          message.setParameterSafe("message", StringUtil.findAndReplace(e.getMessage(), "\n", " "));
      else
          message.setParameterSafe("message", e.getMessage());
      reportError(message);
      return false;
    }
    
  // Uninstall classes run first, on the regular-user connection, and any failure ends the removal.
  // currentWeight then moves past them: with 2 classes and increment 14 it is 28 when the tables
  // start.
  if (!runUninstallClasses(conn, weightIncrement, m_shortDdmlName))
      return false;
  currentWeight += weightIncrement*m_uninstallClasses.size();

    // Every user entry is "DBA" or "regular", never "". The first entry therefore always closes
    // the initial connection and reconnects as its own user.
    String lastUser = ""; //contains the name of the last user to connect to the database
    for(int i = 0;  i < m_tables.size(); i++) {
      Tables tabs =  m_tables.get(i);
      try {
        m_outputHandler.reportProgress(currentWeight, 100, STEP_UNINSTALL, "START", m_uninstall_descriptions.get(i) + " ...");
      } catch (PssInternalException exp) {
        
      }
      m_logger.info("2050037", "%s", new Object[]{m_uninstall_descriptions.get(i)});
      
      String currentUser = m_users.get(i);
      //connect to the database using the correct user
      if(!lastUser.equals(currentUser)) {
        try {
          conn.close();
          Connection conn1 = null;
          // With Windows authentication, both branches open the same URL-only connection, so the
          // DBA distinction matters only for password logins.
          if (currentUser.equalsIgnoreCase("DBA")) {
            if (useWinAuth != null && useWinAuth.equals("true")) {
              conn1 = DriverManager.getConnection(m_url);
            } else {
              conn1 = DriverManager.getConnection(m_url, m_dbaUserid, m_dbaPassword);
            }
            conn = new ConnectionTimestamp(conn1, "pw", 4, 15, "Uninstall", 0, false);
          }
          else {
            if (useWinAuth != null && useWinAuth.equals("true")) {
              conn1 = DriverManager.getConnection(m_url);
            } else {
              conn1 = DriverManager.getConnection(m_url, m_userid, m_password);
            }
            conn = new ConnectionTimestamp(conn1, "pw", 4, 15, "Uninstall", 0, false);
          }
          lastUser = currentUser;
        } catch (SQLException e) {
          // Any connection failure ends the run. The wording depends on whether an earlier DBA
          // entry has already been processed.
          if(m_dbaConnected) {
            UiMessage message = new UiMessage(11100);
            message.setParameterSafe("details", "The following error received from the DBMS while trying to connect to the database with user " + currentUser + ": " + e.getMessage() + " Perhaps the user already existed with a different password.");
            reportError(message);
          }
          else {
            UiMessage message = new UiMessage(11100);
            message.setParameterSafe("details", "Encountered the following error while trying to connect to the database with user " + currentUser + ": " + e.getMessage());
            reportError(message);
          }
          return false;
        }
      }
      
      try {
        // Each drop uses a second wrapper around the current connection. Drop errors are reported
        // but not returned, so the remaining DDML entries are still processed and progress still
        // advances.
        ConnectionTimestamp conT = new ConnectionTimestamp( conn, "pw", 4, 
            30, "schema uninstaller", 0, false);
        conT.setActivatePres(true);
        tabs.executeDBMSSpecificDropDDL(m_dbmsType, m_dbVersion, conT, true, m_logger, m_installationType);
      } catch (SqlDetailException sde) {
        UiMessage message = new UiMessage(11100);
        message.setParameterSafe("details", "Encountered the following error while removing database entities: " + sde.getSQLException().getMessage() + " with error code: " + sde.getSQLException().getErrorCode() + " on command: " + sde.getStatement());
        reportError(message);
      } catch(SQLException e) {
        UiMessage message = new UiMessage(11100);
        message.setParameterSafe("details", "Encountered the following error while removing database entities: " + e.getMessage());
        reportError(message);
      }
      
      currentWeight+= weightIncrement;
      // Set after a DBA entry is processed, even when its drop reported an error. It affects only
      // the wording of later connection errors.
      if (currentUser.equalsIgnoreCase("DBA"))
        m_dbaConnected = true;
    }                     
    
  // Service commands run after all tables, continuing from the accumulated weight, and a failure
  // ends the run before the final steps.
  if  (!removeServices(currentWeight, weightIncrement))
      return false;
    
    //now, drop the PMDB General Information object
    Statement stmt = null;
    try {
      // Only for product "pw" (any case), a fresh regular-user connection drops the
      // general-information table. On MSSQL the OBJECT_ID guard skips a missing table. Elsewhere a
      // plain DROP on a missing table throws, which the catch below absorbs.
      if (m_shortDdmlName.equalsIgnoreCase("pw")) {
        m_outputHandler.reportProgress(98, 100, STEP_UNINSTALL, "START", "removing installation's control table...");
        conn = null;
        Connection conn1 = null;
        if (useWinAuth != null && useWinAuth.equals("true")) {
              conn1 = DriverManager.getConnection(m_url);
        } else {
              conn1 = DriverManager.getConnection(m_url, m_userid, m_password);
        }
        conn = new ConnectionTimestamp(conn1, "pw", 4, 15, "Uninstall", 0, false);
        stmt = conn.createStatement();
        if (m_dbmsType.equalsIgnoreCase("MSSQL")) {
          stmt.execute("IF OBJECT_ID('PW_PWGI_GENERAL_INFORMATION') IS NOT NULL DROP TABLE PW_PWGI_GENERAL_INFORMATION");
        } else {
          stmt.execute("DROP TABLE PW_PWGI_GENERAL_INFORMATION");
        }
        stmt.close();
        conn.close();
      }
    } catch(Exception e) {
      // Any failure here is ignored after a best-effort close, and completion is still reported
      // below.
      try {
        if (conn != null) conn.close();
        if (stmt != null) stmt.close();
      } catch (Exception ex) {}
      //do nothing
    }
    
    try {
    // Reaching this point always reports 100%, even if some drops reported errors above.
    m_outputHandler.reportProgress(100, 100, STEP_UNINSTALL, "END", "Schema removal completed successfully.");
  } catch (PssInternalException exp) {
    
  }
  
    return true;
  }
  
  /**
   * Each uninstall-class element names a class. It is created through its no-argument constructor,
   * cast to SchemaUnInstall, and given the connection and product. Progress starts from 0: with
   * increment 14, the third class is reported at 28. The counter advances only on success, and the
   * first failure returns false, so the loop always ends.
   */
  private boolean runUninstallClasses(Connection conn, int weightIncrement, String product) {
    Element uninstallTag = null;
    int counter = 0;
    while (counter < m_uninstallClasses.size()) {
      int currentWeight = weightIncrement*counter;
      uninstallTag = m_uninstallClasses.get(counter);
      String description = uninstallTag.getAttributeValue("description");
      String className = uninstallTag.getAttributeValue("name");
      try {
        if (description != null)
          m_outputHandler.reportProgress(currentWeight, 100, STEP_UNINSTALL, "START", description + "...");
        else
          m_outputHandler.reportProgress(currentWeight, 100, STEP_UNINSTALL, "START", "Executing class " + className + " ...");
      } catch (PssInternalException exp) {
        
      }
      try {
        // A missing class, a failed cast or an exception from uninstall are all reported the same
        // way, as message 11100 naming the class.
        Class<?> object = Class.forName(className);
        SchemaUnInstall scu = (SchemaUnInstall)object.newInstance();
        scu.uninstall(conn, product);
        counter++;
      }
      catch (Exception e) {
        UiMessage message = new UiMessage(11100);
        message.setParameterSafe("details", "Error: Encountered the following exception while removing defaults for class  " + className + ":" + e.getMessage());
        reportError(message);
        return false;
      }
    }
    return true;
  }
  

  private boolean removeServices(int currentWeight, int weightIncrement) {
    // Commands run only on Windows. Any other OS flavor skips them all and returns true.
    if (m_osFlavor.equalsIgnoreCase("Windows")) {
    for (int counter = 0; counter < m_serviceClasses.size(); counter++) {
      // The offset grows by weightIncrement times the counter on each pass. Starting at 70 with
      // increment 10, the reported values are 70, 80 and 100.
      currentWeight += weightIncrement*counter;
      Element uninstallTag = m_serviceClasses.get(counter);
      String description = uninstallTag.getAttributeValue("description");
      String command = uninstallTag.getAttributeValue("command");
      try {
        if (description != null)
          m_outputHandler.reportProgress(currentWeight, 100, STEP_UNINSTALL, "START", description + "...");
        else
          m_outputHandler.reportProgress(currentWeight, 100, STEP_UNINSTALL, "START", "Executing command " + command + " ...");
      } catch (PssInternalException exp) {
        
      }
      InputStream inputStream = null;
      OutputStream outputStream = null;
      InputStream errorStream = null;
      try {
        // Runtime.exec splits the command on whitespace. Its three streams are closed right away,
        // and the method neither waits for the process nor checks its exit status. Only an
        // IOException from starting it is reported and stops the run.
        Process p = Runtime.getRuntime().exec(command);
        inputStream = p.getInputStream();
        outputStream = p.getOutputStream();
        errorStream = p.getErrorStream();
        if (inputStream != null) {inputStream.close();}
        if (outputStream != null) {outputStream.close();}
        if (errorStream != null) {errorStream.close();}
       }
     catch (IOException io) {
        try {
          if (inputStream != null) inputStream.close();
          if (outputStream != null) outputStream.close();
          if (errorStream != null) errorStream.close();
        }
        catch (IOException ioExp) {
          //Do nothing
        }
        UiMessage message = new UiMessage(11100);
        message.setParameterSafe("details", "Error: Encountered the following exception while removing service  " + command + ":" + io.getMessage());
        reportError(message);
        return false;
      }
    }
    }
    return true;
  }
  /**
   * Method which implements the uninstaller.
   */
  protected void removeSchema() {
    // The steps run in this order and the first false stops the rest. Each failing step has
    // already reported its own message, except the silent exits in the parameter and control-file
    // steps.
    if (m_manualMode) {
      if (!setManualInputParameters()) {
        return;
      }
    }
    else {
      if (!setInputParameters()) {
        return;
      }
    }
    if (!readDdmlFiles()) {
      return;
    }
    if (!removeEntireSchema()) {
      return;
    }
    // Renaming the control file is the last step, so its result only decides whether this method
    // returns early.
    if (!removeControlFiles()) {
      return;
    }
  }
  
  /**
   * A new reader is wrapped around System.in on each call. End of input or an IOException yields
   * "", which the OS-flavor loop and getProduct both treat as invalid and ask again.
   */
  private String getPrompt(String prompt) {
    System.out.print(prompt);
    InputStreamReader isr = new InputStreamReader(System.in);
    BufferedReader br = new BufferedReader(isr);
    String s = "";
    try {
      s = br.readLine();
    }
    catch (IOException ioe) {}
    if (s == null)
      return "";
    else
      return s;
  }

  private boolean removeControlFiles() {
    // Renames the control file to name + ".uninstall" so that a later run finds no file and
    // readDdmlFiles reports completion. If the rename fails, nothing else happens.
    File ddmlNameFolder = new File(m_ddmlName);
    File unInstallddmlName = new File(m_ddmlName + ".uninstall");
    if (ddmlNameFolder.renameTo(unInstallddmlName)) {
      try {
        // The products "pw" and "in" are not removed from the installed list. Any other product is
        // removed under its upper-cased name.
        if (!m_requestedProduct.equalsIgnoreCase("pw") && !m_requestedProduct.equalsIgnoreCase("in")) {
          m_logger.fine("removing product: " + EnhancedString.upper(m_requestedProduct) + " from the pw focalpoint.xml file");
          InstallParamsManager.removeInstalled(EnhancedString.upper(m_requestedProduct));
        }
      }
      catch (PssInternalException pss) {
        m_logger.log(Level.WARNING, "6600002", null, null, pss);
        UiMessage message = new UiMessage(11100);
        message.setParameterSafe("details", "Error: Encountered the following exception while product from the focalpoint.xml file: " + pss.getMessage());
        reportError(message);
        return false;
      }
    }
    return false;
  }
  
  
  /**
   * Method used to get a connection from a driver, without using the pools.
   * This method creates an 'external' connection to the DSS and needs to be closed.
   * @return - the requested connection
   * @throws Exception - in case any error occured
   */
  protected Connection getConnectionFromDriver() throws Exception 
  {
    // Defaults fit MSSQL: port 0, database "master", the configured instance and the regular user.
    // The oracle branch uses port, SID and DBA credentials with no instance, and udb uses port and
    // SID but keeps the instance. The caller owns the returned connection, and both callers close
    // it in finally.
    Connection tempConn = null;
    try {
      int port = 0;
      String dbName = "master";
      String instanceName = m_instanceName;
      String userid = m_userid;
      String password = m_password;
      
      if(m_dbmsType.equals("oracle")) {
        port = Integer.parseInt(m_port);
        dbName = m_sid;
        instanceName = null;
        /*
         * In Oracle installation the user and password passed here are the 
         * dba userid/password
         */
        userid = m_dbaUserid;
        password = m_dbaPassword;
      }
      else if (m_dbmsType.equals("udb")) {
        port = Integer.parseInt(m_port);
        dbName = m_sid;
      }
      
      // Same registry lookup as in removeEntireSchema. A PssInternalException leaves the flag
      // null, so user and password are used.
      String useWinAuth = null;
      try {
        Element pwFpElement = QuickRegistry.getTree("registry/products/pw/focalpoint/", "products/dbms/files/tmp/pw_params.backup");
        useWinAuth = pwFpElement.getChild("database").getChildText("use_win_authentication");
      } catch (PssInternalException e) {
        //nothing to do
      }
      
      String url = JdbcUrlBuilder.getJdbcUrl(DBTypes.getDBType(m_dbmsType), m_host, port, dbName, null, null, instanceName, userid, 
        password, m_srvName, useWinAuth);
      

      // The driver is loaded and registered again on each call, independently of m_driver.
      Driver driver = (Driver)Class.forName(JdbcUrlBuilder.getDriverClassName(m_dbmsType)).newInstance();
      DriverManager.registerDriver(driver);
      
      if (useWinAuth != null && useWinAuth.equals("true")) {
        tempConn = DriverManager.getConnection(url);
      } else {
        tempConn = DriverManager.getConnection(url, userid, password);
      }
    } catch(Exception e) {
      // Any failure is reported as message 8250, logged as severe and rethrown. Both callers turn
      // it into a false return without a second message.
      UiMessage message = new UiMessage(8250, "Unable to determine database edition: %reason%");
      message.setParameterSafe("reason", e.getMessage());
      reportError(message);
      m_logger.log(Level.SEVERE, "6600003", null , new Object[] {e.getMessage()}, e);
      throw e;
    }
    return tempConn;
  }
}

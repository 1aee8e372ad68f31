package com.sydalia.pulse.pulsepoint;

import com.sydalia.pulse.pulseInfra.multiThreads.mtq.MTQConfig;
import com.sydalia.pulse.pulsepoint.reporter.ReporterConfig;
import com.sydalia.pulse.pulsepoint.sampler.Indicator;
import com.sydalia.pulse.pulsepoint.sampler.JKMNode;
import com.sydalia.pulse.pulsepoint.sampler.LoadConfig;
import com.sydalia.pulse.pulsepoint.sampler.SamplingFailure;
import com.sydalia.pulse.pulsepoint.sampler.pdt.PDTConfig;
import com.sydalia.pulse.pulsepoint.sampler.productsControl.ProductConfig;
import com.sydalia.pw.agents.NodeIndicatorObject;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.communication.PortsData;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.license.LCClient;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;
import com.sydalia.shared.util.registry.RegistryElement;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;
import com.sydalia.shared.util.sentry.SentryIndication;
import com.sydalia.shared.util.time.I3Time;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * This utility class is a composition of a constant set, that can define global
 * behavior for the whole product
 * And small I3 special functions useful for the whole product
 */
public class Util {
   /**
    * Root of this host's registry subtree. It stays null until loadRegistry succeeds, and getParam
    * then returns its defaults.
    */
   private static RegistryElement pointParametersTreeElement;

   /*----------------------------------------
     -------- variables needed for JUNIT ---------
     ----------------------------------------*/
   
   //run modes:
   public static final int LIVE_MODE = 1;
   /**
    * In JUNIT_MODE most methods below skip all I/O, set a *Called flag and return a canned value.
    */
   public static final int JUNIT_MODE = 2;
   //choosing the run Mode
 
   public static int runMode = LIVE_MODE;
   //junit run modes:
   public static final int DEFAULT_JUNIT_MODE = 1;
   /**
    * MANUAL_JUNIT_MODE takes the clock from setJUnitCurrentTime and shifts the start time by
    * jUnitStartTimeOffset. The default JUnit mode uses the system clock and the fixed base start
    * time.
    */
   public static final int MANUAL_JUNIT_MODE = 2;
   //choosing the jUnit Run Mode
 
   public static int jUnitRunMode = DEFAULT_JUNIT_MODE;
   /*members for one function, when that function is called these flags are set to true:*/
   //on InformPoint Main:
   private static boolean initDataCalled            = false;
   private static boolean createLogCalled           = false;
   private static boolean waitForI3FocalCalled      = false;
   private static boolean loadRegistryCalled        = false;
   private static boolean loadPointInstallationIdCalled   = false;
   private static boolean checkAnotherPointCalled   = false;
   private static boolean sendPointShutdownCalled   = false;
   private static boolean kmStopCalled              = false;
   private static boolean MTSRegParamCalled         = false;
   /*returned value from KMStop function is needed for JUNIT*/
   private static int kmExitCode                    = 0;
   /* the member of checkAnotherPointCalled will return that value when executed from JUNIT*/
   private static boolean returnValueOfCheckAnotherPoint = false;
   /* the member of checkAnotherPointCalled will throw exception when executed from JUNIT*/
   private static boolean throwExceptionOnCheckAnotherPoint = false;
   /* the value getMTSRegParam returns when executed from JUNIT*/
   private static int MTSRegParamReturnValue = 0;
   private static Document sendAndRecieveXmlDocument;
   /* flags of general functions*/
   private static boolean testSendAndRecieveFocalMessageCalled = false;
   /**
    * Used only in JUnit mode. The default reply is a successful response.
    */
   private static int testMsrKind = Util.TEST_MSR_SUCCESS_XML;

   /**
    * These select the canned reply of sendAndRecieveFocalMessage under JUnit. The values 5000,
    * 5005 and 6000 reappear as response ids in that reply.
    */
   public static final int TEST_MSR_COMM_EXCEPTION = 1;
   public static final int TEST_MSR_TIMEOUT_EXCEPTION = 2;
   public static final int TEST_MSR_XML_UNKNOWN_ID = 3;
   public static final int TEST_MSR_XML_BAD_FORMAT = 5005;
    public static final int TEST_MSR_SUCCESS_XML = 5000;
   public static final int TEST_MSR_XML_REJECT =6000;



    //security check Database definitions
    public final static String PW_DATABASE  = "pw";
    public final static String HSQL_DATABASE ="hsql";
    private static boolean isNodeLicensedReturnValue = true;

    public static Hashtable<?, ?> HasDbg = null;

   /*----------------------------------------------------
     --------- End variables needed for JUNIT ------------
     ----------------------------------------------------*/
   public static int communicationTimeout = 40000;
   // Variable to indicate whether or not InformPoint should calculate the alerts by
   // predefined algorithm (using product alerting, that based on several MOs), or
   // it should count the number of items returned from Process Indicator and
   // Process Attribute actions (using multiple caculation based on number of items).
   public static boolean alertByAlgorithm = false;
   //time-out of communication to FP when syncing and it might take a while
   public static int communicationTimeoutForSyncReportToFocal; 
   // base start time in GMT
   private final static long START_TIME_GREENWICH = 946771200000L;
   //temp solution to set the jUnitStartTime in case the system time is different
   private static long jUnitStartTimeOffset =  0L;
   //JUnit current time
   private static long jUnitCurrentTime = 0;
   // variable that define the last time that start time have changed
   private static long prevStartTimeCalculationTime = 0;
   // value that may be set in registry by user, define the offset for the start time
   private static long extraMinutesOffset = 0;
   // value of start time that is used every time needed
   private static long startTime = 0;

   // Constants for encryption key to be used for decryption algorithm
   protected static final int PASSWD_MIN   = 6;
   protected static final int PASSWD_LEN   = 1024;
   protected static final int ENCRYP_LEN   = PASSWD_LEN;
   /**
    * Fixed xor keys used by Encrypt. Any change makes previously encrypted strings read
    * differently.
    */
   protected static final int ENCRYPT_1    = 0x095;
   protected static final int ENCRYPT_2    = 0x059;

   // Constants representing type of RequestID.
   public static final int REGISTRY_REQUEST = 1;

   // path of the user programs directory
   public static String USER_PROGRAM_PATH = "./products/pulse/userprograms/";
   private static LogServices rLogger = LogWizard.getLogger("com.sydalia.alerts.informpoint", "PU", "PUPNT", true);
   // api parameter that defined how many samples may be send to focal ar once
   public static int maxSampleProductApi = 1;
   // indicate if run program action is allowed
   public static boolean allowRunProgram = false;
   // delimiter that is used in case two columns came with the same name
   public static String multipleExcludeDelimiter = "@@";
   // indication to log timer. If enabled, messages will be summerized to one message.
   public static boolean  enableLogTimer = true;
   // time interval of log timer in milliseconds
   public static long logTimerInterval = 60 * 60 * 1000L;
   // time interval for sending log messages of 60 seconds
   public static long waitForFocalSleep = 60 * 1000L;
   // number of failed sending tries that is allowed before messages will be summerized
   public static int maxFailSendFocalSample = 5;

   /**
    * Platform path separator, used to build the user program path and the log directory.
    */
   public static String fileSeparator    = System.getProperty("file.separator");
   //PointInstllationId for this InformPoint
   private static String pointInstallationId = null;
   //pointHostName for this InformPoint
   private static String pointHostName = null;

   //variables that are used to hold values from registry that belong to ReporterConfig
   private static ReporterConfig reporterConfig = null;
   private static PDTConfig pdtConfig = null;
   /**
    * All text sent is encoded, and all replies are decoded, as UTF-8.
    */
   private final static String COMM_TO_FP_ENCODING = "UTF-8";
   // map of all loads defined at registry
   private static HashMap<String, LoadConfig> loadConfigHashMap = new HashMap<String, LoadConfig>();
   //  variale that stores the mts pool size that is read from registry
   private static int mtsPoolSize;
   // list of all productConfig entries for all products (read from registry)
   private static ArrayList<ProductConfig> productConfigArrayList = new ArrayList<ProductConfig>();
   // holds registry reading log output(used for logging to InformFocal messages)
   private static StringBuffer regLogOutput = new StringBuffer("");
   // whether the user request that the InformPoint will monitor itself
   private static boolean monitorEnabledFlag = false;
   // in which data base the i3 installation data resides
   // by default it is in the pw, although DBMON saves copy in hsql
   private static String i3InstallationDataQueryingDB = Util.PW_DATABASE;
   private static boolean isMainInformPoint = false;
   private static long syncTimeout = 0;
   //Addition time interval between the communication timeout - used in MTS
   // and between the retries to send the focal messages
   public static long addToMTSTimeoutInterval;
   //number of attempts to send the focal messages
   public static int addToMTSAttempts;
   // enable send of Gray Reson
   public static boolean supportGrayReson = false;
   // dictionaries used to display full names of technology ids, product codes and
   // installation types.
   public static Hashtable<String, String> technologyCodes;
   public static Hashtable<String, String> productCodes;
   public static Hashtable<String, String> installationCodes;
   // variable to hold all the characters that need to be replced during a security check
   public static String[] illeagalChars;

   /* The const index of error in the array that sendAndRecieveXml recieves as unput parameter*/
   public static final int SEND_AND_RECIEVE_XML_ERROR_INDEX = 0;
   /* The const of No error index in the array that sendAndRecieveXml recieves as unput parameter*/
   public static final int SEND_AND_RECIEVE_XML_NO_ERROR = 0;
   /* The const of Time out error index in the array that sendAndRecieveXml recieves as unput parameter*/
   public static final int SEND_AND_RECIEVE_XML_TIMEOUT_ERROR = 1;
   /* The const of communication error index in the array that sendAndRecieveXml recieves as unput parameter*/
   public static final int SEND_AND_RECIEVE_XML_COMMUNICATION_ERROR = 2;
    /* The const of failure to read the xml index in the array that sendAndRecieveXml recieves as unput parameter*/
   public static final int SEND_AND_RECIEVE_XML_READ_XML = 3;


    //functions and properties for JUnit
    /**
	 * Returns whether function initData has been called or not.
	 */
    public static boolean getInitDataCalled(){
       // Read-and-clear: the flag is reset as it is read, so a second call returns false until the
       // tracked method runs again. The getters below follow the same pattern.
       boolean OldVal = initDataCalled;
       initDataCalled = false;
       return OldVal;
    }

    /**
	 * Returns whether function createLog has been called or not.
	 */
    public static boolean getCreateLogCalled(){
       boolean OldVal = createLogCalled;
       createLogCalled = false;
       return OldVal;
    }

    /**
	 * Returns whether function waitForI3Focal has been called or not.
	 */
    public static boolean getWaitForI3FocalCalled(){
       boolean OldVal = waitForI3FocalCalled;
       waitForI3FocalCalled = false;
       return OldVal;
    }

    /**
	 * Returns whether function loadRegistry has been called or not.
	 */
    public static boolean getLoadRegistryCalled(){
       boolean OldVal = loadRegistryCalled;
       loadRegistryCalled = false;
       return OldVal;
    }

    /**
	 * Returns whether function loadPointInstallationId has been called or not.
	 */
    public static boolean getLoadPointInstallationIdCalled(){
       boolean OldVal = loadPointInstallationIdCalled;
       loadPointInstallationIdCalled = false;
       return OldVal;
    }


    /**
	 * Returns whether function checkAnotherPoint has been called or not.
	 */
    public static boolean getCheckAnotherPointCalled(){
       boolean OldVal = checkAnotherPointCalled;
       checkAnotherPointCalled = false;
       return OldVal;
    }

    /**
	 * Returns whether function sendPointShutdownMessage has been called or not.
	 */
    public static boolean getSendPointShutdownCalled(){
       boolean OldVal = sendPointShutdownCalled;
       sendPointShutdownCalled = false;
       return OldVal;
    }

        
    /**
	 * Returns whether function KMStop has been called or not.
	 */
    public static boolean getKMStopCalled(){
       boolean OldVal = kmStopCalled;
       kmStopCalled = false;
       return OldVal;
    }
    /**
	 * Returns whether function getMTSRegParam has been called or not.
	 */
    public static boolean getMTSRegParamCalled(){
       boolean OldVal = MTSRegParamCalled;
       MTSRegParamCalled = false;
       return OldVal;
    }

    /**
	 * Returns the RegLog Output used to log messages during load registry to the inform focal
	 */
    public static StringBuffer getRegLogOutput(){
       // The same buffer is returned every time. Every loadRegistry* call appends another section
       // to it.
       return regLogOutput;
    }
    /**
	 * Returns the Sync time out parameter that defines the time out for the Sync
	 *
	 */
    public static long getSyncTimeout(){
       return syncTimeout;
    }

   /**
    * Sets whether the current installation is Main InformPoint or not.
    * @param isMain - true, if current installation is InformPointMain,
    *           false otherwise
    */
    public static void setIsMainInformPoint(boolean isMain){
        isMainInformPoint = isMain;
    }

    /**
    * Returns true if current installation is Main InformPoint,
    *           false otherwise
    */
    public static boolean getIsMainInformPoint(){
        return isMainInformPoint;
    }

    /**
    * Returns whether or not function testSendAndRecieveFocalMessage was called.
    *
    */
    public static boolean getTestSendAndRecieveFocalMessageCalled(){
        // Unlike the getters above, this flag is not cleared on read. Reset it through the setter.
        return testSendAndRecieveFocalMessageCalled;
    }
    /**
    * Sets whether or not function sendAndRecieveFocalMessage was called during testing.
    * @param value - the flag value
    */
    public static void setTestSendAndRecieveFocalMessageCalled(boolean value){
        testSendAndRecieveFocalMessageCalled = value;
    }
   /**
    * Sets the kind of result sendAndRecieveFocalMessage produces during testing.
    * @param test - gives the expected test value
    */
    public static void setTestMsrKind(int test){
       testMsrKind = test;
    }

   //end functions and properties for JUnit
   //public & general functions

   /**
    * Encrypt a string based on pre-defined algorithm
    *
    * @param   src to encrypt
    * @return  encrypted string
    */
   public static String Encrypt(String src) {
      // src must hold at least one character, because bSrc[0] is read even for an empty string.
      // The output is always 2*len+2 characters, each between '@' and 'O'. Example: "ab" yields
      // the values 0x97 (length 2 ^ 0x95), 0xF4 ('a' ^ 0x95) and 0x3B ('b' ^ 0x59). These are
      // written as "IGODCK".
      int len = src.length();
      int c[] = new int[len + 2];
      char tar[] = new char[len * 2 + 2];
      char bSrc[] = src.toCharArray();

      // the length and the first two characters are xored with fixed keys
      c[0] = len ^ ENCRYPT_1;
      // Slot 0 carries the length, so character i goes to slot i+1. Only the first character uses
      // ENCRYPT_1, and the second uses ENCRYPT_2 only when it exists.
      c[1] = bSrc[0] ^ ENCRYPT_1;
      if (len > 1) {
         c[2] = bSrc[1] ^ ENCRYPT_2;
      }
      // every further character is xored with an earlier encrypted value
      for (int i = 2; i < len; ++i) {
         // From the third character on, each value is chained to the encrypted value three slots
         // back. Example: for "abc", c[3] = 'c' ^ c[0] = 0x63 ^ 0x97 = 0xF4. Changing one early
         // slot therefore changes every third slot after it.
         c[i + 1] = bSrc[i] ^ c[i - 2];
      }
      // each value is written as two characters holding its high and low nibble
      for (int i = 0; i <= len; ++i) {
         // Only the low eight bits of each value are written. A length above 255 or a character
         // above 0xFF keeps just its low byte in the output. Each nibble is ORed with 0x40, so 0x9
         // becomes 'I' and 0x7 becomes 'G'.
         tar[i * 2] = (char) (((c[i] & 0xf0) >> 4) | 0x40);
         tar[i * 2 + 1] = (char) ((c[i] & 0xf) | 0x40);
      }
      return new String(tar);
   }

   public static void setReporterConfig(ReporterConfig reporterConfigParam){
      reporterConfig = reporterConfigParam;
   }

   public static ReporterConfig getReporterConfig(){
      return reporterConfig;
   }
   public static void setPDTConfig(PDTConfig pdtConfigParam){
      pdtConfig = pdtConfigParam;
   }

   public static PDTConfig getPDTConfig(){
      return pdtConfig;
   }

   /**
    * Return value of requested parameter from point parameters tree element
    *
    * @param   path - path from the root to the parameter.
    * @param   tag - parameter name.
    * @param   Mandatory - if true, a failure to read the parameter is logged.
    * @return  Parameter's value, or null if it could not be read
    */
    public static String getParam(String path, String tag, boolean Mandatory) {
	// With no default this variant returns null on any failure, so callers must test for null
	// before parsing.
	return getParam( path, tag, null , Mandatory );
    }

   /**
    * Return value of requested parameter from point parameters tree element
    *
    * @param   path - path from the root to the parameter.
    * @param   tag - parameter name.
    * @param   defaultValue - in case of error, return this default value
    * @param   Mandatory - if true, a failure to read the parameter is logged.
    * @return  Parameter's value
    */
   public static String getParam(String path, String tag, String defaultValue, boolean Mandatory) {
    try {
	Element el, parm;
	String value, result[];

	// String.split drops trailing empty parts, so "general/" gives ["general"] and
	// "load/very-light/" gives ["load", "very-light"]. Every part names one child level below the
	// host element.
	result = path.split("/");
	// Before loadRegistry succeeds the tree is null. Any missing level or tag also throws
	// somewhere in this chain. All such cases fall through to defaultValue.
	el =  pointParametersTreeElement.getChild( result[0] );
	for( int x = 1; x < result.length; ++x ) {
	    el = el.getChild( result[x] );
	}
	parm = el.getChild(tag);
	value = parm.getText();
	return value;
    } catch( Exception e ) {
	    // A WARNING is logged only for mandatory parameters. Optional ones fall back to the
	    // default silently.
	    if( true == Mandatory ) {
	       Util.rLogger.log( LogServices.WARNING, "3503003", new Object[] {path + "_" + tag}, e);
	    }
	    return defaultValue;
	}
   }

   /**
    * Get the exit code that load should return
    * used in junit presneting the expected value returned from KMStop
    */
    public static int getKMExitCode() {
       return kmExitCode;
    }

   /**
    * Logs a critical message and shuts down the InformPoint.
    *
    * @param   ExitCode - the program exit code
    * @param   Message - The message to logo
    * @param   exit - true to exit from the program , false for other reason
    * @return  none
    */
   public static void KMStop( int ExitCode, String Message, boolean exit ) {
      // Under JUnit the exit code is recorded and nothing is logged or stopped.
      if (runMode == JUNIT_MODE ){
         kmStopCalled = true;
         kmExitCode = ExitCode;
         return;
      }
        try {
            Util.rLogger.log(LogServices.CONFIG, "3503004", new Object[] {Message});
            System.out.flush();
        } catch (Exception excp) {
            System.err.println("Unable to log critical error <" + Message + ">:" + excp.getMessage());
            System.out.flush();
        }
      // With exit false the message is only logged, and the caller keeps running.
      if( true == exit){
       System.exit(ExitCode);
      }
    }
    public static void setSendAndRecieveXmlDocument(Document document){
       sendAndRecieveXmlDocument=document;
    }

    /**
    * Creates a SAXBuilder that accepts a DOCTYPE but does not load external entities or DTDs.
    */
    private static SAXBuilder createSAXBuilder() {
       // The resolver answers every external entity or DTD reference with empty input. A DOCTYPE
       // is still accepted, but nothing is read from disk or network.
       SAXBuilder builder = new SAXBuilder();
       builder.setEntityResolver(new EntityResolver() {
          public InputSource resolveEntity(String publicId, String systemId) {
             return new InputSource(new StringReader(""));
          }
       });
       return builder;
    }
    /**
    * Builds a (JDOM) XML document from the output of an executed message.
    * @param msgCode - (String) use for a string of characters to represent the message
    (in ascii code, 2 letters) to send to the other product(e.g WW,DN,JE etc.)
    * @param host to send  the XML data to (String)
    * @param port to send  the XML data to (int)
    * @param  outData - data to send via Communication (String)
    * @param  loadTimeout - timeout value to use for this specific load. (long)
    * @param  productCode - code of the product in use (String)
    *
    * @return  the created document.
    */
   public static Document sendAndRecieveXml(String msgCode, String host, int port, String outData, long loadTimeout,String productCode){
      // The error code of this call is discarded. Use the seven-argument form to learn why null
      // was returned.
      return sendAndRecieveXml( msgCode, host, port, outData, loadTimeout, productCode, new int[1]);
   }
    /**
    * Builds a (JDOM) XML document from the output of an executed message.
    * @param msgCode - (String) use for a string of characters to represent the message
    (in ascii code, 2 letters) to send to the other product(e.g WW,DN,JE etc.)
    * @param host to send  the XML data to (String)
    * @param port to send  the XML data to (int)
    * @param  outData - data to send via Communication (String)
    * @param  loadTimeout - timeout value to use for this specific load. (long)
    * @param  productCode - code of the product in use (String)
    * @param  error - given as input, this member index SEND_AND_RECIEVE_XML_ERROR_INDEX
    will be set if theres and error to one of the consts: SEND_AND_RECIEVE_XML_TIMEOUT_ERROR,
    SEND_AND_RECIEVE_XML_COMMUNICATION_ERROR, SEND_AND_RECIEVE_XML_READ_XML
    * @return  the created document.
    */
   public static Document sendAndRecieveXml(String msgCode, String host, int port, String outData, long loadTimeout,String productCode,int[] error) {
    if (runMode == JUNIT_MODE )
    {
        return sendAndRecieveXmlDocument;
    }
    // The slot is reset first, so a reused array reports only this call's outcome. JUnit mode
    // returns before this line and leaves the array untouched.
    error[SEND_AND_RECIEVE_XML_ERROR_INDEX] = SEND_AND_RECIEVE_XML_NO_ERROR;
    try {
        /*take Text and convert it to XML docuement*/
        Document myDoc =null;
        // The outgoing text is parsed as XML before anything is sent. Malformed outData reaches
        // the final catch, which returns null with the error still NO_ERROR. A null result with
        // NO_ERROR therefore means the request never left.
        myDoc = createSAXBuilder().build(new java.io.ByteArrayInputStream(outData.getBytes(COMM_TO_FP_ENCODING)));
        ClientData data = new ClientData(myDoc);
        ClientRequestor requestor =  new ClientRequestor(msgCode, host, port);
        //we set the timeout of the communication for any product to be the timeout input.
        requestor.setTimeout((int)loadTimeout);
        ClientData resp = requestor.sendAndReceive(data);
        Document xmlDoc = null;
        try {
            // If the reply cannot be read as a document, the raw stream is read and parsed
            // instead.
            xmlDoc = resp.getReturnedXml();
        }
        catch(Exception e){
            if( rLogger.finerActive() ) {
               rLogger.finer( "3503005: Error getting data from communication by XML. server:(" + host + ") port:(" + port + "), trying by input stream:",e);
            }
            if (null == xmlDoc) {
                String xmlIn = "No XML";
                try{
                    xmlIn= Util.readDataStream( resp );
                    xmlIn = xmlIn.trim();
                    SAXBuilder builder = createSAXBuilder();
                    xmlDoc = builder.build(new java.io.ByteArrayInputStream(xmlIn.getBytes(COMM_TO_FP_ENCODING)));
                }catch(Exception eg){
                    // readDataStream returns null when no data could be read, and trim then throws
                    // NullPointerException. That case is reported as a communication error. Any
                    // other exception means text arrived but did not parse, and it is logged
                    // together with that text.
                    if( eg instanceof NullPointerException  ){
                        error[SEND_AND_RECIEVE_XML_ERROR_INDEX] = SEND_AND_RECIEVE_XML_COMMUNICATION_ERROR;
                        rLogger.log(LogServices.WARNING,  "3503006", new Object[] {host , new Integer(port), msgCode}, eg);
                    }else{
                        error[SEND_AND_RECIEVE_XML_ERROR_INDEX]= SEND_AND_RECIEVE_XML_READ_XML;
                        rLogger.log(LogServices.WARNING,  "3503104", new Object[] {host, new Integer(port), msgCode, xmlIn}, eg);
                    }
                }
            }
        }

        // This also covers getReturnedXml returning null without throwing, which the catch above
        // does not handle.
        if (null == xmlDoc) {
            String xmlIn = "No XML";
            try{
                xmlIn= Util.readDataStream( resp );
                xmlIn = xmlIn.trim();
                SAXBuilder builder = createSAXBuilder();
                xmlDoc = builder.build(new java.io.ByteArrayInputStream(xmlIn.getBytes(COMM_TO_FP_ENCODING)));
            }catch(Exception eg){
                if( eg instanceof NullPointerException  ){
                    error[SEND_AND_RECIEVE_XML_ERROR_INDEX] = SEND_AND_RECIEVE_XML_COMMUNICATION_ERROR;
                    rLogger.log(LogServices.WARNING,  "3503007", new Object[] {host , new Integer(port), msgCode}, eg);
                }else{
                      error[SEND_AND_RECIEVE_XML_ERROR_INDEX]= SEND_AND_RECIEVE_XML_READ_XML;
                      rLogger.log(LogServices.WARNING,  "3503105", new Object[] {host, new Integer(port), msgCode, xmlIn}, eg);
                }

            }
        }
        return xmlDoc;
    } catch (CommunicationException e) {
            // An interrupted communication is treated as a timeout. Every other
            // CommunicationException is treated as a general communication error.
            if( true == e.isInterrupted()){
             rLogger.log(  LogServices.WARNING,  "3503008", new Object[] {new Long(loadTimeout/1000), host , new Integer(port), msgCode, productCode}, e);
             error[SEND_AND_RECIEVE_XML_ERROR_INDEX] = SEND_AND_RECIEVE_XML_TIMEOUT_ERROR;
            }else{
             rLogger.log(  LogServices.WARNING,  "3503009", new Object[] {host , new Integer(port), msgCode, productCode}, e);
             error[SEND_AND_RECIEVE_XML_ERROR_INDEX] = SEND_AND_RECIEVE_XML_COMMUNICATION_ERROR;
            }
    } catch( Exception e) {
	    Util.rLogger.log( LogServices.WARNING, "3503010", new Object[] {host , new Integer(port), msgCode}, e );
	}
    return null;

   }

   /**
    * Returns the Stream from the communication call to FP.
    *
    * @param   msgCodeString sent for example EG meaning Event.
    * @param   outData to send to focal.
    *
    * @return  the received data.
    */
   public static String sendAndRecieveFocalStream(String msgCodeString, String outData) {
      return sendAndRecieveFocalStream(msgCodeString, outData, communicationTimeout);
   }

   /**
    * Returns the Stream from the communication call to FP.
    *
    * @param   msgCodeString
    * @param   outData
    * @param   timeout value
    * @return  the received data.
    */
   public static String sendAndRecieveFocalStream(String msgCodeString, String outData, int timeout) {
      try {
         ByteArrayInputStream input = new
             ByteArrayInputStream( outData.getBytes(COMM_TO_FP_ENCODING));
         ClientData data = new ClientData(input);
         // Addressed by product code through the FocalPoint, not by host and port.
         ClientRequestor requestor = new ClientRequestor(msgCodeString, "/product_n_code/PF/FP");
         requestor.setTimeout(timeout);
         ClientData resp = requestor.sendAndReceive(data);
	 String xmlIn = Util.readDataStream( resp ); // get back the xml as string
         return xmlIn;
      } catch (CommunicationException e) {
         if (e.isInterrupted()) {
          // The timeout is logged in seconds, so 40000 ms shows as 40.
          Util.rLogger.log(LogServices.WARNING,  "3503017", new Object[] { new Integer((timeout/1000)) }, e);
         }
         else {
          Util.rLogger.log(LogServices.WARNING,  "3503018", e);
         }
      } catch( Exception e) {
	 Util.rLogger.log( LogServices.WARNING, "3503019", e );
      }
      return null;
   }

   /**
    * Returns the Stream from the communication call to FP.
    *
    * @param   msgCode
    * @param   hostName
    * @param   port
    * @param   outData
    * @param   logErrors
    * @param   timeout - timeout for response
    * @return  the received data.
    */
   public static String sendAndRecieveStream(String msgCode, String hostName, int port, String outData, boolean logErrors, int timeout) {
    try {
     ByteArrayInputStream input = new ByteArrayInputStream( outData.getBytes(COMM_TO_FP_ENCODING));
     ClientData data = new ClientData(input);
     ClientRequestor requestor = new ClientRequestor(msgCode, hostName, port);
     requestor.setTimeout(timeout);
     ClientData resp = requestor.sendAndReceive(data);
     // With logErrors false, failures return null with no log at any level.
     String xmlIn = Util.readDataStream( resp, logErrors ); // get back the xml as string
     return xmlIn;
    } catch (CommunicationException e) {
     if( true == logErrors){
       if (e.isInterrupted())
        Util.rLogger.log( LogServices.WARNING, "3503020", new Object[] { new Integer(timeout/1000), hostName, new Integer(port), msgCode}, e );
       else
        Util.rLogger.log( LogServices.WARNING, "3503021", new Object[] { new Integer(timeout/1000), hostName, new Integer(port), msgCode}, e );
     }// end of if(true == logErrors)
    } catch( Exception e) {
     if( true == logErrors){
  	  Util.rLogger.log( LogServices.WARNING, "3503022", new Object[] {hostName, new Integer(port), msgCode}, e );
     }
    }
    return null;
   }

   /**
    * Takes the data from the stream OBJ that was returned by the communication
    * and prepares the value in the right format of the xml tag value for reading
    * the xml.
    *
    * @param   clientData is the stream OBJ that was returned by the communication.
    *
    * @return  String representing the data read from the stream.
    */
   public static String readDataStream(ServerClassDataInterface clientData) {
      StringBuffer strBuf = new StringBuffer();
      String sSend = null;
      int size = 1;
      char[] buff = new char[2048];
      try {
         if(clientData!=null) {
            InputStream in = clientData.getInputStream();
            BufferedReader objIn = new BufferedReader(new InputStreamReader(in,
                  COMM_TO_FP_ENCODING));
            // Reading stops at end of stream, at a chunk ending in '\0', or once "</root>" appears
            // past index 0. The reader therefore does not wait for end of stream after the closing
            // tag has arrived. Each read takes at most 2048 characters.
            while( (((size = objIn.read(buff)) > 0) &&  (size!= 0))){
               strBuf.append(buff, 0, size);
               if(buff[size - 1] == '\0' ||
                  strBuf.toString().indexOf("</root>") > 0)
                  break;
            }

            sSend = strBuf.toString();
            // incase of Bad_Xml, we need to remove the first characters which are not part of the xml
            int i = sSend.indexOf("<?xml");
            // Text before the XML declaration is dropped. A declaration at index 0, or no
            // declaration at all, leaves the text as it is.
            if (i > 0)
               sSend = sSend.substring(i, sSend.length() -1);
         }
         if( rLogger.finerActive() ) {
            rLogger.finer( "3503023:Read data is:" + sSend );
         }

         return sSend;
      } catch (InterruptedIOException e) {
         return sSend;
      } catch (Exception e) {
         if( rLogger.finerActive() ) {
            rLogger.finer( "3503024: Error reading data from communication", e);
         }
      }
      return null;
   }

   /**
    * Takes the data from the clientData OBJ that was returned by the communication
    * and prepares the value in the right format of the xml tag value for reading
    * the xml.
    *
    * @param   clientData is the clientData OBJ that was returned by the communication.
    *
    * @return  String representing the data read from the stream.
    */
   public static String readDataStream(ClientData clientData) {
      // Returns null for a null clientData or any read failure. The failure is logged only at
      // finer level.
      StringBuffer strBuf = new StringBuffer();
      String sSend = null;
      int size;
      char[] buff = new char[2048];
      try {
         if(clientData!=null) {
            InputStream in = clientData.getReturnedInputStream();
            BufferedReader objIn = new BufferedReader(new InputStreamReader(in,
                  COMM_TO_FP_ENCODING));
            while( (((size = objIn.read(buff)) > 0) &&  (size!= 0))){
              strBuf.append(buff, 0, size);
              if(buff[size - 1] == '\0' ||
                  strBuf.toString().indexOf("</root>") > 0)
                  break;
            }

            sSend = strBuf.toString();
            // incase of Bad_Xml, we need to remove the first characters which are not part of the xml
            int i = sSend.indexOf("<?xml");
            if (i > 0)
                sSend = sSend.substring(i, sSend.length() -1);

            return sSend;
         }

      } catch (InterruptedIOException e) {
         if( rLogger.finerActive() ) {
            rLogger.finer( "3503025: Error reading client data from communication: Interrupted I/O exception\nReceived data :" + sSend, e);
         }
      } catch (Exception e) {
         if( rLogger.finerActive() ) {
            rLogger.finer( "3503026: Error reading client data from communication\nReceived data: " + sSend, e);
         }
      }

      return null;
   }

   /**
    * Takes the data from the clientData OBJ that was returned by the communication
    * and prepares the value in the right format of the xml tag value for reading
    * the xml.
    *
    * @param   clientData is the clientData OBJ that was returned by the communication.
    * @param   logErrors
    * @return  String representing the data read from the stream.
    */
   public static String readDataStream(ClientData clientData, boolean logErrors) {
      // Same as the variant above, except that logErrors false silences even the finer-level
      // logging.
      StringBuffer strBuf = new StringBuffer();
      String sSend = null;
      int size;
      char[] buff = new char[2048];
      try {
         if(clientData !=null) {
            InputStream in = clientData.getReturnedInputStream();
            BufferedReader objIn = new BufferedReader(new InputStreamReader(in,
                  COMM_TO_FP_ENCODING));
            while( (((size = objIn.read(buff)) > 0) &&  (size!= 0))){
              strBuf.append(buff, 0, size);
              if(buff[size - 1] == '\0' ||
                  strBuf.toString().indexOf("</root>") > 0)
                 break;
            }

            sSend = strBuf.toString();
            // incase of Bad_Xml, we need to remove the first characters which are not part of the xml
            int i = sSend.indexOf("<?xml");
            if (i > 0)
              sSend = sSend.substring(i, sSend.length() -1);
            return sSend;
         }

      } catch (InterruptedIOException e) {
         if( true == logErrors){
          if( rLogger.finerActive() ) {
            rLogger.finer( "3503027: Error reading client data from communication: Interrupted I/O exception", e);
          }
         }// end of if(true == logErrors)
      } catch (Exception e) {
         if( true == logErrors){
          if( rLogger.finerActive() ) {
            rLogger.finer( "3503028: Error reading client data from communication", e);
          }
        }// end of if(true == logErrors)
      }

      return null;
   }

   /**
    * Gets the name of the local host.
    *
    * @return  The name of the local host.
    */
    public static String getMyHostName() {
        // In JUnit mode a fixed name is returned without touching site configuration.
        if (Util.runMode == Util.JUNIT_MODE){
            return "EVG";
        }
       // The name is cached after the first success. A failed lookup leaves it null and is retried
       // on the next call.
       if( pointHostName == null ) {
          try {
             pointHostName  = Util.getNormalName( new SiteConfigParms().getLocalName() );
          } catch( Exception e ) {
	      rLogger.log( LogServices.WARNING, "3503029"  , e );
          }
       }
       return pointHostName;
   }

   /**
    * Return the name send to the I3FP and is used externally like in tables ans views folder...
    *
    * @param   name - hostname
    * @return  New format of name
    */
   public static String getXMLFormatedName(String name) {
      // Identity mapping. Registry paths and registry element lookups both go through it, so they
      // stay consistent.
      return name;
   }

   /**
    * Return the name that was received from the I3FP according to the convention used by I3
    *
    * @param   aName - is the name of the node taken from XML, possibly prefixed by two underscores.
    * @return  new format of name.
    */
   public static String getNormalName(String aName) {
      // Example: "__host1" becomes "host1". Other names are returned unchanged.
      if (aName.startsWith("__"))
         return aName.substring(2);
      return aName;
   }

    /**
     * This function will return a program that checks it doesn't contains unwanted
     * characters (replaced by default with'_') that are configured from registry
     *
     * @param program to check
     * @return originalProgram or the new one if unwanted characters exists in the program
     */
    public static String securityCheck(String program) {
        // program must not be null, because trim runs first. illeagalChars must have been filled
        // by loadRegistry. Each listed string is replaced by '_'. Example: with the default list,
        // "a|b>c" becomes "a_b_c".
        program = program.trim();//to remove sometime client send \n
        if( rLogger.finerActive() ) {
                rLogger.finer( "3503030: Received program to run (after trim):" + program );
        }
        if (null == program) {
            program = "";
        }
        // default to copy the program the same
        for (int i = 0; i < illeagalChars.length; i++) {
                // in supervisor when configuring illegal chars the \n may appear, so we need to change it in the user program
                if (illeagalChars[i].equals("n")) {
                    // The registry stores a newline or carriage return as the letter "n" or "r".
                    // These tokens therefore stand for the control characters, never for the
                    // letters themselves.
                    program = replace(program, "\n", "_");
                } else if (illeagalChars[i].equals("r")) {
                    program = replace(program, "\r", "_");
                } else {
                    program = replace(program, illeagalChars[i], "_");
                }
        }
        if( rLogger.finerActive() ) {
                rLogger.finer( "3503031: Program to run after security checks:" + program );
        }
        return program;
    }

   /**
    * function replace, will return the input string with after replacing
    * all occurencurs of oldStr to be newStr.
    *
    * @param srcStr - input String to replace
    * @param oldStr - Old string to be replace
    * @param newStr - New String to be placed
    * @return resultStr - First string will the replacemenet
    */
   public static String replace(String srcStr,
                                String oldStr, String newStr) {
      // oldStr must not be empty. indexOf("") is always 0, so the loop would never advance.
      // Example: replace("a;b;c", ";", "_") gives "a_b_c".
      String resultStr = "";
      int result = srcStr.indexOf(oldStr);
      while (-1 != result) {
         resultStr = resultStr + srcStr.substring(0, result) + newStr;
         srcStr = srcStr.substring(result + oldStr.length());
         result = srcStr.indexOf(oldStr);
      }

      resultStr = resultStr + srcStr;
      return resultStr;
   }

   /**
    * Loads the PointInstallationId related to this InformPoint, from I3FP, by sending
    * the communication.
    *
    * @param  retries - number of retries.
    * @return  true if PointInstallationId was loaded successfully.
    */
    public static boolean loadPointInstallationId(int retries) {
        // retries of zero or less makes no attempt and returns false.
        int retriesCounter = 0;
        boolean success = false;
        while (retriesCounter++ < retries && !success) {
            success = loadPointInstallationId();
            if (!success) {
               // The counter has already been incremented, so with 3 retries the first failure
               // reports 2 remaining.
               rLogger.log(LogServices.CONFIG,  "3500053", new Object[]{new Integer(60), new Integer(retries - retriesCounter)});
               try {
                   // The 60-second sleep follows every failure, including the last attempt.
                   Thread.sleep(60000L);
               } catch (InterruptedException e) {
                   rLogger.log(LogServices.WARNING,  "3503033", e);
                   // An interrupted sleep ends all retries at once.
                   return false;
               }
            }
        }
        return success;
    }

   /**
    * Loads the PointInstallationId related to this InformPoint, from I3FP, by sending
    * the communication.
    *
    * @return  true if PointInstallationId was loaded successfully.
    */
   public static boolean loadPointInstallationId() {
       if (Util.runMode == Util.JUNIT_MODE){
            loadPointInstallationIdCalled = true;

             return true;
       }
       Document xmlDoc;
       try {
         Hashtable ht = new Hashtable(); /* Create a Hashtable */
         ht.put("SERVER_MACHINE_NAME", getMyHostName());

      rLogger.log(LogServices.CONFIG,  "3503032",
                      new Object[]{getMyHostName()});

         // This lookup always uses the HSQL pool, whatever the registry chooses for other
         // installation queries.
         xmlDoc = Util.queryI3InstallationDB("GetKMInstallationId", ht, Util.HSQL_DATABASE);

       } catch( Exception e) {
         rLogger.log(LogServices.WARNING,  "3503033", e);
          return false;
       }
       if (null == xmlDoc){
         if( rLogger.finerActive() ) {
           rLogger.finer("3503034: Recieved no xml as reply from infra executing predefined query:GetKMInstallationId");
         }
         return false;
       }

        if( rLogger.finerActive() ) {
           String xmlIn = new XMLOutputter().outputString(xmlDoc); // get return xml string
           rLogger.finer("3503035: Recieved xml reply from get InformPoint installation id:" + xmlIn);
        }
        try{
  	     // Only the first row is read. A missing rowset, row or INSTALLATION_ID returns false.
  	     Element xmlRootElement = xmlDoc.getRootElement();
     	 Element xmlRowsetElement =  xmlRootElement.getChild("rowset");
     	 Element xmlRowElement =  xmlRowsetElement.getChild("row");
         pointInstallationId= xmlRowElement.getChild("INSTALLATION_ID").getText();
         return true;
       } catch( Exception e) {
            rLogger.log( LogServices.CONFIG, "3503036", e);
            return false;
       }
   }

   /**
    * Sets the pointInstallationId to a constant value.
    */
    public static void setPointInstallationIdSTS(){
       pointInstallationId = "101010";
    }

   /**
    * Getter for the pointInstallationId related to this InformPoint.
    *
    * @return    This InformPoint installation id ( or null if not set yet).
    */
   public static String getPointInstallationId(){
       // Remains null until loadPointInstallationId succeeds or setPointInstallationIdSTS runs.
       return pointInstallationId;
   }

   /**
    * Initialize const at runtime of program. Creates dictionaries used in
    * displaying full names of technology ids.
    *
    * @param   none
    *
    * @return  none
    */
   public static void initData() {
       // Must run before getProductName, getTechnologyIdName or getInstallationTypeName, because
       // the dictionaries stay null until then.
       if (Util.runMode == Util.JUNIT_MODE){
            initDataCalled = true;
            return;
       }
       try{
	   //we use the fileseparator to create the program path in an OS independent manner
	   USER_PROGRAM_PATH =  "." +fileSeparator + "products" + fileSeparator  + "pulse" +
	       fileSeparator  + "userprograms" + fileSeparator;
       } catch( Exception e) {
           rLogger.log( LogServices.WARNING, "3503037", e);
       }

       // Each call replaces all three dictionaries with fresh tables.
       technologyCodes = new Hashtable();
       technologyCodes.put("AM", "i3 Status");
       technologyCodes.put("JE", "J2EE");
       technologyCodes.put("MQ", "WebSphere MQ");
       technologyCodes.put("OA", "Oracle Applications");
       technologyCodes.put("OR", "Oracle");
       technologyCodes.put("OS", "Operating System");
       technologyCodes.put("OT", "Other");
       technologyCodes.put("SP", "SAP");
       technologyCodes.put("SQ", "SQL Server");
       technologyCodes.put("SY", "Sybase");
       technologyCodes.put("RS", "Sybase Replication Server");
       technologyCodes.put("ST", "Storage");
       technologyCodes.put("TU", "Tuxedo");
       technologyCodes.put("WW", "Web"); // Web
       technologyCodes.put("DN", ".NET"); // .NET
       technologyCodes.put("UD", "DB2"); // DB2

       productCodes = new Hashtable();
       productCodes.put("IS", "Insight"); // PW Insight
       productCodes.put("FS", "Inform Foresight");
       productCodes.put("IN", "I3"); // PW I3
       productCodes.put("JE", "Indepth J2EE"); // J2EE
       productCodes.put("OR", "Indepth Oracle"); // Oracle
       productCodes.put("PF", "Inform Alerts FocalPoint"); // Alert FP
       productCodes.put("PU", "Inform Alerts InformPoint"); // Alert InformPoint
       productCodes.put("PW", "Performance Warehouse"); // PW
       productCodes.put("SP", "Indepth SAP"); // SAP
       productCodes.put("SQ", "Indepth SQL Server"); // SQL Server
       productCodes.put("SY", "Indepth Sybase"); // Sybase
       productCodes.put("ST", "SmarTune");
       productCodes.put("VC", "VERITAS VCS"); // VCS
       productCodes.put("WW", "Indepth Web"); // Web
       productCodes.put("DN", "Indepth .NET"); // .NET
       productCodes.put("UD", "DB2"); // DB2
       productCodes.put("TP", "TPM"); // TPM

       installationCodes = new Hashtable();
       installationCodes.put("FP", "FocalPoint"); // PF FocalPoint
       installationCodes.put("ISJ2E", "Insight J2EE agent"); // PW Insight J2E agent
       installationCodes.put("ISMQ", "Insight MQ agent"); // PW Insight MQ agent
       installationCodes.put("ISOA", "Insight Appl agent"); // PW Insight Appl agent
       installationCodes.put("ISOS", "Insight OS agent"); // PW Insight OS agent
       installationCodes.put("ISTCP", "Insight Network agent"); // PW Insight Network agent
       installationCodes.put("ISTUX", "Insight Tuxedo agent"); // PW Insight TUX agent
       installationCodes.put("JECOL", "Indepth J2EE agent"); // J2EE agent
       installationCodes.put("ORCOL", "Indepth Oracle agent"); // Oracle Collector agent
       installationCodes.put("ORSMT", "Indepth Oracle Smartune agent"); // Oracle Smartune agent
       installationCodes.put("ORSYC", "Indepth Oracle Symmetric Collector"); // Oracle Symmetric Collector
       installationCodes.put("PDAGT", "VERITAS Instance Watch agent");
       installationCodes.put("SPCOL", "Indepth SAP agent"); // SAP agent
       installationCodes.put("SQCOL", "Indepth SQL Server agent"); // SQL Server agent
       installationCodes.put("SYCOL", "Indepth Sybase agent"); // Sybase agent
       installationCodes.put("SYREP", "Sybase Replication Server agent"); // Sybase Repl agent
       installationCodes.put("SQSYC", "SQL Server Symmetric Collector"); // SQL Server Sym agent
       installationCodes.put("VCVCS", "VCS agent"); // VCS agent
       installationCodes.put("WWCOL", "Indepth Web agent"); // Web agent
       installationCodes.put("WWINS", "Indepth Web - Instrumentation agent"); // Web Instrumentation
       installationCodes.put("WWWEB", "Indepth Web - Filters agent"); // Web agent
       installationCodes.put("PUMIP", "Inform/Alerts InformPoint agent"); // InformPoint Mip
       installationCodes.put("PUOSP", "Inform/Alerts InformPoint agent"); // InformPoint Osp
       installationCodes.put("VICOL", "Inform/Alerts InformPoint virtual collector agent");
       installationCodes.put("DNCOL", "Indepth .NET - .NET collector"); // .NET collector
       installationCodes.put("ASCOL", "Indepth .NET - ASP collector"); // ASP collector
       installationCodes.put("UDCOL", "Indepth DB2 agent"); // UDB collector
   }
   //END public & general functions


   //functions for InformPointMain function.

   /**
    * Creates the Log directory needed for the InformPoint (only once when InformPoint start).
    *
    * @param   none.
    *
    * @return  none.
    */
   public static void  createLog() {
      if (Util.runMode == Util.JUNIT_MODE){
            createLogCalled = true;
 
            return;
      }
      try {
            String logLocation = "products" + fileSeparator  + "pulse"  + fileSeparator  + "pulsepoint" + fileSeparator  + "log" + fileSeparator;
            //If the log directory does not exist, create it
            File   LogDir = new File(logLocation);

            // mkdir creates only the last directory, so products/pulse/pulsepoint must already
            // exist under the working directory.
            if (!LogDir.exists())
              if (!LogDir.mkdir())
              {
              rLogger.log(LogServices.WARNING, "3503037", new Object[] {logLocation});
              logLocation = "";
              }
      } catch( Exception e) {
          rLogger.log( LogServices.WARNING, "3503038", e);
      }
   }

   /**
    * waits until the FocalPoint is ready to by trying to send it messages.
    *
    * @param   none
    * @return  true if success
    */
   public static boolean waitForI3Focal(){
      if (Util.runMode == Util.JUNIT_MODE){
            waitForI3FocalCalled = true;
  
            return true;
      }
      // Integer.MAX_VALUE one-minute tries amounts to waiting indefinitely.
      return waitForI3Focal(Integer.MAX_VALUE);
   }

   /**
    * waits until the FocalPoint is ready by trying to send it messages.
    * in try catch block. If an exception is throw that means that the FocalPoint
    * is down. sleep again 1 min.
    *
    * @param   triesNumber number of tries to send a message before giving up.
    * @return  true if success, false in case an unexpected error occured while
    *          waiting for FP (shouldn't happen) - treat as failure.
    */
    public static boolean waitForI3Focal(int triesNumber) {
        if (Util.runMode == Util.JUNIT_MODE){
              waitForI3FocalCalled = true;
   
              return true;
        }
        try {
            boolean isFocalUp = false;
            // each try sleeps a minute; tries are counted rather than elapsed time.
            for (int counter = 0; false == isFocalUp && counter < triesNumber;
                    counter++) {
                try {
                    CommunicationVerifier verifier = new CommunicationVerifier();
                    verifier.verifyI3FP();
                    isFocalUp = true;
                } catch (CommunicationException ex) {
                    Util.rLogger.log(LogServices.CONFIG, "3503039", ex);
                } catch (Exception e) {
                    Util.rLogger.log(LogServices.CONFIG, "3503040", e);
                }

                if (false == isFocalUp) {
                    if (rLogger.finerActive()) {
                        rLogger.finer("3503041: infrastructure FocalPoint was not found."+
                                " waiting for I3FP." + " Going to sleep for:60000");
                    }
                    // Warns on the first failure and then on every tenth one, which is about every
                    // ten minutes.
                    if (counter % 10 == 0) {
                        rLogger.log(LogServices.WARNING, "3503042",
                                new Object[] { new Integer(60)});
                    }
                    // The sleep follows every failed try, even the last. An interrupted sleep
                    // reaches the outer catch and returns false.
                    Thread.sleep(60000L);
                }
            }
            return isFocalUp;
        } catch (Exception e) {
            Util.rLogger.log(LogServices.WARNING, "3503043", e);
            return false;
        }
    }
    
   //END functions for InformPointMain function.


   //functions to help setRunParamFromRegistry function.
   /**
    * Returns monitorEnabledFlag, loaded from registry.
    * THis flag indicates whether the use requests that the InformPoint will
    * monitor itself.
    *
    * @return     The flag.
    */
   public static boolean getMonitorEnabledFlag(){
      return monitorEnabledFlag;
   }

   /**
    * Returns i3InstallationDataQuerying DB, loaded from registry.
    * This parameter indicates set by default to PW, can be changed to HSQL
    * by registry if needed.
    *
    * @return     The database name.
    */
   public static String getI3InstallationDataQueryingDB(){
      return i3InstallationDataQueryingDB;
   }

   /**
    * Reads the subtree at "registry/products/alerts/pulsepoint/<host>". It returns null on any
    * failure or on a mismatched response id.
    */
   private static RegistryElement getElementTreeFromI3fp(){
     String fullPath = "registry/products/alerts/pulsepoint/" + Util.getXMLFormatedName(getMyHostName());
     try {
       RegistryRequestBuilder rrb = new RegistryRequestBuilder("./products/pulse/pulsepoint/log/registry_get.xml");
       rrb.addGet(REGISTRY_REQUEST, fullPath);
       RegistryResponseHandler rh = rrb.sendRequestToFocal();
       //Get value
       RegistryElement xmlConfigElement = (RegistryElement)rh.getResponse(REGISTRY_REQUEST);
       if (REGISTRY_REQUEST != xmlConfigElement.getAttribute("id").getIntValue()){
          if( rLogger.finerActive() ) {
             rLogger.finer( "3503000:An error occurred during getting registry value:" +
                 fullPath);
          }
          return null;
       }
   	   // validate error
       RegistryElement xmlErrorElement = (RegistryElement)xmlConfigElement.getChild("error");
       if (null != xmlErrorElement) {
          xmlErrorElement = (RegistryElement)xmlErrorElement.getChild("code");
          // A nonzero registry error code is only logged here. The host element is still looked up
          // and may come back null.
          int error = Integer.parseInt(xmlErrorElement.getText());
          if (error != 0) {
             if(rLogger.finerActive()) {
                rLogger.finer("3503001: Recieved error: (" + error	+ ") for request of parameter:" +fullPath);
             }
          }
        }
       // The host's settings hang under a child named after the formatted host name.
       xmlConfigElement = (RegistryElement)xmlConfigElement.getChild(Util.getXMLFormatedName(Util.getMyHostName()));
       return xmlConfigElement;
     }catch(Exception e){
       Util.rLogger.log( LogServices.WARNING, "3503003", new Object[] {fullPath},e);
       return null;
     }
   }
   /**
    * gets all parameters from registry and places them all into requested members.
    * that are then used by the system.
    *
    * @param   none
    * @return  true if the registry was loaded successfully
    */
    public static boolean loadRegistry() {
        // Order matters. The host's registry tree must load first, because getParam reads from it.
        // The general, load and reporter settings follow, then the MTS, products control, PDT,
        // sync, debug and sampling-failure settings. The first sub-loader that fails makes the
        // whole load return false, and later sections keep their previous values.
        if (Util.runMode == Util.JUNIT_MODE){
              loadRegistryCalled = true;
              return true;
        }
 
        try {
            // A null tree here also covers a nonzero registry error code, which
            // getElementTreeFromI3fp only logs.
            pointParametersTreeElement = getElementTreeFromI3fp();
            // in case the main element is not found, we treat it as exception
            if (null == pointParametersTreeElement) {
                return false;
            }

            String regStr;
            regLogOutput.append("\nGeneral Settings\n" +
                    "----------------\n");
            //get point general communication timeout for sending Sync report
            regStr = getParam("general/", "communication-timeout-for-sync-report-to-focal", Integer.toString( 180000 ), true );
            if (null != regStr) {
                    communicationTimeoutForSyncReportToFocal = Integer.parseInt(regStr);
            } else {
                    communicationTimeoutForSyncReportToFocal =  180000 ;
            }
            regLogOutput.append("    Timeout for sending the Sync Report message to Focal is "+
                    communicationTimeoutForSyncReportToFocal / 1000 + " seconds.\n");
            //get whether to use the algorithm to calculate metrics and alerts.
            String alertByAlgorithmStr =
                    getParam("general/", "calculate-alert-by-algorithm", "no",
                    false);
            if (null != alertByAlgorithmStr) {
                    // Matched case-insensitively, so only "yes" in any case turns the algorithm
                    // on.
                    alertByAlgorithm = alertByAlgorithmStr.equalsIgnoreCase("YES")?true:false;
            } else {
                    alertByAlgorithm = false;
            }

            if(false == alertByAlgorithm) {
                regLogOutput.append("    InformPoint will not use the number of" +
                        " items for metric calculation (the special algorithm is OFF).\n");
            } else {
                regLogOutput.append("    InformPoint will use the number of items for metric" +
                        " calculation (the special algorithm is ON).\n");
            }
            // get main InformPoint start time extra offset (that is defined by user)
            regStr = getParam("general/", "extra-minutes-offset", Long.toString( 0 ), false );
            if (null != regStr) {
                    extraMinutesOffset = Long.parseLong( regStr );
            } else {
                    extraMinutesOffset = 0L;
            }
            regLogOutput.append("    The extra minutes offset = " + extraMinutesOffset + "\n");
            //get whether monitoring is requested for this InformPoint.
            regStr = getParam("general/", "monitor-enabled", "No", false );
            if (null != regStr) {
                // Matched case-sensitively. Only the exact text "Yes" enables self-monitoring.
                if( regStr.equals("Yes") ){
                      monitorEnabledFlag = true;
                }else{
                      monitorEnabledFlag = false;
                }
            } else {
                monitorEnabledFlag = false;
            }
            //get whether the infrastructure data should be queried from PW or HSQL.
            regStr = getParam("general/",
                    "query-i3-installation-data-from", "PW", false);
            if (null != regStr) {
                    // Any text is accepted and later passed as the pool name to QueriesBuilder.
                    // The defaults used in code are "pw" and "hsql".
                    i3InstallationDataQueryingDB = regStr;
            }
            regLogOutput.append("    I3 installation information will be retrieved from " + i3InstallationDataQueryingDB + " database.\n");
            // get param to check if we allow the user to run programs as os_scripts or actions
            regStr = getParam("general/", "allow-run-programs", "no", false );
            // Matched case-insensitively. Any value other than "yes" disables running programs.
            if (null != regStr  && regStr.equalsIgnoreCase("yes")) {
                    allowRunProgram = true;
            } else {
                    allowRunProgram = false;
            }
            regLogOutput.append("    Enable the user to run programs as os_scripts"+
                    " or actions is set to:" + allowRunProgram + "\n");

            regStr = getParam("general/", "multiple-column-exclude-delimiter", "@@", false );
            multipleExcludeDelimiter = regStr;
            regLogOutput.append("    multiple-column-exclude-delimiter    is set to:" + multipleExcludeDelimiter + "\n");

            regStr = getParam("general/", "enable-log-timer", "true", false );
            // Only the exact lowercase text "true" enables grouping.
            if (regStr != null) enableLogTimer = regStr.equals("true");
            regLogOutput.append("        warning message grouping enabled = " + enableLogTimer + "\n");

            // time interval for grouping warning messages in log, in milli seconds.
            regStr = getParam("general/", "log-timer-interval", "3600000", false );
            if (regStr != null) logTimerInterval = Long.parseLong(regStr);
          regLogOutput.append("        warning message grouping every = " + logTimerInterval +" milliseconds"+ "\n");

          // characterts that need to be checked for run program - not allowed exec(cmd1 + char + cmd2).
          // you need to put those characters on registry, otherwise by default it will use those values.
          regStr = getParam("general/", "illegal-characters", "\\,/,~,;,|,$,<,>,\n,\r", false );
          if (null == regStr){
            regStr = "\\,/,~,;,|,$,<,>,\n,\r";
          }
          // The list is split on commas, so a comma can never itself be listed. The default gives
          // ten entries: backslash, '/', '~', ';', '|', '$', '<', '>', and real newline and
          // carriage-return characters. An empty value leaves no illegal characters, and
          // securityCheck then changes nothing.
          if (regStr != null && !regStr.equals("")) {
             // using the regStr that gives a String delimitered by ",". Split it to an array
             StringTokenizer tok = new StringTokenizer(regStr, ",");
             illeagalChars = new String[tok.countTokens()];
             int i = 0;
             while (tok.hasMoreTokens()){
                  illeagalChars[i] = tok.nextToken();
                  i++;
             }
          } else {
              // in case there are no iillegal characters declared, build an empty array
              illeagalChars = new String[0];
              regStr = "";
          }
          //the \n and \r in string cannot be shown in the creat xml, so put the letter 'n'
          regStr = regStr.replace('\n','n');
          // Only the logged copy is rewritten, and both newline and carriage return show as 'n'.
          // illeagalChars keeps the real characters.
          regStr = regStr.replace('\r','n');
          regLogOutput.append("    Run Program characters=(" + regStr + ")\n");

            // Get the configurable loads amd thier parameters
            regLogOutput.append("\nLoad Settings:\n" +
                    "--------------\n");
            // The timeouts are in milliseconds. The defaults are very-light 10 s, light 30 s,
            // normal 60 s, high 120 s and very-high 240 s.
            regStr = getParam("load/very-light/", "communication-timeout", "10000", false);
            LoadConfig lc;
            if (null != regStr) {
                    lc = new LoadConfig("very-light", Long.parseLong(regStr));
                    loadConfigHashMap.put("very-light", lc);
            } else {
                    lc = new LoadConfig("very-light", Long.parseLong("10000"));
                    loadConfigHashMap.put("very-light", lc);
            }
            regLogOutput.append("    very-light/communication-timeout = " +
                    lc.getTimeout() + "\n");

            regStr = getParam("load/light/", "communication-timeout", "30000", false);
            if (null != regStr) {
                    lc = new LoadConfig("light", Long.parseLong(regStr));
                    loadConfigHashMap.put("light", lc);
            } else {
                    lc = new LoadConfig("light", Long.parseLong("30000"));
                    loadConfigHashMap.put("light", lc);
            }
            regLogOutput.append("    light/communication-timeout = " +
                    lc.getTimeout() + "\n");

            regStr = getParam("load/normal/", "communication-timeout", "60000", false);
            if (null != regStr) {
                    lc = new LoadConfig("normal", Long.parseLong(regStr));
                    loadConfigHashMap.put("normal", lc);
            } else {
                    lc = new LoadConfig("normal", Long.parseLong("60000"));
                    loadConfigHashMap.put("normal", lc);
            }
            regLogOutput.append("    normal/communication-timeout = " +
                    lc.getTimeout() + "\n");

            regStr = getParam("load/high/", "communication-timeout", "120000", false);
            if (null != regStr) {
                    lc = new LoadConfig("high", Long.parseLong(regStr));
                    loadConfigHashMap.put("high", lc);
            } else {
                    lc = new LoadConfig("high", Long.parseLong("120000"));
                    loadConfigHashMap.put("high", lc);
            }
            regLogOutput.append("    high/communication-timeout = " +
                    lc.getTimeout() + "\n");

            regStr = getParam("load/very-high/", "communication-timeout", "240000", false);
            if (null != regStr) {
                    lc = new LoadConfig("very-high", Long.parseLong(regStr));
                    loadConfigHashMap.put("very-high", lc);
            } else {
                    lc = new LoadConfig("very-high", Long.parseLong("240000"));
                    loadConfigHashMap.put("very-high", lc);
            }
            regLogOutput.append("    very-high/communication-timeout = " +
                    lc.getTimeout() + "\n");

            // The "default" load is fixed at 60000 ms and is not read from the registry.
            // getLoadConfig falls back to it for unknown load types.
            lc = new LoadConfig("default", Long.parseLong("60000"));
            loadConfigHashMap.put("default", lc);
            regLogOutput.append("    default communication-timeout" +
                    " parameter for load = " + lc.getTimeout() + "\n");


            int keepAliveAttemptsNumber;
            long sleppIntervalBetweenAttempts;
            long reportWorkerSleepInterval;

            regLogOutput.append("\nReporter Config Settings:\n" +
                    "-------------------------\n");
            regStr=getParam("reporter/","keep-alive-attempts-number","16",false);
            if (null != regStr)
            {
                    keepAliveAttemptsNumber = Integer.parseInt(regStr);
            }
            else
            {
                    keepAliveAttemptsNumber = Integer.parseInt("16");
            }
            regLogOutput.append("    keep-alive-attempts-number = " +
                    keepAliveAttemptsNumber + "\n");

            regStr=getParam("reporter/","sleep-interval-between-attempts","60000",false);
            if (null != regStr)
            {
                    sleppIntervalBetweenAttempts = Long.parseLong(regStr);
            }
            else
            {
                    sleppIntervalBetweenAttempts = Long.parseLong("60000");
            }
            regLogOutput.append("    sleep-interval-between-attempts = " +
                    sleppIntervalBetweenAttempts + "\n");

            regStr=getParam("reporter/","report-worker-sleep-interval","60000",false);
            if (null != regStr)
            {
                    reportWorkerSleepInterval = Long.parseLong(regStr);
            }
            else
            {
                    reportWorkerSleepInterval = Long.parseLong("60000");
            }
            regLogOutput.append("    report-worker-sleep-interval = " +
                    reportWorkerSleepInterval + "\n");


            // access kinds: 1 - hostname access, 2 - focal access, 3 - installation access
            int accessKind = 2;
            // get the product configuration information from registry, one sample is for Alerts FocalPoint
            regStr=getParam("reporter/FP/","access-kind","FOCAL-ACCESS",false);
            // Access kinds are 1 for hostname, 2 for focal and 3 for installation. Unrecognized
            // text falls back to focal access.
            if (null != regStr){
                if( regStr.equals("FOCAL-ACCESS") ){
                      accessKind = 2;
                }else{
                     if( regStr.equals("HOSTNAME-ACCESS") ){
                        accessKind = 1;
                     }else{
                         if( regStr.equals("INSTALLATION-ACCESS") ){
                             accessKind = 3;
                         }else{
                             accessKind = 2;
                         }
                     }
                 }
           }else{
                   accessKind = 2;
           }
           regLogOutput.append("        FP/access-kind = " +
                    ProductConfig.getAccessKindString(accessKind) + "\n");

           // keep alive types: 1 - available, 2 - timed, 3 - regular
           int keepaliveType = 3;
           // Keep-alive types are 1 for available, 2 for timed and 3 for regular. Unrecognized
           // text falls back to regular.
           regStr=getParam("reporter/FP/","keep-alive-type","regular",false);
           if (null != regStr)
           {
                    if( regStr.equals("available") )
                    {
                        keepaliveType = 1;
                    }
                    else
                    {
                        if( regStr.equals("regular") )
                        {
                         keepaliveType = 3;
                        }
                        else
                        {
                         if( regStr.equals("timed") )
                         {
                                keepaliveType = 2;
                         }
                         else
                         {
                          keepaliveType = 3;
                         }
                        }
                    }
           }
           else
           {
                    keepaliveType = 3;
           }
           regLogOutput.append("        FP/keep-alive-type = " +
                    ProductConfig.getAvailabilityKindString(keepaliveType) +
                    "\n");
           int handlingThreads = Integer.parseInt("1");
           regStr=getParam("reporter/FP/","handling-threads","1",false);
           if (null != regStr)
           {
                    handlingThreads = Integer.parseInt(regStr);
           }
           regLogOutput.append("        FP/handling-threads = " +
                    handlingThreads + "\n");

           long communicationTimeoutValue=Long.parseLong("10000");
           regStr=getParam("reporter/FP/","communication-timeout","10000",false);
           if (null != regStr)
           {
                    communicationTimeoutValue = Long.parseLong(regStr);
           }
           regLogOutput.append("        FP/communication-timeout is = " +
                    communicationTimeoutValue + "\n");

           long keepAliveInterval=Long.parseLong("1000");
           regStr=getParam("reporter/FP/","keep-alive-interval","1000",false);
           if (null != regStr)
           {
                    keepAliveInterval = Long.parseLong(regStr);
           }
           regLogOutput.append("        FP/keep-alive-interval = " +
                    keepAliveInterval + "\n");
           int maxFailedSendAttempts= Integer.parseInt("4");
           regStr=getParam("reporter/FP/","max-failed-send-attempt","4",false);
           if (null != regStr)
           {
                    maxFailedSendAttempts =Integer.parseInt(regStr);
           }
           regLogOutput.append("        FP/" +
                    "max-failed-send-attempt = " + maxFailedSendAttempts + "\n");
           String keepAliveApi="NONE";
           regStr=getParam("reporter/FP/","keep-alive-api","NONE",false);
           if (null != regStr)
           {
                    keepAliveApi = regStr;
           }
           regLogOutput.append("        FP/keep-alive-api = " +
                    keepAliveApi + "\n");
           String messageCode="NONE";
           regStr=getParam("reporter/FP/","message-code","NONE",false);
           if (null != regStr)
           {
                    messageCode = regStr;
           }
           regLogOutput.append("        FP/" +
                    "message-code = " + messageCode + "\n");
           // The FocalPoint entry always uses this host's name and no installation id.
           ProductConfig pfConfig =new ProductConfig(accessKind ,"PF" ,keepaliveType ,keepAliveApi ,Util.getMyHostName(),messageCode,
                   maxFailedSendAttempts, keepAliveInterval , handlingThreads , null , communicationTimeoutValue );

           int maxElements = Integer.parseInt("1000");
           regStr=getParam("reporter/MTQ/","max-elements-allowed","1000",false);
           if (null != regStr)
           {
                    maxElements = Integer.parseInt(regStr);
           }
           regLogOutput.append("        MTQ/max-elements-allowed = " +
                    maxElements + "\n");
           // Starts true. A registry value enables urgent support only when it is exactly "true".
           boolean urgentSupport ="true".equals("true");
           regStr=getParam("reporter/MTQ/","urgent-support","true",false);
           if (null != regStr)
           {
                    urgentSupport = regStr.equals("true");
           }
           regLogOutput.append("        MTQ/urgent-support = " +
                    urgentSupport + "\n");
           int regularBulkSize = Integer.parseInt("10");
           regStr=getParam("reporter/MTQ/","regular-bulk-size","10",false);
           if (null != regStr)
           {
                    regularBulkSize =  Integer.parseInt(regStr);
           }
           regLogOutput.append("        MTQ/regular-bulk-size = " +
                    regularBulkSize + "\n");
           int urgentBulkSize = Integer.parseInt("10");
           regStr=getParam("reporter/MTQ/","urgent-bulk-size","10",false);
           if (null != regStr)
           {
                    urgentBulkSize = Integer.parseInt(regStr);
           }
           regLogOutput.append("        MTQ/urgent-bulk-size = " +
                    urgentBulkSize + "\n");
           long regularBulkTimeout =  Long.parseLong("10000");
           regStr=getParam("reporter/MTQ/","regular-bulk-timeout","10000",false);
           if (null != regStr)
           {
                    regularBulkTimeout = Long.parseLong(regStr);
           }
           regLogOutput.append("        MTQ/regular-bulk-timeout = " +
                    regularBulkTimeout + "\n");
           long urgentBulkTimeout =  Long.parseLong("1000");
           regStr=getParam("reporter/MTQ/","urgent-bulk-timeout","1000",false);
           if (null != regStr)
           {
                    urgentBulkTimeout = Long.parseLong(regStr);
           }
           regLogOutput.append("        MTQ/urgent-bulk-timeout = " +
                    urgentBulkTimeout + "\n");
           int regularThreadPoolLimit = Integer.parseInt("2");
           regStr=getParam("reporter/MTQ/","regular-thread-pool-limit","2",false);
           if (null != regStr)
           {
                    regularThreadPoolLimit = Integer.parseInt(regStr);
           }
           regLogOutput.append("        MTQ/regular-thread-pool-limit = " +
                    regularThreadPoolLimit + "\n");
           int urgentThreadPoolLimit = Integer.parseInt("2");
           regStr=getParam("reporter/MTQ/","urgent-thread-pool-limit","2",false);
           if (null != regStr)
           {
                    urgentThreadPoolLimit =  Integer.parseInt(regStr);
           }
           regLogOutput.append("        MTQ/urgent-thread-pool-limit = " +
                    urgentThreadPoolLimit + "\n");
           MTQConfig mtq = new MTQConfig(maxElements,
                                         urgentSupport,
                                         regularBulkSize,
                                         urgentBulkSize,
                                         regularBulkTimeout,
                                         urgentBulkTimeout,
                                         regularThreadPoolLimit,
                                         urgentThreadPoolLimit);
           // reporterConfig is replaced before the remaining sub-loaders run. It stays replaced
           // even if one of them later fails.
           reporterConfig = new ReporterConfig(pfConfig,mtq,keepAliveAttemptsNumber,sleppIntervalBetweenAttempts,
                                       reportWorkerSleepInterval);


            // Each sub-loader appends its own section to regLogOutput, and a false result aborts
            // the whole load.
            if( false == loadRegistryMTS() ) {
                return false;
            }
            // Loads the registry for the products control
            // (The information per product to send to telemetry product_code)
            if (false == loadRegistryProductsControl()) {
                   return false;
            }

            if(false == loadRegistryPDT()) {
                   return false;
            }
            // get the sync feature timeout
            regLogOutput.append("\nSYNC Settings:\n"+
                    "--------------\n");
            // Sync timeout in milliseconds, defaulting to 60000.
            regStr= getParam("general/sync/", "timeout", "60000", false );
            if (null == regStr) {
                syncTimeout = 60000L;
            } else {
                syncTimeout = Long.parseLong(regStr);
            }
            regLogOutput.append("        Sync timeout=" + syncTimeout + "\n");

            // Get registry parameters for debug
            if( false == loadRegistryDebugSettings() ) {
	            return false;
            }
            // Loads the registry for SamplingFailure class
            if (false == loadRegistryAndSetSamplingFailure()) {
                    return false;
            }

            // The collected summary of all sections is logged once, only when every section
            // loaded.
            rLogger.log( LogServices.CONFIG,"3503044",new Object[] {regLogOutput});
        } catch( Exception e) {
            // A non-numeric value in any numeric setting throws NumberFormatException and lands
            // here. The load then fails, and every setting after that point keeps its previous
            // value.
            rLogger.log( LogServices.WARNING,"3503045", e);
            return false;
        }
        return true;
   }


   /**
    * Sets the value returned by checkAnotherPoint when executed from JUNIT.
    */
   public static void setReturnValueOfCheckAnotherPoint(boolean retVal){
       returnValueOfCheckAnotherPoint = retVal;
   }
   
   /**
    * Sets whether checkAnotherPoint throws when executed from JUNIT.
    */
   public static void setThrowExceptionOnCheckAnotherPoint(boolean throwException){
       throwExceptionOnCheckAnotherPoint = throwException;
   }   

   /**
    * checks whether another instance of InformPoint is running on this box.
    *
    * @param   none
    * @return  true if another InformPoint is running.
    */
   public static boolean checkAnotherPoint(){
        if (Util.runMode == Util.JUNIT_MODE){
            checkAnotherPointCalled = true;
            if (throwExceptionOnCheckAnotherPoint){
                throw new RuntimeException();   
            }
            return returnValueOfCheckAnotherPoint;
        }
        try {
            if( rLogger.finerActive() ) {
                rLogger.finer( "3503046: Checking if InformPoint is already up by sending communication message" );
            }

           // The fixed request goes to the port registered for this product on this host. Any
           // non-null reply means another instance is listening.
           String xmlOut = "<?xml version=\"1.0\" encoding = 'UTF-8'?><root name=\"SCM\"><request id=\"3000\"/></root>";
           int port  = -1;
           try {
               // If no port is registered for this product, or the lookup fails, no other instance
               // is assumed.
               port = getProductPort("PU", true);
           } catch( Exception excp ) {
               if( rLogger.finerActive() ) {
                     rLogger.finer( "3503047: port file port_PU.xml was not found,"+
                     "assume InformPoint isn't running:" +
                     "Please ignore the exception, only for info", excp );
               }
                port = -1;
                return false;
           }
           if( port <= 0 ){
             return false;
           }
           try {
               // Errors are not logged here, since a failed call is the normal answer when no
               // other instance runs.
               String xmlIn = sendAndRecieveStream( "pu-point", Util.getMyHostName(), port, xmlOut, false , communicationTimeout);
               if (null == xmlIn) {
                  if( rLogger.finerActive() ) {
                    rLogger.finer( "3503048: Communication to InformPoint failed - assume no InformPoint is running" );
                  }
                   return false;
               }
           rLogger.log(LogServices.WARNING, "3503049", new Object[] {xmlIn});
           return true;
        } catch( Exception e) {
              if( rLogger.finerActive() ) {
                  rLogger.finer( "3503050: Communication Exception failed - assume no InoformPoint is running:" +e.getMessage(), e );
              }
              return false;
          }
       } catch( Exception e) {
           rLogger.log( LogServices.WARNING, "3503051",  e);
           return false;
       }
   }


   /**
    * send Inform/Alerts FP shutdown request XML.
    *
    * @param   none
    * @return  true if got response from Alerts FP.
    */
    public static boolean sendPointShutdownMessage(){
       if (Util.runMode == Util.JUNIT_MODE){
            sendPointShutdownCalled = true;

             return true;
       }

       String xmlOut = XmlMessage.informPointShutDownXml(getPointInstallationId());
       if( rLogger.finerActive() ) {
         rLogger.finer( "3503052: Sending Presice/Inform for Alerts FocalPoint shutdown xml:" + xmlOut);
       }

       // Uses the default communicationTimeout of 40000 ms.
       String xmlIn = Util.sendAndRecieveFocalStream( "pu-focal", xmlOut);
       if(  null == xmlIn) {
           rLogger.log( LogServices.CONFIG,"3503053", new Object[] {xmlOut});
           return false;
       }
       if( rLogger.finerActive() ) {
          rLogger.finer( "3503054: After sending shutdown to Alerts/FocalPoint received the xml:" + xmlIn);
       }
       return true;
   }

    /**
     * This function sends an XML described by input parameter to FP,using the
     * wrapper
     * @param   msgCodeString - use for a string of characters to represent the message
    (in ascii code, 2 letters) to send to the other product.
    e.g 'WW' for web etc.
     * @param  outData - data to send via Inform Family (String)
     * @return inXML - xml returned from FocalPoint
     * @exception CommunicationErrorException is thrown if exception occured while
     * communicating with the InformFocal.
     * @exception CommunicationTimeoutException is thrown if exception occured while
     * communicating with the InformFocal (Timeout).
     */
    public static String sendAndRecieveFocalMessage(String msgCodeString, String outData)
        throws CommunicationErrorException,
               CommunicationTimeoutException
    {

        // In JUnit mode the reply is chosen by testMsrKind. Each success-like kind returns a
        // response whose id equals its constant, except the unknown-id kind, which returns id
        // 1003.
        if (Util.runMode == Util.JUNIT_MODE) {
            testSendAndRecieveFocalMessageCalled = true;
            switch (testMsrKind) {
                case TEST_MSR_COMM_EXCEPTION:
                    throw new CommunicationErrorException("test communication exception error");
                case TEST_MSR_TIMEOUT_EXCEPTION:
                    throw new CommunicationTimeoutException("test timeout exception error");
                case TEST_MSR_SUCCESS_XML:
                    return "<?xml version=\"1.0\" encoding = 'UTF-8'?>" +
                           "<root><response id=\"5000\"/></root>";
                case TEST_MSR_XML_BAD_FORMAT:
                    return "<?xml version=\"1.0\" encoding = 'UTF-8'?>" +
                           "<root><response id=\"5005\"/></root>";
                case TEST_MSR_XML_REJECT:
                    return "<?xml version=\"1.0\" encoding = 'UTF-8'?>" +
                           "<root><response id=\"6000\"/></root>";
                case TEST_MSR_XML_UNKNOWN_ID:
                    return "<?xml version=\"1.0\" encoding = 'UTF-8'?>" +
                           "<root><response id=\"1003\"></response></root>";
            }

            // A testMsrKind outside the TEST_MSR_* constants makes the JUnit path return null.
            return null;
        }

        ByteArrayInputStream input;

        try {
            input = new ByteArrayInputStream(outData.getBytes(COMM_TO_FP_ENCODING));
        } catch (UnsupportedEncodingException e) {
            rLogger.log(LogServices.WARNING, "3503055", new Object[]{COMM_TO_FP_ENCODING}, e);

            throw new CommunicationErrorException("3503055: Failed to get the encoding of the XML message that will be send:(" + COMM_TO_FP_ENCODING + "+)");
        }

        try {
            ClientData data = new ClientData(input);
            ClientRequestor requestor = new ClientRequestor(msgCodeString, "/product_n_code/PF/FP");
            //we set the timeout of the communication to be for the FP product.
            requestor.setTimeout(communicationTimeout);

            ClientData resp = requestor.sendAndReceive(data);

       	    // get back the xml as string
            String xmlIn = readDataStream(resp);

            // A reply that cannot be read is reported as an error rather than returned as null.
            if (null == xmlIn) {
                rLogger.log(LogServices.WARNING, "3503056");

                throw new CommunicationErrorException("70025:Error: No XML was received while trying to read the returned message from the InformFocal");
            }

            return xmlIn;
        } catch (PssInternalException e) {
            // Timeouts are reported as CommunicationTimeoutException. Every other internal failure
            // becomes CommunicationErrorException.
            if (true == CommunicationException.isTimeoutError(e)) {
                rLogger.log(LogServices.WARNING,  "3503057", new Object[] { new Integer( communicationTimeout / 1000 ) }, e);

                throw new CommunicationTimeoutException("99145: Timeout occured while waiting for response from InformFocal");
            }

            rLogger.log(LogServices.WARNING,  "3503058", e);

            throw new CommunicationErrorException("99155: Unknown communication error while sending message to the InformFocal");
        }
    }
   //END functions to help setRunParamFromRegistry function.

   public static LoadConfig getLoadConfig(String loadType){
      // An unknown load type gets the "default" entry. Before loadRegistry the map is empty, so
      // null is returned.
      if (loadConfigHashMap.containsKey(loadType)){
            return loadConfigHashMap.get(loadType);
      }
      return loadConfigHashMap.get("default");
   }
    /**
    * Allows to set value that may be returned by {@link #getMTSRegParam()} in junit
    * @param value
    */
    public static void setMTSRegParamReturnValue(int value){
        MTSRegParamReturnValue = value;
    }
    /**
    * Get the MTS Registry Param of the pool size definition
    * JUNIT will call {@link #getMTSRegParamCalled()} after the returned value
    * will return the value that was set in {@link #setMTSRegParamReturnValue(int)}
    * @return the MTS Registry Param of the pool size definition
    */
    public static int getMTSRegParam(){
        // Before loadRegistryMTS runs, the pool size is 0.
        if (Util.runMode == Util.JUNIT_MODE){
            MTSRegParamCalled = true;
  
            return (MTSRegParamReturnValue);
        }
        return mtsPoolSize;
    }
   /**
    * Loads MTS registry settings
    */
    public static boolean loadRegistryMTS() {
        try {
            regLogOutput.append("\nMTS Settings:\n"+
                    "-------------\n");
            String regStr;

            mtsPoolSize = Integer.parseInt("20");
            regStr = getParam("mts/", "max-threads", "20", false );
            if (null != regStr)
                    mtsPoolSize =  Integer.parseInt(regStr);
            regLogOutput.append("    max-threads = " + mtsPoolSize + "\n");

            // Both values are in milliseconds and attempts, defaulting to 15000 ms and 60
            // attempts.
            regStr = getParam("mts/", "timeout-between-tries", "15000", false );
            if (null == regStr)
                    addToMTSTimeoutInterval = 15000;
            else
                    addToMTSTimeoutInterval = Long.parseLong( regStr );
            regLogOutput.append("    timeout-between-tries = " + addToMTSTimeoutInterval + "\n");

            regStr = getParam("mts/", "max-failed-attempts", "60", false );
            if (null == regStr)
                    addToMTSAttempts = 60;
            else
                    addToMTSAttempts = Integer.parseInt( regStr );
            regLogOutput.append("    max-failed-attempts = " + addToMTSAttempts + "\n");

            return true;
        } catch( Exception e) {
            rLogger.log( LogServices.SEVERE, "3503059", e );
            return false;
        }
    }


    /**
     * Loads the registry debug parameters (support of grey reason)
    */
    public static boolean loadRegistryDebugSettings() {
        try {
            String regStr;
            if( rLogger.finerActive() ) {
               // The section header and value are added to the summary only at finer level. The
               // setting itself is always loaded.
               regLogOutput.append("\nDebug Settings:\n" + "---------------\n");
            }
            //handle support grey reason
            regStr = getParam("debug/", "support-grey-reason", "yes", false );
            // The default "yes" enables the gray reason. Matching is case-insensitive.
            if (null != regStr) {
                    supportGrayReson = regStr.equalsIgnoreCase("YES")?true:false;
            } else {
                    supportGrayReson = false;
            }
            if( rLogger.finerActive() ) {
               regLogOutput.append("    supportGrayReson = " +
                    supportGrayReson + "\n");
            }
            return true;
        } catch( Exception e) {
	    if( rLogger.finerActive() )
	      rLogger.finer( "3503060: Failed to load registry parameter of debug", e );
            return false;
        }
    }

    /**
    * Reads "pdt" section in registry and update the pdtConfig according
    * to values found. Will return false only if it wasn't able to get a
    * required parameter.
    * Used long format at registry to avoid having an overflow in registry parameter
    * Integer is allwed 2^31 max value: (1G or so)
    */
    public static boolean loadRegistryPDT() {
        // All four periods are in minutes. The defaults are 1440 back, 720 forward, 1440 between
        // regular checks and 15 after a failure.
        try {
            String regStr;
            regLogOutput.append("\nPDT Settings:\n"+
                    "-------------\n");
            long historyTimePeriod = 24 * 60;//24 HOURS x60 = how many minutes back to report
            // The three-argument getParam yields null for a missing value, and the built-in
            // default is then kept without a warning.
            regStr = getParam( "pdt/", "history-time-period" , false);
            if (null != regStr) {
                    historyTimePeriod = Long.parseLong(regStr);
            }
            regLogOutput.append("    history-time-period = " +
                    historyTimePeriod + "\n");

            long futureTimePeriod = 12 * 60 ;//12 hours x 60 minutes = how many minutes forward to report
            regStr = getParam( "pdt/", "future-time-period" , false);
            if (null != regStr) {
                    futureTimePeriod= Long.parseLong(regStr);
            }
            regLogOutput.append("    future-time-period = " +
                    futureTimePeriod + "\n");

            long regularCheckChangesInterval =  24 * 60; //every 24 hours - how often to get the pdt and compare to the last one
            regStr = getParam( "pdt/", "regular-check-changes-interval" , false);
            if (null != regStr) {
                    regularCheckChangesInterval= Long.parseLong(regStr);
            }
            regLogOutput.append("    regular-check-changes-interval = " +
                    regularCheckChangesInterval  + "\n");

            long inFailureCheckChangesInterval = 15 ;//15 minutes - after failure, how often do we make a check

            regStr = getParam( "pdt/", "in-failure-check-changes-interval" , false);
            if (null != regStr) {
                    inFailureCheckChangesInterval= Long.parseLong(regStr);
            }

            regLogOutput.append("    in-failure-check-changes-interval = " +
                    inFailureCheckChangesInterval + "\n");

            pdtConfig = new PDTConfig( historyTimePeriod, futureTimePeriod, regularCheckChangesInterval, inFailureCheckChangesInterval);
            return true;
        } catch( Exception e) {
            rLogger.log(LogServices.SEVERE, "3503061", e );
            return false;
        }
    }
     /* sets the Products Control Param to given parameter
    * Used for JUNIT
    * JUNIT will call {@link getProductsControlRegParam} after the returned value
    * will return the value that was set
    * @param list - parameter to set as Products Control Param
    * @return the previous Products Control Param
    */
    public static ArrayList<ProductConfig> setProductsControlParam(ArrayList<ProductConfig> list){
        // Returns the replaced list so a test can restore it afterwards.
        ArrayList<ProductConfig> old = productConfigArrayList;
        productConfigArrayList = list;
        return old;
    }
    /**
    * Get the products control parameters list found in registry, read upon
    * Initalize functions
    * JUNIT will get the value that was set in {@link #setProductsControlParam(ArrayList)}
    * @return products control list entries
    */
    public static ArrayList<ProductConfig> getProductsControlRegParam(){
        if (Util.runMode == Util.JUNIT_MODE){
            //not used fro JUNIT
        }
        return productConfigArrayList;
    }

    /**
     * Loads the registry for all the products control (the information per product to send to telemetry product_code)
     */
    public static boolean loadRegistryProductsControl() {
        // The sampler subtree is fetched with a separate registry request, not taken from the tree
        // loaded by getElementTreeFromI3fp.
        regLogOutput.append("\nProducts Control Settings:\n"+
                "--------------------------\n");
	String fullPath = "registry/products/alerts/pulsepoint/" + Util.getXMLFormatedName(getMyHostName()) + "/sampler";
        try {
            RegistryRequestBuilder rrb = new RegistryRequestBuilder(
                    "./products/pulse/pulsepoint/log/registry_get.xml");
            rrb.addGet(REGISTRY_REQUEST, fullPath);
            RegistryResponseHandler rh = rrb.sendRequestToFocal();
            //Get value
            RegistryElement xmlConfigElement = (RegistryElement)rh.getResponse(REGISTRY_REQUEST);
            if (REGISTRY_REQUEST != xmlConfigElement.getAttribute("id").getIntValue()){
                rLogger.finer( "3503062: An error occurred during getting registry value:" +
                    fullPath);
                return false;
            }
	    // validate error
            RegistryElement xmlErrorElement = (RegistryElement)xmlConfigElement.getChild("error");
            if (null != xmlErrorElement) {
                xmlErrorElement = (RegistryElement)xmlErrorElement.getChild("code");
                int error = Integer.parseInt(xmlErrorElement.getText());
                if (error != 0) {
                    if(rLogger.finerActive()) {
                        rLogger.finer("3503063: Recieved error:(" + error + ") for request of parameter:" + fullPath);
                    }
                    // Unlike getElementTreeFromI3fp, a nonzero registry error code fails this
                    // load.
                    return false;
                }
            }
	    // Each child of the sampler element is named by a product code and holds that product's
	    // settings.
	    xmlConfigElement = (RegistryElement)xmlConfigElement.getChild("sampler");
            ProductConfig productConfig;
            List productsList = xmlConfigElement.getChildren();
            for (int j = 0; j < productsList.size(); j++ ) {
                RegistryElement productElement = (RegistryElement)productsList.get(j);
                String productCode = productElement.getName();
                RegistryElement regElement;
                String regStr;
                String logOutput = "";
                // access kinds: 1 - hostname access, 2 - focal access, 3 - installation access
                int accessKind = 1;
                // If the access-kind element is missing, hostname access (1) is kept. If it is
                // present with unrecognized text, focal access (2) is used. The FocalPoint section
                // instead defaults to focal access when the setting is missing.
                regElement = (RegistryElement)productElement.getChild("access-kind");
                if (null != regElement) {
                    regStr = regElement.getText();
                    if (null != regStr) {
                        if( regStr.equals("FOCAL-ACCESS") ){
                            accessKind = 2;
                        }else{
                            if( regStr.equals("HOSTNAME-ACCESS") ){
                                accessKind = 1;
                            }else{
                                if( regStr.equals("INSTALLATION-ACCESS") ){
                                    accessKind = 3;
                                }else{
                                    accessKind = 2;
                                }
                            }
                        }
                    }else{
                        accessKind = 2;
                    }
                }
                logOutput += "    access-kind = " + ProductConfig.getAccessKindString(accessKind) + "\n";

                // keep alive types: 1 - available, 2 - timed, 3 - regular
                int keepaliveType = 3;
                regElement = (RegistryElement)productElement.getChild("keep-alive-type");
                if (null != regElement) {
                    regStr = regElement.getText();
                    if (null != regStr) {
                        if( regStr.equals("available") )
                        {
                            keepaliveType = 1;
                        }
                        else
                        {
                            if( regStr.equals("regular") )
                            {
                                keepaliveType = 3;
                            }
                            else
                            {
                                if( regStr.equals("timed") )
                                {
                                    keepaliveType = 2;
                                }
                                else
                                {
                                    keepaliveType = 3;
                                }
                            }
                        }
                    }
                    else
                    {
                        keepaliveType = 3;
                    }
                }
                logOutput += "    keep-alive-type = " + ProductConfig.getAvailabilityKindString(keepaliveType) + "\n";

                int handlingThreads = Integer.parseInt("1");
                regElement = (RegistryElement)productElement.getChild("handling-threads");
                if (null != regElement)
                {
                    regStr = regElement.getText();
                    if (null != regStr)
                    {
                        handlingThreads = Integer.parseInt(regStr);
                    }
                }
                logOutput += "    handling-threads = " + handlingThreads + "\n";

                long communicationTimeoutValue = Long.parseLong("10000");
                regElement = (RegistryElement)productElement.getChild("communication-timeout");
                if (null != regElement) {
                    regStr = regElement.getText();
                    if (null != regStr) {
                        communicationTimeoutValue = Long.parseLong(regStr);
                    }
                }
                logOutput += "    communication-timeout = " + communicationTimeoutValue + "\n";

                long keepAliveInterval = Long.parseLong("1000");
                regElement = (RegistryElement)productElement.getChild("keep-alive-interval");
                if (null != regElement) {
                    regStr = regElement.getText();
                    if (null != regStr) {
                        keepAliveInterval = Long.parseLong(regStr);
                    }
                }
                logOutput += "    keep-alive-interval = " + keepAliveInterval + "\n";

                int maxFailedSendAttempts = Integer.parseInt("4");
                regElement = (RegistryElement)productElement.getChild("max-failed-send-attempt");
                if (null != regElement) {
                    regStr = regElement.getText();
                    if (null != regStr) {
                        maxFailedSendAttempts = Integer.parseInt(regStr);
                    }
                }
                logOutput += "    max-failed-send-attempt = " + maxFailedSendAttempts + "\n";

                String keepAliveApi = "NONE";
                regElement = (RegistryElement)productElement.getChild("keep-alive-api");
                if (null != regElement) {
                    regStr = regElement.getText();
                    if (null != regStr) {
                        keepAliveApi = regStr;
                    }
                }
                logOutput += "    keep-alive-api = " + keepAliveApi + "\n";

                String messageCode = "NONE";
                regElement = (RegistryElement)productElement.getChild("message-code");
                if (null != regElement) {
                    regStr = regElement.getText();
                    if (null != regStr) {
                        messageCode = regStr;
                    }
                }
                logOutput += "    message-code = " + messageCode + "\n";
                regLogOutput.append("Sampler registry settings for " + productCode + " are: \n" + logOutput);
                // Add a product Config entry
                productConfig =
                        new ProductConfig(accessKind, productCode, keepaliveType ,keepAliveApi ,Util.getMyHostName(),messageCode,
                        maxFailedSendAttempts, keepAliveInterval , handlingThreads , null , communicationTimeoutValue );

                // Entries are appended to the existing list, which is not emptied here.
                productConfigArrayList.add(productConfig);
            }
        } catch( Exception e) {
            rLogger.log( LogServices.CONFIG, "3503064", e );
            return false;
        }
        return true;
    }

    /**
     * Sends a XML command related to product's keep alive test.
     *
     * @param   accessKind is one of : 1 - hostname access, 2 - focal access,
     *          3 - installation access
     * @param   serverName is the identification of the hostname
     * @param   productCode is the identification of the designated product
     * @param   messageCode of the command.
     * @param   keepAliveAPI of the command.
     * @param   installationId of the designated installation.
     * @param   timeOut for sending the message.
     *
     * @return  true if got a response without errors.
     */

    public static boolean sendXMLTest( int accessKind, String serverName, String productCode, String messageCode, String keepAliveAPI, String installationId, long timeOut) {
        Document xmlDoc = null;
	int port = -1;
        // Access kind 1 sends straight to the product's local port, 2 goes through the FocalPoint,
        // and 3 is addressed by installation id. Any other kind fails at once.
        switch(accessKind) {
            case 1:
                try {
	                port = getProductPort( productCode, true );
                } catch( Exception e ) {
                    Util.rLogger.log(LogServices.CONFIG, "3503065", new Object[] {getProductName(productCode)});
                    return false;
                }
                if (rLogger.finerActive()) {
                    rLogger.finer("3503066: Sending XML test by Hostname access: messageCode" +
			" :(" + messageCode + ") serverName: (" + serverName + ")" +
			" port: (" + port + ") keepAliveAPI: (" + keepAliveAPI + ")");
                }
                // keepAliveAPI must be well-formed XML here and for focal access, because both
                // paths parse it before sending. Installation access sends the raw bytes.
                xmlDoc = Util.sendAndRecieveXml(messageCode, serverName, port, keepAliveAPI, timeOut, productCode );
                break;
            case 2:
                if (rLogger.finerActive()) {
                    rLogger.finer("3503067: Sending XML test by Focal access:" +
			" productCode: (" + productCode + ") keepAliveAPI: (" + keepAliveAPI + ")");
                }
                xmlDoc = sendAndReceiveByProductFocal( productCode, messageCode, keepAliveAPI , timeOut );
                break;
            case 3:
                if (rLogger.finerActive()) {
                    rLogger.finer("3503068: Sending XML test by Installation access:" +
			" messageCode: (" + messageCode + ") installationId: (" + installationId + ")" +
			" keepAliveAPI: (" + keepAliveAPI + ")");
                }
                xmlDoc = sendAndReceiveByInstallationId( messageCode, installationId, keepAliveAPI , timeOut );
                break;
            default:
                return false;
        }
        if( null == xmlDoc ) {
            rLogger.log( LogServices.WARNING, "3503069", new Object[] {messageCode, getProductName(productCode)});
            return false;
        }
        if( rLogger.finerActive() ) {
            String xmlIn = new XMLOutputter().outputString(xmlDoc);
            rLogger.finer("3503070: Returned xml document from the keep alive check is:" + xmlIn);
        }
        // A reply counts as success only when it arrived, parsed, and isXmlErrorsFound finds no
        // error.
        if( true == isXmlErrorsFound( xmlDoc ) ) {
            return false;
        }
        return true;
    }

    /**
     * Sends a XML to the a product via a communication by installation.
     *
     * @param msgCode is the message code to send the XML message to
     * @param keepAliveAPI is the XML message to send
     * @param installationId is the identification of the designated product
     * @param timeout for sending the message.
    *
     * @return  XML document if got a response, otherwise null is returned.
     */
    public static Document sendAndReceiveByInstallationId(String msgCode, String installationId,
	    String keepAliveAPI, long timeout) {
        try {
            ByteArrayInputStream input = new ByteArrayInputStream( keepAliveAPI.getBytes(COMM_TO_FP_ENCODING));
            ClientData data = new ClientData(input);
            // The raw keepAliveAPI bytes are sent as they are. Only the reply is parsed.
            ClientRequestor requestor = new ClientRequestor(msgCode, "/install_id/" + installationId);
            requestor.setTimeout( (int)timeout );

            ClientData resp = requestor.sendAndReceive(data);
	    // get back the xml as string
            String xmlIn= Util.readDataStream( resp );

            if (null == xmlIn) {
            	rLogger.log(LogServices.WARNING, "3503072", new Object[] {installationId});
                return null;
            }
            try
            {
            SAXBuilder builder = createSAXBuilder();
            return builder.build(new java.io.ByteArrayInputStream(xmlIn.getBytes(COMM_TO_FP_ENCODING)));
            } catch( Exception e ) {
                   // An error was thrown during the parsing of the XML - assume the string is not an xml
                   rLogger.log( LogServices.WARNING, "3503071", new Object[] {xmlIn});
                   return null;
            }
       } catch( CommunicationException e ) {
            if( true == e.isInterrupted()){
               rLogger.log( LogServices.WARNING,   "3503073", new Object[] {new Long(timeout/1000) , installationId}, e);
            }else{
               rLogger.log( LogServices.WARNING,  "3503074", new Object[] {installationId}, e);
            }
       }catch(Exception e){
          rLogger.log( LogServices.WARNING,  "3503075", new Object[] {installationId} , e);
      }

      return null;
    }

    /**
     * Sends a XML to the a product via a communication by FocalPoint.
     *
     * @param productCode is the identification of the designated product
     * @param msgCode is the message code to send the XML message to
     * @param keepAliveAPI is the XML message to send
     * @param timeout for sending the message.
     *
     * @return  XML document if got a response, otherwise null is returned.
     */
    public static Document sendAndReceiveByProductFocal(String productCode, String msgCode,
	String keepAliveAPI, long timeout) {
        try {
                ByteArrayInputStream input = new ByteArrayInputStream(
                    keepAliveAPI.getBytes(COMM_TO_FP_ENCODING));
                SAXBuilder docBuilder = createSAXBuilder();
                // Malformed keepAliveAPI throws here, before any communication, and the generic
                // catch returns null.
                Document document = docBuilder.build(input);
                ClientData data = new ClientData(document);

                ClientRequestor requestor = new ClientRequestor(msgCode, "/product_n_code/" + productCode + "/FP");
                requestor.setTimeout( (int)timeout );

                ClientData resp = requestor.sendAndReceive(data);
	    // get back the xml as string
                String xmlIn= Util.readDataStream( resp );

                if( null == xmlIn) {
                    rLogger.log(LogServices.WARNING, "3503077", new Object[] {getProductName(productCode)});
                    return null;
                }
                try
                {
                    SAXBuilder builder = createSAXBuilder();
                    return builder.build(new java.io.ByteArrayInputStream(xmlIn.getBytes(COMM_TO_FP_ENCODING)));
                }catch( Exception e ) {
                   // An error was thrown during the parsing of the XML - assume the string is not an xml
                   rLogger.log( LogServices.WARNING, "3503076", new Object[] {getProductName(productCode), xmlIn});
                   return null;
                }
        }catch( CommunicationException e ) {
           if( true == e.isInterrupted()){
               rLogger.log( LogServices.WARNING,  "3503078", new Object[] {new Long(timeout/1000) , getProductName(productCode) , msgCode, productCode} , e);
           }else{
               rLogger.log( LogServices.WARNING,  "3503079" , new Object[] {productCode, msgCode, getProductName(productCode)}, e);
           }
        }
        catch( Exception e )
        {
            rLogger.log( LogServices.WARNING, "353080", new Object[] {new Long(timeout/1000) , productCode , msgCode, productCode}, e);
        }
        return null;
    }

    /**
     * Returns -1 when there is no code child. It returns the parsed code otherwise: 0 is success,
     * and only a positive code is logged with its description. A non-numeric code throws
     * NumberFormatException to the caller.
     */
    private static int getErrorCodeFromErrorElement(Element errorElement) {
        Element codeElement =  errorElement.getChild("code");
        if (codeElement ==  null) {
            if (rLogger.finerActive()) {
              rLogger.finer("3503081");
            }
            return -1;
        }
        else {
            int code = Integer.parseInt(codeElement.getText());

            if (code > 0){
                Element descriptionElement = errorElement.getChild("description");
                if (null == descriptionElement ){
                   rLogger.log( LogServices.WARNING, "3503082" , new Object[] {new Integer(code), "No error description found"});
                }else{
                   rLogger.log( LogServices.WARNING, "3503102" , new Object[] {new Integer(code), descriptionElement.getText() });
                }
            }
            return code;
        }
    }
    /**
     * Checks whether the xml sent includes errors or not
     * The xml may include errors due to several reasons:
     * 1. ROWSETS section contains an error section (with sub element code)
     * 2. A ROWSET section contains an error section (with sub element code)
     * 3. Only one of these errors above may be marked as SUCCESS.
     *
     * @param xmlDoc is the xml document
     *
     * @return  true if errors are found.
     */
    public static boolean isXmlErrorsFound(Document xmlDoc) {
        if (rLogger.finerActive()) {
           String xmlIn  = new org.jdom.output.XMLOutputter().outputString(xmlDoc);
           rLogger.finer("3503084:Checking the returned xml from the keep alive check:" + xmlIn);
        }
        try
        {
            // The reply is judged from two error codes, each -1 when its error element or its code
            // child is absent. If the rowsets-level code is positive, that is an error. If the
            // rowsets-level code is -1, the first rowset's code must be exactly 0. Otherwise only
            // a positive rowset code counts. Examples: rowsets 0 and rowset 5 gives true. No
            // rowsets error and rowset 0 gives false. Neither section present gives true, because
            // the rowset value is then -1.
            Element rowsetsElement = xmlDoc.getRootElement();
            Element errorElement = null;
            errorElement = rowsetsElement.getChild("error");
            // Check if occurred error
            int rowsetsError;
            if (errorElement == null)
            {
                if (rLogger.finerActive()) {
                    rLogger.finer("3503085: ROWSESTS tag \"error\" was not found when reading xml coming from product's keep alive response.");
                }
                rowsetsError = -1;
            }
            else
            {
                rowsetsError = getErrorCodeFromErrorElement(errorElement);
            }

            // Check the first rowset section for errors.
            int rowsetError;
            // Only the first rowset is inspected. Errors in later rowsets are ignored.
            List rowsetList = rowsetsElement.getChildren("rowset");
            if(rowsetList.size() == 0)
            {
                rowsetError = -1;
            }
            else
            {
                Element firstRowsetElement = (Element)rowsetList.get(0);
                errorElement = null;
                errorElement = firstRowsetElement.getChild("error");
                // Check if occurred error
                if (errorElement == null)
                {
                    if (rLogger.finerActive()) {
                         rLogger.finer("3503086: ROWSEST tag \"error\" was not found when reading xml coming from product's keep alive response.");
                    }
                    rowsetError = -1;
                }
                else
                {
                    rowsetError = getErrorCodeFromErrorElement(errorElement);
                }
            }
            // Analyze the results
            // KeepAlive supports only ONE section for rowsets.
            if(rowsetsError > 0)
            {
                return true;
            }
            else
            {
                if(rowsetsError == -1)
                {// If rowsets doesn't contain error section, check the first rowset section
                    // Reached only when the rowsets level has no error section. A missing rowset,
                    // or one with no error or code, gives -1, which is not 0. So a reply carrying
                    // no error section at all fails the check.
                    if(rowsetError != 0)
                    {
                        return true;
                    }
                }
                else
                {// otherwise, rowsetsError contain the indication
                    if(rowsetError > 0)
                    {
                        return true;
                    }
                }
            }
        }
        catch( Exception e )
        {
            rLogger.log(LogServices.WARNING, "3503087",  e);
            // Any failure while reading the reply counts as an error. This includes a non-numeric
            // code, which makes getErrorCodeFromErrorElement throw.
            return true;
        }

        return false;
    }
   /**
    * Get console utility commands result using HSQL queries running in the FocalPoint,
    * sending the query name and parameters hash table.
    * @param queryName - the predefined query name.
    * @param ht - hashtable that includes  DB parameters.
    *
    * @return a Document of xml containing the results from running the query.
    */
   public static Document hsqlQuery(String queryName, Hashtable<String, String> ht) throws Exception {
      // Always runs inside the FocalPoint process on the HSQL pool, unlike queryI3InstallationDB.
      QueriesBuilder qb = new QueriesBuilder( Util.HSQL_DATABASE, false );
      MetaDataBuilder mtbd = new MetaDataBuilder();
      mtbd.setTimeout(Util.communicationTimeout);
      if( rLogger.finerActive() ) {
         Enumeration<?> htEnum = ht.keys();
         StringBuffer sb = new StringBuffer();
         while (htEnum.hasMoreElements()) {
             String key = (String)htEnum.nextElement();
	     sb.append("\nkey:(" + key + ") ");
             sb.append("value:(" + ht.get(key) + ")");
         }
         rLogger.finer("3503088: Running query:" + queryName + " with values:" + sb.toString());
      }
      qb.addPreDefinedRequest(
	"500",
	queryName,
	null,
	null,
	"in_pu_predefined_queries.xml",
	mtbd,
	ht,
	null
      );
      // request data
      return qb.runRequestInFocal();
   }

   /**
    * Get console utility commands result using a predefined queries
    * @param queryName - the predefined query name.
    * @param ht - hashtable that includes values for parameters to the predefined queries.
    *
    * @return a Document of xml containing the results from running the query.
    */
   public static Document queryI3InstallationDB(String queryName, Hashtable<String, String> ht) throws Exception {
      return Util.queryI3InstallationDB(queryName, ht, null);
   }

   /**
    * Runs the given predefined query on the i3 installation database.
    * @param queryName - the predefined query name.
    * @param ht - hashtable that includes DB parameters.
    * @param poolConnection - (pw/hsql) if not null, the query is performed
    * explicitly on this connection
    *
    * @return a Document of xml containing the results from running the query.
    */
   public static Document queryI3InstallationDB(String queryName, Hashtable<String, String> ht ,String poolConnection) throws Exception {
      String runningExplicitly = "";
      // An explicit poolConnection overrides the database chosen in the registry.
      String poolConn = Util.getI3InstallationDataQueryingDB();
      if (poolConnection != null) {
            poolConn = poolConnection;
            runningExplicitly = "(explicitly)";
      }
      QueriesBuilder qb = new QueriesBuilder(poolConn, false);
      MetaDataBuilder mtbd = new MetaDataBuilder();
      mtbd.setTimeout(Util.communicationTimeout);
      if (rLogger.finerActive()) {
         Enumeration<?> htEnum = ht.keys();
         StringBuffer sb = new StringBuffer();
         while (htEnum.hasMoreElements()) {
               String key = (String) htEnum.nextElement();
               sb.append("\nkey:(" + key + ") ");
               sb.append("value:(" + ht.get(key) + ")");
         }
         rLogger.finer("3503088: Running query:" + queryName + " on " + poolConn +
                     runningExplicitly + " database with values:" +
                     sb.toString());
      }
      qb.addPreDefinedRequest("500", queryName, null , null,
                              "in_pu_predefined_queries.xml" , mtbd,
                              ht, null);
      // request data
      Document xmlDoc;
      // On the FocalPoint machine the query runs in-process. Elsewhere it is sent to the
      // FocalPoint.
      if (new SiteConfigParms().isI3fpMachine()) {
         xmlDoc = qb.runRequestInFocal();
      } else {
         xmlDoc = qb.sendRequestToFocal();
      }
      return xmlDoc;
   }

   
   
    /**
    * Get the port of a product
    * @param nodeProduct the code of the product that we want to find port to
    * @throws CommunicationException if thrown it will be returned to the user
    * @return returned value from get product port
    */
   public static int getProductPort(String nodeProduct) throws CommunicationException {
       return getProductPort(nodeProduct ,true );
   }
    /**
    * Get the port of a product
    * @param nodeProduct the code of the product that we want to find port to
    * @param refresh
    * @throws CommunicationException if thrown it will be returned to the user
    * @return returned value from get product port
    */
    public static int getProductPort(String nodeProduct,boolean refresh) throws CommunicationException {
        //we need special handling for Oracle DEG support,
        //ObjectManager wishes to send to the OraDeg product (code PD) using
        //OR (Oracle's code path/address). We currently don't connect
        //through FP, so do not use FP to get the PD port.
        //Therefore for the OraDeg we will pick up the port for Oracle OR.
        if (runMode == JUNIT_MODE) {
            // Under JUnit the port is always 0, which checkAnotherPoint treats as no running
            // instance.
            return 0;
        }
        PortsData portsData= new PortsData();
        int nodeProductPort=-1;
        if( nodeProduct.equalsIgnoreCase( "PD" ) ) {
             nodeProductPort  = portsData.getProductPort("OR");
        }else{
             nodeProductPort = portsData.getProductPort(nodeProduct);
        }
        return nodeProductPort;
    }

    public  static void setJUnitCurrentTime(long currentTime){
        jUnitCurrentTime = currentTime;
    }

   /**
    * In the default JUnit mode the system clock is used. In manual mode the value comes from
    * setJUnitCurrentTime, which starts at 0.
    */
   public static long getI3CommonTime() {
        if (runMode == JUNIT_MODE){
            if (jUnitRunMode == DEFAULT_JUNIT_MODE){
                return System.currentTimeMillis();
            }
            return jUnitCurrentTime;
        }
      return I3Time.getTime();
   }

  public static long I3TimeOffset()
  {
     if (runMode == JUNIT_MODE){
         return 0;
     }
     return I3Time.getOffsetMilliseconds();
  }

   /**
    * Returns offset in millisecond between GMT time and default TimeZone.
    * @param nowGMT - current system time as GMT time.
    */
   private static long getGMTtoLocalTimeZoneOffset(long nowGMT) {
       // Returns the raw zone offset, plus one hour when the given instant falls in daylight time.
       // Example: a zone at UTC+2 gives 7,200,000 in winter and 10,800,000 in summer.
       TimeZone	timeZone 	= TimeZone.getDefault();
       long	offset 		= 0L;
       if (timeZone.inDaylightTime(new Date(nowGMT))) {
           offset = (long) (timeZone.getRawOffset() + getDSTSavings(timeZone));
       } else {
           offset = (long) timeZone.getRawOffset();
       }
       return offset;
    }

    /**
    * Returns DST saving in milliseconds, based on timeZone.
    * @param timeZone - required TimeZone for returned DST saving value.
    */
    private static int getDSTSavings(TimeZone timeZone) {
        int dstSavings = 0;
        if (timeZone.useDaylightTime()) {
            // A flat hour is used for every zone that observes daylight time, whatever amount the
            // zone itself declares.
            dstSavings = 1000*60*60;  // 1 hour
        }

       return dstSavings;
    }

    /**
    * Sets the offset from Greenwich time and Now to this class member.
    * Used by JUnit functions.
    */
    public static void setJUnitStartTimeOffset(long offset){
        jUnitStartTimeOffset = offset;
    }

   /**
    * Return the time when InformPoint started in millisecond from 1/1/1970 GMT
    */
   public static long getStartTime() {
        // Under JUnit the base time is returned unchanged in the default mode, or shifted back by
        // jUnitStartTimeOffset in manual mode. Otherwise the base time is moved back by the local
        // zone offset plus extraMinutesOffset minutes. This is recomputed at most once per clock
        // hour, since the stored calculation time is rounded down to the hour. Example: UTC+2 with
        // DST and 30 extra minutes gives an offset of 7,200,000 + 3,600,000 + 1,800,000 =
        // 12,600,000 ms before the base.
        if (runMode == JUNIT_MODE){
            if (jUnitRunMode == DEFAULT_JUNIT_MODE){
                return START_TIME_GREENWICH;
            }
            return START_TIME_GREENWICH - jUnitStartTimeOffset;
        }
       // first we get now time
       long nowGMT = getI3CommonTime();
       // if 'hour' was passed from the last calculation
       if (nowGMT - prevStartTimeCalculationTime >= 1000*60*60) {
           // calculate offset between GMT time and local time zone
           // and taking into account whther DST is on or not
           long offset = getGMTtoLocalTimeZoneOffset(nowGMT);
           // calculate new start time
           // we use a fixed Greenwich start time, since all readings from
           // the DB are in GMT, and we have to deduce the offset.
           // also the extra offset (in mins) is added to reflect a request by the user
           long calculatedStartTime = START_TIME_GREENWICH - (offset + extraMinutesOffset*60000);
           // if new start time is different  from the previous one
           if (calculatedStartTime != startTime) {
                  // report it
                  if (rLogger.finerActive()) {
                      rLogger.finer("3503089: Start Time has been changed. old milis:" + startTime + " new milis:" + calculatedStartTime + " new date:" + new Date(calculatedStartTime).toString());
                  }
                  // and change to new value
                  startTime = calculatedStartTime;
           }
           // remember the whole hour of this calculation
           prevStartTimeCalculationTime = (nowGMT/(1000*60*60)* (1000*60*60));
       }
       // Between hourly recalculations the cached value is returned. The very first live call
       // always recalculates, because prevStartTimeCalculationTime starts at 0.
       return startTime;
   }
    
    /**
    * Create a sentry file to indicate that InformPoint is up
    * called when InformPoint is up and running but don't call until mts was started
    */
    public static void createSentryFile(){
      if (Util.runMode == JUNIT_MODE){
            return;
      }
      // Creation and removal must use the same product names and recovery id, or the file created
      // here will not be the one removed.
      SentryIndication indicationFile = new SentryIndication("pulse", "PU", "PUPNT");
      indicationFile.useStuckRecovery("pspu_point");
      indicationFile.create();
   }
   /**
    * Cleanup the sentry file to indicate that InformPoint is going down
    */
    public static void deleteSentryFile(){
      if (Util.runMode == JUNIT_MODE){
            return;
      }
      SentryIndication indicationFile = new SentryIndication("pulse", "PU", "PUPNT");
      indicationFile.useStuckRecovery("pspu_point");
      indicationFile.remove();
    }

    /**
    * Checks on the infrastructure data base, whether or not this InformPoint
    * is the Main host according to focal server name found in DB.
    * Results must be one (and one only) of the following:
    * 1. True - In case DB definition is fine and the given host name is focal server and this is now main agent
    * 2. False - In case DB definition is fine and the given host name is not focal server and this is NOT main agent.
    */
    public static boolean checkMainInformPoint() throws  InformPointException{
        // Under JUnit this returns true without recording isMainInformPoint.
        if (Util.runMode == JUNIT_MODE){
            return true;
        }
        boolean mainInformPoint = false;
        Document xmlDoc;
		try{
			Hashtable<String, String> ht = new Hashtable<String, String>(); /* Create a Hashtable */
            // This query always uses the HSQL pool.
            xmlDoc = Util.queryI3InstallationDB("GetInformFocalServer", ht, Util.HSQL_DATABASE);
        }
		catch( Exception e) {
			Util.rLogger.log(LogServices.WARNING,  "3503090", e);
			throw new InformPointException( "Error getting the Alerts/InformFocal server name from infra DB, while running query: GetInformFocalServer");
		}

        if( null == xmlDoc ){
           Util.rLogger.log(LogServices.WARNING, "3503091");
           throw new InformPointException( "Recieved no xml as reply from infra executing predefined query:GetInformFocalServer");
        }
        String xmlIn = new XMLOutputter().outputString(xmlDoc);// get return xml string
        if (rLogger.finerActive())
			rLogger.finer("3503092: Recieved xml reply from query GetInformFocalServer:" + xmlIn);
		// Extract value from returned XML
		String focalServerName;
        try{
            Element xmlRootElement = xmlDoc.getRootElement();
            Element xmlRowsetElement =  xmlRootElement.getChild("rowset");
            Element xmlRowElement =     xmlRowsetElement.getChild("row");
			focalServerName = xmlRowElement.getChild("SERVER_NAME").getText();
        } catch( Exception e) {
			rLogger.log( LogServices.WARNING, "3503093", new Object[] {xmlIn});
			throw new InformPointException("Failed parsing response from executing predefined query:GetInformFocalServer:" + xmlIn );
        }
		
		// compare focal server name to my host name
		if( Util.getMyHostName().equalsIgnoreCase(focalServerName) ) {
			mainInformPoint = true;
			rLogger.log(LogServices.CONFIG, "3503094");
		} else {
			mainInformPoint = false;
			rLogger.log(LogServices.CONFIG, "3503095");
		}
		
        // The result is also stored for getIsMainInformPoint. Host names are compared
        // case-insensitively.
        setIsMainInformPoint(mainInformPoint);
        return mainInformPoint;
    }

   /**
    * Sets return value of isNodeLicensed function for JUnit testing.
    */
    public static void setIsNodeLicensedReturnValue(boolean value){
        isNodeLicensedReturnValue = value;
    }

    /**
     * return if node is licensed.
     */
    public static boolean isNodeLicensed(String productType, String installationType, String serverName, String nodeId) {
         if (Util.runMode == JUNIT_MODE){
            return isNodeLicensedReturnValue;
        }
      boolean isValid = false;
      try {
         if (productType.equalsIgnoreCase("PW")) {
            // PW is always treated as licensed
            return true;
         }
         // VC is always treated as licensed
         if (productType.equalsIgnoreCase("VC")) {
            return true;
         }
         // ASCOL installations are checked as DNCOL. For TP products, DNCOL maps to DN, JECOL to
         // JE, and WWWEB, WWDYN or WWINS to WW. Other TP types stay TP. The log still shows the
         // installation type as given.
         String fixedInstallationType;
         if (installationType.equals("ASCOL")) {
            fixedInstallationType = "DNCOL";
         } else {
            fixedInstallationType = installationType;
         }

        // TPM installations are checked against the license of the
        // product matching the installation type
        if (productType.equals("TP") && fixedInstallationType.equals("DNCOL")) {
            productType = "DN";
        } else if (productType.equals("TP") && fixedInstallationType.equals(
                "JECOL")) {
            productType = "JE";
        } else if (productType.equals("TP") && (fixedInstallationType.equals(
                "WWWEB") || fixedInstallationType.equals("WWDYN") ||
                                                fixedInstallationType.equals(
                "WWINS"))) {
            productType = "WW";
        }
         LCClient client= new LCClient(productType, fixedInstallationType, "LPU", serverName);
         // check if valid
         isValid = client.isValid();
         if( rLogger.finerActive() ) {
            rLogger.finer( "3503096: License for: product-(" +
                           productType + ") installation type-(" + installationType +
                           ") server-(" + serverName + ")" +
                           "  node id-(" + nodeId + ") :" + isValid);
         }
         if(false == isValid) {
            return false;
         }
         return true;
      } catch( Exception e) {
          // Any failure during the license check is treated as unlicensed.
          rLogger.log( LogServices.WARNING,  "3503097", new Object[] {productType, installationType, serverName, nodeId}, e);
      }
      return false;
   }

   /**
    * This function receives an XML and checks if there was an error inside it or not.
    * It shoud be used for checking that the XMLs returned from CC installations are error free.
    * The function will output an error is one is discovered.
    *
    * @param xmlRootElement - Root Element of the XML into which we check for errors.
    * @param requestedId - id of the request that was made.
    *
    * @return true if there is an error inside, false otherwise.
    *
    */
   public static boolean checkCCErrorInXml(Element xmlRootElement, int requestedId) {
      try {
        //checking that the response is gotten and belong to right ID.
        //if not  - there is an error inside.
        Element xmlResponseElement = xmlRootElement.getChild("response");

        if (null == xmlResponseElement) {
            rLogger.log(LogServices.WARNING,  "3503098");
            return true;
        } else {
            // A missing id attribute throws, and the catch below reports it as an error.
            int responseId = xmlResponseElement.getAttribute("id").getIntValue();
            if (responseId != requestedId) {
                rLogger.log(LogServices.WARNING,  "3503099", new Object[] {new Integer(responseId), new Integer(requestedId)});
                return true;
            }
        }

        //Checking if there is an error section.
        Element xmlErrorElement = xmlRootElement.getChild("error");
        if (null == xmlErrorElement) {
            return false;
        } else {
            // A response with a matching id still counts as an error whenever an error element is
            // present, whatever its id.
            int errorId = xmlErrorElement.getAttribute("id").getIntValue();
            rLogger.log(LogServices.WARNING,  "3503100", new Object[] {new Integer(errorId), xmlErrorElement.getText()});
            return true;
        }
      }
      catch (Exception e) {
         rLogger.log(LogServices.WARNING,  "3503101", e);
      }

      return true;
   }


   /**
    * Returns full product name of product given by its code.
    * @param productCode - 2 character string that contains the product code.
    */
   public static String getProductName(String productCode) {
      // Unknown codes get a fixed "not found" text rather than null.
      String retValue = productCodes.get(productCode);
      if (retValue == null) {
         return "Product Name not Found";
      }
      else {
         return retValue;
      }
   }


   public static String getTechnologyIdName(String techId) {
      String retValue = technologyCodes.get(techId);
      if (retValue == null) {
         return "Technology Name not Found";
      }
      else {
         return retValue;
      }
   }


   /**
    * Returns full name of installation type given by its code.
    * @param insType - 5 character string that contains the installation type code.
    */
   public static String getInstallationTypeName(String insType) {
      String retValue = installationCodes.get(insType);
      if (retValue == null) {
         return "Installation Type Name not Found";
      }
      else {
         return retValue;
      }
   }


    /**
    * Loads the sampling failure registry settings.
    * According to these settings we will set the members of SamplingFailure class.
    */
    public static boolean loadRegistryAndSetSamplingFailure() {
        try {
            regLogOutput.append("\nSamplingFailure Settings:\n"+
                    "-------------------------\n");
            String regStr;
            // number of SamplingFailure objects
            int maxNumOfSamplingFailureObjects = Integer.parseInt("1000");
            regStr = getParam("ivp/failure-limit/", "maxNumOfSamplingFailureObjects", "1000", false );
            if (null != regStr) {
                    maxNumOfSamplingFailureObjects =  Integer.parseInt(regStr);
            }
            regLogOutput.append("    max number of SamplingFailure objects = " +
                    maxNumOfSamplingFailureObjects + "\n");
            // Size limit of SamplingFailure objects
            int SamplingFailureSizeLimit = Integer.parseInt("2000");
            regStr = getParam("ivp/failure-limit/", "SamplingFailureSizeLimit", "2000", false );
            if (null != regStr) {
                    SamplingFailureSizeLimit = Integer.parseInt(regStr);
            }
            // Neither setter below runs unless both values parsed. A bad value returns false and
            // leaves both limits unchanged.
            regLogOutput.append("    size limit of SamplingFailure objects = " +
                    SamplingFailureSizeLimit + "\n");

            // set values of SamplingFailure members with the values read from
            // registry
            SamplingFailure.setMaxNumOfSamplingFailureObjects(maxNumOfSamplingFailureObjects);
            SamplingFailure.setSamplingFailureSizeLimit(SamplingFailureSizeLimit);

            return true;
        } catch( Exception e) {
            rLogger.log( LogServices.SEVERE, "3503103", e);
            return false;
        }
    }

    /*UnitUtil function that are needed by other classes*/
    /**
    * Sets the indicator list of the given node in the NodeIndicatorObject.
    */
    public static void setNodeIndicatorList(JKMNode node, ArrayList<Indicator> list){
        // Works on the shared NodeIndicatorObject instance, so every caller sees the same lists.
        NodeIndicatorObject nodeIndObject = NodeIndicatorObject.getInstance();
        nodeIndObject.setNodeIndicatorList(node, list);
    }

    /**
    * Returns the NodeIndicatorList hash map from the NodeIndicatorObject.
    */
    public static HashMap<String, Indicator> getNodeIndicatorList(){
        NodeIndicatorObject nodeIndObject = NodeIndicatorObject.getInstance();
        return nodeIndObject.getNodeIndicatorList();
    }
}

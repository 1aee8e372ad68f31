package com.sydalia.oracle.hds;

import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.oracle.shared.XmlUtilities;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Parsing class for the HDS HiScan input file.
 *
 */
final class PssHiscanParser  {

  private static final String pathSep = System.getProperty("file.separator");
  private static final String hiscanDefFileName = "." + pathSep + "products" + pathSep + "oracle" + pathSep + "bin" + pathSep + "hiscan_def.txt";

private static final String HI_COMMAND_SERVER_PEER_MESSAGE = "HiCommandServerPeerMessage";
private static final String REQUEST = "Request";
private static final String HI_SCAN = "HiScan";
private static final String SET = "Set";
private static final String HOST_VOLUME = "HostVolume";
private static final String VENDOR_ID = "vendorID";
private static final String MODEL = "model";
private static final String SERIAL_NUMBER = "serialNumber";
private static final String DEV_NUM = "devNum";
private static final String PORT = "port";
private static final String OS_SCSI_BUS = "OSscsiBus";
private static final String OS_SCSI_ID = "OSscsiID";
private static final String OS_SCSI_LUN = "OSlun";
private static final String DEVICE_FILE_NAME = "deviceFileName";
private static final String TARGET = "target";
private static final String HITACHI = "HITACHI";
private static final String SUN = "SUN";

private static final String ARRAY_ID = "Array id";
private static final String DEV_NUMBER = "DevNum";
private static final String SCSI_BUS = "scsiBus";
private static final String SCSI_ID = "scsiId";
private static final String SCSI_LUN = "scsiLun";

  /* Load and create the Hitachi array model host device file tags
     hash set, model types table and port prefix table based on definiton
     file. */

  private static final HashSet  modelTypeTagsHashSet = new HashSet();
  private static final Hashtable modelTypesTable = new Hashtable();
  private static final Hashtable portPrefixTable = new Hashtable();
  private static final Hashtable lowPortNumTable = new Hashtable();
  private static final Hashtable highPortNumTable = new Hashtable();
  static {
    loadHiScanDefFile();
  }

  public static void loadHiScanDefFile() {

    BufferedReader reader = null;

    try {
      // Runs once from the static initializer, relative to the working directory, so a missing
      // file makes the class fail to load.
      reader = new BufferedReader(new InputStreamReader(new FileInputStream(hiscanDefFileName)));

      String currentLine = null;
      PssOracleFpLoggers.hdsLogger.config("-1","Loading HiScan Definition File=" + hiscanDefFileName,null);
      while ((currentLine = reader.readLine()) != null) {
        if (!(currentLine.startsWith("#"))) {
          if (PssOracleFpLoggers.hdsLogFine) PssOracleFpLoggers.hdsLogger.fine("Loading line " + currentLine);
          StringTokenizer tokens = new StringTokenizer(currentLine,",");
          // Lines with exactly five comma-separated fields are used and others are skipped
          // silently. Model type is the key for the port tables, so a later line with the same
          // type overwrites earlier prefix and port limits.
          if (tokens.countTokens() == 5) {
            String modelXmlName = tokens.nextToken();
            String modelType = tokens.nextToken();
            String portPrefix = tokens.nextToken();
            String lowPortNumber = tokens.nextToken();
            String highPortNumber = tokens.nextToken();

            modelTypeTagsHashSet.add(modelXmlName);
            modelTypesTable.put(modelXmlName,modelType);
            portPrefixTable.put(modelType,portPrefix);
            lowPortNumTable.put(modelType,lowPortNumber);
            highPortNumTable.put(modelType,highPortNumber);
          }
        }

      }
      // The reader is closed only on the success path.
      reader.close();

      PssOracleFpLoggers.hdsLogger.config("-1","modelTypeTagsHashSet=" + modelTypeTagsHashSet,null);
      PssOracleFpLoggers.hdsLogger.config("-1","modelTypesTable=" + modelTypesTable,null);
      PssOracleFpLoggers.hdsLogger.config("-1","portPrefixTable=" + portPrefixTable,null);
      PssOracleFpLoggers.hdsLogger.config("-1", "lowPortNumTable=" + lowPortNumTable,null);
      PssOracleFpLoggers.hdsLogger.config("-1","highPortNumTable=" + highPortNumTable,null);

    } catch (FileNotFoundException fnfe) {
      throw new PssInspectRunTimeException("PssHiscanParser:loadHiScanDefFile - Cannot open file " + hiscanDefFileName, fnfe);
    } catch (IOException ioe) {
      throw new PssInspectRunTimeException("PssHiscanParser:loadHiScanDefFile - Cant read " + hiscanDefFileName + " file.", ioe);
    }
  }



  private Document inputXmlDoc;
  private FileInputStream xmlInputFileStream;
  private OutputStream outputStream;
  private PrintStream printStream;

  /**
   * For server class implementation
   * Constructor for server class implementation
   *
   * @param inputXmlDoc - XML Document containing HiScan input.
   * @param outputStream - Output to be sent back.
   */
  public PssHiscanParser(Document inputXmlDoc, OutputStream outputStream) {
    this.inputXmlDoc = inputXmlDoc;
    this.outputStream = outputStream;
  }

  /**
   * Constructor for dump file implementation (not via Focal Point)
   *
   * @param newXmlInputFileStream - Input file stream containing HiScan input.
   * @param newOutputStream - Output stream.
   */
  PssHiscanParser(FileInputStream newXmlInputFileStream, OutputStream newOutputStream) {
    this.xmlInputFileStream = newXmlInputFileStream;
    this.outputStream = newOutputStream;

    // get input xml Document from input stream
    try {
      SAXBuilder builder = new SAXBuilder();
      // do not resolve external entities or external DTDs
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      inputXmlDoc = builder.build(xmlInputFileStream);
    } catch (JDOMException jde) {
      throw new PssInspectRunTimeException("PssHiscanParser:PssHiscanParser(2) Cannot read input XML document ", jde);
    } catch (IOException ioe) {
      throw new PssInspectRunTimeException("PssHiscanParser:PssHiscanParser(2) Cannot read input XML document ", ioe);
    }

  }

  /**
   * Execute the parser method
   *
   */
  public void execute() {
  	if (PssOracleFpLoggers.hdsLogFine) PssOracleFpLoggers.hdsLogger.fine("Document:\n" + XmlUtilities.getFormattedDocString(inputXmlDoc));

    // Obtain Print Stream for printing the output
    // produced by this.execute method.
    printStream = new PrintStream(outputStream);

    if (PssOracleFpLoggers.hdsLogFine) PssOracleFpLoggers.hdsLogger.fine("Starting to check XML...");

    // Check HiScan API, retrieve element
    XmlUtilities.checkRootElement(inputXmlDoc,HI_COMMAND_SERVER_PEER_MESSAGE);
    if (PssOracleFpLoggers.hdsLogFine) PssOracleFpLoggers.hdsLogger.fine("Found HiScan API...");

    Element rootElement = inputXmlDoc.getRootElement();
    Element requestElement = rootElement.getChild(REQUEST);
    boolean validXML = false;
    if (requestElement != null) {
      if (PssOracleFpLoggers.hdsLogFine) PssOracleFpLoggers.hdsLogger.fine("Found Request element");
      Element hiScanElement = requestElement.getChild(HI_SCAN);
      if (hiScanElement != null) {
        Element setElement = hiScanElement.getChild(SET);
        if (setElement != null) {
          String targetAttValue = setElement.getAttributeValue(TARGET);
          // The target attribute must be present; getAttributeValue gives null otherwise, and
          // equals would throw.
          if (targetAttValue.equals(HOST_VOLUME)) {
  	        if (PssOracleFpLoggers.hdsLogFine) PssOracleFpLoggers.hdsLogger.fine("Valid HiScan XML input detected");
            validXML = true;
	          Iterator hostVolumeItr = setElement.getChildren(HOST_VOLUME).iterator();
            while (hostVolumeItr.hasNext()) {
              Element hostVolumeElement = (Element)hostVolumeItr.next();
              String vendorIdAttrValue = hostVolumeElement.getAttributeValue(VENDOR_ID);
              if (vendorIdAttrValue == null)  {
                throw new PssInspectRunTimeException("PssHiscanParser:execute No vendor id attribute " );
              }
              else if (vendorIdAttrValue.equals(HITACHI) || vendorIdAttrValue.equals(SUN)) {
	              String modelAttrValue = hostVolumeElement.getAttributeValue(MODEL);
                if (modelAttrValue == null) {
                  throw new PssInspectRunTimeException("PssHiscanParser:execute No model attribute ");
                }
                // Unknown models stop the whole run rather than skipping one volume, so the
                // definition file must list every model that appears.
                if (!(modelTypeTagsHashSet.contains(modelAttrValue))) {
                  throw new PssInspectRunTimeException("PssHiscanParser:execute Unsupported HDS array model " + modelAttrValue);
                }
                else {
                  String modelType = (String)modelTypesTable.get(modelAttrValue);
                  if (PssOracleFpLoggers.hdsLogFine) PssOracleFpLoggers.hdsLogger.finer("Found model attribute " + modelAttrValue + ", identified as Model " + modelType);

                  /* Retrieve the array id and check its range. */
                  String serialNumberAttrValue = hostVolumeElement.getAttributeValue(SERIAL_NUMBER);
                  int arrayId = getIntNumber(ARRAY_ID, serialNumberAttrValue, 0, Integer.MAX_VALUE);

                  /* Retrieve ID for the logical device number.
         Range is between 0h and 1FFFh. */
                  String devNumAttrValue = hostVolumeElement.getAttributeValue(DEV_NUM);
                  int devNum = getIntNumber(DEV_NUMBER, devNumAttrValue, 0, 0x1FFF);

                  String portAttrValue = hostVolumeElement.getAttributeValue(PORT);
                  // Port limits come from the definition file as text; a non-numeric entry there
                  // throws NumberFormatException here.
                  int portLowNum = Integer.parseInt((String)lowPortNumTable.get(modelType));
                  int portHighNum = Integer.parseInt((String)highPortNumTable.get(modelType));
                  // An out-of-range value comes back as -1, and such a volume is skipped before
                  // the line is formatted.
                  int portNum = getIntNumber("port",portAttrValue,portLowNum,portHighNum);

                  String scsiBusAttrValue = hostVolumeElement.getAttributeValue(OS_SCSI_BUS);
                  int scsiBus = getIntNumber(SCSI_BUS, scsiBusAttrValue, 0, 255);

                  String scsiIdAttrValue = hostVolumeElement.getAttributeValue(OS_SCSI_ID);
                  int scsiId = getIntNumber(SCSI_ID, scsiIdAttrValue, 0, 255);

                  String scsiLunAttrValue = hostVolumeElement.getAttributeValue(OS_SCSI_LUN);
                  int scsiLun = getIntNumber(SCSI_LUN, scsiLunAttrValue, 0, 255);

                  String deviceFileNameAttrValue = hostVolumeElement.getAttributeValue(DEVICE_FILE_NAME);


                  // Bus and lun are only used when the SCSI id is in range; the other volumes are
                  // still written.
                  if ((arrayId < 0) || (devNum < 0) || (portNum < 0) || ((scsiId >= 0) && ((scsiBus < 0) || (scsiLun < 0)))) {
                    PssOracleFpLoggers.hdsLogger.warning("-1", "Number not in range, host volume skipped: " + deviceFileNameAttrValue, null);
                    continue;
                  }

                  // format device Line output
                  prepareLdevLineOutput(modelType,arrayId,devNum,portNum,scsiBus,scsiId,scsiLun,deviceFileNameAttrValue);

                }
              }
              else {
  	            if (PssOracleFpLoggers.hdsLogFine) PssOracleFpLoggers.hdsLogger.fine("Non-Hitachi storage array " + vendorIdAttrValue  + " detected in HiScan XML input");
              }

            } // HostVolume iterator
          } // valid HostVolume element target
        } // Set element is not null
      } // HiScan element is not null
    } // Request element is not null

    // Output is only valid when the Request/HiScan/Set path exists with target HostVolume;
    // otherwise the run fails, even though no lines were written.
    if (!validXML) {
      throw new PssInspectRunTimeException("PssHiscanParser:execute Invalid HiScan input file!");
    }

    printStream.flush();
    return;
  }

  /**
   * Prepare LDEV entry line for the output file in format
   * device_path,array Id,objectId,port
   *
   * @param arrayId
   * @param devNum
   * @param port
   * @param scsiBus
   * @param scsiId
   * @param scsiLun
   * @param devicefileName
   */
  private void prepareLdevLineOutput(String modelType,int arrayId, int devNum, int port, int scsiBus, int scsiId, int scsiLun, String devicefileName) {
    String ldevLineStr;

    // The device number splits into CU and LDEV by 256. For example, devNum 0x1234 (4660) gives CU
    // 18 and LDEV 52, printed as "18:34".
    int cuNum = devNum / 256;  // CU number
    int ldevNum = devNum % 256; // (sub)LDEV number within the CU

    // Each group of 16 ports shares one number, starting at 1, and the low 4 bits become a letter.
    // Port 17 gives msb 2, and lsb 1 becomes 11 in base 26, which is "B", so the result is prefix
    // + "2B".
    int portMsb = (port / 16) + 1;
    int portLsb = port % 16;

  	String portStr = (String)portPrefixTable.get(modelType) + Integer.toString(portMsb) + Integer.toString(portLsb+10,26).toUpperCase(Locale.ENGLISH);

    // Only a negative SCSI id, that is an out-of-range id returned as -1, uses the reported device
    // file name; otherwise a /dev/rdsk path is built from bus, id and lun.
    if (scsiId < 0) {
      if (devicefileName != null) {
        ldevLineStr = devicefileName + "," + arrayId + "," + cuNum + ":" + Integer.toHexString(ldevNum).toUpperCase(Locale.ENGLISH) + "," + portStr;
      }
      else {
        ldevLineStr = "UNKNWON_DEVICE_NAME," + arrayId + "," + cuNum + ":" + Integer.toHexString(ldevNum).toUpperCase(Locale.ENGLISH) + "," + portStr;
      }
    }
    else {
      ldevLineStr = "/dev/rdsk/c" + scsiBus + "t" + scsiId + "d" + scsiLun + "," + arrayId + "," + cuNum + ":" + Integer.toHexString(ldevNum).toUpperCase(Locale.ENGLISH) + "," + portStr;
    }

    printStream.print(ldevLineStr);
    printStream.print("\n");

    if (PssOracleFpLoggers.hdsLogFine) PssOracleFpLoggers.hdsLogger.fine("ldevLineStr=" +ldevLineStr);

  }

  /**
   * Check a number anywhere in the XML to make sure its a valid number.
   * If it is in range return it, else return -1.
   *
   * @param descriptionStr
   * @param strValue
   * @param lowLimit
   * @param hiLimit
   * @return the parsed number, or -1 if out of range
   */
  private int getIntNumber(String descriptionStr, String strValue, int lowLimit, int hiLimit) {
    // Returns -1 when the value is out of range, while a missing or non-numeric value throws, so
    // callers must handle both.
    int result = -1;
    if (strValue != null) {
      try {
        result = Integer.parseInt(strValue);
      } catch (NumberFormatException nfe) {
        throw new PssInspectRunTimeException("PssHiscanParser:execute Illegal number value " + strValue + " for " + descriptionStr,nfe);
      }
      if ((result < lowLimit) || (result > hiLimit)) {
        if (PssOracleFpLoggers.hdsLogFine) PssOracleFpLoggers.hdsLogger.fine("Number " + Integer.toString(result) + " not in range for " +  descriptionStr);
         result = -1;
      }
    }
    else {
      throw new PssInspectRunTimeException("PssHiscanParser:execute No Number for " + descriptionStr);
    }
    return(result);
  } // getIntNumber
}

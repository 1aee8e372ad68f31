/*
 * Holds one set of process-matching identifiers: an instance id, PID and parent PID, regular
 * expressions for user, process name, command and working directory, a child flag and one custom
 * name/value pair. The set is saved to and loaded from small XML files whose root element name
 * carries the instance id and the kind of request. buildIdentifiersXml writes each identifier as a
 * child element, and readIdentifiersFromClientFile or the Element constructor feed child elements
 * back through setIdent by tag name. matchProcessIdentifiers uses this object's values as patterns
 * against another object's values. Error paths log through the static logger installed by
 * setErrorLogger, so it needs to be set before any of them run.
 */
package com.sydalia.insight.associateInstance.util;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class CAssocIdentifiers {

  /**
   * Short XML child tag names, one per identifier; setIdent maps each back to its field, and any
   * other tag becomes the custom identifier.
   */
  private static final String IDENT_INST_ID = "I";
  private static final String IDENT_PID = "A";
  private static final String IDENT_PARENT_PID = "PP";
  private static final String IDENT_USER = "U";
  private static final String IDENT_PNAME = "P";
  private static final String IDENT_PCMD = "T";
  private static final String IDENT_PCWD = "CWD";
  private static final String IDENT_PCHILD_FLAG = "child_flag";
  /**
   * Written in place of an unset identifier; identCompare treats this value like null, so it
   * matches any process.
   */
  private static final String IDENT_NULL = "IDENT_NULL";

  public static String getInstIdIdent() { return IDENT_INST_ID; }
  public static boolean isInstIdIdent(String strIdent) { return (strIdent.compareTo(IDENT_INST_ID) == 0); }

  public static String getPidIdent() { return IDENT_PID; }
  public static boolean isPidIdent(String strIdent) { return (strIdent.compareTo(IDENT_PID) == 0); }

  public static String getParentPidIdent() { return IDENT_PARENT_PID; }
  public static boolean isParentPidIdent(String strIdent) { return (strIdent.compareTo(IDENT_PARENT_PID) == 0); }

  public static boolean isNullIdent(String strIdent) { return (strIdent.compareTo(IDENT_NULL) == 0); }

  // Instance-Id identifiers for association-with-instance.
  //
  private String m_strInstId = null;
  /**
   * Only positive ids are kept: setInstId(0) stores and returns null, which buildIdentifiersXml
   * later writes as IDENT_NULL.
   */
  public String setInstId(int iInstId) {
    m_strInstId = ((iInstId > 0)? Integer.valueOf(iInstId).toString(): null);
    return m_strInstId;
  }
  public String getInstId() { return m_strInstId; }


  // 'PID' - process-id - identifier for association-with-instance.
  //
  private String m_strPid = null;
  /**
   * Unlike the instance id, zero is accepted here: setPid(0) stores "0", while setPid(-1) stores
   * null.
   */
  public String setPid(int iPid) {
    m_strPid = ((iPid >= 0)? Integer.valueOf(iPid).toString(): null);
    return m_strPid;
  }
  public String getPid() { return m_strPid; }

  // 'PPID' - parent-process-id - identifier for association-with-instance.
  //
  private String m_strParentPid = null;
  public String setParentPid(int iPPid) {
    m_strParentPid = ((iPPid >= 0)? Integer.valueOf(iPPid).toString(): null);
    return m_strParentPid;
  }
  public String getParentPid() { return m_strParentPid; }

  // User-identification string which is the regular-expression to match in User name
  // of the process in question for 'association by user' - part of association-with-instance.
  //
  private String m_strUser = null;
  /**
   * An invalid pattern is logged and stored as null, so this criterion then matches any user in
   * identCompare.
   */
  public String setUser(String strUser) {
    m_strUser = regexpValidityCheck(strUser);
    return m_strUser;
  }
  public String getUser() { return m_strUser; }

  // Process name identification string which is the regular-expression to match in process-name
  // (equivalent to 'pname').
  //
  private String m_strPName = null;
  public String setPName(String strPName) {
    m_strPName = regexpValidityCheck(strPName);
    return m_strPName;
  }
  public String getPName() { return m_strPName; }

  // Process command identifier-string for 'association-with-instance' matching
  // is a regular-expression to be matched with process's 'Cmd',
  // which means the string that describes the command that was run.
  //
  private String m_strPCmd = null;
  public String setPCmd(String strPCmd) {
    m_strPCmd = regexpValidityCheck(strPCmd);
    return m_strPCmd;
  }
  public String getPCmd() { return m_strPCmd; }

  // Process CWD (current-working-directory) identifier string for 'association-with-instance' matching
  // is a regular-expression to be matched with process's CWD,
  // which means the path of the process CWD.
  //
  private String m_strPCwd = null;
  public String setPCwd(String strPCwd) {
    m_strPCwd = regexpValidityCheck(strPCwd);
    return m_strPCwd;
  }
  public String getPCwd() { return m_strPCwd; }

  // Boolean flag - is to indicate whether parent PID should be used by remote entity
  // to match 'Association' changes.
  //
  // The setter stores the string "true" or "false".
  //
  private String m_strChildFlag = null;
  public String setChildFlag(boolean boolChild) { m_strChildFlag = (boolChild? "true":"false"); return m_strChildFlag; }
  public String getPChildFlag() { return m_strChildFlag; }
  /**
   * The comparison is case-sensitive against the literal "true", and values loaded through
   * setIdent are stored as given, so "TRUE" from a file reads as false.
   */
  public boolean isParentChildSet() { return (m_strChildFlag.compareTo("true") == 0); }

  // Another 'user-defined' level of identification (identifier name & value).
  //
  private String m_strCustomIdent = null;
  private String m_strCustomIdentVal = null;
  /**
   * Only one custom pair is held; a later call, or an unrecognised tag passed to setIdent,
   * replaces it.
   */
  public void setCustomIdent(String strIdent, String strVal) {
    m_strCustomIdent = strIdent;
    m_strCustomIdentVal = strVal;
  }
  public String getCustomIdent() { return m_strCustomIdent; }
  public String getCustomIdentVal() { return m_strCustomIdentVal; }

  private static CassociateError m_assocErrorAndLog = null;

  /**
   * The logger is static and shared by every instance; a second call keeps the first logger and
   * reports an error through it.
   */
  public static void setErrorLogger(CassociateError assocErrorAndLog) {
    if (m_assocErrorAndLog == null) {
      m_assocErrorAndLog = assocErrorAndLog;
      m_assocErrorAndLog.logMsg(CassociateError.RC_OK, "CAssocIdentifiers errors-logger is set!");
    }
    else
      m_assocErrorAndLog.logMsg(CassociateError.RC_ERR_GENERAL, "CAssocIdentifiers errors-logger already set - can be set only once!");
  }

  public CAssocIdentifiers() { identifiersReset(); }

  /**
   * Each child's tag name and text go through setIdent, so unrecognised tags become the custom
   * pair and identifiers with no child keep their null initial values.
   */
  public CAssocIdentifiers(Element elemRoot) {
    List<Element> children = elemRoot.getChildren();
    for (Iterator<Element> iterator = children.iterator(); iterator.hasNext();) {
      org.jdom.Element child = iterator.next();
      setIdent(child.getName(),child.getValue());
    }
  }

  public void identifiersReset() {
    m_strInstId = null;
    m_strPid = null;
    m_strParentPid = null;
    m_strUser = null;
    m_strPName = null;
    m_strPCmd = null;
    m_strPCwd = null;
    m_strChildFlag = null;
    m_strCustomIdent = null;
    m_strCustomIdentVal = null;

  }

  // Root-element names of association files.
  //
  private static final String strAssocFileNamePrefix = "associate";
  private static final String strAssocRemoveInstIdReq = "remove";
  private static final String strAssocRemovePidReq = "remove_pid";

  public static String getAssociateRootName() {
    return strAssocFileNamePrefix;
  }

  /**
   * For example ("12", "500") gives "associate_12_500"; these strings are used as XML root element
   * names.
   */
  public static String getClientInstIdRootName(String strInstId, String strMsec) {
    return strAssocFileNamePrefix + "_" + strInstId + "_" + strMsec;
  }

  public static String getInstIdRootName(String strInstId) {
    return strAssocFileNamePrefix + "_" + strInstId;
  }
	
  public static String getResetInstIdRootName(String strInstId) {
    return strAssocFileNamePrefix + "_" + strInstId + "_" + strAssocRemoveInstIdReq;
  }

  /**
   * For example ("12", "345") gives "associate_12_remove_pid_345", which splits on "_" into
   * exactly five parts, the shape isResetPidRequest checks for.
   */
  public static String getResetPidRootName(String strInstId, String strPid) {
    return strAssocFileNamePrefix + "_" + strInstId + "_" + strAssocRemovePidReq + "_" + strPid;
  }

  public static String getRootInstId(Element elemRoot) {
    // May return null!!!
    
    String strRoot = elemRoot.getName();
    // "associate_12" splits into ["associate", "12"], so the second part is the instance id; a
    // name with no "_" returns null, and "associate_12_remove" also returns "12".
    String strSplitNameArr[] = strRoot.split("_");
    if (strSplitNameArr.length < 2)
      return null;
    return strSplitNameArr[1];
  }
	
  public static String isResetInstIdRequest(Element elemRoot) {
    // May return null!!!
    
    String strRoot = elemRoot.getName();
    String strSplitNameArr[] = strRoot.split("_"); 
    // Only a three-part name whose third part is "remove" passes, so "associate_12_500" from
    // getClientInstIdRootName does not.
    if (strSplitNameArr.length != 3)
      return null;
    if (strSplitNameArr[2].compareTo(strAssocRemoveInstIdReq) != 0)
      return null;
    return strSplitNameArr[1];
  }

  /**
   * Unlike the other root-name parsers, this one takes the name as a string;
   * "associate_12_remove_pid_345" rejoins parts 2 and 3 into "remove_pid" and returns "12".
   */
  public static String isResetPidRequest(String strRoot) {
    // May return null!!!

    // The remove-pid request name itself contains "_", so it is split into two parts.
    String strSplitNameArr[] = strRoot.split("_"); 
    if (strSplitNameArr.length != 5)
      return null;
    if ((strSplitNameArr[2] + "_" + strSplitNameArr[3]).compareTo(strAssocRemovePidReq) == 0)
      return strSplitNameArr[1];
    return null;
  }

  /**
   * Everything from the last "." on is replaced by strExt, which carries its own dot: "dir/a.xml"
   * with ".xok" gives "dir/a.xok"; a path with no dot makes substring throw, since lastIndexOf
   * returns -1.
   */
  public static String replaceFileExt(String strFileFPath, String strExt) {
    int iNdx = strFileFPath.lastIndexOf(".");
    return strFileFPath.substring(0, iNdx) + strExt;
  }


  /**
   * Shared by all static read and write calls; the builder is created lazily on the first read.
   */
  static XMLOutputter m_outputter = null;
  static SAXBuilder m_builder = null;

  static {
    // we set XMLOutputter once for all calls to writeIdentifiersXmlToFile()
    //
    m_outputter = new XMLOutputter();
    m_builder = null;
  }

  /**
   * A JDOM element can have only one parent, so the element is detached from the temporary
   * Document on both success and failure to let the caller reuse it. FileWriter overwrites any
   * existing file.
   */
  public static int writeIdentifiersXmlToFile(Element elemIdentXml, String strFileFPath) {
    try {
      Document doc = new Document();
      doc.setRootElement(elemIdentXml);
      FileWriter writer = new FileWriter(strFileFPath);
      m_outputter.output(doc, writer);
      writer.close();
      elemIdentXml.detach();
      return CassociateError.RC_OK;
    }
    catch (Exception e) {
      elemIdentXml.detach();
      m_assocErrorAndLog.logMsg(e);
      return CassociateError.RC_ERR_GENERAL;
    }
  }

  /**
   * The parser is built once with DOCTYPE declarations disallowed, so a file containing one fails
   * to parse and null is returned; the root is detached so it can be attached elsewhere.
   */
  public static Element readIdentifiersXmlFromFile(String strFileFPath) {
    // May return null in case of error!!!
    
    Element root = null;
    try {
      if (m_builder == null) {
        m_builder = new SAXBuilder();
        m_builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      }
      Document doc = m_builder.build(strFileFPath);
      root = doc.getRootElement();
      root.detach();
      return root;
    }
    catch (Exception e) {
      if (root != null)
        root.detach();
      m_assocErrorAndLog.logMsg(e);
      return null;
    }
  }

  /**
   * Returns RC_OK only when File.delete reports success, so a file that does not exist gives
   * RC_ERR_GENERAL.
   */
  public static int deleteFile(String strFileFPath) {
    boolean bDelOK = false;

    try {
      File xmlFile = new File(strFileFPath);
      bDelOK = xmlFile.delete();
      return (bDelOK)?CassociateError.RC_OK:CassociateError.RC_ERR_GENERAL;
    }
    catch (Exception e) {
      m_assocErrorAndLog.logMsg(e);
      return CassociateError.RC_ERR_GENERAL;
    }
  }

  /**
   * The result of File.renameTo alone decides the return code; a failed rename is not logged.
   */
  public static int moveFile(String strFileFSrcPath, String strFileFDestPath) {
    boolean bDelOK = false;

    try {
      File srcFile = new File(strFileFSrcPath);
      File destFile = new File(strFileFDestPath);
      if ((srcFile == null) || (destFile == null))
        return CassociateError.RC_ERR_GENERAL;
      bDelOK = srcFile.renameTo(destFile);
      return (bDelOK)?CassociateError.RC_OK:CassociateError.RC_ERR_GENERAL;
    }
    catch (Exception e) {
      m_assocErrorAndLog.logMsg(e);
      return CassociateError.RC_ERR_GENERAL;
    }
  }

  /**
   * Opening a FileWriter creates or truncates the file, and closing it at once leaves it at zero
   * length.
   */
  public static int writeEmptyFile(String strFileFPath) {

    try {
      PrintWriter StreamEmptyFile = new PrintWriter(new FileWriter(strFileFPath));
      if (StreamEmptyFile == null)
        return CassociateError.RC_ERR_GENERAL;
      StreamEmptyFile.close();
      return CassociateError.RC_OK;
    }
    catch (Exception e) {
      m_assocErrorAndLog.logMsg(e);
      return CassociateError.RC_ERR_GENERAL;
    }
  }

  /**
   * Loaded values are merged into the current fields, so identifiers the file lacks keep their
   * earlier values; an error is returned only when the file cannot be read or parsed.
   */
  public int readIdentifiersFromClientFile(String strFileFPath) {

    Element root = readIdentifiersXmlFromFile(strFileFPath);
    if (root == null)
      return CassociateError.RC_ERR_GENERAL;
    List<Element> children = root.getChildren();
    for (Iterator<Element> iterator = children.iterator(); iterator.hasNext();) {
      org.jdom.Element child = iterator.next();
      setIdent(child.getName(),child.getValue());
    }
    return CassociateError.RC_OK;
  }

  /**
   * Builds the element under the given root name and writes it; a build failure is logged here,
   * and a write failure is logged inside writeIdentifiersXmlToFile.
   */
  public int writeIdentifiersToClientFile(String strRootName, String strFileFPath) {
    Element elemIdentXml = buildIdentifiersXml(strRootName);
    if (elemIdentXml == null) {
      m_assocErrorAndLog.logMsg(CassociateError.RC_ERR_GENERAL, "Failed building identifiers XML!");
      return CassociateError.RC_ERR_GENERAL;
    }
    return writeIdentifiersXmlToFile(elemIdentXml, strFileFPath);
  }

  /**
   * All eight standard identifiers are always written, unset or empty ones as IDENT_NULL and the
   * child flag as "false". With only instance id 12 set, the output is I=12, A, PP, P, T, CWD and
   * U all IDENT_NULL, and child_flag=false. The custom pair is added only when both its name and
   * value are non-empty. Any exception, such as a tag name JDOM rejects, is logged and gives null.
   */
  public Element buildIdentifiersXml(String strRootName) {
    Element elemIdentXml = null;

    try {
      elemIdentXml = new Element(strRootName);
      // Set instance identifier.
      //
      elemIdentXml = addNewElem(elemIdentXml, IDENT_INST_ID, ((m_strInstId == null || m_strInstId.isEmpty())? IDENT_NULL : m_strInstId));
      // Set process identifiers.
      //
      elemIdentXml = addNewElem(elemIdentXml, IDENT_PID, ((m_strPid == null || m_strPid.isEmpty())? IDENT_NULL : m_strPid));
      elemIdentXml = addNewElem(elemIdentXml, IDENT_PARENT_PID, ((m_strParentPid == null || m_strParentPid.isEmpty())? IDENT_NULL : m_strParentPid));

      elemIdentXml = addNewElem(elemIdentXml, IDENT_PNAME, ((m_strPName == null || m_strPName.isEmpty())? IDENT_NULL : m_strPName));
      elemIdentXml = addNewElem(elemIdentXml, IDENT_PCMD, ((m_strPCmd == null || m_strPCmd.isEmpty())? IDENT_NULL : m_strPCmd));

      elemIdentXml = addNewElem(elemIdentXml, IDENT_PCWD, ((m_strPCwd == null || m_strPCwd.isEmpty())? IDENT_NULL : m_strPCwd));
      elemIdentXml = addNewElem(elemIdentXml, IDENT_USER, ((m_strUser == null || m_strUser.isEmpty())? IDENT_NULL : m_strUser));
      elemIdentXml = addNewElem(elemIdentXml, IDENT_PCHILD_FLAG, ((m_strChildFlag == null || m_strChildFlag.isEmpty())? "false" : m_strChildFlag));

      if ((m_strCustomIdent != null && !m_strCustomIdent.isEmpty()) && (m_strCustomIdentVal != null && !m_strCustomIdentVal.isEmpty()))
        elemIdentXml = addNewElem(elemIdentXml, m_strCustomIdent, m_strCustomIdentVal);

      return elemIdentXml;
    }
    catch (Exception e) {
      m_assocErrorAndLog.logMsg(e);
      return null;
    }
  }

  /**
   * Expects fields to hold IDENT_NULL rather than null, as they do after loading a file written by
   * buildIdentifiersXml; a null field makes compareTo throw. The child flag and the custom pair
   * are not checked.
   */
  public boolean onlyInstIdIdentifier() {
    // Method to check if associate-instId is the ONLY specified identifier
    // and all other identifiers are NULL!

    if ((m_strInstId.compareTo(IDENT_NULL) != 0) &&
      (m_strPid.compareTo(IDENT_NULL) == 0) &&
      (m_strParentPid.compareTo(IDENT_NULL) == 0) &&
      (m_strPName.compareTo(IDENT_NULL) == 0) &&
      (m_strPCmd.compareTo(IDENT_NULL) == 0) &&
      (m_strPCwd.compareTo(IDENT_NULL) == 0) &&
      (m_strUser.compareTo(IDENT_NULL) == 0))
      return true;

    return false;
  }

  /**
   * Requires both the instance id and the PID to be set and all other standard fields IDENT_NULL.
   * For example, I=12 and A=345 with the rest IDENT_NULL returns 345. parseInt throws on a
   * non-numeric PID.
   */
  public Integer onlyPidIdentifier() {
    // Method to check if associate-PID is the ONLY specified identifier
    // and all other identifiers are NULL!
    //
    // Return valid PID or 0 if PID is not the only specified identifier.
    //
    if ((m_strInstId.compareTo(IDENT_NULL) != 0) &&
      (m_strPid.compareTo(IDENT_NULL) != 0) &&
      (m_strParentPid.compareTo(IDENT_NULL) == 0) &&
      (m_strPName.compareTo(IDENT_NULL) == 0) &&
      (m_strPCmd.compareTo(IDENT_NULL) == 0) &&
      (m_strPCwd.compareTo(IDENT_NULL) == 0) &&
      (m_strUser.compareTo(IDENT_NULL) == 0))
      return Integer.parseInt(m_strPid);

    return 0;
  }

  /**
   * Mirrors onlyPidIdentifier with the two roles swapped: the parent PID must be set and the PID
   * must be IDENT_NULL.
   */
  public Integer onlyParentPidIdentifier() {
    // Method to check if associate-PPID is the ONLY specified identifier
    // and all other identifiers are NULL!
    //
    // Return valid PPID or 0 if PPID is not the only specified identifier.
    //
    if ((m_strInstId.compareTo(IDENT_NULL) != 0) &&
      (m_strParentPid.compareTo(IDENT_NULL) != 0) &&
      (m_strPid.compareTo(IDENT_NULL) == 0) &&
      (m_strPName.compareTo(IDENT_NULL) == 0) &&
      (m_strPCmd.compareTo(IDENT_NULL) == 0) &&
      (m_strPCwd.compareTo(IDENT_NULL) == 0) &&
      (m_strUser.compareTo(IDENT_NULL) == 0))
      return Integer.parseInt(m_strParentPid);

    return 0;
  }

  /**
   * This side's value is the pattern and the other side's value is the subject. find() accepts a
   * partial match, so the pattern "java" matches "/usr/bin/java -jar app". Pattern errors are
   * logged and count as no match.
   */
  private boolean identCompare(String strAssocIdentVal, String strCollectorIdentVal) {
    // Regular-expression compare of Association-Identifier string with called-string.

    try {
      if ((strAssocIdentVal == null) || (strAssocIdentVal.compareTo(IDENT_NULL) == 0))
        return true;

      if (strCollectorIdentVal == null)
        return false;

      Pattern pattern = Pattern.compile(strAssocIdentVal);
      Matcher matcher = pattern.matcher(strCollectorIdentVal);
      boolean matchFound = matcher.find();
      if (matchFound)
        return true;
    }
    catch (Exception e) {
      m_assocErrorAndLog.logMsg(CassociateError.RC_ERR_GENERAL, "Regular expression error in - " + strAssocIdentVal);
      m_assocErrorAndLog.logMsg(e);
      return false;
    }
    return false;
  }

  /**
   * The instance id and child flag are not compared. Because find() is used, a PID of "12" also
   * matches a process whose PID is "1234" unless it is written as "^12$".
   */
  public boolean matchProcessIdentifiers(CAssocIdentifiers assocProcessIdentifiers) {
    // Returns true only there is a match in ALL non-NULL application identifiers.

    // PID is compared as regular-expression like the other identifiers.
    //
    if (!identCompare(m_strPid, assocProcessIdentifiers.m_strPid))
      return false;
    if (!identCompare(m_strParentPid, assocProcessIdentifiers.m_strParentPid))
      return false;
    if (!identCompare(m_strPName, assocProcessIdentifiers.m_strPName))
      return false;
    if (!identCompare(m_strPCmd, assocProcessIdentifiers.m_strPCmd))
      return false;
    if (!identCompare(m_strPCwd, assocProcessIdentifiers.m_strPCwd))
      return false;
    if (!identCompare(m_strUser, assocProcessIdentifiers.m_strUser))
      return false;

    // The custom pair is checked only when this side has one; the names must be equal exactly, and
    // then the value is matched as a pattern.
    if (m_strCustomIdent != null) {
      if (assocProcessIdentifiers.m_strCustomIdent == null)
        return false;
      if (m_strCustomIdent.compareTo(assocProcessIdentifiers.m_strCustomIdent) != 0)
        return false;
      if (!identCompare(m_strCustomIdentVal, assocProcessIdentifiers.m_strCustomIdentVal))
        return false;
    }

    // all non-NULL identifiers match!
    //

    return true;
  }


  /**
   * Always returns RC_OK. Values are stored as given, without the regex or numeric checks the
   * typed setters apply. Tag matching is case-sensitive.
   */
  public int setIdent(String strIdent, String strIdentVal) {


    if (strIdent.compareTo(IDENT_INST_ID) == 0)
      m_strInstId = strIdentVal;

    else if (strIdent.compareTo(IDENT_PID) == 0)
      m_strPid = strIdentVal;

    else if (strIdent.compareTo(IDENT_PARENT_PID) == 0)
      m_strParentPid = strIdentVal;

    else if (strIdent.compareTo(IDENT_PNAME) == 0)
      m_strPName = strIdentVal;

    else if (strIdent.compareTo(IDENT_PCMD) == 0)
      m_strPCmd = strIdentVal;

    else if (strIdent.compareTo(IDENT_PCWD) == 0)
      m_strPCwd = strIdentVal;

    else if (strIdent.compareTo(IDENT_USER) == 0)
      m_strUser = strIdentVal;

    else if (strIdent.compareTo(IDENT_PCHILD_FLAG) == 0)
      m_strChildFlag = strIdentVal;

    else {
      m_strCustomIdent = strIdent;
      m_strCustomIdentVal = strIdentVal;
    }

    return CassociateError.RC_OK;
  }

  /**
   * Returns the parent rather than the new child, so callers can reassign it in a chain of calls.
   */
  private Element addNewElem(Element elem, String strName, String strText) {
    Element elemNew = new Element(strName);
    elemNew.setText(strText);
    elem.addContent(elemNew);
    return elem;
  }

  /**
   * The pattern is only compiled; a syntax error such as "(abc" is logged with its details and
   * gives null.
   */
  private String regexpValidityCheck(String strRegExp) {
    // Check regular-expression validity
    // (no real matching against mostly meaningless sample string "Testing string for regular-expression validity")
    // and return it (or null in case of it not being really a valid regular-expression).
    //
    try {
      String strTestingString = "Testing string for regular-expression validity";
      Pattern pattern = Pattern.compile(strRegExp);
      pattern.matcher(strTestingString);
    }
    catch(PatternSyntaxException pse) {
      m_assocErrorAndLog.logMsg(CassociateError.RC_ERR_GENERAL,
        "Problem with regular expression - " + strRegExp + ". " +
        "Pattern in question is: " + pse.getPattern() + ". " +
        "Description is: " + pse.getDescription() + ". " +
        "Message is: " + pse.getMessage() + ". " +
        "Index is: " + pse.getIndex() + ". ");
      return null;
    }
    return strRegExp;
  }

  
}

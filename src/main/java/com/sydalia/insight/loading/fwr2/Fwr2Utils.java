/*
 * Static file helpers for FWR2 loading. They derive sibling file names by swapping extensions and
 * split underscore-separated names into technology and server keys. They also build load-file
 * names that carry the source name in parentheses, and move files to the error, in-load or
 * debug-keep directories. Several methods are synchronized on the class, so their renames and
 * sequence draws do not interleave across pool threads. The ".xip" helpers are a pair:
 * createInProcessFile runs before a file is queued, and deleteInProcessFile runs when its task
 * ends.
 */
package com.sydalia.insight.loading.fwr2;

import com.sydalia.insight.commonutils.GeneralUtil;
import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.globalParams.GlobalParams;
import com.sydalia.insight.shared.FileCopy;
import com.sydalia.insight.shared.Sequence;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;

public class Fwr2Utils {

  /**
   * Generates a new File object of the format dstExt from the given tokFile
   * which has to end with tokExt.
   * For example, if the call is getFileFromTok("1.tok","tok","xml") - the
   * method will generate "1.xml".
   * @param tokFile
   * @param tokExt
   * @param dstExt
   * @return File
   */
  static synchronized File getFileFromTok(File tokFile, String tokExt, String dstExt) {
    String tokFileName = tokFile.getPath();
    // Only the length of tokExt is used; the name is not checked to end with it, so a shorter or
    // different extension still loses that many characters.
    String newFileName = tokFileName.substring(0, tokFileName.length() - tokExt.length()) + dstExt;
    return new File(newFileName);
  }

  static synchronized void deleteFile(File fileToDelete) {
    if (fileToDelete.exists()) {

      String fileName = fileToDelete.getName();

      try {
        // The server is the second field of the "tech_server" key. A name with no second
        // underscore field throws an index exception, which falls to the generic catch below: it
        // is logged and the file is left in place.
        String[] techAndServer = getFileTechAndServer(fileName).split("_");
        String serverName = techAndServer[1];
        Properties regParams = GlobalParams.getInstance().getSubTree("keep-xml-data-files");

        // The per-server flag is checked first, so "true" for the server wins over the general
        // flag.
        String serverToKeep = regParams.getProperty("keep-xml-data-files." + serverName);
        String generalToKeepXml = regParams.getProperty("keep-xml-data-files");

        if ((serverToKeep != null) && serverToKeep.equals("true")) {
          // The server name is appended to the base path, e.g. server "srv1" gives
          // ".../temp/srv1/"; mkdir creates only this last level.
          String dir = Env.get("debug-files-path", "products/insight/FocalPoint/data_files/temp/") + serverName + "/";
          File dirFile = new File(dir);

          if (!dirFile.exists()) {
            dirFile.mkdir();
          }

          File fileToRenameTo = new File(dir, fileName);

          // An existing copy is removed first because File.renameTo may fail when the target
          // already exists.
          if (fileToRenameTo.exists()) {
            fileToRenameTo.delete();
          }

          fileToDelete.renameTo(fileToRenameTo);
        }else  if((generalToKeepXml != null) && generalToKeepXml.equals("true")) {
          // The general case keeps the file directly in the base debug directory, with no
          // per-server subfolder.
          File fileToRenameTo = new File(Env.get("debug-files-path", "products/insight/FocalPoint/data_files/temp/"), fileName);

          if (fileToRenameTo.exists()) {
            fileToRenameTo.delete();
          }

          fileToDelete.renameTo(fileToRenameTo);
        } else {
          fileToDelete.delete();
          PsiLog.logDebug(PsiConstants.PSI_FWR2_DBG,"3010227",fileName);
        }
      } catch (InsightException e) {
        fileToDelete.delete();
        PsiLog.logDebug(PsiConstants.PSI_FWR2_DBG,"3010227",fileName);
      }catch (Exception e) {
        PsiLog.logError(StringUtils.replaceParam("3010242",new String[]{fileName}),e);
      }
    }
  }


  /**
   * For names starting with "OS" the second field is skipped: "OS_NTOracleJMX_srv1_x" gives
   * "OS_srv1", while "DB_srv1_x" gives "DB_srv1".
   */
  public static String getFileTechAndServer(String fileName) {
    String[] parts = fileName.split("_");
    if (fileName.startsWith("OS")){
      return parts[0]+"_"+parts[2];
    }
    return parts[0]+"_"+parts[1];
  }

  public static String getFileTechCode(String fileName) {
	  String[] parts = fileName.split("_");
	  return parts[0];
  }

  /**
   * OS keys keep the first two fields of the input name plus the given server, e.g.
   * "OS_NTOracleJMX_a" with "srv1" gives "OS_NTOracleJMX_srv1"; other codes give "code_server".
   */
  public static String buildTechAndServerKey(String inputFileName, String fileTechCode, String serverName) {
      if (fileTechCode.equals("OS")){
          String[] parts = inputFileName.split("_");
          return parts[0]+"_"+parts[1]+"_"+serverName;
      }
      return fileTechCode+"_"+serverName;
  }
  
  /**
   * Takes the key straight from the name: three fields for "OS" names and two otherwise.
   */
  public static String buildTechAndServerKey(String inputFileName) {
    String[] parts = inputFileName.split("_");
    if (parts[0].equals("OS")){
      return parts[0]+"_"+parts[1]+"_"+parts[2];    	  
    }
    return parts[0]+"_"+parts[1];
  }


  /**
   * Produces "key_seq_threadHash_millis_(origBase)_load.xml". getFwrFileFromLoadFile reads the
   * part in parentheses back out.
   */
  static synchronized String buildLoadFileName(String technologyServerKey, String fwrOrigName) throws InsightException {
     
      // Drops the middle field after "OS", e.g. "OS_ab_srv" gives "OS_srv", whatever the length of
      // the middle field.
      if (technologyServerKey.startsWith("OS"))
      {
          // For the OS tech, use simply "OS"
          // while the technologyServerKey has the following format (always assumed):
          //    OS_NTOracleJMX_ServerName
          technologyServerKey = "OS" + "_" + technologyServerKey.substring(technologyServerKey.indexOf('_', 3) + 1);
      }
      
      String dataFilePostFix = "xml";
      // The postfix is "prf" if the text occurs anywhere in the name. The cut at indexOf(postfix)
      // - 1 drops the dot, so "a_b.xml" gives "a_b". If the postfix is absent the index is -2 and
      // substring throws.
      if (fwrOrigName.indexOf("prf") != -1)
          dataFilePostFix = "prf";
      
      // The sequence number, thread hash and current time together keep names apart when several
      // pool threads build names at once.
      long runningNumber = Sequence.getInstance().getSequence();
      StringBuffer name = new StringBuffer();
      name.append(technologyServerKey).append("_").append(runningNumber).append("_")
              .append(Thread.currentThread().hashCode()).append("_")
              .append(System.currentTimeMillis())
              .append("_(").append(fwrOrigName.substring(0, fwrOrigName.indexOf(dataFilePostFix) - 1)).append(")")
              .append("_load.xml");
      return name.toString();
}

  static String getFwrFileFromLoadFile(String loadFileName) {
    // Returns the text between the first "(" and the first ")", e.g. "DB_s_7_12_99_(a_b)_load.xml"
    // gives "a_b".
    return loadFileName.substring(loadFileName.indexOf("(") + 1, loadFileName.indexOf(")"));
  }

  static synchronized void moveToErrorFile(File fileToMove, File xokFileToDelete) {
    String errorFilesPath = Env.get("error-files-path", "products/insight/FocalPoint/data_files/error/");
    // Three characters are stripped whatever the extension, so "x.xml" and "x.prf" both give
    // "x.xerr".
    String errorFileName = fileToMove.getName().substring(0, fileToMove.getName().length() - "xml".length()) + "xerr";
    // The path is joined by plain concatenation, so a configured error path needs its trailing
    // separator.
    File errorFile = new File(errorFilesPath + errorFileName);


    if (errorFile.exists()) {
      GeneralUtil.safeDelete(errorFile);
    }

    // The data file is moved first and its token deleted afterwards.
    fileToMove.renameTo(errorFile);
    GeneralUtil.safeDelete(xokFileToDelete);
  }

  public static void createInProcessFile(File f) throws IOException
  {
    //Creates an empty ".xip" marker file next to the given file, marking it
    //as being in process.
    String fileName = new StringBuilder().append(f.getPath().substring(0, f.getPath().lastIndexOf('.'))).append(".").append("xip").toString();

    File xipFile = new File(fileName);
    // An existing marker is left as is.
    if(!xipFile.exists())
      xipFile.createNewFile();
  }

  public static void deleteInProcessFile(File f)
  {
    //Removes the ".xip" in-process marker file of the given file.
    String fileName = new StringBuilder().append(f.getPath().substring(0, f.getPath().lastIndexOf('.'))).append(".").append("xip").toString();

    File xipFile = new File(fileName);
    GeneralUtil.safeDelete(xipFile);
  }

  public static void moveToInLoad(File xmlFileToLoad, HandleDataFiles dataFile) throws IOException {
    String inLoadDir = Env.get("in-load-files-path","products/insight/FocalPoint/data_files/inLoad/");
    File dest = new File(inLoadDir, xmlFileToLoad.getName());
    // The file is copied, and then deleteFile decides whether the original is deleted or kept in
    // the debug directory.
    FileCopy.copy(xmlFileToLoad.getAbsolutePath(), dest.getAbsolutePath());
    deleteFile(xmlFileToLoad);
//  create a xip file for every load.xml file
    for (Iterator i = dataFile.getLoadFiles().iterator(); i.hasNext();) {
      // Each load-file name reported by the parser gets its own ".xip" marker in the in-load
      // directory.
      String loadFile = (String) i.next();
      createInProcessFile(new File(inLoadDir, loadFile));
    }
  }

}

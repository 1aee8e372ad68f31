package com.sydalia.fs.sdk;

import com.sydalia.fs.util.FileUtils;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesEnumerator;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * <b>Description:</b>
 * Plug-out procedure of a Foresight technology.
 * The stage is given as the single argument of main(), the tech code is read from the input stream.
 * if the stage fails, a "+FAIL" message is written to the output stream.
 * Each stage has its own method: internal(), publish(), update(), actionItems().
 * 
 * <p><b>Usage examples:</b><br>
 * <li>java com.sydalia.fs.sdk.Plugout Internal
 * This command will run the plug out procedure with stage 'Internal'
 */
public class Plugout implements Runnable
{
  private static final String ACTION_ITEMS_INPUT = "ActionItems";
  private static final String UPDATE_INPUT = "Update";
  private static final String PUBLISH_INPUT = "Publish";
  private static final String INTERNAL_INPUT = "Internal";
      
  private String m_techCode;
  private static OutputStream m_os = System.out;
  private Logger m_logger;
  private String m_stage;
  private static InputStream m_in = System.in;
  
  /**
   * Constructor 
   * NOTICE: this constructor reads the tech code from the input stream
   * @param stage The stage that the plugin is running on
   * @throws SDKException
   */
  protected Plugout(String stage) throws SDKException
  {
    m_stage = stage;
    // The tech code is read from the input stream here, on the thread that calls main(), before
    // the worker thread exists.
    m_techCode = Util.retrieveTechCode(m_in);
    
  }
  
  /**
   * Set the input stream to the given inputstream
   * @param is input stream
   */
  protected static synchronized void setInputStream(InputStream is) { m_in = is; }
  
  /**
   * Set the output stream to the given output stream
   * @param os output stream
   */
  protected static synchronized void setOutputStream(OutputStream os) { m_os = os; }
  
  /**
   * This method is invoked during the 'Internal' stage.
   * This stage consist cleanup all the files generated during the 'Internal' stage of the Plugin
   * @throws SDKException
   */
  private void internal()
    throws SDKException
  {
    m_logger.fine("Starting internal stage for " + m_techCode);
    try
    {
      // Cleanup removes every file that the plug-in Internal stage creates; deletion errors raise
      // an SDKException, which is rethrown unchanged.
      Util.deleteFile(Util.techPublishDir(m_techCode));
      Util.deleteFile(Util.publishedFileName(Util.ddmlFileName(m_techCode),m_techCode));
      Util.deleteFile(Util.publishedFileName(Util.ddmlControlFileName(m_techCode),m_techCode));
      Util.deleteFile("products/foresight/etc/reports/udr/dbDef/" +Util.udrDbFileName(m_techCode));
      Util.deleteFile("products/foresight/etc/reports/udr/treeDef/"+Util.udrTreeFileName(m_techCode));
      Util.deleteFile("products/foresight/etc/"+Util.caProfileFileName(m_techCode));
      Util.deleteFile("products/foresight/etc/"+Util.caLoadBalFileName(m_techCode));
      // The parse commands are commented out rather than deleted, so each plug-out run leaves one
      // more "#" line in the vm.
      removeParseCommandFromVm("products/foresight/etc/sdk-caProfile.vm", Util.caProfileFileName(m_techCode));
      removeParseCommandFromVm("products/foresight/etc/sdk-caLoadBalance.vm", Util.caLoadBalFileName(m_techCode));
          
      FilesEnumerator fe = new FilesEnumerator("products/foresight/etc/language");
      // Language resources are found by the "<techCode>-" prefix anywhere under the language tree,
      // so any file starting with that prefix is deleted.
      fe.setSearchPrefix(m_techCode + "-");
      File[] resourcesFiles = fe.filesInTree();
      for(int i=0;i<resourcesFiles.length;i++)
      {
        Util.deleteFile(resourcesFiles[i].toString());
      }
      m_os.write("+OK".getBytes("UTF-8"));
      m_os.flush();
        
    }
    catch (SDKException e) {
      throw e; }
    catch (IOException e) {
      throw new SDKException("2510243", null, new String[] { m_techCode, m_stage }, null, e);
    } catch (PssInternalException e) {
      throw new SDKException("2510238", null, new String[] { "products/dbms/files/tables_definition" }, null, e); 
    }
  }
    
  /**
   * This method is invoked during the 'Publish' stage.
   * Writes the XML message that asks to uninstall the ddml.
   * @throws SDKException
   */
  private void publish() throws SDKException
  {
    m_logger.fine("Starting publish stage for " + m_techCode);
    try {
      m_os.write(("+SUCCESS" + Util.newLine()).getBytes("UTF-8")); 
      m_os.write("<publish-plug-out>".getBytes("UTF-8"));
      m_os.write("<messages>".getBytes("UTF-8"));
      m_os.write("<message action=\"uninstall ddml\" />".getBytes("UTF-8"));
      m_os.write("</messages>".getBytes("UTF-8"));
      m_os.write("</publish-plug-out>".getBytes("UTF-8"));
      m_os.flush();
    } catch (IOException e) {
      throw new SDKException("2510243", null, new String[] { m_techCode, m_stage }, null, e);
    }
  }
  
  /**
   * This method is invoked during the 'update' stage.
   * @throws SDKException
   */
  private void update() throws SDKException
  {
    m_logger.fine("Starting update stage for " + m_techCode);
    try
    {
      m_os.write("+OK".getBytes("UTF-8"));
      m_os.flush();
    } catch (Exception e) {
      throw new SDKException("2510236", null, null, null, e);
    }
  }
  
  /**
   * This method is invoked during the 'ActionItems' stage.
   * @throws SDKException
   */
  private void actionItems()
    throws SDKException
  {
    Hashtable<String, String> parameters = new Hashtable<String, String>();
    ArrayList<BindVariable> bindVars = new ArrayList<BindVariable>();
    // The query looks for an installation with the bind values "FP" and "FS"; the restart action
    // item is written only when it returns at least one row.
    bindVars.add(new BindVariable(1, "FP", "string"));
    bindVars.add(new BindVariable(2, "FS", "string"));
         
    QueriesBuilder qb = new QueriesBuilder("pw", true);
    qb.addPreDefinedRequest("1000", "GetInstallationByInstallationCode", null, null, "ps_pw_predefined_queries.xml", null, parameters, bindVars);

    m_logger.fine("Starting action items stage for " + m_techCode);
    try
    {
      ResultSet rs = qb.executeQueryInFocalNoParse();
      if (rs.next())
      {
        m_os.write(("+28987: Restart Foresight Focal Point" + Util.newLine()).getBytes("UTF-8"));
      }
      m_os.write(("=== done ===" + Util.newLine()).getBytes("UTF-8"));
      m_os.flush();
    }
    catch (Exception e) {
      throw new SDKException("2510236", null, null, null, e);
    } finally {
      try {
        qb.freeQueryResultSet();
      } catch (Exception e) {
        throw new SDKException("2510236", null, null, null, e);
      }
    }
  }
  
  /**
   * Overrides Runnable.run() <br>
   * Allocates a logger, and runs a procedure according to a stage in a seperate thread
   */
  @Override
  public void run()
  {
    Thread.currentThread().setName("FS SDK Plugout Procedure");
    m_logger = LogService.loadLogger("com.sydalia.fs.sdk", null, "FS", "FP", null, null, false, null);

    boolean succeed = true;
    try
    {
      if (m_stage.equals(INTERNAL_INPUT)) internal();
      else if (m_stage.equals(PUBLISH_INPUT)) publish();
      else if (m_stage.equals(UPDATE_INPUT)) update();
      else if (m_stage.equals(ACTION_ITEMS_INPUT)) actionItems();
      else {
        // Unknown stages are rejected here as well, although main() already filters them.
        throw new SDKException("2510243", null, new String[] { m_techCode, m_stage }, null, null);
      }
    } catch (SDKException e) {
      // If writing "+FAIL" throws, the IOException is dropped and succeed stays true, so the
      // success message is logged.
      try {
        m_logger.severe(e.getCode(), null, e.getMsgParams(), e);
        m_os.write(("+FAIL " + e.getCode()).getBytes("UTF-8"));
        m_os.flush();
        succeed = false;
      }
      catch (IOException localIOException) {}
    }
    if (succeed) m_logger.info("2510235", null, new String[] { m_techCode, m_stage });
    else m_logger.info("2510243", null, new String[] { m_techCode, m_stage });
  }

  /**
   * Comments out the parse command of the given file in the vm file
   * @param src_file_name
   * @param file_name_to_remove
   * @throws SDKException
   */
  private void removeParseCommandFromVm(String src_file_name, String file_name_to_remove)
    throws SDKException
  {
    String parseCommand = Util.vmParseCommand(file_name_to_remove);
    FileReader fr = null;
    FileOutputStream fos = null;
    try
    {
      fr = new FileReader(src_file_name);
      String fileContent = FileUtils.readFully(fr);
      EnhancedString es = new EnhancedString(fileContent);
      // Every occurrence is prefixed, including one that is already commented, which would become
      // "##"; the file is fully read and closed before it is opened again for overwriting.
      fileContent = es.replaceAll(parseCommand, "#" + parseCommand);
      fr.close();
      fr = null;
      fos = new FileOutputStream(src_file_name);
      // The new content is encoded with the platform default charset.
      fos.write(fileContent.getBytes());
      fos.flush();
      fos.close();
      fos = null;
    }
    catch (IOException e) {
      throw new SDKException("2510246", null, new String[] { src_file_name }, null, e);
    } finally {
      try {
        if (fr != null) fr.close();
        if (fos != null) fos.close();
      }
      catch (Exception localException1) {
      }
    }
  }
  /**
   * @param args arguments should contain stage
   * @throws SDKException in case the plugout procedure can't be created
   * @throws IOException
   */
  public static void main(String[] args) throws SDKException, IOException
  {
    if (args == null || args.length == 0) {
      m_os.write("+FAIL null arguments".getBytes("UTF-8"));
      m_os.flush();
    } else if (args.length > 1) {
      m_os.write("+FAIL too many arguments".getBytes("UTF-8"));
      m_os.flush();
    } else if (!(args[0].equals("Internal")) && !(args[0].equals("Publish")) && !(args[0].equals("Update")) && !(args[0].equals("ActionItems"))) {
      m_os.write(("+FAIL invalid argument " + args[0]).getBytes("UTF-8"));
      m_os.flush();
    }
    else {
      if (m_in == null) {
        setInputStream(System.in);
      }
      String productLogFile = "foresight.fp";
      ThreadGroup pssThreadGroup = new LogThreadGroupExtension(productLogFile, "FS", "FP", null, null);

      new Thread(pssThreadGroup, new Plugout(args[0])).start();
    }
  }
}

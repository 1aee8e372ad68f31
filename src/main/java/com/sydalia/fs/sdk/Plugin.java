/*
 * Runs one install stage for one technology code. main checks that there is exactly one stage
 * argument and starts a Plugin on a new thread in a logging thread group. The constructor reads
 * the tech code from the shared input stream, and run() sends control to the matching stage
 * method. Each stage writes its reply to the shared static output stream: "+OK", a "+SUCCESS" line
 * with an XML fragment, or action-item lines. An SDKException from a stage becomes "+FAIL <code>".
 * The Internal stage gets the tech's etd element from the registry and passes it through several
 * XSL templates to write files on disk.
 */
package com.sydalia.fs.sdk;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.RegistryElement;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Iterator;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Plug-in procedure of a Foresight technology.
 * The stage is given as the single argument of main(), the tech code is read from the input stream
 * and the answer of the stage is written to the output stream.
 * 
 * Each stage has its own methods: internal(), publish(), update(), actionItems() 
 */
public class Plugin implements Runnable
{
  /**
   * Stage names compared in run(); main checks the same literals itself instead of using these
   * constants.
   */
  public static final String ACTION_ITEMS_INPUT = "ActionItems";
  public static final String UPDATE_INPUT = "Update";
  public static final String PUBLISH_INPUT = "Publish";
  public static final String INTERNAL_INPUT = "Internal";
  /**
   * Stays null until run() loads it, and every stage method logs on its first line, so the stages
   * depend on run() having been called first.
   */
  private Logger m_logger = null;
  private String m_techCode;
  /**
   * Static, so main, every instance and every stage write to the same stream; it is read at each
   * write, so a later setOutputStream call redirects all later output.
   */
  private static OutputStream m_os = System.out;
  
  /**
   * Relative paths used as template system IDs; the destination paths built in internal() are also
   * relative, so where files land depends on the process working directory.
   */
  private final static String DDML_TMPL = "products/foresight/bin/etd_ddml.xsl";
  private final static String DBMS_DDMLS_TMPL = "products/foresight/bin/etd_dbms_ddmls.xsl";
  private final static String TXT_TMPL = "products/foresight/bin/etd_txtResource.xsl";
  private final static String UDR_DB_TMPL = "products/foresight/bin/etd_db.xsl";
  private final static String UDR_TREE_TMPL = "products/foresight/bin/etd_tree.xsl";
  private final static String UDR_TXT_TMPL = "products/foresight/bin/etd_UdrResource.xsl";
  private final static String CROSS_APPTIERS_TMPL = "products/foresight/bin/etd_cross_apptier_profile.xsl";
  private final static String CROSS_APP_LOAD_BAL_TMPL = "products/foresight/bin/etd_cross_app_load_bal.xsl";
  
  /**
   * Created once in the constructor and reused by every transform call of this instance.
   */
  private TransformerFactory m_transformFactory = null;
  
  private String m_stage;
  /**
   * Static and read once, by the constructor, so a replacement must be set through setInputStream
   * before a Plugin is constructed.
   */
  private static InputStream m_in = System.in;
  /**
   * Each value wraps a StringReader that one transform consumes, so internal() and
   * generateResources() build a new one before every transform.
   */
  private StreamSource m_streamSource;
  
  /**
   * The tech code is read here, on the constructing thread, before run(); in main that is the main
   * thread, so a failure here is thrown out of main rather than becoming a "+FAIL" reply.
   */
  protected Plugin(String stage)
    throws SDKException
  {
    m_stage = stage;
    m_techCode = Util.retrieveTechCode(m_in);
    m_transformFactory = TransformerFactory.newInstance();
    
  }
  
  protected static synchronized void setInputStream(InputStream is) {m_in = is;}
  protected static synchronized void setOutputStream(OutputStream os) {m_os = os;}
  
  /**
   * Applies the xsl template on the stream source and writes the result to the destination file
   * @param streamSource
   * @param tmpl
   * @param dest
   * @throws SDKException
   */
  private void transform(StreamSource streamSource, String tmpl, String dest)
    throws SDKException
  {
    // The template is compiled again on every call. A destination that cannot be opened gives code
    // 2510237 with the path; both transformer failures give 2510242 with tech code and stage.
    try
    {
      Transformer transformer = m_transformFactory.newTransformer(new StreamSource(tmpl));
      transformer.transform(streamSource,new StreamResult(new FileOutputStream(dest)));
      return;
    }
    catch (FileNotFoundException e) { throw new SDKException("2510237", null, new String[] { dest }, null, e); }
    catch (TransformerFactoryConfigurationError e) { throw new SDKException("2510242", null, new String[] { m_techCode, m_stage }, null, e); }
    catch (TransformerException e) { throw new SDKException("2510242", null, new String[] { m_techCode, m_stage }, null, e); }
  }
  
  /**
   * Runs the Internal stage of the FS plugin
   * @throws SDKException
   */
  private void internal()
    throws SDKException
  {
    
      // etd is used only as the parameter of the PssInternalException error below.
      String REG_DIR = Util.pluginRegDir(m_techCode);
      String etd = Util.pluginEtdFile(m_techCode);
      String publishDir = Util.techPublishDir(m_techCode);
        
      m_logger.fine("Starting internal stage for " + m_techCode);
      try
      {
        // The publish directory is created first because the two published files below are written
        // into it.
        Util.mkdir(publishDir);

        //retrieve data from the registry
        RegistryRequestBuilder rrb = new RegistryRequestBuilder();
        // Request id 1 fetches REG_DIR; the response's "get" child is expected to hold an element
        // named after the tech code, with an "etd" child.
        rrb.addGet(1, REG_DIR);
        RegistryResponseHandler rh = rrb.sendRequestToFocal();
        RegistryElement registryElement = (RegistryElement)rh.getResponse();
        Element etdElement = registryElement.getChild("get").getChild(m_techCode).getChild("etd");
        // The transforms work on a copy with no parent, so the registry response tree is left as
        // it is and generateResources can still use the original etdElement.
        Element etdNew = (Element)etdElement.clone();
        etdNew.detach();
        m_streamSource = new StreamSource(new StringReader((new XMLOutputter()).outputString(etdNew)));
        
        // create ddml file
        transform(m_streamSource,DDML_TMPL,Util.publishedFileName(Util.ddmlFileName(m_techCode),m_techCode));
        m_logger.finer("ddml file created for " + m_techCode);
        
        //create ddmls control file
        m_streamSource = new StreamSource(new StringReader((new XMLOutputter()).outputString(etdNew)));
        transform(m_streamSource,DBMS_DDMLS_TMPL,Util.publishedFileName(Util.ddmlControlFileName(m_techCode),m_techCode));
        m_logger.finer("ddml control file created for " + m_techCode);
        
        //create udr file
        m_streamSource = new StreamSource(new StringReader((new XMLOutputter()).outputString(etdNew)));
        transform(m_streamSource,UDR_DB_TMPL,"products/foresight/etc/reports/udr/dbDef/" +Util.udrDbFileName(m_techCode));
        m_logger.finer("UDR db file created for " + m_techCode);
          
        m_streamSource = new StreamSource(new StringReader((new XMLOutputter()).outputString(etdNew)));
        transform(m_streamSource,UDR_TREE_TMPL,"products/foresight/etc/reports/udr/treeDef/"+Util.udrTreeFileName(m_techCode));
        m_logger.finer("UDR tree file created for " + m_techCode);
          
        // Runs between the UDR and cross-apptier files; an exception here stops internal() before
        // the vm files are written and before "+OK".
        generateResources(registryElement,etdElement);
          
        m_streamSource = new StreamSource(new StringReader((new XMLOutputter()).outputString(etdNew)));
        transform(m_streamSource,CROSS_APPTIERS_TMPL,"products/foresight/etc/"+Util.caProfileFileName(m_techCode));
        m_logger.finer("Cross Apptier Profile vm file created for " + m_techCode);
          
        // The parse command is appended only after the profile file it names has been written.
        addParseCommandToVm("products/foresight/etc/sdk-caProfile.vm", Util.caProfileFileName(m_techCode));
          
        m_streamSource = new StreamSource(new StringReader((new XMLOutputter()).outputString(etdNew)));
        transform(m_streamSource,CROSS_APP_LOAD_BAL_TMPL,"products/foresight/etc/"+Util.caLoadBalFileName(m_techCode));
        m_logger.finer("Cross Apptier Load Balancing vm file created for " + m_techCode);
          
        addParseCommandToVm("products/foresight/etc/sdk-caLoadBalance.vm",Util.caLoadBalFileName(m_techCode));
        
        // "+OK", with no newline, is written only after every file step succeeded; any earlier
        // exception leaves run() to write "+FAIL <code>" instead.
        m_os.write("+OK".getBytes("UTF-8"));
        m_os.flush();
        return;
      }
      catch (IOException e) {  throw new SDKException("2510242", null, new String[] { m_techCode, m_stage }, null, e); }
      catch (PssInternalException e)
      {
        throw new SDKException("2510238", null, new String[] { etd }, null, e);
      }
   
  }
  
  /**
   * Creates the language resources and the UDR resources for each titles element of the tech code
   * @param registryElement
   * @param etdEl
   * @throws SDKException
   */
  private void generateResources(RegistryElement registryElement, Element etdEl) throws SDKException
  {
    // For each child of the tech code element named "titles-..." (for example "titles-en"), that
    // child is appended to a fresh copy of etd and rendered twice: as a text resource and as a UDR
    // resource, both in the directory derived from the child's name.
    Element etdNew
        ,getElem
        ,techCodeElem;
    
    getElem = registryElement.getChild("get");
    techCodeElem = getElem.getChild(m_techCode);
    // Locate the titles tags under the tech code element
    Iterator<Element> resrouceIterator = XmlUtility.getChildren(techCodeElem).listIterator();
    
    while(resrouceIterator.hasNext())
    {
      // A new copy is needed on each pass so that only the current titles child is added; reusing
      // one copy would pile up the children from earlier passes.
      etdNew = (Element)etdEl.clone();
      etdNew.detach();
      Element resourceElement = resrouceIterator.next();
      String resourceFileName = resourceElement.getName();
      // matches() needs the whole name to fit, so only names that start with "titles-" are used;
      // other children of the tech code element, such as "etd", are skipped.
      if(!resourceFileName.matches("titles-.*"))//ignore none language resources
        continue;
      Element resNew = (Element)resourceElement.clone();
      resNew.detach();
      etdNew.addContent(resNew);
      m_streamSource = new StreamSource(new StringReader((new XMLOutputter()).outputString(etdNew)));
      
      // The directory comes from the child's name, while the file names come from the tech code,
      // so each language gets its own directory holding files named after the tech.
      String localResourceDir = Util.resourceLocalDir(Util.resourceFileName(resourceFileName));
      transform(m_streamSource,TXT_TMPL,localResourceDir + Util.resourceFileName(m_techCode));
      m_logger.finer("resources created for " + m_techCode);
        
      m_streamSource = new StreamSource(new StringReader((new XMLOutputter()).outputString(etdNew)));
      transform(m_streamSource,UDR_TXT_TMPL, localResourceDir + Util.udrResourceFileName(m_techCode));
      m_logger.finer("UDR resources created for " +m_techCode);
    }
  }
    
    /**
     * Appends the parse command of the given file to the vm file
     * @param src_file_name
     * @param file_name_to_parse
     * @throws SDKException
     */
  private void addParseCommandToVm(String src_file_name, String file_name_to_parse)
    throws SDKException
  {
    // Append mode keeps the vm file's existing lines; each call adds one more line, so running
    // Internal twice for the same tech adds the command twice. getBytes() here uses the platform
    // default charset.
    String parseCommand = Util.vmParseCommand(file_name_to_parse);
    FileOutputStream fos = null;
    try
    {
      fos = new FileOutputStream(src_file_name,true);
      fos.write(parseCommand.getBytes());
      fos.write(Util.newLine().getBytes());
      fos.flush();
      fos.close();
      // Setting fos to null after a normal close stops the finally block from closing it a second
      // time; the finally block closes it only when a write failed first.
      fos = null;
    }
    catch (IOException e) {  throw new SDKException("2510245", null, new String[] { src_file_name }, null, e); }
    finally
    {
      if (fos != null) {
        try { fos.close(); }
        catch (Exception e) {}
      }
    }
  }
    
    /**
     * Runs the publish stage of the FS plugin
     * @throws SDKException
     */
  private void publish() throws SDKException
  {
    // Writes a "+SUCCESS" line, then a single-line XML fragment naming the two ddml files to
    // transfer and an "install ddml" message.
    m_logger.fine("Starting publish stage for " + m_techCode);
      try
      {
        m_os.write(("+SUCCESS" + Util.newLine()).getBytes("UTF-8")); 
        m_os.write("<publish-plug-in>".getBytes("UTF-8"));
        m_os.write("<file-transfer>".getBytes("UTF-8"));

        m_os.write(("< file src=\"" + Util.ddmlFileName(m_techCode) + "\" dest_server=\"PW\" dest=\"products/dbms/files/tables_definition\" />").getBytes("UTF-8"));
        m_os.write(("< file src=\"" + Util.ddmlControlFileName(m_techCode) + "\" dest_server=\"PW\" dest=\"products/dbms/files/tables_definition\" />").getBytes("UTF-8"));

        m_os.write("</file-transfer>".getBytes("UTF-8"));
        m_os.write("<messages>".getBytes("UTF-8"));
        m_os.write("<message action=\"install ddml\" />".getBytes("UTF-8"));
        m_os.write("</messages>".getBytes("UTF-8"));
        m_os.write("</publish-plug-in>".getBytes("UTF-8"));
        m_os.flush();
      }
      catch (IOException e) { throw new SDKException("2510242", null, new String[] { m_techCode, m_stage }, null, e); }
      catch (PssInternalException e) { throw new SDKException("2510238", null, new String[] { "products/dbms/files/tables_definition" }, null, e); }
  }
    
    /**
     * Runs the Update stage of the FS plugin
     * @throws SDKException
     */
  private void update()
    throws SDKException
  {
    // The Update stage does nothing but reply "+OK".
    m_logger.fine("Starting update stage for " + m_techCode);
    try
    {
      m_os.write("+OK".getBytes("UTF-8"));
      m_os.flush();
    }
    catch (IOException e) {
      throw new SDKException("2510236", null, null, null, e);
    }
  }
  
  /**
   * Runs the Actionitem stage of the FS plugin
   * @throws SDKException
   */
  private void actionItems() throws SDKException
  {
    // The action-item line comes first, then the "=== done ===" line that ends the list; both end
    // with the platform newline.
    m_logger.fine("Starting action items stage for " + m_techCode);
    try
    {
      m_os.write(("+28987: Restart Foresight Focal Point" + Util.newLine()).getBytes("UTF-8"));
      m_os.write(("=== done ===" + Util.newLine()).getBytes("UTF-8"));
      m_os.flush();
    }
    catch (IOException e) {
      throw new SDKException("2510236", null, null, null, e);
    }
  }
  
 /**
  * Runs the plugin on a separate thread
  */
  @Override
  public void run()
  {
    // The logger is loaded here, before dispatch, because every stage method logs as its first
    // step.
    Thread.currentThread().setName("FS SDK Plugin Procedure");
    m_logger = LogService.loadLogger("com.sydalia.fs.sdk", null, "FS", "FP", null, null, false, null);

    boolean succeed = true;
    try
    {
      if (m_stage.equals(INTERNAL_INPUT)) internal();
      else if (m_stage.equals(PUBLISH_INPUT)) publish();
      else if (m_stage.equals(UPDATE_INPUT)) update();
      else if (m_stage.equals(ACTION_ITEMS_INPUT)) actionItems();
      else {
        // main already rejects unknown stages, so this branch is reached only when a Plugin is
        // built with another stage by other code in the package or a subclass.
        throw new SDKException("2510242", null, new String[] { m_techCode, m_stage }, null, null);
      }
    } catch (SDKException e) {
      try {
        // The exception's code is both logged and sent as "+FAIL <code>", so the caller can match
        // the reply to the log entry.
        m_logger.severe(e.getCode(), null, e.getMsgParams(), e);
        m_os.write(("+FAIL " + e.getCode()).getBytes("UTF-8"));
        m_os.flush();
        succeed = false;
      }
      catch (IOException localIOException) {}
    }
    // After the reply has been written, a closing info entry records the outcome: 2510234 on
    // success, 2510242 on failure, each with tech code and stage.
    if (succeed) m_logger.info("2510234", null, new String[] { m_techCode, m_stage });
    else m_logger.info("2510242", null, new String[] { m_techCode, m_stage });
  }

  public static void main(String[] args)
    throws SDKException, IOException
  {
    // Each bad-argument case writes a "+FAIL" message and returns without reading input or
    // starting a thread; for example, two arguments give "+FAIL too many arguments".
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
    else
    {
      if (m_in == null) {
        setInputStream(System.in);
      }
      String productLogFile = "foresight.fp";
      // The stage thread is created in this logging thread group, so its log output goes to the
      // "foresight.fp" product log.
      ThreadGroup pssThreadGroup = new LogThreadGroupExtension(productLogFile, "FS", "FP", null, null);

      // The stage runs on the new thread and main returns at once; the reply is written by that
      // thread.
      new Thread(pssThreadGroup, new Plugin(args[0])).start();
    }
  }
  
}

/*
 * Runs one stage of a technology plug-in, chosen by the first command-line argument, and replies
 * on standard output with "+OK", a "+SUCCESS" action listing, a "+"-prefixed action item or "+FAIL
 * <code>". main builds a Plugin, whose constructor loads the shared logger, fixes tech_code,
 * drains standard input and prepares a TransformerFactory with SDKResolver. It then calls one
 * stage method. The internal stage pulls this technology's subtree from the registry and writes
 * the ETD to a temp file. It runs that file through eleven XSL templates, plus an ARM template
 * when the ETD asks for it, and turns every titles-* subtree into a resource file. publish only
 * writes the file names to stdout and expects internal to have left titles-*.xml files in the temp
 * directory; update and actionItems only acknowledge.
 */
package com.sydalia.insight.sdk;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.commonutils.TokFileList;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.registry.RegistryElement;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class Plugin {

  /**
   * Set once in the constructor and substituted into every registry path and Util file-name call,
   * so one run handles exactly one technology.
   */
  private String tech_code;
  /**
   * Static reply channel shared by every stage and by main's failure handler; nothing written here
   * ends with a newline except the +SUCCESS and action-item lines.
   */
  private static OutputStream os = System.out;
  /**
   * Static so main can log after the constructor has assigned it.
   */
  private static Logger logger;

  //DEFINITION OF ALL TEMPLATES USED DURING TRANSFORMATION
  private static final String ETD_DEFS_DIR = "products/sdk/bin/";
  private static final String ETD_DEFS_NAME = "etd_defs.xsl";
  /**
   * SDKResolver matches imports against ETD_DEFS_NAME alone and answers with a source built from
   * this full relative path.
   */
  private static final String ETD_DEFS_TMPL = ETD_DEFS_DIR + ETD_DEFS_NAME;
  /**
   * All template paths are relative system IDs, so they are looked up against the process's
   * working directory.
   */
  private static final String DDML_TMPL = "products/insight/bin/etd_ddml.xsl";
  private static final String DBMS_DDMLS_TMPL = "products/insight/bin/etd_dbms_ddmls.xsl";
  private static final String UI_ENTITY_TMPL = "products/insight/bin/etd_UI-entity.xsl";
  private static final String UI_API_TMPL = "products/insight/bin/etd_UI-api.xsl";
  private static final String UI_FILTER_TMPL = "products/insight/bin/etd_UI-filter-entity.xsl";
  private static final String UI_DISPLAY_TMPL = "products/insight/bin/etd_UI-display.xsl";
  private static final String FS_IS_TMPL = "products/insight/bin/etd_FS-IS-entity.xsl";
  private static final String DICT_TMPL = "products/insight/bin/etd_fields.xsl";
  private static final String GRP_TMPL = "products/insight/bin/etd_group-dictionary.xsl";
  private static final String LOAD_TMPL = "products/insight/bin/etd_loadFieldsInfo.xsl";
  private static final String SNAP_TMPL = "products/insight/bin/etd_snapshot-dictionary.xsl";
  private static final String TITLES_TMPL = "products/insight/bin/titles_resServer.xsl";
  private static final String ARM_TMPL = "products/insight/bin/etd_arm.xsl";

  /**
   * Built once in the constructor; transform compiles a fresh Transformer from it for every
   * template.
   */
  private TransformerFactory tFactory = null;
  /**
   * Reused to serialize both the ETD element and each titles-* element to temp files.
   */
  private XMLOutputter xml_outputter = new XMLOutputter();
  /**
   * Reassigned during internal: first to the ETD temp file, then to each resource temp file in
   * turn.
   */
  private StreamSource streamSource;

  /**
   * Order matters: the logger is loaded first because the following lines log, and standard input
   * is read to EOF before any output is produced.
   */
  private Plugin()
          throws PluginException {

    logger = LogService.loadLogger("com.sydalia.insight.plugin", null, "IS", "FP", null, "IS", false);
    //retrieve the tech
    tech_code = Util.retrieveTechCode();
    logger.fine("Plugin object instantiated");
    //read the hole input till the eof
    Util.readStdinTillEOF();

    logger.fine("reading all input");
    tFactory = TransformerFactory.newInstance();
    // Consulted for imports and includes in every template compiled from this factory.
    tFactory.setURIResolver(new SDKResolver());
  }

  /**
   * Writes the result of applying template tmpl to streamSource into dest. Each params row is a
   * name/value pair, so {{"tech_id","x"},{"range","r"}} sets two stylesheet parameters. An
   * unopenable dest becomes code 3010015 with dest as the message parameter, and stylesheet or
   * factory errors are logged and become 3010432.
   */
  private void transform(StreamSource streamSource, String tmpl, String dest, String[][] params)
          throws PluginException {

    Transformer transformer;
    try {

      //ensure dest is deleted
      Util.deleteFile(dest);

      //create a transformer according to the construction parameters
      transformer = tFactory.newTransformer(new StreamSource(tmpl));
      //set parameters passed
      if (params != null) {
        // Each row needs at least two entries: index 0 is the parameter name and index 1 is its
        // value.
        for (int i = 0; i < params.length; i++) {
          transformer.setParameter(params[i][0], params[i][1]);
        }
      }

      //transform, sending to the new produced file (using file outputStream)
      transformer.transform(streamSource, new StreamResult(new FileOutputStream(dest)));
    } catch (FileNotFoundException e) {
      // Only the FileOutputStream on dest throws this here, which is why dest is the reported
      // parameter.
      throw new PluginException("3010015", null, new String[]{dest}, null, e);
    } catch (TransformerFactoryConfigurationError e) {
      logger.severe("3010432", null, null, new String[]{dest});
      throw new PluginException("3010432", null, null, null, e);
    } catch (TransformerException e) {
      logger.severe("3010432", null, null, new String[]{dest});
      throw new PluginException("3010432", null, null, null, e);
    }
  }

  //CALL TO RETRIEVE THE ETD, CREATE AND PUBLISH DDMLS, GUI AND DICTIONARIES
  private void internal()
          throws PluginException {

    // Base registry path for this technology with tech_code put in place of the ~tech_code~ token;
    // the ARM tree is also written under it.
    String REG_DIR = StringUtils.replaceString("/registry/external/~tech_code~/", "~tech_code~", tech_code);
    // Used only as the message parameter when a registry call fails.
    String etd = StringUtils.replaceString("/registry/external/~tech_code~/etd", "~tech_code~", tech_code);
    String publishDir = Util.techPublishDir(tech_code);
    String publishForesightDir = Util.techPublishDirForesight(tech_code);
    String tmpDir = Util.tmpDir(tech_code);
    // tmpDir is joined with no separator, so the name depends on what Util.tmpDir returns.
    String localETDFileName = tmpDir + "etd.xml";
    Document docETD = null;
    // Read once from the ETD and passed as the "range" parameter to every titles transform.
    String resourcesRange = null;

    logger.fine("Starting internal stage for " + tech_code);

    try {

      //make sure the directory that all out file will be created into exist
      Util.mkdir(publishDir);
      Util.mkdir(tmpDir);
      Util.mkdir(publishForesightDir);
      Util.mkdir(Util.techHarvesterDir(tech_code));

      // retrieve the etd from registry
      RegistryRequestBuilder rrb = new RegistryRequestBuilder();
      // The whole technology subtree is requested, not only the ETD, because the titles-* siblings
      // are read later from the same response.
      rrb.addGet(1, REG_DIR);
      RegistryResponseHandler rh = rrb.sendRequestToFocal();
      RegistryElement regEl = (RegistryElement) rh.getResponse();
      // The response must contain get/<tech_code>/etd; JDOM's getChild returns null for a missing
      // level, and the chained call then fails with an unchecked exception.
      Element etdEl = regEl.getChild("get").getChild(tech_code).getChild("etd");

      // write etd to disk to work with
      xml_outputter.output(etdEl, new FileOutputStream(localETDFileName));
      streamSource = new StreamSource(localETDFileName);
      //fetch the range
      SAXBuilder sb = new SAXBuilder();
      docETD = sb.build(new FileInputStream(localETDFileName));
      // Root element, then its "application" child; the range is that child's attribute.
      resourcesRange = docETD.getRootElement().getChild("application").getAttributeValue("range");
      // transform our etd with all required xsl files, providing the etd as input and the new file name as output
      transform(streamSource, DDML_TMPL, Util.publishedFileName(Util.ddmlFileName(tech_code), tech_code), null);
      logger.finer("ddml created for " + tech_code);
      transform(streamSource, DBMS_DDMLS_TMPL, Util.publishedFileName(Util.ddmlControlFileName(tech_code), tech_code), null);
      logger.finer("ddml control file created for " + tech_code);

      transform(streamSource, UI_ENTITY_TMPL, Util.publishedFileName(Util.guiEntityFileName(tech_code), tech_code), null);
      transform(streamSource, UI_API_TMPL, Util.publishedFileName(Util.guiApiFileName(tech_code), tech_code), null);
      transform(streamSource, UI_DISPLAY_TMPL, Util.publishedFileName(Util.guiDisplayFileName(tech_code), tech_code), null);
      transform(streamSource, UI_FILTER_TMPL, Util.publishedFileName(Util.guiFilterFileName(tech_code), tech_code), null);
      logger.finer("UI files created for " + tech_code);
      // Named through publishedFileNameForesight instead of publishedFileName, unlike the UI files
      // above.
      transform(streamSource, FS_IS_TMPL, Util.publishedFileNameForesight(Util.guiFSlaunchFileName(tech_code), tech_code), null);
      logger.finer("Foresight -> Insight file created for " + tech_code);
      // The four dictionaries go straight to the paths Util returns, without publishedFileName.
      transform(streamSource, GRP_TMPL, Util.grpDictFileName(tech_code), null);
      logger.finer("Group dict created for " + tech_code);
      transform(streamSource, SNAP_TMPL, Util.snapshotDictFileName(tech_code), null);
      logger.finer("Snapshot dict created for " + tech_code);
      transform(streamSource, LOAD_TMPL, Util.loadDictFileName(tech_code), null);
      logger.finer("Load dict created for " + tech_code);
      transform(streamSource, DICT_TMPL, Util.dictFileName(tech_code), null);
      logger.finer("Retriever dict created for " + tech_code);

      //handle ARM
      String agentType = null;
      // Needs root/application/integration to exist; a missing agent-type attribute only skips ARM
      // handling.
      agentType = docETD.getRootElement().getChild("application").getChild("integration").getAttributeValue("agent-type");
      // compareTo == 0 is an exact, case-sensitive match, so "ARM" does not qualify.
      if (agentType != null && agentType.compareTo("arm") == 0) {
        transform(streamSource, ARM_TMPL, Util.armFileName(tech_code), null);
        // The ARM output is parsed back so its root element can be stored in the registry.
        Element armFile = new SAXBuilder().build(Util.armFileName(tech_code)).getRootElement();
        //Insert ARM configuration files to the registry tree ARM subtree
        QuickRegistry.createDir(REG_DIR + armFile.getName());
        QuickRegistry.setTree(REG_DIR, armFile);
        logger.finer("ARM configuration file created for " + tech_code);
      }
      //remove etd from registry output
      //this is done so the etd tree is not covered by the following code
      etdEl.detach();
      // Only the tech element's remaining children are visited, the ETD having just been detached.
      Iterator itRes = regEl.getChild("get").getChild(tech_code).getChildren().listIterator();
      while (itRes.hasNext()) {
        Element elRes = (Element) itRes.next();
        String resourceFileName = elRes.getName(); //note that the format is titles-<lang> (example: titles-en)
        // matches needs the whole name to fit, so the name must begin with "titles-";
        // "mytitles-en" is skipped.
        if (!resourceFileName.matches("titles-.*")) {
          continue; //ignore non relevant trees in registry
        }

        //write the resource tree to its file
        String localResourceFile = tmpDir + resourceFileName + ".xml";
        xml_outputter.output(elRes, new FileOutputStream(localResourceFile));
        streamSource = new StreamSource(localResourceFile);

        //create target dir for the language
        String resDir = publishDir + Util.resourceLocalDir(resourceFileName);
        // mkdirs reports failure only by returning false; a directory that was not created then
        // surfaces in transform as code 3010015.
        new File(resDir).mkdirs();

        //produce the resource file
        transform(streamSource, TITLES_TMPL, Util.resourceLocalFullName(resourceFileName, tech_code), new String[][]{{"tech_id", tech_code}, {"range", resourcesRange}});
        logger.finer("titles created for " + tech_code + " and lang " + resDir);
      }//for each resource file


      //send a positive response
      os.write("+OK".getBytes());
      os.flush();

    } catch (PluginException e) {
      if (e.getCode().equals("3010432")) {
        logger.severe("3010432", null, null, e.getTrcParams());
      }
      throw e;

    } catch (JDOMException e) {
      throw new PluginException("3010022", null, new String[]{localETDFileName}, null, e);
    } catch (IOException e) {
      throw new PluginException("3010015", null, new String[]{localETDFileName}, null, e);
    } catch (InsightException e) {
      throw new PluginException("3010432", null, new String[]{}, null, e);
    } catch (PssInternalException e) {
      throw new PluginException("3010037", null, new String[]{etd}, null, e);
    }
  }

  //CALL TO PRODUCE THE ACTION FILE CONTENT TO PUBLISH THE DDML, GUI AND DICTIONARIES
  private void publish()
          throws PluginException {

    String tmpDir = Util.tmpDir(tech_code);
    logger.fine("Starting publish stage for " + tech_code);

    try {

      // produce the publish actions file

      os.write(("+SUCCESS" + StringUtils.newLine()).getBytes());
      os.write("<publish-plug-in>".getBytes());
      os.write("<file-transfer>".getBytes());
      //ddml
      os.write(("< file src=\"" + Util.ddmlFileName(tech_code) + "\" dest_server=\"PW\" dest=\"products/dbms/files/tables_definition\" />").getBytes());
      os.write(("< file src=\"" + Util.ddmlControlFileName(tech_code) + "\" dest_server=\"PW\" dest=\"products/dbms/files/tables_definition\" />").getBytes());
      //GUI
      os.write((new StringBuilder().append("< file src=\"").append(Util.guiEntityFileName(tech_code)).append("\" dest_server=\"IN\" dest=\"").append("products/gui/website/webapps/i3/Insight/init/").append("\" />")).toString().getBytes());
      os.write((new StringBuilder().append("< file src=\"").append(Util.guiApiFileName(tech_code)).append("\" dest_server=\"IN\" dest=\"").append("products/gui/website/webapps/i3/Insight/init/").append("\" />")).toString().getBytes());
      os.write((new StringBuilder().append("< file src=\"").append(Util.guiDisplayFileName(tech_code)).append("\" dest_server=\"IN\" dest=\"").append("products/gui/website/webapps/i3/Insight/init/").append("\" />")).toString().getBytes());
      os.write((new StringBuilder().append("< file src=\"").append(Util.guiFilterFileName(tech_code)).append("\" dest_server=\"IN\" dest=\"").append("products/gui/website/webapps/i3/Insight/init/").append("\" />")).toString().getBytes());
      //Foresight
      os.write(("< file src=\"launch//" + Util.guiFSlaunchFileName(tech_code) + "\" dest_server=\"IN\" dest=\"products/gui/website/webapps/i3/Foresight/init/\" />").getBytes());
      //resources
      TokFileList resources = new TokFileList(tmpDir, "titles-", "xml");
      File[] resFiles = resources.fileList();
      for (int i = 0; i < resFiles.length; i++) {
        String resFileName = resFiles[i].getName();
        // Drops everything from the first dot, e.g. "titles-en.xml" gives "titles-en", the same
        // name internal passed to resourceLocalDir.
        String resName = resFileName.substring(0, resFileName.indexOf("."));
        // Built from the same resourceLocalDir subdirectory internal created for that language.
        String localName = (Util.resourceLocalDir(resName) + Util.resourceTargetName(resFileName, tech_code));
        os.write(("< file src=\""+localName+"\" dest_server=\"IN\" dest=\"products/gui/website/webapps/i3/Insight/\"/>").getBytes());
      }
      os.write("</file-transfer>".getBytes());
      os.write("<messages>".getBytes());
      //make focal point install the ddml
      os.write("<message action=\"install ddml\" />".getBytes());
      os.write("</messages>".getBytes());
      os.write("</publish-plug-in>".getBytes());

      os.flush();

    } catch (IOException e) {
      logger.severe("3010432", null, null, new String[]{"publish: failed to write to output stream"});
      throw new PluginException("3010432", null, null, null, e);
    } catch (InsightException e) {
      throw new PluginException("3010432", null, new String[]{}, null, e);
    } catch (PssInternalException e) {
      throw new PluginException("3010037", null, new String[]{"pw's dbms entry"}, null, e);
    }
  }

  //REPORT A SUCCESSFUL UPDATE STAGE
  private void update()
          throws PluginException {

    logger.fine("Starting update stage for " + tech_code);
    try {
      //send a positive response
      os.write("+OK".getBytes());
      os.flush();

    } catch (IOException e) {
      logger.severe("3010432", null, null, new String[]{"update: failed to write to output stream"});
      throw new PluginException("3010432", null, null, null, e);
    }
  }

  //RESTART INSIGHT FP POST INSTALLATION
  private void actionItems()
          throws PluginException {

    logger.fine("Starting action items stage for " + tech_code);

    try {

      os.write(("+1655: Restart Insight Focal Point" + StringUtils.newLine()).getBytes());
      os.flush();

    } catch (IOException e) {
      logger.severe("3010432", null, null, new String[]{"actionItems: failed to write to output stream"});
      throw new PluginException("3010432", null, null, null, e);
    }
  }

  /**
   * args[0] must exist; with no arguments the array access fails before the try, so no "+FAIL"
   * reply is sent. Stage names are compared ignoring case, so "publish" works. Any
   * PluginException, including one from the constructor, becomes "+FAIL <code>", for example
   * "+FAIL 3010432" for an unknown stage.
   */
  public static void main(String[] args)
          throws IOException {

    String stage = args[0]; //what method (internal, publish, update or ActionItems) will be called

    try {
      Plugin plugin = new Plugin();
      if (stage.equalsIgnoreCase("Internal")) {
        plugin.internal();
      } else if (stage.equalsIgnoreCase("Publish")) {
        plugin.publish();
      } else if (stage.equalsIgnoreCase("Update")) {
        plugin.update();
      } else if (stage.equalsIgnoreCase("ActionItems")) {
        // Only this stage logs an info entry with the technology code before running.
        logger.info("3010430", null, new String[]{plugin.tech_code});
        plugin.actionItems();
      } else {
        logger.severe("3010432", null, null, new String[]{"plugin ", plugin.tech_code, " invalid stage " + stage});
        throw new PluginException("3010432", null, null, null, null);
      }
    } catch (PluginException e) {
      // Logged with the exception's message parameters; an IOException while writing the reply
      // escapes main.
      logger.severe(e.getCode(), null, e.getMsgParams(), e);
      os.write(("+FAIL " + e.getCode()).getBytes());
      os.flush();
    }
  }

  //ensure when etd_defs.xsl is requested in an XSL import, it is returned using its relative path
  private class SDKResolver implements URIResolver {

    private StreamSource etdDefsTpml = new StreamSource(ETD_DEFS_TMPL);

    public SDKResolver() {
    }

    @Override
    public Source resolve(String href, String base)
            throws TransformerException {
      // Compares the href exactly as written and ignores base; returning null lets the processor
      // resolve everything else by default.
      if (href.equals(ETD_DEFS_NAME)) {
        return etdDefsTpml;
      } else { //let default resolver deal with it
        return null;
      }
    }
  }
}

/*
 * Runs the removal counterpart of Plugin's stages, chosen by the first argument and answered on
 * standard output in the same "+OK", "+SUCCESS" and "+FAIL <code>" form. Unlike Plugin,
 * construction only loads the logger and fixes tech_code. It does not read standard input and
 * needs no transformer. internal deletes the dictionary files and the harvester directory; publish
 * lists the same GUI, launch and resource files as Plugin's publish but asks for "uninstall ddml";
 * update deletes the technology's publish directory; actionItems prints the same restart action
 * line.
 */
package com.sydalia.insight.sdk;

import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.commonutils.TokFileList;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class Plugout {

  private String tech_code;
  /**
   * Static reply channel used by all stages and by main's failure branch.
   */
  private static OutputStream os = System.out;
  private static Logger logger;

  private Plugout()
          throws PluginException {

    logger = LogService.loadLogger("com.sydalia.insight.plugin", null, "IS", "FP", null, "IS", false);
    tech_code = Util.retrieveTechCode();
    logger.fine("Plugout object instantiated");
  }

  /**
   * Deletes the four dictionaries and then the harvester directory; "+OK" is written only after
   * all five deletions succeed. PluginException from a deletion is rethrown unchanged.
   */
  private void internal()
          throws PluginException {

    logger.fine("Starting internal stage for " + tech_code);

    try {
      //remove all fields (retrievers) dictionaries
      Util.deleteFile(Util.grpDictFileName(tech_code));
      Util.deleteFile(Util.snapshotDictFileName(tech_code));
      Util.deleteFile(Util.loadDictFileName(tech_code));
      Util.deleteFile(Util.dictFileName(tech_code));
      //remove the Harvester folder created for this tech
      Util.deleteFile(Util.techHarvesterDir(tech_code));

      //send a positive response
      os.write("+OK".getBytes());
      os.flush();
    } catch (PluginException e) {
      throw e;
    } catch (IOException e) {
      logger.severe("3010432", null, null, new String[]{"internal: failed to write to output stream"});
      throw new PluginException("3010432", null, null, null, e);
    }

  }

  /**
   * Prints the same "+SUCCESS" line and unbroken markup as Plugin's publish, minus the two DDML
   * entries.
   */
  private void publish()
          throws PluginException {

    String tmpDir = Util.tmpDir(tech_code);
    logger.fine("Starting publish stage for " + tech_code);

    try {

      // produce the publish actions file

      os.write(("+SUCCESS" + StringUtils.newLine()).getBytes());
      os.write("<publish-plug-out>".getBytes());
      os.write("<file-transfer>".getBytes());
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
      // With no list, the transfer block is simply closed without resource entries.
      if (resFiles != null) {
        for (int i = 0; i < resFiles.length; i++) {
          String resFileName = resFiles[i].getName();
          // "titles-en.xml" gives "titles-en", which selects the language subdirectory.
          String resName = resFileName.substring(0, resFileName.indexOf("."));
          String localName = (Util.resourceLocalDir(resName) + Util.resourceTargetName(resFileName, tech_code));
          os.write(("< file src=\"" + localName + "\" dest_server=\"IN\" dest=\"products/gui/website/webapps/i3/Insight/\"/>").getBytes());
        }
      }
      os.write("</file-transfer>".getBytes());

      os.write("<messages>".getBytes());
      //making the FP to uninstall the ddml
      os.write("<message action=\"uninstall ddml\" />".getBytes());
      os.write("</messages>".getBytes());
      os.write("</publish-plug-out>".getBytes());

      os.flush();

    } catch (IOException e) {
      logger.severe("3010432", null, null, new String[]{"publish: failed to write to output stream"});
      throw new PluginException("3010432", null, null, null, e);
    }
  }

  /**
   * Removes the publish directory Plugin's internal filled. Catching Exception wraps any failure,
   * including a PluginException from deleteFile, as code 3010432.
   */
  private void update()
          throws PluginException {

    logger.fine("Starting update stage for " + tech_code);
    try {
      //remove the published files of this tech
      Util.deleteFile(Util.techPublishDir(tech_code));
      //send a positive response
      os.write("+OK".getBytes());
      os.flush();

    } catch (Exception e) {
      logger.severe("3010432", null, null, new String[]{"update: failed to write to output stream"});
      throw new PluginException("3010432", null, null, null, e);
    }
  }

  /**
   * Same "+"-prefixed restart line and newline as Plugin's action-item stage.
   */
  private void actionItems()
          throws PluginException {

    logger.fine("Starting action items stage for " + tech_code);
    try {

      os.write(("+1655: Restart Insight Focal Point" + StringUtils.newLine()).getBytes());

      os.flush();

    } catch (Exception e) {
      logger.severe("3010432", null, null, new String[]{"actionItems: failed to write to output stream"});
      throw new PluginException("3010432", null, null, null, e);
    }
  }

  /**
   * Unlike Plugin, stage names must match case exactly, so "publish" is treated as unknown and
   * answered "+FAIL 3010432". As in Plugin, args[0] must be present, and only PluginException is
   * turned into a "+FAIL" reply.
   */
  public static void main(String[] args)
          throws IOException {

    String stage = args[0]; //what method (internal, publish, update or ActionItems) will be called

    try {
      Plugout plugout = new Plugout();
      if (stage.equals("Internal")) {
        plugout.internal();
      } else if (stage.equals("Publish")) {
        plugout.publish();
      } else if (stage.equals("Update")) {
        plugout.update();
      } else if (stage.equals("ActionItems")) {
        // Logs its own info code, different from Plugin's, with the technology code.
        logger.info("3010431", null, new String[]{plugout.tech_code});
        plugout.actionItems();
      } else {
        logger.severe("3010432", null, null, new String[]{"plugout ", plugout.tech_code, " invalid stage " + stage});
        throw new PluginException("3010432", null, null, null, null);
      }
    } catch (PluginException e) {
      // The reply carries only the code, with no newline.
      logger.severe(e.getCode(), null, e.getMsgParams(), e);
      os.write(("+FAIL " + e.getCode()).getBytes());
      os.flush();
    }
  }
}

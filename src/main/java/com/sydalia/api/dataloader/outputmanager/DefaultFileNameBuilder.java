/*
 * Builds output file names from a configured prefix, the key record's fields and a postfix, with a
 * given extension. init must run first: it reads the extensions, the field order, the prefix and
 * postfix (each given a trailing "_" when non-empty) and the parser manager. getFileName then
 * joins one part per field with "_". getSignFileName derives a signature name from a data name by
 * swapping the extension.
 */
package com.sydalia.api.dataloader.outputmanager;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.outputmanager.outputparser.OutputParserInterface;
import com.sydalia.api.dataloader.outputmanager.outputparser.OutputParserManager;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

public class DefaultFileNameBuilder implements FileNameBuilder, Configurable{

  /**
   * A field named this, in any letter case, is replaced by "ts" plus the current time in
   * milliseconds instead of being parsed from the record.
   */
  protected final String TIMESTAMP = "timestamp";

  protected final String FIELD_SEPARATOR = "_";

  protected String m_signatureFileExt;

  protected String m_dataFileExt;

  protected String fileNamePrefix;

  protected String fileNamePostFix;

  protected OutputParserManager opm;

  /**
   * The order of the parts in the name, read from "fields-order" in init.
   */
  protected String[] fileNamefields;

  public DefaultFileNameBuilder() {

  }

  public DefaultFileNameBuilder(String signatureFileExt, String dataFileExt) {
    m_signatureFileExt = signatureFileExt;
    m_dataFileExt = dataFileExt;

  }

  public void init(Conf conf){
    m_signatureFileExt = conf.getString("signature-file-ext");
    m_dataFileExt = conf.getString("data-file-ext");
    fileNamefields = conf.getStringArray("fields-order", "name");
    fileNamePrefix = conf.getString("file-name-prefix", "");
    // The separator is added only when a prefix is given, so an empty prefix adds nothing to the
    // name.
    if(!fileNamePrefix.equals("")){
      fileNamePrefix += FIELD_SEPARATOR;
    }
    fileNamePostFix = conf.getString("file-name-postfix", "");
    if(!fileNamePostFix.equals("")){
      fileNamePostFix += FIELD_SEPARATOR;
    }
    opm = (OutputParserManager) InstanceFactory.newInstance(conf.getConf("parser"));
  }

  public String getFileName(Record keyRecord, String fileExt) {
    String fileName = fileNamePrefix;
    // Each part ends with "_". For prefix "pre_", fields ["name","timestamp"], a parsed name "abc"
    // and postfix "post_", this builds "pre_abc_ts123_post_" before the final trim.
    for (int i = 0; i < fileNamefields.length; i++) {
      String curField = fileNamefields[i];
      if (curField.equalsIgnoreCase(TIMESTAMP)) {
        fileName = fileName + "ts" + System.currentTimeMillis() + FIELD_SEPARATOR;
      }
      else{
        // opm is set only by init, so this branch needs init to have run; each field has its own
        // parser, which turns the key record into that part of the name.
        OutputParserInterface opi = opm.getParser(curField);

        fileName = fileName + opi.parse(keyRecord) + FIELD_SEPARATOR;
      }
    }
    fileName = fileName + fileNamePostFix;
    // Drop the trailing separator
    if(!fileName.equals("")){
      fileName = fileName.substring(0, fileName.length()-1);
    }
    return fileName+ "."+ fileExt;
  }

  public String getDataFileName(Record keyRecord) {
    return getFileName(keyRecord, m_dataFileExt);
  }

  public String getSignFileName(String fileName) {
    // Cuts the data extension's length from the end and appends the signature extension; the dot
    // is kept. For example "a_b.csv" with "csv" and "sig" becomes "a_b.sig". This assumes fileName
    // ends with the data extension.
    return fileName.substring(0, fileName.length() - m_dataFileExt.length()) + m_signatureFileExt;
  }

  protected String getFileName(String fileName,String srcExt, String dstExt) {
    return fileName.substring(0, fileName.length() - srcExt.length()) + dstExt;
  }


  public String getSignatureFileExt() {
    return m_signatureFileExt;
  }

  public String getDataFileExt() {
    return m_dataFileExt;
  }

}

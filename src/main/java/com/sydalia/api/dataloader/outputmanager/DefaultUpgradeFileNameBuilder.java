/*
 * Builds numbered output file names of the form prefix_NNNNN.ext, where the five-digit number
 * comes from a per-instance counter. init reads both extensions and a lower-cased prefix, which
 * gets "_" appended when non-empty. Each getFileName call increments the counter, so two calls
 * never return the same number on one instance. The signature name is derived from the data name
 * by swapping the extension.
 */
package com.sydalia.api.dataloader.outputmanager;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.shared.util.string.EnhancedString;

public class DefaultUpgradeFileNameBuilder implements FileNameBuilder, Configurable{


  protected final String FIELD_SEPARATOR = "_";

  protected String m_signatureFileExt;

  protected String m_dataFileExt;

  protected String m_fileNamePrefix;

  /**
   * Counts the names handed out; it starts at 0 with either constructor and init does not reset
   * it.
   */
  protected int m_fileNameNumerator;

  public DefaultUpgradeFileNameBuilder() {

  }

  public DefaultUpgradeFileNameBuilder(String signatureFileExt, String dataFileExt) {
    m_signatureFileExt = signatureFileExt;
    m_dataFileExt = dataFileExt;
    m_fileNameNumerator = 0;
  }

  public void init(Conf conf){
    m_signatureFileExt = conf.getString("signature-file-ext");
    m_dataFileExt = conf.getString("data-file-ext");
    m_fileNamePrefix = EnhancedString.lower(conf.getString("file-name-prefix",""));
    m_fileNamePrefix = EnhancedString.lower(conf.getString("file-name-prefix",""));
    if(!m_fileNamePrefix.equals("")){
      m_fileNamePrefix += FIELD_SEPARATOR;
    }
  }

  public String getFileName(Record keyRecord, String fileExt) {
    // For prefix "Data" and a counter that becomes 7, this gives "data_00007", and the extension
    // follows after a dot.
    String fileName = m_fileNamePrefix + getStringNumber();


    return fileName+ "."+ fileExt;
  }

  public String getDataFileName(Record keyRecord) {
    return getFileName(keyRecord, m_dataFileExt);
  }

  public String getSignFileName(String fileName) {
    // Removes the data extension's length from the end and appends the signature extension, so
    // "data_00007.csv" becomes "data_00007.sig" for extensions "csv" and "sig".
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

  // Increments the counter and returns it left-padded with zeros to five digits
  private String getStringNumber(){
    // The counter is incremented before formatting, so the first name is numbered 00001.
    m_fileNameNumerator++;
    char[]ret = String.valueOf("00000").toCharArray();
    char[] digits = String.valueOf(m_fileNameNumerator).toCharArray();
    for(int i =0; i<digits.length; i++){
      // Copies the digits right-aligned into the five zeros: for 42 the digits go to positions 3
      // and 4, giving "00042". This assumes the counter has at most five digits.
      ret[5-digits.length+i] = digits[i];
    }
    return new String(ret);
  }
}

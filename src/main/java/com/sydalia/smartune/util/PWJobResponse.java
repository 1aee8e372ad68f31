/*
 * Writes fixed XML error replies to a caller-supplied stream. One method writes a code-0 reply,
 * and the other wraps a numeric code and an escaped description in a rowsets element. Each method
 * flushes its writer but never closes the stream, and any IOException is silently dropped.
 */
package com.sydalia.smartune.util;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class PWJobResponse
{
  public static void createEmptyResponse(OutputStream ous)
  {
		BufferedOutputStream bos;
		OutputStreamWriter osw;
    try
    {
      bos = new BufferedOutputStream(ous);
      // OutputStreamWriter without a charset encodes with the platform default.
      osw = new OutputStreamWriter(bos);
      osw.write("<error><code>0</code></error></rowsets>");
      osw.flush();
		}catch( IOException e){ }
  }
  
  public static void createBadResponse(OutputStream ous, String instanceID, String installationID, String runType, String msg, int code)
  {
		BufferedOutputStream bos;
		OutputStreamWriter osw;
    try
    {
      bos = new BufferedOutputStream(ous);
      osw = new OutputStreamWriter(bos);
      osw.write("<rowsets connection-pool=\"pw\"  continue-on-error=\"true\"><error><code>"+code+"</code><description>"+escapeXml(msg)+"</description></error></rowsets>");
      osw.flush();
		}catch( IOException e){ }
  }

  // keeps the description text from breaking the surrounding XML
  private static String escapeXml(String text)
  {
    if (text == null)
      return null;
    // "&" is replaced first so the entities added by the later replacements are not escaped twice:
    // "a<b" becomes "a&lt;b".
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}

/*
 * Writes the events held in PW to a file as tab-separated text: one header line of column names,
 * then one line per row ending in "$$$$$". The public dump opens the file and hands the stream to
 * the private dump, which runs a predefined query from ParsEventFile.QUERY_FILE and passes each
 * returned row to printRow.
 */
package com.sydalia.infra.eventviewer;

import com.sydalia.infra.db.InfraQueriesBuilder;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.xml.XmlAnswer;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;

public class EventsDump
{

  /**
   * Cleared by the first printRow, so each instance writes the header once; a second dump with the
   * same instance has no header.
   */
  private boolean           m_first=true;
  
  public void dump(String fileName, boolean modeFull) throws Exception
  {
    FileOutputStream out = new FileOutputStream(fileName);
    PrintStream print = new PrintStream(out);
    dump(print, modeFull);
    
    print.flush();
    out.flush();
    
    print.close();
    out.close();
  }

  // Writes the events stored in PW to the given stream.
  private void dump(PrintStream out, boolean modeFull) throws Exception
  {
    // first check if PW is installed
    if (!RegisteredProductPw.TYPE_FOCAL.isInstalledAnywhereInDb())
    {
      out.println("PW is not installed - no events dump");
    }
    
     // Query PW for the events.
    
    String queryName = "DumpEvents";
    // The full mode only switches which predefined query is run.
    if (modeFull)
      queryName = "DumpEventsFull" ;
    
    InfraQueriesBuilder query = new InfraQueriesBuilder("pw", true);
    
    query.addPredefinedInfra("1", queryName, null, null, ParsEventFile.QUERY_FILE, null, null, null);
    
    Document doc = query.runRequestInFocal();
    
    Element result = doc.getRootElement();
    // Throws on any error in the answer before any row is read.
    XmlAnswer.checkNoErrorAllLevels(result);

    Iterator<?> rows = result.getChild("rowset").getChildren("row").iterator();
    while (rows.hasNext())
    {
      Element row = (Element) rows.next();
      printRow(out, row);
    }
    
  }

  private void printRow(PrintStream out, Element row) throws Exception
  {
    if (m_first)
    {
      m_first = false;
      Iterator<?> columns = row.getChildren().iterator();
      while (columns.hasNext())
      {
        Element column = (Element) columns.next();
        out.print(column.getName() + "\t");
      }
      out.println();
    }
    
    Iterator<?> columns = row.getChildren().iterator();
    while (columns.hasNext())
    {
      Element column = (Element) columns.next();
      out.print(column.getText() + "\t");
    }
    out.println("$$$$$");

  }
}

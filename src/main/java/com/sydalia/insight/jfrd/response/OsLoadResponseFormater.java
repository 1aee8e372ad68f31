/*
 * Merges the rowsets of a multi-part query into one rowset, column by column, for the OS load
 * graph. Each part's context is kept in parts, and only the part flagged as last becomes this
 * formatter's own context, so every part must be passed to setContext before format runs. format
 * merges the rows into that context's rowset, rewrites its id to name the last part, and then runs
 * the inherited formatting.
 */
package com.sydalia.insight.jfrd.response;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.XmlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * <p>Title: OsLoadResponseFormater.java </p>
 * <p>Description: Handles rows merging for OsLoad graph pane per Agent.  The response
 *  parts are collected and the formater merges their rows into one rowset.
 * </p>
 */

public class OsLoadResponseFormater extends BasicResponseFormater {
   private List parts = new ArrayList();

   public void setContext(FormatterContext context) {
      if (context.guiQuery.isLastPart()) super.setContext(context);
      parts.add(context);
   }

   public void format() throws InsightException {
      mergeRowsets();
      // Example: id "q7.part2.of3" with getLastPartNum 3 becomes "q7.part3.of3"; an id without
      // ".part" is kept as is.
      String queryId = context.pwResponse.getAttributeValue("id");
      if (queryId.indexOf(".part") >= 0) {
         queryId = queryId.substring(0,queryId.indexOf(".part"))
               + ".part" + context.guiQuery.getLastPartNum()
               + ".of" + context.guiQuery.getLastPartNum();
      }

      context.pwResponse.setAttribute("id", queryId);
      super.format();
   }

   private void mergeRowsets() throws InsightException {

      int rowsetError;
      int numRows = 0;

      //check for error rowsets
      Iterator it = parts.iterator();
      while (it.hasNext()) {
        FormatterContext currContext = (FormatterContext)it.next();
        // The first part with a nonzero error code or a NOT_AVAILABLE_ id replaces the whole
        // merged rowset with a copy of its own content, and merging stops.
        rowsetError = Integer.parseInt(currContext.pwResponse.getChild("error").getChildText("code"));
        if ((rowsetError != 0) || currContext.pwResponse.getAttributeValue("id").startsWith("NOT_AVAILABLE_")) {
           context.pwResponse.removeContent();
           context.pwResponse.addContent(currContext.pwResponse.cloneContent());
           return;
        }
        // numRows ends as the largest row count among the parts, e.g. parts of 4 and 6 rows give 6
        // merged rows.
        if (numRows < currContext.pwResponse.getChildren("row").size()) {
           numRows = currContext.pwResponse.getChildren("row").size();
        }
      }

      //no data (no rows)
      if (numRows == 0) return;

      List mergedRows = new ArrayList();
      Element mergedRowElm;
      for (int i=0 ; i < numRows ; i++) {
         it = parts.iterator();
         mergedRowElm = null;
         while (it.hasNext()) {
            FormatterContext currContext = (FormatterContext)it.next();
            Element rowElm = null;
            // A part with fewer rows than numRows contributes an empty row built from its query's
            // select columns.
            if (i < currContext.pwResponse.getChildren("row").size()) {
               rowElm = (Element)currContext.pwResponse.getChildren("row").get(i);
            } else {
               rowElm = XmlUtil.emptyRow(i, currContext.guiQuery.getQuery().getSelectColNames());
            }
            // The first row is cloned because mergeElements moves the children out of its first
            // argument; without the clone the first part's own rows would be emptied.
            if (mergedRowElm == null) { mergedRowElm = (Element)rowElm.clone(); continue; }
            mergedRowElm = mergeElements(mergedRowElm, rowElm, "time_stamp");
         }
         // rownum here is 0-based.
         mergedRowElm.setAttribute("rownum", String.valueOf(i));
         mergedRows.add(mergedRowElm);

      }
      // getChildren returns the live list, so clearing it removes the old rows; affected-rows is
      // then set to the merged count.
      context.pwResponse.getChildren("row").clear();
      context.pwResponse.addContent(mergedRows);
      context.pwResponse.getChild("rowset-info").getChild("affected-rows").setText(String.valueOf(mergedRows.size()));

   }


   /**
    * Builds a new row holding the first row's columns, moved rather than copied, then folds in
    * each column of the second row by name. Missing columns are cloned in; others are summed as
    * doubles, e.g. "2" and "3" give "5.0", so non-numeric text throws NumberFormatException. The
    * identifier column is instead overwritten by the second row's text unless that text is "N/A".
    */
   protected Element mergeElements(Element firstRow, Element secondRow, String identifierTag) {
      Element mergedRowElm = new Element("row");
      Iterator it = firstRow.getChildren().iterator();
      while (it.hasNext()) {
         Element firstCol = (Element) it.next();
         // Detaching first is needed because JDOM rejects adding an element that still has a
         // parent.
         it.remove();
         mergedRowElm.addContent(firstCol);
      }

      it = secondRow.getChildren().iterator();
      while (it.hasNext()) {
         Element secondCol = (Element) it.next();
         Element firstCol = mergedRowElm.getChild(secondCol.getName());
         if (firstCol == null) {
             mergedRowElm.addContent((Element)secondCol.clone());
         } else {
             if (! secondCol.getName().equals(identifierTag)) {
                double sumAB = Double.parseDouble(firstCol.getText()) + Double.parseDouble(secondCol.getText());
                firstCol.setText(String.valueOf(sumAB));
            } else {
               // if identifier, be sure not to overwrite with N/A
               if (!secondCol.getText().equals("N/A")) {
                   firstCol.setText(secondCol.getText());
               }
            }
         }
      }
      return mergedRowElm;
   }





   public static void main( String [] args )
    {
        OsLoadResponseFormater formater = new OsLoadResponseFormater();

        try
        {
            File file1 = new File("C:/I3/I3v8/resp1.xml");
            SAXBuilder builder1 = new SAXBuilder();
            Document doc1 = builder1.build(file1);

            File file2 = new File("C:/I3/I3v8/resp2.xml");
            SAXBuilder builder2 = new SAXBuilder();
            Document doc2 = builder2.build(file2);

            FormatterContext context1 = new FormatterContext();
            context1.pwResponse = doc1.getRootElement();
            FormatterContext context2 = new FormatterContext();
            context2.pwResponse = doc2.getRootElement();

            formater.setContext(context1);
            formater.setContext(context2);

            formater.format();

            System.out.println(new XMLOutputter(Format.getPrettyFormat()).outputString(formater.context.pwResponse));
        }
        catch( Exception e )
        { e.printStackTrace(); }
    }

}

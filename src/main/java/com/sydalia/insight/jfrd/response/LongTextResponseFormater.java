package com.sydalia.insight.jfrd.response;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.StringUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * <p>Title: LongTextResponseFormater.java</p>
 * <p>Description: handle long text rows coming from PW to avoid elements longer
 *    than the maximum viewer capacity.
 *     1. The sql_text content is trimmed to maxTotalLength and put on one line.
 *     2. A TOOLTIP element is added with the text broken into lines of
 *        maxLineLength.
 * </p>
 */

public class LongTextResponseFormater extends BasicResponseFormater {
   /**
    * Default widths used when the no-argument constructor is chosen.
    */
   private int maxLineLength = 100;
   private int maxTotalLength = 500;

   public LongTextResponseFormater() {}

   public LongTextResponseFormater(int maxLineLength, int maxTotalLength) {
      this.maxLineLength = maxLineLength;
      this.maxTotalLength = maxTotalLength;
   }


   /**
    * Every row with sql_text gets its text cut to maxTotalLength and flattened, plus a TOOLTIP
    * wrapped at maxLineLength; rows without sql_text are left as they are.
    */
   public void format() throws InsightException {
      super.format();

      //get PW rows and handle sql_text element that is too long, use std methods
      List rows = context.pwResponse.getChildren("row");
      Iterator it = rows.iterator();
      while (it.hasNext()) {
         Element rowElm = (Element)it.next();
         Element lineElm = rowElm.getChild("sql_text");
         if (lineElm == null) continue;
         String line = lineElm.getText();
         // The cut happens before both the one-line and the tooltip forms, so both are built from
         // the same truncated text.
         if (line.length() > maxTotalLength)
            line = line.substring(0,maxTotalLength);
         lineElm.setText(StringUtils.oneLineStr(line));
         // The multi-line form is built from the raw truncated text, not the one-line text already
         // set on the element.
         line = StringUtils.multiLineStr(line, maxLineLength);
         Element tooltipElm = new Element("TOOLTIP");
         tooltipElm.setText(line);
         rowElm.addContent(tooltipElm);
      } //next row
   }


   /**
    * Manual harness reading a fixed local file and printing the formatted rowset.
    */
   public static void main(String[] args) {
      LongTextResponseFormater ltrf = new LongTextResponseFormater();
      try {
         //parse the Response Doc -----------------------------------
         Document doc = new SAXBuilder().build (new File("E:/I3/resp1.xml"));
         ltrf.context.pwResponse = doc.getRootElement().getChild("rowset");

         //format -----------
         ltrf.format();

         //display -----------
         PsiLog.printXmlDoc(0L, new Document((Element)ltrf.context.pwResponse.detach()), false);

      } catch (InsightException ie) { ie.printMessageStackTrace(System.out);
      } catch (Exception e) { System.out.println( e ); }

   }


}

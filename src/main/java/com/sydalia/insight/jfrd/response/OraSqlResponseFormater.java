/*
 * Adds statement text to each response row that carries a sql hash id, looking it up through
 * SqlUtil by the name of the query's first data source. setContext must run before format, since
 * it reads that source name from the from clause. format then walks the live row list and appends
 * a formatted sql_text element and a TOOLTIP element to each qualifying row. A lookup failure
 * records a general error on the request's response before the exception is rethrown.
 */
package com.sydalia.insight.jfrd.response;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.jfrd.request.DataQuery;
import com.sydalia.insight.jfrd.request.InsightRequest;
import com.sydalia.insight.jfrd.request.InsightRequestXml;
import com.sydalia.insight.jfrd.request.Source;
import com.sydalia.insight.shared.ErrorCode;
import com.sydalia.insight.shared.SqlUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * <p>Title: OraSqlResponseFormater.java</p>
 * <p>Description: This formater is mainly used for Longest/SQL tab.  For each row
 *  it looks up the statement text by its sql hash id and adds it as sql_text
 *  and TOOLTIP elements.
 * </p>
 */

public class OraSqlResponseFormater extends BasicResponseFormater {
   /**
    * Object name of the first from-clause Source; null until setContext is called, and format
    * dereferences it.
    */
   String source = null;

   public void setContext(FormatterContext context) {
      super.setContext(context);
      source = ((Source)context.guiQuery.getQuery().getFromClause().get(0)).getObject();
   }

   public void format() throws InsightException {
      super.format();
      Element rowElm, elm;
      String sqlHash=null, bindType=null, sqlText=null;

      //create the list in the rowSet -----------------------------------
      List rows = context.pwResponse.getChildren("row");
      Iterator it = rows.iterator();
      while (it.hasNext()) {
         rowElm = (Element)it.next();
         // Reset per row so a row with no matching source or hash never reuses the previous row's
         // values.
         sqlHash = null;
         bindType = null;
         sqlText = null;

         //get the sql hash from the row, bind type is "string"
         if (source.equals("OR") || source.endsWith("PS1")) {
            // Only sources equal to "OR" or ending in "PS1" or "WW1" read sql_hash_id; for any
            // other source sqlHash stays null and the row is left unchanged.
            sqlHash = rowElm.getChildText("sql_hash_id");
            bindType = "string";
         }

         if (source.endsWith("WW1")) {
            sqlHash = rowElm.getChildText("sql_hash_id");
            bindType = "string";
         }

         // An empty or absent hash adds nothing to the row.
         if (sqlHash != null && sqlHash.length() > 0) {
            sqlText = "{No Statement Text}";
            try { sqlText = SqlUtil.getSqlText(source, sqlHash, bindType);
              }
            catch (InsightException e) {
                // The error is recorded on the request's response before rethrowing, so the caller
                // gets both the exception and the response error.
                context.insightRequest.getResponseError().setGeneralError(ErrorCode.FAILD_TO_RETRIEVE_PW_DATA,"Failed to retrieve data from Performance Warehouse.  Verify Insight FocalPoint and Performance Warehouse FocalPoint in AdminPoint.","ERROR",null);
                throw e;
            }

            // Text is capped at 500 characters before both formatting steps, e.g. a 1200-character
            // statement yields sql_text and TOOLTIP built from its first 500 characters.
            if (sqlText.length() > 500) sqlText = sqlText.substring(0,500);

            elm = new Element("sql_text");
            elm.setText(SqlUtil.formatSqlTable(sqlText));
            rowElm.addContent(elm);

            elm = new Element("TOOLTIP");
            elm.setText(SqlUtil.formatSqlTooltip(sqlText));
            rowElm.addContent(elm);
         }
      } //next row
   }


   /**
    * Stand-alone harness: parses a request XML, validates it, builds a context around its first
    * data query, loads a response rowset and prints the formatted result.
    */
   public static void main(String[] args) {
      OraSqlResponseFormater form = new OraSqlResponseFormater();
      try {
         //parse request -----------------------------------
         SAXBuilder builder = new SAXBuilder();
         InsightRequest insightRequest = new InsightRequestXml();
         Document reqDoc = builder.build (new File("E:/I3/req1.xml"));
         ((InsightRequestXml)insightRequest).initial (reqDoc);
         insightRequest.handleInsightRequest();
         insightRequest.checkValidity();

         FormatterContext cntxt = new FormatterContext();
         cntxt.insightRequest = insightRequest;
         cntxt.guiQuery = (DataQuery)insightRequest.getdataQueries().get(0);

         //parse the Response Doc -----------------------------------
         Document doc = new SAXBuilder().build (new File("E:/I3/resp1.xml"));
         form.context.pwResponse = doc.getRootElement().getChild("rowset");
         form.setContext(cntxt);

         //format -----------
         form.format();

         //display -----------
         PsiLog.printXmlDoc(0L, new Document((Element)form.context.pwResponse.detach()), false);

      } catch (InsightException ie) { ie.printMessageStackTrace(System.out);
      } catch (Exception e) { System.out.println( e ); }

   }


}

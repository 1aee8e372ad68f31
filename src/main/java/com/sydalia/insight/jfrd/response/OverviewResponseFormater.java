/*
 * Formats overview responses in one of two ways chosen by the request's correlation mode. In a TAC
 * mode the rows, one per application tier, first get basic formatting and are then folded into a
 * single row whose fields come from whichever tier row owns their name prefix. Otherwise the whole
 * job goes to NetworkResponseFormater. setContext must run first, since format reads the mode, the
 * from-clause sources and the V8 flag it stores.
 */
package com.sydalia.insight.jfrd.response;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.jfrd.request.DataQuery;
import com.sydalia.insight.jfrd.request.InsightRequest;
import com.sydalia.insight.jfrd.request.InsightRequestXml;
import com.sydalia.insight.jfrd.request.Source;
import com.sydalia.insight.shared.SmartuneConstants;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * <p>Title: OverviewResponseFormater.java</p>
 * <p>Description: This formater is used for both Net tab-tree and tac.  In tac mode
 *  all rows are folded into one row; otherwise the network formater is used.
 * </p>
 */

public class OverviewResponseFormater extends BasicResponseFormater {
    String smartuneMode = null;
    List sources = null;
    boolean isV8;
    public void setContext(FormatterContext context) {
        super.setContext(context);

        smartuneMode = context.insightRequest.getHeader().getCorolationMod();
        sources = context.guiQuery.getQuery().getFromClause();
        // The request must be an InsightRequestXml, or this cast throws ClassCastException.
        isV8 = ((InsightRequestXml)context.insightRequest).isV8();
   }

   public void format() throws InsightException {

      if (smartuneMode != null && SmartuneConstants.getInstance().isTac(smartuneMode)) {
         // This class does not call super.format; each branch formats through a separate formatter
         // sharing the same context.
         BasicResponseFormater basicResponseFormater = new BasicResponseFormater();
         basicResponseFormater.setContext(context);
         basicResponseFormater.format();

         if (context.pwResponse.getChild("row") == null)
            return;

         // The single output row starts as a copy of the first row's columns with every text
         // cleared, so it assumes each row uses the first row's column names.
         Element oneRowElm = new Element("row");
         oneRowElm.addContent(context.pwResponse.getChild("row").cloneContent());
         Iterator it = oneRowElm.getChildren().iterator();
         while (it.hasNext()) {
            ((Element)it.next()).setText(null);
         }

         String tech;
         int tacOrder;
         boolean both = false;
         boolean oracleExists = oracleExists();
        
         it = context.pwResponse.getChildren("row").iterator();
         while (it.hasNext()) {
            Element rowElm = (Element)it.next();
            // Only the first digit of apptier_order is used, e.g. "25" gives order 2.
            tacOrder = Integer.parseInt(rowElm.getChildText("apptier_order").substring(0,1));
            tech = "";
            // Order 0 maps to WC and sets both, so an order-1 row seen after it maps to WS; an
            // order-1 row seen first takes its tech from the sources instead. Other orders map
            // through tacOrderToTech for the mode.
            if (tacOrder==0) {
               tech = "WC";
               both = true;
            } else if (tacOrder==1) {
               if (both) {
                  tech = "WS";
               } else {
                  tech = webApptier(sources);
               }
            } else {
               tech = SmartuneConstants.getInstance().tacOrderToTech(smartuneMode, tacOrder);
            }
            Iterator itFlds = rowElm.getChildren().iterator();
            while (itFlds.hasNext()) {
               Element fldElm = (Element)itFlds.next();
               // A field is copied when its name starts with the row's tech prefix, e.g. a WS row
               // fills the WS-prefixed columns.
               if (fldElm.getName().startsWith(tech))
                  oneRowElm.getChild(fldElm.getName()).setText(fldElm.getText());

               //when there is no oracle row, take the oracle fields from the java row
               if (smartuneMode.equals("TAC-WW1") && (!oracleExists) && tech.equals("JE") && fldElm.getName().startsWith("OR"))
                  oneRowElm.getChild(fldElm.getName()).setText(fldElm.getText());


            }
         }

         //replace empty text in total time elements with "0"
         it = oneRowElm.getChildren().iterator();
         while (it.hasNext()) {
            Element fldElm = (Element)it.next();
            // Only columns ending in TIME that no row filled get "0"; other unfilled columns stay
            // empty.
            if (fldElm.getName().endsWith("TIME") && fldElm.getText().equals(""))
               fldElm.setText("0");
         }

         //replace rows with oneRowElm
         context.pwResponse.removeChildren("row");
         context.pwResponse.addContent(oneRowElm);

      } else {
         BasicResponseFormater networkResponseFormater = new NetworkResponseFormater(isV8);
         networkResponseFormater.setContext(context);
         networkResponseFormater.format();
     }
   }


   /**
    * Returns the tech for the first source whose object name starts with WWINS (WC) or WWWEB (WS),
    * or null when none does.
    */
   private String webApptier(List sources) {
      Iterator it = sources.iterator();
      while (it.hasNext()) {
         Source source = (Source)it.next();
         if (source.getObject().startsWith("WWINS"))
            return "WC";
         if (source.getObject().startsWith("WWWEB"))
            return "WS";
         if (source.getObject().startsWith("WWWEB_WWINS"))
            return "WS";

      }
      return null;
   }

   /**
    * Unlike format, this reads the whole apptier_order as a number, skipping non-numeric values
    * and orders without a tech, and returns true on the first one mapped to OR.
    */
   private boolean oracleExists() throws InsightException {

      //loop over PW rowset to find an oracle row:
      Iterator it = context.pwResponse.getChildren("row").iterator();
      while (it.hasNext()) {
         Element rowElm = (Element)it.next();

         //check sub-source id for oracle
         if (! StringUtils.isNumeric(rowElm.getChildText("apptier_order"))) continue;
         int tacOrder = Integer.parseInt(rowElm.getChildText("apptier_order"));
         String tech = SmartuneConstants.getInstance().tacOrderToTech(smartuneMode, tacOrder);
         if (tech == null) continue;

         if (tech.equals("OR"))
            return true;
      }
      return false;
   }




   /**
    * Stand-alone harness that builds a request and context from XML files, formats the response
    * rowset and prints it.
    */
   public static void main(String[] args) {
      OverviewResponseFormater form = new OverviewResponseFormater();
      try {
         //parse request -----------------------------------
         SAXBuilder builder = new SAXBuilder();
         InsightRequest insightRequest = new InsightRequestXml();
         Document reqDoc = builder.build (new File("E:/I3/req1.xml"));
         ((InsightRequestXml)insightRequest).initial (reqDoc);
         insightRequest.handleInsightRequest();
         insightRequest.checkValidity();

         FormatterContext context = new FormatterContext();
         context.insightRequest = insightRequest;
         context.guiQuery = (DataQuery)insightRequest.getdataQueries().get(0);

         //parse the Response Doc -----------------------------------
         Document doc = new SAXBuilder().build (new File("E:/I3/resp1.xml"));
         context.pwResponse = doc.getRootElement().getChild("rowset");
         form.setContext(context);

         //format -----------
         form.format();

         //display -----------
         doc = new Document((Element)form.context.pwResponse.detach());
         PsiLog.printXmlDoc(0L, doc, false);

      } catch (InsightException ie) { ie.printMessageStackTrace(System.out);
      } catch (Exception e) { System.out.println( e ); }

   }


}

/*
 * Turns a parsed XML request document into query objects kept in the inherited request state. A
 * caller first supplies the document through one of the initial overloads and then calls
 * handleInsightRequest. That method classifies the root element through setRequestType. Predefined
 * requests become transaction queries; data requests become a header plus data queries, split into
 * available and not-available lists. The isV8 flag, set while classifying, makes data requests
 * pass through InsightRequestConvert before anything else is read, and init requests end with
 * empty query lists.
 */
package com.sydalia.insight.jfrd.request;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.InsightXMLException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.XmlUtil;
import com.sydalia.insight.jfrd.response.ResponseError;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

//this class handles the request from client
//it creates the needed Querys
//and decides which action should be handled.
public class InsightRequestXml extends InsightRequest {


  /**
   * Set by initial; handleInsightRequest dereferences it at once, so it must be called after one
   * of the initial overloads.
   */
  private Document xmlDocument;
  private boolean isTAC = false;
  /**
   * Becomes true only when the root element is named "root" during setRequestType, so isV8 is
   * meaningful only after handleInsightRequest.
   */
  private boolean isV8 = false;

  public boolean isV8() {
    return isV8;
  }

  public InsightRequestXml() throws InsightException {
    responseError = new ResponseError();
  }

  public void initial(File xmlFile) throws InsightException {
    xmlDocument = XmlUtil.buildDoc(xmlFile);
  }

  public void initial(Document inDoc) throws InsightException {
    try {
      // The document is stored before logging, so a logging failure leaves it set yet is still
      // reported as an InsightXMLException wrapping the cause.
      xmlDocument = inDoc;
      PsiLog.printXmlDoc(PsiConstants.PSI_XML_DBG, inDoc, false);
    } catch (Exception e) {
      throw new InsightXMLException(new PsiLogMsg("3010021"), e);
    }
  }

  //creating queries from xml
  public void handleInsightRequest() throws InsightException {
    //getting the request type
    setRequestType();

    // Both lists are recreated on each call, so handling a request again does not keep queries
    // from an earlier run.
    dataQueries = new ArrayList();
    notAvailableDataQueries = new ArrayList();
    Element rootElement = xmlDocument.getRootElement();

    if (requestType.equals("predefined-request")) {
      List requests = rootElement.getChildren("request");
      if (requests == null)
        throw new InsightXMLException(new PsiLogMsg("3010023", "request"));
      // Each request child becomes its own TransactionQueryXml, in document order; a root without
      // request children leaves dataQueries empty.
      Iterator requestIterator = requests.iterator();
      while (requestIterator.hasNext()) {
        Element request = (Element) requestIterator.next();
        TransactionQuery query = new TransactionQueryXml();
        ((TransactionQueryXml) query).initial(request);
        dataQueries.add(query);
      }
    } else if (requestType.equals("data-request")) {
      //converting the v8 specific format
      if (isV8) {
        // Conversion runs before the header, user and queries children are read below, so those
        // reads see the document as doConvert left it.
        final InsightRequestConvert irc = new InsightRequestConvert(xmlDocument);
        irc.doConvert();
      }
      //creating the header obj
      Element headerSection = rootElement.getChild("header");
      // The header must exist before the loops below, because every DataQueryXml is constructed
      // with it.
      header = new HeaderXml();
      ((HeaderXml) header).initial(headerSection);
      // get the Users data from the request XML
      Element userSection = rootElement.getChild("user");
      header.setUserId(userSection);
      //creating the queries obj
      Element queries = rootElement.getChild("queries");
      if (queries == null)
        throw new InsightXMLException(new PsiLogMsg("3010023", "queries"));
      dataQueries = new ArrayList();
      notAvailableDataQueries = new ArrayList();

      //common queries
      Element common = queries.getChild("common");
      if (common != null) {
        // The single common-sql-query element, if present, is merged into every common sql-query
        // after that query's own content.
        Element commonQuery = common.getChild("common-sql-query");
        List queryList = common.getChildren("sql-query");
        Iterator queryIterator = queryList.iterator();
        while (queryIterator.hasNext()) {
          Element query = (Element) queryIterator.next();
          DataQueryXml dataQueryXml = new DataQueryXml(header);
          // A true result marks the header as having a baseline; nothing here resets it, so one
          // baseline query flags the whole request.
          if (dataQueryXml.initial(query))
            getHeader().setIsBaselineExist(true);
          dataQueryXml.addToQuery(query);
          if (commonQuery != null)
            dataQueryXml.addToQuery(commonQuery);
          //make sure something exists in SELECT and FROM clauses
          if (dataQueryXml.getQuery().getSelectClause().size() == 0)
            throw new InsightXMLException(new PsiLogMsg("3010111"));
          if (dataQueryXml.getQuery().getFromClause().size() == 0)
            throw new InsightXMLException(new PsiLogMsg("3010112"));

          dataQueries.add(dataQueryXml);
        }
      }

      //regular queries
      List queryList = queries.getChildren("sql-query");
      Iterator queryIterator = queryList.iterator();

      while (queryIterator.hasNext()) {
        Element query = (Element) queryIterator.next();
        DataQueryXml dataQueryXml = new DataQueryXml(header);
//flag as not-available queries
        String id = query.getAttributeValue("id");
        // An id containing NOT_AVAILABLE_ anywhere, e.g. "Q7_NOT_AVAILABLE_1", sends the query to
        // the not-available list: it is initialised but not merged, not checked and cannot set the
        // baseline flag.
        if (id.indexOf("NOT_AVAILABLE_") > -1) {
          notAvailableDataQueries.add(dataQueryXml);
          dataQueryXml.initial(query);
          continue;
        }
        if (dataQueryXml.initial(query))
          getHeader().setIsBaselineExist(true);

        dataQueryXml.addToQuery(query);
//make sure something exists in SELECT and FROM clauses
        if (dataQueryXml.getQuery().getSelectClause().size() == 0)
          throw new InsightException(new PsiLogMsg("3010111"));
        if (dataQueryXml.getQuery().getFromClause().size() == 0)
          throw new InsightException(new PsiLogMsg("3010112"));
        dataQueries.add(dataQueryXml);
      }//loop-queries
      // This fails only when both lists are empty; a request whose only queries are common ones
      // passes because they were added to dataQueries.
      if (dataQueries.size() == 0 && notAvailableDataQueries.size() == 0)
        throw new InsightException(new PsiLogMsg("3010113"));
    }
  }


  /**
   * A root named "root" is V8 format and counts as a data request when a header sits directly
   * under it or under its request child, otherwise as predefined. The names init-request and
   * data-request are taken as is, and any other name sets "none" before failing.
   */
  private void setRequestType() throws InsightXMLException {
    String rootName = xmlDocument.getRootElement().getName();

    //checking the request type
    if (rootName.equals("root")) {
      isV8 = true;
      if ((xmlDocument.getRootElement().getChild("header") != null)
          || (xmlDocument.getRootElement().getChild("request").getChild("header") != null)) {
        requestType = "data-request";
      } else {
        //predefined
        requestType = "predefined-request";
      }
    } else if (rootName.equals("init-request")) {
      requestType = rootName;
    } else if (rootName.equals("data-request")) {
      requestType = rootName;
    } else {
      requestType = "none";
      throw new InsightXMLException(new PsiLogMsg("3010110", rootName));
    }
  }
}

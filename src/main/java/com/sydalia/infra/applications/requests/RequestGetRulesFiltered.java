package com.sydalia.infra.applications.requests;

import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.InfraQueriesBuilder;
import com.sydalia.infra.dialogs.utils.DialogsUtils;
import com.sydalia.infra.main.core.I3fpsFederationRequestor;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.federation.ProxyResponse;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

/**
 * General class which can be used to get a list of filtered objects according to a predefined query (based on  the 'filter' element),
 * That returned value is send only from the related proxies.<br>
 * The following child elements are added to the <b>'request'</b> element:<br>
 * <br><b>&lt;PROXY&gt;</b> - (mandatory) the related proxy or all proxies (according to code Code.ALL).<br>
 * <br><b>&lt;filter&gt;</b> - (optional) a part (or full) of an identifier to be used as a filter.<br>
 * <br><br>
 * The following child elements are added to the <b>'response'</b> element:<br>
 * <br><b>rowset</b> - rowset elemnt will be added to response with zero or more row elements.<br>
 */
 
 public abstract class RequestGetRulesFiltered implements InterfaceRequestXml {
  public static final String FILTER="filter";
  /**
   * Entity-id according to which the filter should be performed on (e.g. per db of entity INSTANCE_RBDMS)
   * @return
   */
  protected abstract String getEntityId();

  /**
   * return the technology according to which relevant filter should be used.
   * @return
   * @throws PssInternalException 
   */
  protected abstract String getTechnology() throws PssInternalException;
  
  protected abstract void init(Element request) throws PssInternalException;

  /**
   * @return the set of proxies which should be examined.
   * @throws PssInternalException 
   */
  protected abstract DbProxies getRelatedProxies() throws PssInternalException;
  
  
  public InputStream getReturnedStream() throws Throwable {
   return null;
  }
 
  /**
   * init runs before any other abstract hook, so a subclass can set up state there that
   * getTechnology, getEntityId and getRelatedProxies then read.
   */
  public void doWork(Element request, Element response) throws Throwable {
  init(request);
  String technology = getTechnology();
  // Optional; a missing or empty filter matches every row (see getConditionFromFilter).
  String filter=request.getChildText(FILTER);
  //get the conf according to the technology.
  Element filterConf = getConf(technology);
  String product=XmlUtility.getChildTextMandatory(filterConf, "focal");
  QueriesBuilder queriesBuilder = getQueryBuilder(filterConf, filter, technology,getEntityId());
  LinkedList<Integer> proxies = getProxiesIds(request);
  sendQuery(proxies, response, queriesBuilder,product );
  } 
  
  /**
   * Returns one id per proxy to query: every related proxy for the "all" code, otherwise the
   * single proxy named by alias.
   */
  private LinkedList<Integer> getProxiesIds(Element request) throws PssInternalException {
   LinkedList<Integer> proxies = new LinkedList<Integer>();
   String proxy = XmlUtility.getChildTextMandatory(request, "PROXY");
   // PROXY is compared with the text of Code.ALL in the request's UI language, so the "all" value
   // depends on the language sent.
   if (proxy.equals(Code.ALL.getResourceText(new UiLanguage(request))))
   {
    for (DbProxy dbProxy : getRelatedProxies())
    {
     proxies.add(dbProxy.getId());
    }
   }
   else
   {
    DbProxy dbProxy = DbProxy.loadByAlias(proxy, true);
    proxies.add(dbProxy.getId());
   }
  return proxies;
 }


  /**
   * The file name is derived from the lower-cased technology, e.g. "ORACLE" reads
   * ./products/i3fp/dialogs/etc/db/oracle_db_access.xml, relative to the working directory.
   */
  private Element getConf(String technology) throws PssInternalException {
   String filterConfFile = "./products/i3fp/dialogs/etc/db/" + EnhancedString.lower(technology)+"_db_access" + ".xml";
   return new XmlBuilder(filterConfFile).getRoot();
 }


  private QueriesBuilder getQueryBuilder(Element filterConf, String filter, String technology, String entityId)
    throws PssInternalException {
   String connectionPool = XmlUtility.getChildTextMandatory(filterConf,"connection-pool");
   String perdefinedFile = XmlUtility.getChildTextMandatory(filterConf,"pq-file");
   // The configuration must have an "entities" element with a child named by the entity id;
   // otherwise getChild returns null and the next line fails.
   Element entity = filterConf.getChild("entities").getChild(entityId);
   String queryName = entity.getAttributeValue("pq-name");
   if (queryName == null)
   {
    queryName = "IN-identifiers-list";
   }
   String entityName = XmlUtility.getAttributeMandatory(entity,"name");
   String tableName = entity.getAttributeValue("table");
   String condition = getConditionFromFilter(filter, entityName);
   InfraQueriesBuilder queriesBuilder = new InfraQueriesBuilder(connectionPool, true);
   Hashtable<String, String> params = new Hashtable<String, String>();
   params.put("condition", condition);
   params.put("identifier", entityName);
   params.put("source", technology);
   // Hashtable rejects null values, so "table" is only put when the entity defines it.
   if (tableName != null)
   {
    params.put("table", tableName);
   }
   queriesBuilder.addPredefinedInfra(queryName, queryName, null, null, perdefinedFile, null, params, null);
   return queriesBuilder;
 }



  /**
   * Rows from all proxy responses are merged into one rowset, in the order the responses are
   * returned.
   */
  private void sendQuery(LinkedList<Integer> proxies, Element response, QueriesBuilder queriesBuilder, String product) throws PssInternalException {
   I3fpsFederationRequestor requestor = new I3fpsFederationRequestor("pw-data-retrieve", queriesBuilder.toDocument().getRootElement(),
     60000);
   LinkedList<ProxyResponse> responses = requestor.sendAndCheckToProxies(proxies);
   Element rowset = new Element("rowset");
   for (ProxyResponse proxyResponse : responses)
   {
    Element root = proxyResponse.getResponseAsXml().getRootElement();
    List<Element> rows = getRows(root);
    rowset.addContent(rows);
   }
   response.addContent(rowset);
 }


  private List<Element> getRows(Element root) {
   // Rows are copied into a separate list first, so detaching each one does not change the list
   // being iterated.
   ArrayList<Element> rows = new ArrayList<Element>();
   Element rowset=root.getChild("rowset");
   if (rowset==null)return rows;
   rows.addAll(XmlUtility.getChildren(rowset,"row"));
   for (Element row: rows)
   {
    fixRow(row);
   }
   return rows;
 }
  
  
  private void fixRow(Element row)
  {
   // A JDOM element can have only one parent; it must be detached before it is added to the merged
   // rowset.
   row.detach();
   // Every column element is renamed to RULE, so callers see one child name whatever the query's
   // column names are.
   for (Element child: XmlUtility.getChildren(row))
   {
    child.setName("RULE");
   }
 }

  /**
   * Builds a LIKE condition that matches the filter anywhere in the entity column; e.g. "ab"
   * becomes "*ab*", then "%ab%", giving "name LIKE '%ab%'".
   */
  private String getConditionFromFilter(String filter, String entityName) {
   if (filter == null || filter.length() == 0)
   {
    // Always-true condition, so the query returns every identifier.
    return "1=1";
   }
   if (!filter.startsWith("*"))
   {
    filter = "*" + filter;
   }
   if (!filter.endsWith("*"))
   {
    filter = filter + "*";
   }
   String useFilter = new EnhancedString(filter).replaceAll("*","%");
   useFilter = DialogsUtils.multipleQuot(useFilter);
   return entityName + " " + "LIKE" + " " + "'" + useFilter + "'";
 }
	}

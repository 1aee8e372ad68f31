/*
 * Builds three cascading selection lists for the get-agents request: nodes from all proxies,
 * servers of the chosen node, and products installed on the chosen server. doWork stores the
 * requested node, server and product in fields, then calls getNodes, getServers and getProducts in
 * that order. The order matters because getNodes can choose the node itself and fillServers can
 * drop a server that belongs to another node. Each list is emitted with any defaults found for it,
 * and a list whose prerequisite is missing stays empty.
 */
package com.sydalia.infra.logger.requests;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.ProductsCodes;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestGetAgents  implements InterfaceRequestXml
{
  public static final String REQUEST_TYPE = "get-agents";
  public static final String NODE = "node";
  public static final String SERVER = "server";
  public static final String PRODUCT = "product";
  
  /**
   * This is per-request selection state: doWork overwrites all three fields before building the
   * lists, and the list builders narrow them.
   */
  private Integer m_node;
  private Integer m_server;
  private String m_product;
  
  @Override
  public InputStream getReturnedStream() throws Throwable
  {
    return null;
  }
  @Override
  public void doWork(Element request, Element response) throws Throwable
  {
    MainThread.setMainThread(true);
    m_node = XmlUtility.getChildTextAsInteger(request, NODE);
    m_server = XmlUtility.getChildTextAsInteger(request, SERVER);
    m_product = request.getChildText(PRODUCT);
        
    response.addContent(getNodes());
    response.addContent(getServers());
    response.addContent(getProducts());
  }
//--------------------------------------------------------------------------------------------------------------------------
  private Element getNodes() throws PssInternalException
  {
    // Every proxy becomes an entry keyed by its id as text and displayed by its alias.
    ComplexParameter parameter = new ComplexParameter(NODE, "");
    String [] names = new String[] {NODE, "node-display"};
    DbProxies proxies = DbProxies.loadAll(true);
    for (DbProxy proxy : proxies)
    {
      parameter.addSubParameter(names, Integer.toString(proxy.getId()), proxy.getAlias());
    }
    
    Parameters defaults = new Parameters();  
    DbProxy proxy = null;
    // With exactly one proxy, that proxy is the default whatever node was requested; for example,
    // a lone proxy 7 with node 3 requested yields node 7. Otherwise the requested node is loaded,
    // and with several proxies and no request no default is set.
    if (proxies.size() == 1)  
    {
      proxy = proxies.getFirst();
    }
    else if (m_node != null)
    {
      proxy = DbProxy.loadById(m_node, true);
    }
    if (proxy != null)
    {
      // m_node is rewritten to the chosen proxy's id, so the server and product lists follow the
      // default shown here.
      m_node = proxy.getId();
      defaults.setParameter(NODE, proxy.getId());
      defaults.setParameter("node-display", proxy.getAlias());
    }
    
    return parameter.toCollectionXmlFormat(defaults, false, names, true);
  }
  //--------------------------------------------------------------------------------------------------------------------------
  private Element getServers() throws PssInternalException
  {
    ComplexParameter parameter = new ComplexParameter(SERVER, "");
    String [] names = new String [] {SERVER, "server-display"};

    Parameters defaults = new Parameters();      
    fillServers(parameter, defaults, names);    
    return parameter.toCollectionXmlFormat(defaults, false, names, true);
  }
 //--------------------------------------------------------------------------------------------------------------------------
  private void fillServers(ComplexParameter parameter, Parameters defaults, String [] names) throws PssInternalException 
  {
    // Without a node, the server list is emitted with no entries and no default.
    if (m_node == null)
    {
      return;
    }

    DbProxy proxy = DbProxy.loadById(m_node, true);
    DbServers servers = DbServers.loadByProxy(proxy, true, false);
    // Each server loaded for the node's proxy is added, keyed by id and shown by name.
    for (DbServer server : servers)
    {
      parameter.addSubParameter(names, Integer.toString(server.getId()), server.getName());
    }
    
    if (m_server == null)  //no server set in request
    {
      return;
    }

    DbServer server= DbServer.loadById(m_server, true);
    // A requested server belonging to a different proxy is not used as the default, and clearing
    // m_server also leaves the product list empty.
    if (!server.getProxy().equals(proxy))  //not applicable server , do not return it
    {
      m_server = null;
      return;
    }
    
    defaults.setParameter(SERVER, server.getId());
    defaults.setParameter("server-display", server.getName());
  }

  //--------------------------------------------------------------------------------------------------------------------------  
  private Element getProducts() throws PssInternalException
  {
    ComplexParameter parameter = new ComplexParameter(PRODUCT, "");
    String [] names = new String [] {PRODUCT, "product-display"};

    Parameters defaults = new Parameters();      
    fillProducts(parameter, defaults, names);    
    return parameter.toCollectionXmlFormat(defaults, false, names, true);
  }
 //--------------------------------------------------------------------------------------------------------------------------
  private void fillProducts(ComplexParameter parameter, Parameters defaults, String [] names) throws PssInternalException 
  {
    // Products need both a node and a server; if either is null, including a server cleared by
    // fillServers, the list stays empty.
    if (m_node == null)
    {
      return;
    }
    
    if (m_server == null)
    {
      return;
    }

    DbServer server= DbServer.loadById(m_server, true);
    ProductsCodes products = getProducts(server);

    // Entries come from the distinct product codes installed on the server, keyed by code and
    // shown by resource text.
    for (ProductCode productCode : products.getList())
    {
      parameter.addSubParameter(names, productCode.getCode(), productCode.getResourceText());
    }

    if (new EnhancedString(m_product).isEmptyOrNull())
    {
      return;
    }
    
    //m_product set
    ProductCode product = RegisteredProducts.getInstance().produceProduct(m_product);
    // The requested code is turned into a ProductCode and becomes the default only if the server
    // has it installed; otherwise the list is returned without a default.
    if (!products.contains(product))   //not applicable product
    {
      return;
    }

    defaults.setParameter(PRODUCT, product.getCode());
    defaults.setParameter("product-display", product.getResourceText());
  } 
  //--------------------------------------------------------------------------------------------------------------------------
  private ProductsCodes getProducts(DbServer server) throws PssInternalException
  {
    // Duplicates are skipped, so two installations of the same product give one entry.
    ProductsCodes products = new ProductsCodes();
    for (DbInstallation installation :server.getInstallations(false))
    {
      ProductCode product = installation.getProduct().getProductCode();
      if (!products.contains(product))
      {
        products.add(product);
      }
    }
    return products;
  }
  
}

/*
 * Forwards an incoming XML request to the proxy named in its system element, using the
 * product/installation alias on its original-message-code element. Those routing elements are
 * stripped before the rest is sent through RequestDispatcher. serverClassFunction wraps doWork,
 * and on any exception it replaces the output with a root/response document holding the logged
 * error element and, when one is found, the request id. doWork reads the routing data. sendToProxy
 * then rewrites the request code and product attribute, waits for the proxy's reply and makes it
 * the handler's output document.
 */
package com.sydalia.infra.main.core.dispatch;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.main.MainLogger;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.ExceptionHandler;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlFlat;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public class ProxyRoutingHandler implements ServerClassInterface {
  /**
   * Public identifier for this service; it is not referenced anywhere inside this class.
   */
  public static final String SERVICE_ID = "in-proxy-routing";
  private static final String ROUTING_ATTRIBUTE_NAME = "routing";
  private static final String ORIGINAL_MESSAGE_CODE_ELEMENT_NAME = "original-message-code";
  private static final String REQUEST_ELEMENT_NAME = "request";
  private static final String SYSTEM_ELEMENT_NAME = "system";

  @Override
  public void serverClassFunction(ServerClassDataInterface myData) throws Exception {
    try {
      doWork(myData);
    } catch (Exception e) {
      // The exception is logged and turned into an XML element, so the caller gets a response
      // document instead of an exception.
      Element errorElement = ExceptionHandler.logAndReturnXmlError(e, MainLogger.getLogger());

      Element root = new Element("root");
      Element response = new Element("response");
      root.addContent(response);

      Element requestRoot = myData.getXml().getRootElement();
      // The id is looked up on the root first and then on its request child, matching the two
      // request layouts doWork accepts; if neither has one, the response carries no id attribute.
      String id = requestRoot.getAttributeValue("id");
      if (id == null) {
        Element request = requestRoot.getChild(REQUEST_ELEMENT_NAME);
        if (request != null) {
          id = request.getAttributeValue("id");
        }
      }
      if (id != null) {
        response.setAttribute("id", id);
      }
      response.addContent(errorElement);
      // Replaces the incoming document, so the caller reads the error reply from the same data
      // object it passed in.
      myData.putXml(new Document(root));
    }
  }

  private void doWork(ServerClassDataInterface myData) throws PssInternalException {
    Element inXml = myData.getXml().getRootElement();

    Element systemElement = inXml.getChild(SYSTEM_ELEMENT_NAME);
    // Newer requests carry system directly under the root; older ones nest it, together with
    // original-message-code, under a request child, so inXml is moved down to that child and the
    // later lookups search it.
    if (systemElement == null) {
      // backward compatibility
      inXml = XmlUtility.getChildMandatory(inXml, REQUEST_ELEMENT_NAME);
      systemElement = XmlUtility.getChildMandatory(inXml, SYSTEM_ELEMENT_NAME);
    }
    // Detaching removes the routing data so it is not forwarded to the proxy; the id is still read
    // from the detached element.
    systemElement.detach();
    int proxyId = XmlUtility.getAttributeMandatoryAsInt(systemElement, "id");

    // mark the request as sent by the main JVM
    MainThread.setMainThread(true);
    DbProxy proxy = DbProxy.loadById(proxyId, true);

    Element originalMessageCodeElement =
        XmlUtility.getChildMandatory(inXml, ORIGINAL_MESSAGE_CODE_ELEMENT_NAME);
    String originalMessageCode = originalMessageCodeElement.getText();
    // The routing attribute holds product/installation, so an alias "P/I" yields product "P" and
    // installation "I"; an alias with no slash makes aliasSplitted[1] throw, and
    // serverClassFunction answers with an error response.
    String alias = XmlUtility.getAttributeMandatory(originalMessageCodeElement, ROUTING_ATTRIBUTE_NAME);
    // Removed after reading so the forwarded document no longer contains it.
    originalMessageCodeElement.detach();

    String[] aliasSplitted = alias.split("/");
    ProductCode productCode =
        RegisteredProducts.getInstance().produceProduct(aliasSplitted[0]);
    InstallationCode installationCode =
        RegisteredProducts.getInstance().produceInstallationDynamic(aliasSplitted[1]);

    // The whole document is forwarded rather than inXml, so in the older layout the root and
    // request wrapper are kept.
    Document result =
        sendToProxy(proxy, originalMessageCode, productCode, installationCode, myData.getXml(), alias);
    myData.putXml(result);
  }

  private Document sendToProxy(
      DbProxy proxy,
      String originalMessageCode,
      ProductCode productCode,
      InstallationCode installationCode,
      Document inXml,
      String alias) throws PssInternalException {
    MainLogger.getLogger().fine(
        "send request to proxy " + proxy.getId() + " product " + productCode + " installation "
            + installationCode + " message code " + originalMessageCode);
    // Done before the message is built, so the proxy receives the original message code and the
    // full alias instead of the routing values.
    updateXmlWithMessageCode(inXml, originalMessageCode, alias);
    try {
      ProxyRequestMessage proxyMessage = new ProxyRequestMessage(originalMessageCode, productCode,
          installationCode, inXml);

      // Blocks until the dispatcher's worker for this one proxy finishes; the response wraps
      // either the reply document or the worker's error.
      ProxyResponseMessage proxyResponse =
          RequestDispatcher.sendAndReceive(Integer.valueOf(proxy.getId()), proxyMessage);
      Document responseDoc = proxyResponse.getResponseDocument();
      MainLogger.getLogger().fine(
          "received response from proxy " + proxy.getId() + "\n"
              + new XmlPrinter(responseDoc));
      return responseDoc;
    } catch (Exception e) {
      InfraException mainException = new InfraException(e, "routing request to proxy");
      // The alias and product parameters are attached only when setErrorNumberIfNotSet returns
      // true, tying them to error number 11713 set here; otherwise the cause's own error number
      // stands.
      if (mainException.setErrorNumberIfNotSet(11713)) {
        // getAliasSafe is used because reading the alias can itself throw inside this error path.
        mainException.setParameter("alias", getAliasSafe(proxy));
        mainException.setParameter("product", productCode.getResourceText());
      }
      throw mainException;
    }
  }

  /**
   * Falls back to the numeric proxy id when the alias lookup throws, so a failing lookup doesn't
   * replace the routing error being built.
   */
  private String getAliasSafe(DbProxy proxy) {
    try {
      return proxy.getAlias();
    } catch (Exception e) {
      return Integer.toString(proxy.getId());
    }
  }

  private void updateXmlWithMessageCode(Document inXml, String originalMessageCode, String alias) {
    // XmlFlat finds the code attribute of a request element in the legacy message layout; when it
    // exists, it is overwritten with the original message code.
    Attribute attribute = new XmlFlat(inXml.getRootElement()).getAttribute(
        REQUEST_ELEMENT_NAME,
        "code"); // old legacy message
    if (attribute != null) {
      attribute.setValue(originalMessageCode);
    }
    // Only a request child directly under the root gets the product attribute; documents without
    // one keep their layout unchanged here.
    Element request = inXml.getRootElement().getChild(REQUEST_ELEMENT_NAME);
    if (request != null) {
      // set product tag correctly (actually just ensure)
      request.setAttribute("product", alias);
    }
  }
}

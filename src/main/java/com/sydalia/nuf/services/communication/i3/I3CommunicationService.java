package com.sydalia.nuf.services.communication.i3;

import com.sydalia.nuf.services.communication.RemoteRequest;
import com.sydalia.nuf.uxlogger.UxLogger;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.main.MainInformation;
import com.sydalia.shared.util.ui.UiLanguage;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.codehaus.stax2.XMLInputFactory2;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Class which represents service to perform communication of an i3 request with its corresponding response.
 *
 */
public class I3CommunicationService {

  /** Logger which writes messages. */
  private static Logger logger = UxLogger.getLogger();

  /**
   * Send and receive I3 communication, with a standard I3 element request, converting i3 structure to services.
   *
   * @param request remote request object
   * @return Response to the request
   * @throws CommunicationServiceException Communication exception
   */
  public static InputStream sendAndRecive(RemoteRequest request) throws CommunicationServiceException {
    // The payload is handled as request XML; a null proxy id means no proxy routing.
    return sendAndRecive(request.getPayload(), null);
  }

  /**
   * Send and receive I3 communication, with a standard I3 element request, converting i3 structure to services.
   *
   * @param request remote request object
   * @param proxyId Proxy identifier
   * @return Response to the request
   * @throws CommunicationServiceException Communication exception
   */
  public static InputStream sendAndRecive(RemoteRequest request, String proxyId) throws CommunicationServiceException {
    return sendAndRecive(request.getPayload(), proxyId);
  }

  /**
   * Send and receive I3 communication, with a standard I3 element request, converting i3 structure to services.
   *
   * @param request xml representing an i3 request
   * @return xml containing response to the request
   * @throws CommunicationServiceException Communication exception
   */
  public static InputStream sendAndRecive(String request) throws CommunicationServiceException {
    return sendAndRecive(request, null);
  }

  /**
   * Send and receive I3 communication, with a standard I3 element request, converting i3 structure to services.
   *
   * @param request xml representing an i3 request
   * @param proxyId Proxy identifier
   * @return xml containing response to the request
   * @throws CommunicationServiceException Communication exception
   */
  public static InputStream sendAndRecive(String request, String proxyId) throws CommunicationServiceException {
    try {
      // The request is parsed before anything else, so malformed XML fails with a
      // CommunicationServiceException before any connection is attempted.
      Document requestDocument = getDocumentFromString(request);
      Element requestElement = requestDocument.getRootElement();

      String serviceId = null;
      String productCode = null;
      String requestToMain = null;
      String timeout = null;

      // Service id and product code fall back to the nested request element and then to defaults,
      // so neither is null or empty here.
      serviceId = getServiceId(requestElement);
      productCode = getProductCode(requestElement);
      requestToMain = getSendRequestToMain(requestElement);
      // Timeout is read only from the root element, never from the nested request element.
      timeout = requestElement.getAttributeValue("timeout");

      // For performance veryfication with woodstox.
      XMLInputFactory2 inputFactory;
      inputFactory = (XMLInputFactory2) XMLInputFactory2.newInstance();
      inputFactory.configureForSpeed();

      ClientRequestor requestor = getClientRequestor(serviceId, productCode, timeout, proxyId, requestToMain);
      ClientData cd = new ClientData(requestDocument);
      // The returned ClientData replaces the one sent; the caller reads the response from its
      // returned stream.
      cd = requestor.sendAndReceive(cd);

      InputStream dataReturned;
      dataReturned = cd.getReturnedInputStream();

      return dataReturned;
    } catch (CommunicationException e) {
      // Timeout, interrupt and other failures log different message codes but are all rethrown the
      // same way.
      if (CommunicationException.isTimeoutError(e)) {
        logger.log(Level.WARNING, "1500000", e);
      } else if (e.isInterrupted()) {
        logger.log(Level.WARNING, "1500001", e);
      } else {
        logger.log(Level.WARNING, "1500002", e);
      }

      String message;

      // Prefer the localized UI text; if it cannot be resolved, fall back to the raw exception
      // message.
      try {
        message = e.getUiMessage().getText(UiLanguage.DEFAULT, false);
      } catch (PssInternalException pssInternalException) {
        message = e.getMessage();
      }

      throw new CommunicationServiceException(message, e);
    } catch (PssInternalException e) {
      // Failures while building the requestor or sending are logged with the generic communication
      // code.
      logger.log(Level.WARNING, "1500002", e);

      String message;

      try {
        message = e.getUiMessage().getText(UiLanguage.DEFAULT, false);
      } catch (PssInternalException pssInternalException) {
        message = e.getMessage();
      }

      throw new CommunicationServiceException(message, e);
    }
  }

  /**
   * Send and receive I3 communication, with a standard I3 element request, converting i3 structure to services.
   *
   * @param request xml representing an i3 request
   * @return xml containing response to the request
   * @throws CommunicationServiceException Communication exception
   */
  public static Document sendAndReciveXml(String request) throws CommunicationServiceException {
    return sendAndReciveXml(request, null);
  }

  /**
   * Send and receive I3 communication, with a standard I3 element request, converting i3 structure to services.
   *
   * @param request xml representing an i3 request
   * @param proxyId Proxy identifier
   * @return xml containing response to the request
   * @throws CommunicationServiceException Communication exception
   */
  public static Document sendAndReciveXml(String request, String proxyId) throws CommunicationServiceException {
    Document response = null;

    try {
      InputStream io = sendAndRecive(request, proxyId);
      // The whole response stream is consumed by this parse; parse and read failures share one
      // message and differ only by log code.
      response = new SAXBuilder().build(io);
    } catch (JDOMException e) {
      logger.log(Level.SEVERE, "1500003", e);
      throw new CommunicationServiceException("Error reading response data brought from communication to Precise", e);
    } catch (IOException e) {
      logger.log(Level.SEVERE, "1500004", e);
      throw new CommunicationServiceException("Error reading response data brought from communication to Precise", e);
    }

    return response;
  }

  /**
   * Using a SaxBuilder, create a Document object from an String object which contains an xml document.
   *
   * @param strXml - xml represented as a java.lang.String
   * @return the Document object created with the strXml.
   * @throws CommunicationServiceException - For errors in creating the Document object.
   */
  private static Document getDocumentFromString(String strXml) throws CommunicationServiceException {
    Document doc = null;

    try {
      SAXBuilder builder = new SAXBuilder();
      // External entities are not resolved for incoming request text
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      doc = builder.build(new StringReader(strXml));
    } catch (JDOMException e) {
      throw new CommunicationServiceException("Error building a Document from the request string", e);
    } catch (IOException e) {
      throw new CommunicationServiceException("Error building a Document from the request string", e);
    }

    return doc;
  }

  /**
   * Method which takes the value of the sendRequestToMain attribute from the I3 request, first it checks the value in the root element,
   * if it was not set or was found empty, it is search in the request element, if it was not set there too, then it is considered as
   * false.
   *
   * @param req The XML root element (normally would be an element with name <code>inRequest</code>)
   * @return String value of the <code>sendRequestToMain</code> attribute, if it was empty or not found, then it will be considered false
   */
  private static String getSendRequestToMain(Element req) {
    String sendRequestToMain = "";

    // The root attribute wins; the nested request element is consulted only when it is absent or
    // empty. May return null or empty, which getClientRequestor treats as false.
    sendRequestToMain = req.getAttributeValue("sendRequestToMain");

    if ((sendRequestToMain == null) || "".equals(sendRequestToMain)) {
      Element requestElement = req.getChild("request");

      if (requestElement != null) {
        sendRequestToMain = requestElement.getAttributeValue("sendRequestToMain");
      }
    }

    return sendRequestToMain;
  }

  /**
   * Method which takes the id of the service where the I3 request should be dispatched, first it checks the value of the attribute "code"
   * in the root element, if it was not set, the request element would contain it.
   *
   * @param req The XML root element (normally would be an element with name <code>inRequest</code>)
   * @return String value of the <code>code</code> attribute, if it was empty or not found, "in-infra" would be set
   */
  private static String getServiceId(Element req) {
    String serviceId = "";

    serviceId = req.getAttributeValue("code");

    if ((serviceId == null) || "".equals(serviceId)) {
      // The default is set before looking at the nested element so it also applies when no request
      // child exists.
      serviceId = "in-infra";

      // In this case it was contained inside the request element
      Element requestElement = req.getChild("request");

      if (requestElement != null) {
        serviceId = requestElement.getAttributeValue("code");

        // An empty nested value falls back to the default too, so this method never returns null
        // or empty.
        if ((serviceId == null) || "".equals(serviceId)) {
          serviceId = "in-infra";
        }
      }
    }

    return serviceId;
  }

  /**
   * Method which takes the code of the product where the I3 request should be dispatched, first it checks the value of the attribute
   * "product" in the root element, if it was not set, the request element would contain it.
   *
   * @param elmRequest The XML root element (normally would be an element with name <code>inRequest</code>)
   * @return String value of the <code>product</code> attribute, if it was empty or not found, "IN/FP" would be set
   */
  private static String getProductCode(Element elmRequest) {
    String productCode = "";

    productCode = elmRequest.getAttributeValue("product");

    if ((productCode == null) || "".equals(productCode)) {
      // Same fallback order as getServiceId; "IN/FP" routes to "/main" in getClientRequestor
      // unless requestToMain or a proxy id applies.
      productCode = "IN/FP";

      // In this case it was contained inside the request element
      Element requestElement = elmRequest.getChild("request");

      if (requestElement != null) {
        productCode = requestElement.getAttributeValue("product");

        if ((productCode == null) || "".equals(productCode)) {
          productCode = "IN/FP";
        }
      }
    }

    return productCode;
  }

  /**
   * Returns a ClientRequestor instance with the attributes ready to send an I3 request to a Java service, this method builds the
   * destination address of the service to which the Client Requestor will connect to send the I3 request, it takes into account the
   * parameters serviceId, productCode, the timeout to wait for a response, and the proxyId if this information needs to be sent through a
   * proxy instead of using a direct connection.
   *
   * @param serviceId The service code or id of the service that will receive the request.
   * @param productCode The product code
   * @param timeout The timeout (seconds) to wait for a response
   * @param proxyId The proxy identifier
   * @return A client requestor to connect to the service identified by serviceId
   * @throws CommunicationServiceException Communication exception
   * @throws PssInternalException PSS exception
   */
  private static ClientRequestor getClientRequestor(String serviceId, String productCode, String timeout, String proxyId)
                                                                                                                    throws CommunicationServiceException,
                                                                                                                        PssInternalException {
    // A null requestToMain is treated the same as "false".
    return getClientRequestor(serviceId, productCode, timeout, proxyId, null);
  }

  /**
   * Returns a ClientRequestor instance with the attributes ready to send an I3 request to a Java service, this method builds the
   * destination address of the service to which the Client Requestor will connect to send the I3 request, it takes into account the
   * parameters serviceId, productCode, the timeout to wait for a response, and the proxyId if this information needs to be sent through a
   * proxy instead of using a direct connection.
   *
   * @param serviceId The service code or id of the service that will receive the request.
   * @param productCode The product code
   * @param timeout The timeout (seconds) to wait for a response
   * @param proxyId The proxy identifier
   * @param requestToMain Send request to main server
   * @return A client requestor to connect to the service identified by serviceId
   * @throws CommunicationServiceException Communication exception
   * @throws PssInternalException PSS exception
   */
  private static ClientRequestor getClientRequestor(String serviceId, String productCode, String timeout, String proxyId,
		  String requestToMain)
                                    throws CommunicationServiceException, PssInternalException {
    String alias = "";
    ClientRequestor req;

    // Reset on every call so a true set by an earlier call does not carry over; only the proxy and
    // "/main" branches set it back to true, and only on the main server.
    MainInformation.setMainThread(false);

    if ((serviceId != null) && !serviceId.equals("")) {
      // Order of precedence: requestToMain exactly "true" (case-sensitive), then a proxy id, then
      // a non-default product, then "/main".
      if ((requestToMain != null) && requestToMain.equals("true")) {
        alias = "/product_n_code/" + productCode;
        req = new ClientRequestor(serviceId, alias);
      } else if ((proxyId != null) && !proxyId.equals("")) {
        // The proxy prefix is added only on the main server. Example: proxyId "7" and product "XY"
        // give "/proxy/7/product_n_code/XY" there and "/product_n_code/XY" elsewhere.
        if (MainInformation.isMainServer()) {
          MainInformation.setMainThread(true);
          alias = "/proxy/" + proxyId;
        }

        alias = alias + "/product_n_code/" + productCode;

        req = new ClientRequestor(serviceId, alias);
      } else if (!productCode.equalsIgnoreCase("IN/FP")) {
        alias = "/product_n_code/" + productCode;
        req = new ClientRequestor(serviceId, alias);
      } else {
        if (MainInformation.isMainServer()) {
          MainInformation.setMainThread(true);
        }

        alias = "/main";
        req = new ClientRequestor(serviceId, alias);
      }

      // Missing or empty timeout defaults to 45 seconds.
      if ((timeout == null) || timeout.equals("")) {
        timeout = "45";
      }

      // Seconds to milliseconds, e.g. "45" becomes 45000. A non-numeric value throws
      // NumberFormatException, which is not among the exceptions caught by sendAndRecive; values
      // above 2147483 seconds overflow int.
      req.setTimeout((Integer.parseInt(timeout) * 1000));
    } else {
      // Reached only with a null or empty serviceId.
      throw new CommunicationServiceException("serviceId parameter is missing");
    }

    return req;
  }
}

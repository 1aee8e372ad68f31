package com.sydalia.infra.main.core.dispatch;

import com.sydalia.infra.main.MainLogger;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.ExceptionHandler;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Rewrites a routed request into a direct '/main' request and relays the reply, converting any
 * failure into an error response.
 */
public class MainRoutingHandler implements ServerClassInterface
{
    public final static String SERVICE_ID                    = "in-main-routing";

    private final static String ROUTING_ATTRIBUTE_NAME       = "routing";
    private final static String ORIGINAL_MESSAGE_CODE_ELEMENT_NAME = "original-message-code";

    public void serverClassFunction(ServerClassDataInterface myData) throws Exception
    {
        Element inXml = null;
        // Kept outside the try so the catch block can report it even when parsing fails early.
        String originalMessageCode = "";

        try
        {
            inXml = myData.getXml().getRootElement();

            MainLogger.getLogger().fine("recieved request element:" + new XmlPrinter(inXml).toString());

            // Get the original message code. This is used for our own routing.
            Element originalMessageCodeElement = XmlUtility.getChildMandatory(inXml, ORIGINAL_MESSAGE_CODE_ELEMENT_NAME);
            // The element must be read before it is detached below, since its text and routing
            // attribute are still needed.
            originalMessageCode = originalMessageCodeElement.getText();

            // Get the routing attribute. This is used for main's own routing.
            String product = XmlUtility.getAttributeMandatory(originalMessageCodeElement, ROUTING_ATTRIBUTE_NAME);

            // Remove the original message code element.
            originalMessageCodeElement.detach();

            // Set the routing attribute
            inXml.setAttribute("product", product);
            
            //Use the original message code for the 'code' attribute
            inXml.setAttribute("code", originalMessageCode);

            // Send request to '/main'
            MainLogger.getLogger().fine("going to send request to /main: " + new XMLOutputter().outputString(inXml));
            // The original message code names the requestor, so the '/main' call is routed by it
            // rather than by this service's id.
            ClientRequestor requestor = new ClientRequestor(originalMessageCode, "/main");
            
            // Sends the whole document, whose root was modified in place above.
            ClientData clientData = requestor.sendAndReceive(new ClientData(myData.getXml()));

            // See if we have a Document. This is the case if the result is NOT a 
            // streaming out type.
            Document returnedXML = clientData.getReturnedXml();
            
            // A null document means the reply was streamed; it is parsed here so the caller always
            // receives a Document.
            if (returnedXML == null)
            {
                // The result is a streaming out type, get the input stream of the result.
                returnedXML = (new XmlBuilder(clientData.getReturnedInputStream())).getDocument();
            }
            
            myData.putXml(returnedXML);

        }
        catch (Exception e)
        {
            // Convert the exception to InfraException.
            InfraException mainException = new InfraException(e, "routing request to proxy");
            // The "product" parameter carries the original message code, which is empty if the
            // failure happened before it was read.
            mainException.setErrorNumber(11713);
            mainException.setParameter("alias", "/main");
            mainException.setParameter("product", originalMessageCode);

            // Log it and get xml error element
            Element errorElement = ExceptionHandler.logAndReturnXmlError(mainException, MainLogger.getLogger());

            // build error response
            Element response = new Element("response");

            // Copy the id attribute.
            String id = inXml != null ? inXml.getAttributeValue("id") : null;

            // The id is copied only if the request root was parsed and carried one, so the caller
            // can match the error to its request.
            if (id != null)
            {
                response.setAttribute("id", id);
            }

            response.addContent(errorElement);

            myData.putXml(new Document(response));
        }
    }
}

/*
 * Handles a request whose XML root carries an "instance" attribute. It turns each '$' in that
 * value into a backslash, drops that name from the shared InstanceRoutingHolder map, and writes an
 * XML rowsets reply to the request's output stream. The reply has code 0 on success, or code 17429
 * with the exception message when any step throws.
 */
package com.sydalia.sqlserver.focal;

import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.sqlserver.shared.IndepthSqlServerException;

import java.io.OutputStream;

import org.jdom.Document;
import org.jdom.Element;

public class InstanceRemover implements ServerClassInterface {

	private String instanceName      = null;
	private OutputStream oStream     = null;

    private static Logger logger = LogService.loadLogger("com.sydalia.sqlserver.focal", null, "SQ", "FP", null, "SQ", false, null);


    // -----------------------------------------------------------------------------------------------

    public void serverClassFunction(ServerClassDataInterface data) throws Exception  {

    	Element rootElement = null;
        logger.finer("4501001", null, new Object[]{"InstanceRemover", "serverClassFunction()"});

        try {
            // 1. Get the input XML document
            Document inpXmlDoc = data.getXml();
            // The stream is fetched before the input checks so the catch block can reuse it. If
            // getXml itself throws, oStream is still null here and the catch fetches it.
            oStream = data.getOutputStream();
            if (inpXmlDoc == null) {
                throw new IndepthSqlServerException("Could not get input request");
            }

            // Request element
            rootElement = inpXmlDoc.getRootElement();
            String InstanceName = rootElement.getAttributeValue("instance");

            if (InstanceName == null) {
                throw new IndepthSqlServerException("Could not locate request id in <request> element");
            }

            // The routing map is keyed by the backslash form, so an attribute of "HOST$INST"
            // becomes the key "HOST\INST". A value with no '$' is used unchanged.
            String newSid = InstanceName.replace('$','\\');

            // 2. remove instance
            InstanceRoutingHolder.getInstance().removeInstance(newSid);


            // Code 0 is sent even when no entry had that name, because removeInstance returns
            // nothing and treats an unknown name as a no-op.
            String outputMessage =
                    "<rowsets><error><code>0</code></error></rowsets>";

            // insert XML into the output stream
            this.oStream.write(outputMessage.getBytes());

            logger.finer("4501002", null, new Object[]{"InstanceRemover", "serverClassFunction()"});
        }

        catch (Exception e) {
            logger.log(Level.SEVERE, "4501005", null, new Object[]{"remove instance", e.getMessage()}, new Object[]{rootElement, e});
            if (oStream == null) {
            	oStream = data.getOutputStream();
            }

            String errorMessage =
                "<rowsets><error><code>17429</code><description>could not remove instance. reason: " +
                e.getMessage()+ "</description></error></rowsets>";
           oStream.write(errorMessage.getBytes());

        }

    }   // serverClassFunction

}

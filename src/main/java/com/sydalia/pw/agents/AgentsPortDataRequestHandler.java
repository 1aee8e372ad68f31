/*
 * Answers a request that names a product with that product's listener port, read from a
 * per-product XML file. serverClassFunction takes the text of the request root's product child and
 * passes it to getPortForProduct. That method opens infra/listener/etc/port_<product>.xml,
 * relative to the working directory, and parses the integer in the root's port child. The reply is
 * a port element whose value attribute holds the port. Any failure while reading the file is
 * logged, and the reply carries port 0.
 */
package com.sydalia.pw.agents;

import com.sydalia.infra.agents.AgentsLogger;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.Element;

public class AgentsPortDataRequestHandler implements ServerClassInterface
{
	private static final String	port_file						= "infra" + File.separator + "listener"
			+ File.separator + "etc" + File.separator + "port_";	// the product file to read port from	
	
    private static final String ELEMENT_PORT = "port";
    
    private static final String ELEMENT_PRODUCT = "product";

	private static Logger logger = AgentsLogger.getLogger();
    
    @Override
    public void serverClassFunction(ServerClassDataInterface myData) throws Exception
    {
        Document requestDocument = myData.getXml();
        Element root = requestDocument.getRootElement();
        // In JDOM, getChild returns null when the product element is absent, so getText throws
        // NullPointerException, which propagates to the caller.
        String product = root.getChild(ELEMENT_PRODUCT).getText();
        
        int port = getPortForProduct(product);
        
        Element rootElement = new Element(ELEMENT_PORT);
        rootElement.setAttribute("value", Integer.toString(port));
        Document responseDocument = new Document(rootElement);
        myData.putXml(responseDocument);
    }
    
	private int getPortForProduct(String product)
	{
		try
		{
			File portFile = new File(port_file + product + ".xml");
			// Comparing canonical paths rejects product names such as "../x" that resolve outside
			// the etc folder.
			String basePath = new File(port_file).getParentFile().getCanonicalPath() + File.separator;
			if (!portFile.getCanonicalPath().startsWith(basePath))
			{
				throw new IOException("product port file is outside of its folder (" + port_file + ")");
			}
			
			FileInputStream in = null;
			try
			{
				in = new FileInputStream(portFile);
			}
			catch (FileNotFoundException e)
			{
				// this may mean the product is not up at the moment
				throw new CommunicationConnectException("cannot open product port file (" + port_file + "). This might be caused since the product is down.",e);
			}
			
			Document doc;
			try
			{
				doc = new XmlBuilder(in).getDocument();
			}
			catch (Exception e)
			{
				throw new CommunicationException("cannot build xml from product port file (" + port_file + ")",e);
			}
			
			try
			{
				if (in != null)
				{
					in.close();
				}
			}
			catch (IOException e)
			{
				throw new CommunicationException("cannot close product port file (" + port_file + ")",e);
			}
			
			// Non-numeric port text throws NumberFormatException, which the outer catch turns into
			// a return of 0.
			Integer portVal = new Integer(doc.getRootElement().getChild("port").getText());
			int port = portVal.intValue();
			
			return port;
		}
		catch(Exception e)
		{
			// Every exception thrown in the try block, whether file access, parse, close or number
			// format, ends here and falls through to return 0.
			logger.log(Level.SEVERE, "2000308", null, null, e);
		}
		
		return 0;
	}
}

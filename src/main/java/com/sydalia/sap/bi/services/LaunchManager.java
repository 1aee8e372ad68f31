package com.sydalia.sap.bi.services;

import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;

import java.io.IOException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * This class handles the configuration of the launch based on
 * the given parameters.
 * The return value of the {@link #getURL(Parameters)} is built of the URL String,
 * and added to the XML element with the name 'url'. ex.
 * 
 * <pre>
 * {@code 
 * <?xml version="1.0" encoding="UTF-8" standalone="no"?>
 * <SPSInfo>
 *   <action>
 *     launch_precise_performancewise
 *   </action>
 *   <url>
 *     /i3/launch.htm?u=1&tf=...
 *   </url>
 * </SPSInfo>
 * }
 * </pre>
 * 
 *
 */
public class LaunchManager
{
    
    

    /**
     * Generates the URL of the requested i3 console report
     * 
     * @param params
     *            The {@link Parameters} received from the user
     * @return The URL of the i3 report page, prepared for sending to the user
     * @throws SapBiException
     */
    public String getURL(Parameters params) throws SapBiException
    {
        // The launch type string chooses both the launcher and the parameter subclass, so these
        // two lookups must agree.
        String returnURL = "";
        
        // create the launcher implementation object
        String launchTo = params.getLaunchType();
        // getLauncher returns null for a type that is neither SP nor DB, and the buildURL call
        // below then throws NullPointerException instead of SapBiException.
        Launcher launcher = Launcher.getLauncher(launchTo);

        LaunchParameters launchParams = params.getLaunchParams(launchTo);
        
        returnURL = launcher.buildURL(launchParams, params.getConnectionParams());    

        try
        {
            returnURL = buildXMLString(returnURL);
            return returnURL;
        } catch(Exception e)
        {
            // The cause is dropped here, so any parse or I/O error from the template reaches the
            // caller only as this message.
            throw new SapBiException("Error while building the XML response.");
        }
    }
    

    
	/**
	 * This method returns a string that represents
	 * the predefined XML format for the if succeed result. 
	 * 
	 * @param url
	 *            The url to be set by the XML document.
	 */
	private String buildXMLString(String url) throws JDOMException, IOException {

		// The template is re-read on every call, relative to the process working directory, so
		// each response starts from an unchanged root.
		Document respondDoc = new SAXBuilder().build("products/sap/focalpoint/bi/resources/SapBiResponse.xml");

		// create the new element
		Element urlElm = new Element("url");
		if (url != null) {
			urlElm.setText(url);
		}
		
		// add the new element into the xml
		Element root = respondDoc.getRootElement();
		root.addContent(urlElm);


		XMLOutputter xmlOutput = new XMLOutputter();
		// Only the root element is serialized, so the output carries no XML declaration.
		String output = xmlOutput.outputString(root);

		return output;
	}    
}

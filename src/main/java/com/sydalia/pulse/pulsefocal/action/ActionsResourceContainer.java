package com.sydalia.pulse.pulsefocal.action;

import com.sydalia.pulse.pulsefocal.control.FocalController;
import com.sydalia.pulse.pulsefocal.util.Util;
import com.sydalia.shared.util.logger.wrapper.LogServices;

import java.util.HashMap;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLText;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <code>ActionsResourceContainer</code> builds a container according to the file
 * actions.xml, containing all the attributes defined in the file.
 */
public class ActionsResourceContainer
{
    private static final String ROOT_TAG    		   = "root";
    private static final String METRICS_TAG    		   = "metrics";
    private static final String METRIC_TAG   		   = "metric";
    private static final String DESCRIPTION_TAG    	   = "description";
    private static final String DEFAULT_DESCRIPTION_TAG= "default";
    private static final String HEADERS_TAG            = "headers";
    private static final String ITEMi_TAG              = "item";
    private static final String VALUE_TAG              = "value";
    private static final String METRIC_ID_ATTRIB	   = "id";
    private static LogServices  rLogger = FocalController.rLogger;

    /**
     * Lazily created singleton. getInstance is not synchronized, so concurrent first calls may
     * each build an instance.
     */
    private static ActionsResourceContainer m_instance = null;

    private boolean m_valid = false;

    private HashMap<String, String>             m_descriptions;
    private HashMap<String, ActionsTableHeader> m_headers     ;
    
    /**
     * Hidden constructor, not meant to be used directly by any process.
     */
    private ActionsResourceContainer()
    {
        try
        {
			String separator = System.getProperty("file.separator");
			// The path is relative to the working directory, so the file is found only when the
			// process starts from the product root.
			String actionsFile = "." + separator + "products" + separator +
								"pulse" + separator + "pulsefocal" + separator +
								"etc" + separator + "actions.xml";
        	XMLDocument DocQuery = Util.ParsXmlFile(actionsFile);
        	if (DocQuery == null)
        	    m_valid = false;
        	else
        	    m_valid = _generateHashTable(DocQuery);
        }
		catch (Exception e)
		{
			rLogger.log(LogServices.CONFIG, "3590041", new Object[]{e.getMessage()}, e);
			m_valid = false;
		}
        
        // An invalid instance is still cached and returned; the file is never re-read. Callers
        // should check isValid before calling the getters, whose maps may be null.
        if (m_valid == false)
            rLogger.log(LogServices.WARNING,"3570154");
    }
    
    /**
     * Returns an instance of this class. If its the first time it is called, the instance
     * is initialized with the data from the XML file.
     * 
     * @return An instance of ActionsResourceContainer.  
     */
    public static ActionsResourceContainer getInstance()
    {
        if (m_instance == null)
            m_instance = new ActionsResourceContainer();
        return m_instance;
    }
    
    /**
     * Returns the XML file read was OK or not.
     *   
     * @return Boolean representing the XML file status: <code>true</code> if OK,
     *                                             <code>false</code> otherwise.
     */
    public boolean isValid()
    {
        return m_valid;
    }
    
    /**
     * Returns the description of the required metric identifier.
     * 
     * @param metricID A {@link String} with the metric identifier.  
     * @return A {@link String} with the description of the required metric.
     */
    public String getDescription(String metricID)
    {
        Object p = m_descriptions.get(metricID);
        // The "default" key is looked up like any metric id, so a metric whose id is "default"
        // supplies the common prefix.
        String d = m_descriptions.get(DEFAULT_DESCRIPTION_TAG);
        
        // A metric with no entry of its own returns only the default text; if no default exists
        // either, the result is null. When both exist, the default is followed by a newline and
        // then the metric text.
        if (p == null)
            return d;
        else
            return d +"\n"+ p;
    }
    
    /**
     * Return the action table headers stored for the metric identifier in the
     * present file.
     * 
     * @param metricID A {@link String} with the metric identifier.  
     * @return An {@link ActionsTableHeader} with the headers for this file.
     */
    public ActionsTableHeader getHeader(String metricID)
    {
        return m_headers.get(metricID);
    }
    
    /*=============================================================================================
      					PRIVATE METHODS
      =============================================================================================*/
    
    /**
     * Parses the actions.xml and generates a HashTable for descriptions
     * and headers.
     *
     * @param actionsDoc An XML document representing the related alerts.  
     * @return Boolean telling that actions.xml was successfully read from the XML
     *                 file <code>true</code>, <code>false</code> otherwise.
     */
    private boolean _generateHashTable(XMLDocument  actionsDoc)
    {
        XMLElement rootElem;
        XMLElement metricsElem;
        XMLElement metricElem;
        String title;
        
        try 
        {   
            // get root element
            rootElem = (XMLElement)actionsDoc.getElementsByTagName(ROOT_TAG).item(0);         
            // get metrics elem
            metricsElem = (XMLElement)rootElem.getElementsByTagName(METRICS_TAG).item(0);
           
            // get the Metrics collection
            NodeList metricNodes = metricsElem.getElementsByTagName(METRIC_TAG);
                        
            // for all Metric nodes found
            m_descriptions = new HashMap<String, String>();
            m_headers = new HashMap<String, ActionsTableHeader >();
            ActionsTableHeader header = null;
            for (int i = 0; i < metricNodes.getLength(); i++)
            {
                metricElem = (XMLElement)metricNodes.item(i);

                // get metric name attribute
                title = metricElem.getAttribute(METRIC_ID_ATTRIB);
    			
                // Save metricID/ description
                org.w3c.dom.Node desc = metricElem.getChildrenByTagName(DESCRIPTION_TAG).item(0);
                String description;
                if (desc==null || desc.getFirstChild()==null)
                {
                    description="";
                }
                else
                {
                    // Only the first child node is taken, so a description split into several text
                    // or CDATA nodes is cut short.
                    description = desc.getChildNodes().item(0).getNodeValue();
                }
                m_descriptions.put(title, description);

                
                // Save headers for metricID
                header = new ActionsTableHeader();

			    org.w3c.dom.Node headersNode = metricElem.getChildrenByTagName(HEADERS_TAG).item(0);
			    // A metric with no headers still gets an entry holding ten empty headers, so
			    // getHeader returns non-null for every parsed metric.
			    if (headersNode == null || headersNode.getNodeType() != Node.ELEMENT_NODE)
			    {
			        m_headers.put(title, header);
			        continue;
			    }
			    
		        XMLElement headersElem = (XMLElement)headersNode;
			    org.w3c.dom.Node subHeaderNode; 
		        // Headers are read from the tags item1 to item10, which go into positions 0 to 9.
		        // Any higher numbers are ignored.
		        for (int idx=0; idx < 10; idx++)
		        {
		            NodeList nl = headersElem.getChildrenByTagName(ITEMi_TAG + (idx+1));
		            if (nl == null || nl.item(0)==null) continue;
		            else subHeaderNode = nl.item(0).getChildNodes().item(0);
		            
		            if (subHeaderNode != null)
		                header.setHeader(idx, ((XMLText)subHeaderNode).getText());
		        }

		        // The value element is required once a headers element exists; if it is missing,
		        // the exception fails the whole parse.
		        subHeaderNode = headersElem.getChildrenByTagName(VALUE_TAG).item(0).getChildNodes().item(0);
		        if (subHeaderNode != null)
		            header.Value = ((XMLText)subHeaderNode).getText();
		        
		        m_headers.put(title, header);
            }    
        }
        catch (Exception e)
        {
			rLogger.finer("356042: Error interpreting actions.xml file: " + e.getMessage(), e);
            return false;
        }
        
        return true;
    }
}

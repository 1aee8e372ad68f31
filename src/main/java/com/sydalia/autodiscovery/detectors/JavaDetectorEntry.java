package com.sydalia.autodiscovery.detectors;

import com.sydalia.shared.util.xml.XmlUtility;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * This is used to wrap the configuration of a java detector. Holds the information about the java detector in an xml configuration file:
 * the responseType attribute and an optional params child holding param elements.
 */
public class JavaDetectorEntry extends AbstractDetectorEntry
{
    
    private static final String RESPONSE_TYPE = "responseType";
    private static final String PARAMS = "params";
    private static final String PARAM = "param";
    private static final String CLASS_NAME = "class";

    private String m_responseType;
    private List<String> m_params = new ArrayList<String>();
    /**
     * Cached prototype, created lazily under a lock on this entry by DetectorsFactory and then
     * cloned for each caller.
     */
    private Detector m_detector;
    
    /**
     * Constructor from an xml element.
     * 
     * @param xmlElement
     *            The element to be initialized from.
     */
    public JavaDetectorEntry(Element xmlElement)
    {
        super(xmlElement);
    }

    public void setDetector(Detector detector)
    {
        m_detector = detector;
    }

    /**
     * Getter for the response type.
     * 
     * @return The response type.
     */
    public String getResponseType()
    {
        return m_responseType;
    }

    /**
     * Getter for the detector.
     * 
     * @return The detector.
     */
    public Detector getDetector()
    {
        return m_detector;
    }

    /**
     * Getter for the parameters.
     * 
     * @return The parameters.
     */
    public List<String> getParams()
    {
        return m_params;
    }

    public void init(Element detectorElement)
    {
        super.init(detectorElement);
        
        // The responseType attribute is required; if it is missing, getAttribute returns null and
        // this throws a NullPointerException.
        m_responseType = detectorElement.getAttribute(RESPONSE_TYPE).getValue();
        
        Element params = detectorElement.getChild(PARAMS);
        if (params != null)
        {
            List<Element> paramList = XmlUtility.getChildren(params, PARAM);
            for (int i = 0; i < paramList.size(); i++)
            {
                Element param = paramList.get(i);
                m_params.add(param.getText());
            }
        }
    }
    
    /**
     * A shallow clone, so the copy shares the params list and the cached detector with the
     * original.
     */
    public Object clone() throws CloneNotSupportedException
    {
        return (JavaDetectorEntry) super.clone();
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer(super.toString());
        buffer.append("\nResponse type:" + m_responseType);
        buffer.append("\nParameters:" + m_params);
        buffer.append("\nDetector:" + m_detector);
        return buffer.toString();
    }

    public String getClassAttributeName()
    {
        return CLASS_NAME;
    }

}

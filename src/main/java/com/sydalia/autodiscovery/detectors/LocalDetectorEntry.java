package com.sydalia.autodiscovery.detectors;

import org.jdom.Element;

/**
 * Wraps the local detector configuration entry. The configuration is held inside a local detectors configuration xml file, with the
 * parser class in the i3ParserClass attribute and the legacy message code in the legacyMessageCode attribute.
 */
public class LocalDetectorEntry extends AbstractDetectorEntry
{
    
    /**
     * Not used by this class; the parser class is read from the i3ParserClass attribute.
     */
    static final String ADT_PARSER_CLASS = "ADTParserClass";
    static final String I3_PARSER_CLASS = "i3ParserClass";
    static final String LEGACY_MESSAGE_CODE = "legacyMessageCode";

  

    private String m_legacyMessageCode;

    /**
     * 
     * @param xmlElement
     */
    public LocalDetectorEntry(Element xmlElement)
    {
        super(xmlElement);
        // The legacyMessageCode attribute is required; if it is missing, construction fails with a
        // NullPointerException.
        m_legacyMessageCode = xmlElement.getAttribute(LEGACY_MESSAGE_CODE).getValue();
    }

    public String getClassAttributeName()
    {
        return I3_PARSER_CLASS;
    }

    /**
     * Getter for the legacy message code.
     * 
     * @return The legacy message code.
     */
    public String getLegacyMessageCode()
    {
        return m_legacyMessageCode;
    }

}

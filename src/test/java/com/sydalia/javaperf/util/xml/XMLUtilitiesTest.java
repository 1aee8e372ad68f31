package com.sydalia.javaperf.util.xml;

import static org.junit.Assert.*;

import org.junit.Test;

public class XMLUtilitiesTest {

    @Test
    public void parseXmlKeepsNonAsciiTextWhateverTheDeclaredEncoding() throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><a>caf\u00e9</a>";
        assertEquals("caf\u00e9", XMLUtilities.parseXml(xml).getDocumentElement().getTextContent());
    }
}

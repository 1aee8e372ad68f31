package com.sydalia.javaperf.util.xml.xpath;

import static org.junit.Assert.*;

import com.sydalia.javaperf.util.xml.XMLUtilities;

import org.junit.Test;
import org.w3c.dom.Document;

public class JaxenXPathHelperTest {

    @Test
    public void evaluateAsStringOnNodeReturnsTheSelectedText() throws Exception {
        Document doc = XMLUtilities.parseXml("<a><b>x</b></a>");
        assertEquals("x", new JaxenXPathHelper().evaluateAsString(doc, "/a/b"));
    }
}

package com.sydalia.shared.util.xml;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XmlUtilityTest {

    @Test
    public void anEscapedAmpersandIsDecodedOnlyOnce() {
        assertEquals("a &lt; b & c", XmlUtility.xmlDecoder("a &amp;lt; b &amp; c"));
    }
}

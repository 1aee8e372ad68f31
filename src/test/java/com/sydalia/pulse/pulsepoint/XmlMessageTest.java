package com.sydalia.pulse.pulsepoint;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class XmlMessageTest {

    private static Element parse(String xml) throws Exception {
        return new SAXBuilder().build(new StringReader(xml)).getRootElement();
    }

    @Test
    public void resampleReplyCarriesNodeAndIndicatorNamesSafely() throws Exception {
        Element ok = parse(XmlMessage.resampleReplyXml("db <1> & \"prod\"", "cpu]]>busy", 0));
        assertEquals("response", ok.getName());
        assertEquals("101", ok.getAttributeValue("id"));
        assertEquals("db <1> & \"prod\"", ok.getAttributeValue("node_id"));
        assertEquals("cpu]]>busy", ok.getAttributeValue("indicator_id"));

        Element disabled = parse(XmlMessage.resampleReplyXml("n", "i", 1)).getChild("error");
        assertEquals("requester is disabled", disabled.getAttributeValue("description"));
        Element unknown = parse(XmlMessage.resampleReplyXml("n", "i", 7)).getChild("error");
        assertEquals("7", unknown.getAttributeValue("code"));
        assertEquals("unknown error code", unknown.getAttributeValue("description"));
    }

    @Test
    public void stopAndKeepAliveRepliesUseTheirTransactionIds() throws Exception {
        assertEquals("2001", parse(XmlMessage.stopReplyXml(0)).getChild("request").getAttributeValue("id"));
        assertEquals("2000", parse(XmlMessage.stopReplyXml(1)).getChild("error").getAttributeValue("id"));
        assertEquals("3000", parse(XmlMessage.keepAliveReplyXml(0)).getChild("request").getAttributeValue("id"));
        assertEquals("keep alive failed", parse(XmlMessage.keepAliveReplyXml(2)).getChildText("error"));
    }

    @Test
    public void escapesMarkupInParameterValues() {
        assertEquals("a&#38;b&#60;c&#34;d&#93;&#93;&#62;", XmlMessage.repSpecial("a&b<c\"d]]>"));
        assertEquals("<x v=\"NULL\" w=\"5.0\"/>",
                     XmlMessage.repParam(XmlMessage.repParam("<x v=\"@V\" w=\"@W\"/>", "@V", (String) null), "@W", 5.0));
    }
}

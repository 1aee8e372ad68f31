package com.sydalia.oracle.shared;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

import com.sydalia.shared.util.communication.ServerClassDataInterface;

public class FlatenXMLTest {

    /** The request as the communication layer hands it to a server class. */
    private static final class Request implements ServerClassDataInterface {
        final Document xml;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Request(String xml) throws Exception {
            this.xml = new SAXBuilder().build(new StringReader(xml));
        }

        public String getServiceId() { return "flaten-xml"; }
        public Document getXml() { return xml; }
        public InputStream getInputStream() { throw new UnsupportedOperationException(); }
        public void putXml(Document doc) { throw new UnsupportedOperationException(); }
        public OutputStream getOutputStream() { return out; }
        public String getVersion() { return "1"; }
    }

    @Test
    public void answersWithOneDottedPathLinePerLeafElement() throws Exception {
        Request request = new Request("<response><instance><sid> PROD </sid>"
            + "<host><name>db1</name><port>1521</port></host></instance>"
            + "<status>ok</status><note/></response>");

        new FlatenXML().serverClassFunction(request);

        String sep = System.lineSeparator();
        assertEquals("instance.sid PROD" + sep
                   + "instance.host.name db1" + sep
                   + "instance.host.port 1521" + sep
                   + "status ok" + sep
                   + "note " + sep, request.out.toString("UTF-8"));
    }
}

package com.sydalia.shared.util.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.infra.files.FilesRequestsHandler;
import com.sydalia.infra.license.LicensesHandlerStreaming;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.ServerClassDataInterface;

public class RequestsTest {

    @ClassRule
    public static TemporaryFolder root = new TemporaryFolder();

    private static String s_previousRoot;

    @BeforeClass
    public static void productRootInATemporaryFolder() {
        // the loggers write under the product root: a temporary folder here; they use their
        // local settings instead of waiting for the registry
        s_previousRoot = CommunicationRootFolder.getRootFolder();
        System.setProperty("logging.uselocal", "true");
        CommunicationRootFolder.setRootFolder(root.getRoot().getPath());
    }

    @AfterClass
    public static void restoreProductRoot() {
        CommunicationRootFolder.setRootFolder(s_previousRoot);
    }

    private static Document xml(String text) throws Exception {
        return new SAXBuilder().build(new StringReader(text));
    }

    /** The message as the communication server hands it to a service. */
    private static class Message implements ServerClassDataInterface {
        private final Document m_in;
        private Document m_out;
        private final ByteArrayOutputStream m_stream = new ByteArrayOutputStream();

        Message(Document in) {
            m_in = in;
        }
        public String getServiceId() { return "test"; }
        public Document getXml() { return m_in; }
        public InputStream getInputStream() { return new ByteArrayInputStream(new byte[0]); }
        public void putXml(Document doc) { m_out = doc; }
        public OutputStream getOutputStream() { return m_stream; }
        public String getVersion() { return "1"; }
    }

    @Test
    public void eachRequestOfAMessageGetsItsOwnResponseAndFailuresStayInTheirResponse() throws Exception {
        Requests requests = new Requests(xml(
                "<requests name='files'>"
                + "<request type='no-such-request' id='1'/>"
                + "<request type='files-list' id='2'/>"
                + "</requests>"), new FilesRequestsHandler(), null);
        requests.invoke();

        Element responses = requests.getReturnedXml().getRootElement();
        assertEquals(Requests.RESPONSES, responses.getName());
        assertEquals("files", responses.getAttributeValue("name"));
        List<?> list = responses.getChildren(Request.RESPONSE);
        assertEquals(2, list.size());

        Element unknown = (Element) list.get(0);
        assertEquals("no-such-request", unknown.getAttributeValue("type"));
        assertEquals("1", unknown.getAttributeValue("id"));
        assertTrue(unknown.getChild("error").getChildText("description").contains("no-such-request"));

        // a served type whose mandatory path is missing
        Element filesList = (Element) list.get(1);
        assertEquals("2", filesList.getAttributeValue("id"));
        assertTrue(filesList.getChild("error").getChildText("description").contains("path"));
        assertNull(requests.getReturnedStream());
    }

    @Test
    public void aRequestBuiltTwiceKeepsItsParameters() throws Exception {
        RequestorRequest request = new RequestorRequest("files-list", xml("<data><path>logs</path></data>").getRootElement());

        assertEquals("logs", request.toXml().getChildText("path"));
        assertEquals("logs", request.toXml().getChildText("path"));
    }

    @Test
    public void aMessageWithoutXmlIsAnsweredWithAnError() {
        Requests requests = new Requests(null, null, null);
        requests.invoke();
        assertNotNull(requests.getReturnedXml().getRootElement().getChild("error"));
    }

    @Test
    public void aStreamingServiceWritesItsResponsesToTheOutput() throws Exception {
        Message message = new Message(xml(
                "<requests><request type='check-product-license' id='7'><product-type>PW</product-type></request></requests>"));
        new LicensesHandlerStreaming().serverClassFunction(message);

        assertNull(message.m_out);
        Element responses = xml(message.m_stream.toString("UTF-8")).getRootElement();
        Element response = responses.getChild(Request.RESPONSE);
        assertEquals("check-product-license", response.getAttributeValue("type"));
        assertEquals("7", response.getAttributeValue("id"));
        // the licence check refuses a request that does not name the installation
        assertEquals("11270", response.getChild("error").getChildText("code"));
    }
}

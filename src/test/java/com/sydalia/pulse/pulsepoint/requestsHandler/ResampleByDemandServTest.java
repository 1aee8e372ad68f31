package com.sydalia.pulse.pulsepoint.requestsHandler;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.jdom.Document;
import org.junit.Test;

import com.sydalia.shared.util.communication.ServerClassDataInterface;

public class ResampleByDemandServTest {

    /** The request as the communication layer hands it to a server class. */
    private static final class Request implements ServerClassDataInterface {
        final byte[] in;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Request(String xml) throws Exception {
            this.in = xml.getBytes("UTF-8");
        }

        public String getServiceId() { return "resample-by-demand"; }
        public Document getXml() { throw new UnsupportedOperationException(); }
        public InputStream getInputStream() { return new ByteArrayInputStream(in); }
        public void putXml(Document doc) { throw new UnsupportedOperationException(); }
        public OutputStream getOutputStream() { return out; }
        public String getVersion() { return "1"; }
    }

    @Test
    public void requestWithoutMetricIdGetsAnErrorRowset() throws Exception {
        Request request = new Request("<root product=\"OR\"><request id=\"1\" type=\"id-id\">"
            + "<instance-id>5</instance-id><installation-id>7</installation-id></request></root>");

        new ResampleByDemandServ().serverClassFunction(request);

        String response = request.out.toString("UTF-8");
        assertTrue(response, response.contains("<rowset id=\"1\"><error><code>704</code>"));
    }
}

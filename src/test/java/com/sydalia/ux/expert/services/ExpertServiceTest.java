package com.sydalia.ux.expert.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.acegisecurity.context.SecurityContextHolder;
import org.acegisecurity.providers.UsernamePasswordAuthenticationToken;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.nuf.model.IDataModel;
import com.sydalia.nuf.model.ModelMetaData;
import com.sydalia.nuf.security.User;
import com.sydalia.nuf.services.communication.RemoteRequest;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.ux.expert.web.UserPreferences;

/**
 * The UX expert service serves a dashboard's data model: made up rows in mock mode, otherwise the
 * station's answer, kept in a cache per data model class, user and request payload. The station is asked
 * through the main listener named by the site configuration: here a loopback socket.
 */
public class ExpertServiceTest {

    private static final String NS = ExpertServiceTest.class.getName() + "$";

    /** A dashboard data model with one list of rows, named like the station API's generated models. */
    public static class Dashboard implements IDataModel {
        private ArrayList<Cpu> cpu;
        private ModelMetaData metaData;
        private ModelMetaData cpuMetaData;

        public ArrayList<Cpu> getCpu() { return cpu; }
        public void setCpu(ArrayList<Cpu> cpu) { this.cpu = cpu; }
        public void setMetadata_Cpu(ModelMetaData m) { cpuMetaData = m; }
        public void setModelMetaData(ModelMetaData m) { metaData = m; }
        public void setMissingFieldInResponse(String missingFields) { }
    }

    /** A row of the dashboard. */
    public static class Cpu {
        private String name;
        private Double load;
        private Date time;

        public void setName(String name) { this.name = name; }
        public void setLoad(Double load) { this.load = load; }
        public void setTime(Date time) { this.time = time; }
    }

    private static RemoteRequest request(String payload, String correlationId) {
        RemoteRequest req = new RemoteRequest();
        req.setPayload(payload);
        req.setCorrelationId(correlationId);
        return req;
    }

    private static Dashboard ask(String payload) {
        return (Dashboard) service().getStationDataModel(request(payload, "Cpu"), null, "getTest",
                Dashboard.class.getName(), NS, "ux-test.jar");
    }

    /**
     * The main listener on the loopback address, named by the site configuration: it takes one
     * request and sends back the given reply, in the listener's HTTP/1.0 dialect.
     */
    private static class Listener extends Thread {
        final ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final String reply;
        volatile String request;

        /** The station's answer, followed by the listener's trailer. */
        static Listener answering(String xml) throws IOException {
            return new Listener("HTTP/1.0 200 OK\r\nRETURNED_XML_LEN: 0\r\n\r\n" + xml + "LiStEnEr");
        }

        /** The listener's reply when the request failed. */
        static Listener failing(String status) throws IOException {
            return new Listener(status + "\r\n\r\nInternal Server Error Occured\r\n");
        }

        private Listener(String reply) throws IOException {
            this.reply = reply;
            setDaemon(true);
            start();
            SiteConfigParms.manualUpdate("127.0.0.1", socket.getLocalPort(), "ux-test-host");
        }

        @Override
        public void run() {
            try (ServerSocket server = socket; Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                ByteArrayOutputStream header = new ByteArrayOutputStream();
                while (!header.toString("ISO-8859-1").endsWith("\r\n\r\n") && header.size() < 10000) {
                    header.write(in.read());
                }
                Matcher length = Pattern.compile("Content-length: (\\d+)").matcher(header.toString("ISO-8859-1"));
                byte[] content = new byte[length.find() ? Integer.parseInt(length.group(1)) : 0];
                for (int off = 0, n; off < content.length && (n = in.read(content, off, content.length - off)) > 0; off += n) { }
                request = header.toString("ISO-8859-1") + new String(content, StandardCharsets.UTF_8);
                OutputStream out = s.getOutputStream();
                out.write(reply.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                request = e.toString();
            }
        }
    }

    private static ExpertService service() {
        ExpertService service = new ExpertService();
        service.requestCache = new RequestCache();
        service.userPreferences = new UserPreferences();
        service.setMode("normal");
        return service;
    }

    @ClassRule
    public static TemporaryFolder root = new TemporaryFolder();

    private static String s_previousRoot;

    @BeforeClass
    public static void productRootInATemporaryFolder() throws IOException {
        // the loggers write under the product root: a temporary folder here; they use their
        // local settings instead of waiting for the registry
        s_previousRoot = CommunicationRootFolder.getRootFolder();
        System.setProperty("logging.uselocal", "true");
        CommunicationRootFolder.setRootFolder(root.getRoot().getPath());
        CommunicationConsts.reset();
        // the listener settings: a connect timeout, plain (unencrypted) streams, and requests for a
        // product routed through the main listener rather than straight to the product's server
        File etc = new File(CommunicationConsts.PATH_CONFIG);
        new File(etc, "crypt").mkdirs();
        Files.write(new File(etc, "client.xml").toPath(),
                "<parameters><parameter name=\"connect-timeout\" value=\"2000\"/></parameters>".getBytes("UTF-8"));
        Files.write(new File(etc, "crypt/crypt.xml").toPath(),
                "<crypt-config reload=\"3600000\"><crypt type=\"none\"/></crypt-config>".getBytes("UTF-8"));
        Files.write(new File(etc, "disable_direct_routing").toPath(), "disable".getBytes("UTF-8"));
    }

    @AfterClass
    public static void restoreProductRoot() {
        CommunicationRootFolder.setRootFolder(s_previousRoot);
        CommunicationConsts.reset();
        SiteConfigParms.clearCache();
    }

    @Before
    public void logIn() {
        User user = new User("alice", "pw");
        user.setUserId("17");
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(user, "pw"));
    }

    @After
    public void logOut() {
        SecurityContextHolder.clearContext();
    }

    @Test
    public void requestsToTheStationCarryTheLoggedInUser() throws Exception {
        assertEquals("<request product=\"OR\"><query id=\"a\" /><login-user-id>17</login-user-id></request>",
                ExpertService.addloginUserIdToRequest("<?xml version=\"1.0\"?><request product=\"OR\"><query id=\"a\"/></request>"));
        // a request that already names a user is sent with the logged-in user instead
        assertEquals("<request><login-user-id>17</login-user-id></request>",
                ExpertService.addloginUserIdToRequest("<request><login-user-id>5</login-user-id></request>"));
        assertNull(ExpertService.addloginUserIdToRequest(null));
    }

    @Test
    public void mockModeServesTwentyMadeUpRowsPerListOfTheCorrelationId() {
        ExpertService service = service();
        service.setMode("mock");
        assertEquals("mock", service.getMode());

        long before = System.currentTimeMillis();
        Dashboard model = (Dashboard) service.getStationDataModel(request("<request/>", "Cpu"), null, "getTest",
                Dashboard.class.getName(), NS, "ux-test.jar");

        assertEquals(20, model.getCpu().size());
        Cpu row = model.getCpu().get(3);
        assertEquals("3", row.name);
        assertTrue(row.load >= 0 && row.load < 100);
        // each row is a quarter of an hour later than the one before
        assertTrue(row.time.getTime() >= before + 3 * 15 * 60 * 1000L);
        assertTrue(row.time.getTime() < System.currentTimeMillis() + 3 * 15 * 60 * 1000L + 1);
        assertTrue(service.requestCache.cacheMap.isEmpty());
    }

    @Test
    public void answersAreCachedPerPayloadUnlessTheClientAsksOtherwise() {
        ExpertService service = service();
        // a request the station cannot be asked: the model carries the error
        RemoteRequest req = request("<request product=\"OR\"", "Cpu");
        Dashboard first = (Dashboard) service.getStationDataModel(req, null, "getTest", Dashboard.class.getName(), NS, "ux-test.jar");
        assertEquals("-1", first.metaData.getErrorCode());
        assertEquals("General exception occured", first.metaData.getErrorMessage());
        assertEquals(1, service.requestCache.cacheMap.size());

        assertSame(first, service.getStationDataModel(request("<request product=\"OR\"", "Cpu"), null, "getTest",
                Dashboard.class.getName(), NS, "ux-test.jar"));

        RemoteRequest noCache = request("<request product=\"OR\"", "Cpu");
        noCache.setNoCacheFromInit(Boolean.TRUE);
        IDataModel fresh = service.getStationDataModel(noCache, null, "getTest", Dashboard.class.getName(), NS, "ux-test.jar");
        assertNotSame(first, fresh);

        RemoteRequest clear = request("<request product=\"SQ\"", "Cpu");
        clear.setClearCache(true);
        service.getStationDataModel(clear, null, "getTest", Dashboard.class.getName(), NS, "ux-test.jar");
        assertEquals("clearing empties the whole cache before the request is stored", 1, service.requestCache.cacheMap.size());
        assertNotSame(fresh, service.getStationDataModel(request("<request product=\"OR\"", "Cpu"), null, "getTest",
                Dashboard.class.getName(), NS, "ux-test.jar"));
    }

    @Test
    public void anotherUserSendingTheSamePayloadGetsTheStationsAnswerForThemselves() throws Exception {
        ExpertService service = service();
        String answer = "<response><rowsets><rowset><row id=\"1\"><name>db1</name></row></rowset></rowsets></response>";
        Listener station = Listener.answering(answer);
        IDataModel alices = service.getStationDataModel(request("<request product=\"OR\"/>", "Cpu"), null, "getTest",
                Dashboard.class.getName(), NS, "ux-test.jar");
        station.join(2000);

        User bob = new User("bob", "pw");
        bob.setUserId("18");
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(bob, "pw"));
        station = Listener.answering(answer);
        IDataModel bobs = service.getStationDataModel(request("<request product=\"OR\"/>", "Cpu"), null, "getTest",
                Dashboard.class.getName(), NS, "ux-test.jar");
        station.join(2000);

        assertTrue(String.valueOf(station.request), String.valueOf(station.request).contains("<login-user-id>18</login-user-id>"));
        assertNotSame(alices, bobs);
    }

    @Test
    public void aDashboardWhoseDataModelIsNotInstalledGetsNoModel() {
        assertNull(service().getOracleDashboardModel(request("<request/>", "Cpu"), null));
    }

    @Test
    public void aStationAnswerFillsTheDashboardsRowsColumnsAndListMetadata() throws Exception {
        Listener station = Listener.answering("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<response>\n <rowsets>\n  <rowset>\n"
                + "   <rowset-info><total-rows>2</total-rows><more-rows>true</more-rows></rowset-info>\n"
                + "   <row id=\"1\"><name>db1</name><load>12.5</load><time>2026-12-12 10:15:30.7</time></row>\n"
                + "   <row id=\"2\"><name>db2</name><load>N/A</load><time></time></row>\n"
                + "  </rowset>\n </rowsets>\n</response>\n");

        Dashboard model = ask("<request product=\"OR\"><query id=\"cpu\"/></request>");
        station.join(2000);

        // the query went to the product through the main listener, naming the logged-in user
        String sent = String.valueOf(station.request);
        assertTrue(sent, sent.contains("TARGET=/product_n_code/OR&"));
        assertTrue(sent, sent.contains("<query id=\"cpu\" /><login-user-id>17</login-user-id>"));

        assertEquals(2, model.getCpu().size());
        Cpu first = model.getCpu().get(0), second = model.getCpu().get(1);
        assertEquals("db1", first.name);
        assertEquals(Double.valueOf(12.5), first.load);
        // fractions of a second are dropped
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-12 10:15:30"), first.time);
        assertEquals("db2", second.name);
        assertTrue("a missing number is NaN", second.load.isNaN());
        assertNull("an empty date is left unset", second.time);

        assertEquals("0", model.cpuMetaData.getErrorCode());
        assertEquals(Long.valueOf(2), model.cpuMetaData.getTotalRows());
        assertEquals(Boolean.TRUE, model.cpuMetaData.getMoreRows());
        assertNull("no error for the whole model", model.metaData);
    }

    @Test
    public void stationAndConnectionErrorsReachTheDashboardAsErrorCodes() throws Exception {
        // the station answers, but the query failed there: the list is empty and carries the error
        Listener station = Listener.answering("<response><rowsets><rowset>"
                + "<rowset-info><total-rows>0</total-rows></rowset-info>"
                + "<error><code>17734</code><description>instance down</description>"
                + "<parameters><parameter name=\"instance\" value=\"ORCL\"/></parameters></error>"
                + "</rowset></rowsets></response>");
        Dashboard failed = ask("<request product=\"OR\"><query id=\"cpu\"/></request>");
        station.join(2000);
        assertTrue(failed.getCpu().isEmpty());
        assertEquals("17734", failed.cpuMetaData.getErrorCode());
        assertEquals("instance down", failed.cpuMetaData.getErrorDetails());
        assertArrayEquals(new String[] {"instance"}, failed.cpuMetaData.getParamNames());
        assertArrayEquals(new String[] {"ORCL"}, failed.cpuMetaData.getParamValues());

        // the listener refuses the request: 7100 for a product, 7103 for the infrastructure
        station = Listener.failing("HTTP/1.0 500 ERROR");
        ModelMetaData refused = ask("<request product=\"OR\"><query id=\"cpu\"/></request>").metaData;
        station.join(2000);
        assertEquals("7100", refused.getErrorCode());
        assertArrayEquals(new String[] {"product"}, refused.getParamNames());
        assertArrayEquals(new String[] {"OR"}, refused.getParamValues());
        station = Listener.failing("HTTP/1.0 500 ERROR");
        assertEquals("7103", ask("<request product=\"IN\"><query id=\"cpu\"/></request>").metaData.getErrorCode());
        station.join(2000);


        // nobody listens at the configured address: 7106 for a product, 7102 for the infrastructure
        int closedPort;
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = probe.getLocalPort();
        }
        SiteConfigParms.manualUpdate("127.0.0.1", closedPort, "ux-test-host");
        ModelMetaData unreachable = ask("<request product=\"OR\"><query id=\"cpu\"/></request>").metaData;
        assertEquals("7106", unreachable.getErrorCode());
        assertArrayEquals(new String[] {"OR"}, unreachable.getParamValues());
        assertEquals("7102", ask("<request product=\"IN\"><query id=\"cpu\"/></request>").metaData.getErrorCode());
    }
}

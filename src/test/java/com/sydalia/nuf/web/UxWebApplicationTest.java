package com.sydalia.nuf.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import nuf.sapui.processchains.model.sapui_processchains__dataModel;
import nuf.sapui.processchains.model.sapui_processchains_instance_details;
import nuf.tpm.dashboard.model.tpm_dashboard__dataModel;
import nuf.tpm.dashboard.model.tpm_dashboard_nodes;

import org.apache.catalina.startup.Catalina;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.infra.encryption.methods.EncryptionMethodI3Internal;
import com.sydalia.nuf.services.communication.RemoteRequest;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.ux.timeFrame.service.TimeFrameServiceResponse;

import flex.messaging.io.SerializationContext;
import flex.messaging.io.amf.ActionContext;
import flex.messaging.io.amf.ActionMessage;
import flex.messaging.io.amf.AmfMessageDeserializer;
import flex.messaging.io.amf.AmfMessageSerializer;
import flex.messaging.io.amf.MessageBody;
import flex.messaging.messages.AcknowledgeMessage;
import flex.messaging.messages.ErrorMessage;
import flex.messaging.messages.RemotingMessage;
import flex.messaging.validators.ClassDeserializationValidator;

/**
 * The /ux web application as the site ships it (products/gui/website/tomcat: the web server's
 * conf/ and webapps/ux), started the way conf/server.xml describes: the sign-in, the screens' pages and the
 * remoting destinations over AMF. The framework server is a loopback listener that answers the
 * requests the application sends with the data of a site with one user, alice.
 */
public class UxWebApplicationTest {

    private static final String WEBSITE = "site/products/gui/website/tomcat";

    @ClassRule
    public static TemporaryFolder root = new TemporaryFolder();

    private static String s_previousRoot;
    private static Catalina s_catalina;
    private static String s_base;
    private static Framework s_framework;

    /**
     * The framework server's listener: takes each request in the listener's HTTP/1.0 dialect and
     * answers it by the request it holds.
     */
    private static class Framework extends Thread {
        final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));

        Framework() throws IOException {
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            while (!socket.isClosed()) {
                try (Socket s = socket.accept()) {
                    InputStream in = s.getInputStream();
                    ByteArrayOutputStream header = new ByteArrayOutputStream();
                    while (!header.toString("ISO-8859-1").endsWith("\r\n\r\n") && header.size() < 10000) {
                        header.write(in.read());
                    }
                    Matcher length = Pattern.compile("Content-length: (\\d+)").matcher(header.toString("ISO-8859-1"));
                    byte[] content = new byte[length.find() ? Integer.parseInt(length.group(1)) : 0];
                    for (int off = 0, n; off < content.length && (n = in.read(content, off, content.length - off)) > 0; off += n) { }
                    byte[] xml = answer(new String(content, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    OutputStream out = s.getOutputStream();
                    out.write(("HTTP/1.0 200 OK\r\nRETURNED_XML_LEN: " + xml.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    out.write(xml);
                    out.write("LiStEnEr".getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (Exception e) {
                    // closed at the end of the tests
                }
            }
        }

        static String answer(String request) throws Exception {
            if (request.contains("<predefined-request")) {
                // the framework database: this machine is the main server's (server 1, its main installation 1)
                return "<queries><rowset><row><SERVER_ID>1</SERVER_ID><INSTALLATION_ID>1</INSTALLATION_ID></row></rowset></queries>";
            }
            if (request.contains("<user command=\"login\">")) {
                String password = new I3Encrypt().decrypt(between(request, "<password>", "</password>"));
                if (request.contains("<username>alice</username>") && password.equals("s3cret")) {
                    return "<root><response id=\"100\" desc=\"user login\"><reports><username>alice</username>"
                            + "<general-details><USER_ID>17</USER_ID><I3_ADMINISTRATOR>true</I3_ADMINISTRATOR>"
                            + "<gmt-time>0</gmt-time></general-details></reports></response></root>";
                }
                return "<root><response id=\"100\" desc=\"user login\"><error><code>11204</code>"
                        + "<description>Wrong user name or password</description></error></response></root>";
            }
            if (request.contains("type=\"get-ui-resources\"")) {
                return "<responses><response><resources><consts/><product/></resources></response></responses>";
            }
            if (request.contains("type=\"__session_start\"")) {
                return "<responses><response><session-id>s1</session-id></response></responses>";
            }
            if (request.contains("type=\"get-instances\"") && request.contains("<TECHNOLOGY_CODE>SP</TECHNOLOGY_CODE>")) {
                return "<responses><response><rowset><row><INSTANCE_NAME>BW1</INSTANCE_NAME><INSTANCE_SERVER_NAME>sapsrv</INSTANCE_SERVER_NAME>"
                        + "<PROXY_ID>1</PROXY_ID><INSTANCE_ID>5</INSTANCE_ID><INSTANCE_ID_IN_PROXY>5</INSTANCE_ID_IN_PROXY></row></rowset></response></responses>";
            }
            if (request.contains("path=\"/main/registry_proxies/proxy1/registry/instances/sap/sapsrv/BW1\"")) {
                return "<response><get id=\"1\"><BW1><general><sid>BW1</sid><username>bi</username><is-bi>true</is-bi></general></BW1></get></response>";
            }
            if (request.contains("path=\"/registry/products/infrastructure/main/details/host\"")) {
                return "<response><get id=\"901\"><host>localhost</host></get></response>";
            }
            if (request.contains("type=\"get-environments\"") && request.contains("<login-user-id>17</login-user-id>")) {
                return "<responses><response><rowset><row><ENV_ID>3</ENV_ID><ENV_NAME>Payroll</ENV_NAME></row></rowset></response></responses>";
            }
            if (request.contains("type=\"get-nodes-by-filter\"") && request.contains("<login-user-id>17</login-user-id>")) {
                return "<responses><response><row><PROXY_ALIAS>main</PROXY_ALIAS><PROXY_ID>1</PROXY_ID>"
                        + "<PROXY_URL>http://localhost</PROXY_URL></row></response></responses>";
            }
            // anything else (registry values the site doesn't have, the session's end): an empty answer
            return "<response/>";
        }
    }

    private static String between(String text, String start, String end) {
        int from = text.indexOf(start) + start.length();
        return text.substring(from, text.indexOf(end, from));
    }

    @BeforeClass
    public static void startTheWebServer() throws Exception {
        // the product root: a temporary folder with the site's password settings and listener
        // settings (plain streams) and its web server; the framework server's address is the loopback listener
        s_previousRoot = CommunicationRootFolder.getRootFolder();
        System.setProperty("logging.uselocal", "true");
        File site = root.getRoot();
        copy(Paths.get("site/infra"), site.toPath().resolve("infra"));
        copy(Paths.get(WEBSITE, "conf"), site.toPath().resolve("website/conf"));
        copy(Paths.get(WEBSITE, "webapps/ux"), site.toPath().resolve("website/webapps/ux"));
        new File(site, "infra/listener/alias").mkdirs();
        CommunicationRootFolder.setRootFolder(site.getPath());
        CommunicationConsts.reset();
        Files.write(new File(CommunicationConsts.PATH_CONFIG, "disable_direct_routing").toPath(), "disable".getBytes("UTF-8"));
        s_framework = new Framework();
        Files.write(new File(CommunicationConsts.PATH_CONFIG, "i3fp.xml").toPath(), ("<i3fp><address>127.0.0.1</address><hash>ux-test</hash>"
                + "<local-machine>ux-test-host</local-machine><port>" + s_framework.socket.getLocalPort() + "</port></i3fp>").getBytes("UTF-8"));
        SiteConfigParms.clearCache();

        // the site's conf/server.xml on a free port, without its shutdown port
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        Path serverXml = site.toPath().resolve("website/conf/server.xml");
        Files.write(serverXml, new String(Files.readAllBytes(serverXml), StandardCharsets.UTF_8)
                .replace("\"19080\"", "\"" + port + "\"").replace("\"19005\"", "\"-1\"").getBytes(StandardCharsets.UTF_8));
        s_base = "http://localhost:" + port + "/ux/";

        System.setProperty("catalina.home", site.getPath() + "/website");
        System.setProperty("catalina.base", site.getPath() + "/website");
        s_catalina = new Catalina();
        s_catalina.setUseNaming(false);
        s_catalina.setUseShutdownHook(false);
        s_catalina.start();
    }

    @AfterClass
    public static void stopTheWebServer() throws Exception {
        s_catalina.stop();
        s_framework.socket.close();
        CommunicationRootFolder.setRootFolder(s_previousRoot);
        CommunicationConsts.reset();
        SiteConfigParms.clearCache();
    }

    private static void copy(Path from, Path to) throws IOException {
        Files.createDirectories(to.getParent());
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, to.resolve(from.relativize(file).toString()));
            }
        }
    }

    /** The password as the login client sends it: encrypted the framework's internal way. */
    private static String password(String clear) throws Exception {
        return URLEncoder.encode(new EncryptionMethodI3Internal().encrypt(clear), "UTF-8");
    }

    private static HttpClient browser() {
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NEVER).build();
    }

    private static HttpResponse<String> get(HttpClient browser, String page) throws Exception {
        return browser.send(HttpRequest.newBuilder(URI.create(page.startsWith("http") ? page : s_base + page)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    private static HttpResponse<String> post(HttpClient browser, String page, String form) throws Exception {
        return browser.send(HttpRequest.newBuilder(URI.create(s_base + page))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Opens a screen's page as a new user would: sent to the sign-in, signed in, sent back to the page. */
    private static HttpResponse<String> signInAndOpen(HttpClient browser, String page) throws Exception {
        HttpResponse<String> first = get(browser, page);
        assertEquals(302, first.statusCode());
        assertTrue(first.headers().firstValue("Location").get(), first.headers().firstValue("Location").get().startsWith(s_base + "login.do"));
        HttpResponse<String> signIn = post(browser, "j_acegi_security_check", "j_username=alice&j_password=" + password("s3cret"));
        assertEquals(302, signIn.statusCode());
        assertEquals(s_base + page, signIn.headers().firstValue("Location").get());
        HttpResponse<String> screen = get(browser, page);
        assertEquals(screen.body(), 200, screen.statusCode());
        return screen;
    }

    private static HttpClient signedIn() throws Exception {
        HttpClient browser = browser();
        assertEquals(302, post(browser, "j_acegi_security_check", "j_username=alice&j_password=" + password("s3cret")).statusCode());
        return browser;
    }

    /** A remoting call as the Flex client makes it: an AMF request to the my-amf channel's endpoint. */
    private static Object call(HttpClient browser, String destination, String operation, Object... arguments) throws Exception {
        RemotingMessage message = new RemotingMessage();
        message.setDestination(destination);
        message.setOperation(operation);
        message.setBody(arguments);
        message.setMessageId("M1");
        ActionMessage request = new ActionMessage(3);
        request.addBody(new MessageBody("null", "/1", new Object[] {message}));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        AmfMessageSerializer serializer = new AmfMessageSerializer();
        serializer.initialize(new SerializationContext(), bytes, null);
        serializer.writeMessage(request);

        HttpResponse<byte[]> response = browser.send(HttpRequest.newBuilder(URI.create(s_base + "messagebroker/amf"))
                .header("Content-Type", "application/x-amf").POST(HttpRequest.BodyPublishers.ofByteArray(bytes.toByteArray())).build(),
                HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, response.statusCode());
        AmfMessageDeserializer deserializer = new AmfMessageDeserializer();
        SerializationContext context = new SerializationContext();
        ClassDeserializationValidator validator = new ClassDeserializationValidator();
        validator.addAllowClassPattern("com\\.sydalia\\..*");
        validator.addAllowClassPattern("nuf\\..*");
        context.setDeserializationValidator(validator);
        SerializationContext.setSerializationContext(context);
        deserializer.initialize(context, new ByteArrayInputStream(response.body()), null);
        ActionMessage reply = new ActionMessage();
        deserializer.readMessage(reply, new ActionContext());
        Object answer = reply.getBody(0).getData();
        if (answer instanceof ErrorMessage) {
            throw new AssertionError(((ErrorMessage) answer).faultString);
        }
        return ((AcknowledgeMessage) answer).getBody();
    }

    @Test
    public void theLoginPageShowsTheSignIn() throws Exception {
        HttpResponse<String> page = get(browser(), "login.do");
        assertEquals(200, page.statusCode());
        assertTrue(page.body(), page.body().contains("data=\"nuf/flex/login.swf\""));
        assertTrue(page.body(), page.body().contains("flashvars\" value=\"loginErrorMsg=&amp;mainUrl="));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        HttpClient browser = browser();
        HttpResponse<String> signIn = post(browser, "j_acegi_security_check", "j_username=alice&j_password=" + password("wrong"));
        assertEquals(302, signIn.statusCode());
        String location = signIn.headers().firstValue("Location").get();
        assertTrue(location, location.startsWith("/ux/login.do") && location.endsWith("?login_error=1"));
        assertTrue(get(browser, "login.do?login_error=1").body().contains("<p id=\"login-error\">"));
        assertEquals(302, get(browser, "tpm/start.do").statusCode());
    }

    @Test
    public void signingInOpensTheTransactionDashboard() throws Exception {
        String page = signInAndOpen(browser(), "tpm/start.do?lang=de_DE").body();
        assertTrue(page, page.contains("<title>Business Dashboard</title>"));
        assertTrue(page, page.contains("data=\"flex/tpm/main.swf\""));
        assertTrue(page, page.contains("localeChain=de_DE"));
    }

    @Test
    public void signingInOpensTheProcessChainsScreen() throws Exception {
        String page = signInAndOpen(browser(), "sapbw/start.do").body();
        assertTrue(page, page.contains("data=\"flex/sapui/main.swf\""));
        assertTrue(page, page.contains("localeChain=en_US"));
    }

    @Test
    public void signingInOpensTheExpertScreenOfAProductsStation() throws Exception {
        String page = signInAndOpen(browser(), "expert/start.do?product=oracle&station=activity").body();
        assertTrue(page, page.contains("<title>ORACLE</title>"));
        assertTrue(page, page.contains("data=\"oracle/flex/oracle_activity.swf\""));
        assertTrue(page, page.contains("resourceModuleURLs=oracle/flex/oracle_activity_en_US.swf"));
    }

    @Test
    public void anUploadedScreenshotIsServedFromTheReturnedAddress() throws Exception {
        HttpClient browser = signedIn();
        String screenshot = Base64.getEncoder().encodeToString("picture".getBytes(StandardCharsets.UTF_8));
        HttpResponse<String> upload = post(browser, "upload.do", "upload-extention=.png&screenshot=" + screenshot.replace("=", "%3D"));
        assertEquals(200, upload.statusCode());
        assertTrue(upload.body(), upload.body().matches(Pattern.quote(s_base) + "uploads/public/upload\\d+\\.png"));
        assertEquals("picture", get(browser, upload.body()).body());
    }

    @Test
    public void registryServiceAnswersFromTheFrameworksRegistry() throws Exception {
        assertEquals("localhost", call(signedIn(), "registryService", "getRegistryValue", "/registry/products/infrastructure/main/details/host"));
    }

    @Test
    public void timeFrameServiceAnswersAStatisticalTimeFrame() throws Exception {
        TimeFrameServiceResponse frame = (TimeFrameServiceResponse) call(signedIn(), "nufTimeFrameService", "getTimeFrame",
                1000L, 2 * 86400000L, "3", "IN", "T", true, 0L);
        assertEquals("H", frame.getSummaryLevel());
        assertEquals(0L, frame.getFrom());
        assertEquals(2 * 86400000L, frame.getTo());
    }

    @Test
    public void tpmServiceAnswersTheUsersNodes() throws Exception {
        tpm_dashboard__dataModel model = (tpm_dashboard__dataModel) call(signedIn(), "tpmService", "getNodes", new RemoteRequest());
        List<tpm_dashboard_nodes> nodes = model.getNodes();
        assertEquals(1, nodes.size());
        assertEquals("main", nodes.get(0).getNodeName());
        assertEquals("1", nodes.get(0).getNodeId());
    }

    @Test
    public void sapuiServiceAnswersTheBiInstances() throws Exception {
        sapui_processchains__dataModel model = (sapui_processchains__dataModel) call(signedIn(), "sapuiService",
                "sendSapBiInstanceRequest", new RemoteRequest());
        sapui_processchains_instance_details instance = model.getInstance_details().get(0);
        assertEquals("BW1", instance.getName());
        assertEquals("BW1", instance.getSapSid());
    }

    @Test
    public void expertServiceAnswersTheEnvironmentsWithTheSignedInUser() throws Exception {
        String environments = (String) call(signedIn(), "expertService", "getEnvironments");
        assertTrue(environments, environments.contains("<ENV_NAME>Payroll</ENV_NAME>"));
        assertTrue(environments, environments.contains("<userName>alice</userName>"));
        assertTrue(environments, environments.contains("<userId>17</userId>"));
    }
}

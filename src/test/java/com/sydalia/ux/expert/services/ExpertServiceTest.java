package com.sydalia.ux.expert.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Date;

import org.acegisecurity.context.SecurityContextHolder;
import org.acegisecurity.providers.UsernamePasswordAuthenticationToken;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.nuf.model.IDataModel;
import com.sydalia.nuf.model.ModelMetaData;
import com.sydalia.nuf.security.User;
import com.sydalia.nuf.services.communication.RemoteRequest;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.ux.expert.web.UserPreferences;

/**
 * The UX expert service serves a dashboard's data model: made up rows in mock mode, otherwise the
 * station's answer, kept in a cache per data model class and request payload.
 */
public class ExpertServiceTest {

    private static final String NS = ExpertServiceTest.class.getName() + "$";

    /** A dashboard data model with one list of rows, named like the station API's generated models. */
    public static class Dashboard implements IDataModel {
        private ArrayList<Cpu> cpu;
        private ModelMetaData metaData;

        public ArrayList<Cpu> getCpu() { return cpu; }
        public void setCpu(ArrayList<Cpu> cpu) { this.cpu = cpu; }
        public void setMetadata_cpu(ModelMetaData m) { }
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

    @After
    public void logOut() {
        SecurityContextHolder.clearContext();
    }

    @Test
    public void requestsToTheStationCarryTheLoggedInUser() throws Exception {
        User user = new User("alice", "pw");
        user.setUserId("17");
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(user, "pw"));

        assertEquals("<request product=\"OR\"><query id=\"a\" /><login-user-id>17</login-user-id></request>",
                ExpertService.addloginUserIdToRequest("<?xml version=\"1.0\"?><request product=\"OR\"><query id=\"a\"/></request>"));
        // a request that already names its user is left as it is
        String named = "<request><login-user-id>5</login-user-id></request>";
        assertSame(named, ExpertService.addloginUserIdToRequest(named));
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
    public void aDashboardWhoseDataModelIsNotInstalledGetsNoModel() {
        assertNull(service().getOracleDashboardModel(request("<request/>", "Cpu"), null));
    }
}

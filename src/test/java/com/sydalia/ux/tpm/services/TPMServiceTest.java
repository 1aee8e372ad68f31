package com.sydalia.ux.tpm.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nuf.tpm.dashboardConfig.model.tpm_dashboardConfig__dataModel;
import nuf.tpm.dashboardConfig.model.tpm_dashboardConfig_defaultHealth;

import org.acegisecurity.context.SecurityContextHolder;
import org.acegisecurity.providers.UsernamePasswordAuthenticationToken;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.nuf.security.User;
import com.sydalia.nuf.services.communication.RemoteRequest;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.encryption.I3Encrypt;

/** The TPM dashboard service: default health thresholds of the configuration screen, and the launch URL into the classic UI. */
public class TPMServiceTest {

    @ClassRule
    public static TemporaryFolder root = new TemporaryFolder();

    private static String s_previousRoot;

    @BeforeClass
    public static void productRootInATemporaryFolder() {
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

    private static RemoteRequest request(String correlationId) {
        RemoteRequest req = new RemoteRequest();
        req.setPayload("<request/>");
        req.setCorrelationId(correlationId);
        return req;
    }

    @Test
    public void mockRequestGetsOneSetOfDefaultHealthThresholdsAndNoopNothing() {
        TPMService service = new TPMService();
        tpm_dashboardConfig__dataModel model = service.actionDefaultHealthParameters(request("mock-req"), null);
        assertEquals(1, model.getDefaultHealth().size());
        tpm_dashboardConfig_defaultHealth health = model.getDefaultHealth().get(0);
        for (double v : new double[] {health.getHealthIndicatorsSla(), health.getHealthIndicatorsWebErrors(),
                health.getApplicationHealthGood(), health.getApplicationHealthAtRisk()}) {
            assertTrue(v >= 0 && v < 100);
        }
        assertFalse(health.getApplicationGroupHealthByWorstInGroup());

        assertNull(service.actionDefaultHealthParameters(request("noop-req"), null));
    }

    @Test
    public void launchUrlCarriesTheLoggedInUsersEncryptedCredentials() throws Exception {
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(new User("alice", "s3cret"), "s3cret"));

        String url = new TPMService().getEncryptedUserPassStrForLaunch("L42", "7");

        Matcher m = Pattern.compile("/i3/launch\\.htm\\?u=1&sl=1&launchId=L42&id1=(.+)&id2=(.+)&envid=7&e=1").matcher(url);
        assertTrue(url, m.matches());
        assertEquals("0!~!alice", new I3Encrypt().decryptI3Internal(m.group(1)));
        assertEquals("0!~!s3cret", new I3Encrypt().decryptI3Internal(m.group(2)));
    }
}

package com.sydalia.insight.shared.stc;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SmartlinkSummaryOnlineTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The summary classes make their debug folder under products/ in the working folder when they load. */
    private static boolean hadProducts;

    @BeforeClass
    public static void notePresentFolders() {
        hadProducts = new File("products").exists();
    }

    @AfterClass
    public static void removeMadeFolders() throws Exception {
        if (!hadProducts)
            FileUtils.deleteDirectory(new File("products"));
    }

    private static Object proxy(Class<?> type, final Object... answers) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            for (int i = 0; i < answers.length; i += 2)
                if (m.getName().equals(answers[i])) return answers[i + 1];
            return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
    }

    @Test
    public void invokedActivityTimingsGoToTheInvokedEntry() throws Exception {
        SmartlinkLoggerInterface logger = (SmartlinkLoggerInterface) proxy(SmartlinkLoggerInterface.class);
        SmartlinkSummaryOnline summary = new SmartlinkSummaryOnline("DN", "7", tmp.getRoot().getPath() + "/", logger, 300);
        summary.actions = new HashMap();
        summary.timeSliceSizeSec = 300;

        Object invoked = proxy(SmartlinkSummaryDNJEInvokedRecord.class, "StcGetStartTime", 20.0, "StcGetEndTime", 30.0,
                "StcGetCurrentActivityAddition", "DB:q1", "StcGetTechId", "DB", "StcGetSpecificParameters", "p");
        summary.addRecord((SmartlinkSummaryDNJERecord) proxy(SmartlinkSummaryDNJERecord.class, "StcGetStartTime", 10.0,
                "StcGetEndTime", 50.0, "StcGetIncomingColoring", "IN-", "StcGetCurrentActivityAddition", "DN:a1",
                "StcGetInvokedActivities", new Object[] {invoked}));

        Action action = (Action) summary.actions.get("IN-DN:a1");
        assertEquals(1, action.completeExecutions);
        assertEquals(40.0, action.completeDuration, 0);
        InvokedAction invokedAction = (InvokedAction) action.InvokedActions.get("DB:q1");
        assertEquals(1, invokedAction.completeExecutions);
        assertEquals(10.0, invokedAction.completeDuration, 0);
        assertEquals(10.0, invokedAction.longestDuration, 0);
    }
}

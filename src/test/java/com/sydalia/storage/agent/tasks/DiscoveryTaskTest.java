package com.sydalia.storage.agent.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.storage.agent.adaptors.OSAdaptor;
import com.sydalia.storage.agent.tasks.id.DiscoveryTaskId;
import com.sydalia.storage.agent.tasks.objects.DiscoveryTaskObject;
import com.sydalia.storage.agent.util.Util;
import com.sydalia.widersky.symapi.datastructs.consts.EXCEPTION;

/**
 * The discovery task when the SYMAPI executable cannot be run: SymDiscover fails into its
 * EXCEPTION, and the task records the run as failed instead of counting it.
 */
public class DiscoveryTaskTest {

    @ClassRule
    public static TemporaryFolder root = new TemporaryFolder();

    private static String s_previousRoot;

    @BeforeClass
    public static void productRootInATemporaryFolder() throws Exception {
        s_previousRoot = CommunicationRootFolder.getRootFolder();
        CommunicationRootFolder.setRootFolder(root.getRoot().getPath());
        Util.setJUnitRunningMode();
        // the registry settings the agent keeps: the Solutions Enabler bit level and version
        File etc = new File(root.getRoot(), "products" + File.separator + "storage" + File.separator + "etc");
        etc.mkdirs();
        Files.write(new File(etc, "psst_settings.xml").toPath(), ("<settings><RegistryAdaptor>"
                + "<EmcSolutionsEnablerBitLevel>64</EmcSolutionsEnablerBitLevel>"
                + "<EmcSolutionsEnablerVersion>73</EmcSolutionsEnablerVersion>"
                + "<emc-database-file>" + root.getRoot().getPath() + "/symapi/db/symapi_db.bin</emc-database-file>"
                + "</RegistryAdaptor></settings>").getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void restoreProductRoot() {
        CommunicationRootFolder.setRootFolder(s_previousRoot);
    }

    @Test
    public void aFailedSymDiscoverIsRecordedAsTheTasksFailure() {
        // the settings folder is fixed when the agent's Util loads; skip if that happened elsewhere
        assumeTrue(root.getRoot().getPath().equals(Util.I3_ROOT_FOLDER));

        DiscoveryTask task = new DiscoveryTask(new TaskKey(new DiscoveryTaskId()), RegularTask.INTERVAL_1_HOUR,
                new DiscoveryTaskObject(Arrays.asList(OSAdaptor.StorageVendorsType.EMCSYMM)));
        task.execute();

        assertTrue(task.isLastRunFailed());
        Throwable cause = task.getLastRunFailureException().getCause();
        assertTrue(String.valueOf(cause), cause instanceof EXCEPTION);
        assertTrue(cause.getMessage(), cause.getMessage().startsWith("SymDiscover "));
        assertEquals("a failed run is not counted", 0, task.getExecutionsCounter());
    }
}

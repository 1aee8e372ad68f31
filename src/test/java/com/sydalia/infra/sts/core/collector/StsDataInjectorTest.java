package com.sydalia.infra.sts.core.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.sts.core.SeperatedFieldsInputStream;
import com.sydalia.infra.sts.core.StsEntryPropertiesType;
import com.sydalia.infra.sts.core.StsRegistrySettings;
import com.sydalia.infra.sts.core.StsRow;
import com.sydalia.infra.sts.core.StsUnit;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.SiteConfigParms;

public class StsDataInjectorTest {

    private static final long TIMESLICE = 1700000000000L;

    @ClassRule
    public static TemporaryFolder root = new TemporaryFolder();

    private static String s_previousRoot;

    private static boolean s_previousInI3fp;

    @BeforeClass
    public static void productRootWithoutThePasswordSettings() throws Exception {
        // the product root is a temporary folder with the site's statistics settings, read from the
        // registry files as the framework server reads them, its listener ports and file services,
        // and no password settings, so the verification string can't be made; the loggers use their
        // local settings
        s_previousRoot = CommunicationRootFolder.getRootFolder();
        System.setProperty("logging.uselocal", "true");
        for (String file : new String[] {"products/i3fp/registry/products/infrastructure/sts/settings.xml",
                "infra/listener/etc/listener_ports.xml", "infra/listener/etc/entries/IN.xml", "infra/bin/psin_files.sh"})
            FileUtils.copyFile(new File("site", file), new File(root.getRoot(), file));
        new File(root.getRoot(), "infra/bin/psin_files.sh").setExecutable(true);
        CommunicationRootFolder.setRootFolder(root.getRoot().getPath());
        s_previousInI3fp = CommunicationForI3FP.inI3FP;
        CommunicationForI3FP.inI3FP = true;
        SiteConfigParms.manualUpdate("localhost", 19001, "localhost");
        StsRegistrySettings.refresh();
    }

    @AfterClass
    public static void restoreProductRoot() {
        SiteConfigParms.clearCache();
        CommunicationForI3FP.inI3FP = s_previousInI3fp;
        StsRegistrySettings.refresh();
        CommunicationRootFolder.setRootFolder(s_previousRoot);
    }

    @Test
    public void aUnitThatCannotBeSentIsBackedUpWithItsRows() throws Exception {
        final File backup = root.newFolder("backup");
        StsDataInjector injector = new StsDataInjector("PS_ACTIVITY", new String[] {"NAME", "VALUE"}) {
            @Override
            protected String getBackupFolder() {
                return backup.getPath();
            }
        };
        injector.addRecord(7, TIMESLICE, new String[] {"cpu", "12"}, StsEntryPropertiesType.INSTANCE, null);

        // the registry is written here, as on the main framework server
        boolean wasMain = MainThread.isMainThread();
        MainThread.setMainThread(true);
        try {
            injector.inject();
        }
        finally {
            MainThread.setMainThread(wasMain);
        }

        File[] files = backup.listFiles();
        assertEquals(1, files.length);
        SeperatedFieldsInputStream fields = new SeperatedFieldsInputStream(new ByteArrayInputStream(Files.readAllBytes(files[0].toPath())));
        StsUnit unit = StsUnit.produce(fields);
        assertNotNull(unit);
        assertEquals(7, unit.getEntityId());
        assertEquals(files[0].getName(), unit.getUniqueId());
        String[] expectedRows = {StsUnit.ROWS_START, StsRow.ROW, "cpu", "12", StsUnit.ROWS_END};
        for (String expected : expectedRows) {
            assertEquals(expected, fields.getNextField(true));
        }
    }
}

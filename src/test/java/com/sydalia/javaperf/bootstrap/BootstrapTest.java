package com.sydalia.javaperf.bootstrap;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BootstrapTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void serverPropertySetsServerIdAndHome() throws Exception {
        File home = tmp.newFolder("j2ee").getCanonicalFile();
        File server = new File(new File(home, "config"), "server1");
        server.mkdirs();
        String before = System.getProperty("indepth.j2ee.server");
        System.setProperty("indepth.j2ee.server", server.getPath());
        try {
            BootstrapConfiguration conf = Bootstrap.getInstance().getBootstrapConfiguration();
            assertEquals(home, conf.getIndepthJ2EEHome());
            assertEquals("server1", conf.getServerID());
            assertEquals(server, conf.getServerHome());
        } finally {
            if (before == null)
                System.clearProperty("indepth.j2ee.server");
            else
                System.setProperty("indepth.j2ee.server", before);
        }
    }
}

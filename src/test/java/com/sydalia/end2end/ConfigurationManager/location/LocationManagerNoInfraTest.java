package com.sydalia.end2end.ConfigurationManager.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.end2end.shared.SimpleLogger;

public class LocationManagerNoInfraTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static class ListLogger implements SimpleLogger {
        final List<String> severe = new ArrayList<String>();
        public void config(String id, String text, Object[] p) {}
        public void config(String msg) {}
        public void severe(String id, String text, Object[] p) { severe.add(id); }
        public void severe(Throwable ex) {}
        public void warning(String id, String text, Object[] p) {}
        public void fine(String msg) {}
        public void finest(String msg) {}
    }

    private File csv(String content) throws Exception {
        File f = tmp.newFile();
        FileWriter w = new FileWriter(f);
        w.write(content);
        w.close();
        return f;
    }

    @Test
    public void resolvesClientIpToTheLocationOfItsRange() throws Exception {
        long a = LocationManagerNoInfra.convertIpToLong("10.0.0.0");
        long b = LocationManagerNoInfra.convertIpToLong("10.0.0.255");
        long c = LocationManagerNoInfra.convertIpToLong("192.168.1.0");
        long d = LocationManagerNoInfra.convertIpToLong("192.168.1.127");
        File f = csv("2\n" + a + "," + b + ",7\n" + c + "," + d + ",9\n");
        LocationManagerNoInfra manager = new LocationManagerNoInfra(f, new ListLogger());

        assertEquals("7", manager.getLocationId("10.0.0.0"));
        assertEquals("7", manager.getLocationId("10.0.0.255"));
        assertEquals("9", manager.getLocationId("192.168.1.100"));
        assertNull(manager.getLocationId("192.168.1.128"));
        assertNull("an unparsable address has no location", manager.getLocationId("10.0.0"));
        assertEquals(0, manager.getIntLocationId("8.8.8.8"));
    }

    @Test
    public void writesLocationsBackInTheFormatItReads() throws Exception {
        File f = csv("1\n100,200,3\n");
        LocationManagerNoInfra manager = new LocationManagerNoInfra(f, new ListLogger());
        File copy = new File(tmp.getRoot(), "copy.csv");
        manager.fCSVFileName = copy;
        manager.writeToCSV();
        assertEquals("1\n100,200,3\n", new String(Files.readAllBytes(copy.toPath())).replace("\r\n", "\n"));

        LocationManagerNoInfra empty = new LocationManagerNoInfra(csv("0\n"), new ListLogger());
        empty.fCSVFileName = copy;
        empty.writeToCSV();
        assertEquals("0", new String(Files.readAllBytes(copy.toPath())).trim());
    }

    @Test
    public void badFileIsReportedAndLeavesNoLocations() throws Exception {
        ListLogger logger = new ListLogger();
        LocationManagerNoInfra manager = new LocationManagerNoInfra(csv("1\n100;200;3\n"), logger);
        assertEquals(1, logger.severe.size());
        assertEquals("9550600", logger.severe.get(0));
        assertNull(manager.getLocationId("0.0.0.150"));
    }

    @Test
    public void ipTextConversion() throws Exception {
        assertEquals(0xC0A80101L, LocationManagerNoInfra.convertIpToLong("192.168.1.1"));
        assertEquals("192.168.1.1", LocationManagerNoInfra.convertLongToIP(0xC0A80101L));
        for (String bad : new String[] { "256.1.1.1", "1.2.3.4.5", "1.2.x.4" }) {
            try {
                LocationManagerNoInfra.convertIpToLong(bad);
                fail(bad);
            } catch (ParseException expected) {
            }
        }
    }
}

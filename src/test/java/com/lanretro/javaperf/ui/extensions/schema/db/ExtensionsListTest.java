package com.lanretro.javaperf.ui.extensions.schema.db;

import static org.junit.Assert.*;

import java.io.StringReader;

import org.junit.Test;

public class ExtensionsListTest {

    @Test
    public void readsInstalledExtensionsDatabase() throws Exception {
        String xml = "<?xml version=\"1.0\"?><extensions-list>"
                + "<cleanup-list><file>lib/old-renderer.jar</file><file>conf/old.xml</file></cleanup-list>"
                + "<extension-entry><id>ext.sla</id><name>SLA view</name><version>2.1</version><status>installed</status></extension-entry>"
                + "<extension-entry><id>ext.heat</id><name>Heat map</name><version>1.0</version></extension-entry>"
                + "</extensions-list>";

        ExtensionsList read = ExtensionsList.unmarshal(new StringReader(xml));
        assertEquals(2, read.getExtensionEntryCount());
        assertEquals("ext.sla", read.getExtensionEntry(0).getId());
        assertEquals("installed", read.getExtensionEntry(0).getStatus());
        assertEquals("Heat map", read.getExtensionEntry(1).getName());
        assertEquals("1.0", read.getExtensionEntry(1).getVersion());
        assertArrayEquals(new String[] {"lib/old-renderer.jar", "conf/old.xml"}, read.getCleanupList().getFile());
    }
}

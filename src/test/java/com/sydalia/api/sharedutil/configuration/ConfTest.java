package com.sydalia.api.sharedutil.configuration;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(String name, String xml) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void loaderConfigurationResolvesReferencesAndIncludedFiles() throws Exception {
        File shared = write("shared.xml", "<shared><db><pool>main</pool><size> 8 </size></db></shared>");
        File main = write("loader.xml", "<loader>"
                + "<templates><out><dir>/data/out</dir><ext>csv</ext></out></templates>"
                + "<output ref=\"/templates/out\"/>"
                + "<database include=\"" + shared.getAbsolutePath() + "\" ref=\"/db\"/>"
                + "<threads>4</threads><ratio>0.5</ratio><enabled>TRUE</enabled>"
                + "<fields-order><name> a </name><name>b</name></fields-order>"
                + "<steps><step>s1</step><step>s2</step><step>s3</step></steps>"
                + "</loader>");

        Conf c = ConfFactory.createXMLConf(main);

        assertEquals("ref follows the absolute path in the same file", "/data/out", c.getConf("output").getString("dir"));
        assertEquals("csv", c.getConf("output").getString("ext"));
        assertEquals("include reads the other file", "main", c.getConf("database").getString("pool"));
        assertEquals(8L, Long.parseLong(c.getConf("database").getConf("size").getValue()));

        assertEquals(4L, c.getLong("threads"));
        assertEquals(0.5, c.getDouble("ratio"), 0.0);
        assertTrue(c.getBoolean("enabled"));
        assertEquals(7L, c.getLong("missing", 7L));
        assertEquals("dflt", c.getString("missing", "dflt"));
        assertEquals("an entry with children is not a value", "dflt", c.getString("templates", "dflt"));
        assertArrayEquals(new String[] {"a", "b"}, c.getStringArray("fields-order", "name"));
        assertNull(c.getStringArray("no-such", "name"));
        List<Conf> steps = c.getConf("steps").getConfsList("step");
        assertEquals(3, steps.size());
        assertEquals("s3", steps.get(2).getValue());
    }

    @Test
    public void emptyValueGivesTheDefault() throws Exception {
        Conf c = ConfFactory.createXMLConf(write("empty.xml", "<root><blank>  </blank><set> x </set></root>"));
        assertEquals("dflt", c.getConf("blank").getValue("dflt"));
        assertEquals("x", c.getConf("set").getValue("dflt"));
    }

    @Test
    public void missingEntriesAndBrokenReferencesAreConfigurationErrors() throws Exception {
        Conf c = ConfFactory.createXMLConf(write("bad.xml", "<root><a>1</a>"
                + "<badref ref=\"/nowhere/x\"/>"
                + "<relref ref=\"a\"/>"
                + "<noref include=\"" + tmp.getRoot().getAbsolutePath() + "/bad.xml\"/>"
                + "<nofile include=\"" + tmp.getRoot().getAbsolutePath() + "/absent.xml\" ref=\"/a\"/>"
                + "</root>"));
        for (String entry : new String[] {"missing", "badref", "relref", "noref", "nofile"}) {
            try {
                c.getConf(entry);
                fail(entry + " should be rejected");
            } catch (ConfigurationException expected) {
            }
        }
        try {
            c.getString("missing");
            fail();
        } catch (ConfigurationException expected) {
        }
    }
}

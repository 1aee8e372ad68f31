package com.sydalia.javaperf.advisor.rules;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class TSVRendererRuleTest {

    @BeforeClass
    public static void setHome() {
        // the home the programs are started with, unless an earlier test of this JVM set one
        if (System.getProperty("indepth.j2ee.home") == null)
            System.setProperty("indepth.j2ee.home", new File("site/products/j2ee").getAbsolutePath());
    }

    @Test
    public void theRenderedGraphStaysInTheRecordedFile() throws Exception {
        File dir = Files.createTempDirectory("smartune").toFile();
        TSVRendererRule rule = new TSVRendererRule();
        rule.fname = new File(dir, "smartune_graph.key.Time.HTTP.1.tsv").getPath();
        rule.nodes = new StringBuffer();
        rule.edges = new StringBuffer();
        rule.setRendererWriter(rule.fname);
        rule.closeRendererWriter();

        File graph = new File(rule.fname);
        assertTrue(graph.exists());
        assertTrue(new String(Files.readAllBytes(graph.toPath()), "UTF-8").endsWith("</TSX>\n"));
        graph.delete();
        dir.delete();
    }
}

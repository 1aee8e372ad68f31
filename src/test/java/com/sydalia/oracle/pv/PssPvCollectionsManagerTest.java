package com.sydalia.oracle.pv;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.jdom.Element;
import org.junit.Test;

public class PssPvCollectionsManagerTest {

    @Test
    public void createWithoutParametersIsReportedAsAnError() throws Exception {
        Element collections = new Element("collections").setAttribute("instance", "ORCL(dbhost)")
            .addContent(new Element("command").setAttribute("value", "create-collection"))
            .addContent(new Element("collection")
                .addContent(new Element("name").setAttribute("value", "nightly")));
        PssPvCollectionsManager manager = new PssPvCollectionsManager("7", collections);

        manager.runCollectionsCommand();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        manager.putXmlOutput(new PrintStream(out, true));
        assertTrue(out.toString(), out.toString().contains("Collection parameters needed!"));
    }
}

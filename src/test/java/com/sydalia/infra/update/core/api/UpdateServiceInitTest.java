package com.sydalia.infra.update.core.api;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.jdom.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.shared.util.xml.XmlBuilder;

public class UpdateServiceInitTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String write(String name, String text) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    @Test
    public void customerOptionKeepsShippedOptionWhoseNameItPrefixes() throws Exception {
        String oldFile = write("old.xml", "<service-init><class-path>a.jar</class-path>"
                + "<jvm-options><option>-Dfoo=1</option></jvm-options></service-init>");
        String newFile = write("new.xml", "<service-init><class-path>a.jar</class-path>"
                + "<jvm-options><option>-Dfoobar=2</option></jvm-options></service-init>");

        new UpdateServiceInit(oldFile, newFile, "<class-path>a.jar</class-path>", "<jvm-options/>")
                .update(false, true);

        String options = "";
        for (Object option : new XmlBuilder(newFile).getRoot().getChild(UpdateServiceInit.JVM_OPTIONS_ELEMENT)
                .getChildren(UpdateServiceInit.OPTION_ELEMENT))
            options += ((Element) option).getText() + " ";
        assertEquals("-Dfoo=1 -Dfoobar=2 ", options);
    }
}

package com.sydalia.sap.focalpoint.retriever.translation;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sydalia.api.sharedutil.utilities.Logger;

public class SAPDictionaryTest {

    @BeforeClass
    public static void initLogger() {
        Logger.init();
    }

    @Test
    public void loadsADictionaryOfMoreThanFiftyItems() throws Exception {
        StringBuilder xml = new StringBuilder("<dictionary>");
        for (int i = 1; i <= 60; i++) {
            xml.append("<item><logical-name>L").append(i).append("</logical-name><physical-name>P").append(i)
               .append("</physical-name><physical-name-before-v45>B").append(i)
               .append("</physical-name-before-v45></item>");
        }
        xml.append("</dictionary>");
        File f = File.createTempFile("sap-dictionary", ".xml");
        f.deleteOnExit();
        Files.write(f.toPath(), xml.toString().getBytes("UTF-8"));

        SAPDictionary dict = new SAPDictionary();
        dict.loadDictionary(f.getPath());
        SAPDictionaryItem item = (SAPDictionaryItem) dict.findDictionaryItem(new SAPDictionaryKey("L60"));
        assertNotNull(item);
        assertEquals("B60", item.getPhysicalNameBeforeV45());
    }
}

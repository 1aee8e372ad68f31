package com.sydalia.sybase.harvester;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.sybase.shared.XmlTags;

/** The Sybase focal point harvester picks the collector's alert files by their last three characters: data files end in 000, ready marks in 0ok. */
public class HarvesterFilterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void picksDataFilesAndReadyMarksOfAnAlertsFolder() throws Exception {
        for (String name : new String[] {"alert_1.000", "alert_2.000", "alert_1.0ok", "alert_3.tmp", "00", "000"}) {
            new File(folder.getRoot(), name).createNewFile();
        }
        String[] data = folder.getRoot().list(new HarvesterFilter(XmlTags.FILE_PREFIX));
        Arrays.sort(data);
        assertEquals("[000, alert_1.000, alert_2.000]", Arrays.toString(data));
        assertEquals("[alert_1.0ok]", Arrays.toString(folder.getRoot().list(new HarvesterFilter(XmlTags.FILE_OK_PREFIX))));
    }
}

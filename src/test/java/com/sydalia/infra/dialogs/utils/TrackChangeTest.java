package com.sydalia.infra.dialogs.utils;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class TrackChangeTest {

    private static Element xml(String text) throws Exception {
        return new SAXBuilder().build(new StringReader(text)).getRootElement();
    }

    private static List<String> ids(Element diff, String group) {
        List<String> ids = new ArrayList<String>();
        for (Object child : diff.getChild(group).getChildren()) {
            ids.add(((Element) child).getAttributeValue("id"));
        }
        return ids;
    }

    @Test
    public void splitsTheEditedRulesOfADialogIntoDeletedNewUpdatedAndUnchanged() throws Exception {
        Element old = xml("<rules>"
                + "<rule id='3' severity='high'><condition col='CPU' op='gt' value='90'/></rule>"
                + "<rule id='1' severity='low'/>"
                + "<rule id='2' severity='low'><condition col='IO' op='gt' value='5'/></rule>"
                + "<rule id='10' severity='low'/>"
                + "</rules>");
        Element edited = xml("<rules>"
                + "<rule id='2' severity='low'><condition col='IO' op='gt' value='5'/></rule>"
                + "<rule id='4' severity='high'/>"
                + "<rule id='3' severity='high'><condition col='CPU' op='gt' value='80'/></rule>"
                + "<rule id='10' severity='high'/>"
                + "</rules>");

        Element diff = new TrackChange(new DialogRulesComparator(), new XMLElementScannerEqualizer())
                .calcDifference(old, edited).getRootElement();

        assertEquals(TrackChangeTags.DIFF_LIST, diff.getName());
        assertEquals("[1]", ids(diff, TrackChangeTags.DELETE_ITEMS).toString());
        assertEquals("[4]", ids(diff, TrackChangeTags.NEW_ITEMS).toString());
        // a changed condition (3) and a changed attribute (10) are updates; ids are compared as numbers
        assertEquals("[3, 10]", ids(diff, TrackChangeTags.UPDATE_ITEMS).toString());
        assertEquals("[2]", ids(diff, TrackChangeTags.UNCHANGED_ITEMS).toString());
        // the caller's lists are left as they were
        assertEquals(4, old.getChildren().size());
        assertEquals(4, edited.getChildren().size());
    }

    @Test
    public void everyRuleIsNewWhenThereWereNoneAndDeletedWhenNoneRemain() throws Exception {
        TrackChange track = new TrackChange(new DialogRulesComparator(), new XMLElementScannerEqualizer());
        Element some = xml("<rules><rule id='5'/><rule id='6'/></rules>");
        Element none = xml("<rules/>");
        Element created = track.calcDifference(none, some).getRootElement();
        assertEquals("[5, 6]", ids(created, TrackChangeTags.NEW_ITEMS).toString());
        Element removed = track.calcDifference(some, none).getRootElement();
        assertEquals("[5, 6]", ids(removed, TrackChangeTags.DELETE_ITEMS).toString());
        assertEquals(0, removed.getChild(TrackChangeTags.NEW_ITEMS).getChildren().size());
    }
}

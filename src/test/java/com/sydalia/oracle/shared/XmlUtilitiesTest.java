package com.sydalia.oracle.shared;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.jdom.Element;
import org.junit.Test;

import com.sydalia.db.shared.PssInspectRunTimeException;

public class XmlUtilitiesTest {

    private static Element row(String time) {
        return new Element("row").addContent(new Element("timestamp").setText(time));
    }

    @Test
    public void fillOvertimeHolesKeepsEveryRow() {
        Element rowset = new Element("rowset")
            .addContent(row("2020-01-01 10:00:00.000"))
            .addContent(row("2020-01-01 10:15:00.000"));

        Element filled = XmlUtilities.fillOvertimeHoles(rowset, "T",
            SharedUtilities.parseGMT("2020-01-01 10:00:00.000"), 0);

        assertEquals(2, filled.getChildren("row").size());
    }

    @Test(expected = PssInspectRunTimeException.class)
    public void validateAttributesReportsAMissingMandatoryAttribute() {
        XmlUtilities.validateAttributes(new String[] {"name", "value"},
            new boolean[] {false, true}, Collections.EMPTY_LIST);
    }
}

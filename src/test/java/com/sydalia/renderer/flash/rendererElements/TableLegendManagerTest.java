package com.sydalia.renderer.flash.rendererElements;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.jdom.Element;
import org.junit.Test;

/** The icon legend of a flash table lists each icon of an icon column once, in order of appearance. */
public class TableLegendManagerTest {

    @Test
    public void legendHasOneItemPerIconOfIconColumns() {
        TableLegendManager legend = new TableLegendManager();
        legend.addColumn("Column2");
        legend.addLegendElement("Column2", "red.gif", "Critical");
        legend.addLegendElement("Column1", "cpu.gif", "not an icon column");
        legend.addLegendElement("Column2", "green.gif", "OK");
        legend.addLegendElement("Column2", "red.gif", "Critical");
        legend.addLegendElement("Column2", "red.gif", "Other text");

        Element xml = legend.getXmlElement();
        assertEquals("legend", xml.getName());
        List<?> items = xml.getChildren("item");
        assertEquals(3, items.size());
        assertEquals("red.gif", ((Element) items.get(0)).getAttributeValue("iconName"));
        assertEquals("Critical", ((Element) items.get(0)).getAttributeValue("legendText"));
        assertEquals("green.gif", ((Element) items.get(1)).getAttributeValue("iconName"));
        assertEquals("Other text", ((Element) items.get(2)).getAttributeValue("legendText"));
    }
}

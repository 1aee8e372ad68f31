package com.sydalia.pulse.pulsefocal.xml;

import static org.junit.Assert.assertFalse;

import java.io.StringReader;

import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class AlertsXmlBuilderTest {

    @Test
    public void rowsetWithoutRowsIsNotConnected() throws Exception {
        assertFalse(new AlertsXmlBuilder().isConnected(
            new SAXBuilder().build(new StringReader("<rowsets><rowset id=\"1\"/></rowsets>"))));
    }
}

package com.sydalia.renderer.flash.DataObjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.portal.exceptions.ResponseException;
import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.format.Formatter;

/** The flash renderers turn an adapter response (rowsets) into fields, columns and rows with display values. */
public class DataFieldsColumnsRowsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String SAX_FACTORY = "javax.xml.parsers.SAXParserFactory";

    private Locale saved;
    private String savedFactory;
    private Resource texts;

    @Before
    public void setUp() throws Exception {
        // The Oracle xmlparserv2 jar comes before Xerces on the build classpath, and its SAX driver
        // rejects the entity features that portal Util sets on every parser, so every response
        // would read as malformed; pick the Xerces driver (also a dependency) for this test.
        savedFactory = System.getProperty(SAX_FACTORY);
        System.setProperty(SAX_FACTORY, "org.apache.xerces.jaxp.SAXParserFactoryImpl");
        saved = Locale.getDefault();
        Locale.setDefault(Locale.US);
        File props = tmp.newFile("webapp.properties");
        FileWriter w = new FileWriter(props);
        w.write("caption.name=Server\ncaption.cpu=CPU usage\n");
        w.close();
        texts = new Resource(props.getPath());
    }

    @After
    public void tearDown() {
        Locale.setDefault(saved);
        if (savedFactory == null) System.clearProperty(SAX_FACTORY); else System.setProperty(SAX_FACTORY, savedFactory);
    }

    private DataFieldsColumnsRows build(Document init, String response, int rowSet) throws Exception {
        return new DataFieldsColumnsRows(texts, texts, "/ctx", init, response, "Table", new Formatter(texts, "webapp"),
                TimeZone.getTimeZone("GMT"), new ArrayList<Element>(), new ArrayList<Element>(), rowSet);
    }

    private static final String RESPONSE = "<rowsets>"
            + "<rowset><row><name>db1</name><CPU>12.5</CPU></row><row><name>db2</name><CPU>x</CPU></row></rowset>"
            + "<rowset><row><name>other</name><CPU>1</CPU></row></rowset>"
            + "</rowsets>";

    @Test
    public void fieldsOfTheInitDocumentGetTranslatedCaptionsAndFormattedCells() throws Exception {
        Document init = new SAXBuilder().build(new StringReader("<init>"
                + "<field id=\"name\" caption=\"caption.name\" format=\"string\"/>"
                + "<field id=\"cpu\" caption=\"caption.cpu\" format=\"float\"/>"
                + "</init>"));
        DataFieldsColumnsRows data = build(init, RESPONSE, 0);

        assertEquals(2, data.getFieldsSize());
        assertEquals("CPU usage", data.getField(1).getCaption());
        assertEquals("CPU usage", data.getField(1).getAttribute("chart-group-caption"));
        assertEquals(2, data.getRows().size());
        Column cpu = data.getColumnByFieldId("cpu");
        assertEquals("cells are matched to fields ignoring case", 2, cpu.size());
        assertEquals("12.5", cpu.get(0).getValue());
        assertEquals("12.50", cpu.get(0).getDisplayValue());
        assertEquals("N/A", cpu.get(1).getDisplayValue());
        assertEquals("db2", data.getRow(1).get(0).getValue());
    }

    @Test
    public void withoutInitDocumentFieldsComeFromTheFirstRowOfTheChosenRowset() throws Exception {
        DataFieldsColumnsRows data = build(null, RESPONSE, 1);
        assertEquals(2, data.getFieldsSize());
        assertEquals("name", data.getField(0).getId());
        assertEquals("string", data.getField(0).getFormat());
        assertEquals("other", data.getRow(0).get(0).getDisplayValue());

        DataFieldsColumnsRows fallback = build(null, RESPONSE, 5);
        assertEquals("an index past the last rowset reads the first", 2, fallback.getRows().size());
    }

    @Test
    public void responseWithoutRowsIsRejected() throws Exception {
        try {
            build(null, "<rowsets><rowset/></rowsets>", 0);
            fail("an empty rowset must be reported");
        } catch (ResponseException expected) {
        }
    }
}

package com.sydalia.api.dataloader.outputmanager.filehandlerimp;

import static org.junit.Assert.*;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.jdom.input.SAXBuilder;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.api.dataloader.infra.record.DefaultRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.ConfFactory;
import com.sydalia.api.sharedutil.utilities.Logger;

public class CSVFileHandlerTest {

    private static final String OP = "com.sydalia.api.dataloader.outputmanager.outputparser.";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void initLogger() {
        Logger.init();
    }

    private CSVFileHandler handler(File dir) throws Exception {
        return handler(dir, "UTF-8");
    }

    private CSVFileHandler handler(File dir, String encoding) throws Exception {
        String xml = "<handler><output-directory>" + dir.getAbsolutePath() + "</output-directory>"
                + "<output-encoding>" + encoding + "</output-encoding><field-separator>,</field-separator>"
                + "<parser><class-name>" + OP + "OutputParserManager</class-name><fields>"
                + "<field><class-name>" + OP + "StringToStringOutputParser</class-name><name>csvHost</name></field>"
                + "<field><class-name>" + OP + "LongIPToStringIPOutputParser</class-name><name>csvIp</name></field>"
                + "<field><class-name>" + OP + "PeriodSumOutputParser</class-name><name>csvPeriod</name>"
                + "<page-view-field-name>csvViews</page-view-field-name><counter-field-name>csvCount</counter-field-name></field>"
                + "</fields></parser>"
                + "<file-name-builder><class-name>com.sydalia.api.dataloader.outputmanager.DefaultFileNameBuilder</class-name>"
                + "<signature-file-ext>sig</signature-file-ext><data-file-ext>dat</data-file-ext>"
                + "<file-name-prefix>web</file-name-prefix><fields-order><name>csvHost</name></fields-order>"
                + "<parser><class-name>" + OP + "OutputParserManager</class-name><fields>"
                + "<field><class-name>" + OP + "StringToStringOutputParser</class-name><name>csvHost</name></field>"
                + "</fields></parser></file-name-builder>"
                + "<fields-order>"
                + "<field><name>csvHost</name><print-name>HOST</print-name></field>"
                + "<field><name>csvIp</name><print-name>IP</print-name></field>"
                + "<field><name>csvPeriod</name><print-name>PERIOD</print-name></field>"
                + "</fields-order></handler>";
        CSVFileHandler h = new CSVFileHandler();
        h.init(ConfFactory.createXMLConf(new SAXBuilder().build(new StringReader(xml)).getRootElement()));
        return h;
    }

    private static Record rec(String host, long ip, double views, double count, long period) {
        Record r = new DefaultRecord(new String[] {"csvHost"}, new String[] {"csvIp", "csvPeriod"},
                new String[] {"csvViews", "csvCount"}, new String[0], new String[0], "csv-test");
        r.setStringValue("csvHost", host);
        r.setLongValue("csvIp", ip);
        r.setDoubleValue("csvViews", views);
        r.setDoubleValue("csvCount", count);
        r.setLongValue("csvPeriod", period);
        return r;
    }

    @Test
    public void writesHeaderAndParsedRecordsThenSignsTheFile() throws Exception {
        File dir = tmp.newFolder("out");
        CSVFileHandler h = handler(dir);
        // 10.0.0.1 = 0x0A000001
        h.writeRecord(Arrays.asList(rec("srv1", 0x0A000001L, 3, 4, 100),
                rec("srv1", 0xC0A80102L, 7, 0, 250)));
        h.signFile();

        File data = new File(dir, "web_srv1.dat");
        assertTrue("data file named from prefix and key field", data.isFile());
        assertTrue("signature file created next to it", new File(dir, "web_srv1.sig").isFile());
        String text = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
        // period = views * (period / counter) = 3 * 25 = 75; a zero counter keeps the raw period
        assertEquals("HOST,IP,PERIOD\r\nsrv1,10.0.0.1,75\r\nsrv1,192.168.1.2,250\r\n", text);
    }

    @Test
    public void writesTheFileInTheConfiguredOutputEncoding() throws Exception {
        File dir = tmp.newFolder("latin");
        CSVFileHandler h = handler(dir, "ISO-8859-1");
        h.writeRecord(Arrays.asList(rec("s\u00e9rv", 0x0A000001L, 7, 0, 5)));
        h.signFile();

        File data = dir.listFiles((d, name) -> name.endsWith(".dat"))[0];
        assertEquals("HOST,IP,PERIOD\r\ns\u00e9rv,10.0.0.1,5\r\n",
                new String(Files.readAllBytes(data.toPath()), StandardCharsets.ISO_8859_1));
    }
}

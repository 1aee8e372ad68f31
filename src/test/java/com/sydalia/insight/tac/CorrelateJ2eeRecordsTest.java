package com.sydalia.insight.tac;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CorrelateJ2eeRecordsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String row(String w, String a) {
        return "<row><W>" + w + "</W><A>" + a + "</A></row>";
    }

    @Test
    public void httpRowsAreEnrichedWithTheirCustomTacEventRows() throws Exception {
        File dir = tmp.newFolder("tac");
        File in = new File(dir, "JE_18_1.xml");
        String xml = "<rowset>"
                + row("HTTP", "psp.service.Servlet?http://web:8080/psp/hr/page^x^42")
                + row("Custom", "TACEvent?42^SVC_A^1000^sess1!abc^USER1^H123")
                + row("Custom", "TACEvent?42^SVC_B^2000^sess2!def^USER2^H456")
                + row("Custom", "TACEvent?42^null^SVC_C")           // ignored: ^null^
                + row("Custom", "OtherEvent?42^SVC_D^1^s!x^U^H")   // ignored: not a TACEvent
                + row("HTTP", "cs.service.Servlet?http://web/cs/other^x^99") // no custom rows: dropped
                + row("HTTP", "static.Servlet?http://web/img^x^42")          // not a service: dropped
                + "</rowset>";
        Files.write(in.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        File xok = new File(dir, "JE_18_1.xok");
        assertTrue(xok.createNewFile());

        String out = new CorrelateJ2eeRecords(in.getPath()).parse();

        assertEquals(new File(dir, "JE_TAC_18_1.xml").getPath(), out);
        assertEquals("<rowset savvy=\"JE\" type=\"ACTION\">"
                + "<row><W>HTTP</W><A>psp.service.Servlet</A><SID>sess1</SID><URL>/psp/hr/page</URL>"
                + "<SRV>SVC_A^SVC_B</SRV><CID>H123</CID><USR>USER1</USR></row>"
                + "</rowset>",
                new String(Files.readAllBytes(new File(out).toPath()), StandardCharsets.UTF_8));
        assertFalse("original data file removed", in.exists());
        assertFalse("original marker removed", xok.exists());
        assertTrue("new marker written", new File(dir, "JE_TAC_18_1.xok").exists());
    }

    @Test
    public void ampersandInTheUrlIsWrittenEscaped() throws Exception {
        File in = new File(tmp.newFolder("tac"), "JE_18_2.xml");
        String xml = "<rowset>"
                + row("HTTP", "psp.service.Servlet?http://web/psp/hr/page?a=1&amp;b=2^x^42")
                + row("Custom", "TACEvent?42^SVC_A^1000^sess1!abc^USER1^H123")
                + "</rowset>";
        Files.write(in.toPath(), xml.getBytes(StandardCharsets.UTF_8));

        String out = new CorrelateJ2eeRecords(in.getPath()).parse();

        assertEquals("<rowset savvy=\"JE\" type=\"ACTION\">"
                + "<row><W>HTTP</W><A>psp.service.Servlet</A><SID>sess1</SID><URL>/psp/hr/page?a=1&amp;b=2</URL>"
                + "<SRV>SVC_A</SRV><CID>H123</CID><USR>USER1</USR></row>"
                + "</rowset>",
                new String(Files.readAllBytes(new File(out).toPath()), StandardCharsets.UTF_8));
    }
}

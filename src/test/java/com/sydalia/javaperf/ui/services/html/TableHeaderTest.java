package com.sydalia.javaperf.ui.services.html;

import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

public class TableHeaderTest {

    @Test
    public void rowSpanIsWritten() {
        TableHeader header = new TableHeader("Host");
        header.setRowSpan(2);
        StringWriter html = new StringWriter();
        header.display(new PrintWriter(html));
        assertTrue(html.toString(), html.toString().startsWith("<th rowspan=\"2\" "));
    }
}

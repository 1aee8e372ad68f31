package com.sydalia.javaperf.ui.services.html;

import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

public class SelectableTableTest {

    @Test
    public void defaultKeyColumnIsTheFirstColumn() {
        SelectableTable table = new SelectableTable("jvms", "ui", "post");
        table.setCheckboxName("jvm");
        table.createTable(new String[][] { { "101", "shop-jvm1" }, { "202", "shop-jvm2" } });
        StringWriter html = new StringWriter();
        table.display(new PrintWriter(html));
        assertTrue(html.toString(), html.toString().contains("name=\"jvm\" value=\"202\""));
    }
}

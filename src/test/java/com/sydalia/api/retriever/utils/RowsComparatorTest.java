package com.sydalia.api.retriever.utils;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

import com.sydalia.api.retriever.query.OrderByColumnInfo;

public class RowsComparatorTest {

    private static final int TIMESTAMP = 1, STRING = 2, NUMERIC = 3;

    private static Element xml(String s) throws Exception {
        return new SAXBuilder().build(new StringReader(s)).getRootElement();
    }

    private static OrderByColumnInfo orderBy(String xml) throws Exception {
        OrderByColumnInfo c = new OrderByColumnInfo();
        c.parseFromXML(xml(xml));
        return c;
    }

    private static Element row(String app, String resp, String ts) throws Exception {
        return xml("<row><APP>" + app + "</APP><RESP>" + resp + "</RESP><TS>" + ts + "</TS></row>");
    }

    private static String apps(List<Element> rows) {
        StringBuilder sb = new StringBuilder();
        for (Element r : rows) sb.append(r.getChildText("APP")).append(r.getChildText("RESP")).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void rowsSortByOrderByColumnsWithTypedComparisonAndDirection() throws Exception {
        List<OrderByColumnInfo> order = Arrays.asList(
                orderBy("<column key=\"APP\"/>"),
                orderBy("<column key=\"RESP\" direction=\"DESC\"/>"));
        List<Element> rows = new ArrayList<Element>(Arrays.asList(
                row("b", "9", "2026-01-01 00:00:00"),
                row("a", "9", "2026-01-01 00:00:00"),
                row("a", "10", "2026-01-01 00:00:00"))); // numeric: 10 > 9
        rows.sort(new RowsComparator(order, new int[] {STRING, NUMERIC}));
        assertEquals("a10 a9 b9", apps(rows));

        List<OrderByColumnInfo> byTime = Arrays.asList(orderBy("<column key=\"TS\"/>"));
        List<Element> timed = new ArrayList<Element>(Arrays.asList(
                row("late", "1", "2026-03-01 10:00:00.5"),
                row("early", "1", "2026-02-28 23:59:59")));
        timed.sort(new RowsComparator(byTime, new int[] {TIMESTAMP}));
        assertEquals("early1 late1", apps(timed));
    }

    @Test
    public void naValuesSortTogetherBeforeTheNumbers() throws Exception {
        List<OrderByColumnInfo> byResp = Arrays.asList(orderBy("<column key=\"RESP\"/>"));
        List<Element> rows = new ArrayList<Element>();
        for (String resp : new String[] {"3", "N/A", "1", "N/A", "2", "4"})
            rows.add(row("a", resp, "2026-01-01 00:00:00"));
        rows.sort(new RowsComparator(byResp, new int[] {NUMERIC}));
        assertEquals("aN/A aN/A a1 a2 a3 a4", apps(rows));
    }

    @Test
    public void valueComparisonFollowsTheColumnType() {
        assertTrue(ValueComperator.compare("10", "9", NUMERIC, ">"));
        assertTrue("strings compare as text", ValueComperator.compare("10", "9", STRING, "<"));
        assertTrue(ValueComperator.compare("1.0", "1", NUMERIC, "="));
        assertFalse("N/A is never equal", ValueComperator.compare("N/A", "N/A", NUMERIC, "="));
        assertTrue(ValueComperator.compare("/shop/cart.jsp", "%cart_jsp", STRING, "like"));
        assertTrue(ValueComperator.compare("/shop/cart.jsp", "%order%", STRING, "not like"));
        assertTrue(ValueComperator.compare("2026-01-01 00:00:00", "2026-01-01 00:00:00.0", TIMESTAMP, "="));
        assertFalse("unparsable timestamp gives false", ValueComperator.compare("yesterday", "2026-01-01 00:00:00", TIMESTAMP, "<"));
    }
}

package com.sydalia.insight.jfrd.request;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class InsightRequestConvertTest {

    private static Document doc(String xml) throws Exception {
        return new SAXBuilder().build(new StringReader(xml));
    }

    private static final String HEADER_DRILL =
            "<drilldowns apptierId=\"1\" apptierTech=\"WEB\"><predicate key=\"APP\"><value>shop</value></predicate></drilldowns>";

    @Test
    public void v8RequestIsRewrittenToTheOldDataRequestLayout() throws Exception {
        Document d = doc("<insight-request baseline=\"true\">"
                + "<header><time-frame><from>100</from><to>200</to><summary-level>H</summary-level></time-frame>"
                + HEADER_DRILL + "<filters/></header>"
                + "<request id=\"q1\">"
                + "<drilldowns apptierId=\"5\" apptierTech=\"WEB\">"
                + "<predicate key=\"URL\"><value>/a</value></predicate>"
                + "<predicate key=\"HOST\" apptierId=\"7\"><value>h1</value></predicate></drilldowns>"
                + "<where><predicates><predicate key=\"STATUS\" op=\"IN\" apptierTech=\"J2EE\" apptierId=\"3\">"
                + "<value>1</value><value>2</value></predicate></predicates></where>"
                + "</request></insight-request>");

        new InsightRequestConvert(d).doConvert();
        Element root = d.getRootElement();

        assertEquals("data-request", root.getName());
        Element header = root.getChild("header");
        assertNull("time-frame replaced", header.getChild("time-frame"));
        Element range = header.getChild("time-range");
        assertEquals("100", range.getAttributeValue("from"));
        assertEquals("200", range.getAttributeValue("to"));
        assertEquals("H", range.getAttributeValue("sum-level"));
        assertEquals("100", header.getChild("over-time").getChild("time-range").getAttributeValue("from"));

        assertTrue(root.getChildren("request").isEmpty());
        List<?> queries = root.getChild("queries").getChildren("sql-query");
        assertEquals(1, queries.size());
        Element q = (Element) queries.get(0);
        assertEquals("q1", q.getAttributeValue("id"));
        assertEquals("baseline request marks its queries", "true", q.getAttributeValue("baseline"));

        List<?> drills = q.getChild("drilldowns").getChildren("drilldown");
        assertEquals(2, drills.size());
        Element url = (Element) drills.get(0);
        assertEquals("5", url.getAttributeValue("apptier_id"));
        assertEquals("WEB", url.getAttributeValue("source"));
        Element pred = url.getChild("predicate");
        assertEquals("URL", pred.getChild("first-arg").getChild("column").getAttributeValue("name"));
        assertEquals("EQ", pred.getChildText("operator"));
        assertEquals("value", pred.getChild("second-arg").getAttributeValue("arg-type"));
        assertEquals("/a", pred.getChild("second-arg").getChildText("data"));
        assertEquals("predicate's own apptier wins", "7", ((Element) drills.get(1)).getAttributeValue("apptier_id"));

        Element where = q.getChild("where");
        assertNull(where.getChild("predicates"));
        Element wp = where.getChild("predicate");
        assertEquals("STATUS", wp.getChild("first-arg").getChild("column").getAttributeValue("name"));
        assertEquals("IN", wp.getChildText("operator"));
        Element second = wp.getChild("second-arg");
        assertEquals("several values make a list", "list", second.getAttributeValue("arg-type"));
        assertEquals(2, second.getChildren("data").size());

        Element headerDrill = (Element) header.getChild("drilldowns").getChildren("drilldown").get(0);
        assertEquals("1", headerDrill.getAttributeValue("apptier_id"));
    }

    @Test
    public void tacRequestTakesSourceFromHeaderAndApptierZero() throws Exception {
        Document d = doc("<insight-request>"
                + "<header><time-frame><from>1</from><to>2</to><summary-level>D</summary-level></time-frame>"
                + "<tac_source>TUX</tac_source>" + HEADER_DRILL + "<filters/></header>"
                + "<request id=\"t1\">"
                + "<filters><predicates><predicate key=\"SRV\" op=\"EQ\" apptierTech=\"WEB\" apptierId=\"9\"><value>s</value></predicate></predicates></filters>"
                + "</request></insight-request>");

        new InsightRequestConvert(d).doConvert();
        Element root = d.getRootElement();

        Element q = root.getChild("queries").getChild("sql-query");
        assertNull("no baseline attribute without baseline=true", q.getAttribute("baseline"));
        Element drill = q.getChild("filters").getChild("drilldown");
        assertEquals("TUX", drill.getAttributeValue("source"));
        assertEquals("0", drill.getAttributeValue("apptier_id"));
        assertEquals("SRV", drill.getChild("predicate").getChild("first-arg").getChild("column").getAttributeValue("name"));
        Element headerDrill = root.getChild("header").getChild("drilldowns").getChild("drilldown");
        assertEquals("TUX", headerDrill.getAttributeValue("source"));
        assertEquals("0", headerDrill.getAttributeValue("apptier_id"));
    }

    @Test
    public void headerCarriedByTheFirstQueryMovesToTheRoot() throws Exception {
        Document d = doc("<insight-request>"
                + "<request id=\"a\"><header><time-frame><from>1</from><to>2</to><summary-level>D</summary-level></time-frame>"
                + HEADER_DRILL + "<filters/></header></request>"
                + "<request id=\"b\"/></insight-request>");

        new InsightRequestConvert(d).doConvert();
        Element root = d.getRootElement();

        assertEquals("1", root.getChild("header").getChild("time-range").getAttributeValue("from"));
        List<?> queries = root.getChild("queries").getChildren("sql-query");
        assertEquals(2, queries.size());
        assertNull(((Element) queries.get(0)).getChild("header"));
        assertEquals("b", ((Element) queries.get(1)).getAttributeValue("id"));
    }

    @Test
    public void headerDrilldownsOnOneSourceMakeOneConditionGroup() throws Exception {
        Document d = doc("<insight-request>"
                + "<header><time-frame><from>1</from><to>2</to><summary-level>D</summary-level></time-frame>"
                + "<drilldowns apptierId=\"1\" apptierTech=\"WEB\"><predicate key=\"APP\"><value>shop</value></predicate>"
                + "<predicate key=\"URL\"><value>/a</value></predicate></drilldowns><filters/></header>"
                + "<request id=\"q\"/></insight-request>");

        new InsightRequestConvert(d).doConvert();
        List<?> groups = HeaderXml.parseSavvyConditions(d.getRootElement().getChild("header"));

        assertEquals(1, groups.size());
        assertEquals(2, ((SavvyConditions) groups.get(0)).getTreeConditions().size());
    }
}

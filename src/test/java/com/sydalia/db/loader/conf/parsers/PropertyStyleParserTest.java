package com.sydalia.db.loader.conf.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class PropertyStyleParserTest {

    private static Logger log;

    @BeforeClass
    public static void quietLoggers() {
        LogService.loggerMode = LogService.JUNIT_MODE;
        log = LogService.loadLoggerUniqueComponent("com.sydalia.db.loader", "IN", "FP", "IN");
    }

    private static PropertyStyleParser parser() throws Exception {
        Element params = new Element("parser");
        params.addContent(new Element("delimiter").setText("--end--"));
        params.addContent(new Element("comment").setText("#"));
        Element text = new Element("many-line-value");
        text.setAttribute("name", "SQL_TEXT");
        text.setAttribute("delimiter", "--sql-end--");
        params.addContent(text);
        return new PropertyStyleParser(params);
    }

    @Test
    public void readsOneRecordPerCallIncludingManyLineValues() throws Exception {
        String nl = System.getProperty("line.separator", "\n");
        BufferedReader in = new BufferedReader(new StringReader(
              "# collected by agent\n"
            + "SQL_ID=a1\n"
            + "FILTER=x=1\n"
            + "MODULE=NULL_VALUE\n"
            + "SQL_TEXT=select *\n"
            + "from t\n"
            + "--end--\n"
            + "--sql-end--\n"
            + "--end--\n"
            + "SQL_ID=b2\n"
            + "--end--\n"));
        PropertyStyleParser parser = parser();

        Map<String, String> first = new HashMap<String, String>();
        assertEquals(Parser.SUCCESS, parser.parse(in, first, log));
        assertEquals("a1", first.get("SQL_ID"));
        assertEquals("x=1", first.get("FILTER"));
        assertTrue(first.containsKey("MODULE"));
        assertNull(first.get("MODULE"));
        assertEquals("select *" + nl + "from t" + nl + "--end--", first.get("SQL_TEXT"));
        assertEquals(4, first.size());

        Map<String, String> second = new HashMap<String, String>();
        assertEquals(Parser.SUCCESS, parser.parse(in, second, log));
        assertEquals("b2", second.get("SQL_ID"));
        assertEquals(Parser.EOF, parser.parse(in, new HashMap<String, String>(), log));
    }

    @Test
    public void skipsABadRecordAndFlagsATruncatedOne() throws Exception {
        BufferedReader in = new BufferedReader(new StringReader(
              "SQL_ID=a1\nno equals sign\nIGNORED=1\n--end--\n"
            + "SQL_ID=b2\n--end--\n"
            + "SQL_ID=c3\n"));
        PropertyStyleParser parser = parser();

        assertEquals(Parser.INCORRECT_FORMAT, parser.parse(in, new HashMap<String, String>(), log));
        Map<String, String> next = new HashMap<String, String>();
        assertEquals(Parser.SUCCESS, parser.parse(in, next, log));
        assertEquals("b2", next.get("SQL_ID"));
        assertEquals(Parser.INCORRECT_FORMAT_EOF, parser.parse(in, new HashMap<String, String>(), log));
    }
}

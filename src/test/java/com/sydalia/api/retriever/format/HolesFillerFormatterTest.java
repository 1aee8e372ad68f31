package com.sydalia.api.retriever.format;

import static org.junit.Assert.*;

import java.io.StringReader;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

import com.sydalia.api.retriever.query.QueryInfo;
import com.sydalia.api.sharedutil.utilities.Logger;

public class HolesFillerFormatterTest {

    private static Element xml(String s) throws Exception {
        return new SAXBuilder().build(new StringReader(s)).getRootElement();
    }

    @Test
    public void holesAreFilledWithTheDuplicatedColumnsOfTheFirstRow() throws Exception {
        Logger.init();
        HolesFillerFormatInfo info = new HolesFillerFormatInfo();
        assertTrue(info.parseFromXml(xml("<formatter type=\"holes\" column=\"HOUR\">"
                + "<duplicates><column key=\"HOST\"/></duplicates></formatter>")));
        QueryInfo query = new QueryInfo("psai");
        query.getQueryFormatters().addFormatterEntry(IFormatter.HOLES_FILLER_FORMATTER_TYPE, info);
        Element rowSet = xml("<rowset>"
                + "<row><HOUR>2</HOUR><HOST>h1</HOST><CPU>10</CPU></row>"
                + "<row><HOUR>4</HOUR><HOST>h1</HOST><CPU>30</CPU></row></rowset>");

        new HolesFillerFormatter().execute(query, rowSet);

        StringBuilder sb = new StringBuilder();
        for (Object o : rowSet.getChildren("row")) {
            Element r = (Element) o;
            sb.append(r.getChildText("HOUR")).append('/').append(r.getChildText("HOST")).append('/')
              .append(r.getChildText("CPU")).append(' ');
        }
        assertEquals("2/h1/10 3/h1/ 4/h1/30", sb.toString().trim());
    }
}

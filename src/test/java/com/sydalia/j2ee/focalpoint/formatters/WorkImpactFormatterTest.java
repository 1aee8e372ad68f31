package com.sydalia.j2ee.focalpoint.formatters;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sydalia.api.retriever.query.QueryInfo;

public class WorkImpactFormatterTest {

    private Locale saved;

    @Before
    public void fixLocale() {
        saved = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    private static Element row(String work, String cpu) {
        Element row = new Element("row");
        row.addContent(new Element(WorkImpactFormatter.WORK_IMPACT_COLUMN).setText(work));
        if (cpu != null) {
            row.addContent(new Element(WorkImpactFormatter.CPU_WORK_IMPACT_COLUMN).setText(cpu));
        }
        return row;
    }

    private static QueryInfo queryWithServiceTimeSum(String sum) {
        QueryInfo query = new QueryInfo("JE");
        WorkImpactFormatterInfo info = new WorkImpactFormatterInfo();
        info.parseFromXml(new Element("work-impact").setText(sum));
        query.getQueryFormatters().addFormatterEntry(WorkImpactFormatter.FORMATTER_TYPE, info);
        return query;
    }

    @Test
    public void turnsWorkTimesIntoPercentOfTheTotalServiceTime() throws Exception {
        Element rowSet = new Element("rowset");
        rowSet.addContent(row("25", "5"));
        rowSet.addContent(row("1", null));

        new WorkImpactFormatter().execute(queryWithServiceTimeSum("200"), rowSet);

        Element first = (Element) rowSet.getChildren("row").get(0);
        assertEquals("12.50", first.getChildText(WorkImpactFormatter.WORK_IMPACT_COLUMN));
        assertEquals("2.50", first.getChildText(WorkImpactFormatter.CPU_WORK_IMPACT_COLUMN));
        Element second = (Element) rowSet.getChildren("row").get(1);
        assertEquals("0.50", second.getChildText(WorkImpactFormatter.WORK_IMPACT_COLUMN));
    }

    @Test
    public void zeroTotalGivesZeroAndMissingTotalLeavesRowsAlone() throws Exception {
        Element rowSet = new Element("rowset");
        rowSet.addContent(row("25", "5"));
        new WorkImpactFormatter().execute(queryWithServiceTimeSum("0"), rowSet);
        assertEquals("0.00", rowSet.getChild("row").getChildText(WorkImpactFormatter.WORK_IMPACT_COLUMN));
        assertEquals("0.00", rowSet.getChild("row").getChildText(WorkImpactFormatter.CPU_WORK_IMPACT_COLUMN));

        Element untouched = new Element("rowset");
        untouched.addContent(row("25", null));
        new WorkImpactFormatter().execute(queryWithServiceTimeSum(""), untouched);
        assertEquals("25", untouched.getChild("row").getChildText(WorkImpactFormatter.WORK_IMPACT_COLUMN));
    }
}

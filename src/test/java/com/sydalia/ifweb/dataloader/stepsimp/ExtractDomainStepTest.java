package com.sydalia.ifweb.dataloader.stepsimp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.sydalia.api.dataloader.infra.record.DefaultRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.StepStatus;

/** The data loader step that puts the domain of a hit's URL into the record. */
public class ExtractDomainStepTest {

    private static String domainOf(String url) throws Exception {
        Record record = new DefaultRecord(new String[] { "URL", "DOMAIN" }, new String[0], new String[0],
                new String[0], new String[0], "extract-domain-test");
        record.setStringValue("URL", url);
        ExtractDomainStep step = new ExtractDomainStep();
        step.fieldURL = "URL";
        step.fieldDomainName = "DOMAIN";
        List<Record> out = new ArrayList<Record>();
        assertEquals(StepStatus.OK, step.doStep(record, out));
        assertSame(record, out.get(0));
        return record.getStringValue("DOMAIN");
    }

    @Test
    public void domainIsTakenWithoutUserInfoPortAndCase() throws Exception {
        assertEquals("www.shop.com", domainOf("http://WWW.Shop.com/cart/view.jsp?id=1"));
        assertEquals("host.example", domainOf("https://user:pw@host.example:8443/a"));
        assertEquals("q.example", domainOf("http://q.example?x=/y"));
        assertEquals("bare.example", domainOf("http://bare.example"));
        assertEquals("intranet", domainOf("http://intranet:8080"));
        assertEquals("no scheme separator gives no domain", "", domainOf("/relative/path"));
    }

    @Test
    public void domainWithPortKeepsThePort() throws Exception {
        Record record = new DefaultRecord(new String[] { "URL", "DOMAIN" }, new String[0], new String[0],
                new String[0], new String[0], "extract-domain-test");
        record.setStringValue("URL", "http://me@Host.example:8080?q=1");
        ExtractDomainStep step = new ExtractDomainStep();
        step.fieldURL = "URL";
        assertEquals("host.example:8080", step.getDomainNameWithPort(record));
    }

    @Test
    public void negativeStatisticIsRejected() throws Exception {
        Record record = new DefaultRecord(new String[] { "Name" }, new String[0],
                new String[] { "SumValue", "AvgValue", "MaxValue" }, new String[0], new String[0], "statistic-test");
        record.setDoubleValue("SumValue", -1);
        record.setDoubleValue("AvgValue", -0.5);
        record.setDoubleValue("MaxValue", -0.4);
        List<Record> out = new ArrayList<Record>();
        assertNotSame(StepStatus.OK, new StatisticVerifierStep().doStep(record, out));
        assertTrue(out.isEmpty());
    }
}

package com.sydalia.javaperf.ixp.service;

import static org.junit.Assert.assertEquals;

import com.sydalia.javaperf.ixp.interfaces.ISurveyData;

import java.io.File;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class SurveyQueryResultTest {

    @BeforeClass
    public static void home() {
        // the method cache traces through the plug-ins of the site's installed release
        if (System.getProperty("indepth.j2ee.home") == null)
            System.setProperty("indepth.j2ee.home", new File("site/products/j2ee").getAbsolutePath());
    }

    @Test
    public void invocationTypeTotalsCountEachMethodOnce() {
        Method first = Method.getMethod("qr-host", "qr-jvm", "com.acme.Order", "save", "()V");
        Method second = Method.getMethod("qr-host", "qr-jvm", "com.acme.Order", "load", "()V");
        first.setCallee(callee(4, 40));
        second.setCallee(callee(6, 60));
        SurveyDataQuery query = new SurveyDataQuery();
        query.setHostName("qr-host");
        query.setJvmId("qr-jvm");

        SurveyQueryResult result = new SurveyQueryResult(query, Arrays.asList(new Method[] {first, second}));

        assertEquals(1, result.getResults().size());
        ISurveyData servlets = (ISurveyData) result.getResults().get(0);
        assertEquals(10, servlets.getCumulativeInvocationCount());
        assertEquals(100, servlets.getCumulativeResponseTime());
    }

    private static CalleeData callee(long count, long responseTime) {
        CalleeData callee = new CalleeData();
        callee.setInvocationType("servlet");
        callee.setInvocationCount(count);
        callee.setResponseTime(responseTime);
        return callee;
    }
}

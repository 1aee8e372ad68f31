package com.sydalia.javaperf.ui.ixp;

import static org.junit.Assert.assertTrue;

import com.sydalia.javaperf.ixp.interfaces.ISurveyQueryResult;

import java.io.File;
import java.lang.reflect.Proxy;

import org.junit.Test;

public class PagingRendererTest {

    @Test
    public void lastPageLinkOpensTheLastPageOfFiveHundred() {
        // the home the programs are started with, unless an earlier test of this JVM set one
        if (System.getProperty("indepth.j2ee.home") == null)
            System.setProperty("indepth.j2ee.home", new File("site/products/j2ee").getAbsolutePath());
        // the first 500 of 1200 results
        ISurveyQueryResult results = (ISurveyQueryResult) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { ISurveyQueryResult.class }, (proxy, method, args) ->
                        method.getName().equals("getTotalResultCount") ? 1200
                        : method.getName().equals("getStartResultIndex") ? 1
                        : method.getName().equals("getNumberOfResultsReturned") ? 500 : null);
        String html = PagingRenderer.renderPaging(results, null);
        assertTrue(html, html.contains("id=\"pageStartIndex\""));
        assertTrue(html, html.contains("document.getElementById('pageStartIndex').value = '1001'"));
    }
}

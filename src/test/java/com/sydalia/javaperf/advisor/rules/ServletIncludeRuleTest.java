package com.sydalia.javaperf.advisor.rules;

import static org.junit.Assert.assertEquals;

import com.sydalia.javaperf.advisor.Invocation;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

public class ServletIncludeRuleTest {

    @BeforeClass
    public static void setHome() {
        // the home the programs are started with, unless an earlier test of this JVM set one
        if (System.getProperty("indepth.j2ee.home") == null)
            System.setProperty("indepth.j2ee.home", new File("site/products/j2ee").getAbsolutePath());
    }

    @Test
    public void includeIsCountedOnceWhenServiceCallsDoGet() {
        Invocation top = new Invocation("app.Main.doGet", "HTTP", 1, 1000);
        Invocation include = new Invocation("app.Dispatcher.include", "HTTP", 1, 300);
        Invocation service = new Invocation("app.Part.service", "HTTP", 1, 200);
        Invocation doGet = new Invocation("app.Part.doGet", "HTTP", 1, 190);
        top.addContributor(include);
        include.addContributor(service);
        service.addContributor(doGet);

        ServletIncludeRule rule = new ServletIncludeRule();
        rule.beforeFirstInvocation();
        rule.match(top);
        rule.match(include);
        rule.match(service);
        rule.match(doGet);

        // overhead is the include's 300 less the included servlet's 200, out of the top 1000
        assertEquals(10.0, rule.includeTotalPercentOfTopServletMethodInvocation(), 1e-9);
    }
}

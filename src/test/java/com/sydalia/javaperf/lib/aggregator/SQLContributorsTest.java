package com.sydalia.javaperf.lib.aggregator;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class SQLContributorsTest {

    @Test
    public void aNewStatementKeepsThePassedInvocationCount() {
        // the home the programs are started with, unless an earlier test of this JVM set one
        if (System.getProperty("indepth.j2ee.home") == null)
            System.setProperty("indepth.j2ee.home", new File("site/products/j2ee").getAbsolutePath());

        SQLContributors contributors = new SQLContributors(10, 0);
        contributors.addContributor("select * from orders", 40, 3);
        contributors.addContributor("select * from orders", 20, 2);
        SQLContributor contributor = (SQLContributor) contributors.iterator().next();
        assertEquals(5, contributor.getInvocations());
        assertEquals(60, contributor.getDuration(), 0.0);
    }
}

package com.sydalia.javaperf.lib.aggregator;

import static org.junit.Assert.*;

import java.io.File;
import java.util.concurrent.CyclicBarrier;

import org.junit.Test;

public class SQLStatementsTest {

    @Test
    public void statementsAddedByTwoThreadsAtOnceKeepEveryReference() throws Exception {
        // the home the programs are started with, unless an earlier test of this JVM set one
        if (System.getProperty("indepth.j2ee.home") == null)
            System.setProperty("indepth.j2ee.home", new File("site/products/j2ee").getAbsolutePath());

        final SQLStatements sqls = new SQLStatements();
        final int count = 2000;
        final SQLStatement[][] added = new SQLStatement[2][count];
        final CyclicBarrier barrier = new CyclicBarrier(2);
        Thread[] threads = new Thread[2];
        for (int t = 0; t < 2; t++) {
            final int n = t;
            threads[t] = new Thread(() -> {
                try {
                    for (int i = 0; i < count; i++) {
                        barrier.await();
                        added[n][i] = sqls.AddStatemnt("select name" + i + " from orders");
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads)
            thread.join(60000);

        for (int i = 0; i < count; i++) {
            assertSame("statement " + i, added[0][i], added[1][i]);
            assertEquals("statement " + i, 2, added[0][i].getReferences());
        }
    }
}

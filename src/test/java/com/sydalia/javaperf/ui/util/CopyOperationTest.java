package com.sydalia.javaperf.ui.util;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class CopyOperationTest {

    @Test
    public void copyIsRunningWhileRunExecutes() {
        // the home the programs are started with, unless an earlier test of this JVM set one
        if (System.getProperty("indepth.j2ee.home") == null)
            System.setProperty("indepth.j2ee.home", new File("site/products/j2ee").getAbsolutePath());
        // a browser request without an Accept-Language header
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { HttpServletRequest.class }, (proxy, method, args) ->
                        method.getName().equals("toString") ? "request" : null);
        final boolean[] runningSeen = { false };
        // no targets: run() reports that there is nothing to copy to, and ends
        CopyOperation operation = new CopyOperation(request, "localhost", 1, "jvm1", false, true) {
            public void addResult(String host, int port, String jvmid, String result) {
                runningSeen[0] |= isCopyRunning();
                super.addResult(host, port, jvmid, result);
            }
        };
        operation.run();
        assertTrue(runningSeen[0]);
    }
}

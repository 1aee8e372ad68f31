package com.sydalia.javaperf.ixp.service;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

public class MethodTest {

    @BeforeClass
    public static void home() {
        // the method cache traces through the plug-ins of the site's installed release
        if (System.getProperty("indepth.j2ee.home") == null)
            System.setProperty("indepth.j2ee.home", new File("site/products/j2ee").getAbsolutePath());
    }

    @Test
    public void displayNameKeepsEveryPrimitiveParameter() {
        Method method = Method.getMethod("m-host", "m-jvm", "com.acme.Order", "price", "(IJLjava/lang/String;Z)D");
        assertEquals("com.acme.Order.price(int, long, java/lang/String, boolean):double", method.getDisplayName());
    }
}

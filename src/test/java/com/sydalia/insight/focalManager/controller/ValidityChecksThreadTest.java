package com.sydalia.insight.focalManager.controller;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jdom.Element;
import org.junit.Test;

public class ValidityChecksThreadTest {

    private final List<String> ran = new ArrayList<String>();

    private ValidityCheck check(String name, String runInIvp) {
        Element e = new Element("check").setAttribute("name", name).setAttribute("run-in-ivp", runInIvp);
        return new ValidityCheck(e) {
            public void runCheck() { ran.add(checkName); }
            public boolean isRelevant() { return true; }
        };
    }

    @Test
    public void ivpRunGoesOnPastACheckNotMarkedForIvp() throws Exception {
        new ValidityChecksThread(Arrays.asList(check("a", "true"), check("b", "false"), check("c", "true")))
                .runIvpChecksOnce();

        assertEquals(Arrays.asList("a", "c"), ran);
    }
}

package com.sydalia.ifweb.Shared.ConfigurationManager.sla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

/** Web transactions are classified against SLA rules: 1 normal, 2 yellow, 3 red, 0 no rule. */
public class SLADefinitionsTest {

    private static SLARule rule(String name, String pattern, double yellow, double red, double nrt) {
        SLARule r = new SLARule();
        r.setName(name);
        r.setText(pattern);
        r.setYellowThreshold(yellow);
        r.setRedThreshold(red);
        r.setNearRealtimeThreshold(nrt);
        return r;
    }

    @Test
    public void defaultRuleClassifiesEveryTransaction() {
        SLADefinitions defs = new SLADefinitions("7", null, null);
        SLARule rule = defs.getSLARule("/shop/cart.jsp");
        assertEquals("Default SLA", rule.getName());
        assertEquals(1, defs.getSLAIDByRule(rule, 7999));
        assertEquals(2, defs.getSLAIDByRule(rule, 8000));
        assertEquals(2, defs.getSLAIDByRule(rule, 11999));
        assertEquals(3, defs.getSLAIDByRule(rule, 12000));
        assertEquals(0, defs.getSLAIDByRule(null, 1));
        assertTrue(defs.getNRTByRule(rule, 48001));
        assertFalse(defs.getNRTByRule(rule, 48000));
    }

    @Test
    public void firstMatchingLikePatternWins() {
        SLADefinitions defs = new SLADefinitions("7", null, null);
        defs.listRules = new ArrayList<SLARule>();
        defs.listRules.add(rule("checkout", "/shop/check_ut%", 1000, 3000, 0));
        defs.listRules.add(rule("shop", "/shop/%", 2000, 6000, 0));

        assertEquals("checkout", defs.getSLARule("/shop/checkout.jsp").getName());
        assertEquals("shop", defs.getSLARule("/shop/checkin.jsp").getName());
        assertNull(defs.getSLARule("/news/index.html"));
        SLARule checkout = defs.getSLARule("/shop/checkout.jsp");
        assertEquals(2, defs.getSLAIDByRule(checkout, 1500));
        assertFalse("an NRT threshold of 0 is not configured", defs.getNRTByRule(checkout, 999999));
    }
}

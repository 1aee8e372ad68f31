package com.sydalia.insight.shared.stc;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class GroupingRuleTest {

    @Test
    public void likeDefinitionDecidesWhichOperationsFallUnderTheRule() {
        GroupingRule checkout = GroupingRule.newRule("%/checkout/_tep%.jsp", "g1", "r1", true, true, 2.5f);
        assertTrue(checkout.matches("/shop/checkout/step1.jsp"));
        assertTrue(checkout.matches("/checkout/Step.jsp"));
        assertFalse(checkout.matches("/shop/checkout/tep1.jsp"));
        assertFalse(checkout.matches("/shop/checkout/step1.jspx"));

        GroupingRule literal = GroupingRule.newRule("100\\%.html", "g2", "r2", false, false, 0f);
        assertTrue("escaped % is literal", literal.matches("100%.html"));
        assertFalse(literal.matches("1000.html"));
    }

    @Test
    public void sentinelRulesGiveEmptyOrNotAvailableGroupColumns() {
        assertEquals("", GroupingRule.NOT_FOUND.getStringValue());
        assertEquals("N/A", GroupingRule.NOT_AVAILABLE.getStringValue());
    }

    @Test
    public void ruleSurvivesTextBackupAndSerialization() throws Exception {
        GroupingRule rule = GroupingRule.newRule("%/cart%", "g1", "r1", true, false, 1.25f);

        GroupingRule parsed = GroupingRule.parseGroupingRule(rule.toString());
        assertEquals(rule, parsed);
        assertEquals(rule.toString(), parsed.toString());
        assertTrue(parsed.matches("/a/cart/b"));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(rule);
        }
        GroupingRule copy;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            copy = (GroupingRule) in.readObject();
        }
        assertEquals(rule, copy);
        assertTrue("matcher is rebuilt after deserialization", copy.matches("/x/cart"));
        assertFalse(copy.matches("/x/car"));
    }
}

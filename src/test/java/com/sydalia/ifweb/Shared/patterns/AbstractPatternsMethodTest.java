package com.sydalia.ifweb.Shared.patterns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** URLs are folded into groups by ordered lists of patterns (prefix, suffix, prefix-by-key, regex). */
public class AbstractPatternsMethodTest {

    private static AbstractPatternsMethod pattern(String type, String text) throws Exception {
        AbstractPatternsMethod p = AbstractPatternsMethod.getPatternForName(type);
        p.setPatternFromString(text);
        return p;
    }

    @Test
    public void urlIsFoldedByTheFirstMatchingPatternOfEachList() throws Exception {
        List<?> first = Arrays.asList(pattern("prefix", "/shop/Items"), pattern("prefix-by-key", ";jsessionid"));
        List<?> second = Arrays.asList(pattern("regex", "^(/news/)(\\d+)(\\.html)<precise_regexp_groups>2"));
        List<?> lists = Arrays.asList(first, second);

        assertEquals("/shop/items%", AbstractPatternsMethod.applyListOfListOfPatterns("/shop/items/42", lists));
        assertEquals("/cart.do%", AbstractPatternsMethod.applyListOfListOfPatterns("/cart.do;jsessionid=AB12", lists));
        assertEquals("/news/%.html", AbstractPatternsMethod.applyListOfListOfPatterns("/news/2024.html", lists));
        assertEquals("no match leaves the url as it is", "/about", AbstractPatternsMethod.applyListOfListOfPatterns("/about", lists));
        assertEquals("/Shop/Items%", AbstractPatternsMethod.applyListOfListOfPatternsIgnoreCase("/Shop/Items/7", lists));
    }

    @Test
    public void patternOptions() throws Exception {
        AbstractPatternsMethod byKey = pattern("prefix-by-key", "/x");
        byKey.setPatternFromAttribute("includeKeyword", "true");
        byKey.setPatternFromAttribute("showReplaceChar", "false");
        assertEquals("/a/x", byKey.applyPatternsMethod("/a/x/b"));

        AbstractPatternsMethod replace = pattern("regex", "\\d+:(.*)<precise_regexp_replace>$1");
        assertEquals("dddrrr", replace.applyPatternsMethod("153:dddrrr"));
        assertEquals("\\d+:(.*)<precise_regexp_replace>$1", replace.getPattern());
        assertNull(replace.applyPatternsMethod("no digits"));

        try {
            AbstractPatternsMethod.getPatternForName("Prefix");
            fail("pattern names are case sensitive");
        } catch (Exception expected) {
        }
    }

    @Test
    public void regexKeepsUpperCaseClasses() throws Exception {
        AbstractPatternsMethod p = pattern("regex", "^(/\\D+/)(\\d+)<precise_regexp_groups>2");
        assertEquals("/news/%", p.applyPatternsMethod("/news/12"));
    }
}

package com.sydalia.tpm.requests.applications;

import static org.junit.Assert.assertEquals;

import org.jdom.Element;
import org.junit.Test;

public class ApplicationComparatorTest {

    private static Element row(String name) {
        Element row = new Element("row");
        row.addContent(new Element("APPLICATION_NAME").setText(name));
        return row;
    }

    @Test
    public void namesDifferingOnlyInCaseCompareTheSameBothWays() {
        ApplicationComparator comparator = new ApplicationComparator("APPLICATION_NAME", "asc");
        Element lower = row("shop");
        Element upper = row("Shop");
        assertEquals(-Integer.signum(comparator.compare(upper, lower)), Integer.signum(comparator.compare(lower, upper)));
    }
}

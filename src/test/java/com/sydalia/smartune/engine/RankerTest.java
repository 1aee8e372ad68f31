package com.sydalia.smartune.engine;

import static org.junit.Assert.assertEquals;

import com.sydalia.smartune.SmartuneContext;
import com.sydalia.smartune.knowledgebase.ProblemDefinition;
import com.sydalia.smartune.knowledgebase.ProblemDefinitionAndSettings;
import com.sydalia.smartune.util.SmtException;

import java.util.Comparator;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

public class RankerTest {

    @BeforeClass
    public static void productCode() {
        // The loggers need the product code, which init keeps even when no registry answers.
        try {
            SmartuneContext.getInstance().init("OR");
        } catch (SmtException e) {
        }
    }

    private static Problem problem(final String type) {
        ProblemDefinition pd = new ProblemDefinition() {
            public String getProblemType() {
                return type;
            }
        };
        return new Problem(null, new ProblemDefinitionAndSettings(pd), new Hashtable(), "1");
    }

    @Test
    public void comparatorIsSymmetricForMixedProblemTypes() {
        Comparator c = new Ranker().new PotentialGainComparator();
        Problem behavior = problem("instance-behavior");
        Problem finding = problem("statement-finding");
        assertEquals(-Integer.signum(c.compare(behavior, finding)), Integer.signum(c.compare(finding, behavior)));
    }
}

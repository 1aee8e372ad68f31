package com.sydalia.pulse.pulsepoint.sampler;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class KmMathTest {

    @BeforeClass
    public static void quietLoggers() {
        com.sydalia.shared.util.logger.wrapper.LogWizard.loggerMode =
            com.sydalia.shared.util.logger.wrapper.LogWizard.JUNIT_MODE;
    }

    @Test
    public void evaluatesMetricFormulaWithPrecedenceAndBrackets() {
        assertEquals(14.0, KmMath.solveFull("(2+3*4)"), 1e-9);
        assertEquals(2.0, KmMath.solveFull("((5-1)*5/(3+7))"), 1e-9);
        assertEquals(4.0, KmMath.solveFull("(8-3-1)"), 1e-9);
    }

    @Test
    public void readsSignsCommaDecimalsAndDivisionByZero() {
        assertEquals(-1.0, KmMath.solveFull(" (-3+2) "), 1e-9);
        assertEquals(5.0, KmMath.solveFull("(2,5*2)"), 1e-9);
        assertEquals(0.0, KmMath.solveFull("(5/0)"), 1e-9);
    }

    @Test
    public void evaluatesOperatorsOutsideBracketsAndATrailingSignedNumber() {
        assertEquals(3.0, KmMath.solveFull("1+2"), 1e-9);
        assertEquals(5.0, KmMath.solveFull("(2+3)*2/2"), 1e-9);
        assertEquals(-5.0, KmMath.solveFull("-5"), 1e-9);
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsAFormulaWithAnUnparsableValue() {
        KmMath.solveFull("(1+x)");
    }
}

package com.sydalia.smartune.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** KmMath evaluates knowledge-base formulas: infix to reverse polish (convert), then evaluation (solve). */
public class KmMathTest {

    private static double eval(String formula) throws SmtException {
        return KmMath.solve(KmMath.convert(formula.trim()));
    }

    @Test
    public void solvesParenthesisedFormula() throws SmtException {
        assertEquals(9.0, eval("((1+2)*3)"), 1e-9);
        assertEquals(-1.0 / 7 / 1024, eval("(((1+(-2))/(3+4))/(1024))"), 1e-12);
    }

    @Test
    public void operatorPrecedenceLeftAssociativityAndSignedNumbers() throws SmtException {
        assertEquals(" 2 3 4 * +", KmMath.convert("(2+3*4)"));
        assertEquals(14.0, eval("(2+3*4)"), 1e-9);
        assertEquals(" 10 4 - 3 -", KmMath.convert("(10-4-3)"));
        assertEquals(3.0, eval("(10-4-3)"), 1e-9);
        assertEquals(-6.0, eval("((-2)*3)"), 1e-9);
    }

    @Test
    public void signedNumberAfterSpacedOperator() throws SmtException {
        assertEquals(-1.0 / 7 / 1024, eval("(  ( (1 + -2) / (3 + 4)) / (1024))"), 1e-12);
    }

    @Test
    public void formulaWithoutOuterParentheses() throws SmtException {
        assertEquals(7.0, eval("1+2*3"), 1e-9);
    }

    @Test
    public void divisionByZeroGivesZero() throws SmtException {
        assertEquals(0.0, eval("(5/0)"), 0.0);
    }
}

/*
 * Unit checks of InvestSumCalculator, which is built with a remaining amount and a balance and
 * then given a base, a step and a maximum. One test pins the order in which validate reports
 * errors, one the stepping and the invest-all value, and one the recommended starting amount.
 */
package com.briletor.platform.product;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The limits and steps of the detail pages' invest dialog: base + k * step, within the remaining amount and the maximum. */
@RunWith(RobolectricTestRunner.class)
public class InvestSumCalculatorTest {

    private static InvestSumCalculator calculator(double remaining, double balance) {
        InvestSumCalculator c = new InvestSumCalculator(remaining, balance);
        // Base 1000, step 500, maximum 6000, so valid amounts are 1000 + k × 500 up to 6000.
        c.setBaseAndVeration(1000, 500, 6000);
        return c;
    }

    @Test
    public void validateChecksBaseRemainingMaximumAndStepInThatOrder() {
        InvestSumCalculator c = calculator(10000, 50000);
        assertEquals(InvestSumCalculator.ERROR_INVEST_EMPYT, c.validate(""));
        assertEquals(InvestSumCalculator.ERROR_INVEST_LESS_THAN_BASE, c.validate("900"));
        // 10500 exceeds both the remaining 10000 and the maximum, and the remaining check reports
        // first, under the balance-named constant.
        assertEquals(InvestSumCalculator.ERROR_INVEST_GREATER_THAN_BALANCE, c.validate("10500"));
        assertEquals(InvestSumCalculator.ERROR_INVEST_GREATER_THAN_MAX, c.validate("6500"));
        // 1700 − 1000 = 700 is not a multiple of 500.
        assertEquals(InvestSumCalculator.ERROR_INVEST_LESS_THAN_VARIATION, c.validate("1700"));
        assertEquals(InvestSumCalculator.ERROR_NOERROR, c.validate("2500"));
    }

    @Test
    public void stepsStayOnTheGridBetweenBaseAndRemaining() {
        InvestSumCalculator c = calculator(10000, 5300.75);
        // 2700 is off the grid, so stepping up lands on the next point, 3000; at the base,
        // stepping down stays at 1000; from 9900 the next point is 10000, the remaining amount.
        assertEquals(3000, c.changeByDegrees("2700", true));
        assertEquals(1000, c.changeByDegrees("1000", false));
        assertEquals(10000, c.changeByDegrees("9900", true));
        // 5300.75 rounds down to the grid point 5000 = 1000 + 8 × 500, while a balance of 800 is
        // below the base and gives 0.
        assertEquals(5000, c.getInvestAllValue()); // the balance limits "invest all"
        assertEquals(0, calculator(10000, 800).getInvestAllValue());
        // 10000 × 0.08 × 90 / 365 = 197.26.
        assertEquals(197.26, new InvestSumCalculator(0, 0).calculatorIncome("10000", 0.08f, 90), 0.005);
    }

    @Test
    public void recommendedStartIsNeverBelowTheBase() {
        InvestSumCalculator c = new InvestSumCalculator(100000, 0);
        c.setBaseAndVeration(5000, 1000, 0);
        assertEquals("5000", c.getRecomendBaseString());
        c.setBaseAndVeration(100, 100, 0);
        // With base 100 the recommendation is 1000, above the base.
        assertEquals("1000", c.getRecomendBaseString());
    }
}

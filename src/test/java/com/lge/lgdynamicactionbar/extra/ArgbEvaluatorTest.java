/*
 * Pins ArgbEvaluator.evaluate at fixed fractions: halfway from black to white gives 0xBA per
 * channel, not the plain midpoint 0x80, alpha halves to 0x80, and fraction 0 returns the start
 * colour.
 */
package com.lge.lgdynamicactionbar.extra;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ArgbEvaluatorTest {

    @Test
    public void blendsColoursInLinearLightAndAlphaLinearly() {
        ArgbEvaluator evaluator = ArgbEvaluator.getInstance();
        assertEquals(0xFFBABABA, evaluator.evaluate(0.5f, 0xFF000000, 0xFFFFFFFF));
        assertEquals(0x80000000, evaluator.evaluate(0.5f, 0x00000000, 0xFF000000));
        assertEquals(0xFF123456, evaluator.evaluate(0f, 0xFF123456, 0xFFFFFFFF));
    }
}

/*
 * Blends two packed ARGB colors for animations. Each byte is unpacked to the range 0..1, and the
 * red, green and blue channels are raised to the power 2.2 to approximate linear light. All
 * channels are then interpolated by fraction, the color channels are raised back by 1/2.2, and the
 * result is repacked. Alpha skips the gamma step and is interpolated directly. The class keeps no
 * state, so the one instance from getInstance can serve every caller.
 */
package com.lge.lgdynamicactionbar.extra;

import android.animation.TypeEvaluator;

/**
 * This evaluator can be used to perform type interpolation between integer
 * values that represent ARGB colors.
 */
public class ArgbEvaluator implements TypeEvaluator {

    /**
     * when doing Math.pow(x, y), 2.2 is used as input
     */
    private static final double APPROXIMATE_SRGB_GAMMA = 2.2;
    /**
     * Precomputed reciprocal, used to return interpolated linear values to the sRGB curve.
     */
    private static final double INV_APPROXIMATE_SRGB_GAMMA = 1.0 / APPROXIMATE_SRGB_GAMMA;

    /**
     * Shared instance; evaluate reads only its arguments, so sharing it across animations is
     * harmless.
     */
    private static final ArgbEvaluator sInstance = new ArgbEvaluator();

    public static ArgbEvaluator getInstance() {
        return sInstance;
    }

    /**
     * This function returns the calculated in-between value for a color
     * interpolation between two values. This function can be useful in cases
     * where the two values are encoded as packed integers instead of
     * {@link Color} values.
     *
     * @param fraction      The fraction from the starting to the ending values
     * @param startValue    A 32-bit integer value representing a color to use as the starting value
     * @param endValue      A 32-bit integer value representing a color to use as the ending value
     * @return A value that is calculated to be the linearly interpolated result, derived by
     *         separating the start and end values into separate color channels and interpolating
     *         each one separately, recombining the resulting values in the same way.
     */
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // The casts require boxed Integer arguments; any other type throws ClassCastException. The
        // shift-then-mask keeps exactly one byte, so the sign bit of a negative int such as
        // 0xFF000000 does not leak into alpha.
        int startInt = (Integer) startValue;
        float startA = ((startInt >> 24) & 0xff) / 255.0f;
        float startR = ((startInt >> 16) & 0xff) / 255.0f;
        float startG = ((startInt >>  8) & 0xff) / 255.0f;
        float startB = ( startInt        & 0xff) / 255.0f;

        int endInt = (Integer) endValue;
        float endA = ((endInt >> 24) & 0xff) / 255.0f;
        float endR = ((endInt >> 16) & 0xff) / 255.0f;
        float endG = ((endInt >>  8) & 0xff) / 255.0f;
        float endB = ( endInt        & 0xff) / 255.0f;

        // convert from sRGB to linear
        startR = (float) Math.pow(startR, APPROXIMATE_SRGB_GAMMA);
        startG = (float) Math.pow(startG, APPROXIMATE_SRGB_GAMMA);
        startB = (float) Math.pow(startB, APPROXIMATE_SRGB_GAMMA);

        endR = (float) Math.pow(endR, APPROXIMATE_SRGB_GAMMA);
        endG = (float) Math.pow(endG, APPROXIMATE_SRGB_GAMMA);
        endB = (float) Math.pow(endB, APPROXIMATE_SRGB_GAMMA);

        // compute the interpolated color in linear space
        float a = startA + fraction * (endA - startA);
        float r = startR + fraction * (endR - startR);
        float g = startG + fraction * (endG - startG);
        float b = startB + fraction * (endB - startB);

        // convert back to sRGB in the [0..255] range
        a *= 255.0f;
        r = 255.0f * (float) Math.pow(r, INV_APPROXIMATE_SRGB_GAMMA);
        g = 255.0f * (float) Math.pow(g, INV_APPROXIMATE_SRGB_GAMMA);
        b = 255.0f * (float) Math.pow(b, INV_APPROXIMATE_SRGB_GAMMA);

        // Each rounded channel must lie in 0..255 for the ORed shifts to stay apart, which holds
        // when fraction is within 0..1. Alpha shifted by 24 fills the sign bit, giving a negative
        // int for opaque colors.
        return Math.round(a) << 24 | Math.round(r) << 16 | Math.round(g) << 8 | Math.round(b);
    }
}

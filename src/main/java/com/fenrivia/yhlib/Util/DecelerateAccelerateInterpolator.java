/*
 * Maps progress along a tangent curve: 0 to 0 and 1 to 1, fastest at both ends, slowest midway.
 */
package com.fenrivia.yhlib.Util;

import android.view.animation.Interpolator;

public class DecelerateAccelerateInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return (float) Math.tan(((input * 2.0f)-1.0f) / 4.0f *Math.PI) /2  + 0.5f;
    }
}

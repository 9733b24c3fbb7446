/*
 * Maps animation time to a cosine swing under a shrinking exponential, so the value overshoots 1
 * and settles on it.
 */
package com.brilelin.adblockerforbrowser.ui.stats;

import android.view.animation.Interpolator;

/** A bounce that overshoots and settles: amplitude sets how fast it settles, frequency how often it swings. */
public class BounceInterpolator implements Interpolator {
    private final double amplitude;
    private final double frequency;

    public BounceInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // At time 0 the result is 1 - 1 * 1 = 0; with amplitude 0.2 and frequency 20, time 1 gives
        // 1 - e^-5 * cos(20) ≈ 0.997.
        return (float) (1 - Math.exp(-time / amplitude) * Math.cos(frequency * time));
    }
}

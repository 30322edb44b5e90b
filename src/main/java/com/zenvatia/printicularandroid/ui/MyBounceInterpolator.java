/*
 * Interpolator for a springy animation: 1 - e^(-t/amplitude)·cos(frequency·t) starts at 0 and
 * swings around 1 with shrinking overshoot.
 */
package com.zenvatia.printicularandroid.ui;

import android.view.animation.Interpolator;

public class MyBounceInterpolator implements Interpolator {
    private double mAmplitude = 1;
    private double mFrequency = 10;

    public MyBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    /**
     * A smaller amplitude damps faster; a larger frequency swings more often.
     */
    @Override
    public float getInterpolation(float time) {
        // Damped cosine: oscillation decaying towards 1
        return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) *
                Math.cos(mFrequency * time) + 1);
    }
}

/*
 * Maps animation progress through a power curve. With the default exponent of 2, an input of 0.5
 * becomes 0.25, so the motion starts slowly and speeds up.
 */
package co.selrania.android.ui.animation.interpolator;

import android.view.animation.Interpolator;

public class ExponentialInterpolator implements Interpolator {

	private float mExponent = 2f;

	public ExponentialInterpolator() {
	}

	public ExponentialInterpolator(float exponent) {
		mExponent = exponent;
	}

	public void setExponent(float exponent) {
		mExponent = exponent;
	}

	@Override
	public float getInterpolation(float input) {
		return (float) Math.pow(input, mExponent);
	}
}

/*
 * Animator update listener that turns the animated fraction into a long between the layout's start
 * and end values and passes it to the layout's update listener, if one is set.
 */
package com.mitetor.view;

import android.animation.ValueAnimator;

public class InterceptLayoutAnimListener implements ValueAnimator.AnimatorUpdateListener
{
    public final InterceptYLinearLayout layout;
    public InterceptLayoutAnimListener(final InterceptYLinearLayout layout)
    {
        this.layout = layout;
    }
    
    @Override
    public void onAnimationUpdate(final ValueAnimator valueAnimator) {
        // The animated value must be a Float, or the cast throws.
        final float fraction = (Float)valueAnimator.getAnimatedValue();
        // Interpolate between the start and end values by the animated fraction
        final long value = (long)(InterceptYLinearLayout.getStartValue(this.layout) + (InterceptYLinearLayout.getEndValue(this.layout) - InterceptYLinearLayout.getStartValue(this.layout)) * fraction);
        if (InterceptYLinearLayout.getUpdateListener(this.layout) != null) {
            InterceptYLinearLayout.getUpdateListener(this.layout).onValueChanged(value);
        }
    }
}

/*
 * Moves a marker to a new position over 500 ms. A ValueAnimator runs from 0 to 1, and on every
 * frame the marker is set to the linear blend of its start and target coordinates.
 */
package com.jalmerex.intripper.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Marker animations on the map.
 */
public class AnimationHelper {

    private static final long MARKER_MOVE_DURATION = 500;

    /**
     * Slides the marker in a straight line from where it is to target; the listener hears the
     * animation's start and end.
     */
    public static void animateMarkerPosition(GoogleMap map, final Marker marker, final LatLng target,
                                             Animator.AnimatorListener listener) {
        // Read once, before the animation starts, so every frame blends from the fixed origin
        // rather than from the marker's previous frame.
        final LatLng start = marker.getPosition();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(MARKER_MOVE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // Example: latitude 10 to 20 at fraction 0.25 gives 12.5; longitude is blended the
                // same way.
                marker.setPosition(new LatLng(start.latitude + (target.latitude - start.latitude) * fraction,
                        start.longitude + (target.longitude - start.longitude) * fraction));
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }
}
